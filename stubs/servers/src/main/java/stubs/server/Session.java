/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: one client connection.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Frames are read and written with the engine's own codec (ProtocolStream: [u16 length][i16
 * opcode][payload]). Each connection has a reader thread that hands every message to the handler
 * registered for its opcode.
 */
public final class Session {

    private final class Stream extends ProtocolStream {
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean ended;

        Stream() throws IOException {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        protected boolean isConnected() {
            return !ended && !socket.isClosed();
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
            ended = true;
            throw new EOFException();
        }
    }

    private final GameServer server;
    private final int id;
    private final Socket socket;
    private final Stream stream;
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private Player player;
    private int sentSequence;

    Session(GameServer server, int id, Socket socket) throws IOException {
        this.server = server;
        this.id = id;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.stream = new Stream();
    }

    public int getId() {
        return id;
    }

    public GameServer getServer() {
        return server;
    }

    /** The player logged in on this connection, or null before a login. */
    public Player getPlayer() {
        synchronized (server.state()) {
            return player;
        }
    }

    void setPlayer(Player player) {
        this.player = player;
    }

    /** Frames sent so far except 337, as the client counts them (its recvSequence). */
    public synchronized int getSentSequence() {
        return sentSequence;
    }

    /** Per-connection state of a module (made with its no-argument constructor). */
    public <T> T ext(Class<T> type) {
        synchronized (extensions) {
            return ServerState.ext(extensions, type);
        }
    }

    /**
     * Sends one frame. A message is made readable-only by sending; build one per recipient.
     * A failed write closes the connection.
     */
    public synchronized void send(GenericMessage message) {
        try {
            stream.write(message);
            if (message.getOpcode() != ProtocolMessage.Sv_LoginResult) {
                sentSequence++;
            }
        } catch (IOException e) {
            close();
        }
    }

    public boolean isOpen() {
        return !socket.isClosed();
    }

    /** Closes the socket; the client sees a dropped connection. A logged-in player keeps its session. */
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    void readLoop() {
        try {
            while (true) {
                GenericMessage message = stream.read();
                if (message == null) {
                    break;
                }
                server.dispatch(this, message);
            }
        } catch (Exception e) {
            // end of stream or closed socket: the connection is gone
        } finally {
            close();
            server.closed(this);
        }
    }

    @Override
    public String toString() {
        return "Session[" + id + (player != null ? " " + player.getName() : "") + "]";
    }
}
