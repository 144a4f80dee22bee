/*
 * Builds HttpURLConnection and HttpsURLConnection objects that carry Basic or Digest credentials.
 * openHttpConnection and openHttpsConnection are the entry points: they set the method, add
 * Connection and Range headers, then either stamp a Basic header on the same connection, or let a
 * Digest or challenge-driven helper send an unauthenticated request, read the WWW-Authenticate
 * challenge and return a new connection to the same URL with the Authorization header and copied
 * settings. A connection that has been sent cannot take new request properties, which is why the
 * challenge paths reopen instead of modifying it. TryAuthenticate and HandleAuthentication apply
 * the same challenge handling to a connection the caller built. HTTPS is checked before HTTP there
 * because HttpsURLConnection is a subclass.
 */
package de.quadato.common.types.web;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albroco.barebonesdigest.ChallengeParseException;
import com.albroco.barebonesdigest.DigestAuthentication;

import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.core.ssl.SecuritySettings;
import de.quadato.common.types.exceptions.AuthenticationException;
import de.quadato.common.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only static helpers; all state lives in the connections passed in and returned.
 */
public final class HttpAuth {

    /**
     * Establish a connection with Basic Authentication
     * @param httpURLConnection Http Connection to reuse
     * @param username username
     * @param password password
     * @return HttpURLConnection
     * @param <T> type of httpURLConnection
     */
    @Nullable
    public static <T extends HttpURLConnection> T EstablishBasicAuthConnection(T httpURLConnection, String username, String password)
    {
        // Nothing is sent here and the returned object is the same connection that was passed in.
        // The catch turns any failure into null, such as a null connection or one that is already
        // connected and rejects new request properties.
        try {
            // The credentials are joined as username:password, turned into bytes in the platform
            // default charset and Base64-encoded with NO_WRAP, so the value has no line breaks
            // that would split the header.
            httpURLConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            return httpURLConnection;
        } catch (Throwable ignore){
            return null;
        }
    }

    /**
     * Establish a connection with Digest Authentication
     * @param httpURLConnection Http Connection to reuse
     * @param httpMethod request Http method
     * @param username username
     * @param password password
     * @return HttpURLConnection
     * @param <T> type of httpURLConnection
     */
    public static <T extends HttpURLConnection> T EstablishDigestAuthConnection(T httpURLConnection,HttpMethod httpMethod, String username, String password) {
        // A null connection goes straight to the null result.
        if (httpURLConnection != null){
            try {
                // fromResponse reads the WWW-Authenticate challenge from the response of the given
                // connection, so that connection's request is sent here without credentials. A
                // challenge that cannot be parsed ends in null through the catch below.
                DigestAuthentication auth = DigestAuthentication.fromResponse(httpURLConnection).username(username).password(password);
                new StringBuilder().append("Auth: ").append(auth);
                // When canRespond is false, no new connection is opened and the method returns
                // null.
                if (auth.canRespond())
                {
                    // The sent connection cannot be reused, so a new one to the same URL is
                    // opened. For HTTPS the socket factory and hostname verifier are carried over,
                    // because a newly opened connection starts with the defaults.
                    if (httpURLConnection instanceof HttpsURLConnection){
                        HttpsURLConnection newURLConnection = (HttpsURLConnection)((HttpsURLConnection) httpURLConnection).getURL().openConnection();
                        newURLConnection.setSSLSocketFactory(((HttpsURLConnection) httpURLConnection).getSSLSocketFactory());
                        newURLConnection.setHostnameVerifier(((HttpsURLConnection) httpURLConnection).getHostnameVerifier());
                        // The digest covers a method and the request target: getFile is the URL
                        // path with its query string.
                        newURLConnection.setRequestProperty("Authorization", auth.getAuthorizationForRequest(httpMethod.toString(), httpURLConnection.getURL().getFile()));
                        // The method comes from httpMethod, not from the first connection, and it
                        // is the same one the digest was computed for.
                        newURLConnection.setRequestMethod(httpMethod.toString());
                        return (T)newURLConnection;
                    } else {
                        HttpURLConnection newURLConnection = (HttpURLConnection)httpURLConnection.getURL().openConnection();
                        newURLConnection.setRequestProperty("Authorization", auth.getAuthorizationForRequest(httpMethod.toString(), httpURLConnection.getURL().getFile()));
                        newURLConnection.setRequestMethod(httpMethod.toString());
                        return (T)newURLConnection;
                    }
                }
            }
            catch (ChallengeParseException | IOException ignore) {
            }
        }
        // Reached on null input, on a challenge that cannot be answered, or on a parse or I/O
        // failure.
        return null;
    }


