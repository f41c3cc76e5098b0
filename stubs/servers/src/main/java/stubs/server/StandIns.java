/*
 * Starts the stand-ins for the game's server and web servers, which cannot be had here: in-process
 * for the tests (startOnce), or on their own (main) for a manual run.
 */
package stubs.server;

public final class StandIns {
    private StandIns() {
    }

    /** The loopback address both listen on: 127.0.0.1, or another one set by -Dstubs.address. */
    static java.net.InetAddress address() throws java.io.IOException {
        return java.net.InetAddress.getByName(System.getProperty("stubs.address", "127.0.0.1"));
    }

    /** Starts both once per JVM. */
    public static synchronized void startOnce() throws Exception {
        GameServer.startOnce();
        WebServer.startOnce();
    }

    /** For tests: both back to their start state (no players, no connections, default pages). */
    public static void reset() throws Exception {
        GameServer.startOnce().reset();
        WebServer.startOnce().reset();
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("game stand-in on 127.0.0.1:" + GameServer.PORT + ", web stand-in on 127.0.0.1:80 and :443");
        Thread.sleep(Long.MAX_VALUE);
    }
}
