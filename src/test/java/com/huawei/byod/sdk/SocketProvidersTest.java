/*
 * Tests the socket provider, built by reflection, in two ways. First it runs against a one-shot
 * echo thread on a loopback ServerSocket. A socket made from host and port sends a line and reads
 * it back, then an unconnected socket connects with a timeout and the address helpers are checked.
 * Then the provider's stream wrappers are put over a SocketImpl whose streams live in memory, so
 * writes and reads can be checked with no network at all.
 */
package com.huawei.byod.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.idesk.sdk.socket.ISocket;
import com.huawei.idesk.sdk.socket.ISocketInputStream;
import com.huawei.idesk.sdk.socket.ISocketOutputStream;
import com.huawei.idesk.sdk.socket.ISocketServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketImpl;

/** The socket provider, loaded by class name as the iDesk container does, against a local echo server. */
@RunWith(RobolectricTestRunner.class)
public class SocketProvidersTest {

    @Test
    public void echoesALineAndResolvesHosts() throws Exception {
        // The server listens on port 0 with a backlog of 5 on loopback; the second connection
        // below can still complete after the echo thread has used its single accept.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread echo = new Thread(() -> {
            // Accepts one client, echoes one line and closes it; IO errors are ignored, so the
            // thread simply ends.
            try (Socket client = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
                PrintWriter writer = new PrintWriter(client.getOutputStream(), true);
                writer.println(line);
            } catch (IOException ignored) {
            }
        });
        echo.start();
        ISocketServiceProvider sockets = (ISocketServiceProvider) Class.forName("com.huawei.byod.sdk.socket.iDeskSocketServiceProvider").newInstance();

        ISocket socket = sockets.iDeskSocket("127.0.0.1", server.getLocalPort());
        assertTrue(socket.isConnected());
        assertEquals(server.getLocalPort(), socket.getPort());
        // The trailing newline is needed because the echo side reads a whole line before it
        // replies.
        socket.getOutputStream().write("ping\n".getBytes("UTF-8"));
        socket.getOutputStream().flush();
        assertEquals("ping", new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
        socket.close();
        assertTrue(socket.isClosed());

        ISocket unconnected = sockets.iDeskSocket();
        unconnected.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 2000);
        assertTrue(unconnected.isConnected());
        assertEquals(new InetSocketAddress("127.0.0.1", 8080), unconnected.getHostbyName("127.0.0.1", 8080));
        assertEquals("127.0.0.1", unconnected.getIpAddrString(0x7F000001));
        unconnected.close();
        server.close();
        // Joining with a timeout keeps a stuck echo thread from hanging the test.
        echo.join(2000);
    }

    @Test
    public void streamsOfASocketImpl() throws Exception {
        ISocketServiceProvider sockets = (ISocketServiceProvider) Class.forName("com.huawei.byod.sdk.socket.iDeskSocketServiceProvider").newInstance();
        // The impl yields pong to readers and collects whatever is written into sent.
        PipeImpl impl = new PipeImpl("pong");
        ISocketOutputStream out = sockets.iDeskSocketOutputStream(impl);
        out.write("ping".getBytes("UTF-8"));
        out.flush();
        assertEquals("ping", impl.sent.toString("UTF-8"));
        ISocketInputStream in = sockets.iDeskSocketInputStream(impl);
        byte[] buffer = new byte[16];
        // A single read into 16 bytes is expected to return all four bytes of pong.
        assertEquals("pong", new String(buffer, 0, in.read(buffer), "UTF-8"));
    }

    /** A socket implementation whose streams are in memory. */
    private static class PipeImpl extends SocketImpl {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final InputStream received;

        PipeImpl(String toReceive) {
            received = new ByteArrayInputStream(toReceive.getBytes());
        }

        /**
         * Only the two stream methods do real work; every other operation is empty or returns a
         * fixed value, which is enough because the test uses only the streams.
         */
        @Override protected InputStream getInputStream() { return received; }
        @Override protected OutputStream getOutputStream() { return sent; }
        @Override protected void create(boolean stream) { }
        @Override protected void connect(String host, int port) { }
        @Override protected void connect(InetAddress address, int port) { }
        @Override protected void connect(SocketAddress address, int timeout) { }
        @Override protected void bind(InetAddress host, int port) { }
        @Override protected void listen(int backlog) { }
        @Override protected void accept(SocketImpl s) { }
        @Override protected int available() { return 0; }
        @Override protected void close() { }
        @Override protected void sendUrgentData(int data) { }
        @Override public void setOption(int optID, Object value) { }
        @Override public Object getOption(int optID) { return null; }
    }
}
