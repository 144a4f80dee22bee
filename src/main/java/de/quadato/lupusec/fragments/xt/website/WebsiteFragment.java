/*
 * Shows a web page in a fragment's WebView through a request-filtering client that is built off
 * the main thread. onStart registers for EventBus events and, while the view exists with no client
 * yet, calls createWebclient. That runs CreateWebclientTask, which gathers smart-speaker and
 * camera URLs into a whitelist, builds a P2P-routed client with a JSI4P2P bridge, then installs it
 * on the main thread and calls loadPage. Pause, resume and connection events pause the WebView or
 * wait for the XMPP link through XmppConnectionAwaiter before resuming it, and onDestroyView tears
 * everything down via releaseWebView.
 */
package de.quadato.lupusec.fragments.xt.website;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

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
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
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
import de.quadato.lupusec.types.SensorType;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Being an AdvancedWebView.Listener lets the WebView report page start, finish, errors, downloads
 * and external requests here; CreateWebclientTask registers this fragment through setListener.
 */
public class WebsiteFragment extends LupusFragment implements AdvancedWebView.Listener
{
  public static final String TAG = WebsiteFragment.class.getSimpleName();

  /**
   * Set from the layout in onViewCreated and nulled by releaseWebView, so every use checks for
   * null.
   */
  @Nullable
  public CustomWebView webView;
  public RelativeLayout websiteContainer;
  /**
   * Assigned only on the main thread by CreateWebclientTask; a non-null value also tells onStart
   * that a client already exists and lets loadPage actually load.
   */
  @Nullable
  public CustomWebViewClient<WebsiteFragment> webViewClient;

  /**
   * Starts as the URI_PARAM argument and is then replaced by the verified URL in loadPage and by
   * each onPageStarted, so a rebuilt client reopens the latest page.
   */
  public String currentUrl;
  @Nullable
  public BusyLayout busyLayout;
  /**
   * Reset to an empty list on each client build; releaseWebView passes the client's ignore list,
   * minus these entries via CollectionsUtil.Except, to CustomWebViewClient.SetSessionIgnoreList.
   */
  @Nullable
  public List<String> sessionIgnoreList;
  /**
   * Copy of the active user taken in onViewCreated; used for the fallback login URL, URL
   * verification and the client builder.
   */
  @Nullable
  public UserProfile userProfile;
  @Nullable
  public WeakOnTitlebarClickListener<?> titleBarClickListener;

  public WebsiteFragment() {
    super();
    this.setAllowStateLoss(true);
  }

