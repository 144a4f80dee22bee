/*
 * Builds the WebView clients used by fragments and views and sets the default request handling
 * wrapped around caller callbacks. The factory methods clone the profile, pick an IP or P2P client
 * from the connection mode, and install FragmentDefaultImplementation or ViewDefaultImplementation
 * depending on the instance's runtime type. Each default implementation first asks the wrapped
 * callbacks and uses their non-null answer; only then does it apply its own rules for data: URLs,
 * the loaded.htm marker page and non-local URLs. Builder and HybridBuilder collect settings and
 * call the factory methods in build(). HybridWebViewClientSelector hands a hybrid client its
 * IP-side or P2P-side WebClient per request.
 */
package de.quadato.common.types.webclient;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.threading.weak.WeakRunnable2;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.lupusec.WebResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static factory methods and nested types; it keeps no state of its own.
 */
public final class WebViewClientFactory {

    /**
     * Default callbacks installed when the client's instance is a fragment; onHandleRequest casts
     * the instance to the fragment base class, so it must only wrap clients whose instance has
     * that type, as the factory methods ensure.
     */
    public static class FragmentDefaultImplementation<T> implements CustomWebViewClientCallbacks<T> {
        public static final String TAG = "FragmentDefaultImplementation";

        /**
         * Caller callbacks consulted first in every decision method; may be null, in which case
         * only the built-in rules apply.
         */
        public final CustomWebViewClientCallbacks<T> callbacks;

        public FragmentDefaultImplementation(@Nullable CustomWebViewClientCallbacks<T> callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Returns TRUE when the request is taken over, FALSE for data: URLs, and null when no rule
         * matched, leaving the decision to the caller.
         */
        @Nullable
        @Override
        public Boolean onShouldHandleRequest(@NonNull CustomWebViewClient<T> self,
                                             @Nullable T instance,
                                             @NonNull WebView view,
                                             @NonNull String urlString) {
            @Nullable Boolean result = null;

            // A non-null answer from the wrapped callbacks wins, so callers can override each
            // built-in rule below.
            if (this.callbacks != null) {
                result = this.callbacks.onShouldHandleRequest(self, instance, view, urlString);
            }

            if (result != null) {
                return result;
            }

            // data: URLs are checked before loaded.htm, so a data: URL ending in loaded.htm still
            // yields FALSE.
            if (urlString.startsWith("data:")) {
                return false;
            }
            if (urlString.endsWith("loaded.htm")) {
                return true;
            }
            // A URL that is non-local, filtered and not whitelisted is handed to openExternalUrl
            // and reported as handled so the WebView does not load it; with filtering off, such
            // URLs fall through to null.
            if (!self.isLocal(urlString) && self.isFilterNonLocalRequests()) {
                if (!self.isInWhitelist(urlString)) {
                    openExternalUrl(urlString, self.getProfile());
                    return true;
                }
            }

            return null;
        }

        /**
         * Produces a response for an intercepted request, or null to let the request go on
         * normally; startTime is the caller's load start in milliseconds.
         */
        @Override
        public @Nullable WebResourceResponse onHandleRequest(@NonNull CustomWebViewClient<T> self, @Nullable T instance, @NonNull WebView view, @NonNull String urlString, long startTime) {
            @Nullable WebResourceResponse result = null;
            if (this.callbacks != null) {
                result = this.callbacks.onHandleRequest(self, instance, view, urlString, startTime);
            }

            if (result != null) {
                return result;
            }

            // Copied into a final local so the anonymous runnable below can capture it.
            final long start = startTime;

            // The marker-page handling needs the instance because it posts through the fragment;
            // with a null instance only the external URL filter runs.
            if (instance != null) {
                // On the loaded.htm marker page, the fragment clears the nearest BusyLayout
                // ancestor on its own thread via postSafe, and the rendered-hook JavaScript is
                // posted to the WebView separately; both hold only weak references.
                if (urlString.startsWith("data:")) {
                    return null;
                }
                else if (urlString.endsWith("loaded.htm")) {
                    ((LupusFragment)instance).postSafe(new WeakRunnable2<T, WebView>(instance, view) {
                        @Override
                        public void run(@Nullable T instance, @Nullable WebView view) {
                            TimeSpan duration = TimeSpan.FromMilliseconds(System.currentTimeMillis() - start);

                            // Walks up from the WebView to the first BusyLayout parent; if none
                            // exists the busy state is left as it is.
                            BusyLayout busyLayout = ViewUtil.GetParentViewOfType(BusyLayout.class, view);
                            if (busyLayout != null) {
                                busyLayout.setBusy(false);
                            }
                        }
                    });

                    // The command is read again into a final local for the runnable; with a null
                    // or empty command nothing is evaluated.
                    if (!StringUtil.IsNullOrEmpty(self.getOnRenderedJsCommand())) {
                        final String onRenderedJsCommand = self.getOnRenderedJsCommand();

                        // Posted rather than run directly because evaluateJavascript must run on
                        // the WebView's thread and this method is called from the
                        // request-interception path.
                        view.post(new SelfDisposingWeakRunnable<WebView>(view) {
                            @Override
                            public void run(@NonNull WebView subject) {
                                subject.evaluateJavascript(onRenderedJsCommand, null);
                            }
                        });
                    }

                    // The marker page is answered with an empty response, so it is never fetched.
                    return self.createEmptyResponse();
                }
            }
            // Same external URL rule as in onShouldHandleRequest, but answered with an empty
            // response instead of a flag.
            if (!self.isLocal(urlString) && self.isFilterNonLocalRequests()) {
                if (!self.isInWhitelist(urlString)) {
                    openExternalUrl(urlString, self.getProfile());
                    return self.createEmptyResponse();
                }
            }
            return null;
        }

        /**
         * The response builders all delegate to WebResponses, passing this implementation as the
         * first argument.
         */
        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes) {
            return WebResponses.createResponse(this, url, rawBytes);
        }

        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes, String nodeListJson) {
            return WebResponses.contentResponse(this, url, rawBytes, nodeListJson);
        }

