/*
 * Decides, for each URL a WebView loads or navigates to, whether the WebView fetches it itself or
 * is handed a response built here from content that subclasses supply. shouldInterceptRequest
 * drops excluded URLs, records a start time, and gives the optional callbacks the first chance to
 * answer. Otherwise onHandleRequest checks, in order: the login endpoint, the reboot page, the
 * token and web-config endpoints, the ignore list and whitelist with local-host filtering, the
 * byte cache, and local data files. The create helpers wrap the bytes or strings returned by the
 * abstract on hooks into WebResourceResponse objects. The three URL lists, the flags, the cache
 * and startTime are mutable fields read on every request, and dispose releases the owner
 * reference, the callbacks and the cache.
 */
package de.quadato.common.types.webclient;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.webkit.WebViewClientCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.threading.PredicateCallable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.Attachable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the owner object, which is held only weakly in reference. Subclasses implement the abstract
 * on hooks that deliver content, credentials and empty or failure responses.
 */
public abstract class CustomWebViewClient<T> extends WebViewClientCompat implements Attachable, WebClientParameters, Disposable {
    /**
     * Mutable carrier handed to onAuthRequest. Host and realm are fixed from the WebView's HTTP
     * auth challenge, while username and password stay null until the subclass sets them. If both
     * are left null, onReceivedHttpAuthRequest falls back to the profile's credentials for the
     * local host.
     */
    public static class AuthRequestResponseImplementation implements AuthRequestResponse {
        public String username;
        public String password;
        public final String host;
        public final String realm;

        public AuthRequestResponseImplementation(String host, String realm) {
            this.host = host;
            this.realm = realm;
        }

        @NonNull
        @Override
        public String getHost() {
            return host;
        }

        @Nullable
        @Override
        public String getPassword() {
            return password;
        }

        @NonNull
        @Override
        public String getRealm() {
            return realm;
        }

        @Nullable
        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Posted by dispatchReboot onto the view's message queue, so invokeRebooting runs on the
     * view's thread instead of the WebView request thread that detected the reboot page.
     */
    public static class DispatchRebootRunnable extends SelfDisposingWeakRunnable<CustomWebViewClient<?>> {
        /**
         * @param item the item for which this runnable may run
         */
        public DispatchRebootRunnable(CustomWebViewClient<?> item) {
            super(item);
        }

        @Override
        public void run(@NonNull CustomWebViewClient<?> item) {
            item.invokeRebooting();
        }
    }

    private static class StringComparerPredicate extends PredicateCallable<String> {
        private final String text;

        StringComparerPredicate(String text) {
            this.text = MiscUtil.GetValueOrDefault(text, "");
        }

        @Override
        public boolean evaluate(String elem) {
            // Null list entries never match.
            return elem != null && text.contains(elem);
        }
    }

    public interface AuthRequestResponse {
        @NonNull
        String getHost();

        @Nullable
        String getPassword();

        @NonNull
        String getRealm();

        @Nullable
        String getUsername();

        void setPassword(String password);

        void setUsername(String username);
    }

    public static final String POLICY_GET = "action/changePasswdGet";
    public static final String REALM = "WebPanel";
    public static final String ROOT = "/";
    public static final String LOGIN = "/action/login";
    public static final String TOKEN_GET = "/action/tokenGet";
    public static final String TAG = "WebViewClient";
    /**
     * Key in TransientSettings under which the session-wide ignore list is kept, separate from any
     * one client's ignoredUrls.
     */
    public static final String WEBVIEW_IGNORELIST = "WebViewClientIgnoreList";
    public static final String WEBCFG = "/action/webCfgGet";
    /**
     * Used only for the elapsed-time figures in timing strings, with grouping and no decimals. For
     * example, 12345 ms becomes "12,345", with the grouping separator taken from the default
     * locale.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#,##0");
    /**
     * Any URL ending with this name, compared case-insensitively, triggers dispatchReboot while
     * the request continues to be handled.
     */
    public static final String SUCCESS_REBOOT = "successReboot.htm";
    /**
     * Byte signature used by createResponse to recognise HTML in files without an extension. It is
     * encoded with the platform default charset, and the comparison is case-sensitive.
     */
    public static final byte[] DOCTYPE_PREFIX = "<!DOCTYPE ".getBytes();

