package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.web.WebResponse;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.List;

/**
 * WebClient for P2P mode: the panel is not reachable by URL, so its actions travel as XMPP/KCP
 * requests (XMPPAdapter) and its static files come from the cloud's content host. Constructors
 * and options work as in IPWebClient.
 */
class P2PWebClient<T> implements WebClient, WebClientInternals<T> {
//region STATIC

    /**
     * The panel action of a URL, e.g. "https://h/content/latest/action/logsGet?x=1" gives
     * "/action/logsGet?x=1"; null for a URL that names no action.
     */
    @Nullable
    public static String actionOf(@NonNull String url) {
        final Uri uri = Uri.TryParse(url);
        if (uri == null) {
            return null;
        }
        final String pathAndQuery = uri.getPathAndQuery();
        final int index = pathAndQuery.indexOf("/action/");
        return index < 0 ? null : pathAndQuery.substring(index);
    }

    /**
     * Fetches a static file of the web interface from the content host of the profile's firmware.
     */
    @Nullable
    public static byte[] fetchStaticFile(@NonNull Profile profile, @NonNull String url) {
        try {
            final UserProfile userProfile = UserProfile.Clone(profile);
            final Uri location = MiscUtil.GetStaticResourceLocation(userProfile, url, null, userProfile.useLatestFirmwarePath());
            final WebResponse response = HttpRequestFactory.newRequest(location).getResponse();
            if (response.wasSuccessful()) {
                return response.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
//endregion

//region MEMBERS

    public final Profile profile;
    public final ConnectionMode connectionMode;
    public final List<String> ignoreList;
    public final List<String> whiteList;
    public final List<String> excludeList;
    public final String localHost;
    public final boolean forceLocale;
    public final boolean interceptToken;
    public final boolean filterNonLocalRequests;
    public final boolean bypassCache;
    /**
     * Decides whether setDelegate pushes this client's options onto a delegate.
     */
    public final boolean fromBuilder;
    public final Jsi jsi;
    @Nullable
    public WebViewClientDelegate<T> delegate;
    public CustomWebViewClientCallbacks<T> callbacks;

//endregion

//region CTOR

    public P2PWebClient(CustomWebViewClient<T> client) {
        if (client == null) {
            throw new IllegalArgumentException("webViewClient is null");
        }
        profile = client.getProfile();
        // fromBuilder still reads as false here, so the delegate keeps its own settings.
        setDelegate(new WebViewClientDelegateImplementation<>(client));
        connectionMode = ConnectionMode.P2P;
        fromBuilder = false;
        jsi = null;
        ignoreList = null;
        whiteList = null;
        excludeList = null;
        localHost = null;
        forceLocale = false;
        interceptToken = false;
        bypassCache = false;
        filterNonLocalRequests = false;
    }

    public P2PWebClient(HybridWebClientBuilderImplementation<T> builder, @Nullable CustomWebViewClientCallbacks<T> customCallbacks) {
        if (builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        callbacks = customCallbacks;
        connectionMode = builder.getConnectionMode();
        ignoreList = CollectionsUtil.GetReadOnlyList(builder.getIgnoreList());
        whiteList = CollectionsUtil.GetReadOnlyList(builder.getWhiteList());
        excludeList = CollectionsUtil.GetReadOnlyList(builder.getExcludes());
        localHost = builder.getLocalHost();
        forceLocale = builder.isForceLocale();
        interceptToken = builder.isInterceptToken();
        filterNonLocalRequests = builder.isFilterNonLocalRequests();
        bypassCache = builder.isBypassCache();
        profile = UserProfile.Clone(builder.getProfile());
        jsi = builder.getJsi();
        fromBuilder = true;
    }

//endregion

//region DELEGATE

    @Override
    public void setDelegate(@Nullable WebViewClientDelegate<T> delegate) {
        this.delegate = delegate;
        if (delegate != null && fromBuilder) {
            delegate.setIgnoreList(ignoreList);
            delegate.setWhiteList(whiteList);
            delegate.setExcludeList(excludeList);
            delegate.setLocalHost(localHost);
            delegate.setFilterNonLocalRequests(filterNonLocalRequests);
            delegate.setForceLocale(forceLocale);
            delegate.setBypassCache(bypassCache);
            delegate.setInterceptToken(interceptToken);
            delegate.setCustomCallback(callbacks);
        }
    }

//endregion

//region JSI

    @Nullable
    @Override
    public Jsi getJsi() {
        return jsi;
    }

//endregion

//region PROFILE

    @NonNull
    public Profile getProfile() {
        return profile;
    }

    @Nullable
    public String send(@NonNull String action) {
        return XMPPAdapter.TrySend(UserProfile.Clone(getProfile()), action);
    }

//endregion

//region WEBCLIENT

    @Nullable
    @Override
    public String onGetToken() {
        return XMPPAdapter.VerifyToken();
    }

    @Override
    public boolean onAuthRequest(@NonNull WebView view, @NonNull CustomWebViewClient.AuthRequestResponse response) {
        // As in IP mode: credentials only for the local host and its realm.
        if (StringUtil.Equals(response.getHost(), delegate.getLocalHost(), true)
                && StringUtil.Equals(response.getRealm(), MiscUtil.GetValueOrDefault(delegate.getRealm(), "WebPanel"))) {
            response.setUsername(getProfile().getUser());
            response.setPassword(getProfile().getPass());
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public WebResourceResponse onEmptyResponse() {
        return null;
    }

    @Nullable
    @Override
    public String onGetWebCfg() {
        return send(CustomWebViewClient.WEBCFG);
    }

    @Nullable
    @Override
    public byte[] onGetCachableFile(@NonNull String uri) {
        return delegate.getCache() != null ? fetchStaticFile(getProfile(), uri) : null;
    }

    /**
     * The web view cannot load the panel's URLs itself here: actions go through the cloud
     * connection, other files come from the content host.
     */
    @Nullable
    @Override
    public WebResourceResponse onBypassCache(@NonNull String uri) {
        final String action = actionOf(uri);
        if (action != null) {
            final String json = send(action);
            return json == null ? null : delegate.createJsonResponse(json, null);
        }
        final byte[] content = fetchStaticFile(getProfile(), uri);
        return content == null ? null : delegate.createResponse(uri, content);
    }

    @Nullable
    @Override
    public WebResourceResponse onFailure(@NonNull String url) {
        return null;
    }

    @Nullable
    @Override
    public String onGetDataFile(@NonNull String uri) {
        final String action = actionOf(uri);
        return action == null ? null : send(action);
    }

//endregion

}