        @Override
        public WebResourceResponse createJsonResponse(String requestedUrl, String json) {
            return WebResponses.jsonResponse(this, requestedUrl, json);
        }

        @Override
        public WebResourceResponse createJsonResponse(byte[] responseBytes) {
            return WebResponses.jsonBytesResponse(this, responseBytes);
        }

        @Override
        public WebResourceResponse createErrorResponse(int code, String message) {
            return WebResponses.errorResponse(this, code, message);
        }

        /**
         * Decides whether a blocked URL is opened in the system browser. A URL without a last path
         * segment always opens; two hard-coded hosts are dropped; a shop host and certain file
         * names have special rules; the remaining URLs open only in debuggable builds. Any
         * exception is printed and swallowed.
         */
        public static void openExternalUrl(String urlString, Profile profile) {
            try {
                Uri uri = Uri.parse(urlString);

                if (uri != null) {
                    String path = uri.getLastPathSegment();
                    boolean ignore = false;
                    if (path == null) {
                        MiscUtil.StartWebBrowser(urlString);
                    } else {
                        // hosts that are always ignored
                        if (StringUtil.Contains(urlString, "gstatic.com", true)) {
                            return;
                        } else if (StringUtil.Contains(urlString, "netatmo.com", true)) {
                            return;
                        }
                        String domain = uri.getHost();
                        // Safe to index 0 here because a non-null last segment implies at least
                        // one path segment.
                        String firstSegment = uri.getPathSegments().get(0);

                        // For the hard-coded shop host with first segment shop, only pages ending
                        // in .html open; e.g. /shop/item.html opens, /shop/cart is dropped, and
                        // either way no further rule runs.
                        if (StringUtil.Equals(domain, "www.shop.example", true)) {
                            if ("shop".equals(firstSegment)) {
                                if (path.endsWith(".html")) {
                                    ignore = false;
                                } else {
                                    ignore = true;
                                }

                                if (!ignore) {
                                    MiscUtil.StartWebBrowser(urlString);
                                }

                                return;
                            }
                        }

                        // Matches the last path segment exactly and case-sensitively, so
                        // getPNotes.php opens nothing while getPNotes.PHP falls to default.
                        switch (path) {
                            case "getPNotes.php":
                            case "aftersale.php":
                            case "version":
                                ignore = true;
                                break;
                            case "getAuthCode":
                                // opens the page on the profile's host with the profile's credentials as basic authentication
                                if (!StringUtil.Equals(domain, profile.getHost(), true)) {
                                    // The profile's credentials are sent only to the profile's own
                                    // host; for any other host this path is dropped.
                                    ignore = true;
                                    break;
                                }
                                // The Basic header is built from the profile's user and password
                                // and passed to the browser start together with the URL.
                                Map<String, String> map = new HashMap<>();
                                map.put("Authorization", "Basic " + StringUtil.GetBasicAuthentification(profile.getUser(), profile.getPass()));

                                MiscUtil.StartWebBrowser(urlString, map);
                                return;
                            default:
                                ignore = false;
                                break;
                        }

                        // Default-case URLs reach the browser only when the application is
                        // debuggable; in other builds they are dropped silently.
                        if (!ignore) {
                            if (ApplicationContextProvider.IsDebugable()) {
                                MiscUtil.StartWebBrowser(urlString);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Errors from parsing or starting the browser are printed and not rethrown, so
                // request handling goes on.
                ex.printStackTrace();
            }
        }

        public static String getTag() {
            return TAG;
        }
    }
    /**
     * Default callbacks installed when the instance is a View; unlike the fragment variant it does
     * not cast the instance and finishes the marker page through a delayed Injector.
     */
    public static class ViewDefaultImplementation<T> implements CustomWebViewClientCallbacks<T> {
        public static final String TAG = "ViewDefaultImplementation";

        public final CustomWebViewClientCallbacks<T> callbacks;

        public ViewDefaultImplementation(@Nullable CustomWebViewClientCallbacks<T> callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Same rules and order as the fragment variant: wrapped callbacks first, then data:,
         * loaded.htm and the external URL filter.
         */
        @Nullable
        @Override
        public Boolean onShouldHandleRequest(@NonNull CustomWebViewClient<T> self,
                                             @Nullable T instance,
                                             @NonNull WebView view,
                                             @NonNull String urlString) {
            @Nullable Boolean result = null;

            if (this.callbacks != null) {
                result = this.callbacks.onShouldHandleRequest(self, instance, view, urlString);
            }

            if (result != null) {
                return result;
            }

            if (urlString.startsWith("data:")) {
                return false;
            }

            if (urlString.endsWith("loaded.htm")) {
                return true;
            }
            if (!self.isLocal(urlString) && self.isFilterNonLocalRequests()) {
                if (!self.isInWhitelist(urlString)) {
                    openExternalUrl(urlString, self.getProfile());
                    return true;
                }
            }

            return null;
        }

        @Override
        public @Nullable WebResourceResponse onHandleRequest(@NonNull CustomWebViewClient<T> self, @Nullable T instance, @NonNull WebView view, @NonNull String urlString, long startTime) {
            @Nullable WebResourceResponse result = null;
            if (this.callbacks != null) {
                result = this.callbacks.onHandleRequest(self, instance, view, urlString, startTime);
            }

            if (result != null) {
                return result;
            }

            // No data: check here, so a data: URL ending in loaded.htm gets the empty response in
            // this variant.
            if (instance != null) {
                if (urlString.endsWith("loaded.htm")) {
                    // Delays the Injector by 150 ms before running the rendered hook and clearing
                    // the busy state; the Injector holds the client and view weakly, so a
                    // discarded view is not kept alive.
                    view.postDelayed(new Injector((CustomWebViewClient<? extends View>)self, view), 150);

                    return self.createEmptyResponse();
                }
            }
            if (!self.isLocal(urlString) && self.isFilterNonLocalRequests()) {
                if (!self.isInWhitelist(urlString)) {
                    openExternalUrl(urlString, self.getProfile());
                    return self.createEmptyResponse();
                }
            }
            return null;
        }

        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes) {
            return WebResponses.createResponse(this, url, rawBytes);
        }

        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes, String nodeListJson) {
            return WebResponses.contentResponse(this, url, rawBytes, nodeListJson);
        }

        @Override
        public WebResourceResponse createJsonResponse(String requestedUrl, String json) {
            return WebResponses.jsonResponse(this, requestedUrl, json);
        }

        @Override
        public WebResourceResponse createJsonResponse(byte[] responseBytes) {
            return WebResponses.jsonBytesResponse(this, responseBytes);
        }

        @Override
        public WebResourceResponse createErrorResponse(int code, String message) {
            return WebResponses.errorResponse(this, code, message);
        }

        /**
         * Runs once on the WebView's thread after the marker page: evaluates the client's
         * rendered-hook JavaScript and clears the nearest BusyLayout ancestor.
         */
        public static class Injector extends SelfDisposingWeakRunnable2<CustomWebViewClient<? extends View>, WebView> {
            public Injector(CustomWebViewClient<? extends View> clientArg, WebView viewArg) {
                super(clientArg, viewArg);
            }

            @Override
            public void run(@Nullable CustomWebViewClient<? extends View> client, @Nullable WebView view) {
                String jsCommand = null;

                if (client != null) {
                    // startTime is nullable here; the elapsed time is only computed when a start
                    // was recorded.
                    if (client.startTime != null) {
                        TimeSpan duration = TimeSpan.FromMilliseconds(System.currentTimeMillis() - client.startTime);
                    }
                    jsCommand = client.getOnRenderedJsCommand();
                }

                // With the view gone nothing runs; with the client gone the busy state is still
                // cleared but no JavaScript is evaluated.
                if (view != null) {
                    if (!StringUtil.IsNullOrEmpty(jsCommand)) {
                        view.evaluateJavascript(jsCommand, null);
                    }

                    BusyLayout busyLayout = ViewUtil.GetParentViewOfType(BusyLayout.class, view);
                    if (busyLayout != null) {
                        busyLayout.setBusy(false);
                    }
                }
            }
        }

        /**
         * Simpler browser rule than the fragment variant: no shop-host or credential handling, and
         * any exception is swallowed without output.
         */
        public static void openExternalUrl(String urlString, Profile profile) {
            try {
                // hosts that are always ignored
                if (StringUtil.Contains(urlString, "gstatic.com", true)) {
                    return;
                } else if (StringUtil.Contains(urlString, "netatmo.com", true)) {
                    return;
                }

                // The host check runs on the raw string before parsing, so those hosts are dropped
                // even if parsing fails.
                Uri uri = Uri.parse(urlString);

                if (uri != null) {
                    String path = uri.getLastPathSegment();
                    boolean ignore = false;
                    if (path == null) {
                        MiscUtil.StartWebBrowser(urlString);
                    } else {
                        // Only getPNotes.php and version are dropped; aftersale.php, unlike the
                        // fragment variant, falls to default and opens in debuggable builds.
                        switch (path) {
                            case "getPNotes.php":
                            case "version":
                                ignore = true;
                                break;
                            default:
                                ignore = false;
                                break;
                        }

                        if (!ignore) {
                            if (ApplicationContextProvider.IsDebugable()) {
                                MiscUtil.StartWebBrowser(urlString);
                            }
                        }
                    }
                }
            } catch (Exception ex) {}
        }

        public static String getTag() {
            return TAG;
        }
    }

    /**
     * Untyped entry point for callers holding raw types, such as Builder.build; it forwards to the
     * generic overload with Object as type argument.
     */
    public static CustomWebViewClient createRawWebViewClient(Profile profile, Object instance, boolean useCache, CustomWebViewClientCallbacks callbacks, ConnectionMode connectionMode) {
        return WebViewClientFactory.<Object>createWebViewClient(profile, instance, useCache, callbacks, connectionMode);
    }

    /**
     * Throws IllegalArgumentException for a null profile or instance; the returned client works on
     * a clone of the profile.
     */
    public static <T> CustomWebViewClient<T> createWebViewClient(Profile profile, T instance, boolean useCache, @Nullable CustomWebViewClientCallbacks<T> callbacks, @Nullable ConnectionMode connectionMode) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null.");
        }
        if (instance == null) {
            throw new IllegalArgumentException("instance is null.");
        }

        // Cloning keeps later changes to the caller's profile from reaching the client.
        UserProfile newProfile = UserProfile.Clone(profile);
        CustomWebViewClient<T> client;

        // An explicit mode wins; otherwise the clone's isP2P() picks it, e.g. a null mode with
        // isP2P() true gives P2P.
        connectionMode = MiscUtil.GetValueOrDefault(connectionMode, newProfile.isP2P() ? ConnectionMode.P2P : ConnectionMode.IP);

        // Any mode other than P2P, including IP, yields the IP client.
        if (connectionMode == ConnectionMode.P2P) {
            client = new CustomP2PWebViewClient<>(instance, newProfile, useCache);
        }
        else {
            client = new CustomIPWebViewClient<>(instance, newProfile, useCache);
        }

        // Fragments and Views get their default implementation wrapping the callbacks; any other
        // instance type gets the callbacks as they are, which may be null, so no built-in rules
        // apply.
        if (instance instanceof LupusFragment) {
            client.setCustomCallback(new FragmentDefaultImplementation(callbacks));
        } else if (instance instanceof View) {
            client.setCustomCallback(new ViewDefaultImplementation(callbacks));
        } else {
            client.setCustomCallback(callbacks);
        }
        return client;
    }