    @NonNull
    public static List<String> GetSessionIgnoreList() {
        final List<String> ret = new ArrayList<>();
        final List<String> storedList = (List<String>) TransientSettings.GetGlobal(WEBVIEW_IGNORELIST);
        if (storedList != null) {
            ret.addAll(storedList);
        }
        return ret;
    }

    /**
     * A null argument leaves the stored list unchanged. Duplicates are removed before storing.
     * This does not change any client's ignoredUrls; that needs setIgnoreList.
     */
    public static void SetSessionIgnoreList(final List<String> ignoreList) {
        if (ignoreList != null) {
            TransientSettings.SetGlobal(WEBVIEW_IGNORELIST, CollectionsUtil.Distinct(ignoreList));
        }
    }

    /**
     * Supplies the fallback host for getLocalHost and the fallback credentials for local HTTP
     * auth.
     */
    public final UserProfile profile;
    /**
     * When true, requests to a host other than getLocalHost get an empty response unless
     * whitelisted, and only local URLs count as cachable.
     */
    public boolean filterNonLocalRequests = true;
    /**
     * When true, URLs ending with TOKEN_GET are answered from onGetToken instead of the network.
     */
    public boolean interceptToken = true;
    /**
     * When true, URLs ending with WEBCFG are answered with the subclass's config, with the UI
     * language written into it.
     */
    public boolean forceLocale = true;
    /**
     * When true, cachable URLs skip both cache lookup and onGetCachableFile and go to
     * onBypassCache.
     */
    public boolean bypassCache = false;
    /**
     * Grows during request handling, because onHandleRequest appends each newly seen non-local
     * URL. For that reason all three lists are concurrent lists.
     */
    public final LockableList<String> ignoredUrls = new ConcurrentArrayList<>();
    public final LockableList<String> whitelist = new ConcurrentArrayList<>();
    public final LockableList<String> excludes = new ConcurrentArrayList<>();
    /**
     * Set to null by dispose, after which getReference returns null.
     */
    public WeakReference<T> reference;
    public WebViewCache cache;
    public String localHost;
    public String realm;
    public Jsi jsi;
    public String onRenderedJsCommand;
    public CustomWebViewClientCallbacks<T> callbacks;
    public OnRebootingListener rebootingListener;
    /**
     * Set by the first intercepted request and restarted by resetStartTime. Its only use is the
     * elapsed-since-start figure in timing strings.
     */
    public Long startTime;

    public CustomWebViewClient(T reference, final UserProfile profile) {
        this.reference = new WeakReference<>(reference);
        this.profile = UserProfile.Clone(profile);
    }

    /**
     * The cache is attached only when useCache is true and the profile has a firmware version.
     * Otherwise cache stays null, cachable files are still read through onGetCachableFile on every
     * request, and nothing is stored.
     */
    public CustomWebViewClient(T reference, final UserProfile profile, boolean useCache) {
        this(reference, profile);
        System.currentTimeMillis();
        if (useCache && profile != null && profile.getFirmwareVersion() != null) {
            this.cache = ProfilesManager.GetCache();
        }
    }

    public final void clearCache() {
        // The field is copied into a local first, so a concurrent dispose that nulls the field
        // cannot cause a null dereference between the check and the call.
        final WebViewCache cache = this.cache;
        if (cache != null) {
            final boolean flush = true;
            cache.clear(flush);
        }
    }

    /**
     * The response has no body. On API levels below 21 the status code is not set at all. A null
     * reason becomes "DEFAULT_ERROR", and Android throws for status codes outside 100–599 or in
     * the 3xx range.
     */
    @NonNull
    public final WebResourceResponse createErrorResponse(final int errorcode, final String reason) {
        final String mimeType = "text/plain";
        final String encoding = "UTF-8";
        final WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, encoding, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String defaultReason = "DEFAULT_ERROR";
            webResourceResponse.setStatusCodeAndReasonPhrase(errorcode, MiscUtil.GetValueOrDefault(reason, defaultReason));
        }
        return webResourceResponse;
    }

