/*
 * Plain JUnit tests run TCPManager against a real loopback ServerSocket on a free port, reading
 * and writing through the accepted peer socket. The first test covers both send forms, replies
 * read through mResponse, the first-in first-out queue, and the state after close. The other tests
 * cover replacing a live link and failing to reach a closed port. Five-second timeouts on the
 * server and the peer turn a hang into a test failure.
 */
package com.peltafen.staxi.react.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPManagerTest {
    /**
     * Varargs allow no bytes at all, which gives an empty result array.
     */
    private static RNMessage message(int type, byte... bytes) {
        RNMessage message = new RNMessage();
        message.type = type;
        message.result = bytes;
        return message;
    }

    @Test
    public void sendsReceivesQueuesAndCloses() throws Exception {
        TCPManager manager = new TCPManager();
        // Port 0 lets the system choose a free port; a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            // The connect completes into the server's backlog, so reconnect can succeed before
            // accept() is called.
            assertTrue(manager.reconnect("127.0.0.1", server.getLocalPort()));
            assertTrue(manager.isConnected());
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                InputStream in = peer.getInputStream();
                // The RNMessage form returns null when the bytes are sent, and after close it
                // returns the IOException instead of throwing. Only result goes on the wire, not
                // type, as the three bytes read back show.
                assertNull(manager.sendMessage(message(1, (byte) 1, (byte) 2, (byte) 3)));
                assertArrayEquals(new byte[]{1, 2, 3}, in.readNBytes(3));
                // The byte[] form reports success as true and throws on failure, as the assertion
                // after close shows.
                assertTrue(manager.sendMessage(new byte[]{4, 5}));
                assertArrayEquals(new byte[]{4, 5}, in.readNBytes(2));

                peer.getOutputStream().write(new byte[]{7, 8, 9});
                peer.getOutputStream().flush();
                // Polls at most 100 times at 20 ms, about two seconds, because available() counts
                // only the bytes received so far.
                for (int i = 0; i < 100 && manager.available() < 3; i++) {
                    Thread.sleep(20);
                }
                assertEquals(3, manager.available());
                byte[] reply = new byte[3];
                // readFully blocks until all three bytes are read from the manager's response
                // stream.
                manager.mResponse.readFully(reply);
                assertArrayEquals(new byte[]{7, 8, 9}, reply);
            }
        }
        RNMessage first = message(1);
        RNMessage second = message(2);
        manager.enqueue(first);
        manager.enqueue(second);
        assertSame(first, manager.dequeue());
        assertSame(second, manager.dequeue());
        // An empty queue yields null rather than throwing.
        assertNull(manager.dequeue());

        manager.enqueue(first);
        // close() is also expected to empty the queue, which still holds first.
        manager.close();
        assertFalse(manager.isConnected());
        assertTrue(manager.isQueueEmpty());
        assertTrue(manager.sendMessage(first) instanceof IOException);
        assertThrows(IOException.class, () -> manager.sendMessage(new byte[]{1}));
    }

    @Test
    public void reconnectClosesTheOldLink() throws Exception {
        TCPManager manager = new TCPManager();
        // A backlog of 2 leaves room for the second connection that reconnect makes.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            assertTrue(manager.reconnect("127.0.0.1", server.getLocalPort()));
            try (Socket old = server.accept()) {
                old.setSoTimeout(5000);
                assertTrue(manager.reconnect("127.0.0.1", server.getLocalPort()));
                // read() returning -1 is end of stream, showing that reconnect closed the old
                // socket.
                assertEquals(-1, old.getInputStream().read());
            }
            manager.close();
        }
    }

    @Test
    public void reconnectToAClosedPortFails() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The server closes as soon as its port is taken, so nothing is listening there when
            // reconnect runs.
            port = server.getLocalPort();
        }
        TCPManager manager = new TCPManager();
        assertFalse(manager.reconnect("127.0.0.1", port));
        assertFalse(manager.isConnected());
    }
}
