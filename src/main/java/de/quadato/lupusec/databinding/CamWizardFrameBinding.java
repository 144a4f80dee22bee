/*
 * Gives typed access to the camera wizard frame's busy layout, wizard title bar and wizard view
 * pager. inflate creates the layout, attaches it to the parent only when asked, and delegates to
 * bind. bind resolves the three children in a fixed order and throws a NullPointerException naming
 * the first missing id.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.WizardTitleBarView;
import de.quadato.common.views.wizardviewpager.WizardViewPager;
import de.quadato.lupusec.R;

public final class CamWizardFrameBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final BusyLayout bulMain;

    @NonNull
    public final WizardTitleBarView titleBar;

    @NonNull
    public final WizardViewPager viewPager;

    public CamWizardFrameBinding(@NonNull LinearLayout rootView, @NonNull BusyLayout bulMain,
        @NonNull WizardTitleBarView titleBar, @NonNull WizardViewPager viewPager) {
        this.rootView = rootView;
        this.bulMain = bulMain;
        this.titleBar = titleBar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CamWizardFrameBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument form never attaches, so a null parent is acceptable here.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CamWizardFrameBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and added by hand, so the return value is always the
        // layout's own root; a true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.cam_wizard_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CamWizardFrameBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out with id still holding the view that was not found, which
        // is turned into the exception message below.
        missingId: {
            id = R.id.bulMain;
            BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
            if (bulMain == null) {
                break missingId;
            }

            id = R.id.titleBar;
            WizardTitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.viewPager;
            WizardViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout.
            return new CamWizardFrameBinding((LinearLayout) rootView, bulMain, titleBar, viewPager);
        }
        // Reached only through a break, so id here is always the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
