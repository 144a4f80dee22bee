/*
 * Builds WebView resource responses: a bodiless error with a status code, JSON bodies from a
 * string or from bytes, and file content whose MIME type comes from the URL's extension or,
 * without one, from a doctype prefix. Encoding and parsing failures are printed and end in a null
 * return, so callers of every method except errorResponse must handle null.
 */
package de.quadato.lupusec;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.webclient.CustomWebViewClientCallbacks;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebResponses<T> {

    @NonNull
    public static WebResourceResponse errorResponse(CustomWebViewClientCallbacks thisWebViewClientCallbacks, int statusCode, String message) {
        // The body stream is null, so the response carries only the status and reason.
        WebResourceResponse errorResponse = new WebResourceResponse("text/plain", "UTF-8", null);
        // setStatusCodeAndReasonPhrase exists only from API 21; older devices keep the status the
        // constructor set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            errorResponse.setStatusCodeAndReasonPhrase(statusCode, MiscUtil.GetValueOrDefault(message, "DEFAULT_ERROR"));
        }
        return errorResponse;
    }

    @Nullable
    public static WebResourceResponse jsonResponse(CustomWebViewClientCallbacks thisWebViewClientCallbacks, String json, @Nullable String encoding) {
        try {
            // The resolved encoding, UTF-8 by default, is used for the bytes, the content type and
            // the encoding field alike.
            encoding = MiscUtil.GetValueOrDefault(encoding, "UTF-8");
            byte[] data = json.getBytes(encoding);
            return new WebResourceResponse("application/json; charset=" + encoding, encoding, new ByteArrayInputStream(data));
        }
        catch (UnsupportedEncodingException e) {
            // An encoding name Java does not support ends here, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static WebResourceResponse jsonBytesResponse(CustomWebViewClientCallbacks thisWebViewClientCallbacks, byte[] data) {
        try {
            // Decoding and re-encoding as UTF-8 replaces malformed byte sequences, so the body
            // sent may differ from data.
            String json = new String(data, "UTF-8");
            if (json != null) {
                return new WebResourceResponse("application/json; charset=utf-8", "UTF-8", new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static WebResourceResponse contentResponse(CustomWebViewClientCallbacks thisWebViewClientCallbacks, String url, byte[] data, @Nullable String encoding) {
        encoding = MiscUtil.GetValueOrDefault(encoding, "UTF-8");
        Uri uri = Uri.parse(url);
        // For a path like /app/main.JS the last segment is main.JS, AfterLast gives JS, and
        // lower-casing gives js, mapped below to application/x-javascript.
        String fileExtension = uri.getLastPathSegment();
        fileExtension = StringUtil.AfterLast(fileExtension, ".");
        // Null here is treated as no extension, and control goes to the doctype check.
        if (fileExtension != null) {
            fileExtension = fileExtension.toLowerCase();
            final String mimeType;
            switch (fileExtension) {
                case "html":
                case "htm":
                    mimeType = "text/html";
                    break;
                case "js":
                    mimeType = "application/x-javascript";
                    break;
                case "css":
                    mimeType = "text/css";
                    break;
                case "png":
                    mimeType = "image/png";
                    break;
                case "ico":
                    mimeType = "image/x-icon";
                    break;
                case "svg":
                    mimeType = "image/svg+xml";
                    break;
                case "gif":
                    mimeType = "image/gif";
                    break;
                case "woff2":
                case "lib":
                case "json":
                    mimeType = "text/plain";
                    break;
                default:
                    // Unknown extension: answer as JSON if the content parses as a JSON object
                    try {
                        String text = new String(data, encoding);
                        // The parsed object is discarded; parsing only checks that the text is a
                        // JSON object, so an array or plain text throws JSONException and falls
                        // through to text/plain.
                        JSONObject json = new JSONObject(text);
                        // The decoded text, not the raw bytes, is handed back to the callbacks
                        // together with the encoding.
                        return thisWebViewClientCallbacks.createJsonResponse(text, encoding);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mimeType = "text/plain";
                    break;
            }
            return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
        }
        else {
            // No extension: recognise HTML by its leading doctype
            if (data.length >= 10) {
                // Ten bytes is the length of "<!DOCTYPE " including its trailing space; shorter
                // data skips the check and yields null.
                byte[] sig = Arrays.copyOf(data, 10);
                String matchWith = "<!DOCTYPE ";
                // The match is byte-exact and case-sensitive, so a lower-case doctype or a leading
                // byte-order mark is not recognised.
                if (CollectionsUtil.SequenceEquals(matchWith.getBytes(), sig)) {
                    return new WebResourceResponse("text/html", encoding, new ByteArrayInputStream(data));
                }
            }
        }
        return null;
    }

    @Nullable
    public static WebResourceResponse createResponse(CustomWebViewClientCallbacks thisWebViewClientCallbacks, String url, byte[] data) {
        // Passes null as the encoding, leaving its choice to the callbacks' createResponse.
        return thisWebViewClientCallbacks.createResponse(url, data, null);
    }
}
