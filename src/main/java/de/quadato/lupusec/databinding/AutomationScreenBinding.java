/*
 * Holds direct references to the automation screen's title bar, busy container and web view, all
 * taken from one inflated layout. Both inflate variants inflate without attaching, optionally add
 * the root to the parent themselves, and then call bind. bind looks up each required child by id
 * and either builds the holder or throws, naming the first view that is absent.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

public final class AutomationScreenBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TitleBarView titleBar;

    @NonNull
    public final BusyLayout webViewContainer;

    @NonNull
    public final CustomWebView webview;

    public AutomationScreenBinding(@NonNull RelativeLayout rootView,
        @NonNull TitleBarView titleBar, @NonNull BusyLayout webViewContainer,
        @NonNull CustomWebView webview) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.webViewContainer = webViewContainer;
        this.webview = webview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AutomationScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so layout params of the root element are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AutomationScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view afterwards keeps the returned view as the inflated
        // root instead of the parent; when attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.automation_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AutomationScreenBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so on a miss the labeled break leaves it naming the
        // absent view for the error message.
        missingId: {
            id = R.id.titleBar;
            TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.webViewContainer;
            BusyLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (webViewContainer == null) {
                break missingId;
            }

            id = R.id.webview;
            CustomWebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails here with ClassCastException.
            return new AutomationScreenBinding((RelativeLayout) rootView, titleBar,
                webViewContainer, webview);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
