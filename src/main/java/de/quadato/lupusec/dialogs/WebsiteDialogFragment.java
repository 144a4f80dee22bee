/*
 * Shows a URL in a WebView inside a dialog. The WebView is not looked up in onViewCreated but on
 * the first onResume, where JavaScript is enabled and the stored URL is loaded. Later resumes only
 * resume it. setUrl loads at once if the WebView is already held, and otherwise the load waits for
 * that first onResume. Pressing back posts an "ExitApp" event on the default EventBus instead of
 * just closing the dialog.
 */
package de.quadato.lupusec.dialogs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

public class WebsiteDialogFragment extends LupusDialogFragment {

    public WebView webView;
    public String url;

    /**
     * A null or empty URL shows no dialog and returns null.
     */
    public static WebsiteDialogFragment ShowDialog(final String url) {
        if (!StringUtil.IsNullOrEmpty(url))
            return LupusDialogFragment.Show(new WebsiteDialogFragment().setUrl(url));
        else
            return null;
    }

    public final void loadUrl(String url) {
        if (this.webView != null && !StringUtil.IsNullOrEmpty(url))
            this.webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after destroy makes the next onResume look the view up again,
        // configure it and reload the stored URL.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(this.webView != null)
            this.webView.onPause();
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();

        // If the WebView is held this is a resume after a pause. Otherwise it is the first resume
        // after the view was built, which does the lookup and setup.
        if(this.webView != null)
            this.webView.onResume();
        else {
            this.webView = this.findViewById(R.id.webview);
            if (this.webView != null) {
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.getSettings().setSupportMultipleWindows(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    this.webView.getSettings().setSafeBrowsingEnabled(false);
            }
            this.loadUrl(this.url);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState){
        // WebView state is saved only while the WebView is held.
        if(this.webView != null)
            this.webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // State is restored only if the WebView is already held at this point, since the field is
        // first set in onResume.
        if(this.webView != null)
            this.webView.restoreState(savedInstanceState);
    }

    public WebsiteDialogFragment setUrl(String url) {
        // Null becomes "", and loadUrl ignores an empty URL.
        this.url = MiscUtil.GetValueOrDefault(url, "");

        this.loadUrl(this.url);
        return this;
    }

    @Override
    public boolean onBackKeyPressed() {
        // The back key is reported as handled, so the dialog itself does not react to it.
        EventBus.getDefault().post(new FragmentInteractionEvent("ExitApp"));
        return true;
    }

    @Override
    public @Nullable View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_website, null, false);
    }
}
