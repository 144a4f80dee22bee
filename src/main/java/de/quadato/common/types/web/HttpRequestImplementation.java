/*
 * Holds one HTTP request: its URI, headers, body, method, optional byte offset and length cap, and
 * charset. send adds default headers for the method and hands the request to execute. execute
 * opens the connection through HttpAuth, writes the body for Post, Put and Update, and reads the
 * response into memory. It then fills an HttpResponseImplementation. When an offset or cap was
 * asked for and the server did not answer with a range, execute skips and trims the body itself
 * and rewrites the length headers. send stores any failure on the response instead of throwing it.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.ssl.SecuritySettings;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import io.netty.util.internal.OutOfDirectMemoryError;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;
import java.util.Objects;

import org.bouncycastle.util.Arrays;

@SuppressWarnings({"ConstantConditions", "unchecked"})
class HttpRequestImplementation extends WebRequestImplementation implements HttpRequest {
    public final static String simpleName = HttpRequest.class.getSimpleName();
    public final Uri uri;
    public final HttpRequestHeaderCollectionImplementation headers;
    // A null body means none; whether it is null also decides the default method in setHttpMethod.
    public byte[] postData;
    // execute uses this only when the URI scheme parses as Https and passes null otherwise.
    public SecuritySettings securitySettings;
    public HttpMethod httpMethod;
    // -1 means no offset. setBytesOffset clamps lower values to -1, and getBytesOffset reports -1
    // as null.
    public int bytesOffset = -1;
    // -1 means no cap. It uses the same clamping and null mapping as bytesOffset.
    public int maxLength = -1;
    // setCharset and setEncoding keep the two fields in step, but encoding keeps the caller's
    // spelling from setEncoding.
    public Charset charset = StandardCharsets.UTF_8;
    public String encoding = charset.name();

    public HttpRequestImplementation(final @NonNull Uri url) {
        this(url, null, null, null);
    }

    // setPostData runs before setHttpMethod, so a null method becomes Post when post data is
    // passed, otherwise Get.
    public HttpRequestImplementation(final @NonNull Uri url, final @Nullable HttpMethod httpMethod, final @Nullable byte[] postData, final @Nullable Map<String, String> requestProperties) {
        headers = new HttpRequestHeaderCollectionImplementation();

        if(url == null)
            throw new IllegalArgumentException("url is null");

        this.uri = url;
        setPostData(postData);
        setHttpMethod(httpMethod);

        if(requestProperties != null)
            headers.putAll(requestProperties);
    }

    // Copies uri and headers through their clone methods and the body through Arrays.clone.
    // securitySettings stays the same reference. clone() checks the result with equals.
    public HttpRequestImplementation(final @NonNull HttpRequestImplementation source) {
        this.uri = source.uri.clone();
        this.headers = source.headers.clone();
        this.postData = Arrays.clone(source.postData);
        this.securitySettings = source.securitySettings;
        this.httpMethod = source.httpMethod;
        this.bytesOffset = source.bytesOffset;
        this.maxLength = source.maxLength;
        this.charset = source.charset;
        this.encoding = source.encoding;
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if(closeable != null)
                closeable.close();
        }
        catch(final Throwable ignore) {
            /* ignored */
        }
    }

    public static void disconnectQuietly(final HttpURLConnection connection) {
        try {
            if(connection != null)
                connection.disconnect();
        }
        catch(final Throwable ignore) {
            /* ignored */
        }
    }

    // Getting the stream just to close it can throw, as HttpURLConnection does on error statuses;
    // any such Throwable is swallowed.
    private static void closeInputQuietly(final HttpURLConnection connection) {
        try {
            if(connection != null)
                connection.getInputStream().close();
        }
        catch(final Throwable ignore) {
            /* ignored */
        }
    }

    // Sends httpRequest synchronously and fills httpResponse. It returns normally after a full
    // read and after an EOF, not-found or "end of stream" failure during connect. Other failures
    // throw: some unchanged through sneakyThrow, read-phase IO errors wrapped as "Request
    // failed.".
    public static HttpResponseImplementation execute(final HttpRequestImplementation httpRequest, final HttpResponseImplementation httpResponse) throws Exception {
        if(httpRequest == null)
            throw new IllegalArgumentException("request is null");

        HttpURLConnection connection = null;
        HeadersMap requestHeaders;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        final String actualUrl = httpRequest.toString();
        final boolean secure = Schemes.Equals(Schemes.Parse(httpRequest.getUri().getScheme()), Schemes.Https);
        final SecuritySettings securitySettings = secure
                ? httpRequest.securitySettings
                : null;

        // The getters turn -1 into null, and GetValueOrDefault maps that back to -1 here.
        final int bytesOffset = MiscUtil.GetValueOrDefault(httpRequest.getBytesOffset(), -1);
        final int maxLength = MiscUtil.GetValueOrDefault(httpRequest.getMaxLength(), -1);
        // A cap or an offset switches on the manual range handling while the body is read.
        final boolean storeRangeRequest = maxLength >= 0;
        final boolean specifiedByteRange = bytesOffset >= 0;
        // Username and password are read from the URI credentials only when an auth method is set.
        final AuthMethod authMethod = httpRequest.getCredentials().getAuthMethod();
        final String username = authMethod != AuthMethod.None
                ? httpRequest.getCredentials().getUsername()
                : null;
        final String password = authMethod != AuthMethod.None
                ? httpRequest.getCredentials().getPassword()
                : null;
        final HeadersMap headersMap = HeadersMap.fromCollection(httpRequest.getHeaders());

        final HttpMethod method = httpRequest.getHttpMethod();
        int responseCode;
        final byte[] postData = httpRequest.getPostData();
        final int postDataLength = postData == null
                ? 0
                : postData.length;

        // Built outside the try, so a malformed URL throws before any connection exists.
        final URL actualHttpUrl = new URL(actualUrl);

        httpRequest.getEncoding();

        try {
            /* Create connection */
            connection = secure
                    ? HttpAuth.openHttpsConnection(actualHttpUrl, method, bytesOffset, maxLength, authMethod, username, password, headersMap, securitySettings)
                    : HttpAuth.openHttpConnection(actualHttpUrl, method, bytesOffset, maxLength, authMethod, username, password, headersMap);

            /* Set parameters */
            connection.setRequestMethod(method.toString());
            // Must come before connect, because HttpURLConnection refuses getRequestProperties
            // once connected. The snapshot feeds the Content-Range rewrite further down.
            requestHeaders = HeadersMap.fromMap(connection.getRequestProperties());

            /* Send request */
            switch(method) {
                // Only these methods send a body. setDoOutput has to be called before
                // getOutputStream, and a null or empty body opens and closes the stream without
                // writing.
                case Post, Put, Update -> {
                    connection.setDoOutput(true);
                    OutputStream os = null;
                    try {
                        os = connection.getOutputStream();
                        if(os != null && postDataLength > 0) {
                            os.write(postData);
                            os.flush();
                        }
                    }
                    catch(final IOException ex) {
                        // The outer Throwable catch cleans up and then rethrows this wrapper.
                        throw new Exception("Error sending data.", ex);
                    } finally {
                        closeQuietly(os);
                    }
                }
            }

            /* Receive response */
            try {
                connection.connect();
                responseCode = connection.getResponseCode();
            }
            catch(final IOException ex) {
                // An EOF yields a response with code Integer.MAX_VALUE and no headers, body or
                // exception.
                if(ex instanceof EOFException) {
                    closeInputQuietly(connection);
                    disconnectQuietly(connection);
                    responseCode = Integer.MAX_VALUE;
                    httpResponse.setResponse(responseCode, null, null, null, null);
                    return httpResponse;
                }

                // Maps a missing resource to code 404 with an otherwise empty response.
                if(ex instanceof FileNotFoundException) {
                    closeInputQuietly(connection);
                    disconnectQuietly(connection);
                    responseCode = HttpURLConnection.HTTP_NOT_FOUND;
                    httpResponse.setResponse(responseCode, null, null, null, null);
                    return httpResponse;
                }

                final String hMsg = ex.getMessage();
                if(StringUtil.IsNullOrEmpty(hMsg) || !hMsg.contains("nexpected end of stream")) /* matches "Unexpected" and "unexpected" */
                    throw ex;

                // Only that message text gets here; the exception is stored on the response
                // instead of thrown.
                responseCode = Integer.MAX_VALUE;
                closeInputQuietly(connection);
                disconnectQuietly(connection);
                httpResponse.setResponse(responseCode, null, null, null, ex);
                return httpResponse;
            }
        }
        catch(final Throwable ex) {
            // Reached by every failure from opening the connection up to connect except the three
            // handled above.
            if(connection != null)
                closeInputQuietly(connection);
            disconnectQuietly(connection);
            /* error details (currently unused) */
            new StringBuilder().append(ex.getMessage()).append("\r\n").append(DebugUtil.GetStackTrace(ex.getStackTrace()));
            // sneakyThrow never returns; writing throw makes this branch end, so responseCode
            // counts as assigned below.
            throw sneakyThrow(ex);
        }

        HeadersMap responseHeaders = null;
        Throwable exception;

        try {
            /* Receive response headers */
            responseHeaders = HeadersMap.fromMap(connection.getHeaderFields());

            /* Get response stream */
            final InputStream inputStream = connection.getInputStream();
            // Head reads no body; the reported content length goes into the response's length
            // argument.
            if(method == HttpMethod.Head) {
                /* Get the content length of the response, or -1 if the content length is unknown. */
                final int contentLength = connection.getContentLength();
                httpResponse.setResponse(responseCode, responseHeaders, contentLength, null, null);
            }
            else if(inputStream != null) {
                /* Read the response into a byte array. */
                final boolean acceptRanges = responseHeaders.containsKey("Accept-Ranges");
                final String contentRange = responseHeaders.get("Content-Range");
                final String contentLen = responseHeaders.get("Content-Length");

                boolean headerModified = false;
                final byte[] buffer = new byte[1024];
                long sumBytes = 0;
                // With no cap, the limit is Integer.MAX_VALUE, so the capped loop would run to the
                // end of the stream.
                final int maxLen = maxLength < 0
                        ? Integer.MAX_VALUE
                        : maxLength;

                // Manual handling runs when an offset or cap was asked for and either the server
                // showed no range support (no Content-Range, no Accept-Ranges) or Content-Length
                // equals maxLength. For example, maxLength 500 with Content-Length "500" qualifies
                // even if ranges are supported.
                if((specifiedByteRange || storeRangeRequest) && (!(contentRange != null || acceptRanges) || contentLen != null && StringUtil.Equals(Integer.toString(maxLength), contentLen.trim()))) {
                    // Starts at 0 so that the storing step still runs when no bytes need skipping.
                    int n = 0;

                    /* This code does not care if the range header provided by the server matches the one sent to the server. */
                    if(specifiedByteRange && !(contentRange != null || acceptRanges)) {
                        long bs = bytesOffset;
                        // Discards bytesOffset bytes of a body the server sent whole; if the
                        // stream ends first, n is -1 and nothing is stored.
                        while(bs > 0 && (n = inputStream.read(buffer, 0, (int) Math.min(bs, buffer.length))) != -1)
                            bs -= n;
                    }

                    if(n != -1) {
                        if(storeRangeRequest) {
                            /* read only the maximum count of bytes */
                            while(sumBytes < maxLen && (n = inputStream.read(buffer)) != -1) {
                                sumBytes += n;
                                if(sumBytes <= maxLen)
                                    outputStream.write(buffer, 0, n);
                                else {
                                    outputStream.write(buffer, 0, n - (int) (sumBytes - maxLen));
                                    break;
                                }
                            }
                        }
                        else {
                            // Offset only: keeps everything after the skipped bytes.
                            while((n = inputStream.read(buffer)) != -1)
                                outputStream.write(buffer, 0, n);
                        }
                    }
                    // Set even when the skip hit the end of the stream, so the headers are still
                    // rewritten, for an empty body.
                    headerModified = true;
                }
                else {
                    /* Read full response */
                    int n;
                    // Ranged server answers, or requests with no offset or cap, keep the whole
                    // stream.
                    while((n = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, n);
                    }
                }

                /* Construct the response object and pass the response array to it. */
                if((storeRangeRequest || specifiedByteRange) && headerModified) {
                    // Taken from the connection, so it is the server's length and not the number
                    // of bytes kept; -1 when unknown.
                    final int contentLength = connection.getContentLength();

                    /* modify content-length and content-range to describe the range that was read */
                    responseHeaders.put("Content-Length", String.valueOf(outputStream.size()));

                    // An unknown server length leaves Content-Range as the server sent it.
                    if(contentLength >= 0) {
                        String range = requestHeaders.get("Range");
                        if(range != null) {
                            // Example: offset 100, maxLength 50 and server length 1000 give
                            // "bytes=100-149/1000". With no cap the end is left open, as in
                            // "bytes=100-/1000".
                            range = String.format("bytes=%s-%s", Integer.toString(Math.max(bytesOffset, 0)), maxLength > 0 ? Integer.toString((Math.max(bytesOffset, 0) + maxLength - 1)) : "");
                        }
                        responseHeaders.put("Content-Range", range + "/" + contentLength);
                    }
                }
                // The body goes into the data argument, and the length argument stays null.
                httpResponse.setResponse(responseCode, responseHeaders, null, outputStream.toByteArray(), null);
            }

            // getInputStream is called again only to close the stream before disconnecting.
            closeQuietly(connection.getInputStream());
            closeQuietly(outputStream);
            disconnectQuietly(connection);
            return httpResponse;
        }
        catch(final OutOfDirectMemoryError ex) {
            exception = ex;
        }
        catch(final IOException ex) {
            exception = ex;
        }

        // The code and any headers already read stay on the response, which gets no body.
        httpResponse.setResponse(responseCode, responseHeaders, null, null, null);

        closeInputQuietly(connection);
        closeQuietly(outputStream);
        disconnectQuietly(connection);

        throw new Exception("Request failed.", exception);
    }

    @NonNull
    @Override
    public HttpRequestImplementation clone() {
        // equals ignores securitySettings, so this check covers every copied field except that
        // one.
        final HttpRequestImplementation result = new HttpRequestImplementation(this);
        if(!this.equals(result)) {
            throw new RuntimeException("clone failed");
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        if(!(obj instanceof HttpRequestImplementation))
            return false;

        final HttpRequestImplementation other = (HttpRequestImplementation) obj;
        // Compares the body by content, so two requests with equal bytes in different arrays are
        // equal.
        return !(!Objects.equals(charset, other.charset)
                || !Objects.equals(encoding, other.encoding)
                || bytesOffset != other.bytesOffset
                || maxLength != other.maxLength
                || httpMethod != other.httpMethod
                || !Objects.equals(uri, other.uri)
                || !Objects.equals(headers, other.headers)
                || !Arrays.areEqual(getPostData(), other.getPostData()));
    }

    @NonNull @Override
    public HttpResponse getResponse() throws Exception {
        // Each call sends the request again.
        return send();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The body hash is XORed in only when a body exists, and
        // equal requests have equal body contents.
        int hashCode = Objects.hash(charset, encoding, bytesOffset, maxLength, httpMethod, uri, headers);

        if(postData != null)
            hashCode ^= Arrays.hashCode(postData);

        return hashCode;
    }

    @Override
    public void setCharset(final Charset value) {
        if(value == null)
            throw new IllegalArgumentException("value is null");
        charset = value;
        // Stores the canonical charset name, for example "UTF-8".
        encoding = charset.name();
    }

    @Override
    public void setEncoding(final String value) throws UnsupportedCharsetException {
        if(value == null)
            throw new IllegalArgumentException("value is null");
        try {
            // Charset.forName validates the name first, so a bad name changes neither field.
            charset = Charset.forName(value);
            encoding = value;
        }
        catch(UnsupportedCharsetException | IllegalCharsetNameException e) {
            // Bad and unknown names both surface as UnsupportedCharsetException.
            throw new UnsupportedCharsetException(value);
        }
    }

    @Override
    public void setHost(String value) {
        if(value == null)
            throw new IllegalArgumentException("value is null");
        uri.setHost(value);
    }

    @Override
    public void setPath(String value) {
        if(value == null)
            throw new IllegalArgumentException("value is null");
        uri.setPath(value);
    }

    @Override
    public void setPort(int value) {
        // (1 << 16) - 1 is 65535, so only ports 1 to 65535 are accepted.
        if((value < 1) || (value > (1 << 16) - 1))
            throw new IllegalArgumentException("value is null");
        uri.setPort(value);
    }

    @Override
    public void setPostData(final String mimeType, @Nullable String encoding, @Nullable final String data) {
        // Replaces any earlier Content-Type before its charset parameter is added.
        headers.put("Content-Type", mimeType);
        // A null encoding re-applies the current one; a given one also becomes the request's
        // encoding.
        setEncoding(MiscUtil.GetValueOrDefault(encoding, getEncoding()));
        String finalEncoding = getEncoding();
        final HttpRequestHeaderValue contentType = headers.get("Content-Type");

        if(contentType != null) {
            // The body is encoded with the same encoding that is named in the charset parameter.
            // For example, "hi" in UTF-8 becomes 2 bytes.
            contentType.add("charset", finalEncoding);

            if(data == null)
                setPostData((byte[]) null);
            else {
                try {
                    setPostData(data.getBytes(finalEncoding));
                }
                catch(final UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("encoding", e);
                }
            }
        }
    }

    @NonNull @Override
    public HttpResponse send() {
        // Fills defaults only for methods that need them before execute. Other methods are sent
        // with the headers as they are.
        switch(getHttpMethod()) {
            case Post, Put, Update -> {
                if(!headers.has("Content-Type"))
                    headers.add("Content-Type", "application/x-www-form-urlencoded");
                // A missing body becomes an empty array, so the request keeps it and
                // Content-Length is "0".
                if(postData == null)
                    postData = new byte[0];
                headers.add("Content-Length", Integer.toString(postData.length));
            }
            case Head -> {
                if(!headers.has("Accept-Encoding"))
                    headers.add("Accept-Encoding", "identity");

                if(!headers.has("Accept"))
                    headers.add("Accept", "*/*");
            }
        }

        HttpResponseImplementation httpResponse = new HttpResponseImplementation();

        try {
            httpResponse = HttpRequestImplementation.execute(this, httpResponse);
        }
        catch(final Exception ex) {
            // httpResponse is the same object execute was filling, so any code or headers already
            // set stay on it next to the exception.
            httpResponse.setException(ex);
        }
        return httpResponse;
    }

    @Override
    public void setPostData(final String mimeType, @Nullable final byte[] data) {
        if(mimeType == null)
            throw new IllegalArgumentException("contentType is null");

        headers.put("Content-Type", mimeType);
        setPostData(data);
    }

    @Override
    public void setPostData(@Nullable final byte[] data) {
        postData = data;
    }

    @Nullable
    @Override
    public Integer getBytesOffset() {
        // Turns the -1 sentinel into null for callers.
        return bytesOffset == -1
                ? null
                : bytesOffset;
    }

    @NonNull
    @Override
    public Charset getCharset() {
        return charset;
    }

    @NonNull
    @Override
    public UriNetworkCredentials getCredentials() {
        // Credentials live in the URI's authorization part, which is what execute reads for
        // authentication.
        return uri.getAuthorization();
    }

    @NonNull
    @Override
    public String getEncoding() {
        return encoding;
    }

    @NonNull
    @Override
    public HttpRequestHeaderCollection getHeaders() {
        return headers;
    }

    @NonNull
    @Override
    public String getHost() {
        return uri.getHost();
    }

    @NonNull
    @Override
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @Nullable
    @Override
    public Integer getMaxLength() {
        return maxLength == -1
                ? null
                : maxLength;
    }

    @NonNull
    @Override
    public String getPath() {
        return uri.getPath();
    }

    @Override
    public int getPort() {
        return uri.getPort();
    }

    @Nullable
    @Override
    public byte[] getPostData() {
        return postData;
    }

    @NonNull
    @Override
    public QueryParameters getQuery() {
        return uri.getParameters();
    }

    @Override
    public final @NonNull Uri getUri() {
        return uri;
    }

    @Override
    public void setBytesOffset(@Nullable Integer value) {
        // Examples: null or -5 become -1 and 10 stays 10, so the field never goes below -1.
        bytesOffset = Math.max(-1, MiscUtil.GetValueOrDefault(value, -1));
    }

    @Override
    public void setHttpMethod(final HttpMethod value) {
        // The default depends on postData at the time of the call: Post if a body is set, else
        // Get.
        this.httpMethod = MiscUtil.GetValueOrDefault(value, postData != null
                ? HttpMethod.Post
                : HttpMethod.Get);
    }

    @Override
    public void setMaxLength(@Nullable Integer value) {
        maxLength = Math.max(-1, MiscUtil.GetValueOrDefault(value, -1));
    }

    @Override
    public void setSecuritySettings(@Nullable final SecuritySettings value) {
        securitySettings = value;
    }

    @NonNull
    @Override
    public String toString() {
        return uri.toString();
    }

    /* rethrows any throwable without wrapping it */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
