/*
 * Wraps a TCP socket as the byte source and sink for ProtocolStream. The host and port must be
 * set, through the constructor or the three-argument connect, before connect(timeout) does
 * anything. connect opens and configures the socket and captures its streams, which getInputStream
 * and getOutputStream hand to the base class. getStatus derives a three-state status from the
 * connectionLost flag and the socket. onInputStreamEnd closes the client and sets that flag, so
 * the status reads 2 until the next successful connect clears it.
 */
package com.obdelio.engine.polarismultiplayer.polarisnet;

import com.obdelio.engine.polarismultiplayer.LostConnectionException;
import com.obdelio.engine.polarismultiplayer.ProtocolStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class NetworkClient extends ProtocolStream {
    public static final int CONNECTED = 1;
    public static final int CONNECTION_LOST = 2;
    public static final int DISCONNECTED = 0;
    private InputStream in;
    private OutputStream out;
    private InetAddress host = null;
    private int port = 0;
    private Socket socket = null;
    /**
     * Set only by onInputStreamEnd and cleared only after a successful connect; while true it
     * outranks the socket state in getStatus.
     */
    private boolean connectionLost = false;

    public NetworkClient() {
    }

    /**
     * The field is copied to a local and a null socket makes this a no-op, so repeated calls are
     * harmless. If one close throws, the later closes are skipped, but the fields are still
     * nulled.
     */
    public void close() {
        Socket socket = this.socket;
        if (socket == null) {
            return;
        }
        try {
            socket.close();
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.socket = null;
        in = null;
        out = null;
    }

    public void connect(int timeout) throws IOException {
        // With no host, or port 0, the call returns quietly and leaves the previous socket in
        // place.
        if (host != null && port != 0) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
            socket = new Socket();
            // The base class decoder is reset for each new socket.
            resetDecoder();
            try {
                socket.connect(inetSocketAddress, timeout);
            } catch (SocketTimeoutException e) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
                throw e;
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            // Reads block for at most 200 ms at a time, and Nagle batching is off. Failures while
            // configuring are swallowed.
            try {
                if (socket.isConnected()) {
                    socket.setTcpNoDelay(true);
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(200);
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                    // This is the only place the lost flag is cleared, after the streams are in
                    // place, so getStatus can report 1 from here on.
                    connectionLost = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected final InputStream getInputStream() {
        return in;
    }

    @Override
    protected final OutputStream getOutputStream() {
        return out;
    }

    /**
     * Returns 2 if lost, 0 if there is no socket or it never connected, and 1 otherwise, matching
     * the constants above.
     */
    public int getStatus() {
        if (connectionLost) {
            return 2;
        }
        Socket socket = this.socket;
        return (socket == null || !socket.isConnected()) ? 0 : 1;
    }

    @Override
    protected final boolean isConnected() {
        return getStatus() == 1;
    }

    @Override
    protected final boolean isSequencedOpcode(short s) {
        return s != 337;
    }

    @Override
    protected void onInputStreamEnd() throws IOException {
        close();
        connectionLost = true;
        throw new LostConnectionException();
    }

    public NetworkClient(InetAddress host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Stores the target so later connect(timeout) calls reuse it.
     */
    public void connect(InetAddress host, int port, int timeout) throws IOException {
        this.host = host;
        this.port = port;
        connect(timeout);
    }
}
