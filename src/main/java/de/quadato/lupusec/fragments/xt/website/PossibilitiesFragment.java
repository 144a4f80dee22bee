/*
 * Shows one fixed web page in a CustomWebView that onViewCreated sets up and loads, and passes the
 * fragment's lifecycle calls (pause, resume, save and restore state, destroy) on to that web view.
 * The fragment is the web view's listener. A finished page clears the busy indicator, while page
 * errors and external page requests are posted as error toast events on the default EventBus. Back
 * clicks on the title bar go through a nested listener that calls invokeAction("GoBackwards").
 */
package de.quadato.lupusec.fragments.xt.website;

import android.annotation.SuppressLint;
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
import de.quadato.common.types.webclient.GenericWebViewClient;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

import im.delight.android.webview.AdvancedWebView;

import org.greenrobot.eventbus.EventBus;

public class PossibilitiesFragment extends LupusFragment implements AdvancedWebView.Listener{
    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a Bundle rather than null.
     */
    public static PossibilitiesFragment newInstance() {
        PossibilitiesFragment fragment = new PossibilitiesFragment();

        fragment.setArguments(new Bundle());

        return fragment;
    }

    public PossibilitiesFragment() {
    }



    @Nullable
    public OnTitleBarClickListener titleBarCallback = null;
    @Nullable
    public CustomWebView webView = null;
    @Nullable
    public GenericWebViewClient<PossibilitiesFragment> webClient = null;

    /**
     * Any load still running is stopped before the new one starts, so a reload replaces it. Does
     * nothing while no web view is bound, which is the case before onViewCreated and after
     * onDestroyView.
     */
    public final void loadPossibilities(){
        if(webView != null)
            webView.stopLoading();

        if(webView != null){
            webView.setBackgroundColor(Color.TRANSPARENT);

            String url = "https://www.manufacturer.example/de/moeglichkeiten";
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Each member is released and then set to null, so lifecycle and listener callbacks that
        // arrive afterwards see null and skip their work.
        if(webView != null){
            webView.onDestroy();
            webView = null;
        }

        if(webClient != null){
            webClient.dispose();
            webClient = null;
        }

        if(titleBarCallback != null){
            titleBarCallback.dispose();
            titleBarCallback = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.possibilities_website_screen, container, false);
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause, and onResume below undoes this
        // in the reverse order.
        if(webView != null){
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null){
            webView.onResume();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title-bar listener is only created when the layout contains a title bar.
        TitleBarView titleBarView = findViewById(R.id.titleBar);
        if(titleBarView != null) {
            titleBarCallback = new OnTitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarCallback);
            titleBarView.setText(R.string.menu_possibilities);
        }

        webView = findViewById(R.id.webview);
        if(webView != null){
            webView.setJavaScriptEnabled(true);
            webView.setSafeBrowsingEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.disableScrollbars();
            webView.setCache(false);
            // Registering the fragment as listener must come before loadPossibilities, so the
            // callbacks of the first page already reach this fragment.
            webView.setListener(getActivity(), this);

            loadPossibilities();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if(webView != null){
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(webView != null){
            // onViewStateRestored runs after onViewCreated, so webView is already bound here and
            // any saved state is applied after the first load request.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        // A page can finish after the view has been torn down, so the busy layout is only looked
        // up while a view exists.
        if(getView() != null){
            BusyLayout busyLayout = findViewById(R.id.busyLayout);
            if(busyLayout != null){
                busyLayout.setBusy(false);
            }
        }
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
        // An external page request is handled only by posting its URL as an error toast.
        EventBus.getDefault().post(ToastEvent.CreateError(url));
    }

    /**
     * The parent is passed in as nullable, and a back click does nothing once it is gone.
     */
    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<PossibilitiesFragment> {
        public OnTitleBarClickListener(PossibilitiesFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable PossibilitiesFragment parent) {
            if(parent != null){
                parent.invokeAction("GoBackwards");
            }
        }
    }
}
