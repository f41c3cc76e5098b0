/*
 * Stand-in for another player's copy of the app, which cannot be had here: a bare client of the
 * game stand-in for tests that need a second player online. It logs in with a token (257, variant
 * 3, as the app does), sends what the test tells it and keeps what arrives.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolStream;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class PlayerClient implements Closeable {
    private final Socket socket = new Socket();
    private final ProtocolStream stream;
    private final List<Short> received = new ArrayList<>();
    private volatile int loginResult = Integer.MIN_VALUE;

    private PlayerClient() throws IOException {
        socket.connect(new InetSocketAddress(StandIns.address(), GameServer.PORT), 5000);
        final InputStream in = socket.getInputStream();
        final OutputStream out = socket.getOutputStream();
        stream = new ProtocolStream() {
            @Override
            protected boolean isConnected() {
                return !socket.isClosed();
            }

            @Override
            protected InputStream getInputStream() {
                return in;
            }

            @Override
            protected OutputStream getOutputStream() {
                return out;
            }

            @Override
            protected void onInputStreamEnd() throws IOException {
                throw new EOFException();
            }
        };
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "player-client");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects and logs in with the token; returns once the server answered (337 1 or 2). */
    public static PlayerClient login(String token) throws IOException, InterruptedException {
        PlayerClient client = new PlayerClient();
        GenericMessage query = new GenericMessage(ProtocolMessage.Cl_LoginQuery, 1024);
        query.putInt(SessionModule.PROTOCOL_VERSION);
        query.putString("sketchit-service");
        query.putInt(1);
        query.putInt(3);
        query.putString("other-device");
        query.putString(token);
        query.putString("en");
        query.putBoolean(true);
        query.putInt(0);
        query.putInt(0);
        query.putInt(0);
        query.putString("");
        client.send(query);
        long end = System.currentTimeMillis() + 10000;
        while (client.loginResult == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        if (client.loginResult != 1 && client.loginResult != 2) {
            client.close();
            throw new IOException("login with " + token + " answered " + client.loginResult);
        }
        return client;
    }

    /** 5376 [target, text]: a chat line; a negative target is a private message to that player. */
    public void chat(int target, String text) throws IOException {
        GenericMessage message = new GenericMessage((short) ChatLineModule.CHAT_LINE, 1024);
        message.putInt(target);
        message.putString(text);
        send(message);
    }

    /** 259: logs out; the server closes the connection. */
    public void logout() throws IOException {
        send(new GenericMessage(ProtocolMessage.Cl_Logout));
    }

    /** How many messages with this opcode arrived so far. */
    public synchronized int count(int opcode) {
        int count = 0;
        for (short each : received) {
            if (each == opcode) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void send(GenericMessage message) throws IOException {
        stream.write(message);
    }

    private void readLoop() {
        try {
            GenericMessage message;
            while ((message = stream.read()) != null) {
                synchronized (this) {
                    received.add(message.getOpcode());
                }
                if (message.getOpcode() == ProtocolMessage.Sv_LoginResult) {
                    loginResult = message.getInt();
                }
            }
        } catch (Exception e) {
            // closed
        } finally {
            close();
        }
    }
}
