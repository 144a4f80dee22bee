/*
 * Serves a 1000-byte file from a loopback server in two ways. "/ranged" answers the Range header
 * with 206 and only the asked bytes. "/whole" ignores ranges and sends everything with 200. fetch
 * asks each path for 50 bytes at offset 100, and both must give bytes 100 to 149. When the whole
 * file comes back, the request therefore has to cut the part out itself.
 */
package de.quadato.common.types.web;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request for a part of a file (offset and length) gets that part, whether or not the server serves ranges. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestRangeTest {
    /**
     * Byte i holds (byte) i, so any shift of the slice within 256 bytes changes the content and
     * fails the comparison.
     */
    private static final byte[] FILE = new byte[1000];

    static {
        for (int i = 0; i < FILE.length; i++)
            FILE[i] = (byte) i;
    }

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ranged", exchange -> {
            // Parses "bytes=from-to" with an inclusive end; "bytes=100-149" gives from 100 and to
            // 149.
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring("bytes=".length()).split("-");
            int from = Integer.parseInt(range[0]);
            int to = Integer.parseInt(range[1]);
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + FILE.length);
            // copyOfRange's end is exclusive, hence to + 1: 100 to 149 sends 50 bytes.
            send(exchange, 206, Arrays.copyOfRange(FILE, from, to + 1));
        });
        // No Accept-Ranges or Content-Range, and status 200, so the client gets the full 1000
        // bytes from offset 0.
        server.createContext("/whole", exchange -> send(exchange, 200, FILE));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Offset 100 and maximum length 50 match copyOfRange(FILE, 100, 150) in the test.
     */
    private byte[] fetch(String path) throws Exception {
        HttpRequest request = HttpRequestFactory.createGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + path);
        request.setBytesOffset(100);
        request.setMaxLength(50);
        return request.getResponse().getContent();
    }

    @Test
    public void thePartAskedForIsStoredWhetherTheServerSendsTheRangeOrTheWholeFile() throws Exception {
        byte[] expected = Arrays.copyOfRange(FILE, 100, 150);
        assertArrayEquals(expected, fetch("/ranged"));
        assertArrayEquals(expected, fetch("/whole"));
    }
}
