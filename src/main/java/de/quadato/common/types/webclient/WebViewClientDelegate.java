/*
 * Package-private contract for a web view client's helper: access to an optional WebViewCache, a
 * local host name, checks of whether a URL is local or cachable, factories for error, JSON and
 * data WebResourceResponses, and setters for request filtering, locale forcing, token
 * interception, the white, ignore and exclude lists, and cache bypass.
 */
package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

interface WebViewClientDelegate<T> {

    /**
     * May return null, so callers must cope with having no cache.
     */
    @Nullable
    WebViewCache getCache();

    void setCustomCallback(@Nullable CustomWebViewClientCallbacks<T> customCallback);

    @NonNull
    String getLocalHost();

    void setLocalHost(@Nullable String localHost);

    boolean isLocal(@NonNull String url);

    boolean isCachable(@NonNull String url);

    WebResourceResponse createErrorResponse(int statusCode, String message);

    WebResourceResponse createJsonResponse(String json, @Nullable String callback);

    @Nullable
    WebResourceResponse createResponse(String url, byte[] data);

    @Nullable
    WebResourceResponse createResponse(String url, byte[] data, @Nullable String nullable);

    @Nullable
    String getRealm();

    void setFilterNonLocalRequests(boolean filterNonLocalRequests);

    void setForceLocale(boolean forceLocale);

    void setInterceptToken(boolean interceptToken);

    void setWhiteList(List<String> whiteList);

    void setIgnoreList(List<String> ignoreList);

    void setExcludeList(List<String> excludeList);

    void setBypassCache(boolean bypassCache);
}
