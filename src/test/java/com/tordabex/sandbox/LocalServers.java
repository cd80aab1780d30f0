package com.tordabex.sandbox;

import sandbox.backend.BackendServer;

/**
 * Starts the stand-ins once per JVM: prosody (stubs/xmpp/start.sh) and the backend in-process on a free
 * port, and points the app at them through the "sandbox.server" and "sandbox.xmpp.port" settings.
 */
public final class LocalServers {

    public static final int XMPP_PORT = Integer.getInteger("sandbox.test.xmpp.port", 15222);

    private static BackendServer backend;

    private LocalServers() {
    }

    public static synchronized BackendServer start() {
        if (backend == null) {
            try {
                // prosody from fresh data once per JVM: the stand-ins of another sandbox (PostFeedTest) share it
                if (!Boolean.getBoolean("sandbox.test.xmpp.started")) {
                    ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO();
                    pb.environment().put("XMPP_PORT", String.valueOf(XMPP_PORT));
                    if (pb.start().waitFor() != 0) {
                        throw new IllegalStateException("prosody did not start");
                    }
                    System.setProperty("sandbox.test.xmpp.started", "true");
                }
                backend = new BackendServer(0, XMPP_PORT);
                int port = backend.start();
                System.setProperty("sandbox.server", "http://127.0.0.1:" + port);
                System.setProperty("sandbox.xmpp.port", String.valueOf(XMPP_PORT));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }
}
