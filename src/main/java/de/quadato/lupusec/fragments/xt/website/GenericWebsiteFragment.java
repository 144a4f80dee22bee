/*
 * Shows one web page inside a fragment, taking the address from the "url" argument that
 * newInstance stores and onCreate reads back. onViewCreated connects the title bar's back button,
 * passes the host of that address to the web view client's lockToSite, makes this fragment the web
 * view's listener and loads the page through reloadUrl. If the address cannot be parsed, it asks
 * for "GoBackwards" and loads nothing. The pause, resume, save and restore callbacks are forwarded
 * to the web view. onDestroyView disposes the view, the client and the listener and sets them to
 * null, so the null checks elsewhere then skip the web view work.
 */
package de.quadato.lupusec.fragments.xt.website;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.webclient.GenericWebViewClient;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

import im.delight.android.webview.AdvancedWebView;

import java.net.MalformedURLException;

import org.greenrobot.eventbus.EventBus;

public class GenericWebsiteFragment extends LupusFragment implements AdvancedWebView.Listener {

    public CustomWebView webView;
    public GenericWebViewClient<GenericWebsiteFragment> webViewClient;
    public String url;
    public OnTitleBarClickListener titleBarClickListener;

    /**
     * The "url" key is only stored for a non-empty address, so onCreate leaves url null when none
     * was given.
     */
    public static GenericWebsiteFragment newInstance(String url) {
        GenericWebsiteFragment ret = new GenericWebsiteFragment();
        Bundle arguments = new Bundle();
        if (!StringUtil.IsNullOrEmpty(url))
            arguments.putString("url", url);
        ret.setArguments(arguments);
        return ret;
    }

    /**
     * Stops any load in progress before starting the new one and sets the background transparent
     * first. Before onViewCreated, or after onDestroyView, webView is null and nothing happens.
     */
    public final void reloadUrl() {
        if (webView != null)
            webView.stopLoading();
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true whether or not the web view had history to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.stopLoading();
            webView.goBack();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null)
            url = arguments.getString("url");
    }

    @Override
    public void onDestroyView() {
        // Releases the web view, client and listener before super.onDestroyView(), and nulls each
        // one so that later lifecycle calls skip them.
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
        if (webViewClient != null) {
            webViewClient.dispose();
            webViewClient = null;
        }
        if (titleBarClickListener != null) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes a web view that reports itself paused.
        if (webView != null && webView.isPaused())
            webView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The web view writes into the same bundle as the fragment state, before super saves its
        // part.
        if (webView != null)
            webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);

        if (titleBarView != null) {
            titleBarClickListener = new OnTitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarClickListener);
            titleBarView.setText("");
        }

        webView = (CustomWebView) findViewById(R.id.webview);

        if (webView != null) {
            webViewClient = new GenericWebViewClient<>(this);
            try {
                Uri parsedUri = Uri.Parse(url);
                webViewClient.lockToSite(parsedUri.getHost());
            } catch (MalformedURLException e) {
                // Returns before the client and listener are attached, so no page is ever loaded
                // into this view.
                invokeAction("GoBackwards");
                return;
            }

            webView.setWebViewClient(webViewClient);
            webView.disableScrollbars();
            webView.clear();
            webView.setCache(true);
            // Routes page events to the AdvancedWebView.Listener methods below.
            webView.setListener(getActivity(), this);
            reloadUrl();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (webView != null)
            webView.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_website_screen, container, false);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Not used
    }

    @Override
    public void onPageFinished(String s) {
        // Not used
    }

    @Override
    public void onPageError(int i, String description, String s1) {
        // Each page error is shown to the user as an error toast with its description.
        EventBus.getDefault().post(ToastEvent.CreateError("ERROR: " + description));
    }

    @Override
    public void onDownloadRequested(String s, String s1, String s2, long l, String s3, String s4) {
        // ignore
    }

    @Override
    public void onExternalPageRequest(String url) {
        // Pages the client does not load itself are not opened; their address is only shown in an
        // error toast.
        EventBus.getDefault().post(ToastEvent.CreateError(url));
    }

    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<GenericWebsiteFragment> {

        public OnTitleBarClickListener(GenericWebsiteFragment referenceObject) {
            super(referenceObject);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable GenericWebsiteFragment referenceObject) {
            // The fragment passed in may be null, so the back click only asks for "GoBackwards"
            // when it is present.
            if (referenceObject != null) {
                referenceObject.invokeAction("GoBackwards");
            }
        }
    }
}
