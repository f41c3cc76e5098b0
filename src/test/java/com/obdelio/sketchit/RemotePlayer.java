package com.obdelio.sketchit;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.Message;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.NetworkClient;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player in a test, beside the app: the engine's NetworkClient on its own connection to
 * the game stand-in, logged in with a token as the app logs in (257, variant 3), driven by the
 * test. It keeps every message the server sends it.
 */
final class RemotePlayer {
    private final NetworkClient client = new NetworkClient();
    private final List<GenericMessage> received = new ArrayList<>();
    private final Thread reader;

    RemotePlayer(String token) throws IOException {
        client.connect(InetAddress.getByName(PolarisNet.SERVER_HOST), 9988, 4000);
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "remote-player-" + token);
        reader.setDaemon(true);
        reader.start();
        LoginQueryMessage login = new LoginQueryMessage((short) 257);
        login.putLoginWithNote(PolarisMultiplayerActivity.PROTOCOL_VERSION, "", 1, token, "remote-device", "en",
                false, 0, 0, 0, "");
        send(login);
    }

    private void readLoop() {
        try {
            while (true) {
                GenericMessage message = client.read();
                if (message == null) {
                    return;
                }
                synchronized (received) {
                    received.add(message);
                }
            }
        } catch (Exception e) {
            // the connection closed
        }
    }

    synchronized void send(Message message) {
        try {
            client.write(message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 5376 [target, text]: 0 is the game room the player is in. */
    void chat(int target, String text) {
        GenericMessage message = new GenericMessage((short) 5376, 384);
        message.putInt(target);
        message.putString(text);
        send(message);
    }

    /** 5393 [roomId, password], as the lobby joins a game room. */
    void joinRoom(int roomId) {
        GenericMessage message = new GenericMessage((short) 5393);
        message.putInt(roomId);
        message.putString("");
        send(message);
    }

    /** The messages with this opcode received so far, oldest first, each to be read from its start. */
    List<GenericMessage> received(int opcode) {
        List<GenericMessage> list = new ArrayList<>();
        synchronized (received) {
            for (GenericMessage message : received) {
                if (message.getOpcode() == opcode) {
                    int size = message.getSize();
                    ByteBuffer copy = ByteBuffer.allocate(size);
                    if (size > 0) {
                        message.encode(copy);
                        copy.flip();
                    }
                    list.add(new GenericMessage((short) opcode, size > 0 ? copy : null));
                }
            }
        }
        return list;
    }

    /** Whether the server closed the connection. */
    boolean isDisconnected() {
        return !reader.isAlive();
    }

    void close() {
        client.close();
    }
}
