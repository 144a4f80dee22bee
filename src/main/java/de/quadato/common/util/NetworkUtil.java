/*
 * Static helpers for HTTP and HTTPS downloads, connection setup, local interfaces, ports, IP
 * strings, URL credentials and connectivity checks on Android. The Download, TryDownload and
 * DownloadString overloads all funnel into the eleven-argument Download, which builds a
 * WebRequestDescriptor, starts a DownloadRunnable on a new thread and joins it. The runnable opens
 * its connection through openGetConnection or openSecureGetConnection, which add authentication,
 * Range, keep-alive, timeout and caller headers, and then writes the status code, body bytes and
 * charset back into the descriptor. DownloadTask does the same work inside an AsyncTask and passes
 * the result to DownloadStringAsyncCallback instances on the UI thread. The static keepAlive,
 * connectionTimeout and readTimeout fields are read each time openConnection or
 * openSecureConnection builds a connection, so changes apply only to connections opened
 * afterwards.
 */
package de.quadato.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.core.adapter.XTAdapter;

import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.core.ssl.SecuritySettings;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.DaemonThread;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpAuth;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.NetworkCredentials;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.types.web.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.validator.routines.UrlValidator;
import org.greenrobot.eventbus.EventBus;

/**
 * a class for general network/web related utility methods. It features tools for downloading web
 * stuff, for I/O streams on web, interface and address stuff.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkUtil {

    // Scheme names; HTTP, HTTPS, FILE and FTP, together with P2P, form the default scheme list
    // that IsValidUri hands to UrlValidator when the caller passes no schemes.
    public static final String CONTENT = "content";
    public static final String FILE = "file";
    public static final String FTP = "ftp";
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    /**
     * scheme used for p2p connections, this is missing in {@link UrlValidator}.
     */
    public static final String P2P = "p2p";
    // Simple class name, returned by getTag; the calls to getTag inside the download code discard
    // the value.
    public static final String TAG = NetworkUtil.class.getSimpleName();
    // Status values compared with or stored in WebRequestDescriptor.responseCode; of these, the
    // download code assigns only HTTP_FILE_NOT_FOUND and HTTP_LOCKED_OUT itself, while real server
    // codes are copied unchanged from the connection.
    public static final int HTTP_ERROR = 401;
    public static final int HTTP_OK = 200;
    public static final int HTTP_PARTIAL_CONTENT = 206;
    /**
     * response code of a request which has not been answered yet.
     */
    public static final int HTTP_UNINITIALIZED = -1;

    public static final int HTTP_FORBIDDEN = 401;
    public static final int HTTP_FILE_NOT_FOUND = 404;
    /**
     * pseudo status code set when the server closes the connection without a response.
     */
    public static final int HTTP_LOCKED_OUT = Integer.MAX_VALUE;
    public static final int HTTP_MOVED = 302;
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    // Evaluates to Integer.MIN_VALUE, the same value checkUrlExists stores in its status when a
    // non-IO throwable ends the check.
    public static final int HTTP_EXCEPTION_THROWN = -Integer.MAX_VALUE - 1;
    public static final int HTTP_TIMEOUT = -1404;
    /**
     * The "delete" method.
     */
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    /**
     * The "head" method.
     */
    public static final String HEAD = "HEAD";
    /**
     * The "post" method.
     */
    public static final String POST = "POST";
    /**
     * The "put" method.
     */
    public static final String PUT = "PUT";
    /**
     * The "update" method.
     */
    public static final String UPDATE = "UPDATE";
    // Separator between scheme and authority; GetUrlStringWithoutBasicAuthentication cuts the
    // string after it, and buildAuthenticatedUrl writes it back when rebuilding a URL with
    // credentials.
    public static final String SCHEME_DELIMITER = "://";
    // Shared random source used by getRandomPort only on platforms older than Lollipop, where
    // ThreadLocalRandom is not used.
    public static final Random secureRandom = new SecureRandom();
    // Highest TCP port; getRandomPort and GetNextFreePort reject an upper bound above it with
    // IllegalArgumentException.
    public static final int MAX_PORT = 65535;
    // Mirrored into the "http.keepAlive" system property by the static block and by SetKeepAlive,
    // and read by both connection builders to pick the value of the Connection request header.
    public static boolean keepAlive = true;
    // Null means GetHttpConnectionTimeout falls back to 20000 ms; SetHttpConnectionTimeout stores
    // at least 1000 ms.
    public static Integer connectionTimeout = null;
    // Null means GetHttpReadTimeout falls back to 15000 ms; SetHttpReadTimeout stores at least
    // 1000 ms.
    public static Integer readTimeout = null;

    static {
        // Runs once when the class is loaded, so the system property matches the initial keepAlive
        // value before any connection is opened through this class.
        System.setProperty("http.keepAlive", String.valueOf(keepAlive));
    }

    // Passing 0 as the wait limit means the call blocks until the download thread ends; the long
    // overload also switches to Basic authentication when the URL carries user info.
    public static WebRequestDescriptor Download(String urlString) throws MalformedURLException {

        return Download(urlString, 0);
    }

    /**
     * downloads the contents of an url as string.
     *
     * @param uriString the url
     * @return the contents
     */
    public static WebRequestDescriptor DownloadString(String uriString) throws MalformedURLException {

        // With a null username, a null password and an int 0, this resolves to the username,
        // password and wait overload, which means AuthMethod.Unknown, no credentials and no wait
        // limit; callers read the text through getResultString on the returned descriptor.
        return Download(uriString, null, null, 0);
    }

    /**
     * downloads the contents of an url as string asynchronously and passes the result to a
     * specified callback handler.
     *
     * @param uriStr   the url
     * @param callback the callback
     * @see #DownloadStringAsync(String, DownloadStringAsyncCallback, NetworkCredentials, String,
     * Map)
     */
    public static void DownloadStringAsync(
            String uriStr,
            DownloadStringAsyncCallback callback,
            @Nullable NetworkCredentials networkCredentials,
            @Nullable String postData) {

        // Delegates with null headers, so only the credentials and post data are applied; non-null
        // post data turns the request into a POST inside DownloadTask.
        DownloadStringAsync(uriStr, callback, networkCredentials, postData, null);
    }

    /**
     * returns a collection of all InetAddresses which represent broadcast addresses.
     *
     * @param includeV6 if {@code true}, InetAddresses of type {@link Inet6Address}, which represent
     *                  broadcast addresses, will be added to the resultset.
     * @return the broadcast addresses
     */
    public static ReadOnlyCollection<InetAddress> GetBroadcastAddresses(
            boolean includeLoopback,
            boolean includeV4,
            boolean includeV6) {

        // Collects results even across a failure, because the SocketException handler below
        // returns whatever was added before the exception.
        Collection<InetAddress> result = new ArrayList<>();

        try {

            // The platform may return null instead of an empty enumeration when no interfaces
            // exist, which is why the result is checked before iterating.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            if (interfaces != null) {

                while (interfaces.hasMoreElements()) {

                    NetworkInterface currentInterface = interfaces.nextElement();

                    // Loopback interfaces are skipped as a whole, so none of their addresses are
                    // examined unless includeLoopback is true.
                    if (currentInterface.isLoopback() && !includeLoopback)
                        continue;

                    for (InterfaceAddress interfaceAddress : currentInterface.getInterfaceAddresses()) {

                        // The address family is tested on the interface address itself, and only a
                        // non-null broadcast address is added, so interfaces without broadcast
                        // support contribute nothing.
                        if (interfaceAddress.getAddress() instanceof Inet4Address && includeV4) {

                            if (interfaceAddress.getBroadcast() != null)
                                result.add(interfaceAddress.getBroadcast());
                        } else if (interfaceAddress.getAddress() instanceof Inet6Address && includeV6) {

                            if (interfaceAddress.getBroadcast() != null)
                                result.add(interfaceAddress.getBroadcast());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // The trace is printed and the loop stops, but addresses collected before the failure
            // are still returned.
            e.printStackTrace();
        }

        // Wrapped as read-only, so callers cannot add to or remove from the returned addresses.
        return ReadOnlyCollection.fromIterable(result);
    }

    /**
     * returns the textual IP address of an InetAddress.
     *
     * @param address the address
     * @return the string, or null if address is null or of an unsupported type
     */
    @Nullable
    public static String GetHostAddress(InetAddress address) {

        if (address != null) {

            if (address instanceof Inet4Address) {

                Inet4Address address4 = (Inet4Address) address;
                // Each byte is masked with 0xff to get its unsigned value; for example the byte
                // -64 becomes 192, so a 192.x.x.x address is not passed on with negative parts.
                int[] ip = new int[4];

                for (int i = 0; i < 4; i++)
                    ip[i] = address.getAddress()[i] & 0xff; // CHECKSTYLE IGNORE THIS LINE

                return MiscUtil.GetIpString(ip);

            } else if (address instanceof Inet6Address) {

                Inet6Address address6 = (Inet6Address) address;

                // IPv6 addresses use the platform's own textual form; any InetAddress that is
                // neither IPv4 nor IPv6 falls through to the null return.
                return address6.getHostAddress();
            }
        }

        return null;
    }

    /**
     * returns an input stream for the given bytes.
     *
     * @param bytes the bytes to stream
     * @return the input stream
     */
    public static CloseableInputStream GetInputStream(
            byte[] bytes,
            @Nullable Map<String, String> headers) {

        // Builds a CloseableInputStream with a synthetic "HTTP/1.1 200 OK" header block ahead of
        // the bytes; a null header map becomes empty, so the block holds only the status line and
        // a blank line, and null bytes become an empty body.
        return CloseableInputStream.Create(
                HTTP_OK,
                "OK",
                MiscUtil.GetValueOrDefault(headers, new HashMap<String, String>()),
                new ByteArrayInputStream(MiscUtil.GetValueOrDefault(bytes, new byte[] {})));
    }

    /**
     * this will return all addresses of current host, <b>except loopback addresses</b>
     *
     * @return the local addresses
     */
    public static ReadOnlyCollection<InetAddress> GetLocalAddresses() {

        // Loopback interfaces are excluded and both IPv4 and IPv6 interface addresses are
        // included.
        return GetLocalAddresses(false, true, true);
    }

    /**
     * returns a random free local port between 1025 and MAX_PORT
     */
    public static int GetNextFreePort() {

        // Ports start at 1025 to stay above the privileged range; the actual range is set by
        // getRandomPort, which never returns its upper bound.
        return GetNextFreePort(1025, MAX_PORT);
    }

    /**
     * removes the basic authentication part of an url.
     *
     * @param urlString the url
     * @return the url without user info, or null if the url has no user info
     */
    @Nullable
    public static String GetUrlStringWithoutBasicAuthentication(String urlString) {

        // A null input returns null, the same value used when the URL has no credentials, so
        // callers cannot tell the two cases apart.
        if (urlString == null)
            return null;

        String str = urlString;

        // Only strings containing both ':' and '@' are examined; anything else returns null rather
        // than the unchanged URL.
        if (str.contains(":") && str.contains("@")) {

            // The segment between the scheme delimiter and the '@' is taken as the credential part
            // of the authority.
            str = StringUtil.AfterFirst(str, SCHEME_DELIMITER);

            if (str != null)
                str = StringUtil.BeforeFirst(str, "@", true);

            // If that segment holds '/', '?' or '#', the '@' lies in the path, query or fragment
            // rather than in the authority, so the URL is treated as having no credentials.
            if (str != null && (str.contains("/") || str.contains("?") || str.contains("#")))
                return null;

            if (str != null)
                str = StringUtil.Replace(urlString, str, "");

            return str;
        }

        return null;
    }

    /**
     * Checks if internet connection is available.
     *
     * @return true if a ping succeeds
     */
    public static boolean IsInternetAvailable() {

        Runtime runtime = Runtime.getRuntime();

        try {

            // Starts one ping process with a single echo request; the executable and the target
            // come from the "ping.command" and "ping.host" system properties with built-in
            // defaults, and waitFor blocks the calling thread until the process exits, with exit
            // status 0 meaning a reply arrived.
            Process ipProcess = runtime.exec(System.getProperty("ping.command", "/system/bin/ping") + " -c 1 " + System.getProperty("ping.host", "8.8.8.8"));

            return (ipProcess.waitFor() == 0);

        } catch (IOException | InterruptedException e) {

            // An IOException (for example, no ping executable) or an interruption while waiting
            // both count as "not available".
            e.printStackTrace();

            return false;
        }
    }

    /**
     * checks if the device has a network connection. Returns true if this cannot be determined.
     *
     * @return whether the device is online
     */
    public static boolean IsOnline() {

        // IsOnline(Activity) returns null when there is no current activity, no
        // ConnectivityManager or an exception, and that null becomes TRUE here, so an undetermined
        // state is reported as online.
        return MiscUtil.GetValueOrDefault(
                IsOnline(ApplicationContextProvider.GetCurrentActivity()),
                Boolean.TRUE);
    }

    /**
     * checks if the url's host and the active user's host match.
     *
     * @param url the url
     * @return true if the hosts match
     */
    public static boolean IsProxyUrl(String url) {

        // Compares the host of the given URL with the host of the active profile; with no active
        // profile or a null URL the result is false.
        Profile activeProfile = ProfilesManager.GetActiveUser();

        if (activeProfile != null && url != null) {

            try {

                // A URL that Uri.Parse rejects leaves the method through the empty handler and
                // yields false.
                if (StringUtil.Equals(Uri.Parse(url).getHost(), activeProfile.getHost(), false)) {

                    return true;
                }
            } catch (MalformedURLException e) {

            }
        }

        return false;
    }

    /**
     * @param port the port to open for server socket binding
     * @return true if port is available, false otherwise.
     */
    public static boolean IsTcpPortAvailable(int port) {

        try {

            // Binds a server socket with a backlog of 1 on the address resolved for "localhost"
            // and closes it at once; any exception, whether the port is in use, out of range or
            // not permitted, yields false. IsLocalPortFree instead binds all interfaces, so the
            // two checks can disagree for the same port.
            ServerSocket ss = ServerSocketFactory.getDefault().createServerSocket(
                    port,
                    1,
                    InetAddress.getByName("localhost"));
            ss.close();
            return true;
        } catch (Exception e) {
            // ignored
        }

        return false;
    }

    /**
     * Checks if a String is a valid URI using {@link UrlValidator}.
     *
     * @param uri     the uri to check
     * @param schemes the schemes to validate. Default schemes are: {@link #HTTP}, {@link #HTTPS},
     *                {@link #P2P}, {@link #FILE} and {@link #FTP}
     * @return true if uri is valid, false otherwise.
     */
    public static boolean IsValidUri(String uri, String... schemes) {

        // Null, empty or whitespace-only input is rejected before any parsing.
        if (!StringUtil.IsNullOrWhitespace(uri)) {

            try {

                // just tests if MalformedUrlException is thrown.
                //noinspection unused
                URL url = new URL(uri);
            } catch (final java.net.MalformedURLException e) {

                return false;
            }

            // With no schemes passed, the varargs array is empty and the five default schemes are
            // used; otherwise only the given schemes are accepted.
            return new UrlValidator(
                    schemes.length == 0 ?
                            new String[] { P2P, HTTP, HTTPS, FILE, FTP } :
                            schemes).isValid(uri);
        }

        return false;
    }

    public static void NetStat() {

        BufferedReader bufferedReader = null;

        try {
            // Closing the process's standard input right away means netstat never waits for input.
            Process p = Runtime.getRuntime().exec("netstat -n");
            p.getOutputStream().close();

            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;

            // Reading until end of output keeps the process from blocking on a full output pipe
            // before it can exit.
            while ((line = bufferedReader.readLine()) != null) {
                // the output is read but not evaluated
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // The reader is closed in the finally block whether or not reading failed, and any
            // failure while closing is ignored.
            if (bufferedReader != null) {

                try {

                    bufferedReader.close();

                } catch (Throwable t) {

                }
            }
        }
    }

    @Nullable
    public static byte[] ParseIPString(String str) {

        if (StringUtil.IsNullOrWhitespace(str))
            return null;

        int[] ipComponents = new int[] { -1, -1, -1, -1 };
        byte[] result = null;
        String[] components = str.replace('.', ':').split(":");

        if (components.length == 4) {

            for (int i = 0; i < 4; i++) {

                // Unparsable parts become -1 through the TryParse default, which the range check
                // below then rejects.
                ipComponents[i] = StringUtil.TryParse(components[i], -1);
            }

            result = new byte[4];

            for (int i = 0; i < 4; i++) {

                if (ipComponents[i] < 0 || ipComponents[i] > 255)
                    return null;

                // Values from 128 to 255 are stored as negative bytes; for example 200 becomes
                // -56, which keeps the same bit pattern that InetAddress expects.
                result[i] = (byte) ipComponents[i];
            }
        }

        return result;
    }

    /**
     * Resolves host name to it's IPv4 address or IPv6 address if no IPv4 was found. If the host
     * name is already an IPv4, this method does not validate the host name.
     *
     * @param hostName the host's name
     * @return the address
     */
    @Nullable
    public static String ResolveIp(String hostName) {

        // Delegates with loadBalance true, so for a host with several addresses the first
        // non-wildcard IPv4 address is preferred.
        return ResolveIp(hostName, true);
    }

    /**
     * Set whether to keep TCP connections alive. Defaults to <code>true</code>.
     *
     * @param keepAlive whether to keep alive
     */
    public static void SetKeepAlive(boolean keepAlive) {

        // Acts only on a change of value; the system property affects connections created later,
        // and the field controls the Connection header that both connection builders set.
        if (keepAlive != NetworkUtil.keepAlive) {

            NetworkUtil.keepAlive = keepAlive;

            System.setProperty("http.keepAlive", String.valueOf(keepAlive));
        }
    }

    /**
     * Splits an URI's query part.
     *
     * @param uri the URI
     * @return a string map with key value pairs.
     */
    public static Map<String, String> SplitQuery(URI uri) {

        // LinkedHashMap keeps the pairs in query order; a repeated key keeps its first position
        // but takes the last value.
        Map<String, String> queryPairs = new LinkedHashMap<>();

        try {

            String query = uri.getQuery();
            // A URI without a query returns null here, and the resulting NullPointerException
            // lands in the catch below, so the result is an empty map.
            String[] pairs = query.split("&");

            for (String pair : pairs) {

                // A pair without '=' gives -1, and substring(0, -1) then throws; the catch ends
                // the loop, so "a=1&b&c=3" yields only {a=1}.
                int idx = pair.indexOf("=");

                queryPairs.put(
                        URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return queryPairs;
    }

    /**
     * tries to download a data blob from specified url, returns null on failure.
     */
    @Nullable
    public static WebRequestDescriptor TryDownload(String url, int maxLength) {

        try {

            // A MalformedURLException is an IOException, so an invalid URL also ends quietly with
            // null; any other throwable is printed first.
            return Download(url, 0, maxLength);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    /**
     * downloads a string from url, returns null on failure.
     */
    @Nullable
    public static String TryDownloadString(String url) {

        try {

            // Any exception, including an IllegalArgumentException for a blank URL, is printed and
            // turned into null; when the download itself failed, getResultString is null if no
            // body bytes were stored, and may be an empty string otherwise.
            return DownloadString(url).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns a tri-state answer: true for a 2xx response after redirects, false for any other
    // response, and null when the URL is malformed or the check could not complete.
    @Nullable
    public static Boolean TryUrlExists(
            String urlStr,
            final AuthMethod authMethod,
            final String username,
            final String password) {

        // Unlike the other failure cases, a blank URL throws instead of returning null.
        if (StringUtil.IsNullOrWhitespace(urlStr))
            throw new IllegalArgumentException("url");

        final URL url;

        try {

            // Credentials are added to the URL only when it has no user info of its own and both
            // are non-null.
            url = buildAuthenticatedUrl(urlStr, username, password);

        } catch (MalformedURLException e) {

            return null;
        }

        // The HTTPS branch is chosen when the lower-cased URL starts with the text of
        // Schemes.Https.
        final boolean isHttps = urlStr.toLowerCase().startsWith(Schemes.Https.toString());
        // The worker thread writes the result: 1 means 2xx, 0 means another status, -1 means an
        // IOException and Integer.MIN_VALUE means any other throwable; 0 also remains if the
        // worker never stored anything.
        final AtomicInteger status = new AtomicInteger(0);

        // the check runs on a separate thread and is awaited there,
        // so that the calling thread is not used for the connection.

        try {

            Throwable t = DaemonThread.RunToEnd(new Runnable() {

                @Override
                public void run() {

                    checkUrlExists(isHttps, url, authMethod, username, password, status);
                }
            });

            // A throwable returned from the worker thread is rethrown so that the handler below
            // maps it to null.
            if (t != null)
                throw t;

        } catch (Throwable e) {

            return null;
        }

        // Worked mapping: 1 gives true, 0 gives false, and both -1 and Integer.MIN_VALUE give
        // null.
        return status.get() >= 0 ? status.get() > 0 : null;
    }

    public static URL buildAuthenticatedUrl(
            @NonNull String urlString,
            String username,
            String password) throws MalformedURLException {

        URL url = new URL(urlString);

        // Credentials are inserted only when the URL has no user info and both username and
        // password are non-null; otherwise the parsed URL is returned as it is.
        if (StringUtil.IsNullOrWhitespace(url.getUserInfo()) && username != null && password != null) {

            // The credentials are written into the authority without encoding, so the text between
            // scheme and host becomes "username:password@host".
            String authority = String.format("%s:%s@%s", username, password, url.getHost());
            int port = url.getPort();

            if (port == -1)
                port = url.getDefaultPort();

            String ref = MiscUtil.GetValueOrDefault(url.getRef(), "");

            StringBuilder builder = new StringBuilder();

            // getFile carries both the path and the query, and the fragment is appended only when
            // it is non-empty, so both survive the rebuild.
            builder.append(url.getProtocol()).append(SCHEME_DELIMITER).append(authority).append(':').
                    append(port).append(MiscUtil.GetValueOrDefault(url.getFile(), "/")).
                    append(!ref.isEmpty() ? '#' + ref : ref);

            url = new URL(builder.toString());
        }

        return url;
    }

    public static HttpURLConnection openConnection(
            final URL url,
            final HttpMethod httpMethod,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable Map<String, String> headers) throws IOException {

        // The cast requires an http or https URL; other schemes raise a ClassCastException here.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // Authentication runs only when both username and password are non-null; authMethod must
        // then be non-null, because a switch on a null enum throws NullPointerException.
        if (username != null && password != null) {

            switch (authMethod) {

                case Basic:

                    // For Basic authentication the connection returned by HttpAuth replaces the
                    // original unconditionally, even if it is null.
                    urlConnection = HttpAuth.EstablishBasicAuthConnection(
                            urlConnection,
                            username,
                            password);
                    break;

                case Digest:

                    // The HTTP method is passed only on the Digest path; the request method on the
                    // connection itself is set later by the caller.
                    HttpURLConnection digestUrlConnection = HttpAuth
                            .EstablishDigestAuthConnection(
                                    urlConnection,
                                    httpMethod,
                                    username,
                                    password);
                    // The original connection is disconnected only when a replacement exists;
                    // otherwise it is kept and used without digest credentials.
                    if (digestUrlConnection != null) {

                        urlConnection.disconnect();
                        urlConnection = digestUrlConnection;
                    }
                    break;

                default:
                    // all other authentication methods are negotiated by HttpAuth

                    HttpURLConnection authUrlConnection = (HttpURLConnection) HttpAuth
                            .HandleHttpAuthentication(
                                    urlConnection,
                                    username,
                                    password);
                    // Same replace-only-when-present rule as the Digest branch, for every other
                    // authentication method.
                    if (authUrlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    }
                    break;
            }
        }

        // If an authentication helper left the connection null, the configuration below is skipped
        // and null is returned to the caller.
        if (urlConnection != null) {

            // Worked Range values: start 100 and maxLength 50 give "bytes=100-149", start 100 and
            // maxLength -1 give "bytes=100-", and when both are zero or negative no Range header
            // is sent.
            if (start > 0 || maxLength > 0) {
                urlConnection.setRequestProperty(
                        "Range",
                        String.format(
                                "bytes=%s-%s",
                                start > 0 ?
                                        Integer.toString(start) :
                                        "",
                                maxLength > 0 ?
                                        Integer.toString(start + maxLength - 1) :
                                        ""));
            }

            // Reflects the static keepAlive field at the moment the connection is built.
            urlConnection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");

            if (headers != null) {

                // Caller headers are applied after Range and Connection, so a caller header with
                // the same name replaces the computed value; null keys and null values are
                // skipped.
                for (String key : headers.keySet()) {

                    if (key != null && headers.get(key) != null)
                        urlConnection.setRequestProperty(key, headers.get(key));
                }
            }

            // timeouts
            urlConnection.setConnectTimeout(GetHttpConnectionTimeout());
            // Both timeouts are read on every call, so values changed through
            // SetHttpConnectionTimeout or SetHttpReadTimeout apply only to connections opened
            // afterwards.
            urlConnection.setReadTimeout(GetHttpReadTimeout());

            // don't cache anything
            urlConnection.setUseCaches(false);
            // Read response
            urlConnection.setDoInput(true);
            // follow redirects
            urlConnection.setInstanceFollowRedirects(true);
        }

        return urlConnection;
    }

    public static HttpsURLConnection openSecureConnection(
            final URL url,
            final HttpMethod httpMethod,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable Map<String, String> headers,
            @Nullable SecuritySettings securitySettings) throws IOException {

        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        // A given SecuritySettings supplies both the socket factory and the hostname verifier;
        // without it, SSLContextProvider supplies both, so the two always come from the same
        // source.
        urlConnection.setSSLSocketFactory(
                securitySettings != null ?
                        securitySettings.getSocketFactory() :
                        SSLContextProvider.GetSocketFactory());
        urlConnection.setHostnameVerifier(
                securitySettings != null ?
                        securitySettings.getHostnameVerifier() :
                        SSLContextProvider.GetHostnameVerifier());
        // The connect timeout is set before the authentication step and set again at the end, so a
        // connection that an authentication helper puts in place of this one also receives it.
        urlConnection.setConnectTimeout(GetHttpConnectionTimeout());

        if (username != null && password != null) {

            switch (authMethod) {

                case Basic:

                    // As in openConnection, the Basic result replaces the connection
                    // unconditionally, while the Digest and default branches replace it only when
                    // a result exists.
                    urlConnection = HttpAuth.EstablishBasicAuthConnection(
                            urlConnection,
                            username,
                            password);
                    break;

                case Digest:

                    HttpsURLConnection digestUrlConnection =
                            HttpAuth.EstablishDigestAuthConnection(
                                    urlConnection,
                                    httpMethod,
                                    username,
                                    password);

                    if (digestUrlConnection != null) {

                        urlConnection.disconnect();
                        urlConnection = digestUrlConnection;
                    }
                    break;

                default:

                    // all other authentication methods are negotiated by HttpAuth

                    HttpsURLConnection authUrlConnection = (HttpsURLConnection)
                            HttpAuth.HandleHttpsAuthentication(urlConnection, username, password);
                    if (authUrlConnection != null) {

                        urlConnection.disconnect();
                        urlConnection = authUrlConnection;
                    }
                    break;
            }
        }

        // A null connection left by an authentication helper is returned without further
        // configuration.
        if (urlConnection != null) {

            urlConnection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");

            // don't cache anything
            urlConnection.setUseCaches(false);
            // Read response
            urlConnection.setDoInput(true);
            // follow redirects
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setConnectTimeout(GetHttpConnectionTimeout());
            urlConnection.setReadTimeout(GetHttpReadTimeout());

            // Same Range rule as openConnection, for example start 0 and maxLength -1 send no
            // Range header.
            if (start > 0 || maxLength > 0) {
                urlConnection.setRequestProperty(
                        "Range",
                        String.format(
                                "bytes=%s-%s",
                                start > 0 ?
                                        Integer.toString(start) :
                                        "",
                                maxLength > 0 ?
                                        Integer.toString(start + maxLength - 1) :
                                        ""));
            }

            // Applied last, so caller headers override the Connection and Range values set above;
            // entries with a null key or null value are skipped.
            if (headers != null) {

                for (String key : headers.keySet()) {

                    if (key != null && headers.get(key) != null)
                        urlConnection.setRequestProperty(key, headers.get(key));
                }
            }
        }

        return urlConnection;
    }

    /**
     * extracts username and password from a string representing an url string
     *
     * @param url the url string
     * @return the NetworkCredentials or null if none could be extracted
     */
    @Nullable
    public static NetworkCredentials getCredentialsFromString(String url) {

        // A null URL throws NullPointerException; only a malformed URL is mapped to null.
        Objects.requireNonNull(url, "url");

        try {

            return getCredentialsFromUrl(new URL(url));

        } catch (MalformedURLException e) {

        }

        return null;
    }

    /**
     * extracts username and password from an url
     *
     * @param url the url
     * @return the NetworkCredentials or null if no user info is part of the url
     */
    @Nullable
    public static NetworkCredentials getCredentialsFromUrl(URL url) {

        Objects.requireNonNull(url, "url");

        // Returns null only when the URL has no user info; an empty user info still produces
        // credentials with empty strings.
        if (url.getUserInfo() == null)
            return null;

        // Worked splits: "user:pw" gives user and pw, "user" and "user:" both give user with an
        // empty password, "user:p:w" keeps only "p" as the password, and ":" gives two empty
        // strings because split drops trailing empty parts.
        String[] userInfo = url.getUserInfo().split(":");

        // user info without password part
        if (userInfo.length < 2)
            userInfo = new String[] { userInfo.length > 0 ? userInfo[0] : "", "" };

        if (userInfo[0] == null)
            userInfo[0] = "";
        if (userInfo[1] == null)
            userInfo[1] = "";

        NetworkCredentials result = new NetworkCredentials(userInfo[0], userInfo[1]);

        if (ApplicationContextProvider.IsDebugable()) {
            result.toString();
        }

        return result;
    }

    public static int getRandomPort(int min, int max) {

        // Both bounds are validated, but min must also be below max, otherwise the random call
        // itself throws IllegalArgumentException.
        if (min < 1)
            throw new IllegalArgumentException("to < 1");
        if (max > MAX_PORT)
            throw new IllegalArgumentException("to > " + MAX_PORT);

        // Both branches draw from min inclusive to max exclusive; for example min 1025 and max
        // 65535 yield ports 1025 to 65534.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                ThreadLocalRandom.current().nextInt(min, max) :
                min + secureRandom.nextInt(max - min);
    }

    // Writes its results into the caller's address reference and ipComponents array instead of
    // returning them, so that it can run as a Runnable; an UnknownHostException leaves both
    // untouched.
    public static void resolveIpAddress(
            boolean loadBalanced,
            String hostName,
            AtomicReference<String> address,
            int[] ipComponents) {

        try {
            InetAddress ia;

            // In load-balanced mode the first IPv4 address that is not the wildcard address is
            // taken from all resolved addresses; if none exists, ia stays null and single-address
            // resolution below takes over.
            if (loadBalanced) {
                ia = null;

                for (InetAddress curAddress : InetAddress.getAllByName(hostName.trim())) {

                    if (curAddress.isAnyLocalAddress())
                        continue;

                    if (curAddress instanceof Inet4Address) {

                        ia = curAddress;
                        break;
                    }
                }
            } else {

                ia = InetAddress.getByName(hostName.trim());
            }


            if (ia == null) {

                // In this fallback only an IPv6 answer is stored; any other answer leaves the
                // address reference unchanged.
                ia = InetAddress.getByName(hostName.trim());

                if (ia instanceof Inet6Address) {

                    address.set(((Inet6Address) ia).getHostAddress());
                }

            } else {

                if (ia instanceof Inet6Address) {

                    address.set(((Inet6Address) ia).getHostAddress());

                } else {

                    // Masking with 0xFF turns the signed bytes into 0 to 255, for example -64 into
                    // 192, before formatting.
                    byte[] data = ia.getAddress();

                    for (int i = 0; i < 4; i++)
                        ipComponents[i] = 0xFF & data[i]; // CHECKSTYLE IGNORE THIS LINE

                    boolean isIpV4 = true;

                    for (int i = 0; i < 4; i++) {

                        if (ipComponents[i] < 0 || ipComponents[i] > 255) {

                            isIpV4 = false;
                            break;
                        }
                    }

                    if (isIpV4) {

                        // Locale.ROOT keeps the digits ASCII whatever the device's default locale
                        // is.
                        address.set(String.format(
                                Locale.ROOT,
                                "%d.%d.%d.%d",
                                ipComponents[0],
                                ipComponents[1],
                                ipComponents[2],
                                ipComponents[3]));

                    } else {

                        address.set(null);
                    }
                }
            }

        } catch (UnknownHostException e) {

        }
    }

    public static void checkUrlExists(
            final boolean isHttps,
            final URL url,
            final AuthMethod authMethod,
            final String username,
            final String password,
            AtomicInteger status) {

        HttpURLConnection urlConnection = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {

            // A plain GET without Range (start 0, maxLength -1), without extra headers and with
            // default TLS settings.
            urlConnection = isHttps ?
                    openSecureGetConnection(
                            url,
                            0,
                            -1,
                            authMethod,
                            username,
                            password,
                            null,
                            null) :
                    openGetConnection(
                            url,
                            0,
                            -1,
                            authMethod,
                            username,
                            password,
                            null);

            urlConnection.connect();

            // Redirects are followed by the connection, so the final status decides; for example a
            // 302 leading to a 200 counts as existing.
            status.set(urlConnection.getResponseCode() >= 200 &&
                    urlConnection.getResponseCode() < 300 ? 1 : 0);

        } catch (IOException e) {

            // An IOException such as an unreachable host or a timeout maps to -1, which
            // TryUrlExists reports as null rather than false.
            e.printStackTrace();

            status.set(-1);

        } catch (Throwable e) {

            e.printStackTrace();

            status.set(Integer.MIN_VALUE);

        } finally {

            if (urlConnection != null) {

                try {

                    // Closing here calls getInputStream, which throws an IOException for error
                    // statuses; that is caught and printed, and the connection is left to the
                    // disconnect below.
                    if (urlConnection.getInputStream() != null)
                        urlConnection.getInputStream().close();

                    urlConnection.disconnect();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        if (urlConnection != null)
            urlConnection.disconnect();
    }

    public static WebRequestDescriptor Download(final String urlString, long maxWaitMillis)
            throws MalformedURLException {

        // The URL is parsed only to look for user info; a null string skips the parse and later
        // reaches the IllegalArgumentException in the eleven-argument Download.
        if (urlString == null || StringUtil.IsNullOrEmpty(new URL(urlString).getUserInfo())) {

            return Download(urlString, 0, -1, maxWaitMillis);

        } else {

            // Credentials embedded in the URL select Basic authentication; without them
            // AuthMethod.Unknown is used with no credentials.
            return Download(
                    urlString,
                    0,
                    -1,
                    AuthMethod.Basic,
                    maxWaitMillis);
        }
    }

    public static WebRequestDescriptor DownloadString(String urlString, AuthMethod authMethod)
            throws MalformedURLException {

        // Resolves to the overload taking authMethod, username, password and wait, with no
        // credentials and no wait limit.
        return Download(
                urlString,
                authMethod,
                null,
                null,
                0);
    }

    public static void DownloadStringAsync(
            String uriStr,
            DownloadStringAsyncCallback callback,
            @Nullable NetworkCredentials credentials,
            @Nullable String postData,
            @Nullable Map<String, String> headers) {

        // Both the URL and the callback are checked before any work starts, so a null fails
        // immediately on the calling thread.
        if (uriStr == null)
            throw new IllegalArgumentException("url");
        if (callback == null)
            throw new IllegalArgumentException("callback");

        // The DownloadTask constructor replaces the null authMethod with AuthMethod.Unknown and
        // switches to POST when postData is non-null.
        DownloadTask downloadTask = new DownloadTask(
                uriStr,
                null,
                credentials,
                headers,
                postData);
        // Runs on the Executors.ASYNC_EXECUTOR; the callback is passed as the task parameter and
        // receives onResult from onPostExecute.
        downloadTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, callback);
    }

    /**
     * opens a connection to an url and returns its input stream
     */
    @Nullable
    public static CloseableInputStream GetInputStream(
            String urlStr,
            @Nullable NetworkCredentials credentials,
            @Nullable AuthMethod authMethod) throws IOException {

        // No extra headers and no HTTP header block in front of the body.
        return GetInputStream(urlStr, credentials, authMethod, null, false);
    }

    public static ReadOnlyCollection<InetAddress> GetLocalAddresses(
            boolean includeLoopback,
            boolean includeV4,
            boolean includeV6) {

        // Unlike GetBroadcastAddresses, this adds the interface addresses themselves.
        Collection<InetAddress> result = new ArrayList<>();

        try {

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            if (interfaces != null) {

                while (interfaces.hasMoreElements()) {

                    NetworkInterface currentInterface = interfaces.nextElement();

                    // Loopback interfaces are skipped whole unless includeLoopback is true.
                    if (currentInterface.isLoopback() && !includeLoopback)
                        continue;

                    for (InterfaceAddress interfaceAddress : currentInterface.getInterfaceAddresses()) {

                        if (interfaceAddress.getAddress() instanceof Inet4Address && includeV4) {

                            result.add(interfaceAddress.getAddress());

                        } else if (interfaceAddress.getAddress() instanceof Inet6Address && includeV6) {

                            result.add(interfaceAddress.getAddress());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException the addresses collected so far are still returned.
            e.printStackTrace();

        }

        return ReadOnlyCollection.fromIterable(result);
    }

    /**
     * returns a random free local port between minPort and MAX_PORT
     */
    public static int GetNextFreePort(int minPort) {

        if (minPort < 1)
            throw new IllegalArgumentException("to < 1");

        // The upper bound is MAX_PORT, which getRandomPort excludes, so 65535 is never returned.
        return GetNextFreePort(minPort, NetworkUtil.MAX_PORT);
    }

    @Nullable
    public static Boolean IsOnline(Activity activity) {

        // Null means "unknown": no activity, no ConnectivityManager or an exception; a missing
        // active network gives false instead.
        if (activity == null)
            return null;

        try {

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return null;

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A network that is still connecting counts as online.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        } catch (final Throwable e) {

            return null;
        }
    }

    /**
     * Resolves host name to it's IPv4 address or IPv6 address if no IPv4 was found. If the host
     * name is already an IPv4, this method does not validate the host name.
     *
     * @param hostName    the host's name
     * @param loadBalance if a host has several addresses, the first non-wildcard IPv4 is used
     * @return address
     */
    @Nullable
    public static String ResolveIp(String hostName, boolean loadBalance) {

        // Null or blank host names return null without a lookup.
        if (StringUtil.IsNullOrWhitespace(hostName))
            return null;

        int[] ipComponents = new int[] { -1, -1, -1, -1 };
        AtomicReference<String> address = new AtomicReference<>(null);
        String[] components = hostName.replace('.', ':').split(":");

        if (components.length == 4) {

            for (int i = 0; i < 4; i++) {

                ipComponents[i] = StringUtil.TryParse(components[i], -1);
            }

            boolean isIpV4 = true;

            for (int i = 0; i < 4; i++) {

                if (ipComponents[i] < 0 || ipComponents[i] > 255) {

                    isIpV4 = false;
                    break;
                }
            }

            if (isIpV4)
                return String.format(
                        Locale.ROOT,
                        "%d.%d.%d.%d",
                        ipComponents[0],
                        ipComponents[1],
                        ipComponents[2],
                        ipComponents[3]);
        }

        // Effectively-final copies so that the anonymous Runnable can capture them.
        final boolean callIpv4Only = loadBalance;
        final String callHostName = hostName;
        final AtomicReference<String> callAddress = address;
        final int[] callIpComponents = ipComponents;

        // Resolution runs on a separate task and is joined here; when Async.Join returns false the
        // method returns null, and otherwise the address may still be null if resolution failed.
        if (!Async.Join(Async.Start(new Runnable() {

            @Override
            public void run() {

                resolveIpAddress(
                        callIpv4Only,
                        callHostName,
                        callAddress,
                        callIpComponents);
            }
        })))
            return null;

        return address.get();
    }

    public static WebRequestDescriptor DownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password) throws MalformedURLException {

        // Delegates with no wait limit, so the call blocks until the download thread ends.
        return Download(urlString, authMethod, username, password, 0);
    }

    /**
     * opens a connection to an url and returns its input stream, optionally preceded by the
     * http response header.
     */
    @Nullable
    public static CloseableInputStream GetInputStream(
            String urlStr,
            @Nullable NetworkCredentials credentials,
            @Nullable AuthMethod authMethod,
            Map<String, String> headers,
            boolean sendHttpHeaderBeforeStream)
            throws IOException {

        // A null URL throws NullPointerException and a blank one throws IllegalArgumentException
        // before any connection is made.
        Objects.requireNonNull(urlStr, "url");

        if (StringUtil.IsNullOrWhitespace(urlStr))
            throw new IllegalArgumentException("url");
        // Credentials missing from the arguments are taken from the URL's user info, if any.
        if (credentials == null)
            credentials = getCredentialsFromString(urlStr);
        // Without an explicit method, a request without credentials uses AuthMethod.None, and one
        // with credentials uses AuthMethod.Unknown.
        if (authMethod == null)
            authMethod = credentials == null ? AuthMethod.None : AuthMethod.Unknown;

        Map<String, String> callHeaders = headers;
        final boolean callSendHttpHeaderBeforeStream = sendHttpHeaderBeforeStream;
        final AuthMethod callAuthMethod = authMethod;
        // HTTPS is chosen when the lower-cased URL starts with the text of Schemes.Https; the URL
        // is parsed next, so a malformed string throws here.
        final boolean isHttps = urlStr.toLowerCase().startsWith(Schemes.Https.toString());
        final URL callUrl = new URL(urlStr);

        String username = null;
        String password = null;

        if (credentials != null) {

            username = credentials.getUsername();
            password = credentials.getPassword();
        }

        if (credentials == null) {

            String userInfo = callUrl.getUserInfo();

            if (!StringUtil.IsNullOrEmpty(userInfo)) {

                String[] components = userInfo.split(":");

                if (components.length == 2 && components[0] != null && components[1] != null) {

                    username = components[0];
                    password = components[1];
                }
            }
        }

        callUrl.toString();

        final String callUsername = username;
        final String callPassword = password;

        // GET without Range; the HTTPS branch uses the default TLS settings because no
        // SecuritySettings is passed.
        HttpURLConnection urlConnection = isHttps ?
                openSecureGetConnection(
                        callUrl,
                        0,
                        -1,
                        callAuthMethod,
                        callUsername,
                        callPassword,
                        callHeaders,
                        null) :
                openGetConnection(
                        callUrl,
                        0,
                        -1,
                        callAuthMethod,
                        callUsername,
                        callPassword,
                        callHeaders);

        try {

            urlConnection.connect();

            // tryOpen returns null when building the stream fails, for example when getInputStream
            // throws for an error status; the connection is then disconnected here.
            CloseableInputStream result =
                    CloseableInputStream.open(urlConnection, callSendHttpHeaderBeforeStream);

            if (result == null)
                urlConnection.disconnect();

            // The caller owns the returned stream; closing it also disconnects the underlying
            // connection.
            return result;

        } catch (IOException e) {

            try {
                urlConnection.disconnect();
            } catch (Throwable ignored) {

            }

            // End-of-stream and not-found errors are turned into a null result after
            // disconnecting, while other IOExceptions propagate to the caller.
            if (e instanceof EOFException) {

            } else if (e instanceof FileNotFoundException) {

            } else {

                throw e;
            }
        }

        return null;
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(
            String urlString,
            int start,
            int maxLength) {

        try {

            // An invalid URL surfaces as MalformedURLException, an IOException, and yields null
            // without a trace; other throwables are printed.
            return Download(urlString, start, maxLength);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static WebRequestDescriptor DownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable SecuritySettings securitySettings) throws MalformedURLException {

        // Calls the eleven-argument Download directly so that the SecuritySettings reach
        // DownloadRunnable; GET, no post data, no Range, no extra headers and no wait limit.
        return Download(
                urlString,
                HttpMethod.Get,
                null,
                authMethod,
                username,
                password,
                0,
                -1,
                null,
                0,
                securitySettings);
    }

    public static int GetNextFreePort(int minPort, int maxPort) {

        if (minPort < 1)
            throw new IllegalArgumentException("to < 1");
        if (maxPort > MAX_PORT)
            throw new IllegalArgumentException("to > " + MAX_PORT);

        // Draws random ports until one can be bound; there is no attempt limit, and the port is
        // free only at the moment of the check.
        int port = getRandomPort(minPort, maxPort);

        while (!IsLocalPortFree(port)) {

            port = getRandomPort(minPort, maxPort);
        }

        return port;
    }

    public static String TryDownloadString(
            String urlString,
            @Nullable SecuritySettings securitySettings) {

        try {

            // Returns the decoded body whatever the response code is, unlike the six-argument
            // TryDownloadString with SecuritySettings, which returns null for non-2xx responses.
            return Download(
                    urlString,
                    HttpMethod.Get,
                    null,
                    AuthMethod.Unknown,
                    null,
                    null,
                    0,
                    -1,
                    null,
                    0,
                    securitySettings).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static WebRequestDescriptor DownloadString(
            String urlString,
            String username,
            String password) throws MalformedURLException {

        // AuthMethod.Unknown lets the authentication helper choose how the given credentials are
        // applied.
        return Download(
                urlString,
                AuthMethod.Unknown,
                username,
                password,
                0);
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(String urlString) {

        try {

            // Blocks without a wait limit; Download(String, long) selects Basic when the URL
            // carries user info.
            return Download(urlString);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    /**
     * downloads a data blob from specified url with specified username, password and header
     * options.
     */
    public static WebRequestDescriptor Download(
            final String url,
            final String username,
            final String password,
            @Nullable final Map<String, String> headers,
            long maxWaitMillis) throws MalformedURLException {

        // GET from offset 0 with no length limit; the headers reach the connection after Range and
        // Connection, so they can override them.
        return downloadWithOptions(
                url,
                AuthMethod.Unknown,
                username,
                password,
                0,
                -1,
                headers,
                maxWaitMillis);
    }

    /**
     * downloads the contents of an given Uri object as string. The Uri object carries the
     * username, password and authentication mode.
     *
     * @param uri the uri to download the contents of as string
     * @return the contents
     */
    public static WebRequestDescriptor DownloadString(Uri uri) throws MalformedURLException {

        // A null Uri throws IllegalArgumentException; authentication method and credentials come
        // from the Uri's authorization object.
        if (uri == null)
            throw new IllegalArgumentException("uri is null.");

        return Download(
                uri.toString(),
                uri.getAuthorization().getAuthMethod(),
                uri.getAuthorization().getUsername(),
                uri.getAuthorization().getPassword(),
                0);
    }

    /**
     * downloads a data blob from specified url with specified username, password and header
     * authentication options.
     */
    public static WebRequestDescriptor Download(
            final String url,
            final AuthMethod authMethod,
            final String username,
            final String password,
            @Nullable final Map<String, String> headers,
            long maxWaitMillis) throws MalformedURLException {

        // Same as the credential overload above but with an explicit authentication method.
        return downloadWithOptions(
                url,
                authMethod,
                username,
                password,
                0,
                -1,
                headers,
                maxWaitMillis);
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(String urlString, AuthMethod authMethod) {

        try {

            // Resolves to the overload taking start, maxLength, authMethod and wait: no Range, no
            // credentials and no wait limit.
            return Download(urlString, 0, -1, authMethod, 0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static String TryDownloadString(
            final String url,
            final String username,
            final String password,
            @Nullable final Map<String, String> headers) {

        try {

            // Returns the body regardless of the response code; null only when an exception is
            // thrown.
            return Download(url, username, password, headers, 0).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * downloads a data blob from specified url with specified username and password.
     */
    public static WebRequestDescriptor Download(
            String urlString,
            String username,
            String password,
            long maxWaitMillis) throws MalformedURLException {

        // GET without Range or extra headers; the wait limit is passed through to the join.
        return downloadWithOptions(
                urlString,
                AuthMethod.Unknown,
                username,
                password,
                0,
                -1,
                null,
                maxWaitMillis);
    }

    public static WebRequestDescriptor Download(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password)
            throws MalformedURLException {

        // Same request with no wait limit.
        return Download(
                urlString,
                authMethod,
                username,
                password,
                0);
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(String urlString, final String username,
                                                   final String password) {

        try {

            // Resolves to the username, password and wait overload with a wait of 0, so the call
            // blocks until the download ends.
            return Download(urlString, username, password, 0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static WebRequestDescriptor Download(String urlString, AuthMethod authMethod,
                                                String username, String password, long maxWaitMillis)
            throws MalformedURLException {

        // GET from offset 0 with no length limit and no extra headers.
        return downloadWithOptions(
                urlString,
                authMethod,
                username,
                password,
                0,
                -1,
                null,
                maxWaitMillis);
    }

    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable Map<String, String> headers) {

        // Resolves to the overload with headers and a wait of 0, which returns the body whatever
        // the response code is.
        return TryDownloadString(urlString, authMethod, username, password, headers, 0);
    }

    public static WebRequestDescriptor Download(
            String urlString,
            int start,
            long maxWaitMillis) throws MalformedURLException {

        // With start above 0 this sends "bytes=start-", for example "bytes=512-", and stores
        // everything from that offset on.
        return downloadWithOptions(
                urlString,
                AuthMethod.Unknown,
                null,
                null,
                start,
                -1,
                null,
                maxWaitMillis);
    }

    /**
     * downloads a data blob from specified url with specified username and password.
     */
    @Nullable
    public static WebRequestDescriptor TryDownload(String urlString, AuthMethod authMethod,
                                                   String username, String password) {

        try {

            // A wait of 0 makes the call block until the download ends.
            return Download(urlString, authMethod, username, password, 0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            Map<String, String> headers,
            long maxWaitMillis) {

        try {

            // The body is returned even for error responses; only an exception yields null.
            return Download(
                    urlString,
                    authMethod,
                    username,
                    password,
                    headers,
                    maxWaitMillis).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static WebRequestDescriptor Download(
            String urlString,
            HttpMethod httpMethod) throws MalformedURLException {

        // No wait limit; authentication is AuthMethod.Unknown without credentials.
        return Download(urlString, httpMethod, 0);
    }

    /**
     * downloads a data blob from specified url by specified http method
     */
    public static WebRequestDescriptor Download(
            String urlString,
            HttpMethod httpMethod,
            long maxWaitMillis) throws MalformedURLException {

        // With HttpMethod.Head, DownloadRunnable skips the body and stores the Content-Length and
        // charset instead of raw bytes.
        return Download(
                urlString, httpMethod, null, AuthMethod.Unknown, null, null, 0, -1, null,
                maxWaitMillis, null);
    }

    /**
     * downloads a data blob from specified url with specified username, password and header
     * authentication options.
     */
    @Nullable
    public static WebRequestDescriptor TryDownload(
            final String url,
            final AuthMethod authMethod,
            final String username,
            final String password,
            @Nullable final Map<String, String> headers) {

        try {

            // No wait limit; failures other than IOException are printed before null is returned.
            return downloadWithOptions(
                    url, authMethod, username, password, 0, -1, headers, 0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    /**
     * returns the portion of a data blob from specified url starting at start.
     */
    public static WebRequestDescriptor Download(String urlString, int start, int maxLength,
                                                long maxWaitMillis)
            throws MalformedURLException {

        // Worked example: start 100 and maxLength 50 send "bytes=100-149", and setRawResult keeps
        // at most 50 bytes even if the server ignores the Range.
        return downloadWithOptions(
                urlString,
                AuthMethod.Unknown,
                null,
                null,
                start,
                maxLength,
                null,
                maxWaitMillis);
    }

    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            Map<String, String> headers,
            long maxWaitMillis,
            @Nullable SecuritySettings securitySettings) {

        try {

            // Goes through downloadSecure so the SecuritySettings are used; the body is returned
            // whatever the response code is.
            return downloadSecure(
                    urlString,
                    authMethod,
                    username,
                    password,
                    0,
                    -1,
                    headers,
                    maxWaitMillis,
                    securitySettings).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * downloads a data blob from specified url with specified range and authentication method.
     */
    public static WebRequestDescriptor Download(String urlString, int start, int maxLength,
                                                AuthMethod authMethod, long maxWaitMillis)
            throws MalformedURLException {

        // Passes the range and authentication method through without credentials and without
        // SecuritySettings.
        return Download(
                urlString, HttpMethod.Get, null, authMethod, null, null, start, maxLength, null,
                maxWaitMillis, null);
    }

    /**
     * downloads a data blob from specified url with specified username and password.
     */
    @Nullable
    public static WebRequestDescriptor TryDownload(String urlString, AuthMethod authMethod,
                                                   String username, String password, int maxLength) {

        try {

            // maxLength limits both the Range header and the stored bytes, which setRawResult
            // trims to maxLength.
            return downloadWithOptions(
                    urlString,
                    authMethod,
                    username,
                    password,
                    0,
                    maxLength,
                    null,
                    0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static WebRequestDescriptor Download(
            String urlString,
            HttpMethod httpMethod,
            @Nullable String postData,
            AuthMethod authMethod,
            String username,
            String password,
            Map<String, String> headers)
            throws MalformedURLException {

        // No wait limit; the post data is used only when httpMethod is POST, because the
        // descriptor drops it for other methods.
        return Download(urlString, httpMethod, postData, authMethod, username, password, headers, 0);
    }

    public static WebRequestDescriptor Download(String urlString, HttpMethod httpMethod,
                                                @Nullable String postData, AuthMethod authMethod, String username, String password, Map<String,
            String> headers, long maxWaitMillis) throws MalformedURLException {

        // Full request without Range (start 0, maxLength -1) and with default TLS settings.
        return Download(
                urlString,
                httpMethod,
                postData,
                authMethod,
                username,
                password,
                0,
                -1,
                headers,
                maxWaitMillis,
                null);
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(Uri uri, Map<String, String> headers) {

        try {

            // A null Uri throws NullPointerException, which the Throwable handler prints before
            // returning null.
            return Download(
                    uri.toString(),
                    uri.getAuthorization().getAuthMethod(),
                    uri.getAuthorization().getUsername(),
                    uri.getAuthorization().getPassword(),
                    headers,
                    0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static String TryDownloadString(String urlString, String username, String password) {

        try {

            // Resolves to the username, password and wait overload; the body is returned whatever
            // the response code is.
            return Download(urlString, username, password, 0).getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static WebRequestDescriptor Download(
            String urlString,
            HttpMethod httpMethod,
            @Nullable String postData,
            AuthMethod authMethod,
            String username,
            String password,
            int start,
            int maxLength,
            @Nullable Map<String, String> headers) throws MalformedURLException {

        // No wait limit and default TLS settings.
        return Download(
                urlString,
                httpMethod,
                postData,
                authMethod,
                username,
                password,
                start,
                maxLength,
                headers,
                0,
                null);
    }

    /**
     * downloads a data blob from specified url with specified username, password and header
     * options. Waits at most maxWaitMillis for the download, 0 means waiting until it has
     * finished.
     */
    public static WebRequestDescriptor Download(
            final String url,
            final HttpMethod httpMethod,
            @Nullable final String postData,
            final AuthMethod authMethod,
            final String username,
            final String password,
            final int start,
            final int maxLength,
            @Nullable final Map<String, String> headers,
            long maxWaitMillis,
            @Nullable final SecuritySettings securitySettings)
            throws MalformedURLException {

        // A null or blank URL throws IllegalArgumentException here; a malformed one throws
        // MalformedURLException from the descriptor constructor, in both cases before any thread
        // starts.
        if (StringUtil.IsNullOrWhitespace(url))
            throw new IllegalArgumentException("url");

        // String.getBytes() uses the platform default charset, while DownloadTask encodes its post
        // data as UTF-8.
        final byte[] callPostData = postData != null ? postData.getBytes() : null;
        final WebRequestDescriptor task = new WebRequestDescriptor(url, httpMethod, callPostData,
                authMethod, username, password, start, maxLength);

        // Each call starts a new thread; the descriptor is the only link between that thread and
        // the caller.
        Thread downloadThread = new Thread(
                new DownloadRunnable(task, start, maxLength, username, password, headers,
                        securitySettings));

        downloadThread.start();

        boolean joinInterrupted = false;

        do {

            try {
                // A wait of 0 blocks until the thread ends; a positive wait may return while the
                // download is still running, in which case the descriptor can still show response
                // code -1 and no result, and the thread keeps writing into it later.
                downloadThread.join(maxWaitMillis);
            } catch (Exception e) {
                // An interrupted join starts a new wait of the full length, so an interrupt does
                // not end the wait and the total can exceed maxWaitMillis.
                joinInterrupted = e instanceof InterruptedException;
            }
        }

        while (joinInterrupted);

        return task;
    }

    @Nullable
    public static WebRequestDescriptor TryDownload(Uri uri) {

        try {

            // No extra headers and no wait limit; credentials and method come from the Uri's
            // authorization.
            return Download(
                    uri.toString(),
                    uri.getAuthorization().getAuthMethod(),
                    uri.getAuthorization().getUsername(),
                    uri.getAuthorization().getPassword(),
                    null,
                    0);

        } catch (IOException e) {
            // will return null

        } catch (Throwable t) {

            t.printStackTrace();

        }

        return null;
    }

    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password) {

        // Resolves to the overload taking a wait and SecuritySettings, with no wait limit and
        // default TLS settings.
        return TryDownloadString(urlString, authMethod, username, password, 0, null);
    }

    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable SecuritySettings securitySettings) {

        // Same as above but with the caller's TLS settings.
        return TryDownloadString(urlString, authMethod, username, password, 0, securitySettings);
    }

    /**
     * downloads a string from url, returns null on failure or if the response code is not 2xx.
     */
    public static String TryDownloadString(
            String urlString,
            AuthMethod authMethod,
            String username,
            String password,
            long maxWaitMillis,
            @Nullable SecuritySettings securitySettings) {

        try {

            // GET without Range or extra headers, through downloadSecure so the SecuritySettings
            // apply.
            WebRequestDescriptor descriptor = downloadSecure(
                    urlString,
                    authMethod,
                    username,
                    password,
                    0,
                    -1,
                    null,
                    maxWaitMillis,
                    securitySettings);

            // Only 2xx responses yield the body; a 3xx that was not followed, 4xx or 5xx response,
            // or a response code of -1 after a timed-out wait, gives null.
            if (descriptor.getResponseCode() >= 200 && descriptor.getResponseCode() < 300)
                return descriptor.getResultString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public static CloseableInputStream GetInputStream(String urlStr) throws IOException {

        // A null URL throws here; other argument handling is left to the three-argument overload.
        Objects.requireNonNull(urlStr, "url");

        return GetInputStream(urlStr, null, null);
    }

    public static int GetHttpConnectionTimeout() {

        // The field is read once into a local, so the null check and the returned value see the
        // same value even if another thread changes the field in between.
        Integer timeout = NetworkUtil.connectionTimeout;

        return timeout == null ? 20000 : timeout;
    }

    public static int GetHttpReadTimeout() {

        Integer timeout = NetworkUtil.readTimeout;

        // Default read timeout of 15000 ms when none has been set.
        return timeout == null ? 15000 : timeout;
    }

    public static boolean GetKeepAlive() {

        return keepAlive;
    }

    public static ReadOnlyCollection<InetAddress> GetLocalV4Addresses() {

        return GetLocalAddresses(false, true, false);
    }

    public static ReadOnlyCollection<InetAddress> GetLocalV6Addresses() {

        return GetLocalAddresses(false, false, true);
    }

    public static HostnameVerifier GetTolerantHostnameVerifier() {

        // Returns the platform's default hostname verifier for HTTPS connections.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory GetTolerantSocketFactory() {

        // Same factory that openSecureConnection uses when no SecuritySettings are given.
        return SSLContextProvider.GetSocketFactory();
    }

    /**
     * converts an IPv4 address stored in an int (lowest byte first) to its dotted string form.
     */
    public static String IntegerIpToIpString(int ip) {

        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static boolean IsLocalPortFree(int port) {

        try {

            // Binds the wildcard address rather than localhost, so this can report a port as taken
            // that IsTcpPortAvailable reports as free; port 0 binds an ephemeral port and returns
            // true.
            new ServerSocket(port).close();
            return true;

        } catch (IOException e) {

            return false;
        }
    }

    public static boolean IsNetworkAvailable() {

        return NetworkObserver.IsNetworkAvailable();
    }

    @Keep
    public static void SetConnectionLost(boolean connectionLost) {

        // Passes the flag to ConnectionLostEventHelper, which acts only when it differs from
        // XTAdapter's current error state.
        ConnectionLostEventHelper.updateConnectionLost(connectionLost);
    }

    public static void SetHttpConnectionTimeout(int timeout) {

        // Clamped to at least 1000 ms, so 0 or 500 becomes 1000, and an unlimited timeout (0)
        // cannot be configured through this method.
        connectionTimeout = Math.max(1000, timeout);
    }

    public static void SetHttpReadTimeout(int timeout) {

        // Same clamp for the read timeout, for example 200 becomes 1000.
        readTimeout = Math.max(1000, timeout);
    }

    public static void SetOnConnectionAvailableListener(OnConnectionAvailableListener listener) {

        NetworkObserver.SetOnConnectionAvailableListener(listener);
    }

    public static void SetOnConnectionLostListener(OnConnectionLostListener listener) {

        NetworkObserver.SetOnConnectionLostListener(listener);
    }

    public static String getTag() {

        return TAG;
    }

    public static HttpURLConnection createGetConnection(
            URL url,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            Map<String, String> headers) throws IOException {

        // Entry point used by DownloadRunnable and DownloadTask; it always builds a GET-configured
        // connection, and the runner sets the real request method afterwards.
        return openGetConnection(url, start, maxLength, authMethod, username, password, headers);
    }

    public static HttpsURLConnection createSecureGetConnection(
            URL url,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            Map<String, String> headers,
            SecuritySettings securitySettings) throws IOException {

        // HTTPS counterpart used by the same callers; a null SecuritySettings means
        // SSLContextProvider's defaults.
        return openSecureGetConnection(url, start, maxLength, authMethod, username, password, headers,
                securitySettings);
    }

    /**
     * downloads a data blob from specified url with specified username and/or password.
     */
    public static WebRequestDescriptor downloadWithOptions(
            final String url,
            final AuthMethod authMethod,
            final String username,
            final String password,
            final int start,
            final int maxLength,
            @Nullable final Map<String, String> headers,
            long maxWaitMillis) throws MalformedURLException {

        // Fixes the method to GET, without post data and with default TLS settings.
        return Download(
                url,
                HttpMethod.Get,
                null,
                authMethod,
                username,
                password,
                start, maxLength, headers,
                maxWaitMillis,
                null);
    }

    // Same as downloadWithOptions, except that the caller's SecuritySettings are passed through to
    // the HTTPS connection.
    public static WebRequestDescriptor downloadSecure(
            final String url,
            final AuthMethod authMethod,
            final String username,
            final String password,
            final int start,
            final int maxLength,
            @Nullable final Map<String, String> headers,
            long maxWaitMillis,
            @Nullable final SecuritySettings securitySettings) throws MalformedURLException {

        return Download(
                url,
                HttpMethod.Get,
                null,
                authMethod,
                username,
                password,
                start, maxLength, headers,
                maxWaitMillis,
                securitySettings);
    }

    /**
     * openGetConnection opens an http url connection to an url and adjusts the connection for
     * authorization.
     */
    public static HttpURLConnection openGetConnection(
            final URL url,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable Map<String, String> headers) throws IOException {

        // GET is passed only so that Digest authentication can compute its response; the
        // connection's request method is not set here.
        return openConnection(
                url,
                HttpMethod.Get,
                start,
                maxLength,
                authMethod,
                username,
                password,
                headers);
    }

    /**
     * openSecureGetConnection opens an https url connection to an url and adjusts the https
     * connection for authorization and ssl connectivity.
     */
    public static HttpsURLConnection openSecureGetConnection(
            final URL url,
            int start,
            int maxLength,
            AuthMethod authMethod,
            String username,
            String password,
            @Nullable Map<String, String> headers,
            @Nullable SecuritySettings securityContext)
            throws IOException {

        // Same GET-for-authentication rule for HTTPS, with TLS settings taken from securityContext
        // or from SSLContextProvider.
        return openSecureConnection(
                url,
                HttpMethod.Get,
                start,
                maxLength,
                authMethod,
                username,
                password,
                headers,
                securityContext);
    }

    @Override
    public void finalize() throws Throwable {

        super.finalize();
    }

    /**
     * callback for asynchronous string downloads.
     */
    public interface DownloadStringAsyncCallback {

        /**
         * this method will be executed on ui thread when background task has been finished. Hence
         * it can interact with ui components.
         *
         * @param httpCode the status code of http request
         * @param data     the data/contents downloaded from an url
         */
        @UiThread
        void onResult(int httpCode, @Nullable String data, @Nullable Exception exception);
    }

    /**
     * listener notified, when a connection becomes available.
     * <p/>
     * Use {@link NetworkUtil#SetOnConnectionAvailableListener} to get notified, when connection is
     * established.
     */
    public interface OnConnectionAvailableListener {

        /**
         * called, when a connection becomes available.
         */
        void onConnectionAvailable();
    }

    /**
     * listener notified, when connection is lost
     * <p/>
     * Use {@link NetworkUtil#SetOnConnectionLostListener} to get notified when connection is lost.
     */
    public interface OnConnectionLostListener {

        /**
         * called, when the connection is no longer present
         */
        void onConnectionLost();
    }

    // InputStream that first yields an optional serialized HTTP response header block and then the
    // body; it can wrap a live HttpURLConnection, which close then disconnects, or a plain stream,
    // and once the header bytes run out every read goes to the wrapped stream.
    public static final class CloseableInputStream extends InputStream implements Disposable {

        /**
         * Null when no header block was requested; position counts how many of these bytes have
         * already been read.
         */
        public byte[] headerBytes;
        public InputStream stream = null;
        public HttpURLConnection connection = null;
        public int position;

        public CloseableInputStream(HttpURLConnection urlConnection, boolean sendHttpHeader)
                throws IOException {

            super();

            Objects.requireNonNull(urlConnection, "urlConnection");

            // The header block is built before the body stream is opened, from the status line and
            // getHeaderFields.
            if (sendHttpHeader) {

                StringBuilder httpHeader = new StringBuilder();

                // headers
                httpHeader.append("HTTP/1.1 " + urlConnection.getResponseCode() + " " +
                        urlConnection.getResponseMessage() + "\r\n");
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                Set<String> headerKeys = headers.keySet();

                for (String headerKey : headerKeys) {

                    List<String> valuesList = headers.get(headerKey);

                    // The null key that HttpURLConnection uses for the status line is skipped,
                    // because the status line was already written above; several values for one
                    // header are joined with ", ".
                    if (headerKey != null && valuesList != null) {

                        String values = StringUtil.Join(", ", valuesList.toArray(new String[0]));

                        httpHeader.append(headerKey);
                        httpHeader.append(": ");
                        httpHeader.append(values);
                        httpHeader.append("\r\n");
                    }
                }
                // end of header data
                httpHeader.append("\r\n");
                // Encoded with the platform default charset.
                headerBytes = httpHeader.toString().getBytes();
            }

            connection = urlConnection;
            // HttpURLConnection throws from getInputStream for error statuses, so the constructor
            // fails for such responses and tryOpen returns null.
            stream = connection.getInputStream();
        }

        public CloseableInputStream(
                int statusCode,
                @NonNull String statusMessage,
                @NonNull InputStream inputStream,
                @Nullable Map<String, String> headers) {

            // No connection is kept in this form, so close only closes the given stream; a null
            // header value is written as an empty string.
            StringBuilder httpHeader = new StringBuilder();

            // headers
            httpHeader.append("HTTP/1.1 " + statusCode + " " + statusMessage + "\r\n");

            if (headers != null) {

                Set<String> headerKeys = headers.keySet();

                for (String name : headerKeys) {

                    httpHeader.append(name);
                    httpHeader.append(": ");
                    httpHeader.append(MiscUtil.GetValueOrDefault(headers.get(name), ""));
                    httpHeader.append("\r\n");
                }
            }

            // end of header data
            httpHeader.append("\r\n");
            headerBytes = httpHeader.toString().getBytes();
            stream = inputStream;
        }

        public static CloseableInputStream Create(int statusCode, String statusMessage,
                                                  Map<String, String> headers, InputStream stream) {

            // The factory takes headers before the stream, while the constructor takes them after
            // it.
            return new CloseableInputStream(statusCode, statusMessage, stream, headers);
        }

        public static CloseableInputStream open(HttpURLConnection urlConnection,
                                                boolean sendHttpHeader) {

            // Delegates to tryOpen, so it also returns null on failure even though it is not
            // annotated as nullable.
            return tryOpen(urlConnection, sendHttpHeader);
        }

        @Nullable
        public static CloseableInputStream tryOpen(HttpURLConnection urlConnection,
                                                   boolean sendHttpHeader) {

            try {

                // Any exception becomes null and the connection is not disconnected here;
                // GetInputStream disconnects it when it receives null.
                return new CloseableInputStream(urlConnection, sendHttpHeader);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        public int available() throws IOException {

            // Remaining header bytes are reported first, then the body stream's estimate; after
            // close, with no header bytes left, an IOException is thrown.
            if (headerBytes != null && position < headerBytes.length)
                return headerBytes.length - position;

            if (stream != null)
                return stream.available();

            throw new IOException("No basestream");
        }

        @Override
        public void close() throws IOException {

            // The finally block always drops the stream and disconnects the connection, so a
            // second close does nothing and a failing close still releases the connection.
            try {

                if (stream != null)
                    stream.close();

            } catch (IllegalStateException e) {

                e.printStackTrace();

            } catch (IOException e) {

                // IOExceptions are wrapped in a new IOException, while IllegalStateExceptions are
                // only printed.
                throw new IOException(e);

            } finally {

                // resources are released in any case

                stream = null;

                if (connection != null) {

                    connection.disconnect();
                    connection = null;
                }
            }
        }

        @Override
        public void finalize() throws Throwable {

            // Releases the connection through dispose when a stream is dropped without being
            // closed.
            dispose();

            super.finalize();
        }

        @Override
        public int read() throws IOException {

            // Masking with 0xFF returns header bytes as 0 to 255, so a byte such as 0xE9 cannot be
            // mistaken for the end-of-stream value -1; bulk reads use InputStream's default, which
            // calls this method byte by byte and so also sees the header first.
            if (headerBytes != null && position < headerBytes.length)
                return headerBytes[position++] & 0xFF;

            if (stream != null)
                return stream.read();

            throw new IOException("No basestream");
        }

        @Override
        @CallSuper
        public void dispose() {

            try {

                // Errors while closing are ignored, so dispose never throws.
                close();

            } catch (IOException e) {

            }
        }
    }

    // Runnable that performs one request for the eleven-argument Download on its own thread and
    // records the status, body bytes, length, charset or exception in the shared descriptor
    // through its static assign and report methods.
    public static class DownloadRunnable implements Runnable {

        public final WebRequestDescriptor descriptor;
        public final AuthMethod authMethod;
        public final int start;
        public final int maxLength;
        public final String username;
        public final String password;
        public final boolean https;
        public final URL url;
        @Nullable
        public final Map<String, String> headers;
        @Nullable
        public final SecuritySettings securitySettings;

        public DownloadRunnable(
                @NonNull WebRequestDescriptor desc,
                int start,
                int maxLength,
                String username,
                String password,
                @Nullable Map<String, String> headers,
                @Nullable SecuritySettings securitySettings) throws MalformedURLException {

            descriptor = desc;
            // The descriptor constructors already replace a null method with AuthMethod.Unknown;
            // the same fallback is applied here.
            authMethod = WebRequestDescriptor.readAuthMethod(descriptor) == null ?
                    AuthMethod.Unknown :
                    WebRequestDescriptor.readAuthMethod(descriptor);
            // HTTPS is decided from the descriptor's normalized URL string, which starts with the
            // scheme.
            https = WebRequestDescriptor.readUrl(descriptor).toLowerCase().startsWith(Schemes.Https.toString());
            // An unmodifiable view of the caller's map rather than a copy, so the runner cannot
            // change it, but later changes by the caller are still visible.
            this.headers = headers == null ? null : Collections.unmodifiableMap(headers);
            url = new URL(desc.getUrl());
            this.start = start;
            this.maxLength = maxLength;
            this.username = username;
            this.password = password;
            this.securitySettings = securitySettings;
        }

        @Override
        public void run() {

            HttpURLConnection urlConnection = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream inputStream;
            // Defaults of -1 for an unknown length and an empty charset, which getResultString
            // later treats as UTF-8.
            int detectedLength = -1;
            String detectedCharset = "";

            try {

                urlConnection = https ?
                        createSecureGetConnection(
                                url,
                                start,
                                maxLength,
                                authMethod,
                                username,
                                password,
                                headers,
                                securitySettings) :
                        createGetConnection(
                                url,
                                start,
                                maxLength,
                                authMethod,
                                username,
                                password,
                                headers);

                // Create connection
                urlConnection.setRequestMethod(
                        WebRequestDescriptor.readHttpMethod(descriptor).toString());

                if (WebRequestDescriptor.readHttpMethod(descriptor) == HttpMethod.Post) {

                    // POST bodies are sent as form-encoded data; the descriptor guarantees a
                    // non-null, possibly empty, byte array for POST, so Content-Length is at least
                    // "0".
                    urlConnection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty(
                            "Content-Length",
                            Integer.toString(WebRequestDescriptor.readPostData(descriptor).length));
                    // Output must be enabled before getOutputStream is called, otherwise the
                    // connection refuses to provide a stream.
                    urlConnection.setDoOutput(true);

                    OutputStream writer = null;

                    try {

                        writer = urlConnection.getOutputStream();

                        if (writer != null) {
                            writer.write(WebRequestDescriptor.readPostData(descriptor));
                            writer.flush();
                        }

                    } catch (IOException e) {
                        // When the body cannot be sent, only the exception is stored: the response
                        // code stays -1 and no result is assigned, because the return skips
                        // everything after the outer try while its finally block still closes the
                        // connection.
                        WebRequestDescriptor.assignException(descriptor, e);

                        // the request is abandoned if the post data cannot be sent
                        return;

                    } finally {

                        if (writer != null)
                            writer.close();
                    }
                }

                try {

                    urlConnection.connect();

                    // Reading the response code completes the request; a 4xx or 5xx code is stored
                    // here without an exception.
                    int responseCode = urlConnection.getResponseCode();

                    WebRequestDescriptor.assignResponseCode(descriptor, responseCode);

                } catch (IOException e) {

                    // An EOFException means the server closed the connection without answering,
                    // recorded as HTTP_LOCKED_OUT; a FileNotFoundException is recorded as 404.
                    if (e instanceof EOFException) {

                        WebRequestDescriptor.assignResponseCode(descriptor, HTTP_LOCKED_OUT);

                    } else if (e instanceof FileNotFoundException) {

                        WebRequestDescriptor.assignResponseCode(descriptor, HTTP_FILE_NOT_FOUND);

                    } else {

                        String errorMessage = e.getMessage();

                        // The message check matches both "Unexpected end of stream" and
                        // "unexpected end of stream"; other IOExceptions go to the outer handler,
                        // which stores the exception.
                        if (StringUtil.IsNullOrEmpty(errorMessage) ||
                                !errorMessage.contains("nexpected end of stream")) {

                            throw e;
                        }

                        WebRequestDescriptor.assignResponseCode(descriptor, HTTP_LOCKED_OUT);
                    }

                    try {
                        urlConnection.disconnect();
                    } catch (Exception ignored) {

                    }

                    // After these recorded failures no body is assigned, so rawResult stays null
                    // and isSuccess is false.
                    return;

                } catch (Throwable t) {

                    // Any other throwable is swallowed and execution continues to the body read;
                    // the message built in debug builds is discarded.
                    if (ApplicationContextProvider.IsDebugable()
                            && ApplicationContextProvider.IsDebugable()) {

                        getTag();
                        new StringBuilder().append(t.getMessage()).append("\r\n")
                                .append(DebugUtil.GetStackTrace(t.getStackTrace()));
                    }
                }

                if (WebRequestDescriptor.readHttpMethod(descriptor) != HttpMethod.Head) {

                    inputStream = urlConnection.getInputStream();
                    // A negative maxLength means no limit, so max becomes Integer.MAX_VALUE.
                    int max = maxLength < 0 ? Integer.MAX_VALUE : maxLength;
                    int bytesRead;
                    byte[] buffer = new byte[1024];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {

                        baos.write(buffer, 0, bytesRead);

                        // The loop stops early only when one read returns at least max bytes; for
                        // example maxLength 100 with a 1024-byte chunk stops after the first read,
                        // while smaller chunks keep reading, and setRawResult trims the stored
                        // bytes to maxLength.
                        if (bytesRead >= max)
                            break;
                    }
                }

                // getContentLength gives -1 when the server sends no usable length; the value is
                // kept only for HEAD requests.
                detectedLength = urlConnection.getContentLength();

                String charset = urlConnection.getContentType();

                if (!StringUtil.IsNullOrEmpty(charset)) {

                    // Worked parse: "text/html; charset=ISO-8859-1" splits into "text/html" and "
                    // charset=ISO-8859-1", the trimmed second part gives "ISO-8859-1", and if
                    // several charset parameters exist the last one wins.
                    String[] contentTypeValues = StringUtil.Split(charset, ";");

                    for (String value : contentTypeValues) {

                        value = value.trim();

                        if (value.toLowerCase().startsWith("charset="))
                            detectedCharset = value.substring("charset=".length());
                    }
                }

                if ("".equals(detectedCharset))
                    detectedCharset = "UTF-8";

            } catch (IOException e) {

                // The exception is stored, but the bytes read so far are still assigned after the
                // finally block, so a partial or empty body can coexist with an exception.
                WebRequestDescriptor.reportException(descriptor, e);

                try {
                    baos.close();
                } catch (IOException e1) {

                }

                e.printStackTrace();

            } finally {

                if (urlConnection != null) {

                    try {

                        // getInputStream is called again only to close it; for error responses it
                        // throws, which is caught and printed.
                        if (urlConnection.getInputStream() != null)
                            urlConnection.getInputStream().close();

                        urlConnection.disconnect();

                    } catch (IOException | NullPointerException e) {

                        e.printStackTrace();
                    }
                }

                try {
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                    // afterwards.
                    baos.close();
                } catch (IOException e) {

                }
            }

            if (urlConnection != null)
                urlConnection.disconnect();

            // For HEAD only the length and charset are stored and rawResult stays null; every
            // other method stores the collected bytes, whose length then replaces any header
            // value.
            if (WebRequestDescriptor.readHttpMethod(descriptor) != HttpMethod.Head) {

                WebRequestDescriptor.assignRawResult(
                        descriptor,
                        baos.toByteArray(),
                        detectedCharset);

            } else {

                WebRequestDescriptor.assignLengthAndCharset(
                        descriptor,
                        detectedLength,
                        detectedCharset);
            }
        }
    }

    // Holds one request's parameters in final fields and its outcome in mutable fields, written by
    // DownloadRunnable or DownloadTask and read by the caller; the response code starts at -1 and
    // the body text is decoded lazily and cached.
    public static final class WebRequestDescriptor implements Serializable {

        public final static String TAG = WebRequestDescriptor.class.getSimpleName();

        private final String url;
        private final HttpMethod httpMethod;
        private final byte[] postData;
        private final int start;
        private final AuthMethod authMethod;
        private final int maxLength;
        private String username;
        private String password;
        private int length;
        private String detectedCharset;
        private String detectedCharsetResult;
        private String resultString;
        private byte[] rawResult;
        /**
         * -1 matches HTTP_UNINITIALIZED and remains until a runner stores a status or pseudo
         * status.
         */
        private int responseCode = -1;
        /**
         * Parsed URL, possibly rebuilt with an explicit port; null when the exception constructor
         * is used.
         */
        private URL uri;
        private Exception exception;

        /**
         * Does no URL parsing, so it can describe a request whose URL failed to parse;
         * DownloadTask uses it to return the MalformedURLException to its callbacks.
         */
        public WebRequestDescriptor(
                String urlStr,
                @Nullable HttpMethod httpMethod,
                @Nullable byte[] postData,
                AuthMethod authMethod,
                String username,
                String password,
                int start,
                int maxLength,
                Exception exception) {

            this.authMethod = authMethod == null ? AuthMethod.Unknown : authMethod;

            if (httpMethod == null)
                httpMethod = HttpMethod.Get;

            this.httpMethod = httpMethod;

            // Post data is kept only for POST; a POST with null data gets an empty array, and any
            // other method drops the data.
            if (httpMethod == HttpMethod.Post) {
                this.postData = postData == null ? new byte[0] : postData;
            } else {
                this.postData = null;
            }

            uri = null;
            url = urlStr;
            this.username = username;
            this.password = password;
            this.start = start;
            this.maxLength = maxLength;
            this.exception = exception;
        }

        public WebRequestDescriptor(
                String urlStr,
                @Nullable HttpMethod httpMethod,
                @Nullable byte[] postData,
                AuthMethod authMethod,
                String username,
                String password,
                int start,
                int maxLength,
                byte[] reserved) throws MalformedURLException {

            Objects.requireNonNull(urlStr, "urlString");

            this.authMethod = authMethod == null ? AuthMethod.Unknown : authMethod;
            // Parsing here makes a malformed URL fail in the constructor, before a download thread
            // is created.
            this.uri = new URL(urlStr);

            // The stored string is URL.toString's form of the parsed URL.
            url = this.uri.toString();
            this.username = username;

            if (httpMethod == null)
                httpMethod = HttpMethod.Get;

            this.httpMethod = httpMethod;
            this.password = password;
            this.start = start;

            if (httpMethod == HttpMethod.Post) {
                this.postData = postData == null ? new byte[0] : postData;
            } else {
                this.postData = null;
            }

            this.maxLength = maxLength;

            if (this.uri.getUserInfo() == null) {

                if (this.username != null && this.password != null) {

                    int port = this.uri.getPort();

                    if (port == -1)
                        port = this.uri.getDefaultPort();

                    this.uri = new URL(
                            this.uri.getProtocol(),
                            this.uri.getHost(),
                            port,
                            this.uri.getPath());
                }

            } else {

                // credentials contained in the url take precedence
                String[] userInfo = this.uri.getUserInfo().split(":");
                // User info in the URL takes precedence over the arguments: "u:p" gives u and p,
                // and "u" alone gives u with an empty password.
                this.username = userInfo[0];
                this.password = userInfo.length > 1 ? userInfo[1] : "";
            }
        }

        public WebRequestDescriptor(
                String urlStr,
                @Nullable HttpMethod httpMethod,
                @Nullable byte[] postData,
                AuthMethod authMethod,
                String username,
                String password,
                int start,
                int maxLength) throws MalformedURLException {

            // Casting null to byte[] selects the parsing constructor instead of the one taking an
            // Exception.
            this(urlStr, httpMethod, postData, authMethod, username, password, start, maxLength,
                    (byte[]) null);
        }

        /**
         * Static read accessors used by DownloadRunnable and DownloadTask to read the private
         * request fields.
         */
        public static AuthMethod readAuthMethod(WebRequestDescriptor desc) {

            return desc.authMethod;
        }

        public static HttpMethod readHttpMethod(WebRequestDescriptor desc) {

            return desc.httpMethod;
        }

        public static byte[] readPostData(WebRequestDescriptor desc) {

            return desc.postData;
        }

        public static String readUrl(WebRequestDescriptor desc) {

            return desc.url;
        }

        public static void assignException(WebRequestDescriptor desc, Exception e) {

            // Writes the field directly, with the same effect as reportException, which goes
            // through setException.
            desc.exception = e;
        }

        public static void reportException(WebRequestDescriptor desc, Exception e) {

            desc.setException(e);
        }

        public static void assignResponseCode(WebRequestDescriptor desc, int responseCode) {

            desc.setResponseCode(responseCode);
        }

        public static void assignLengthAndCharset(WebRequestDescriptor desc, int length, String charset) {

            desc.setLengthAndCharset(length, charset);
        }

        public static void assignRawResult(WebRequestDescriptor desc, byte[] result, String detectedCharset) {

            desc.setRawResult(result, detectedCharset);
        }

        public String getDetectedCharset() {

            return detectedCharset;
        }

        public Exception getException() {

            return exception;
        }

        public HttpMethod getHttpMethod() {

            return httpMethod;
        }

        public int getLength() {

            return length;
        }

        public int getMaxLength() {

            return maxLength;
        }

        public String getPassword() {

            return password;
        }

        public byte[] getRawResult() {

            // Returns a copy, so callers cannot change the stored bytes.
            return rawResult != null ? Arrays.copyOf(rawResult, rawResult.length) : null;
        }

        public int getResponseCode() {

            return responseCode;
        }

        public String getResultString() {

            // The first decoding is cached, so later calls return the same string even if
            // setRawResult changes the charset afterwards.
            if (detectedCharsetResult == null)
                detectedCharsetResult = getResultString(detectedCharset);

            return detectedCharsetResult;
        }

        public String getResultString(String charset) {

            // A null or blank charset, including the empty string left when no charset was
            // detected, falls back to UTF-8.
            if (StringUtil.IsNullOrWhitespace(charset))
                charset = "UTF-8";

            try {

                // Decoding happens once for the first charset asked for; a later call with another
                // charset returns the same cached text.
                if (resultString == null && rawResult != null)
                    resultString = new String(rawResult, charset);

            } catch (IOException | NullPointerException e) {

                // An unknown charset name throws UnsupportedEncodingException, an IOException, so
                // the result stays null and a later call can try again.
                e.printStackTrace();
            }

            return resultString;
        }

        public int getStartPosition() {

            return start;
        }

        public String getUrl() {

            return url;
        }

        public String getUsername() {

            return username;
        }

        public boolean isLockedOut() {

            return responseCode == HTTP_LOCKED_OUT;
        }

        public boolean isSuccess() {

            // Only 2xx and 3xx codes with stored bytes count; a HEAD request never stores bytes,
            // so it is never a success, and neither is a request whose code stayed at -1.
            return responseCode >= 200 && responseCode < 400 && rawResult != null;
        }

        public final void setException(Exception exception) {

            this.exception = exception;
        }

        public final void setLengthAndCharset(int length, String charset) {

            this.length = length;
            detectedCharset = charset;
        }

        public void setPassword(String password) {

            // An empty password is stored as null.
            if (password != null && password.isEmpty())
                password = null;

            this.password = password;
        }

        public final void setRawResult(byte[] result, String detectedCharset) {

            if (result == null) {

                // A null result is marked with length -1, distinct from an empty body, which has
                // length 0.
                length = -1;
                rawResult = null;

            } else {

                // Worked example: 1500 bytes with maxLength 1000 keep the first 1000, maxLength -1
                // keeps all 1500, and maxLength 0 keeps an empty array.
                if (result.length > maxLength && maxLength >= 0) {

                    rawResult = Arrays.copyOfRange(result, 0, maxLength);
                    length = rawResult.length;

                } else {

                    rawResult = result;
                    length = rawResult.length;
                }
            }

            this.detectedCharset = detectedCharset;
        }

        public final void setResponseCode(int responseCode) {

            this.responseCode = responseCode;
        }

        public void setUsername(String username) {

            // An empty username is stored as null.
            if (username != null && username.isEmpty())
                username = null;

            this.username = username;
        }

        @Override
        @NonNull
        public String toString() {

            // Triggers decoding and caching of the body; newline characters are removed and
            // carriage returns are kept, and a missing body is shown as "<null>".
            String result = getResultString();

            if (result == null)
                return "<null>";

            return result.replace("\n", "");
        }
    }

    // AsyncTask that performs one download in doInBackground and hands the status code, decoded
    // text and exception to the callbacks in onPostExecute on the UI thread; the callbacks arrive
    // as execute parameters and are stored for that step.
    public static class DownloadTask
            extends AsyncTask<DownloadStringAsyncCallback, Void, WebRequestDescriptor> {

        @Nullable
        public final SecuritySettings settings;
        public final String url;
        public final NetworkCredentials credentials;
        public final AuthMethod authMethod;
        public Map<String, String> headers;
        public String postData;
        public HttpMethod httpMethod = HttpMethod.Get;
        public DownloadStringAsyncCallback[] callbacks;

        public DownloadTask(
                @NonNull String url,
                @Nullable NetworkCredentials credentials,
                @Nullable AuthMethod authMethod,
                @Nullable SecuritySettings settings) {

            this.settings = settings;
            this.url = url;
            // Null credentials are replaced with an empty NetworkCredentials so that the later
            // getUsername and getPassword calls have an object to work on.
            this.credentials = credentials == null ? new NetworkCredentials() : credentials;
            this.authMethod = authMethod;
        }

        public DownloadTask(
                @NonNull String url,
                @Nullable AuthMethod authMethod,
                @Nullable NetworkCredentials credentials,
                @Nullable Map<String, String> headers,
                @Nullable String postData) {

            // Defaults a null authentication method to AuthMethod.Unknown and uses no
            // SecuritySettings.
            this(url, credentials, MiscUtil.GetValueOrDefault(authMethod, AuthMethod.Unknown), null);

            this.headers = headers;
            this.postData = postData;

            // Non-null post data, even an empty string, marks the task as a POST.
            if (postData != null)
                httpMethod = HttpMethod.Post;
        }

        @NonNull
        @Override
        public WebRequestDescriptor doInBackground(DownloadStringAsyncCallback... callbacks) {

            // Kept for onPostExecute, which delivers the result to each non-null callback.
            this.callbacks = callbacks;

            String charset = "UTF-8";
            byte[] callPostData = null;

            if (postData != null) {

                try {
                    // UTF-8 is a standard charset every Java platform must support, so the handler
                    // below is not reached in practice.
                    callPostData = postData.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }

            WebRequestDescriptor descriptor;
            URL url;
            boolean isHttps;

            try {

                // Building the descriptor validates the URL and applies credentials embedded in
                // it, which override the task's credentials for the connection.
                descriptor = new WebRequestDescriptor(
                        this.url,
                        httpMethod,
                        callPostData,
                        authMethod,
                        this.credentials.getUsername(),
                        this.credentials.getPassword(),
                        0,
                        -1);
                url = new URL(descriptor.getUrl());
                isHttps = this.url.toLowerCase().startsWith(Schemes.Https.toString());

            } catch (MalformedURLException e) {

                // A malformed URL produces a descriptor holding the exception, with response code
                // -1 and no body, which the callbacks then receive.
                return new WebRequestDescriptor(this.url, HttpMethod.Get, null, authMethod,
                        this.credentials.getUsername(), this.credentials.getPassword(), 0, -1, e);
            }

            HttpURLConnection urlConnection = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream inputStream;
            String detectedCharset = "";

            try {

                try {

                    urlConnection = isHttps ?
                            createSecureGetConnection(
                                    url,
                                    0,
                                    -1,
                                    authMethod,
                                    descriptor.getUsername(),
                                    descriptor.getPassword(),
                                    headers,
                                    settings) :
                            createGetConnection(
                                    url,
                                    0,
                                    -1,
                                    authMethod,
                                    descriptor.getUsername(),
                                    descriptor.getPassword(),
                                    headers);

                    try {

                        // connect and getResponseCode complete the request; the status is stored
                        // before the body is read.
                        urlConnection.connect();
                        int responseCode = urlConnection.getResponseCode();

                        getTag();

                        WebRequestDescriptor.assignResponseCode(descriptor, responseCode);

                    } catch (IOException e) {

                        // An EOFException is recorded as HTTP_LOCKED_OUT and a
                        // FileNotFoundException as 404, and the descriptor returns without a body;
                        // other IOExceptions go to the handler below.
                        if (e instanceof EOFException) {

                            WebRequestDescriptor.assignResponseCode(descriptor, HTTP_LOCKED_OUT);

                        } else if (e instanceof FileNotFoundException) {

                            WebRequestDescriptor.assignResponseCode(descriptor, HTTP_FILE_NOT_FOUND);

                        } else {

                            throw e;
                        }

                        return descriptor;
                    }

                    inputStream = urlConnection.getInputStream();
                    // A negative maximum means no limit; as in DownloadRunnable, a single read of
                    // at least the maximum ends the loop, and setRawResult trims the stored bytes.
                    int max = descriptor.getMaxLength() < 0 ?
                            Integer.MAX_VALUE :
                            descriptor.getMaxLength();
                    int bytesRead;
                    byte[] buffer = new byte[1024];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {

                        baos.write(buffer, 0, bytesRead);

                        if (bytesRead >= max)
                            break;
                    }

                    String contentType = urlConnection.getContentType();

                    if (contentType != null) {

                        String[] contentTypeValues = contentType.split(";");

                        for (String value : contentTypeValues) {

                            value = value.trim();

                            if (value.toLowerCase().startsWith("charset="))
                                detectedCharset = value.substring("charset=".length());
                        }
                    }

                    // The charset stays "UTF-8" unless the Content-Type header names another one.
                    if (!"".equals(detectedCharset))
                        charset = detectedCharset;

                } catch (IOException e) {

                    WebRequestDescriptor.reportException(descriptor, e);

                    e.printStackTrace();

                    // After a failure the charset becomes the detected value, which may be empty;
                    // getResultString then falls back to UTF-8.
                    charset = detectedCharset;
                }

            } finally {

                if (urlConnection != null) {

                    try {

                        // Calling getInputStream to close it throws for error responses; that is
                        // caught and printed.
                        if (urlConnection.getInputStream() != null)
                            urlConnection.getInputStream().close();

                        urlConnection.disconnect();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }

            if (urlConnection != null)
                urlConnection.disconnect();

            // The bytes are stored even after a failure, so a callback may receive an empty or
            // partial text together with an exception.
            WebRequestDescriptor.assignRawResult(descriptor, baos.toByteArray(), charset);

            return descriptor;
        }

        @Override
        public void onPostExecute(@NonNull WebRequestDescriptor descriptor) {

            // Runs on the UI thread; each non-null callback receives the same response code,
            // decoded text and exception.
            for (DownloadStringAsyncCallback callback : callbacks) {

                if (callback != null)
                    callback.onResult(
                            descriptor.getResponseCode(),
                            descriptor.getResultString(),
                            descriptor.getException());
            }

            super.onPostExecute(descriptor);
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            getTag();
        }
    }

    // Subclasses XTAdapter to reach its static error-count methods.
    public static abstract class ConnectionLostEventHelper extends XTAdapter {

        public static void updateConnectionLost(boolean hasLostConnection) {

            // Nothing happens when the requested state already matches XTAdapter.HasError().
            if (hasLostConnection != XTAdapter.HasError()) {

                if (hasLostConnection) {

                    // Raises XTAdapter's connection error count on each pass until a sticky
                    // ConnectionErrorEvent is present on the default EventBus, which is the only
                    // condition that ends the loop.
                    while (EventBus.getDefault().getStickyEvent(
                            ConnectionErrorEvent.class) == null) {

                        XTAdapter.IncreaseConnectionErrorCount();
                    }

                } else {

                    // A restored connection resets the error count.
                    XTAdapter.ResetConnectionErrorCount();
                }
            }
        }

    }
}