    /**
     * Handle Http Request Authentication Challenge for url connection
     * @param connection connection to handle request
     * @param username username
     * @param password password
     * @return HttpURLConnection or null
     * @param <T> type of HttpURLConnection
     */
    @Nullable
    public static <T extends URLConnection> T HandleAuthentication(@NonNull final T connection, @NonNull String username, @NonNull String password)
    {
        // A connection that is neither HTTPS nor HTTP leaves result null.
        URLConnection result = null;
        // HTTPS is tested first because HttpsURLConnection extends HttpURLConnection and would
        // also pass the second test.
        if (connection instanceof HttpsURLConnection){
            result = HttpAuth.HandleHttpsAuthentication((HttpsURLConnection)connection, username, password);
        }
        else if (connection instanceof HttpURLConnection){
            result = HttpAuth.HandleHttpAuthentication((HttpURLConnection)connection, username, password);
        }

        return (T)result;
    }

    /**
     * Handle Http Request Authentication Challenge for http url connection
     * @param connection connection to handle request
     * @param username username
     * @param password password
     * @return HttpURLConnection or null
     */
    public static @Nullable URLConnection HandleHttpAuthentication(@NonNull final HttpURLConnection connection, @NonNull String username, @NonNull String password)
    {
        URLConnection result = null;
        // Reading a response header makes the connection send its request, so this call performs
        // the unauthenticated round trip whose challenge is inspected below.
        String authenticationHeader = connection.getHeaderField("WWW-Authenticate");
        // With no challenge, the request is reissued without credentials on a new connection to
        // the same URL.
        if(authenticationHeader == null)
        {
            try
            {
                // Only six settings are copied: user interaction, method, caching, redirects and
                // both timeouts. Other request properties of the original connection are not
                // carried over.
                HttpURLConnection urlConnection = (HttpURLConnection)connection.getURL().openConnection();
                urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                urlConnection.setRequestMethod(connection.getRequestMethod());
                urlConnection.setUseCaches(connection.getUseCaches());
                urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                urlConnection.setConnectTimeout(connection.getConnectTimeout());
                urlConnection.setReadTimeout(connection.getReadTimeout());
                result = urlConnection;
            }
            catch (IOException ignore)
            {
            }

            return result;
        }
        else if(authenticationHeader.startsWith("Basic "))
        {
            // Scheme names are matched case-sensitively and need the trailing space, so a
            // lowercase basic challenge falls through to the final null.
            try
            {
                HttpURLConnection urlConnection = (HttpURLConnection)connection.getURL().openConnection();
                // Skips Basic and the space. For the challenge Basic realm="x", realmPart is
                // realm="x" and the realm property becomes "x" with its quotes. Any attributes
                // after the realm stay in that value.
                String realmPart = authenticationHeader.substring(6);
                if(realmPart.startsWith("realm="))
                    urlConnection.setRequestProperty("realm", realmPart.substring(6));
                // Same encoding as EstablishBasicAuthConnection: Base64 of username:password, with
                // no line breaks.
                String auth = username + ":" + password;
                auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty("Authorization", "Basic " + auth);
                urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                urlConnection.setRequestMethod(connection.getRequestMethod());
                urlConnection.setUseCaches(connection.getUseCaches());
                urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                urlConnection.setConnectTimeout(connection.getConnectTimeout());
                urlConnection.setReadTimeout(connection.getReadTimeout());
                result = urlConnection;

            }
            catch (IOException ignore)
            {
            }

            return result;
        }
        else if(authenticationHeader.startsWith("Digest "))
        {
            try
            {
                // Parses the challenge already fetched from this connection, so no second request
                // is made. When canRespond is false, result stays null.
                DigestAuthentication digestAuth = DigestAuthentication.fromResponse(connection).username(username).password(password);
                if(digestAuth.canRespond())
                {
                    HttpURLConnection urlConnection = (HttpURLConnection)connection.getURL().openConnection();
                    // The digest is bound to the original request method and to the URL path with
                    // its query. The new connection therefore gets the same method, which is set
                    // just below.
                    urlConnection.setRequestProperty("Authorization", digestAuth.getAuthorizationForRequest(connection.getRequestMethod(), connection.getURL().getFile()));
                    urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                    urlConnection.setRequestMethod(connection.getRequestMethod());
                    urlConnection.setUseCaches(connection.getUseCaches());
                    urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                    urlConnection.setConnectTimeout(connection.getConnectTimeout());
                    urlConnection.setReadTimeout(connection.getReadTimeout());
                    result = urlConnection;

                }
            }
            catch (ChallengeParseException | IOException ignore)
            {
            }
            return result;
        }
        // Reached for any other scheme, such as Bearer, and yields null.
        return result;
    }