    /**
     * Untyped entry point used by HybridBuilder.build; forwards to the generic overload with
     * Object as type argument.
     */
    public static CustomWebViewClient createRawHybridWebViewClient(Object instance,
                                                                   UserProfile profile,
                                                                   HybridWebClientBuilderImplementation ipParams,
                                                                   HybridWebClientBuilderImplementation p2pParams,
                                                                   boolean useCache) {
        return WebViewClientFactory.<Object>createHybridWebViewClient(instance, profile, ipParams, p2pParams, useCache);
    }

    /**
     * Builds one hybrid client plus two WebClients, one per parameter set, and joins them through
     * a HybridWebViewClientSelector. All four arguments are required and throw
     * IllegalArgumentException when null.
     */
    public static <T> CustomWebViewClient<T> createHybridWebViewClient(T instance, UserProfile profile, HybridWebClientBuilderImplementation<T> ipParams, HybridWebClientBuilderImplementation<T> p2pParams, boolean useCache) {
        if (instance == null) {
            throw new IllegalArgumentException("instance is null.");
        }
        if (profile == null) {
            throw new IllegalArgumentException("profile is null.");
        }
        if (ipParams == null) {
            throw new IllegalArgumentException("ipParams is null.");
        }
        if (p2pParams == null) {
            throw new IllegalArgumentException("p2pParams is null.");
        }

        CustomHybridWebViewClient<T> client;

        // Only the true case passes the flag; false uses the constructor without it.
        if (useCache) {
            client = new CustomHybridWebViewClient<>(instance, profile, useCache);
        } else {
            client = new CustomHybridWebViewClient<>(instance, profile);
        }

        WebClient ipClient;
        WebClient p2pClient;

        // The first side's class follows its own parameters' mode, not its name: ipParams set to
        // P2P yields a P2PWebClient. Its callbacks are wrapped by the same instance-type rule as
        // createWebViewClient.
        if (instance instanceof LupusFragment) {
            FragmentDefaultImplementation<T> implementation = new FragmentDefaultImplementation<T>(ipParams.getCustomCallback());
            if (ipParams.getConnectionMode() == ConnectionMode.IP) {
                ipClient = new IPWebClient(ipParams, implementation);
            } else {
                ipClient = new P2PWebClient(ipParams, implementation);
            }
        } else if (instance instanceof View) {
            ViewDefaultImplementation<T> implementation = new ViewDefaultImplementation<>(ipParams.getCustomCallback());
            if (ipParams.getConnectionMode() == ConnectionMode.IP) {
                ipClient = new IPWebClient(ipParams, implementation);
            } else {
                ipClient = new P2PWebClient(ipParams, implementation);
            }
        } else {
            if (ipParams.getConnectionMode() == ConnectionMode.IP) {
                ipClient = new IPWebClient(ipParams, ipParams.getCustomCallback());
            } else {
                ipClient = new P2PWebClient(ipParams, ipParams.getCustomCallback());
            }
        }

        // Same choice for the second parameter set, with its own callbacks and mode.
        if (instance instanceof LupusFragment) {
            FragmentDefaultImplementation<T> implementation = new FragmentDefaultImplementation<T>(p2pParams.getCustomCallback());
            if (p2pParams.getConnectionMode() == ConnectionMode.IP) {
                p2pClient = new IPWebClient(p2pParams, implementation);
            } else {
                p2pClient = new P2PWebClient(p2pParams, implementation);
            }
        } else if (instance instanceof View) {
            ViewDefaultImplementation<T> implementation = new ViewDefaultImplementation<>(p2pParams.getCustomCallback());
            if (p2pParams.getConnectionMode() == ConnectionMode.IP) {
                p2pClient = new IPWebClient(p2pParams, implementation);
            } else {
                p2pClient = new P2PWebClient(p2pParams, implementation);
            }
        } else {
            if (p2pParams.getConnectionMode() == ConnectionMode.IP) {
                p2pClient = new IPWebClient(p2pParams, p2pParams.getCustomCallback());
            } else {
                p2pClient = new P2PWebClient(p2pParams, p2pParams.getCustomCallback());
            }
        }


        // The selector must be set before the client is used, since it supplies the WebClient for
        // each connection mode.
        client.setClientSelector(new HybridWebViewClientSelector(client, ipClient, p2pClient));

        return client;
    }

