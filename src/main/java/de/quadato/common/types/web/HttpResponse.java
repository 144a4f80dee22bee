/*
 * Declares the read side of an HTTP response: body text, charset, encoding name, content type,
 * headers and status code, with nullability marked per accessor.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public interface HttpResponse extends WebResponse {
    @Nullable
    String getBody();
    @NonNull
    Charset getCharset();
    @Nullable
    String getContentType();
    @NonNull
    String getEncoding();
    @Nullable
    HttpResponseHeaderCollection getHeaders();
    @NonNull
    HttpStatusCode getStatusCode();
}
