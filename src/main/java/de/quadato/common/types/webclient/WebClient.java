package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Declares the callbacks a web client answers: auth challenges, the token, web config, cachable
 * and data files, and replacement responses for cache bypass, empty responses and failures.
 */
interface WebClient extends JsiOwner {
//region INTERFACE

    boolean onAuthRequest(@NonNull WebView view, @NonNull CustomWebViewClient.AuthRequestResponse response);

    @Nullable
    WebResourceResponse onBypassCache(@NonNull String uri);

    @Nullable
    WebResourceResponse onEmptyResponse();

    @Nullable
    WebResourceResponse onFailure(@NonNull String uri);

    @Nullable
    byte[] onGetCachableFile(@NonNull String uri);

    @Nullable
    String onGetDataFile(@NonNull String uri);

    @Nullable
    String onGetToken();

    @Nullable
    String onGetWebCfg();

//endregion
}
