/*
 * Posts URL-encoded form fields to one URL. add appends key=value pairs, go sends them in a single
 * POST through a new HttpClient and keeps the reply body, and getRes returns that body. go returns
 * false with a text in error both for non-200 replies and for exceptions.
 */
package main;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/*
 * Posts form fields to a URL and keeps the reply text.
 */
public class http_post {

    protected entorno env;
    private final String url;
    private final StringBuilder form = new StringBuilder();
    private String res = "";
    public String error = "";

    public http_post(entorno env, String url) {
        this.env = env;
        this.url = url;
    }

    public void add(String k, String v) {
        // Pairs are joined with &; for example add("info","a b") followed by add("x","1") gives
        // info=a+b&x=1.
        if (form.length() > 0) {
            form.append("&");
        }
        form.append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append("=").append(URLEncoder.encode(v, StandardCharsets.UTF_8));
    }

    public boolean go() {
        try {
            HttpRequest rq = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
            HttpResponse<String> r = HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
            // The body is stored before the status check, so after a non-200 reply getRes also
            // holds the error page.
            res = r.body();
            if (r.statusCode() != 200) {
                error = "http " + r.statusCode() + ": " + res;
                return false;
            }
            return true;
        } catch (Exception e) {
            error = "http_post " + url + ": " + e;
            return false;
        }
    }

    public String getRes() {
        return res;
    }
}
