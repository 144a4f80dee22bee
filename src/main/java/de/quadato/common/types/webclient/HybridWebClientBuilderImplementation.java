/*
 * Collects the settings for a hybrid web client before an IPWebClient copies them through its
 * getters. The constructor requires a profile and a connection mode. In P2P mode it also replaces
 * the web profile's host and port with those of the stored profile that has the same UId. Each
 * setter returns this so calls can be chained, and list setters keep GetReadOnlyList wrappers
 * instead of the caller's lists. The ignore list is built lazily and cached, and the two setters
 * that feed it clear that cache.
 */
package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

class HybridWebClientBuilderImplementation<T> implements HybridWebClientBuilder<T> {


//region MEMBERS

    public final WebProfile webProfile;
    /**
     * Set only through overrideConnectionMode, which ignores null, so once set it cannot be put
     * back to null through the builder.
     */
    public ConnectionMode connectionModeOverride = null;
    public final ConnectionMode connectionMode;
    public List<String> customIgnoreList;
    /**
     * Chooses whether getIgnoreList merges in the session ignore list from CustomWebViewClient.
     */
    public boolean defaultIgnoreList=false;
    /**
     * Holds the union built by getIgnoreList. It is null until first use and again after
     * setCustomIgnoreList or setDefaultIgnoreList.
     */
    public List<String> cachedIgnoreList;
    public List<String> excludes;
    public List<String> whiteList;
    /**
     * Stays null unless setLocalHost receives a non-null value.
     */
    public String localHost = null;
    /**
     * Three of the four flags start enabled, while bypassCache starts disabled.
     */
    public boolean forceLocale = true;
    public boolean interceptToken = true;
    public boolean filterNonLocalRequests = true;
    public boolean bypassCache = false;
    public CustomWebViewClientCallbacks<T> customCallback;
    public Jsi jsi = null;
//endregion

//region ctor
//========================================================================

    public HybridWebClientBuilderImplementation(UserProfile profile, ConnectionMode mode) {
        // Both arguments are checked before any state is built, so a failed construction leaves no
        // half-set builder.
        if(profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        if(mode == null) {
            throw new IllegalArgumentException("mode is null");
        }
        webProfile = WebProfile.a(profile);
        connectionMode = mode;
        // For P2P the endpoint comes from the profile stored under the same UId, and a
        // RuntimeException is thrown if none is found.
        if(mode == ConnectionMode.P2P) {
            UserProfile p = ProfilesManager.GetByUId(webProfile.getUId());
            if(p == null) {
                throw new RuntimeException("This is impossible!");
            }
            webProfile.setHost(p.getHost());
            webProfile.setPort(p.getPort());
        }
    }

//endregion

//region IP

    public boolean isBypassCache() {
        return bypassCache;
    }
    public ConnectionMode getConnectionMode() {
        // The override is passed first and the constructor mode is the fallback argument.
        return MiscUtil.GetValueOrDefault(connectionModeOverride,connectionMode);
    }
    public List<String> getIgnoreList() {
        // The union is computed once and reused until a relevant setter resets it. With
        // defaultIgnoreList false, the first argument is a fresh empty list, so only
        // customIgnoreList contributes.
        if(cachedIgnoreList == null) {
            cachedIgnoreList = CollectionsUtil.Union(defaultIgnoreList? CustomWebViewClient.GetSessionIgnoreList() : new ArrayList<>(), customIgnoreList);
        }
        return cachedIgnoreList;
    }
    public CustomWebViewClientCallbacks<T> getCustomCallback() {
        return customCallback;
    }
    public List<String> getExcludes() {
        // The fallback argument is a new ArrayList built on every call, whether excludes is set or
        // not.
        return MiscUtil.GetValueOrDefault(excludes, new ArrayList<>());
    }
    public boolean isForceLocale() {
        return forceLocale;
    }
    public boolean isInterceptToken() {
        return interceptToken;
    }
    @Override @NonNull
    public WebProfile getProfile() {
        return webProfile;
    }
    public Jsi getJsi() {
        return jsi;
    }
    public String getLocalHost() {
        return localHost;
    }

    @NonNull
    public List<String> getWhiteList() {
        return MiscUtil.GetValueOrDefault(whiteList, new ArrayList<>());
    }
    public boolean isFilterNonLocalRequests() {
        return filterNonLocalRequests;
    }

    @Override @NonNull
    public HybridWebClientBuilder<T> overrideConnectionMode(ConnectionMode mode) {
        // A null mode is ignored and leaves any earlier override in place.
        if(mode != null) {
            connectionModeOverride = mode;
        }
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setBypassCache(boolean bypassCache) {
        this.bypassCache = bypassCache;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setCustomCallback(CustomWebViewClientCallbacks<T> customCallback) {
        this.customCallback = customCallback;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setCustomIgnoreList(List<String> ignoreList) {
        // Clearing cachedIgnoreList forces the next getIgnoreList call to rebuild the union with
        // the new custom list.
        customIgnoreList = ignoreList == null ? null : CollectionsUtil.GetReadOnlyList(ignoreList);
        cachedIgnoreList=null;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setDefaultIgnoreList(boolean defaultIgnoreList) {
        this.defaultIgnoreList = defaultIgnoreList;
        // The cache is reset here too, because this flag decides whether the session list joins
        // the union.
        cachedIgnoreList=null;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setExcludes(@Nullable List<String> excludes) {
        this.excludes = excludes == null ? null : CollectionsUtil.GetReadOnlyList(excludes);
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setFilterNonLocalRequests(boolean filterNonLocalRequests) {
        this.filterNonLocalRequests = filterNonLocalRequests;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setForceLocale(boolean forceLocale) {
        this.forceLocale = forceLocale;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setInterceptToken(boolean interceptToken) {
        this.interceptToken = interceptToken;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setJsi(@Nullable Jsi jsi) {
        this.jsi = jsi;
        return this;
    }
    @Override @NonNull
    public HybridWebClientBuilder<T> setLocalHost(String localHost) {
        // A null host is ignored, so the previous value stays.
        if(localHost != null) {
            this.localHost = localHost;
        }
        return this;
    }

    @Override @NonNull
    public HybridWebClientBuilder<T> setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList == null ? null: CollectionsUtil.GetReadOnlyList(whiteList);
        return this;
    }
//endregion
}