    /**
     * Mutable settings collected by fluent setters; build() passes them to createRawWebViewClient
     * and then applies the optional lists and flags to the client.
     */
    public static final class Builder<T> implements BuilderParameters<T>, ClientParameters, WebViewClientBuilder<T> {
        public final UserProfile profile;
        /**
         * Defaults used when no setter is called: cache on, token interception on, non-local
         * filtering on, forced locale on.
         */
        public boolean useCache = true;
        public String localHost = null;
        /**
         * Only takes effect together with a custom ignore list; see build().
         */
        public boolean defaultIgnoreList = false;
        public boolean interceptToken = true;
        public boolean filterNonLocalRequests = true;
        public boolean forceLocale = true;
        public List<String> whiteList;
        public List<String> excludeList;

        /**
         * Null means the profile's isP2P() decides the mode at build time.
         */
        public ConnectionMode connectionMode = null;
        public CustomWebViewClientCallbacks<T> customCallback;
        public List<String> customIgnoreList;

        public Jsi jsi = null;

        /**
         * The builder keeps its own clone, so later changes to the passed profile do not affect
         * it.
         */
        public Builder(Profile profile) {
            this.profile = UserProfile.Clone(profile);
        }

        /**
         * Sets the connection mode
         *
         * @param connectionMode
         *      the connection mode. If null (default) take value on the profile.isP2P()
         *
         * */
        @Override
        public @NonNull Builder<T> overrideConnectionMode(ConnectionMode connectionMode) {
            // Null is ignored, so once a mode is set it cannot be reset to the profile default
            // through this method.
            if (connectionMode != null) {
                this.connectionMode = connectionMode;
            }

            return this;
        }