    /**
     * Uses the given charset name, or UTF-8 if none is given, both for encoding the bytes and in
     * the MIME type. For example, a null encoding gives "application/json; charset=UTF-8". An
     * unknown charset name falls back to the subclass's empty response.
     */
    public final WebResourceResponse createJsonResponse(final String json, @Nullable final String encoding) {
        try {
            final String enc = MiscUtil.GetValueOrDefault(encoding, "UTF-8");
            final byte[] bytes = json.getBytes(enc);
            final String mimeType = "application/json; charset=" + enc;
            return new WebResourceResponse(mimeType, enc, new ByteArrayInputStream(bytes));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return createEmptyResponse();
    }

    @Nullable
    public final WebResourceResponse createResponse(@NonNull final String url, @NonNull final byte[] data) {
        return createResponse(url, data, null);
    }

    @Nullable
    public final WebResourceResponse createTokenResponse(@Nullable final Profile content) {
        WebResourceResponse webResourceResponse = null;
        if (content != null) {
            final String token = onGetToken();
            final String msg = "delivering local token: " + token;
            if (!StringUtil.IsNullOrEmpty(token)) {
                final String json = "{\n  \"result\" : 1,\n  \"message\" : \"%s\"\n}";
                webResourceResponse = createJsonResponse(String.format(json, token), null);
            }
        }
        return webResourceResponse;
    }

    @Nullable
    public final WebResourceResponse createWebCfgResponse() {
        WebResourceResponse webResourceResponse = null;
        String content = null;
        try {
            content = onGetWebCfg();
        }
        catch (final Exception ex) {
        }
        if (content != null) {
            try {
                final JSONObject obj = new JSONObject(content);
                final JSONObject subObj = obj.optJSONObject("config");
                if (subObj != null) {
                    subObj.putOpt("language", Strings.GetLanguageTag());
                    subObj.putOpt("notification", 0);
                    subObj.putOpt("theme", 0);
                    content = obj.toString();
                }
                webResourceResponse = createJsonResponse(content, null);
            }
            catch (JSONException e) {
                //ignore
            }
        }
        return webResourceResponse;
    }

    /**
     * A null view means no reboot notification is dispatched.
     */
    public final void dispatchReboot(@Nullable final View view) {
        if (view != null) {
            view.post(new DispatchRebootRunnable(this));
        }
    }

    @Nullable
    public final WebResourceResponse createEmptyResponse() {
        return onEmptyResponse();
    }

    public final WebResourceResponse createFailureResponse(@NonNull final String url) {
        String msg = "Content of \"" + url + "\" could not be delivered.";
        return onFailure(url);
    }

    /**
     * Runs dispose when the client is garbage-collected. dispose checks each field for null, so an
     * earlier explicit call does no harm.
     */
    @Override
    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * The listener is read once into a local so that a concurrent setRebootingListener(null)
     * cannot null it between the check and the call. The listener receives the current wall-clock
     * time in milliseconds.
     */
    public void invokeRebooting() {
        getReference();
        final OnRebootingListener listener = rebootingListener;
        if (listener != null) {
            listener.onRebootDetected(System.currentTimeMillis());
        }
    }

    public boolean isCachable(final String url) {
        boolean yes = false;
        if (url != null) {
            if (!filterNonLocalRequests || isLocal(url)) {
                yes = StringUtil.AfterLast(Uri.parse(url).getLastPathSegment(), ".") != null;
            }
        }
        return yes;
    }

    /**
     * A null URL counts as excluded, which makes both interception entry points leave it to the
     * WebView.
     */
    public boolean isExcluded(String url) {
        boolean excluded = url == null;
        if (!excluded) {
            if (!excludes.isEmpty()) {
                final PredicateCallable<String> predicate = new StringComparerPredicate(url);
                excluded = CollectionsUtil.Any(excludes, predicate);
                if (excluded) {
                    final String defaultMsg = "Excluded url: " + url;
                }
            }
        }
        return excluded;
    }

    /**
     * A null URL counts as ignored.
     */
    public boolean isIgnored(final String url) {
        boolean yes = false;
        if (url != null) {
            if (!ignoredUrls.isEmpty()) {
                final PredicateCallable<String> predicate = new StringComparerPredicate(url);
                yes = CollectionsUtil.Any(ignoredUrls, predicate);
                if (yes) {
                    final String defaultMsg = "Ignoring: " + url;
                }
            }
        } else {
            yes = true;
        }
        return yes;
    }

    /**
     * Both an empty whitelist and a null URL give false.
     */
    public boolean isInWhitelist(final String url) {
        boolean yes = false;
        if (!whitelist.isEmpty() && url != null) {
            final PredicateCallable<String> predicate = new StringComparerPredicate(url);
            yes = CollectionsUtil.Any(whitelist, predicate);
        }
        return yes;
    }

    /**
     * Compares the parsed host with getLocalHost, ignoring case. If parsing or comparing throws,
     * for example on a null URL, the URL is treated as local.
     */
    public boolean isLocal(final String url) {
        try {
            return StringUtil.Equals(Uri.parse(url).getHost(), getLocalHost(), true);
        }
        catch (final Exception ex) {
            final String defaultMsg = "Error parsing url: \"" + url + "\". Assuming url is local.";
        }
        return true;
    }

    /**
     * The order of the checks decides the result. Login comes before every filter, the local
     * endpoints come before the ignore list, and filtering comes before caching. Each timing block
     * only formats an elapsed-time string, using the variant with time since startTime when that
     * has been set.
     */
    public WebResourceResponse onHandleRequest(@NonNull WebView view, @NonNull String url) {
        String msg;
        final long l = System.currentTimeMillis();
        // The login endpoint always goes to onBypassCache, regardless of ignore, whitelist,
        // locality or cache. The suffix test is case-sensitive.
        if (url.endsWith(LOGIN)) {
            if (startTime != null) {
                msg = "->%sms: Retrieved %s bypassing cache in %dms";
                long nowMemory = System.currentTimeMillis() - startTime;
                String first = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                final long timeSpent = System.currentTimeMillis() - l;
                final String formatted = String.format(Locale.ROOT, msg, first, url, timeSpent);
            } else {
                msg = "Retrieved %s bypassing cache in %dms";
                final long timeSpent = System.currentTimeMillis() - l;
                final String formatted = String.format(Locale.ROOT, msg, url, timeSpent);
            }
            return onBypassCache(url);
        }
        // There is no return here. The reboot page itself is still served by the steps below.
        if (StringUtil.EndsWith(url, SUCCESS_REBOOT, true)) {
            dispatchReboot(view);
        }
        // The token is served unless the URL is ignored and not whitelisted. A null token response
        // falls through to the generic handling.
        if (interceptToken && url.endsWith(TOKEN_GET)) {
            if (!isIgnored(url) || isInWhitelist(url)) {
                WebResourceResponse tokenResponse = createTokenResponse(getProfile());
                if (tokenResponse != null) {
                    return tokenResponse;
                }
            }
        }
        // This uses the same ignore and whitelist rule as the token step. A null config response
        // lets the URL continue to the generic steps.
        if (forceLocale && url.endsWith(WEBCFG) && (!isIgnored(url) || isInWhitelist(url))) {     //inject selected locale
            final String localeMsg = "...injecting locale (" + ApplicationContextProvider.GetUILanguage() + ") in: " + url;
            WebResourceResponse webCfgResponse = createWebCfgResponse();
            if (webCfgResponse != null) {
                return webCfgResponse;
            }
        }
        final long start = System.currentTimeMillis();
        if (isIgnored(url) || filterNonLocalRequests && !isLocal(url)) {
            if (!isInWhitelist(url)) {
                if (!isIgnored(url) && !url.contains("data:") && !url.contains("about:")) {
                    final String s = "Adding \"" + url + "\" to ignorelist.";
                    ignoredUrls.add(url);
                }
                return createEmptyResponse();
            }
            // Whitelisted URLs that are also ignored go straight to onBypassCache. A whitelisted
            // non-local URL that is not ignored continues below. With the filter on it is not
            // cachable and not local, so it ends in createFailureResponse.
            if (isIgnored(url)) {
                if (startTime != null) {
                    final String msg2 = "->%sms: Retrieved %s bypassing cache in %dms";
                    long nowMemory = System.currentTimeMillis() - startTime;
                    final String firstfourspaces = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, msg2, firstfourspaces, url, timeSpent);
                } else {
                    final String msg2 = "Retrieved %s bypassing cache in %dms";
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, msg2, url, timeSpent);
                }
                return onBypassCache(url);
            }
        }
        // On a cache hit the cached bytes are returned. On a miss the file is fetched through
        // onGetCachableFile and stored if a cache exists. A null file returns null, which lets the
        // WebView load the URL itself.
        if (isCachable(url)) {
            if (!bypassCache) {
                WebResourceResponse webResourceResponse;
                if ((webResourceResponse = tryGetFromCache(url)) != null) {
                    if (startTime != null) {
                        final String str = "->%sms: Retrieved %s from cache in %dms";
                        long nowMemory = System.currentTimeMillis() - startTime;
                        final String firstfourspaces = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                        final long timeSpent = System.currentTimeMillis() - start;
                        final String formatted = String.format(Locale.ROOT, str, firstfourspaces, url, timeSpent);
                    } else {
                        final String str = "Retrieved %s from cache in %dms";
                        final long timeSpent = System.currentTimeMillis() - start;
                        final String formatted = String.format(Locale.ROOT, str, url, timeSpent);
                    }
                    return webResourceResponse;
                }
                byte[] source;
                if ((source = onGetCachableFile(url)) != null) {
                    WebViewCache webViewCache;
                    if ((webViewCache = cache) != null) {
                        webViewCache.put(url, source);
                    }
                }
                String msg2;
                if (startTime != null) {
                    msg = "->%sms: Retrieved %s without cache in %dms";
                    long nowMemory = System.currentTimeMillis() - startTime;
                    String firstfourspaces = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                    msg2 = msg;
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, msg2, firstfourspaces, url, timeSpent);
                } else {
                    msg = "Retrieved %s without cache in %dms";
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, msg, url, timeSpent);
                }
                return source != null ? createResponse(url, source) : null;
            }
            // Reached only when bypassCache is set. Cachable URLs are then always served by
            // onBypassCache.
            if (startTime != null) {
                final String msg2 = "->%sms: Retrieved %s bypassing cache in %dms";
                long nowMemory = System.currentTimeMillis() - startTime;
                final String firstfourspaces = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                final long timeSpent = System.currentTimeMillis() - start;
                final String formatted = String.format(Locale.ROOT, msg2, firstfourspaces, url, timeSpent);
            } else {
                final String msg2 = "Retrieved %s bypassing cache in %dms";
                final long timeSpent = System.currentTimeMillis() - start;
                final String formatted = String.format(Locale.ROOT, msg2, url, timeSpent);
            }
            return onBypassCache(url);
        }
        // Local URLs without an extension are served from onGetDataFile, and the string is always
        // wrapped as a UTF-8 JSON response. Exceptions fall through to the failure response.
        if (isLocal(url)) {
            try {
                final String source = onGetDataFile(url);
                if (startTime != null) {
                    String str = "->%sms: Retrieved %s without cache in %dms";
                    long nowMemory = System.currentTimeMillis() - startTime;
                    String firstfourspaces = StringUtil.PadLeft(decimalFormat.format(nowMemory), 6);
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, str, firstfourspaces, url, timeSpent);
                } else {
                    String str = "Retrieved %s without cache in %dms";
                    final long timeSpent = System.currentTimeMillis() - start;
                    final String formatted = String.format(Locale.ROOT, str, url, timeSpent);
                }
                return source != null ? createJsonResponse(source, null) : null;
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return createFailureResponse(url);
    }

    /**
     * The subclass fills in credentials and returns true to proceed, or false to cancel the
     * challenge. Profile credentials are used only when both values were left null and the
     * challenging host equals getLocalHost, ignoring case. Otherwise the handler proceeds with
     * whatever the subclass set, including a single null.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        @NonNull final AuthRequestResponse authRequestResponse = new AuthRequestResponseImplementation(host, realm);
        if (onAuthRequest(view, authRequestResponse)) {
            final UserProfile userProfile = getProfile();
            String user = authRequestResponse.getUsername();
            String password = authRequestResponse.getPassword();
            if (user == null && password == null && StringUtil.Equals(host, getLocalHost(), true)) {
                user = userProfile.getUser();
                password = userProfile.getPass();
            }
            handler.proceed(user, password);
        } else {
            handler.cancel();
        }
    }

    @Override
    @SuppressLint("WebViewClientOnReceivedSslError")
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, @NonNull SslError error) {
        // && binds tighter than ||, so the handler cancels when strict pinning applies (all
        // certificates not allowed, pinning mandatory, dynamic pinning off) or when the URL is not
        // local. Any primary error other than the three listed is always cancelled.
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED:
            case SslError.SSL_IDMISMATCH:
            case SslError.SSL_UNTRUSTED: {
                // only tolerated for the local host and when pinning is not enforced
                if (!SSLContextProvider.AreAllCertificatesAllowed() && CertificatePinningProvider.IsMandatory()
                        && !CertificatePinningProvider.IsDynamicPinningEnabled()
                        || !isLocal(error.getUrl())) {
                    handler.cancel();
                    return;
                }
                handler.proceed();
                return;
            }
            default: {
                handler.cancel();
            }
        }
    }

    /**
     * Returns false only when the URL equals the view's original URL. Local URLs return true
     * early, and the final expression contains !isLocal(url), so every other URL also yields true.
     */
    public boolean onShouldHandleRequest(@NonNull WebView view, @NonNull String url) {
        if (StringUtil.Equals(view.getOriginalUrl(), url)) {
            return false;
        }
        if (isLocal(url)) {
            return true;
        }
        return isLocal(url) && (url.contains(SUCCESS_REBOOT) || interceptToken && url.contains(TOKEN_GET)
                || forceLocale && url.contains(WEBCFG) || url.contains(LOGIN))
                || isCachable(url) && cache != null || isInWhitelist(url) || isIgnored(url) || !isLocal(url);
    }

    /**
     * A null argument keeps the current list. Otherwise the list is replaced by the distinct
     * entries. The same rule applies to the ignore list and the whitelist below.
     */
    public void setExcludeList(final List<String> urls) {
        if (urls != null) {
            excludes.clear();
            excludes.addAll(CollectionsUtil.Distinct(urls));
        }
    }

    public void setIgnoreList(final List<String> urls) {
        if (urls != null) {
            ignoredUrls.clear();
            ignoredUrls.addAll(CollectionsUtil.Distinct(urls));
        }
    }

    public void setWhiteList(List<String> whiteList) {
        if (whiteList != null) {
            this.whitelist.clear();
            this.whitelist.addAll(CollectionsUtil.Distinct(whiteList));
        }
    }

    /**
     * This is the deprecated String overload that the WebView client calls. A null return lets the
     * WebView perform the load itself, which is what excluded URLs get. The callbacks field is
     * copied to a local so that a concurrent dispose cannot null it mid-call. A null answer from
     * the callbacks falls back to onHandleRequest.
     */
    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        final String msg = "url: " + url;
        boolean excluded = isExcluded(url);
        if (excluded) {
            return null;
        }
        if (startTime == null) {
            startTime = System.currentTimeMillis();
        }
        WebResourceResponse ret = null;
        final CustomWebViewClientCallbacks<T> callbacks = this.callbacks;
        if (callbacks != null) {
            ret = callbacks.onHandleRequest(this, getReference(), view, url, startTime);
        }
        if (ret == null) {
            ret = onHandleRequest(view, url);
        }
        return ret;
    }

    /**
     * Returning true stops the WebView from navigating, and false lets it load the URL.
     * about:blank and data:text/html URLs are always loaded. Excluded URLs are always stopped. A
     * non-null Boolean from the callbacks wins over onShouldHandleRequest.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
        if (!url.contains("about:blank") && !url.contains("data:text/html")) {
            if (!isExcluded(url)) {
                boolean returnThis = false;
                final CustomWebViewClientCallbacks<T> callbacks = this.callbacks;
                if (callbacks != null) {
                    final Boolean ret = callbacks.onShouldHandleRequest(this, getReference(), view, url);
                    returnThis = ret != null;
                    if (returnThis) {
                        return ret;
                    }
                }
                returnThis = onShouldHandleRequest(view, url);
                final String msg = "shouldOverrideUrlLoading " + url + "? -> " + returnThis;
                return returnThis;
            }
            return true;
        }
        return false;
    }

    /**
     * Supplies content fetched without the cache, used for login, for ignored but whitelisted
     * URLs, and for cachable URLs when bypassCache is set. Null lets the WebView load the URL
     * itself.
     */
    @Nullable
    public abstract WebResourceResponse onBypassCache(@NonNull String url) throws IllegalStateException;

    @Nullable
    public WebResourceResponse tryGetFromCache(String url) {
        if (cache != null && isCachable(url)) {
            byte[] cachedItem;
            if ((cachedItem = cache.get(url)) != null) {
                return createResponse(url, cachedItem);
            }
        }
        return null;
    }

    /**
     * The MIME type is chosen from the extension, lower-cased with the default locale. An unknown
     * extension is tried as a JSON object and served as application/json if it parses, or as
     * text/plain otherwise; a JSON array fails that parse. An extensionless file is served as HTML
     * only if it starts with exactly "<!DOCTYPE ", so "<!doctype html>" gets the empty response.
     */
    @Nullable
    public final WebResourceResponse createResponse(@NonNull final String url, @NonNull final byte[] data, @Nullable final String encoding) {
        String enc = MiscUtil.GetValueOrDefault(encoding, "UTF-8");
        String mimeType = "text/html";
        String extension = StringUtil.AfterLast(Uri.parse(url).getLastPathSegment(), ".");
        if (extension == null) {
            // file without extension -> check doctype
            int expectedLength = DOCTYPE_PREFIX.length;
            if (data.length >= expectedLength) {
                // Only the first bytes are compared, as many as the prefix has. Data shorter than
                // the prefix skips the test and gets the empty response.
                byte[] testBytes = Arrays.copyOf(data, DOCTYPE_PREFIX.length);
                if (CollectionsUtil.SequenceEquals(DOCTYPE_PREFIX, testBytes)) {
                    mimeType = "text/html";
                    return new WebResourceResponse(mimeType, enc, new ByteArrayInputStream(data));
                }
            }
            return createEmptyResponse();
        }
        String lower = extension.toLowerCase();
        switch (lower) {
            case "js":
                mimeType = "application/x-javascript";
                break;

            case "html":
            case "htm":
                mimeType = "text/html";
                break;

            case "css":
                mimeType = "text/css";
                break;

            case "gif":
                mimeType = "image/gif";
                break;

            case "ico":
                mimeType = "image/x-icon";
                break;

            case "json":
                mimeType = "text/plain";
                break;

            case "woff2":
                mimeType = "text/plain";
                break;

            case "png":
                mimeType = "image/png";
                break;

            case "svg":
                mimeType = "image/svg+xml";
                break;

            case "lib":
                mimeType = "text/plain";
                break;

            default:
                try {
                    String jsondata = new String(data, enc);
                    // check for valid json
                    new JSONObject(jsondata);
                    return createJsonResponse(jsondata, enc);
                }
                catch (JSONException | UnsupportedEncodingException e) {
                    final String msg = "Unknown mimetype while creating response for: " + url;
                    mimeType = "text/plain";
                }
                break;
        }
        return new WebResourceResponse(mimeType, enc, new ByteArrayInputStream(data));
    }

    /**
     * Decodes the bytes as UTF-8 and re-encodes them, so invalid byte sequences come out as
     * replacement characters. UTF-8 support is required on every Java platform, so the
     * empty-response fallback is not reached in practice.
     */
    public final WebResourceResponse createJsonResponse(byte[] content) {
        String stringRep = null;
        try {
            stringRep = new String(content, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (stringRep != null) {
            String mimeType = "application/json; charset=utf-8";
            return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(stringRep.getBytes(StandardCharsets.UTF_8)));
        }
        return createEmptyResponse();
    }

    /**
     * Returning true proceeds with the credentials set on authRequestResponse, and false cancels
     * the challenge.
     */
    public abstract boolean onAuthRequest(@NonNull WebView view, @NonNull AuthRequestResponse authRequestResponse) throws IllegalStateException;

    /**
     * Used for blocked URLs, extensionless non-HTML files and charset failures. A null return lets
     * the WebView load the URL itself.
     */
    @Nullable
    public abstract WebResourceResponse onEmptyResponse() throws IllegalStateException;

    @Nullable
    public abstract WebResourceResponse onFailure(@NonNull String url) throws IllegalStateException;

    /**
     * Raw bytes for a cachable URL. These are stored in the cache and given a MIME type by
     * createResponse.
     */
    @Nullable
    public abstract byte[] onGetCachableFile(@NonNull String url) throws IllegalStateException;

    /**
     * Content for local URLs without an extension, always served as JSON.
     */
    @Nullable
    public abstract String onGetDataFile(@NonNull String url) throws IllegalStateException;

    @Nullable
    public abstract String onGetToken() throws IllegalStateException;

    /**
     * Expected to be a JSON object. An optional "config" object in it receives the language,
     * notification and theme overrides.
     */
    @Nullable
    public abstract String onGetWebCfg() throws IllegalStateException;

    /**
     * Kept as the platform default, which cancels the client certificate request.
     */
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Restarts the reference point for the elapsed-since-start figures. Without this call,
     * startTime is set once by the first intercepted request and never changes.
     */
    public final void resetStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Like the other flag setters, this takes effect from the next request, because
     * onHandleRequest reads the fields on every call.
     */
    public void setBypassCache(boolean bypassCache) {
        this.bypassCache = bypassCache;
    }

    public void setCustomCallback(CustomWebViewClientCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    public void setFilterNonLocalRequests(boolean filterNonLocalRequests) {
        this.filterNonLocalRequests = filterNonLocalRequests;
    }

    public void setForceLocale(boolean forceLocale) {
        this.forceLocale = forceLocale;
    }

    public void setInterceptToken(boolean interceptToken) {
        this.interceptToken = interceptToken;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean interceptsToken() {
        return interceptToken;
    }

    @Override
    public boolean isFilterNonLocalRequests() {
        return filterNonLocalRequests;
    }

    @Override
    public boolean isLocaleForced() {
        return forceLocale;
    }

    @Override
    @NonNull
    public List<String> getWhiteList() {
        // The lists are exposed through GetReadOnlyList, so changes go through setWhiteList,
        // setExcludeList and setIgnoreList.
        return CollectionsUtil.GetReadOnlyList(whitelist);
    }

    @Override
    @NonNull
    public List<String> getExcludeList() {
        return CollectionsUtil.GetReadOnlyList(excludes);
    }

    @Override
    @NonNull
    public List<String> getIgnoreList() {
        return CollectionsUtil.GetReadOnlyList(ignoredUrls);
    }

    @Override
    @Nullable
    public String getOnRenderedJsCommand() {
        return onRenderedJsCommand;
    }

    @Nullable
    public WebViewCache getCache() {
        return cache;
    }

    @Override
    @NonNull
    public String getLocalHost() {
        // An explicitly set localHost takes priority over the profile's host. isLocal, isCachable
        // and the HTTP auth fallback all compare against this value.
        return MiscUtil.GetValueOrDefault(this.localHost, getProfile().getHost());
    }

    @Override
    @Nullable
    public String getRealm() {
        return realm;
    }

    /**
     * Returns null after dispose or once the owner has been garbage-collected.
     */
    public T getReference() {
        final WeakReference<T> reference = this.reference;
        return reference == null ? null : reference.get();
    }

    @NonNull
    public UserProfile getProfile() {
        return profile;
    }

    @Override
    @Nullable
    public Jsi getJsi() {
        return jsi;
    }

    /**
     * True only when the useCache constructor attached a cache and dispose has not run.
     */
    public boolean isCacheEnabled() {
        return cache != null;
    }

    public void setJsi(@Nullable Jsi jsi) {
        this.jsi = jsi;
    }

    public void setLocalHost(@Nullable String localHost) {
        this.localHost = localHost;
    }

    public void setOnRenderedJsCommand(String onRenderedJsCommand) {
        this.onRenderedJsCommand = onRenderedJsCommand;
    }

    public void setRealm(@Nullable String realm) {
        this.realm = realm;
    }

    public void setRebootingListener(@Nullable OnRebootingListener rebootingListener) {
        this.rebootingListener = rebootingListener;
    }

    @Override
    public void dispose() {
        if (this.reference != null) {
            this.reference.clear();
            this.reference = null;
        }
        if (callbacks instanceof Disposable) {
            ((Disposable) callbacks).dispose();
            callbacks = null;
        }
        if (cache != null) {
            cache = null;
        }
    }
}
