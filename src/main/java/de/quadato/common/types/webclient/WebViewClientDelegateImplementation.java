/*
 * Forwards every WebViewClientDelegate call unchanged to one wrapped CustomWebViewClient, passing
 * the arguments through and returning that client's result. Callers holding only the delegate
 * interface can reach the client's response builders, cache and filter settings. The class keeps
 * no state beyond that one reference, so all behavior, including any call order the client needs,
 * comes from the wrapped client.
 */
package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class WebViewClientDelegateImplementation<T> implements WebViewClientDelegate<T> {

    /**
     * Set once in the constructor; each method reads it on every call instead of keeping copies of
     * the client's values.
     */
    public final CustomWebViewClient<T> webViewClient;

    /**
     * The argument is stored as given; if it is null, every later delegated call throws
     * NullPointerException.
     */
    public WebViewClientDelegateImplementation(CustomWebViewClient<T> webViewClient) {
        this.webViewClient = webViewClient;
    }

    /**
     * A null mimeType is passed through; the two-argument overload below calls the client's own
     * two-argument method.
     */
    @Override
    @Nullable
    public WebResourceResponse createResponse(String fileName,
                                              byte[] data, @Nullable String mimeType) {
        return webViewClient.createResponse(fileName, data, mimeType);
    }

    @Override
    @Nullable
    public WebResourceResponse createResponse(String resource,
                                              byte[] readFully) {
        return webViewClient.createResponse(resource, readFully);
    }

    /**
     * Each list setter hands the caller's list reference straight to the client.
     */
    @Override
    public void setIgnoreList(List<String> ignoreList) {
        webViewClient.setIgnoreList(ignoreList);
    }

    @Override
    public void setBypassCache(boolean bypass) {
        webViewClient.setBypassCache(bypass);
    }

    @Override
    public void setExcludeList(List<String> excludeList) {
        webViewClient.setExcludeList(excludeList);
    }

    @Override
    public WebResourceResponse createErrorResponse(int errorCode, String jsonResponse) {
        return webViewClient.createErrorResponse(errorCode, jsonResponse);
    }

    @Override
    public WebResourceResponse createJsonResponse(String encoding, @Nullable String data) {
        return webViewClient.createJsonResponse(encoding, data);
    }

    /**
     * May return null, exactly when the client's getCache does.
     */
    @Nullable
    @Override
    public WebViewCache getCache() {
        return webViewClient.getCache();
    }

    @Override
    public boolean isLocal(@NonNull String url) {
        return webViewClient.isLocal(url);
    }

    @Override
    public boolean isCachable(@NonNull String url) {
        return webViewClient.isCachable(url);
    }

    @Override
    public void setCustomCallback(@Nullable CustomWebViewClientCallbacks<T> customCallback) {
        webViewClient.setCustomCallback(customCallback);
    }

    @Override
    @NonNull
    public String getLocalHost() {
        return webViewClient.getLocalHost();
    }

    @Nullable
    @Override
    public String getRealm() {
        return webViewClient.getRealm();
    }

    @Override
    public void setFilterNonLocalRequests(boolean filterNonLocalRequests) {
        webViewClient.setFilterNonLocalRequests(filterNonLocalRequests);
    }

    @Override
    public void setForceLocale(boolean value) {
        webViewClient.setForceLocale(value);

    }

    @Override
    public void setWhiteList(List<String> whiteList) {
        webViewClient.setWhiteList(whiteList);
    }

    @Override
    public void setInterceptToken(boolean token) {
        webViewClient.setInterceptToken(token);
    }

    /**
     * A null host is forwarded unchanged.
     */
    @Override
    public void setLocalHost(@Nullable String mLocalHost) {
        webViewClient.setLocalHost(mLocalHost);
    }
}
