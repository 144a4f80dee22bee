/*
 * Fragment that shows a fixed web page in a WebView with JavaScript enabled. Its WebViewClient
 * sends any link whose URL contains ".pdf" to an outside app instead of loading it in place.
 * newInstance(profile) stores the profile in the arguments under the key "UserProfile".
 * onViewCreated reuses one client across view rebuilds, sets up the WebView and loads the start
 * page with an empty history.
 */
package de.quadato.lupusec.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.R;

import me.drakeet.support.toast.ToastCompat;

public class DdnsWebFragment extends LupusFragment
{
    public static class WizardWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check matches ".pdf" anywhere in the URL, so "guide.pdf?lang=de" is also handed
            // off.
            if (url.contains(".pdf")) {
                Uri source = Uri.parse(url);
                Context context = view.getContext();
                if (context != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // First try asks for an app registered for application/pdf. If none
                        // exists, a toast is shown and a plain VIEW intent on the same URI is
                        // tried, which can let a browser take it. If both fail, a second toast
                        // appears and control falls through to super.
                        intent.setDataAndType(source, "application/pdf");
                        // setFlags replaces all other flags on the intent with
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        // Returning true stops the WebView from loading the PDF URL itself.
                        return true;
                    } catch (ActivityNotFoundException e) {
                        ToastCompat.makeText(context, Strings.Get(R.string.no_pdf_application_found), Toast.LENGTH_SHORT).show();

                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, source));
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            ToastCompat.makeText(context, Strings.Get(R.string.no_pdf_application_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // Covers non-PDF links, a null context and both intents failing. The default
            // WebViewClient returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public static DdnsWebFragment newInstance() {
        return new DdnsWebFragment();
    }

    public static DdnsWebFragment newInstance(UserProfile profile) {
        DdnsWebFragment fragment = newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserProfile", profile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_9_xt_web, container, false);
    }

    public WizardWebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The client is created only once and kept in a field, so a rebuilt view gets the same
        // instance.
        if (this.webViewClient == null)
            this.webViewClient = new WizardWebViewClient();

        WebView webView = this.findViewById(R.id.web);
        if(webView != null) {
            WebSettings webSettings = webView.getSettings();

            if(webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAppCacheEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
            }

            webView.setWebViewClient(this.webViewClient);
            // History is cleared before the start page loads, so back navigation in the WebView
            // begins from this page.
            webView.clearHistory();
            webView.loadUrl("http://manufacturer.example/shop/file/faq1_mobile.html");
        }
    }
}
