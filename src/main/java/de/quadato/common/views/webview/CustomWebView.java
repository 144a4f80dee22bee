/*
 * Extends AdvancedWebView with client management, JavaScript-interface registration, file-upload
 * routing and scroll hand-off. setWebViewClient stores the client. When that client owns a Jsi, it
 * enables JavaScript and exposes the Jsi as "JSI"; a Jsi that is a WebViewHolder is also mapped to
 * this view in a static weak map, which GetWebView and DispatchPanelReboot read.
 * HybridClientChangeListener keeps that registration in step when a HybridWebViewClient swaps its
 * inner client. openFileInput stores the page's callbacks, creates a CombinedCallback and posts a
 * task that offers the chooser to the chrome client or shows FilePicker; the chosen URIs come back
 * through CombinedCallback, which records them as uploads and answers the stored callback. A
 * static counter rises when a chooser starts and falls when CombinedCallback answers, and destroy
 * releases listener, map and fragment registrations before the superclass destroy.
 */
package de.quadato.common.views.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakReferenceMap;
import de.quadato.common.types.Attachable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.p2p.FilePicker;
import de.quadato.common.types.webclient.CustomWebChromeClient;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.HybridWebViewClient;
import de.quadato.common.types.webclient.Jsi;
import de.quadato.common.types.webclient.JsiOwner;
import de.quadato.common.types.webclient.UploadHolder;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

