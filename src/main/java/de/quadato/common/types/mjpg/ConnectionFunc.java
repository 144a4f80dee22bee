/*
 * Opens an HTTP or HTTPS MJPEG source and wraps its body in an XTMjpgStreamReader whose options
 * are parsed from the URL. call first rewrites the URL: credentials embedded in it are stripped,
 * it is URL-decoded, and a second '?' is turned into '&'. With probeFirst it tries
 * openConnection2, which applies HttpAuth.EstablishBasicAuthConnection before connecting, and
 * returns at once if that yields a body stream. Otherwise it connects plainly, retries through
 * HttpAuth.HandleAuthentication on 401 or 403 when the Mjpeg has credentials, and checks that at
 * least one byte can be read. Any failure closes what was opened and rethrows, and the shared
 * cancel flag is checked before each connect.
 */
package de.quadato.common.types.mjpg;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.types.web.HttpAuth;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

class ConnectionFunc implements Callable<MjpgStreamReader> {

    public static final String logTag = Mjpeg.class.getSimpleName() + ".IP";
    public final boolean probeFirst;
    public final boolean closeConnection;
    public final boolean retryAuth;
    public final String username;
    public final String password;
    /**
     * Cancel flag shared with the Mjpeg; it is only read here, before each connect and before
     * trying authentication.
     */
    public final AtomicBoolean cancelled;
    public final int connectTimeout;
    /**
     * Not final because call rewrites it in place, so a second call on the same instance starts
     * from the already rewritten and decoded URL.
     */
    public String url;

    public ConnectionFunc(Mjpeg mjpeg, String url, int connectTimeout, boolean probeFirst) {
        this.url = url;
        this.closeConnection = mjpeg.isCloseHeaderEnabled();
        this.retryAuth = mjpeg.hasCredentials();
        this.username = mjpeg.getUsername();
        this.password = mjpeg.getPassword();
        this.cancelled = mjpeg.getCancelFlag();
        // A negative value selects the NetworkUtil default; zero passes through, which
        // HttpURLConnection treats as no connect timeout.
        this.connectTimeout = connectTimeout < 0
                ? NetworkUtil.GetHttpConnectionTimeout()
                : connectTimeout;
        this.probeFirst = probeFirst;
    }

    /**
     * Returns a connected connection, or null after disconnecting when an IOException occurs; the
     * response code is not checked here, so callers meet HTTP errors only when they open the
     * stream.
     */
    public static HttpURLConnection openConnection2(String url,
                                                    String username,
                                                    String password,
                                                    int connectTimeout,
                                                    boolean closeConnection) {
        HttpURLConnection res = null;
        try {
            res = (HttpURLConnection) new URL(url).openConnection();
            if (res instanceof HttpsURLConnection) {
                ((HttpsURLConnection) res).setSSLSocketFactory(SSLContextProvider
                        .GetUntrusted()
                        .getSocketFactory());
                ((HttpsURLConnection) res).setHostnameVerifier((SSLContextProvider
                        .GetUntrusted()
                        .getHostnameVerifier()));
            }
            res.setRequestProperty("Cache-Control", "no-cache");
            res.setUseCaches(false);
            // Unlike the plain path in call, this connection does not follow redirects.
            res.setInstanceFollowRedirects(false);
            res.setConnectTimeout(connectTimeout);
            res.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
            if (closeConnection) {
                res.setRequestProperty("Connection", "close");
            }
            HttpAuth.EstablishBasicAuthConnection(res, username, password);
            res.connect();
            return res;
        } catch (IOException e) {
            if (res != null) {
                try {
                    res.disconnect();
                } catch (Exception ignored) {
                }
            }
            ApplicationContextProvider.IsDebugable();
            return null;
        }
    }

