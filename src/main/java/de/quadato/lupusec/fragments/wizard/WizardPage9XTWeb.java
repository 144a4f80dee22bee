/*
 * Shows a remote FAQ page in a WebView as an optional wizard step. onViewCreated sets up
 * navigation, creates the WizardWebViewClient only once, and loads the fixed page with JavaScript
 * on and file access off. Any click asks the navigation to skip this page by its simple class
 * name. The client sends links whose URL contains .pdf to an external app, trying a PDF-typed
 * intent first and then a plain view intent, and leaves all other links to the WebView's default
 * handling.
 */
package de.quadato.lupusec.fragments.wizard;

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

import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

import me.drakeet.support.toast.ToastCompat;

public class WizardPage9XTWeb extends WizardPage  {
	
	//region Fields

	private static final String URL = "http://vendor.example/shop/file/faq1_mobile.html";
	/**
	 * Kept across view re-creation, because onViewCreated builds one only when this is null.
	 */
	public WizardWebViewClient webViewClient;

	//endregion
	
	//region Methods

	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.menu_faq);
	}

	public static WizardPage9XTWeb newInstance() { return new WizardPage9XTWeb(); }

	public static WizardPage9XTWeb newInstance(final UserProfile aProfile) {
		WizardPage9XTWeb fragment = new WizardPage9XTWeb();
		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);
		return fragment;
	}

	public static WizardPage9XTWeb newInstance(UserProfile aProfile, BackStackEntry parentEntry) {
		WizardPage9XTWeb fragment = new WizardPage9XTWeb();

		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);

		return fragment;
	}

	//endregion
	
	//region LifeCycle Methods

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null)
			profile = (UserProfile) args.get("UserProfile");

		return inflater.inflate(R.layout.wizard_page_9_xt_web, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		initNavigation((ViewGroup) findViewById(R.id.naviLayout));

		if (webViewClient == null) {
			webViewClient = new WizardWebViewClient();
		}

        WebView wv = (WebView) findViewById(R.id.web);

        if (wv != null) {

			// JavaScript, the app cache and automatic image loading are on, while file access and
			// file-URL access to other files or origins are turned off.
			WebSettings settings = wv.getSettings();
			if (settings != null) {
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(false);
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
				settings.setAppCacheEnabled(true);
				settings.setLoadsImagesAutomatically(true);
			}

            wv.setBackgroundResource(R.color.activity_background);
            wv.setWebViewClient(webViewClient);
            // History is cleared before the load, so the WebView's history begins with this page.
            wv.clearHistory();
            wv.loadUrl(URL);
        }
    }
	
	//endregion
	
	//region OnClickListener

	@Override
	public void onClick(View v) {
		// Every click, whatever the view, asks the navigation to skip this page by its simple
		// class name.
		if(navigation != null) {
			navigation.skip(WizardPage9XTWeb.class.getSimpleName());
		}
	}
	
	//endregion
	
	//region WizardWebViewClient
	
    public static class WizardWebViewClient extends WebViewClient{

        public WizardWebViewClient() {
        }
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A match anywhere in the URL counts, so a link whose query ends in "a.pdf" is treated
    		// as a PDF too.
    		if (url.contains(".pdf")) {
            	Uri path = Uri.parse(url);

    			Context ctx = view.getContext(); 
    			if(ctx != null) { 
	    			try {
	    				// First tries an app registered for application/pdf; if none exists, a
	    				// toast is shown and a generic view intent for the same URI is tried.
	    				// Returning true tells the WebView that the link was handled.
	    				Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(path, "application/pdf").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				ctx.startActivity(intent);
	                    return true;
	    			} catch(ActivityNotFoundException e) {
						ToastCompat.makeText(ctx, Strings.Get(R.string.no_pdf_application_found), Toast.LENGTH_SHORT).show();
						try {
	                    	Intent intent = new Intent(Intent.ACTION_VIEW, path);
	                    	ctx.startActivity(intent);
		                    return true;
						} catch(ActivityNotFoundException ee) {
							// When neither intent finds an app, a second toast appears and the
							// link falls through to the default handling below.
							ToastCompat.makeText(ctx, Strings.Get(R.string.no_pdf_application_found), Toast.LENGTH_SHORT).show();
						}		        		
	    			}
    			}
    		}
            // Non-PDF links, a null context and failed launches all end here, where the base
            // WebViewClient returns false and lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);        	
    	}
    	
    }
    
	//endregion
}
