package main;

/*
 * The local database, where sqlJob replays a job the server did not apply locally.
 */
public class ldb extends iors {

    public ldb(entorno env) {
        super(env);
    }
}