    /**
     * Handle Http Request Authentication Challenge for https url connection
     * @param connection connection to handle request
     * @param username username
     * @param password password
     * @return HttpsURLConnection or null
     */
    public static @Nullable URLConnection HandleHttpsAuthentication(@NonNull final HttpsURLConnection connection, @NonNull String username, @NonNull String password)
    {
        URLConnection result = null;
        // Same flow as HandleHttpAuthentication, except that every new connection also gets the
        // original's SSL socket factory and hostname verifier.
        String authenticationHeader = connection.getHeaderField("WWW-Authenticate");
        if(authenticationHeader == null)
        {
            try
            {
                HttpsURLConnection urlConnection = (HttpsURLConnection)connection.getURL().openConnection();
                urlConnection.setSSLSocketFactory(connection.getSSLSocketFactory());
                urlConnection.setHostnameVerifier(connection.getHostnameVerifier());
                urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                urlConnection.setRequestMethod(connection.getRequestMethod());
                urlConnection.setUseCaches(connection.getUseCaches());
                urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                urlConnection.setConnectTimeout(connection.getConnectTimeout());
                urlConnection.setReadTimeout(connection.getReadTimeout());
                result = urlConnection;
            }
            catch (IOException ignore)
            {
            }

            return result;
        }
        else if(authenticationHeader.startsWith("Basic "))
        {
            try
            {
                HttpsURLConnection urlConnection = (HttpsURLConnection)connection.getURL().openConnection();
                urlConnection.setSSLSocketFactory(connection.getSSLSocketFactory());
                urlConnection.setHostnameVerifier(connection.getHostnameVerifier());
                String realmPart = authenticationHeader.substring(6);
                if(realmPart.startsWith("realm="))
                    urlConnection.setRequestProperty("realm", realmPart.substring(6));
                String auth = username + ":" + password;
                auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                // Only the Basic branch copies doOutput. The other branches leave the new
                // connection at its default.
                urlConnection.setDoOutput(connection.getDoOutput());
                urlConnection.setRequestProperty("Authorization", "Basic " + auth);
                urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                urlConnection.setRequestMethod(connection.getRequestMethod());
                urlConnection.setUseCaches(connection.getUseCaches());
                urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                urlConnection.setConnectTimeout(connection.getConnectTimeout());
                urlConnection.setReadTimeout(connection.getReadTimeout());
                result = urlConnection;

            }
            catch (IOException ignore)
            {
            }

            return result;
        }
        else if(authenticationHeader.startsWith("Digest "))
        {
            try
            {
                DigestAuthentication digestAuth = DigestAuthentication.fromResponse(connection).username(username).password(password);
                if(digestAuth.canRespond())
                {
                    HttpsURLConnection urlConnection = (HttpsURLConnection)connection.getURL().openConnection();
                    urlConnection.setSSLSocketFactory(connection.getSSLSocketFactory());
                    urlConnection.setHostnameVerifier(connection.getHostnameVerifier());
                    urlConnection.setRequestProperty("Authorization", digestAuth.getAuthorizationForRequest(connection.getRequestMethod(), connection.getURL().getFile()));
                    urlConnection.setAllowUserInteraction(connection.getAllowUserInteraction());
                    urlConnection.setRequestMethod(connection.getRequestMethod());
                    urlConnection.setUseCaches(connection.getUseCaches());
                    urlConnection.setInstanceFollowRedirects(connection.getInstanceFollowRedirects());
                    urlConnection.setConnectTimeout(connection.getConnectTimeout());
                    urlConnection.setReadTimeout(connection.getReadTimeout());
                    result = urlConnection;

                }
            }
            catch (ChallengeParseException | IOException ignore)
            {
            }
            return result;
        }
        return result;
    }