import im.delight.android.webview.AdvancedWebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class CustomWebView extends AdvancedWebView implements View.OnLayoutChangeListener  {
    private static final String TAG = CustomWebView.class.getSimpleName();
    /**
     * Shared across all instances: incremented in openFileInput's posted task and decremented in
     * CombinedCallback.onReceiveValue.
     */
    private static final AtomicInteger preventShutDown = new AtomicInteger();
    /**
     * Minimal empty document loaded by clear and loadUrl to replace whatever page is showing.
     */
    private static final String BLANKPAGE = "<html><head title=\"\"></head><body background=\"#00FFFFFF\"></body></html>";
    /**
     * Maps each WebViewHolder Jsi to the view it is installed in, holding views only through weak
     * references. Entries are put in setWebViewClient and onAfterClientChange, and removed in
     * setWebViewClient, onBeforeClientChange and destroy; a removed or replaced reference is
     * cleared.
     */
    private static final WeakReferenceMap<WebViewHolder, CustomWebView> WebViewHolderMap = new WeakReferenceMap<>();
    /**
     * Lets onPause and onResume forward to the superclass only on a real state change, and tells
     * loadUrl and setWebViewClient whether to pause around a client swap.
     */
    private boolean isPaused;
    private WebViewClient webViewClient;
    private HybridClientChangeListener changeListener;
    private WeakReference<Fragment> fragmentRef;
    private OnTopChangedListener topChangedListener;
    /**
     * Starts true, so the listener first hears from this view when it scrolls away from the top.
     */
    private boolean scrolledToTop = true;
    /**
     * When true, single-finger touches can switch off scrolling of an enclosing EnableScrollView;
     * see onTouchEvent.
     */
    private boolean interceptScrolling = false;
    /**
     * Set by setCache and read by loadUrl to decide whether to clear the cache before each
     * navigation.
     */
    private boolean useCache;
    /**
     * Last priority applied by setRenderSettings; it is the fallback when null is passed and lets
     * redundant writes be skipped.
     */
    private WebSettings.RenderPriority currentPriority = WebSettings.RenderPriority.NORMAL;
    /**
     * Created by openFileInput and reset to null by CombinedCallback after it answers, so it is
     * non-null only while a chooser request is pending.
     */
    private CombinedCallback combinedCallback = null;


    public CustomWebView(Context context)
    {
        this(context, null);
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * setCache(false) runs here, so each instance starts with caching off, a fresh
     * CustomWebChromeClient and the fixed settings applied there.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCache(false);
        this.addOnLayoutChangeListener(this);
    }

    /**
     * For example, one unanswered chooser gives a count of 1 and true; once its result arrives the
     * count is 0 and this returns false.
     */
    public static boolean PreventConnectionShutdown(){
        return preventShutDown.get() != 0;
    }
    /**
     * Null entries, collected views and views not attached to a window are skipped. Only clients
     * that are CustomWebViewClient receive the request for the fixed page name.
     */
    public static void DispatchPanelReboot()
    {
        for (WeakReference<CustomWebView> weakReference : WebViewHolderMap.values()) {
            if (weakReference == null) continue;
            CustomWebView webView = weakReference.get();
            if(webView != null && webView.isAttachedToWindow()) {
                WebViewClient client = webView.<WebViewClient>getClient();
                if(client instanceof CustomWebViewClient){
                    ((CustomWebViewClient)client).onHandleRequest(webView, "successReboot.htm");
                }
            }
        }
    }

    @Nullable
    public static CustomWebView GetWebView(@NonNull WebViewHolder holder)
    {
        final WeakReference<CustomWebView> reference = WebViewHolderMap.get(holder);
        return reference != null ? reference.get() : null;
    }
    /**
     * Returns the client stored by setWebViewClient, cast to the type the caller expects; it is
     * null before any client is set and after destroy.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public final <T extends WebViewClient> T getClient()
    {
        try {
            return (T)webViewClient;
        }catch (ClassCastException ignored){

            return null;
        }
    }

    /**
     * Writes the setting only when it differs from the current value.
     */
    public final void setJavaScriptEnabled(boolean javaScriptEnabled)
    {
        if(getSettings().getJavaScriptEnabled() != javaScriptEnabled)
        {
            getSettings().setJavaScriptEnabled(javaScriptEnabled);
        }
    }
    public final boolean getJavaScriptEnabled( )
    {
        return getSettings().getJavaScriptEnabled();
    }
    public final boolean isPaused(){
        return isPaused;
    }
    public final void disableScrollbars()
    {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public final void setTopChangedListener(@Nullable OnTopChangedListener listener){
        topChangedListener = listener;
    }
    public final boolean isInterceptScrolling()
    {
        return interceptScrolling;
    }
    public final void setInterceptScrolling(boolean intercept)
    {
        interceptScrolling = intercept;
    }

    /**
     * The superclass handles the event first, so the page still receives it. Only then, for
     * single-pointer events while interceptScrolling is on, is the parent's scrolling toggled: a
     * down on a pixel that differs from the reference color disables it, and an up, cancel or
     * outside event enables it again.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = super.onTouchEvent(event);
        if(event.getPointerCount() == 1 && interceptScrolling)
        {
            switch (event.getAction())
            {
                case -1:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    enableScrolling();
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(checkImageColor(Math.round(event.getX()), Math.round(event.getY()))){
                        disableScrolling();
                    }
                    break;
            }
        }
        return result;
    }
    /**
     * Draws the whole view into a new ARGB_8888 bitmap the size of the view and reads the pixel
     * under the touch; the result is true when it differs from the fixed color value. It returns
     * false when the view has no size, when drawing or getPixel throws (getPixel throws
     * IllegalArgumentException for a point outside the bitmap), or on OutOfMemoryError, after
     * which ApplicationContextProvider.gc is called.
     */
    private boolean checkImageColor(int x, int y)
    {
        boolean result = false;
        Bitmap bitmap = null;
        try
        {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0)
            {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                draw(canvas);
                int color = bitmap.getPixel(x, y);
                result =  color != -13158601;
            }

        }catch (OutOfMemoryError ignored){
            ApplicationContextProvider.gc(3);
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            // Recycled in finally because a full-view bitmap is allocated on each qualifying
            // touch-down and would otherwise wait for garbage collection.
            if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
        return result;
    }
    /**
     * Finds the nearest ancestor implementing EnableScrollView through ViewUtil; nothing happens
     * when there is none.
     */
    private void enableScrolling()
    {
        final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, this);
        if(scrollView != null) scrollView.setScrollingEnabled(true);
    }
    private void disableScrolling()
    {
        final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, this);
        if(scrollView != null) scrollView.setScrollingEnabled(false);
    }

    /**
     * The client's onAttach runs after the superclass has attached the view, whereas onDetach
     * below runs before the superclass detaches it.
     */
    @Override
    @CallSuper
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        if(webViewClient instanceof Attachable){
            ((Attachable)webViewClient).onAttach();
        }
    }
    @Override
    @CallSuper
    public void onDetachedFromWindow(){
        if(webViewClient instanceof Attachable){
            ((Attachable)webViewClient).onDetach();
        }
        super.onDetachedFromWindow();
    }



    /**
     * Handles only results for FilePicker's request code while a chooser is pending. On success
     * the URIs come from the data string, else from clip data, else from getData; for example, a
     * three-item selection with no data string yields a three-element array. A cancel or a null
     * intent answers null. Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == Activity.RESULT_OK && requestCode == FilePicker.FILEPICKER_REQUESTCODE && intent != null && combinedCallback != null)
        {
            Uri[] result = null;
            try {
                if(intent.getDataString() != null){
                    result = new Uri[] {Uri.parse(intent.getDataString())};
                }
                else if (intent.getClipData() != null){
                    int count = intent.getClipData().getItemCount();
                    result = new Uri[count];
                    for(int i = 0; i < count; i++){
                        result[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                }
            }catch (Exception ignored){}
            if(result == null){
                Uri d = intent.getData();
                if(d != null) result = new Uri[]{d};
            }
            combinedCallback.onReceiveValue(result);
        }
        else if(requestCode == FilePicker.FILEPICKER_REQUESTCODE && combinedCallback != null)
        {
            combinedCallback.onReceiveValue(null);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Order matters: the Jsi lookup that removes the map entry needs webViewClient, so the client
     * is nulled only after it, and super.destroy runs last.
     */
    @CallSuper
    public void destroy(){
        if(mListener instanceof Disposable){
            ((Disposable) mListener).dispose();
            mListener = null;
        }
        if(changeListener != null){
            changeListener.dispose();
            changeListener = null;
        }
        clearCache(true);
        removeOnLayoutChangeListener(this);
        if(webViewClient instanceof JsiOwner) {
            Jsi jsi = ((JsiOwner)webViewClient).getJsi();
            if(jsi instanceof WebViewHolder){
                WeakReference<CustomWebView> weakReference = WebViewHolderMap.remove((WebViewHolder) jsi);
                if(weakReference != null) weakReference.clear();
            }
        }
        webViewClient = null;
        if(fragmentRef != null){
            fragmentRef.clear();
            fragmentRef = null;
        }
        super.destroy();
    }

    /**
     * Besides switching caching, each call clears history, installs a new CustomWebChromeClient in
     * place of any earlier chrome client, and reapplies the fixed settings: no geolocation, zoom,
     * multiple windows or universal file-URL access, plus the mixed-content mode on Lollipop and
     * newer. Disabling also clears the cache, including disk files.
     */
    public final void setCache(boolean enabled)
    {
        useCache = enabled;
        clearHistory();
        setWebChromeClient(new CustomWebChromeClient());
        if(!enabled) clearCache(true);
        final WebSettings settings = getSettings();
        if(settings != null) {
            settings.setAppCacheEnabled(enabled);
            settings.setCacheMode(enabled ? WebSettings.LOAD_NORMAL : WebSettings.LOAD_NO_CACHE);
            settings.setGeolocationEnabled(false);
            settings.setSupportZoom(false);
            settings.setSupportMultipleWindows(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Reads the setting only on API levels above O; older versions get false without the settings
     * being touched.
     */
    public boolean getSafeBrowsingEnabled(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            return getSettings().getSafeBrowsingEnabled();
        }
        return false;
    }
    public final void setSafeBrowsingEnabled(boolean enabled)
    {
        if((Build.VERSION.SDK_INT > Build.VERSION_CODES.O)){
            if(getSettings().getSafeBrowsingEnabled() != enabled) {
                getSettings().setSafeBrowsingEnabled(enabled);
            }
        }
    }
    /**
     * Records a chosen file with the client's Jsi when that Jsi is an UploadHolder; null URIs and
     * other clients are ignored. loadUrl clears these records before each navigation.
     */
    private void addUploadedFile(Uri uri)
    {
        if(uri != null && webViewClient instanceof JsiOwner){
            Jsi jsi = ((JsiOwner)webViewClient).getJsi();
            if(jsi instanceof UploadHolder){
                ((UploadHolder)jsi).addUpload(uri);
            }
        }
    }
    /**
     * A null layout algorithm falls back to NARROW_COLUMNS, so null resets it, while a null
     * priority keeps currentPriority. Each setting is written only on change; for example, (null,
     * HIGH) at NORMAL sets NARROW_COLUMNS if needed and then HIGH.
     */
    public final void setRenderSettings(@Nullable WebSettings.LayoutAlgorithm layoutAlgorithm, @Nullable WebSettings.RenderPriority priority)
    {
        layoutAlgorithm = MiscUtil.GetValueOrDefault(layoutAlgorithm, WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if(getSettings().getLayoutAlgorithm() != layoutAlgorithm) {
            getSettings().setLayoutAlgorithm(layoutAlgorithm);
        }
        priority = MiscUtil.GetValueOrDefault(priority, currentPriority);
        if(priority != currentPriority) {
            getSettings().setRenderPriority(currentPriority = priority);
        }
    }

    /**
     * mActivity is the superclass's weak activity reference; this is null when it is unset or its
     * activity has been collected.
     */
    @Nullable
    @CallSuper
    private Activity getActivity(){
        final WeakReference<Activity> reference = mActivity;
        return reference != null ? reference.get() : null;
    }
    @Nullable
    @CallSuper
    private Fragment getFragment(){
        final WeakReference<Fragment> reference = fragmentRef;
        return reference != null ? reference.get() : null;
    }


    /**
     * Stops loading, wipes cache, form data, SSL decisions and history, and then shows the blank
     * page.
     */
    public void clear()
    {
        stopLoading();
        clearCache(true);
        clearFormData();
        clearSslPreferences();
        clearHistory();
        loadHtml(BLANKPAGE);
    }

    /**
     * Rejects null with IllegalArgumentException instead of passing it to evaluateJavascript; the
     * script's result is discarded.
     */
    public final void executeJS(String command) {
        if(command == null){
            throw new IllegalArgumentException("command is null");
        }
        evaluateJavascript(command, null);
    }

    public final void executeJS(String command, @Nullable ValueCallback<String> call) {
        if(command == null){
            throw new IllegalArgumentException("command is null");
        }
        evaluateJavascript(command, call);
    }


    /**
     * After the superclass stops, clearView also clears the current rendering; any Throwable from
     * clearView is printed and swallowed.
     */
    @Override
    public void stopLoading(){
        super.stopLoading();
        try {
            clearView();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
    /**
     * Each call runs a fixed sequence. A HybridWebViewClient first swaps its inner client if
     * needed, pausing around the swap when the view is running and resuming in finally even if the
     * swap throws. Recorded uploads are then dropped, history is cleared and the blank page
     * loaded, the cache is cleared unless useCache, and the view reloads and stops. Only then is
     * the target loaded. resumeTimers applies to all WebViews in the process.
     */
    @Override
    public final void loadUrl(String url)
    {
        if(webViewClient instanceof HybridWebViewClient && ((HybridWebViewClient) webViewClient).hasToChangeClient())
        {
            if(!isPaused) {
                onPause();
                try {
                    ((HybridWebViewClient) webViewClient).changeClient();
                }finally {
                    onResume();
                }
            }
            else {
                ((HybridWebViewClient) webViewClient).changeClient();
            }
        }
        if(webViewClient instanceof JsiOwner) {
            Jsi jsi = ((JsiOwner)webViewClient).getJsi();
            if(jsi instanceof UploadHolder){
                ((UploadHolder)jsi).clearUploads();
            }
        }
        clearHistory();
        loadHtml(BLANKPAGE);
        if(!(useCache)) {
            super.clearCache(true);
        }
        reload();
        stopLoading();
        super.loadUrl(url);
        resumeTimers();
    }

    /**
     * Guarded by isPaused, so repeated calls reach the superclass once per state change; for
     * example, two onPause calls and one onResume pause and resume the superclass once each.
     */
    public void onResume(){
        if(isPaused) {
            isPaused = false;
            super.onResume();
        }
    }
    public void onPause(){
        if(!isPaused) {
            isPaused = true;
            super.onPause();
        }
    }

    /**
     * Only reads the content height and logs it in debuggable builds; layout is not changed.
     */
    @CallSuper
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int test = getContentHeight();
        if(ApplicationContextProvider.IsDebugable()){
            Log.d(TAG, "ContentHeight: " + test);
        }
    }
    /**
     * Notifies only when the top state flips. For example, scrolling from t=0 to t=40 reports
     * false, going on to t=120 reports nothing, and returning to t=0 reports true; negative t also
     * counts as top.
     */
    @Override
    @CallSuper
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if((t <= 0) != scrolledToTop){
            scrolledToTop = !scrolledToTop;
            if(topChangedListener != null) {
                topChangedListener.onTopChanged(this, scrolledToTop);
            }
        }
    }
    /**
     * With a registered support fragment, the path comes from its activity's files directory, and
     * nothing is set while that fragment has no activity. The superclass path is used only when no
     * fragment is registered or it has been collected.
     */
    @Override
    public final void setGeolocationDatabasePath()
    {
        final Fragment fragment = getFragment();
        if(fragment != null){
            final Activity activity = fragment.getActivity();
            if(activity != null){
                getSettings().setGeolocationDatabasePath(activity.getFilesDir().getPath());
            }
        }
        else {
            super.setGeolocationDatabasePath();
        }
    }

    /**
     * First unmaps the previous client's WebViewHolder. A HybridWebViewClient gets this view's one
     * change listener, after any listener on it is reset, and a pending swap runs at once under
     * the same pause/resume guard as loadUrl. If the resulting client has a Jsi, JavaScript is
     * enabled and the Jsi is mapped and exposed as "JSI". Without a Jsi, a CustomWebViewClient
     * with an on-rendered command still gets JavaScript. The stored client then goes to the
     * superclass.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @CallSuper
    public void setWebViewClient(WebViewClient client)
    {
        if(webViewClient instanceof JsiOwner) {
            Jsi jsi = ((JsiOwner)webViewClient).getJsi();
            if(jsi instanceof WebViewHolder){
                WeakReference<CustomWebView> weakReference = WebViewHolderMap.remove((WebViewHolder) jsi);
                if(weakReference != null) weakReference.clear();
            }
        }
        if(client instanceof HybridWebViewClient) {
            ((HybridWebViewClient)client).setClientChangeListener(null);
            webViewClient = client;
            if(changeListener == null) changeListener = new HybridClientChangeListener(this);
            ((HybridWebViewClient)webViewClient).setClientChangeListener(changeListener);
            if (((HybridWebViewClient) webViewClient).hasToChangeClient()) {
                    if (!isPaused) {
                    onPause();
                    try {
                        ((HybridWebViewClient) webViewClient).changeClient();
                    } finally {
                        onResume();
                    }
                } else {
                    ((HybridWebViewClient) webViewClient).changeClient();
                }
            }
        }else{
            webViewClient = client;
        }
        if(webViewClient instanceof JsiOwner) {
            Jsi jsi = ((JsiOwner)webViewClient).getJsi();
            if(jsi != null) {
                if(jsi instanceof WebViewHolder){
                    // The reference that put returns for this Jsi is cleared so that it stops
                    // pointing at another view.
                    WeakReference<CustomWebView> weakReference = WebViewHolderMap.put((WebViewHolder) jsi, new WeakReference<>(this));
                    if(weakReference != null) weakReference.clear();
                }
                setJavaScriptEnabled(true);
                addJavascriptInterface(jsi, "JSI");
            }
            else if (webViewClient instanceof CustomWebViewClient && ((CustomWebViewClient)webViewClient).getOnRenderedJsCommand() != null){
                setJavaScriptEnabled(true);
            }
        }
        super.setWebViewClient(webViewClient);
    }

    /**
     * Overloads without a request code use FilePicker's code, so onActivityResult recognizes the
     * chooser result.
     */
    @Override
    public void setListener(Activity activity, Listener listener) {
        setListener(activity, listener, FilePicker.FILEPICKER_REQUESTCODE);
    }

    @Override
    public void setListener(android.app.Fragment fragment, Listener listener) {
        setListener(fragment, listener, FilePicker.FILEPICKER_REQUESTCODE);
    }

    public void setListener(Fragment fragment, Listener listener) {
        setListener(fragment, listener, FilePicker.FILEPICKER_REQUESTCODE);
    }
    /**
     * Both arguments are required. The fragment is held weakly and replaces any earlier one; it is
     * then preferred over the activity for showing the picker and for the geolocation path.
     */
    public void setListener(Fragment fragment, Listener listener, int fileChooserResultCode)
    {
        if(fragment == null){
            throw new IllegalArgumentException("fragment is null");
        }
        if(listener == null){
            throw new IllegalArgumentException("listener is null");
        }
        final WeakReference<Fragment> ref = fragmentRef;
        if( ref != null)
        {
            ref.clear();
        }
        fragmentRef = new WeakReference<>(fragment);
        setListener(listener, fileChooserResultCode);
    }

    /**
     * Each call disposes the previous wrapper and wraps the new listener in a
     * ListenerImplementation, which holds it weakly, so the caller must keep its own strong
     * reference or callbacks stop once the listener is collected.
     */
    @Override
    public void setListener(Listener listener, int fileChooserResultCode)
    {
        if(mListener instanceof Disposable){
            ((Disposable) mListener).dispose();
            mListener = null;
        }
        super.setListener(new ListenerImplementation(this, listener), fileChooserResultCode);
    }

    /**
     * A pending chooser is first answered with null, as are both of the superclass's stored page
     * callbacks, so at most one request is outstanding. The new callbacks are then stored, a fresh
     * CombinedCallback is created, and the chooser itself starts in a task posted to the view's
     * queue.
     */
    @Override
    @SuppressLint("NewApi")
    public void openFileInput(final ValueCallback<Uri> valueCallbackSingle, final ValueCallback<Uri[]> valueCallback, final boolean allowMultiple) {
        if(combinedCallback != null) combinedCallback.onReceiveValue(null);

        if(mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = valueCallbackSingle;

        if(mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = valueCallback;

        combinedCallback = new CombinedCallback(this);

        // Parameters offered to the chrome client: single or multiple mode from allowMultiple, the
        // superclass's accepted types as one entry, no capture, the prompt label as title, and no
        // intent.
        final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return allowMultiple ? WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE : WebChromeClient.FileChooserParams.MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{mUploadableFileTypes};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Nullable
            @Override
            public CharSequence getTitle() {
                return getFileUploadPromptLabel();
            }

            @Nullable
            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };

        post(new SelfDisposingWeakRunnable<CustomWebView>(this){
            @Override
            public void run(@NonNull CustomWebView parent) {
                // true: the chrome client handles the upload via the provided callback
                // false: fall back to the file picker
                preventShutDown.incrementAndGet();
                // The counter has already been raised on either path. An accepting chrome client
                // must answer combinedCallback itself; otherwise FilePicker is shown from the
                // fragment in preference to the activity, and with neither the request is answered
                // null at once.
                if (mCustomWebChromeClient != null && mCustomWebChromeClient.onShowFileChooser(parent, combinedCallback, params)) {
                    return;
                }
                final Fragment fragment = getFragmentOf(parent);
                final Activity activity = getActivityOf(parent);
                final String fileUploadPromptLabel = getFileUploadPromptLabel();
                final String uploadableFileTypes = mUploadableFileTypes;
                if (fragment != null) {
                    FilePicker.Show(fragment, allowMultiple, fileUploadPromptLabel, uploadableFileTypes);
                }
                else if (activity != null) {
                    FilePicker.Show(activity, allowMultiple, fileUploadPromptLabel, uploadableFileTypes);
                }
                else {
                    if (combinedCallback != null) combinedCallback.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * Static accessors let the static nested callback classes reach instance state;
     * CombinedCallback uses these to record uploads and reset the pending handler.
     */
    public static CombinedCallback getCombinedCallback(CustomWebView instance) {
        return instance.combinedCallback;
    }

    public static void setCombinedCallback(CustomWebView instance, CombinedCallback combinedCallback) {
        instance.combinedCallback = combinedCallback;
    }

    public static void uploadFile(CustomWebView instance, Uri element) {
        instance.addUploadedFile(element);
    }

    public static Activity getActivityOf(CustomWebView instance) {
        return instance.getActivity();
    }

    public static Fragment getFragmentOf(CustomWebView instance) {
        return instance.getFragment();
    }

    public static WeakReferenceMap getWebViewHolderMap() {
        return WebViewHolderMap;
    }

    public static AtomicInteger getPreventShutDown() {
        return preventShutDown;
    }

    /**
     * Single-use bridge from a chooser result to whichever page callback openFileInput stored. The
     * single-URI callback takes precedence and receives only the first URI, while the array
     * callback receives the whole result. Each delivered URI is also recorded as an upload. A null
     * or empty result records nothing: the single callback then receives null, and the array
     * callback receives the result unchanged.
     */
    public static class CombinedCallback extends DisposableCallback<CustomWebView> implements ValueCallback<Uri[]>
    {
        @Override
        public void onReceiveValue(Uri[] result)
        {
            // Decremented before the view is looked up, so the count falls even when the view has
            // been collected.
            preventShutDown.decrementAndGet();
            final CustomWebView instance = getReference();
            if(instance != null) {
                if (instance.mFileUploadCallbackFirst != null) {
                    if (result == null || result.length == 0) {
                        instance.mFileUploadCallbackFirst.onReceiveValue(null);
                    }
                    else{
                        uploadFile(instance, result[0]);
                        instance.mFileUploadCallbackFirst.onReceiveValue(result[0]);
                    }
                    instance.mFileUploadCallbackFirst = null;
                }
                else if (instance.mFileUploadCallbackSecond != null) {
                    if (result != null && result.length != 0) {
                        for(Uri uri : result){
                            uploadFile(instance, uri);
                        }
                    }
                    instance.mFileUploadCallbackSecond.onReceiveValue(result);
                    instance.mFileUploadCallbackSecond = null;
                }
                // Clearing the view's pending handler lets openFileInput start the next request
                // without answering this one again.
                if(getCombinedCallback(instance) != null){
                    setCombinedCallback(instance, null);
                }
            }
            dispose();
        }

        public CombinedCallback(CustomWebView instance){
            super(instance);
        }
    }
    /**
     * Keeps the "JSI" interface and the map entry in step when a HybridWebViewClient swaps
     * clients. Before the swap, the old Jsi is unmapped and the interface removed; after it, the
     * new Jsi is mapped, JavaScript is enabled if off, and the Jsi is added as "JSI". Nothing
     * happens once the view is gone.
     */
    public static class HybridClientChangeListener extends DisposableCallback<CustomWebView> implements HybridWebViewClient.OnClientChangeListener
    {
        public HybridClientChangeListener(CustomWebView instance) {
            super(instance);
        }

        @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
        @Override
        public void onAfterClientChange(@NonNull HybridWebViewClient sender, @Nullable JsiOwner newClient){
            final CustomWebView webView = getReference();
            if(webView != null && newClient != null && newClient.getJsi() != null) {
                if(!webView.getJavaScriptEnabled()) {
                    webView.setJavaScriptEnabled(true);
                }
                Jsi jsi = newClient.getJsi();
                if(jsi instanceof WebViewHolder){
                    WeakReference<CustomWebView> weakReference = getWebViewHolderMap().put((WebViewHolder) jsi, new WeakReference<>(webView));
                    if(weakReference != null) weakReference.clear();
                }
                webView.addJavascriptInterface(jsi, "JSI");
            }
        }
        @Override
        public void onBeforeClientChange(@NonNull HybridWebViewClient sender, @Nullable JsiOwner oldClient){
            final CustomWebView webView = getReference();
            if(webView != null && oldClient != null) {
                Jsi jsi = oldClient.getJsi();
                if(jsi instanceof WebViewHolder){
                    // getWebViewHolderMap returns a raw map, which is why the removed value is
                    // cast back.
                    WeakReference<CustomWebView> weakReference = (WeakReference<CustomWebView>) getWebViewHolderMap().remove((WebViewHolder) jsi);
                    if(weakReference != null) weakReference.clear();
                }
                webView.removeJavascriptInterface("JSI");
            }
        }
    }
    /**
     * Forwards each superclass listener event to the caller's listener through a weak reference;
     * events are dropped once that listener is collected or dispose clears the reference.
     */
    public static class ListenerImplementation extends DisposableCallback<CustomWebView> implements AdvancedWebView.Listener
    {
        public WeakReference<Listener> listenerRef;
        @Override
        @CallSuper
        public void dispose(){
            if(listenerRef != null){
                listenerRef.clear();
                listenerRef = null;
            }
            super.dispose();
        }

        @Nullable
        public final Listener getListener(){
            final WeakReference<Listener> reference = listenerRef;
            return reference != null ? reference.get() : null;
        }
        public ListenerImplementation(@NonNull CustomWebView instance, @Nullable Listener listener){
            super(instance);
            listenerRef = new WeakReference<>(listener);
        }
        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            final Listener listener = getListener();
            if(listener != null) listener.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(String url) {
            final Listener listener = getListener();
            if(listener != null) listener.onPageFinished(url);
        }

        @Override
        public void onPageError(int errorCode, String description, String failingUrl) {
            final Listener listener = getListener();
            if(listener != null) listener.onPageError(errorCode, description, failingUrl);
        }

        @Override
        public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            final Listener listener = getListener();
            if(listener != null) listener.onDownloadRequested(url, suggestedFilename, mimeType, contentLength, contentDisposition, userAgent);

        }

        @Override
        public void onExternalPageRequest(String url) {
            final Listener listener = getListener();
            if(listener != null) listener.onExternalPageRequest(url);
        }
    }
}
