package com.obdelio.sketchit;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.NetworkClient;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player on the game stand-in, for jobs that need two: the engine's NetworkClient logs
 * in with a token (login query 257, variant 0, as the lobby sends it) and a thread collects what
 * the server sends.
 */
final class OtherClient {
    /**
     * Writes from the test thread are serialised by locking on this client.
     */
    private final NetworkClient client = new NetworkClient();
    private final List<GenericMessage> received = new ArrayList<>();
    /**
     * Volatile so the reader thread sees close() from the test thread.
     */
    private volatile boolean open = true;

    /** Connects to gs1.game-server.example:9988 and logs in with the token. */
    OtherClient(String token) throws IOException {
        client.connect(InetAddress.getByName("gs1.game-server.example"), 9988, 5000);
        // The reader runs before the login goes out, so the server's answer is collected like any
        // other message.
        Thread reader = new Thread(this::readLoop, "other-client");
        // A daemon thread blocked in read cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        LoginQueryMessage login = new LoginQueryMessage((short) 257);
        login.putLoginBasic(PolarisMultiplayerActivity.PROTOCOL_VERSION, "", 1, token, "other-device", "en",
                false, 0, 0, 0);
        send(login);
    }

    void send(com.obdelio.engine.polarismultiplayer.Message message) throws IOException {
        synchronized (client) {
            client.write(message);
        }
    }

    /** The messages received with this opcode so far, each readable from its start (an empty one has no buffer). */
    List<GenericMessage> received(int opcode) {
        List<GenericMessage> list = new ArrayList<>();
        synchronized (received) {
            for (GenericMessage message : received) {
                if (message.getOpcode() == opcode) {
                    // Rewinds the shared message, so a message read by an earlier caller is read
                    // from its start again.
                    if (message.getSize() > 0) {
                        message.position(0);
                    }
                    list.add(message);
                }
            }
        }
        return list;
    }

    void close() {
        open = false;
        client.close();
    }

    /**
     * Runs until close() clears open or the connection drops. A null read or an exception while
     * still connected is retried.
     */
    private void readLoop() {
        while (open) {
            try {
                GenericMessage message = client.read();
                if (message != null) {
                    synchronized (received) {
                        received.add(message);
                    }
                } else if (client.getStatus() != NetworkClient.CONNECTED) {
                    return;
                }
            } catch (Exception e) {
                if (client.getStatus() != NetworkClient.CONNECTED) {
                    return;
                }
            }
        }
    }
}