    /**
     * getResponseCode sends the request and may throw IOException, and only a 401 leads to
     * authentication. On a 401 the method returns the replacement connection, or throws
     * AuthenticationException when the challenge cannot be answered. A 401 without a
     * WWW-Authenticate header still yields a non-null reopen that has no credentials. Any other
     * status, or a connection that is not HTTP, returns null, and the caller keeps the original
     * connection.
     */
    @Nullable
    public static URLConnection TryAuthenticate(URLConnection connection, String username, String password) throws IOException {
        URLConnection result;

        if(connection instanceof HttpsURLConnection)
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
            if(httpsConnection.getResponseCode() == 401)
            {
                result = HandleHttpsAuthentication(httpsConnection, username, password);
                if(result == null)
                {
                    throw new AuthenticationException();
                }
                return result;
            }
        }
        else if(connection instanceof HttpURLConnection)
        {
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            if(httpConnection.getResponseCode() == 401)
            {
                result = HandleHttpAuthentication(httpConnection, username, password);
                if(result == null)
                {
                    throw new AuthenticationException();
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Prepares the connection without sending it, except on the Digest and default paths, which
     * send an unauthenticated request first to obtain the challenge.
     */
    public static @NonNull HttpURLConnection openHttpConnection(URL url, HttpMethod httpMethod, int offset, int desiredLength, AuthMethod authMethod, String username, String password, @Nullable Map<String, String> presetRequestHeader) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        if(urlConnection == null)
        {
            throw new IllegalArgumentException("wrong url");
        }
        urlConnection.setRequestMethod(httpMethod.toString());

        // A map supplied by the caller is used directly, so the Connection and Range entries added
        // below remain in the caller's map. An unmodifiable map makes put throw
        // UnsupportedOperationException.
        Map<String, String> requestHeaders = (presetRequestHeader != null) ? presetRequestHeader : new HashMap<>();
        // A preset Connection value wins; otherwise the keep-alive setting from NetworkUtil
        // decides between keep-alive and close.
        if (!requestHeaders.containsKey(HttpHeader.Connection)) {
            requestHeaders.put(HttpHeader.Connection, (NetworkUtil.GetKeepAlive()) ? "keep-alive" : "close");
        }

        // Offset 100 and desiredLength 50 give bytes=100-149. Offset -1 and desiredLength 50 give
        // bytes=0-49. Offset 100 and desiredLength -1 give the open range bytes=100-. When both
        // are negative, no Range is added and a preset one is kept. The end is computed in int
        // arithmetic, so sums past Integer.MAX_VALUE wrap to negative.
        if (offset >= 0 || desiredLength >= 0) {
            requestHeaders.put(HttpHeader.Range, String.format("bytes=%s-%s",
                    Integer.toString(Math.max(offset, 0)),
                    (desiredLength >= 0) ? Integer.toString(desiredLength + Math.max(offset, 0)-1) : ""));
        }

        HttpURLConnection authUrlConnection;
        // Authentication runs only when both username and password are non-null. authMethod must
        // then be non-null, because a switch on a null enum throws NullPointerException.
        if(username != null && password != null) {
            // a failed authentication returns the connection as it is, without headers and timeouts
            switch (authMethod){
                case Basic:
                    // Only adds the header to this same connection, so nothing is sent yet.
                    authUrlConnection = HttpAuth.EstablishBasicAuthConnection(urlConnection, username, password);
                    if (authUrlConnection != null){
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
                    break;
                case Digest:
                    // Sends the unauthenticated request to collect the digest challenge and, on
                    // success, returns a new connection.
                    authUrlConnection = HttpAuth.EstablishDigestAuthConnection(urlConnection, httpMethod, username, password);
                    if (authUrlConnection != null){
                        // The connection that was used for the challenge is released before work
                        // moves to its replacement.
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
                    break;
                default:
                    // Any other AuthMethod lets the server's challenge choose the scheme. A
                    // response without a WWW-Authenticate header yields a reopen that has no
                    // credentials.
                    authUrlConnection = (HttpURLConnection)HttpAuth.HandleHttpAuthentication(urlConnection, username, password);
                    if (authUrlConnection != null){
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
            }
        }

        // Headers are applied after authentication because the Digest and default paths replace
        // the connection, and the new one has none of them. Entries with a null key or value are
        // skipped.
        for (String header : requestHeaders.keySet()) {
            if(header != null && requestHeaders.get(header) != null) {
                urlConnection.setRequestProperty(header, requestHeaders.get(header));
            }
        }

        // Applied last, so these values overwrite the timeouts and caching that the challenge
        // helpers copied.
        urlConnection.setConnectTimeout(NetworkUtil.GetHttpConnectionTimeout());
        urlConnection.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(true);

        return urlConnection;
    }

    /**
     * Same flow as openHttpConnection, with TLS setup added before any request is sent.
     */
    public static @NonNull HttpsURLConnection openHttpsConnection(URL url, HttpMethod httpMethod, int offset, int desiredLength, AuthMethod authMethod, String username, String password, @Nullable Map<String, String> presetRequestHeader, @Nullable SecuritySettings securitySettings) throws IOException {
        HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
        if(urlConnection == null)
        {
            throw new IllegalArgumentException("wrong url");
        }
        urlConnection.setRequestMethod(httpMethod.toString());

        // TLS is configured before authentication, so the challenge request uses it and the
        // helpers copy it onto the replacement connection. Without securitySettings, the factory
        // and verifier from SSLContextProvider are used.
        if (securitySettings != null) {
            urlConnection.setSSLSocketFactory(securitySettings.getSocketFactory());
            urlConnection.setHostnameVerifier(securitySettings.getHostnameVerifier());
        } else {
            urlConnection.setSSLSocketFactory(SSLContextProvider.GetSocketFactory());
            urlConnection.setHostnameVerifier(SSLContextProvider.GetHostnameVerifier());
        }


        // As in openHttpConnection, a caller-supplied map is changed in place.
        Map<String, String> requestHeaders = (presetRequestHeader != null) ? presetRequestHeader : new HashMap<>();
        if (!requestHeaders.containsKey(HttpHeader.Connection)) {
            requestHeaders.put(HttpHeader.Connection, (NetworkUtil.GetKeepAlive()) ? "keep-alive" : "close");
        }

        if (offset >= 0 || desiredLength >= 0) {
            requestHeaders.put(HttpHeader.Range, String.format("bytes=%s-%s",
                    Integer.toString(Math.max(offset, 0)),
                    (desiredLength >= 0) ? Integer.toString(desiredLength + Math.max(offset, 0)-1) : ""));
        }

        HttpsURLConnection authUrlConnection;
        if(username != null && password != null) {
            // a failed authentication returns the connection as it is, without headers and timeouts
            switch (authMethod){
                case Basic:
                    authUrlConnection = HttpAuth.EstablishBasicAuthConnection(urlConnection, username, password);
                    if (authUrlConnection != null){
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
                    break;
                case Digest:
                    authUrlConnection = HttpAuth.EstablishDigestAuthConnection(urlConnection, httpMethod, username, password);
                    if (authUrlConnection != null){
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
                    break;
                default:
                    authUrlConnection = (HttpsURLConnection)HttpAuth.HandleHttpsAuthentication(urlConnection, username, password);
                    if (authUrlConnection != null){
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    } else {
                        return urlConnection;
                    }
            }
        }

        for (String header : requestHeaders.keySet()) {
            if(header != null && requestHeaders.get(header) != null) {
                urlConnection.setRequestProperty(header, requestHeaders.get(header));
            }
        }

        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setConnectTimeout(NetworkUtil.GetHttpConnectionTimeout());
        urlConnection.setReadTimeout(NetworkUtil.GetHttpReadTimeout());

        return urlConnection;
    }
}
