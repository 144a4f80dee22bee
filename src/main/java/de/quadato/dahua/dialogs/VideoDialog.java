/*
 * Shows a help video inside a dialog by loading a fixed video address into a web view.
 * onCreateView inflates the layout, then onViewCreated wires the title bar's back button to
 * dismiss, locks the web view client to the video's host, and starts loading through
 * loadHelpVideo. The pause, resume and destroy callbacks pass the fragment's lifecycle on to the
 * web view, and onDestroyView releases the view, client and listener. Page errors and external
 * page requests are reported as error toasts posted on the default EventBus.
 */
package de.quadato.dahua.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.webclient.GenericWebViewClient;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.dahua.R;

import im.delight.android.webview.AdvancedWebView;

import java.net.MalformedURLException;

import org.greenrobot.eventbus.EventBus;

public class VideoDialog extends LupusDialogFragment implements AdvancedWebView.Listener {
    public CustomWebView webView;
    public GenericWebViewClient<VideoDialog> webViewClient;
    public OnTitleBarClickListener titleBarListener;
    /**
     * Closes the dialog on a title bar back click; the click is ignored when the dialog argument
     * arrives as null.
     */
    public static class OnTitleBarClickListener extends WeakOnTitlebarClickListener<VideoDialog> {
        public OnTitleBarClickListener(final VideoDialog dialog) {
            super(dialog);
        }

        @Override
        public void onBackClick(@NonNull final View v, @Nullable final VideoDialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_dialog, container, false);
    }
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TitleBarView titleBarView = findViewById(R.id.titleBar);
        if (titleBarView != null) {
            this.titleBarListener = new OnTitleBarClickListener(this);

            titleBarView.setTitlebarCallback(this.titleBarListener);
            titleBarView.setText(Strings.Get(de.quadato.common.R.string.help));
        }

        this.webView = findViewById(R.id.webview);
        if (this.webView  != null) {
            this.webViewClient = new GenericWebViewClient<>(this);
            try {
                // This address must stay the same as the one loaded in loadHelpVideo, or the
                // client's lock would be set to a different host from the video's.
                final Uri uri = Uri.Parse("https://www.cameras.example/shop/video/ipcamera_dvr_motiondetection_howto.mp4");
                this.webViewClient.lockToSite(uri.getHost());
            } catch (final MalformedURLException e) {
                // If the address cannot be parsed, the dialog navigates backwards and returns
                // before any client is attached or any load starts.
                invokeAction("GoBackwards");
                return;
            }
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.disableScrollbars();
            this.webView.setCache(true);
            // Registers this dialog so page errors and external requests reach the handlers at the
            // end of the class.
            this.webView.setListener(getActivity(), this);
            loadHelpVideo();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        dismiss();
        return true;
    }

    /**
     * Stops any load already in progress before starting the video again, so calling this twice
     * does not leave two loads running.
     */
    public final void loadHelpVideo() {
        if(this.webView != null) {
            this.webView.stopLoading();
        }
        if (this.webView != null) {
            // Uses a fully transparent background so the dialog shows through until the video
            // draws.
            this.webView.setBackgroundColor(0x00000000);
            this.webView.loadUrl("https://www.cameras.example/shop/video/ipcamera_dvr_motiondetection_howto.mp4");
        }
    }

    /**
     * Builds a new instance on every call and returns whatever show() returns.
     */
    public static DialogInterface ShowDialog() {
        return new VideoDialog().show();
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause, and on resume it is resumed
        // after super, so the two steps mirror each other.
        if (this.webView  != null) {
            this.webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.webView  != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Each field is set to null after release, so a later loadHelpVideo, onPause or onResume
        // finds null and does nothing.
        if (this.webView  != null) {
            this.webView.onDestroy();
            this.webView = null;
        }
        if (this.webViewClient != null) {
            this.webViewClient.dispose();
            this.webViewClient = null;
        }
        if (this.titleBarListener != null) {
            this.titleBarListener.dispose();
            this.titleBarListener = null;
        }

        super.onDestroyView();
    }
    @Override
    public void onPageStarted(final String url, final Bitmap favicon) {

    }

    @Override
    public void onPageFinished(final String url) {

    }

    @Override
    public void onPageError(final int errorCode, final String description, final String failingUrl) {
        // Only the description is shown, after an "ERROR: " prefix; the error code and failing URL
        // are not used.
        EventBus.getDefault().post(ToastEvent.CreateError("ERROR: " + description));
    }

    @Override
    public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {

    }

    @Override
    public void onExternalPageRequest(final String url) {
        // The requested URL itself becomes the text of the error toast.
        EventBus.getDefault().post(ToastEvent.CreateError(url));
    }
}
