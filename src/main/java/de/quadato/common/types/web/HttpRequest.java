/*
 * Declares the contract of an HTTP request built on WebRequest. It covers the target (path, URI
 * and query), the method, the charset, an optional body, a byte window given by offset and maximum
 * length, credentials, TLS settings and headers. send and getResponse both produce an
 * HttpResponse.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.ssl.SecuritySettings;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public interface HttpRequest extends WebRequest {
    @NonNull
    String getPath();

    void setPath(String value);

    @NonNull
    Uri getUri();

    @NonNull
    HttpMethod getHttpMethod();

    void setHttpMethod(HttpMethod httpMethod);

    @NonNull
    QueryParameters getQuery();

    String getEncoding();

    /**
     * Declared to throw UnsupportedCharsetException for a charset name the platform does not
     * support.
     */
    void setEncoding(String encodingName) throws UnsupportedCharsetException;

    @NonNull
    Charset getCharset();

    void setCharset(Charset charset);

    @Nullable
    byte[] getPostData();

    void setPostData(@Nullable byte[] data);

    void setPostData(String name, @Nullable byte[] data);

    void setPostData(String filename, @Nullable String name, @Nullable String fileType);

    @Nullable
    Integer getMaxLength();

    void setMaxLength(@Nullable Integer maxLength);

    @Nullable
    Integer getBytesOffset();

    void setBytesOffset(@Nullable Integer bytesOffset);

    @NonNull
    HttpResponse send() throws Exception;

    /**
     * Overrides WebRequest's getResponse and narrows the result type to HttpResponse.
     */
    @Override
    @NonNull
    HttpResponse getResponse() throws Exception;

    @NonNull
    UriNetworkCredentials getCredentials();

    void setSecuritySettings(@Nullable SecuritySettings securitySettings);

    @NonNull
    HttpRequestHeaderCollection getHeaders();
}
