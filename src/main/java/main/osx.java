/*
 * The request JSON carries msg, owner, params and a queries array of name/q pairs, and is posted
 * as the form field info to the service URL from cnf_inf. End shows an error alert and returns
 * false when the post fails or the reply lacks ok true. error_sqljob and lastError are read from
 * the reply before that check. After a good End, getRes returns a named dataset from the reply's
 * datasets object.
 */
package main;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * One request to the central JSON service: Begin names the message, queries and parameters are
 * added, End posts it and keeps the reply in res.
 */
public class osx {

    protected entorno env;
    private JSONObject req = new JSONObject();
    private boolean debug = false;
    public JSONObject res = new JSONObject();
    public boolean error_sqljob = false;
    private String lastError = "";

    public osx(entorno env) {
        this.env = env;
    }

    public void Begin(String msg, boolean debug) {
        this.debug = debug;
        // Each Begin starts a new request, so queries and parameters from an earlier one are
        // dropped.
        req = new JSONObject();
        req.put("msg", msg);
        req.put("owner", env.getOwner());
        req.put("params", new JSONObject());
        req.put("queries", new JSONArray());
    }

    public void setParametros(JSONObject p) {
        // Replaces the whole params object instead of merging into it.
        req.put("params", p);
    }

    public void addQuery(String name, String q) {
        req.getJSONArray("queries").put(new JSONObject().put("name", name).put("q", q));
    }

    public boolean End() {
        http_post hp = new http_post(env, env.getInf().getIolab_cs_Service());
        hp.add("info", req.toString());
        if (debug) {
            env.sl("osx> " + req);
        }
        if (!hp.go()) {
            lastError = hp.error;
            env.alert_error(lastError);
            return false;
        }
        res = new JSONObject(hp.getRes());
        error_sqljob = res.optBoolean("error_sqljob", false);
        lastError = res.optString("error", "");
        if (!res.optBoolean("ok", false)) {
            env.alert_error(lastError);
            return false;
        }
        return true;
    }

    public myrec getRes(String name) {
        JSONObject ds = res.optJSONObject("datasets");
        // An absent datasets object or dataset name gives an empty myrec, already at eof.
        return new myrec(ds != null && ds.has(name) ? ds.getJSONArray(name) : new JSONArray());
    }

    public String getLastError() {
        return lastError;
    }
}