  /**
   * With no URI_PARAM, currentUrl stays null, so the first loadPage falls back to the profile's
   * login page.
   */
  public static WebsiteFragment newInstance() {
    final WebsiteFragment fragment = new WebsiteFragment();
    final Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public static WebsiteFragment newInstance(final String url) {
    final WebsiteFragment fragment = new WebsiteFragment();
    final Bundle args = new Bundle();
    // A null or empty URL leaves the key out, which behaves like the argument-free factory.
    if (!StringUtil.IsNullOrEmpty(url)) {
      args.putString("URI_PARAM", url);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Keep
  public void handleConnectionErrorEndedEvent(@NonNull final ConnectionErrorEndedEvent event) {
    // Resumes only while the fragment is fully shown and resumed; otherwise onResume performs the
    // same check later.
    if (this.isAdded() && !this.isRemoving() && this.isVisible() && !this.isDetached() && this.isResumed()) {
      XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Keep
  public void handleConnectionErrorEvent(@NonNull final ConnectionErrorEvent event) {
    // The isPaused check keeps a repeated error event from pausing the WebView twice.
    if (null != this.webView && !this.webView.isPaused()) {
      this.webView.onPause();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  public final void createWebclient(@Nullable final String url) {
    // The client is built on ASYNC_EXECUTOR and applied on the main thread; url may be null, which
    // leads to the login page.
    new CreateWebclientTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, url);
  }

  /**
   * Does nothing before onViewCreated has set websiteContainer; otherwise detaches views, disposes
   * the bridge, destroys the WebView and disposes the client, in that order.
   */
  public final void releaseWebView() {
    if (null != this.websiteContainer) {
      this.websiteContainer.removeAllViews();

      // Clean up jsi
      if (this.jsInterface instanceof Disposable) {
        ((Disposable) this.jsInterface).dispose();
      }
      this.jsInterface = null;

      if (null != this.webView) {
        this.webView.removeJavascriptInterface("JSI");
        this.webView.destroy();
        this.webView = null;
      }

      if (null != this.webViewClient) {
        this.webViewClient.dispose();
        // The ignore list is read from the client after dispose, and it is published only when a
        // session list was set by a client build.
        final List<String> ignoreList = this.webViewClient.getIgnoreList();
        if (null != this.sessionIgnoreList) {
          CustomWebViewClient.SetSessionIgnoreList(CollectionsUtil.Except(ignoreList, this.sessionIgnoreList));
        }
        this.webViewClient = null;
      }
    }
  }

  /**
   * Cleared by releaseWebView, which disposes it first when it implements Disposable.
   */
  @Nullable
  public JSI4P2P jsInterface = null;

  public final void loadPage(@Nullable final String url) {
    // The busy indicator stays on until onPageFinished clears it.
    MiscUtil.UpdateBusy(this.busyLayout, true);

    // A null url becomes the profile's "/action/login" URI; either way the result goes through
    // JSI4P2PBase.VerifyUrl with the same profile.
    this.currentUrl = JSI4P2PBase.VerifyUrl(this.userProfile, MiscUtil.GetValueOrDefault(url, this.userProfile.buildUri("/action/login")));

    if (null != this.webView) {
      // Stops any navigation in progress before the new one starts, and resetStartTime restarts
      // the client's timing for this load.
      this.webView.stopLoading();

      if (null != this.webViewClient) {
        this.webViewClient.resetStartTime();

        // Transparent, so the layout behind shows through while the page loads.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.loadUrl(this.currentUrl);
      }
    }
  }

  @Override
  public boolean onBackKeyPressed() {
    // Walks the WebView history first; returning false leaves the back key to the caller once
    // there is no history.
    if (null != this.webView && this.webView.canGoBack()) {
      this.webView.goBack();
      return true;
    }

    return false;
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = this.getArguments();
    if (null != args && args.containsKey("URI_PARAM")) {
      this.currentUrl = args.getString("URI_PARAM", null);
    }
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.website_screen, container, false);
  }

  @Override
  public void onDestroyView() {
    // The WebView and client are released before super.onDestroyView runs.
    this.releaseWebView();

    if (null != this.titleBarClickListener) {
      this.titleBarClickListener.dispose();
      this.titleBarClickListener = null;
    }

    super.onDestroyView();
  }

  /**
   * Download requests are ignored.
   */
  @Override
  public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {
  }

  @Override
  public void onExternalPageRequest(final String url) {
    // A request for an external page is reported as an error toast carrying its URL.
    EventBus.getDefault().post(ToastEvent.CreateError(url));
  }

  @Override
  public void onPageError(final int errorCode, final String description, final String failingUrl) {
    // Only the description is shown; the error code and failing URL are dropped.
    EventBus.getDefault().post(ToastEvent.CreateError("ERROR: " + description));
  }

  @Override
  public void onPageFinished(String url) {
    // Clears the busy state set by loadPage or by the task's initialize.
    if (null != this.busyLayout && this.busyLayout.isBusy()) {
      this.busyLayout.setBusy(false);
    }
  }

  @Override
  public void onPageStarted(String url, Bitmap favicon) {
    // Tracks navigation so onStart can rebuild the client on the page last shown.
    this.currentUrl = url;
  }

  @Override
  public void onPause() {
    if (null != this.webView && !this.webView.isPaused()) {
      this.webView.onPause();
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Resumes only a paused WebView and only while XTAdapter reports no error; in P2P mode the
    // resume waits for the XMPP connection.
    if (null != this.webView && this.webView.isPaused() && !XTAdapter.HasError()) {
      if (ProfilesManager.IsP2P()) {
        XMPPAdapter.WaitForConnection(new XmppConnectionAwaiter(this));
      } else {
        this.webView.onResume();
      }
    }
  }

  @Keep
  public static class JSI4P2P extends JSI4P2PBase {
    private final XmppProfile profile;

    public JSI4P2P(@Nullable final Profile profile) {
      this.profile = UserProfile.Clone(profile);
    }

    @JavascriptInterface
    @Keep
    @Nullable
    public String post(final String apiUri, @Nullable final String payload) {
      return super.post(this.profile, apiUri, payload);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull final Bundle outState) {
    if (null != this.webView) {
      // Saves WebView history into the bundle that onViewStateRestored hands back to restoreState.
      this.webView.saveState(outState);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();

    // EventBus rejects a second registration of the same subscriber, hence the isRegistered check.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // On a first start the WebView exists, is not paused and has no client, so the client is built
    // here, after onViewCreated has set userProfile.
    if (null != this.webView && !this.webView.isPaused() && null == this.webViewClient) {
      this.createWebclient(this.currentUrl);
    }
  }

  @Override
  public void onStop() {
    // Unregisters to match onStart, so events stop arriving while the fragment is stopped.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    super.onStop();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
    if (null != titleBar) {
      // Kept in a field so onDestroyView can dispose it.
      titleBar.setTitlebarCallback(this.titleBarClickListener = new OnTitleBarClickListener(this));
    }

    this.busyLayout = (BusyLayout) this.findViewById(R.id.busyLayout);
    this.websiteContainer = (RelativeLayout) this.findViewById(R.id.websiteContainer);
    this.webView = (CustomWebView) this.findViewById(R.id.webview);
    if (null != this.webView) {
      this.webView.setBackgroundColor(Color.TRANSPARENT);
    }

    this.userProfile = UserProfile.Clone(ProfilesManager.GetActiveUser());
  }

  @Override
  public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    if (null != this.webView) {
      // savedInstanceState may be null on a fresh view.
      this.webView.restoreState(savedInstanceState);
    }
  }

  /**
   * Weak-reference task whose hooks each receive the fragment as nullable; url carries the
   * requested page from the background step to the main-thread step.
   */
  public static class CreateWebclientTask extends SimpleAsyncTask<WebsiteFragment, String> {
    public String url;
    public CustomWebViewClient<WebsiteFragment> webviewClient;

    public CreateWebclientTask(final WebsiteFragment websiteFragment) {
      super(websiteFragment);
    }

    @Override
    public boolean initialize(@Nullable final WebsiteFragment websiteFragment) {
      // Marks the screen busy before the background work; returns false once the fragment is gone.
      if (null != websiteFragment) {
        MiscUtil.UpdateBusy(WebsiteFragment.getBusyLayout(websiteFragment), true);
        return true;
      }
      return false;
    }

    @Override
    public boolean runInBackground(@Nullable final WebsiteFragment websiteFragment, @NonNull final String... param) {
      if (null != websiteFragment) {
        // Only a single non-null parameter is taken; otherwise url stays null and loadPage falls
        // back to the login page.
        if (1 == param.length && null != param[0]) {
          this.url = param[0];
        }

        WebsiteFragment.setSessionIgnoreList(websiteFragment, new ArrayList<>());

        final List<String> whiteList = new ArrayList<>();
        // Passed to builder.setExcludes.
        final List<String> excludes = CollectionsUtil.GetList("vendor-site.example", "netatmo.com");

        // Add Sonos URLs to whitelist
        for (ISensorData sd : SensorDataProvider.GetSensorsOfType(SensorType.SmartSpeakerProperty)) {
          final ISonosAdapter adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(sd.getSensorId());
          if (null != adapter) {
            final String adapterUrl = adapter.getUrl();
            if (null != adapterUrl) {
              whiteList.add(adapterUrl);
            }
          }
        }
        // Camera URLs are added only once the camera collection is ready, de-duplicated and
        // without blank entries: u1, u1 and a blank entry give just u1.
        if (SensorDataProvider.IsCamCollectionReady()) {
          final List<String> camUrls = CollectionsUtil.WhereNot(
              CollectionsUtil.Distinct(CollectionsUtil.Select(
                  SensorDataProvider.GetCameras(),
                  ICameraEntry::getUrl)),
              StringUtil::IsNullOrWhitespace);
          whiteList.addAll(camUrls);
        }

        final WebViewClientFactory.HybridBuilder<WebsiteFragment> builder = new WebViewClientFactory.HybridBuilder<>(WebsiteFragment.getUserProfile(websiteFragment));
        builder.setFilterNonLocalRequests(true);
        builder.setDefaultIgnoreList(true);
        builder.setInterceptToken(true);
        builder.setWhiteList(whiteList);
        builder.setExcludes(excludes);
        builder.useCache(true);

        // These two action paths form the P2P custom ignore list.
        builder.p2p().setCustomIgnoreList(CollectionsUtil.GetList("action/sonosGet", "action/passthru"));

        // Always route through P2P
        builder.p2p().overrideConnectionMode(ConnectionMode.P2P);
        builder.p2p().setLocalHost("iot-gateway.example");
        // The bridge gets the profile held by the builder's P2P settings.
        builder.p2p().setJsi(new JSI4P2P(builder.p2p().getProfile()));
        this.webviewClient = builder.build(websiteFragment);
        return true;
      }
      return false;
    }

    @Override
    public void runOnMainThread(final boolean success, @Nullable final WebsiteFragment websiteFragment) {
      if (success && !this.isCancelled()) {
        // If the view was released while the client was being built, the new client is disposed
        // instead of installed.
        if (null != websiteFragment && null != this.webviewClient && null == WebsiteFragment.getWebView(websiteFragment)) {
          this.webviewClient.dispose();
        } else if (null != websiteFragment && null != this.webviewClient) {
          WebsiteFragment.setWebViewClient(websiteFragment, this.webviewClient);
          WebsiteFragment.getWebView(websiteFragment).setWebViewClient(this.webviewClient);
          WebsiteFragment.getWebView(websiteFragment).setBackgroundColor(Color.TRANSPARENT);

          WebsiteFragment.getWebView(websiteFragment).disableScrollbars();
          WebsiteFragment.getWebView(websiteFragment).setCache(true);
          // Registers this fragment for the page callbacks, together with its current activity.
          WebsiteFragment.getWebView(websiteFragment).setListener(websiteFragment.getActivity(), websiteFragment);

          // Loads the page passed to createWebclient, or the login page when none was given.
          WebsiteFragment.loadPageOf(websiteFragment, this.url);
        }
      }
    }
  }

  /**
   * Title-bar listener holding the fragment weakly; a back click runs the "GoBackwards" action
   * through invokeAction.
   */
  public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<WebsiteFragment> {
    public OnTitleBarClickListener(final WebsiteFragment targetToNullOnDispose) {
      super(targetToNullOnDispose);
    }

    @Override
    public void onBackClick(@NonNull final View view, @Nullable final WebsiteFragment target) {
      if (null != target) {
        target.invokeAction("GoBackwards");
      }
    }
  }

  /**
   * Callback for XMPPAdapter.WaitForConnection; it resumes the WebView through postSafe only when
   * connected is TRUE and the view still exists, then disposes itself, so each instance acts once.
   */
  public static class XmppConnectionAwaiter extends ParametrizedWeakRunnable<WebsiteFragment, Boolean> {
    public XmppConnectionAwaiter(final WebsiteFragment targetToNullOnDispose) {
      super(targetToNullOnDispose);
    }

    @Override
    public void run(@Nullable final WebsiteFragment targetToNullOnDispose, @Nullable final Boolean connected) {
      if (null != targetToNullOnDispose) {
        if (Boolean.TRUE == connected && null != WebsiteFragment.getWebView(targetToNullOnDispose)) {
          targetToNullOnDispose.postSafe(WebsiteFragment.getWebView(targetToNullOnDispose)::onResume);
        }
      }

      this.dispose();
    }
  }

  /**
   * Static accessors through which the static nested classes reach the fragment's fields.
   */
  public static BusyLayout getBusyLayout(final WebsiteFragment websiteFragment) {
    return websiteFragment.busyLayout;
  }

  public static UserProfile getUserProfile(final WebsiteFragment websiteFragment) {
    return websiteFragment.userProfile;
  }
  public static CustomWebView getWebView(final WebsiteFragment websiteFragment) {
    return websiteFragment.webView;
  }
  public static void setWebViewClient(final WebsiteFragment websiteFragment, final CustomWebViewClient webviewClient) {
    websiteFragment.webViewClient = webviewClient;
  }
  public static void setSessionIgnoreList(final WebsiteFragment websiteFragment, final List ignoreList) {
    websiteFragment.sessionIgnoreList = ignoreList;
  }
  public static void loadPageOf(final WebsiteFragment websiteFragment, final String url) {
    websiteFragment.loadPage(url);
  }
}
