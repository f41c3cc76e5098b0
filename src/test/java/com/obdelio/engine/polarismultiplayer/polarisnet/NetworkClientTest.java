/*
 * Checks that a server closing the connection is reported once by read as LostConnectionException,
 * after which the status stays CONNECTION_LOST and reads give null.
 */
package com.obdelio.engine.polarismultiplayer.polarisnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obdelio.engine.polarismultiplayer.LostConnectionException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class NetworkClientTest {

    @Test
    public void statusIsLostAfterTheServerEndsTheStream() throws Exception {
        // Port 0 lets the system pick a free loopback port; the try block closes the server.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkClient client = new NetworkClient();
            client.connect(InetAddress.getLoopbackAddress(), server.getLocalPort(), 2000);
            assertEquals(NetworkClient.CONNECTED, client.getStatus());

            Socket peer = server.accept();
            // Accepting and closing at once ends the client's input stream without sending a byte.
            peer.close();
            try {
                client.read();
                fail("the end of the stream must be reported");
            } catch (LostConnectionException expected) {
            }

            assertEquals(NetworkClient.CONNECTION_LOST, client.getStatus());
            assertEquals(null, client.read());
        }
    }
}