        @Override
        public @NonNull Builder<T> setCustomCallback(CustomWebViewClientCallbacks<T> customCallback) {
            this.customCallback = customCallback;

            return this;
        }

        @Override
        public @NonNull Builder<T> setCustomIgnoreList(List<String> customIgnoreList) {
            this.customIgnoreList = customIgnoreList;

            return this;
        }

        @Override
        public @NonNull Builder<T> setDefaultIgnoreList(boolean defaultIgnoreList) {
            this.defaultIgnoreList = defaultIgnoreList;

            return this;
        }

        @Override
        public @NonNull Builder<T> setExcludes(@Nullable List<String> excludes) {
            // Non-null lists are stored as a read-only view; null clears the exclusions.
            if (excludes == null) {
                this.excludeList = null;
            } else {
                this.excludeList = CollectionsUtil.GetReadOnlyList(excludes);
            }

            return this;
        }

        @Override
        public @NonNull Builder<T> setFilterNonLocalRequests(boolean filterNonLocalRequests) {
            this.filterNonLocalRequests = filterNonLocalRequests;

            return this;
        }

        @Override
        public @NonNull Builder<T> setForceLocale(boolean forceLocale) {
            this.forceLocale = forceLocale;

            return this;
        }

        @Override
        public @NonNull Builder<T> setInterceptToken(boolean interceptToken) {
            this.interceptToken = interceptToken;

            return this;
        }

