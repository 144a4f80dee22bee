/*
 * Shows the shop page of the active user's gateway in a CustomWebView, sending a Basic
 * Authorization header and using a hybrid web-view client set up for both IP and P2P connections.
 * onViewCreated takes the active user profile and builds an ignore list and a whitelist from
 * smart-speaker adapter URLs and the vendor host. It then builds the client, binds the web view
 * and calls loadShop. The pageLoaded flag is shared with CustomWebClientCallback: it is reset on
 * each load, set when a page finishes, and decides whether vendor links open in an external
 * browser. Between onStart and onStop, EventBus connection-error events pause the web view, and
 * resuming in P2P waits for an XMPP connection through XmppConnectionAwaiter.
 */
package de.quadato.lupusec.fragments.xt.website;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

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
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.CustomWebViewClientCallbacks;
import de.quadato.common.types.webclient.WebViewClientFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.WebResponses;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.types.SensorType;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebShopFragment extends LupusFragment implements AdvancedWebView.Listener{
    public static WebShopFragment newInstance() {
        WebShopFragment fragment = new WebShopFragment();

        fragment.setArguments(new Bundle());

        return fragment;
    }

    public WebShopFragment() {
    }



    /**
     * Request paths the client should ignore, filled in onViewCreated. In P2P mode it holds two
     * action paths. In onDestroyView it is used to work out the session ignore list.
     */
    @Nullable
    public List<String> ignoreList = null;
    /**
     * Result of UserProfile.Clone on the active user. While it is null, no web view is set up and
     * loadShop does nothing.
     */
    public UserProfile profile;
    @Nullable
    public OnTitleBarClickListener titleBarCallback = null;
    @Nullable
    public CustomWebView webView = null;
    @Nullable
    public CustomWebViewClient<WebShopFragment> webViewClient = null;
    /**
     * False from the start of each loadShop until onPageFinished. The same instance is read by
     * CustomWebClientCallback.
     */
    public final AtomicBoolean pageLoaded = new AtomicBoolean(false);

    public final void loadShop(){
        // The flag is reset before stopping and reloading, so requests made during the new load
        // are not treated as links clicked after loading.
        pageLoaded.set(false);
        if(webView != null)
            webView.stopLoading();

        if (webView != null && profile != null) {
            String url = profile.buildUri("/setting/get.htm?page=shop");

            Map<String, String> extraHeaders = new HashMap<>();
            // NO_WRAP keeps the encoded value on one line with no trailing newline. For example,
            // user "a" and password "b" give "a:b", which encodes to the header "Basic YTpi".
            extraHeaders.put("Authorization", "Basic " + Base64.encodeToString((profile.getUser() + ":" + profile.getPass()).getBytes(), Base64.NO_WRAP));

            webView.setBackgroundColor(Color.TRANSPARENT);

            // The extra headers are sent with this load request.
            webView.loadUrl(url, extraHeaders);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBarView = findViewById(R.id.titleBar);
        if(titleBarView != null) {
            titleBarCallback = new OnTitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarCallback);
            titleBarView.setText(R.string.menu_shop);
        }

        BusyLayout busyLayout = findViewById(R.id.busyLayout);
        // Marks the screen busy before the profile and client are set up.
        busyLayout.setBusy(true);

        profile = UserProfile.Clone(ProfilesManager.GetActiveUser());

        if(profile != null) {
            webView = findViewById(R.id.webview);

            ignoreList = new ArrayList<>();
            // In P2P mode these two action paths are added, and the same list is later handed to
            // both the IP and the P2P side of the builder.
            if(profile.isP2P()){
                ignoreList.add("action/sonosGet");
                ignoreList.add("action/passthru");
            }
            List<String> sonosWhiteList = new ArrayList<>();

            Iterable<ISensorData> sensorDataList = SensorDataProvider.GetSensorsOfType(SensorType.SmartSpeakerProperty);
            // Collects the URL of each smart-speaker sensor's adapter. Sensors without an adapter,
            // and adapters without a URL, are skipped.
            for (ISensorData sensorData : sensorDataList) {
                ISonosAdapter adapter = (ISonosAdapter)SensorDataProvider.GetAdapter(sensorData.getSensorId());
                if(adapter != null){
                    String url = adapter.getUrl();
                    if(url != null) {
                        sonosWhiteList.add(url);
                    }
                }
            }

            // The builder is created with the profile. The same ignore list goes to its ip() and
            // p2p() parts, while only the P2P part is forced to ConnectionMode.P2P and given a
            // local host name and a JSI4P2P built from the P2P profile.
            WebViewClientFactory.HybridBuilder<WebShopFragment> builder = new WebViewClientFactory.HybridBuilder<>(profile);

            builder.useCache(true);
            builder.setDefaultIgnoreList(true);
            builder.setInterceptToken(true);
            // The vendor host is added after the adapter URLs, so the whitelist always contains at
            // least this entry.
            sonosWhiteList.add("manufacturer.example");
            builder.setWhiteList(sonosWhiteList);
            builder.setFilterNonLocalRequests(true);
            builder.setCustomCallback(new CustomWebClientCallback(pageLoaded));
            builder.ip().setCustomIgnoreList(ignoreList);
            builder.p2p().setCustomIgnoreList(ignoreList);
            builder.p2p().overrideConnectionMode(ConnectionMode.P2P);
            builder.p2p().setLocalHost("gateway.iot-cloud.example");
            builder.p2p().setJsi(new JSI4P2P(builder.p2p().getProfile()));

            webViewClient = builder.build(this);

            // The client, listener and JavaScript settings are applied before loadShop, so the
            // first request already goes through the built client.
            webView.setWebViewClient(webViewClient);
            webView.disableScrollbars();
            webView.setCache(false);
            webView.setListener(getActivity(), this);
            webView.setJavaScriptEnabled(true);
            webView.setSafeBrowsingEnabled(false);

            loadShop();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.webshop_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered checks stop the fragment from being registered twice, which EventBus
        // rejects with an exception. They also keep unregister from being called when the fragment
        // is not registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Goes back in web history only while the web view is running and has history, and returns
     * true in every case.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (webView != null && !webView.isPaused() && webView.canGoBack()) {
            webView.goBack();
        }
        return true;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(webView != null){
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Static accessor used by the lambda that XmppConnectionAwaiter posts.
     */
    public static CustomWebView getWebView(WebShopFragment fragment) {
        return fragment.webView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if(webView != null){
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if(webView != null){
            webView.onDestroy();
            webView = null;
        }

        // The session ignore list is stored from the client's ignore list before the client is
        // disposed, with this fragment's ignoreList passed to CollectionsUtil.Except.
        if(webViewClient != null){
            CustomWebViewClient.SetSessionIgnoreList(
                    CollectionsUtil.Except(webViewClient.getIgnoreList(), ignoreList)
            );
            webViewClient.dispose();
            webViewClient = null;
        }

        if(titleBarCallback != null){
            titleBarCallback.dispose();
            titleBarCallback = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(webView != null){
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a web view that was paused, and only while XTAdapter reports no error. If
        // there is an error, the view stays paused until ConnectionErrorEndedEvent. In P2P mode,
        // resuming waits for the XMPP connection, while otherwise it happens at once.
        if(webView != null && webView.isPaused() && !XTAdapter.HasError()) {
            if (ProfilesManager.IsP2P()) {
                XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
            } else {
                webView.onResume();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleConnectionErrorEvent(@NonNull ConnectionErrorEvent ignored) {
        // Runs on the main thread and pauses a running web view when the connection fails.
        if(webView != null && !webView.isPaused()){
            webView.onPause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleConnectionErrorEndedEvent(@NonNull ConnectionErrorEndedEvent event) {
        // Reacts only while the fragment is added, visible, resumed and not being removed or
        // detached. In either connection mode it then waits for the XMPP connection before
        // resuming.
        boolean isResumed = isAdded() && !isRemoving() && isVisible() && !isDetached() && isResumed();
        if(isResumed) {
            XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
        }
    }

    @Override
    public void onPageFinished(String url) {
        // From here until the next loadShop, vendor URLs requested by the page are opened in the
        // external browser.
        pageLoaded.set(true);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        EventBus.getDefault().post(ToastEvent.CreateError("ERROR: " + description));
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        EventBus.getDefault().post(ToastEvent.CreateError(url));
    }

    /**
     * Holds the fragment's pageLoaded instance, so the client's request checks see the fragment's
     * current load state.
     */
    public static class CustomWebClientCallback implements CustomWebViewClientCallbacks<WebShopFragment> {

        public final AtomicBoolean pageLoaded;

        public CustomWebClientCallback(AtomicBoolean pageLoaded) {
            this.pageLoaded = pageLoaded;
        }

        @Nullable
        @Override
        public WebResourceResponse onHandleRequest(@NonNull CustomWebViewClient<WebShopFragment> sender, @Nullable WebShopFragment parent, @NonNull WebView view, @NonNull String url, long originalHash) {
            // Returns null for every URL.
            return null;
        }

        @Nullable
        @Override
        public Boolean onShouldHandleRequest(@NonNull CustomWebViewClient<WebShopFragment> sender, @Nullable WebShopFragment parent, @NonNull WebView view, @NonNull String url) {
            // Returns true for every URL. Only vendor URLs requested once the page has finished
            // open the browser: during loading the flag is false, so nothing is started.
            if(url.contains("manufacturer.example") && pageLoaded.get()){
                MiscUtil.StartWebBrowser(url);
            }
            return true;
        }

        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes) {
            // Each of the response factories hands this callback and its arguments on to the
            // matching WebResponses method.
            return WebResponses.createResponse(this, url, rawBytes);
        }

        @Override
        public WebResourceResponse createResponse(String url, byte[] rawBytes, String encoding) {
            return WebResponses.contentResponse(this, url, rawBytes, encoding);
        }

        @Override
        public WebResourceResponse createJsonResponse(String json, String encoding) {
            return WebResponses.jsonResponse(this, json, encoding);
        }

        @Override
        public WebResourceResponse createJsonResponse(byte[] responseBytes) {
            return WebResponses.jsonBytesResponse(this, responseBytes);
        }

        @Override
        public WebResourceResponse createErrorResponse(int code, String message) {
            return WebResponses.errorResponse(this, code, message);
        }
    }

    @Keep
    public static class JSI4P2P extends JSI4P2PBase {

        /**
         * The profile is cloned once at construction, and each post call from JavaScript sends its
         * request with it.
         */
        private final XmppProfile profile;

        public JSI4P2P(@Nullable Profile profile) {
            this.profile = UserProfile.Clone(profile);
        }

        @Nullable
        @Keep
        @JavascriptInterface
        public String post(String uri, @Nullable String body){
            return super.post(profile, uri, body);
        }
    }

    /**
     * Same back-click handling as the other web-page fragment, typed for this fragment.
     */
    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<WebShopFragment> {
        public OnTitleBarClickListener(WebShopFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable WebShopFragment parent) {
            if(parent != null){
                parent.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Run with the result of XMPPAdapter.WaitForConnection.
     */
    public static class XmppConnectionAwaiter extends ParametrizedWeakRunnable<WebShopFragment, Boolean> {

        public XmppConnectionAwaiter(WebShopFragment reference) {
            super(reference);
        }

        @Override
        public void run(@Nullable WebShopFragment parent, @Nullable Boolean result) {
            // The web view is resumed only when the result is Boolean.TRUE and the fragment still
            // exists. False or null leave it paused. The resume is posted through postSafe and
            // reads the current web view, which may be null by then.
            if(parent != null && result == Boolean.TRUE){
                parent.postSafe(() -> {
                    CustomWebView view = getWebView(parent);
                    if(view != null){
                        view.onResume();
                    }
                });
            }
            // Disposed after every run, whatever the result, so each awaiter serves one wait.
            dispose();
        }
    }
}
