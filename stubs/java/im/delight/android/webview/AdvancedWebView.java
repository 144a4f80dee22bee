/*
 * Stand-in for im.delight.android.webview.AdvancedWebView (Android-AdvancedWebView), which no
 * registry here serves. Written from its callers (CustomWebView and the web screens): a WebView
 * that reports page events to a Listener, hands file chooser requests to openFileInput and their
 * results back through onActivityResult, and passes every other client callback on to the
 * WebViewClient and WebChromeClient that the app sets.
 */
package im.delight.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class AdvancedWebView extends WebView {

    /** Page events of the web view. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
    }

    protected WeakReference<Activity> mActivity;
    protected WeakReference<Fragment> mFragment;
    protected Listener mListener;
    protected WebViewClient mCustomWebViewClient;
    protected WebChromeClient mCustomWebChromeClient;
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    protected String mUploadableFileTypes = "*/*";
    protected int mRequestCodeFilePicker = 51426;

    /**
     * The library's constructor also turns on settings such as JavaScript and DOM storage. This
     * stub changes no web setting except the geolocation database path, and that only when the
     * context is an Activity.
     */
    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }
        super.setWebViewClient(new PageClient());
        super.setWebChromeClient(new ChromeClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            final Listener listener = mListener;
            if (listener != null) {
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
            }
        });
        setGeolocationDatabasePath();
    }

    public void setListener(final Activity activity, final Listener listener) {
        setListener(activity, listener, mRequestCodeFilePicker);
    }

    public void setListener(final Activity activity, final Listener listener, final int requestCodeFilePicker) {
        mActivity = activity != null ? new WeakReference<>(activity) : null;
        setListener(listener, requestCodeFilePicker);
    }

    public void setListener(final Fragment fragment, final Listener listener) {
        setListener(fragment, listener, mRequestCodeFilePicker);
    }

    public void setListener(final Fragment fragment, final Listener listener, final int requestCodeFilePicker) {
        mFragment = fragment != null ? new WeakReference<>(fragment) : null;
        setListener(listener, requestCodeFilePicker);
    }

    protected void setListener(final Listener listener, final int requestCodeFilePicker) {
        mListener = listener;
        mRequestCodeFilePicker = requestCodeFilePicker;
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    /** Lets the geolocation database live in the app's files folder. */
    @SuppressWarnings("deprecation")
    protected void setGeolocationDatabasePath() {
        final Activity activity = mActivity != null ? mActivity.get() : null;
        if (activity != null) {
            getSettings().setGeolocationDatabasePath(activity.getFilesDir().getPath());
        }
    }

    /** Loads the given markup as a page. */
    public void loadHtml(final String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** Takes the page off its parent and frees it. */
    public void onDestroy() {
        try {
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) parent.removeView(this);
        } catch (Exception ignored) { }
        try {
            removeAllViews();
        } catch (Exception ignored) { }
        destroy();
    }

    /** Hands the result of the file chooser started by openFileInput to the page. */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode != mRequestCodeFilePicker) return;
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            final ClipData clip = intent.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) result[i] = clip.getItemAt(i).getUri();
            } else if (intent.getData() != null) {
                result = new Uri[]{intent.getData()};
            }
        }
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(result != null ? result[0] : null);
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(result);
            mFileUploadCallbackSecond = null;
        }
    }

    protected String getFileUploadPromptLabel() {
        // The library picks this label by the device language; in this stub it is always the
        // English text.
        return "Choose a file";
    }

    /** Starts the system file picker; its result comes back through onActivityResult. */
    @SuppressLint("NewApi")
    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond, final boolean allowMultiple) {
        if (mFileUploadCallbackFirst != null) mFileUploadCallbackFirst.onReceiveValue(null);
        mFileUploadCallbackFirst = fileUploadCallbackFirst;
        if (mFileUploadCallbackSecond != null) mFileUploadCallbackSecond.onReceiveValue(null);
        mFileUploadCallbackSecond = fileUploadCallbackSecond;

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mUploadableFileTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        final Intent chooser = Intent.createChooser(intent, getFileUploadPromptLabel());
        try {
            final Fragment fragment = mFragment != null ? mFragment.get() : null;
            final Activity activity = mActivity != null ? mActivity.get() : null;
            if (fragment != null) {
                fragment.startActivityForResult(chooser, mRequestCodeFilePicker);
                return;
            }
            if (activity != null) {
                activity.startActivityForResult(chooser, mRequestCodeFilePicker);
                return;
            }
        } catch (ActivityNotFoundException ignored) { }
        onActivityResult(mRequestCodeFilePicker, Activity.RESULT_CANCELED, null);
    }

    /** Reports page events to the listener and passes each call on to the app's client. */
    private final class PageClient extends WebViewClient {
        private WebViewClient custom() {
            return mCustomWebViewClient != null ? mCustomWebViewClient : DEFAULT_CLIENT;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The library skips onPageStarted and onPageFinished once a page error has been
            // recorded. This stub reports both to the listener on every call.
            if (mListener != null) mListener.onPageStarted(url, favicon);
            custom().onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mListener != null) mListener.onPageFinished(url);
            custom().onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (mListener != null && request.isForMainFrame()) {
                mListener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
            custom().onReceivedError(view, request, error);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Here the library checks the URL against its permitted hostnames and may report it
            // through onExternalPageRequest. This stub only passes the call on, so that listener
            // method is never called.
            return custom().shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return custom().shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return custom().shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return custom().shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            custom().onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            custom().onPageCommitVisible(view, url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            custom().onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            custom().onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            custom().doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            custom().onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            custom().onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            custom().onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return custom().shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            custom().onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            custom().onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            custom().onReceivedLoginRequest(view, realm, account, args);
        }
    }

    private static final WebViewClient DEFAULT_CLIENT = new WebViewClient();
    private static final WebChromeClient DEFAULT_CHROME_CLIENT = new WebChromeClient();

    /** Starts file choosers through openFileInput and passes every other call on to the app's chrome client. */
    private final class ChromeClient extends WebChromeClient {
        private WebChromeClient custom() {
            return mCustomWebChromeClient != null ? mCustomWebChromeClient : DEFAULT_CHROME_CLIENT;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileInput(null, filePathCallback, fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            custom().onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            custom().onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            custom().onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            custom().onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            custom().onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            custom().onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return custom().onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onRequestFocus(WebView view) {
            custom().onRequestFocus(view);
        }

        @Override
        public void onCloseWindow(WebView window) {
            custom().onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return custom().onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return custom().onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return custom().onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return custom().onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            custom().onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            custom().onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            custom().onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            custom().onPermissionRequestCanceled(request);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return custom().onConsoleMessage(consoleMessage);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return custom().getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return custom().getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            custom().getVisitedHistory(callback);
        }
    }
}