        @Override
        public @NonNull Builder<T> setLocalHost(String localHost) {
            // Null is ignored, so a local host set earlier stays in place.
            if (localHost != null) {
                this.localHost = localHost;
            }

            return this;
        }

        @Override
        public @NonNull Builder<T> setWhiteList(List<String> whiteList) {
            this.whiteList = whiteList;

            return this;
        }

        @Override
        public @NonNull Builder<T> useCache(boolean useCache) {
            this.useCache = useCache;

            return this;
        }

        @Override
        public @NonNull BuilderParameters<T> setJsi(@Nullable Jsi jsi) {
            this.jsi = jsi;

            return this;
        }

        @Override
        public @NonNull CustomWebViewClient<T> build(T instance) {
            // A non-null instance is required; createWebViewClient throws IllegalArgumentException
            // otherwise.
            CustomWebViewClient<T> client = WebViewClientFactory.createRawWebViewClient(this.profile, instance, this.useCache, this.customCallback, this.connectionMode);
            // The ignore list is only replaced when a custom list exists. Example:
            // defaultIgnoreList true with custom list [a] gives the union of the session ignore
            // list and [a]; with it false the result is just [a].
            if (this.customIgnoreList != null) {
                Collection<String> ignoreList = this.defaultIgnoreList ? CustomWebViewClient.GetSessionIgnoreList() : new ArrayList<String>();
                client.setIgnoreList(CollectionsUtil.Union(ignoreList, this.customIgnoreList));
            }
            if (this.whiteList != null) {
                client.setWhiteList(this.whiteList);
            }
            if (this.excludeList != null) {
                client.setExcludeList(this.excludeList);
            }
            if (this.jsi != null) {
                client.setJsi(this.jsi);
            }
            // These four are always applied, so the builder's defaults overwrite whatever the
            // client set in its constructor; localHost may be null here.
            client.setInterceptToken(this.interceptToken);
            client.setFilterNonLocalRequests(this.filterNonLocalRequests);
            client.setForceLocale(this.forceLocale);
            client.setLocalHost(this.localHost);

            return client;
        }
    }

