/*
 * Shows the active user's scene page in a web view and manages that view's lifecycle.
 * onViewCreated wires the title bar and container, clones the active profile, and then calls
 * createWebView and loadScene, which build a hybrid client for IP and P2P traffic and load the
 * resolved scene URL. Between onStart and onStop the fragment is on EventBus: a connection error
 * pauses the web view, and when the error ends it resumes only after XMPP reports a connection.
 * The back key and the title bar's back button both invoke "GoBackwards", and onDestroyView
 * disposes the view, the client and the listener.
 */
package de.quadato.lupusec.fragments.xt.scenes;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.core.adapter.ConnectionErrorEndedEvent;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.WebViewClientFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.fragments.xt.website.JSI4P2PBase;
import de.quadato.lupusec.types.SensorType;

import im.delight.android.webview.AdvancedWebView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScenesFragment extends LupusFragment implements AdvancedWebView.Listener {
    /**
     * Holds the last resolved scene URL. While it is null, loadScene falls back to the profile's
     * default scene page.
     */
    public String sceneUrl = null;
    /**
     * Handed to the IP client's custom ignore list and, joined with two action paths, to the P2P
     * one. onDestroyView subtracts it from the client's final ignore list.
     */
    public List<String> ignoreList;
    public UserProfile userProfile;
    public boolean isP2P;
    public CustomWebView webView;

    public BusyLayout busyLayout;
    public CustomWebViewClient<ScenesFragment> webViewClient;
    public OnTitleBarClickListener titleBarClickListener;

    @NonNull
    public static String resolveUrl(@NonNull final UserProfile profile, @NonNull final String url) {
        try {
            String newUrl = profile.buildUri(Uri.Parse(url).getPathAndQuery());
            if (!StringUtil.Equals(url, newUrl, true)) {
                return newUrl;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        return url;
    }

    public static ScenesFragment newInstance() {

        ScenesFragment fragment = new ScenesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs busyLayout and userProfile, which onViewCreated sets first; without busyLayout nothing
     * happens at all. The method marks the container busy and replaces the webView, webViewClient
     * and ignoreList fields.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void createWebView(@Nullable final String website) {
        if (busyLayout == null) {
            return;
        }
        busyLayout.setBusy(true);
        webView = (CustomWebView) View.inflate(getContext(), R.layout.website_webview, null);
        ignoreList = new ArrayList<>();
        List<String> whiteList = new ArrayList<>();
        // Gathers the URL of each smart-speaker sensor's adapter for the whitelist. Sensors with
        // no adapter, or with an adapter whose URL is null, are skipped.
        Iterator sonosSpeakers = SensorDataProvider.GetSensorsOfType(SensorType.SmartSpeakerProperty).iterator();
        ISonosAdapter adapter;
        String url;
        while (sonosSpeakers.hasNext()) {
            ISensorData activeSpeaker = (ISensorData) sonosSpeakers.next();
            adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(activeSpeaker.getSensorId());
            if (adapter != null) {
                if ((url = adapter.getUrl()) != null) {
                    whiteList.add(url);
                }
            }
        }
        WebViewClientFactory.HybridBuilder builder = new WebViewClientFactory.HybridBuilder<>(userProfile);
        builder.useCache(true);
        builder.setFilterNonLocalRequests(true);
        builder.setDefaultIgnoreList(true);
        builder.setWhiteList(whiteList);
        builder.ip().setCustomIgnoreList(ignoreList);
        // The P2P side also ignores the two action paths on top of the shared list.
        builder.p2p().setCustomIgnoreList(CollectionsUtil.Concat(ignoreList,
                CollectionsUtil.GetList(new String[]{"action/sonosGet", "action/passthru"})));
        // The P2P client is pinned to P2P mode with a fixed local host name. Its JavaScript bridge
        // is bound to the P2P builder's own profile, so page calls to post travel over that
        // profile.
        builder.p2p().overrideConnectionMode(ConnectionMode.P2P);
        builder.p2p().setLocalHost("eecom.homesecurity.example");
        builder.p2p().setJsi(new JSI4P2P(builder.p2p().getProfile()));
        webViewClient = builder.build(this);
        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The web view fills the container in both width and height.
        busyLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.disableScrollbars();
        webView.setCache(false);
        webView.setListener(getActivity(), this);

        // The scene load is posted to the UI thread through a WeakRunnable, which runs only while
        // the fragment is still referenced. It clears the freshly attached view before loading.
        if (website != null) {
            final String sceneUrl = website;
            ApplicationContextProvider.RunOnUiThread(new WeakRunnable<ScenesFragment>(this) {
                @Override
                public void run(@NonNull final ScenesFragment fragment) {
                    fragment.getWebView().setBackgroundColor(Color.TRANSPARENT);
                    fragment.getWebView().clear();
                    fragment.loadScene(sceneUrl);
                }
            }, true);
        }
    }

    /**
     * Returns early when createWebView has not run or onDestroyView has cleared the view or the
     * client.
     */
    public final void loadScene(@Nullable final String scene) {
        if (webView == null || webViewClient == null) {
            return;
        }
        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }

        // With a null scene, the default URL is
        // userProfile.buildUri("/setting/get.htm?page=scene"). That URL, or the given one, is then
        // passed through resolveUrl against a clone of the client's profile.
        sceneUrl = resolveUrl(UserProfile.Clone(webViewClient.getProfile()), MiscUtil.GetValueOrDefault(scene, this.userProfile.buildUri("/setting/get.htm?page=scene")));

        // Stops any load in progress and resets the client's start time, so the new page's timing
        // begins now.
        webView.stopLoading();
        webViewClient.resetStartTime();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(sceneUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    @SuppressWarnings("unused")
    public void handleConnectionErrorEndedEvent(@NonNull ConnectionErrorEndedEvent event) {
        // Reacts only while the fragment is added, visible, resumed, and neither removing nor
        // detached. The awaiter resumes the view once XMPP reports a connection.
        if (this.isAdded() && !this.isRemoving() && this.isVisible() && !this.isDetached() && this.isResumed()) {
            XMPPAdapter.WaitForConnection(new ScenesFragment.XmppConnectionAwaiter(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    @SuppressWarnings("unused")
    public void handleConnectionErrorEvent(@NonNull ConnectionErrorEvent event) {
        // Pauses at most once per error, since an already paused view is skipped.
        if (webView != null && !webView.isPaused()) {
            webView.onPause();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Always returns true, so the key press counts as handled even when the page has no
        // history.
        invokeAction("GoBackwards");
        return true;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scenes_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
        if (webViewClient != null) {
            // Stores, for the session, the entries the client ended up ignoring beyond this
            // fragment's own custom list, before the client is disposed.
            CustomWebViewClient.SetSessionIgnoreList(CollectionsUtil.Except(webViewClient.getIgnoreList(), ignoreList));
            webViewClient.dispose();
            webViewClient = null;
        }
        if (titleBarClickListener != null) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }
        // The superclass call comes last, after the fields are cleared.
        super.onDestroyView();
    }

    @Override
    public void onDownloadRequested(String url, String s1, String s2, long l, String s3, String s4) {

    }

    @Override
    public void onExternalPageRequest(String s) {
        // External page requests are not opened. The requested URL is shown as an error toast
        // instead.
        EventBus.getDefault().post(ToastEvent.CreateError(s));
    }

    @Override
    public void onPageError(int i, String s, String s1) {
        EventBus.getDefault().post(ToastEvent.CreateError("Fehler: " + s));
    }

    @Override
    public void onPageFinished(String s) {

    }

    @Override
    public void onPageStarted(String s, Bitmap bitmap) {

    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is resumed while XTAdapter reports an error. In P2P mode the view waits for the
        // XMPP connection; otherwise it resumes at once.
        if (webView != null && !XTAdapter.HasError()) {
            if (ProfilesManager.IsP2P()) {
                XMPPAdapter.WaitForConnection(new ScenesFragment.XmppConnectionAwaiter(this));
            } else {
                webView.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {

        if (webView != null) {
            webView.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering twice. onStop mirrors it when
        // unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBarView != null) {
            // The listener is kept in a field so that onDestroyView can dispose it.
            titleBarView.setTitlebarCallback(titleBarClickListener = new ScenesFragment.OnTitleBarClickListener(this));
        }
        busyLayout = (BusyLayout) findViewById(R.id.webViewContainer);
        // Works on a clone of the active profile. If that clone is null, no web view is created,
        // so the later lifecycle callbacks find webView null and do nothing.
        userProfile = UserProfile.Clone(ProfilesManager.GetActiveUser());
        if (userProfile != null) {
            isP2P = userProfile.isP2P();
            ignoreList = new ArrayList<>();
            createWebView(null);
            // On a fresh fragment sceneUrl is null, which loads the default page. If the view is
            // recreated on the same instance, the last resolved URL is reloaded.
            loadScene(sceneUrl);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if (webView != null) {
            // Restores the page state after the superclass has restored the view hierarchy.
            webView.restoreState(savedInstanceState);
        }
    }

    public CustomWebView getWebView() {
        return webView;
    }

    @Keep
    public static class JSI4P2P extends JSI4P2PBase {
        private final XmppProfile profile;

        public JSI4P2P(@NonNull XmppProfile profile) {
            this.profile = profile;
        }

        @JavascriptInterface
        @Keep
        @Nullable
        public String post(String url, @Nullable String data) {
            return super.post(this.profile, url, data);
        }
    }

    /**
     * Holds the fragment weakly, so onBackClick receives null once the fragment is gone and then
     * does nothing.
     */
    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<ScenesFragment> {

        public OnTitleBarClickListener(ScenesFragment view) {
            super(view);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable ScenesFragment webBrowser) {
            if (webBrowser != null)
                webBrowser.invokeAction("GoBackwards");
        }
    }

    /**
     * Runs when XMPP reports its connection result. The view is resumed through postSafe only when
     * the result is TRUE and the view still exists, and the awaiter disposes itself after its
     * first run either way.
     */
    public static class XmppConnectionAwaiter extends ParametrizedWeakRunnable<ScenesFragment, Boolean> {
        public XmppConnectionAwaiter(ScenesFragment weak) {
            super(weak);
        }

        @Override
        public void run(@Nullable final ScenesFragment fragment, @Nullable final Boolean result) {
            if (fragment != null && result == Boolean.TRUE && fragment.getWebView() != null) {
                fragment.postSafe(fragment.getWebView()::onResume);
            }
            dispose();
        }
    }

}
