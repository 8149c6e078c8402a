package com.pelrivo.pelrivo;

import server.BackendServer;

/**
 * The backend stand-in for the tests: started once, on the port that pelrivo.base_url names.
 */
public final class TestBackend {

    /**
     * Started at most once per JVM and shared by every test and the start.
     */
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            String url = System.getProperty("pelrivo.base_url");
            // The port follows the last colon, so ":8080" at the end of the URL gives 8080.
            server = BackendServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        }
        return server;
    }
}