    /**
     * Collects settings for a hybrid client as two parameter sets, one per connection mode; shared
     * setters write the same value to both, while ip() and p2p() give access for per-side
     * settings.
     */
    public static final class HybridBuilder<T> implements ClientParameters, WebViewClientBuilder<T> {
        public final UserProfile profile;
        public boolean useCache = true;

        public final HybridWebClientBuilderImplementation<T> ipBuilder;
        public final HybridWebClientBuilderImplementation<T> p2pBuilder;

        /**
         * Both parameter sets are created from the same profile clone, one in IP mode and one in
         * P2P mode.
         */
        public HybridBuilder(Profile profile) {
            this.profile = UserProfile.Clone(profile);
            this.ipBuilder = new HybridWebClientBuilderImplementation<>(this.profile, ConnectionMode.IP);
            this.p2pBuilder = new HybridWebClientBuilderImplementation<>(this.profile, ConnectionMode.P2P);

            // When ProfilesManager reports the original connection as P2P, the P2P side takes host
            // and port from the stored profile with the same UId; a profile not stored there
            // throws IllegalArgumentException.
            if (ProfilesManager.IsOriginallyP2P()) {
                Profile originalProfile = ProfilesManager.GetByUId(profile.getUId());
                if (originalProfile == null) {
                    throw new IllegalArgumentException("The provided profile is not stored in ProfilesManager");
                }
                p2pBuilder.getProfile().setHost(originalProfile.getHost());
                p2pBuilder.getProfile().setPort(originalProfile.getPort());
            }
        }

        /**
         * Each shared setter forwards the same value to both sides, so a later call through ip()
         * or p2p() can still change one side alone.
         */
        public @NonNull HybridBuilder<T> setCustomCallback(CustomWebViewClientCallbacks<T> customCallback) {
            this.ipBuilder.setCustomCallback(customCallback);
            this.p2pBuilder.setCustomCallback(customCallback);

            return this;
        }

