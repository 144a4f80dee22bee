/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after. The snapshot
 * path demands HTTP Digest with qop=auth, and the configManager path answers plain text without
 * any challenge. The tests drive HttpAuth.openHttpConnection and HttpRequestFactory against that
 * server. The answer handler recomputes the RFC 2617 response from the fixed realm, nonce, user
 * and password. It grants 200 only on an exact match, and otherwise replies 401 with a challenge.
 */
package de.quadato.common.types.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera's HTTP interface (snapshots, CGI settings) answers with a Digest challenge; the app's
 * requests must get through it with the right password and be refused with a wrong one, both when
 * Digest is asked for and when the scheme is negotiated.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAuthDigestTest {
    /**
     * REALM and NONCE go out in the challenge and go into the expected hash, so the client must
     * echo the nonce unchanged and hash with this realm.
     */
    private static final String REALM = "Login to camera";
    private static final String NONCE = "4f1c0de7a9b2";
    private static final String PATH = "/cgi-bin/snapshot.cgi";

    private HttpServer camera;

    @Before
    public void startCamera() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default;
        // tests read the bound port back from getAddress().
        camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A context matches by path prefix and ignores the query, so "?channel=1" requests reach
        // answer as well.
        camera.createContext(PATH, this::answer);
        camera.createContext("/cgi-bin/configManager.cgi", exchange -> {
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            // The Content-Type carries a further parameter after charset; the test still expects
            // the body to read as "OK".
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8; format=flowed");
            // The length is known up front, so the response is sent with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        camera.start();
    }

    @After
    public void stopCamera() {
        // A delay of 0 closes the listener at once, without waiting for open exchanges to finish.
        camera.stop(0);
    }

    @Test
    public void theRightPasswordGetsThroughTheDigestChallenge() throws Exception {
        URL url = new URL("http://127.0.0.1:" + camera.getAddress().getPort() + PATH);

        // The same credentials are tried twice: once with Digest asked for, and once with
        // AuthMethod.Unknown, where the scheme must be taken from the 401 challenge.
        HttpURLConnection digest = HttpAuth.openHttpConnection(url, HttpMethod.Get, -1, -1, AuthMethod.Digest, "admin", "secret", null);
        assertEquals(200, digest.getResponseCode());
        // The body "snapshot" is only sent when answer granted the request, so this checks more
        // than the status code.
        assertEquals("snapshot", read(digest.getInputStream()));

        HttpURLConnection negotiated = HttpAuth.openHttpConnection(url, HttpMethod.Get, -1, -1, AuthMethod.Unknown, "admin", "secret", null);
        assertEquals(200, negotiated.getResponseCode());
    }

    @Test
    public void aSnapshotOfOneChannelGetsThroughTheDigestChallenge() throws Exception {
        // answer compares the uri field with the full request URI, here
        // "/cgi-bin/snapshot.cgi?channel=1", so the client must hash and send the query too.
        URL url = new URL("http://127.0.0.1:" + camera.getAddress().getPort() + PATH + "?channel=1");

        HttpURLConnection digest = HttpAuth.openHttpConnection(url, HttpMethod.Get, -1, -1, AuthMethod.Digest, "admin", "secret", null);
        assertEquals(200, digest.getResponseCode());

        HttpURLConnection negotiated = HttpAuth.openHttpConnection(url, HttpMethod.Get, -1, -1, AuthMethod.Unknown, "admin", "secret", null);
        assertEquals(200, negotiated.getResponseCode());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        URL url = new URL("http://127.0.0.1:" + camera.getAddress().getPort() + PATH);

        HttpURLConnection digest = HttpAuth.openHttpConnection(url, HttpMethod.Get, -1, -1, AuthMethod.Digest, "admin", "wrong", null);
        // With "wrong", HA1 differs, so the response hash cannot match and answer replies 401.
        assertEquals(401, digest.getResponseCode());
    }

    @Test
    public void aPostGetsThroughTheNegotiatedDigestChallenge() throws Exception {
        URL url = new URL("http://127.0.0.1:" + camera.getAddress().getPort() + PATH);

        // HA2 hashes the request method, so a POST must be hashed as "POST:uri", not as GET.
        HttpURLConnection negotiated = HttpAuth.openHttpConnection(url, HttpMethod.Post, -1, -1, AuthMethod.Unknown, "admin", "secret", null);
        assertEquals(200, negotiated.getResponseCode());
    }

    @Test
    public void aSettingWithAnEmailAddressReachesTheCameraAndItsAnswerIsRead() throws Exception {
        // The query value holds an "@"; the request must still reach the configManager context on
        // this host and port.
        HttpResponse response = HttpRequestFactory.createGetRequest("http://127.0.0.1:" + camera.getAddress().getPort()
                + "/cgi-bin/configManager.cgi?action=setConfig&Email.Address=cam@example.com").getResponse();
        assertNotNull(response);
        assertEquals("OK", response.getBody());
    }

    /** Checks the Authorization header as RFC 2617 computes it for qop=auth. */
    private void answer(HttpExchange exchange) throws IOException {
        // A missing header, or one of another scheme, leaves granted false and leads to the
        // challenge.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean granted = false;
        if (authorization != null && authorization.startsWith("Digest ")) {
            Map<String, String> p = new HashMap<>();
            // substring(7) drops "Digest ". Each key=value takes either a quoted value (group 2)
            // or a bare token (group 3); for example, `username="admin", nc=00000001` maps
            // username to admin and nc to 00000001.
            Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").matcher(authorization.substring(7));
            while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            // HA1 = MD5(user:realm:password) over the only accepted account.
            String ha1 = md5("admin:" + REALM + ":secret");
            // HA2 = MD5(method:uri), using the uri exactly as the client sent it.
            String ha2 = md5(exchange.getRequestMethod() + ":" + p.get("uri"));
            // For qop=auth the response is MD5(HA1:nonce:nc:cnonce:auth:HA2), so the client's nc
            // and cnonce must be the ones it sent.
            String expected = md5(ha1 + ":" + NONCE + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
            // The uri must also equal the real request URI, so a hash over some other path is
            // refused even if it is self-consistent.
            granted = "admin".equals(p.get("username")) && NONCE.equals(p.get("nonce")) && exchange.getRequestURI().toString().equals(p.get("uri"))
                    && "auth".equals(p.get("qop")) && expected.equals(p.get("response"));
        }
        byte[] body = (granted ? "snapshot" : "denied").getBytes(StandardCharsets.UTF_8);
        if (!granted) {
            // The challenge is only added on refusal; qop="auth" obliges the client to send nc,
            // cnonce and qop on its retry.
            exchange.getResponseHeaders().add("WWW-Authenticate",
                    "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + NONCE + "\", opaque=\"5ccc069c\"");
        }
        // The 401 is what sends the client into its Digest retry.
        exchange.sendResponseHeaders(granted ? 200 : 401, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, as RFC 2617 expects. Formatter widens a
            // negative byte by 2^8, so (byte) 0xAB gives "ab" rather than "ffffffab".
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo copies until end of stream, so the whole body is read.
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
