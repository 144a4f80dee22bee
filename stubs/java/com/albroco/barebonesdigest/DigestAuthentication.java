/*
 * Stand-in for com.albroco.barebonesdigest.DigestAuthentication (bare-bones-digest), which no
 * registry here serves. Written from its callers (HttpAuth): HTTP digest access authentication
 * after RFC 7616 and RFC 2617. Reads the challenges of a 401 response, picks the strongest Digest
 * challenge it supports (SHA-512-256, SHA-256 or MD5, each also as -sess; qop "auth" or none) and
 * computes the Authorization header for a request, counting the nonce uses.
 */
package com.albroco.barebonesdigest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DigestAuthentication {
    private static final String[] ALGORITHMS = {"SHA-512-256", "SHA-256", "MD5"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> challenge;
    private String username;
    private String password;
    private int nonceCount;

    private DigestAuthentication(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /**
     * Reads the WWW-Authenticate headers of the connection's response (sending the request if it
     * has not gone out yet).
     * @throws ChallengeParseException when a header is not a valid list of challenges
     */
    public static DigestAuthentication fromResponse(HttpURLConnection connection) throws IOException, ChallengeParseException {
        connection.getResponseCode();
        final List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase("WWW-Authenticate") && e.getValue() != null) {
                headers.addAll(e.getValue());
            }
        }
        return fromWwwAuthenticateHeaders(headers);
    }

    /** Picks the challenge to answer among the values of WWW-Authenticate headers. */
    public static DigestAuthentication fromWwwAuthenticateHeaders(List<String> headers) throws ChallengeParseException {
        Map<String, String> best = null;
        int bestRank = Integer.MAX_VALUE;
        for (String header : headers) {
            for (Map<String, String> c : parseChallenges(header)) {
                if (!"digest".equals(c.get(" scheme"))) continue;
                final int rank = rank(c);
                if (rank < bestRank) {
                    best = c;
                    bestRank = rank;
                }
            }
        }
        return new DigestAuthentication(best);
    }

    public DigestAuthentication username(String username) {
        this.username = username;
        return this;
    }

    public DigestAuthentication password(String password) {
        this.password = password;
        return this;
    }

    /** Whether a Digest challenge that can be answered was offered. */
    public boolean canRespond() {
        return challenge != null;
    }

    /**
     * The value of the Authorization header for one request.
     * @param requestMethod the HTTP method, such as GET
     * @param digestUri the request target, such as /cgi-bin/snapshot.cgi
     */
    public synchronized String getAuthorizationForRequest(String requestMethod, String digestUri) {
        if (challenge == null) throw new IllegalStateException("no supported digest challenge");
        if (username == null || password == null) throw new IllegalStateException("username and password are needed");
        final String algorithm = challenge.getOrDefault("algorithm", "MD5");
        final String hashName = algorithm.toUpperCase(Locale.ROOT).replace("-SESS", "");
        final boolean session = algorithm.toUpperCase(Locale.ROOT).endsWith("-SESS");
        final String realm = challenge.getOrDefault("realm", "");
        final String nonce = challenge.getOrDefault("nonce", "");
        final String qop = supportsAuthQop(challenge.get("qop")) && challenge.get("qop") != null ? "auth" : null;
        final boolean userhash = "true".equalsIgnoreCase(challenge.get("userhash"));
        final String cnonce = newCnonce();
        final String nc = String.format(Locale.ROOT, "%08x", ++nonceCount);

        String ha1 = hash(hashName, username + ":" + realm + ":" + password);
        if (session) ha1 = hash(hashName, ha1 + ":" + nonce + ":" + cnonce);
        final String ha2 = hash(hashName, requestMethod + ":" + digestUri);
        final String response = qop != null
                ? hash(hashName, ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2)
                : hash(hashName, ha1 + ":" + nonce + ":" + ha2);

        final StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=").append(quote(userhash ? hash(hashName, username + ":" + realm) : username));
        sb.append(", realm=").append(quote(realm));
        sb.append(", nonce=").append(quote(nonce));
        sb.append(", uri=").append(quote(digestUri));
        sb.append(", response=").append(quote(response));
        sb.append(", algorithm=").append(algorithm);
        if (challenge.containsKey("opaque")) sb.append(", opaque=").append(quote(challenge.get("opaque")));
        if (qop != null || session) sb.append(", cnonce=").append(quote(cnonce));
        if (qop != null) sb.append(", qop=").append(qop).append(", nc=").append(nc);
        if (userhash) sb.append(", userhash=true");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "DigestAuthentication{" + (challenge != null ? "realm=" + challenge.get("realm") + ", algorithm=" + challenge.getOrDefault("algorithm", "MD5") : "no challenge") + "}";
    }

    /** Lower is better; MAX_VALUE for a challenge that cannot be answered. */
    private static int rank(Map<String, String> c) {
        if (!c.containsKey("nonce") || !supportsAuthQop(c.get("qop"))) return Integer.MAX_VALUE;
        final String algorithm = c.getOrDefault("algorithm", "MD5").toUpperCase(Locale.ROOT).replace("-SESS", "");
        for (int i = 0; i < ALGORITHMS.length; i++) {
            if (ALGORITHMS[i].equals(algorithm)) return i;
        }
        return Integer.MAX_VALUE;
    }

    private static boolean supportsAuthQop(String qop) {
        if (qop == null) return true;
        for (String q : qop.split(",")) {
            if (q.trim().equalsIgnoreCase("auth")) return true;
        }
        return false;
    }

    private static String newCnonce() {
        final byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hash(String algorithm, String value) {
        try {
            final byte[] data = value.getBytes(StandardCharsets.UTF_8);
            if (algorithm.equals("SHA-512-256")) {
                return hex(MessageDigest.getInstance("SHA-512/256").digest(data));
            }
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Splits a header value into challenges (RFC 7235: scheme, then token68 or comma-separated
     * auth-params). Each challenge maps lower-case parameter names to values; the scheme, lower
     * case, stands under the key " scheme".
     */
    static List<Map<String, String>> parseChallenges(String header) throws ChallengeParseException {
        final List<Map<String, String>> result = new ArrayList<>();
        final Lexer lx = new Lexer(header);
        lx.skipSeparators();
        while (!lx.atEnd()) {
            final String scheme = lx.token();
            if (scheme.isEmpty()) throw new ChallengeParseException("auth scheme expected at " + lx.pos + " in: " + header);
            final Map<String, String> params = new LinkedHashMap<>();
            params.put(" scheme", scheme.toLowerCase(Locale.ROOT));
            result.add(params);
            lx.skipSpace();
            // the parameters of this challenge run until a token that is not followed by '='
            while (!lx.atEnd()) {
                final int mark = lx.pos;
                lx.skipSeparators();
                if (lx.atEnd()) break;
                final String name = lx.token();
                lx.skipSpace();
                if (name.isEmpty() || !lx.peek('=')) {
                    if (name.isEmpty()) throw new ChallengeParseException("parameter expected at " + lx.pos + " in: " + header);
                    lx.pos = mark;
                    break;
                }
                lx.pos++;
                lx.skipSpace();
                final String value;
                if (lx.peek('"')) {
                    value = lx.quoted();
                } else {
                    value = lx.token();
                    if (value.isEmpty()) {
                        // token68: the rest of it is made of '=' signs
                        while (lx.peek('=')) lx.pos++;
                        params.put(name.toLowerCase(Locale.ROOT), "");
                        lx.skipSpace();
                        continue;
                    }
                }
                params.put(name.toLowerCase(Locale.ROOT), value);
                lx.skipSpace();
                if (!lx.atEnd() && !lx.peek(',')) throw new ChallengeParseException("',' expected at " + lx.pos + " in: " + header);
            }
            lx.skipSeparators();
        }
        return result;
    }

    private static final class Lexer {
        final String s;
        int pos;

        Lexer(String s) {
            this.s = s != null ? s : "";
        }

        boolean atEnd() {
            return pos >= s.length();
        }

        boolean peek(char c) {
            return pos < s.length() && s.charAt(pos) == c;
        }

        void skipSpace() {
            while (pos < s.length() && (s.charAt(pos) == ' ' || s.charAt(pos) == '\t')) pos++;
        }

        void skipSeparators() {
            while (pos < s.length() && (s.charAt(pos) == ' ' || s.charAt(pos) == '\t' || s.charAt(pos) == ',')) pos++;
        }

        String token() {
            final int start = pos;
            while (pos < s.length() && isTokenChar(s.charAt(pos))) pos++;
            return s.substring(start, pos);
        }

        String quoted() throws ChallengeParseException {
            pos++;
            final StringBuilder sb = new StringBuilder();
            while (pos < s.length()) {
                final char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c == '\\' && pos < s.length()) sb.append(s.charAt(pos++));
                else sb.append(c);
            }
            throw new ChallengeParseException("unterminated quoted string in: " + s);
        }

        private static boolean isTokenChar(char c) {
            return c > 32 && c < 127 && "()<>@,;:\\\"/[]?={} ".indexOf(c) < 0;
        }
    }
}
