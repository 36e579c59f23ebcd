/*
 * Reports a label change on an order to the central service. etis packs the owner, table, order
 * and executed query into JSON and posts it as the single form field info.
 */
package main;

import org.json.JSONObject;

/*
 * Tells the central service about changes made here (etis: the labels of an order).
 */
public class cosu_entorno {

    protected entorno env;
    protected boolean web;

    public cosu_entorno(entorno env, boolean web) {
        this.env = env;
        this.web = web;
    }

    public void etis(String table, String orden, String queryDone) {
        JSONObject o = new JSONObject();
        o.put("module_name", "etiquetas");
        o.put("msg", "etis");
        o.put("owner", env.getOwner());
        o.put("table", table);
        o.put("orden", orden);
        o.put("query", queryDone);
        http_post hp = new http_post(env, env.getInf().getIolab_cs_Service());
        hp.add("info", o.toString());
        // A failed post is only logged through ioerror, and the caller gets no result back.
        if (!hp.go()) {
            env.ioerror(hp.error, "cosu_entorno.etis");
        }
    }
}
