/*
 * Serves a web view delegate's callbacks in IP mode. It fetches files and the web config over HTTP
 * with Basic credentials and an X-Token header, and fills in profile credentials for matching auth
 * challenges. It is created either directly from a CustomWebViewClient, with every option off and
 * the mode fixed at IP, or from a builder whose settings it copies into final fields. setDelegate
 * pushes those copied settings onto the delegate only for builder-made instances. Several
 * callbacks simply return null.
 */
package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.HttpResponses;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IPWebClient<T> implements WebClient, WebClientInternals<T> {
//region STATIC
    @Nullable
    public static String fetchBody(Profile profile, String uri) {
        // Unlike fetchBytes, this method takes the user and password from the given profile rather
        // than from ProfilesManager.
        String token = JSONAdapter.VerifyToken();
        String user = profile.getUser();
        String password = profile.getPass();
        Map<String,String> headers = new HashMap<>();
        if(!StringUtil.IsNullOrEmpty(token)) headers.put("X-Token",token);
        Uri requestUri;
        // A parse error or any request exception ends in the catch block, which prints the stack
        // trace and returns null.
        try {
            requestUri = Uri.Parse(uri);
            HttpRequest request = HttpRequestFactory.newRequest(requestUri);
            request.getCredentials().setAuthMethod(AuthMethod.Basic);
            request.getCredentials().setUsername(user);
            request.getCredentials().setPassword(password);
            request.getHeaders().add("X-Token", token);
            HttpResponse response = request.getResponse();
            // This allows one retry. If the first response failed or was neither success nor
            // redirect, the same request is sent once more. If the first attempt fails and the
            // second succeeds, the second body is returned; if both fail, the result is null.
            if (!response.wasSuccessful() || !HttpResponses.isSuccessOrRedirect(response)) {
                response = request.getResponse();
                if (!response.wasSuccessful() || !HttpResponses.isSuccessOrRedirect(response)) {
                    return null;
                }
            }
            return response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Nullable
    public static byte[] fetchBytes(String uri) {
        Uri requestUri;
        try {
            // A malformed URI returns null before any token or credential lookup.
            requestUri = Uri.Parse(uri);
        } catch (MalformedURLException e) {
            return null;
        }
        String token = JSONAdapter.VerifyToken();
        // Credentials come from ProfilesManager's current user, not from a passed profile.
        String user = ProfilesManager.GetUser();
        String password = ProfilesManager.GetPass();
        try {
            HttpRequest request = HttpRequestFactory.newRequest(requestUri);
            request.getCredentials().setAuthMethod(AuthMethod.Basic);
            request.getCredentials().setUsername(user);
            request.getCredentials().setPassword(password);
            request.getHeaders().add("X-Token", token);
            HttpResponse response = request.getResponse();
            // This uses the same single retry as fetchBody, but each success branch converts the
            // result to bytes itself.
            if (!response.wasSuccessful() || !HttpResponses.isSuccessOrRedirect(response)) {
                response = request.getResponse();
                if (!response.wasSuccessful() || !HttpResponses.isSuccessOrRedirect(response)) {
                    return null;
                }
                String r_body = response.getBody();
                // Body text is preferred and encoded as UTF-8, and the raw content is used only
                // when getBody returns null.
                return r_body != null ? r_body.getBytes("UTF-8") : response.getContent();
            }
            String body = response.getBody();
            return body != null ? body.getBytes("UTF-8") : response.getContent();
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
     * Records which constructor ran, and setDelegate consults it before pushing settings.
     */
    public final boolean fromBuilder;
    public final Jsi jsi;
    @Nullable
    public WebViewClientDelegate<T> delegate;
    /**
     * Assigned only by the builder constructor, so it stays null for directly created clients.
     */
    public CustomWebViewClientCallbacks<T> callbacks;

//endregion

//region CTOR
//========================================================================

    public IPWebClient(CustomWebViewClient<T> client) {
        if(client == null) {
            throw new IllegalArgumentException("webViewClient is null");
        }
        profile = client.getProfile();
        // fromBuilder is not yet assigned at this point, so setDelegate reads its default false
        // and pushes no settings to the new delegate.
        setDelegate(new WebViewClientDelegateImplementation<>(client));
        connectionMode = ConnectionMode.IP;
        fromBuilder = false;
        jsi = null;
        ignoreList=null;
        whiteList=null;
        excludeList=null;
        localHost=null;
        forceLocale=false;
        interceptToken=false;
        bypassCache=false;
        filterNonLocalRequests =false;
    }

    /**
     * No delegate is created here. It stays null until setDelegate is called, and that call then
     * applies the copied settings.
     */
    public IPWebClient(HybridWebClientBuilderImplementation<T> builder, @Nullable CustomWebViewClientCallbacks<T> customCallbacks) {
        if(builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        callbacks = customCallbacks;
        connectionMode = builder.getConnectionMode();
        // The builder's lists are wrapped read-only again, so this client's lists are fixed at
        // construction.
        ignoreList = CollectionsUtil.GetReadOnlyList(builder.getIgnoreList());
        whiteList = CollectionsUtil.GetReadOnlyList(builder.getWhiteList());
        excludeList = CollectionsUtil.GetReadOnlyList(builder.getExcludes());
        localHost = builder.getLocalHost();
        forceLocale = builder.isForceLocale();
        interceptToken = builder.isInterceptToken();
        filterNonLocalRequests = builder.isFilterNonLocalRequests();
        bypassCache = builder.isBypassCache();
        // This stores a UserProfile.Clone of the builder's profile instead of the builder's own
        // WebProfile object.
        profile = UserProfile.Clone(builder.getProfile());
        jsi = builder.getJsi();
        fromBuilder = true;
    }

//endregion

//region DELEGATE


    @Override
    public void setDelegate(@Nullable WebViewClientDelegate<T> delegate) {
        this.delegate = delegate;
        // Settings are pushed only when a delegate is given to a builder-made client. Passing null
        // just clears the reference.
        if (delegate!= null && fromBuilder) {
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
//endregion

    //region WEBCLIENT

    @Nullable
    @Override
    public String onGetToken() {
        // The token is fetched on every call rather than stored.
        return JSONAdapter.VerifyToken();
    }
    @Override
    public boolean onAuthRequest(@NonNull WebView view, @NonNull CustomWebViewClient.AuthRequestResponse response) {
        // Credentials are supplied only when the challenge host matches the delegate's local host
        // and the realm matches the delegate's realm, or "WebPanel" if the delegate reports none.
        // Returning false leaves the challenge unanswered by this client.
        if (StringUtil.Equals(response.getHost(), delegate.getLocalHost(), true)
                && StringUtil.Equals(response.getRealm(), MiscUtil.GetValueOrDefault(delegate.getRealm(),"WebPanel"))) {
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
        // The URI is built from a clone of the profile with the webCfgGet action path, then
        // fetched with the profile's own credentials.
        String requestUri = UserProfile.Clone(getProfile()).buildUri("/action/webCfgGet");
        return fetchBody(getProfile(), requestUri);
    }
    @Nullable
    @Override
    public byte[] onGetCachableFile(@NonNull String uri) {
        // A network fetch happens only when the delegate has a cache, and without one the result
        // is null at once.
        return delegate.getCache() != null ? fetchBytes(uri) : null;
    }
    @Nullable
    @Override
    public WebResourceResponse onBypassCache(@NonNull String uri) {
        return null;
    }
    @Nullable
    @Override
    public WebResourceResponse onFailure(@NonNull String url) {
        return null;
    }

    @Nullable
    @Override
    public String onGetDataFile(@NonNull String uri) {
        return null;
    }

//endregion

}
