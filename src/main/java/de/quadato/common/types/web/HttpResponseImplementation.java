package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A HTTP response.
 */
class HttpResponseImplementation extends WebResponseImplementation implements HttpResponse {
    /**
     * Stays null until a charset is found in Content-Type. The UTF-8 fallback never stores here,
     * so each call parses again.
     */
    public String encoding;
    /**
     * Filled only as a side effect of getEncoding.
     */
    public Charset charset;

    public HttpResponseImplementation() {
    }

    /**
     * Gets the response body as string.
     *
     * @return The response body.
     */
    @Override
    @Nullable
    public String getBody() {
        // check for null values
        if (getHeaders() == null || getContent() == null) {
            // Content without a header collection still yields no body.
            return null;
        }

        // get the byte buffer and charset for the current encoding
        ByteBuffer.wrap(getContent());
        // Fills the charset field through getEncoding before decoding.
        getCharset();

        // create the string and return it
        try {
            // Decodes with the encoding name; an unknown name falls back to UTF-8.
            return new String(getContent(), getEncoding());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @NonNull
    public Charset getCharset() {
        // Only getEncoding assigns charset, so it must run first.
        if (charset == null) {
            getEncoding();
        }
        return charset;
    }

    /**
     * Gets response's "Content-Type" header value.
     *
     * @return The value of the header "Content-Type" header; null if the value or header is missing.
     */
    @Override
    @Nullable
    public String getContentType() {
        // local variables
        HttpHeaderValue contentType = null;

        // get the header collection
        final HttpHeaderCollection headers = getHeaders();

        // if there is no header list, return null
        if (headers == null) {
            return null;
        }

        // try to get the "Content-Type" header
        contentType = headers.get("Content-Type");

        // if there is no "Content-Type" header, return null
        if (contentType == null) {
            return null;
        }

        // otherwise return the value
        return contentType.toString();
    }

    /**
     * Reads the charset from Content-Type, else falls back to UTF-8. Example: "text/html;
     * charset=ISO-8859-1" gives "ISO-8859-1".
     */
    @NonNull
    @Override
    public String getEncoding() {
        if (encoding == null) {
            // try to get the content type
            final String contentType = getContentType();

            // if the content type is != null, try to resolve the encoding
            if (contentType != null) {
                // The match is done on the lowercased text, but the cut is made on the original
                // text, so the charset name keeps its case. In the example, the prefix "text/html;
                // " (11 chars) is cut, leaving "charset=ISO-8859-1".
                try {
                    // look for the "charset=..." part
                    final String charSetStart = StringUtil.BeforeFirst(
                            contentType.toLowerCase(), "charset=");

                    // if there is one, extract its value
                    if (charSetStart != null) {
                        // cut off the part before charset
                        String charSet = contentType.substring(charSetStart.length());

                        // if there is a ";" sign, cut off everything from the first ";"
                        if (StringUtil.Contains(charSet, ";")) {
                            // The cut at the first ";" happens whenever the rest contains one.
                            charSet = StringUtil.BeforeFirst(charSet, ";");
                        }

                        // strip the leading "charset=" part
                        if (charSet.startsWith("charset=")) {
                            charSet = charSet.substring("charset=".length());
                        }

                        // set the encoding and return it
                        final String trimmed = StringUtil.Trim(charSet);
                        // A charset that was already set is kept. Charset.forName throws for an
                        // unknown name, which the catch below swallows.
                        final Charset found = Charset.forName(trimmed);
                        if (charset == null) {
                            charset = found;
                        }
                        encoding = trimmed;
                        return encoding;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        String result = encoding;
        if (result == null) {
            // The fallback sets charset but leaves encoding null.
            charset = StandardCharsets.UTF_8;
            // UTF-8 is the default encoding...
            result = "UTF-8";
        }
        return result;
    }

    @Override
    @Nullable
    public HttpResponseHeaderCollection getHeaders() {
        return super.getHeaders();
    }

    @Override
    @NonNull
    public HttpStatusCode getStatusCode() {
        return HttpStatusCode.fromCode(super.getStatusCode2(), super.getReasonPhrase());
    }
}