        public @NonNull HybridBuilder<T> setCustomIgnoreList(List<String> customIgnoreList) {
            this.ipBuilder.setCustomIgnoreList(customIgnoreList);
            this.p2pBuilder.setCustomIgnoreList(customIgnoreList);

            return this;
        }

        public @NonNull HybridBuilder<T> setDefaultIgnoreList(boolean defaultIgnoreList) {
            this.ipBuilder.setDefaultIgnoreList(defaultIgnoreList);
            this.p2pBuilder.setDefaultIgnoreList(defaultIgnoreList);

            return this;
        }

        public @NonNull HybridBuilder<T> setExcludes(@Nullable List<String> excludes) {
            this.ipBuilder.setExcludes(excludes);
            this.p2pBuilder.setExcludes(excludes);

            return this;
        }

        public @NonNull HybridBuilder<T> setFilterNonLocalRequests(boolean filterNonLocalRequests) {
            this.ipBuilder.setFilterNonLocalRequests(filterNonLocalRequests);
            this.p2pBuilder.setFilterNonLocalRequests(filterNonLocalRequests);

            return this;
        }

        public @NonNull HybridBuilder<T> setForceLocale(boolean forceLocale) {
            this.ipBuilder.setForceLocale(forceLocale);
            this.p2pBuilder.setForceLocale(forceLocale);

            return this;
        }

        public @NonNull HybridBuilder<T> setInterceptToken(boolean interceptToken) {
            this.ipBuilder.setInterceptToken(interceptToken);
            this.p2pBuilder.setInterceptToken(interceptToken);

            return this;
        }

        public @NonNull HybridBuilder<T> setWhiteList(List<String> whiteList) {
            this.ipBuilder.setWhiteList(whiteList);
            this.p2pBuilder.setWhiteList(whiteList);

            return this;
        }

        /**
         * The cache flag is kept here rather than on the parameter sets, because it is passed to
         * the hybrid client itself in build().
         */
        @Override
        public @NonNull HybridBuilder<T> useCache(boolean useCache) {
            this.useCache = useCache;

            return this;
        }

        @Override
        public @NonNull CustomWebViewClient<T> build(T instance) {
            return WebViewClientFactory.createRawHybridWebViewClient(instance, this.profile, this.ipBuilder, this.p2pBuilder, this.useCache);
        }

        /**
         * Returns the live IP parameter set; changes made through it are used by the next build().
         */
        public @NonNull HybridWebClientBuilder<T> ip() {
            return this.ipBuilder;
        }

        public @NonNull HybridWebClientBuilder<T> p2p() {
            return this.p2pBuilder;
        }
    }

    /**
     * Maps a connection mode to the matching WebClient of a hybrid client.
     */
    public static class HybridWebViewClientSelector extends WebClientSelector {
        public WebClient ipClient;
        public WebClient p2pClient;

        public HybridWebViewClientSelector(CustomHybridWebViewClient<?> owner, WebClient ipClient, WebClient p2pClient) {
            // Registers with the owner's selector target, passed on to the WebClientSelector
            // constructor.
            super(owner.getClientSelectorTarget());

            this.ipClient = ipClient;
            this.p2pClient = p2pClient;
        }

        @Override
        public void dispose() {
            // Each WebClient is disposed and cleared only if it implements Disposable; evaluate
            // returns null for a side cleared here.
            if (this.ipClient instanceof Disposable) {
                ((Disposable)this.ipClient).dispose();
                this.ipClient = null;
            }
            if (this.p2pClient instanceof Disposable) {
                ((Disposable)this.p2pClient).dispose();
                this.p2pClient = null;
            }
            super.dispose();
        }

        @Override
        public WebClient evaluate(@NonNull Profile profile, @NonNull ConnectionMode connectionMode) {
            // The profile argument is not consulted; any mode other than IP selects the P2P-side
            // client.
            return connectionMode == ConnectionMode.IP ? ipClient : p2pClient;
        }
    }
}
