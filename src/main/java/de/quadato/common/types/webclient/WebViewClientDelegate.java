package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Operations that a custom web client delegates to: cache access, host, URL filtering, response
 * creation, and settings such as realm, lists and bypassing the cache.
 */
interface WebViewClientDelegate<T> {

    /**
     * Null when no cache is available.
     */
    @Nullable
    WebViewCache getCache();

    void setCallbacks(@Nullable CustomWebViewClientCallbacks<T> callbacks);

    @NonNull
    String getLocalHost();

    boolean isAllowedUrl(@NonNull String url);

    boolean isBlockedUrl(@NonNull String url);

    WebResourceResponse createErrorResponse(int statusCode, String message);

    WebResourceResponse createJsonResponse(String json, @Nullable String callback);

    /**
     * May return null instead of a response.
     */
    @Nullable
    WebResourceResponse createResponse(String url, byte[] data);

    @Nullable
    WebResourceResponse createResponse(String url, byte[] data, @Nullable String nullable);

    void setRealm(@Nullable String realm);

    @Nullable
    String getRealm();

    void setRebootEnabled(boolean rebootEnabled);

    void setJsEnabled(boolean jsEnabled);

    void setDebugMode(boolean enable);

    void setWhitelist(List<String> whitelist);

    void setBlacklist(List<String> blacklist);

    void setAllowedPaths(List<String> allowedPaths);

    void setBypassCache(boolean bypassCache);
}
