/*
 * Stand-in for the game's server (gs1.game-server.example, TCP port 9988), which cannot be had
 * here. It listens on the loopback address only and speaks the app's wire format; the app reaches
 * it because the run's hosts file maps the name to 127.0.0.1. Answers are computed from its own
 * state (ServerState), which tests set up.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance per JVM ({@link #startOnce()}). Opcodes are answered by {@link Handler}s that the
 * {@link ServerModule}s listed in {@link Modules#GAME} register; handlers run one at a time under
 * the lock of {@link #state()}.
 */
public final class GameServer {
    public static final int PORT = 9988;

    private static GameServer instance;

    private final ServerState state = new ServerState();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<GenericMessage> received = new ArrayList<>();
    private final AtomicInteger nextSessionId = new AtomicInteger(1);
    private ServerSocket serverSocket;

    private GameServer() {
    }

    /** Starts the server the first time it is called; later calls return the running one. */
    public static synchronized GameServer startOnce() throws IOException {
        if (instance == null) {
            GameServer server = new GameServer();
            for (ServerModule module : Modules.GAME) {
                module.install(server);
            }
            server.startListening();
            instance = server;
        }
        return instance;
    }

    public ServerState state() {
        return state;
    }

    /** One handler per opcode; registering an opcode twice is an error. */
    public synchronized void register(int opcode, Handler handler) {
        if (handlers.containsKey(opcode)) {
            throw new IllegalStateException("opcode " + opcode + " has a handler already");
        }
        handlers.put(opcode, handler);
    }

    /** The same handler for every opcode from first to last (inclusive). */
    public void register(int first, int last, Handler handler) {
        for (int opcode = first; opcode <= last; opcode++) {
            register(opcode, handler);
        }
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /** Accepts connections on 127.0.0.1:9988 (again, after {@link #stopListening()}). */
    public synchronized void startListening() throws IOException {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(StandIns.address(), PORT));
        serverSocket = socket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(socket);
            }
        }, "game-stand-in-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the listening socket: new connections are refused ("no server to reach"). */
    public synchronized void stopListening() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                final Session session = new Session(this, nextSessionId.getAndIncrement(), client);
                sessions.add(session);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session.readLoop();
                    }
                }, "game-stand-in-" + session.getId());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // listening socket closed
            }
        }
    }

    /** The open connections. */
    public List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    /**
     * The payloads clients sent with this opcode, oldest first, each a fresh copy positioned at its
     * start (an empty payload is an empty buffer). Tests read one with
     * new GenericMessage((short) opcode, payload). Only JDK types cross to the tests: they load
     * the app's classes in Robolectric's sandbox, the stand-ins outside it.
     */
    public List<ByteBuffer> received(int opcode) {
        List<ByteBuffer> list = new ArrayList<>();
        synchronized (received) {
            for (GenericMessage message : received) {
                if (message.getOpcode() == opcode) {
                    list.add(payload(message));
                }
            }
        }
        return list;
    }

    /**
     * For tests: closes every connection, forgets the received messages and empties the state
     * (players, forced results, module state). Handlers and listeners stay.
     */
    public void reset() {
        for (Session session : sessions) {
            session.close();
        }
        synchronized (received) {
            received.clear();
        }
        state.reset();
    }

    /** Closes every connection, as a network failure would; players keep their sessions. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    void dispatch(Session session, GenericMessage message) throws Exception {
        synchronized (received) {
            received.add(copy(message));
        }
        Handler handler;
        synchronized (this) {
            handler = handlers.get((int) message.getOpcode());
        }
        if (handler == null) {
            System.err.println("[game stand-in] no handler for opcode " + message.getOpcode() + " from " + session);
            return;
        }
        synchronized (state) {
            handler.handle(session, message);
        }
    }

    void loggedIn(Session session) {
        for (SessionListener listener : listeners) {
            listener.loggedIn(session);
        }
    }

    void closed(Session session) {
        sessions.remove(session);
        synchronized (state) {
            Player player = session.getPlayer();
            if (player != null) {
                player.detach(session);
            }
            for (SessionListener listener : listeners) {
                listener.closed(session);
            }
        }
    }

    private static GenericMessage copy(GenericMessage message) {
        ByteBuffer bytes = payload(message);
        return new GenericMessage(message.getOpcode(), bytes.capacity() == 0 ? null : bytes);
    }

    private static ByteBuffer payload(GenericMessage message) {
        int size = message.getSize();
        ByteBuffer bytes = ByteBuffer.allocate(size);
        if (size > 0) {
            int position = message.position();
            message.encode(bytes);
            message.position(position);
            bytes.flip();
        }
        return bytes;
    }
}
