/*
 * Shows the alarm system's home-automation settings page inside a web view, using a hybrid web
 * view client built from the active user profile. The fragment subscribes to EventBus only between
 * onStart and onStop. A connection error pauses the web view, and the end of that error, like
 * onResume in P2P mode, waits for the XMPP connection before resuming it through a weakly held
 * XmppConnectionAwaiter. Navigation back, from the back key or the title bar, is passed to the
 * page as the "GoBackwards" action. onDestroyView saves the client's ignore list, minus the custom
 * entries, as the session ignore list and then releases the client, the view and the listener.
 */
package de.quadato.lupusec.fragments.xt.automation;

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

import de.quadato.common.LupusFragment;
import de.quadato.common.core.adapter.ConnectionErrorEndedEvent;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.WebViewClientFactory;
import de.quadato.common.util.CollectionsUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutomationFragment extends LupusFragment implements AdvancedWebView.Listener {

    public BusyLayout busyLayout;

    public CustomWebView webView;

    /**
     * Built in onViewCreated only when an active profile exists, so it stays null when there is
     * none.
     */
    public CustomWebViewClient<AutomationFragment> webViewClient;

    public OnTitleBarClickListener titleBarClickListener;

    /**
     * Paths that both the IP and the P2P side of the client ignore, with two action paths for P2P
     * profiles. onDestroyView removes them from the list it saves for the session.
     */
    public List<String> customIgnoreList;

    public AutomationFragment() {
        setAllowStateLoss(false);
    }

    @NonNull
    public static AutomationFragment newInstance() {
        AutomationFragment fragment = new AutomationFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null or whitespace URLs are ignored and nothing changes. Otherwise the busy indicator is
     * shown, any load in progress is stopped and the client's start time is reset, all before the
     * new URL is loaded.
     */
    public final void loadUrl(String url) {
        if (!StringUtil.IsNullOrWhitespace(url)) {
            if (busyLayout != null) {
                busyLayout.setBusy(true);
            }
            if (webView != null) {
                webView.stopLoading();
                if (webViewClient != null) {
                    webViewClient.resetStartTime();
                }
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadUrl(url);
            }
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectionErrorEndedEvent(@NonNull ConnectionErrorEndedEvent event) {
        // Acts only while the fragment is attached, visible and resumed. In any other state, the
        // next onResume decides how to bring the view back.
        if (isAdded() && !isRemoving() && isVisible() && !isDetached() && isResumed()) {
            XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectionErrorEvent(@NonNull ConnectionErrorEvent event) {
        if (webView != null) {
            // The isPaused check keeps repeated error events from pausing the view more than once.
            if (!webView.isPaused()) {
                webView.onPause();
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returning true consumes the back key, so the page handles backward navigation instead of
        // the host.
        invokeAction("GoBackwards");
        return true;
    }

    @Override
    public void onDestroyView() {
        if (webViewClient != null) {
            // This has to run before dispose, because it reads the ignore list from the live
            // client.
            CustomWebViewClient.SetSessionIgnoreList(CollectionsUtil.Except(webViewClient.getIgnoreList(), customIgnoreList));
            webViewClient.dispose();
            webViewClient = null;
        }
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
        if (titleBarClickListener != null) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // not used
    }

    @Override
    public void onExternalPageRequest(String url) {
        // External URLs are not opened. The URL is only reported as an error toast.
        EventBus.getDefault().post(ToastEvent.CreateError(url));
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        EventBus.getDefault().post(ToastEvent.CreateError("ERROR: " + description));
    }

    @Override
    public void onPageFinished(String url) {
        webView.postInvalidate();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // not used
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.automation_screen, container, false);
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
        // While XTAdapter reports an error the view stays paused, and ConnectionErrorEndedEvent
        // resumes it later. In P2P mode the view resumes only after XmppConnectionAwaiter gets a
        // connected result.
        if (webView != null && !XTAdapter.HasError()) {
            if (ProfilesManager.IsP2P()) {
                XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
            } else {
                webView.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (webView != null) {
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, so registration is checked first.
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

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titlebarView = findViewById(R.id.titleBar);
        if (titlebarView != null) {
            titleBarClickListener = new OnTitleBarClickListener(this);
            titlebarView.setTitlebarCallback(titleBarClickListener);
        }

        busyLayout = findViewById(R.id.webViewContainer);
        if (busyLayout != null) {
            busyLayout.setScale(2.0f);
        }

        webView = findViewById(R.id.webview);

        // With no active user profile, no client is built, no listener is set and no page is
        // loaded.
        final UserProfile profile = UserProfile.Clone(ProfilesManager.GetActiveUser());
        if (profile != null) {
            customIgnoreList = new ArrayList<>();
            if (profile.isP2P()) {
                customIgnoreList.add("action/passthru");
                customIgnoreList.add("action/sonosGet");
            }

            List<String> sonosUrls = new ArrayList<>();
            // Each smart speaker sensor's adapter URL goes on the client's whitelist. Sensors with
            // no adapter, or whose adapter has no URL, are skipped.
            for (ISensorData data : SensorDataProvider.GetSensorsOfType(SensorType.SmartSpeakerProperty)) {
                ISonosAdapter adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(data.getSensorId());
                if (adapter != null) {
                    String url = adapter.getUrl();
                    if (url != null) {
                        sonosUrls.add(url);
                    }
                }
            }

            WebViewClientFactory.HybridBuilder builder = new WebViewClientFactory.HybridBuilder<>(profile);
            builder.useCache(true);
            builder.setDefaultIgnoreList(true);
            builder.setWhiteList(sonosUrls);
            builder.setInterceptToken(true);
            builder.setExcludes(CollectionsUtil.GetList("company.example"));
            builder.setFilterNonLocalRequests(true);
            builder.ip().setCustomIgnoreList(customIgnoreList);
            builder.p2p().setCustomIgnoreList(customIgnoreList);
            // The P2P side is forced into P2P connection mode and gets a JSI4P2P bridge built on
            // the P2P builder's profile.
            builder.p2p().overrideConnectionMode(ConnectionMode.P2P);
            builder.p2p().setLocalHost("localhub.example");
            builder.p2p().setJsi(new JSI4P2P(builder.p2p().getProfile()));
            webViewClient = builder.build(this);

            // Webview
            webView.setWebViewClient(webViewClient);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebViewClient(webViewClient);
            webView.disableScrollbars();
            webView.setCache(true);
            webView.setListener(getActivity(), this);

            // The settings page path is turned into a full URI by the profile, and the page loads
            // only after the client and listener are attached.
            loadUrl(profile.buildUri("/setting/get.htm?page=ha"));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (webView != null) {
            // Restores the page history that onSaveInstanceState wrote into the same bundle.
            webView.restoreState(savedInstanceState);
        }
    }

    @Nullable
    public static CustomWebView getWebView(@NonNull AutomationFragment fragment) {
        return fragment.webView;
    }

    /**
     * Holds the fragment weakly and is used once. It resumes the web view only on a TRUE result,
     * and disposes itself after every call whatever the result.
     */
    public static class XmppConnectionAwaiter extends ParametrizedWeakRunnable<AutomationFragment, Boolean> {

        public XmppConnectionAwaiter(@NonNull AutomationFragment fragment) {
            super(fragment);
        }

        @Override
        public void run(@Nullable AutomationFragment fragment, @Nullable Boolean parameter) {
            if (fragment != null) {
                if (parameter == Boolean.TRUE) {
                    fragment.postSafe(() -> {
                        // The view is read again inside the posted block, so a view destroyed in
                        // the meantime is skipped.
                        CustomWebView view = getWebView(fragment);
                        if (view != null) {
                            view.onResume();
                        }
                    });
                }
            }
            dispose();
        }
    }

    /**
     * Makes the title bar's back button behave like the hardware back key.
     */
    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<AutomationFragment> {

        public OnTitleBarClickListener(AutomationFragment fragment) {
            super(fragment);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable AutomationFragment fragment) {
            if (fragment != null) {
                fragment.invokeAction("GoBackwards");
            }
        }
    }

    @Keep
    public static class JSI4P2P extends JSI4P2PBase {

        private final XmppProfile profile;

        public JSI4P2P(@NonNull XmppProfile profile) {
            this.profile = profile;
        }

        @Keep
        @JavascriptInterface
        @Nullable
        public String post(String target, @Nullable String data) {
            // Forwards the page's call together with the profile given at construction.
            return super.post(profile, target, data);
        }
    }
}
