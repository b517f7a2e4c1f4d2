package com.priberix.pop;

import com.priberix.stubserver.StubServer;

/**
 * One loopback stand-in server for the whole test JVM, on the app's default ports (80 and 443).
 */
public final class StubServers {
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            server = new StubServer();
            try {
                server.start(80, 443);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }
}