    @Override
    public MjpgStreamReader call() throws IOException {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            // strip credentials embedded in the URL
            if (url.contains("@") && url.contains(":")) {
                String newUrl = NetworkUtil.GetUrlStringWithoutBasicAuthentication(url);
                if (newUrl != null) {
                    url = newUrl;
                }
            }
            // Decoding runs before the '?' count, so percent-encoded question marks are counted
            // too.
            url = URLDecoder.decode(url);
            // With two or more '?' in the URL, the second '?' is replaced by '&', so the text
            // after it becomes one more query parameter instead of part of the first parameter's
            // value.
            if (1 < CollectionsUtil.Count(CollectionsUtil.GetList(url.toCharArray()), ConnectionFunc::isQuestionMark)) {
                // allow ?'s in url variables:
                String urlMain = StringUtil.BeforeFirst(url, "?", true);
                String urlTail = StringUtil.AfterFirst(url, "?");
                url = urlMain +
                        StringUtil.BeforeFirst(urlTail, "?") +
                        "&" +
                        StringUtil.AfterFirst(urlTail, "?");
            }

            // The probe's result is returned without checking the response code;
            // HttpURLConnection.getInputStream throws for error responses, which lands in the
            // catch below and falls through to the plain connection.
            if (probeFirst) {
                connection = openConnection2(
                        url,
                        username,
                        password,
                        connectTimeout,
                        closeConnection
                );
                if (connection != null) {
                    try {
                        inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            return new XTMjpgStreamReader(
                                    inputStream,
                                    MjpgOptionsImplementation.parse(url)
                            );
                        } else {
                            ApplicationContextProvider.IsDebugable();
                        }
                    } catch (Exception e) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                            // Cleared so the outer catch does not try to close this stream again.
                            inputStream = null;
                        }
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                        ApplicationContextProvider.IsDebugable();
                    }
                }
            }

            // Also reached when the probe was skipped or produced no reader; the connection
            // variable is simply replaced here.
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(SSLContextProvider
                        .GetUntrusted()
                        .getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(SSLContextProvider
                        .GetUntrusted()
                        .getHostnameVerifier());
            }
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
            if (closeConnection) {
                connection.setRequestProperty("Connection", "close");
            }
            // Checked after setup but before any network traffic, so a cancel raised in the
            // meantime stops before connecting.
            if (cancelled.get()) {
                throw new CancellationException();
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (ApplicationContextProvider.IsDebugable()) {
                connection.getResponseMessage();
            }
            if (responseCode == 401 || responseCode == 403) {
                // Without credentials, or once canceled, a 401 or 403 drops the connection and
                // ends in the "Connection failed" IOException reporting that code.
                if (retryAuth && !cancelled.get()) {
                    HttpURLConnection authConnection = HttpAuth.HandleAuthentication(connection, username, password);
                    if (authConnection != connection) {
                        connection.disconnect();
                        // -1 marks that the first response no longer applies, and it is what the
                        // final error reports if the authenticated attempt throws.
                        responseCode = -1;
                        connection = null;
                    }
                    if (authConnection != null) {
                        // errors on the authenticated attempt end up in the "Connection failed" error below
                        try {
                            // Ensure Connection: CLOSE property is still set
                            if (closeConnection) {
                                authConnection.setRequestProperty("Connection", "close");
                            }
                            authConnection.setRequestProperty("Cache-Control", "no-cache");
                            authConnection.setUseCaches(false);
                            authConnection.setConnectTimeout(connectTimeout);
                            authConnection.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
                            if (cancelled.get()) {
                                throw new CancellationException();
                            }
                            authConnection.connect();
                            responseCode = authConnection.getResponseCode();
                            if (ApplicationContextProvider.IsDebugable()) {
                                authConnection.getResponseMessage();
                            }
                            // A repeated 401 or 403 leaves connection null when the authenticated
                            // connection was a new object, so the final error carries that code.
                            if (responseCode == 401 || responseCode == 403) {
                                authConnection.disconnect();
                            } else {
                                connection = authConnection;
                            }
                        } catch (Exception e) {
                            try {
                                authConnection.disconnect();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                    connection = null;
                }
            }

            if (connection != null) {
                inputStream = new BufferedInputStream(connection.getInputStream());

                // Validate we have an response
                if (inputStream.markSupported()) {
                    inputStream.mark(1);
                }
                int size = inputStream.read();
                // An empty body raises EOFException, which the catch below turns into cleanup and
                // a rethrow.
                if (size < 0) {
                    throw new EOFException();
                }
                if (inputStream.markSupported()) {
                    inputStream.reset();
                }
                return new XTMjpgStreamReader(
                        inputStream,
                        MjpgOptionsImplementation.parse(url)
                );
            }

            throw new IOException("Connection failed! Last response: " + responseCode);
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
            ApplicationContextProvider.IsDebugable();
            throw e;
        }
    }

    /**
     * Null-safe test used by the '?' count; a null element is not treated as a question mark.
     */
    public static boolean isQuestionMark(Character character) {
        return character != null && character.equals('?');
    }
}
