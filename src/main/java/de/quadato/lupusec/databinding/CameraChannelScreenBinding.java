/*
 * Collects the nine views of the camera channel screen (scroll area, edit and header sections, top
 * symbol, navigation, scroll content, channel spinner and header text) into one holder. inflate
 * builds the layout detached, adds it to the parent only on request, and passes the root to bind.
 * bind searches the root for each id in declaration order and either returns a fully filled holder
 * or throws on the first absent view, so callers never see a partial binding.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;

public final class CameraChannelScreenBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final SnapScrollView camerasScrollView;

    @NonNull
    public final LinearLayout editCameraLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final CustomImageView imgTopSymbol;

    @NonNull
    public final RelativeLayout naviLayout;

    @NonNull
    public final LinearLayout scrollContent;

    @NonNull
    public final Spinner spnChannel;

    @NonNull
    public final CustomTextView txtHeaderChannel;

    /**
     * Only stores the given views; it does no lookup or null check itself, so code that calls it
     * directly instead of through bind must supply the matching views.
     */
    public CameraChannelScreenBinding(@NonNull RelativeLayout rootView,
        @NonNull SnapScrollView camerasScrollView, @NonNull LinearLayout editCameraLayout,
        @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
        @NonNull RelativeLayout naviLayout, @NonNull LinearLayout scrollContent,
        @NonNull Spinner spnChannel, @NonNull CustomTextView txtHeaderChannel) {
        this.rootView = rootView;
        this.camerasScrollView = camerasScrollView;
        this.editCameraLayout = editCameraLayout;
        this.headerLayout = headerLayout;
        this.imgTopSymbol = imgTopSymbol;
        this.naviLayout = naviLayout;
        this.scrollContent = scrollContent;
        this.spnChannel = spnChannel;
        this.txtHeaderChannel = txtHeaderChannel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CameraChannelScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CameraChannelScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and then calling addView makes inflate return the
        // screen's root rather than the parent; with attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.camera_channel_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CameraChannelScreenBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before every lookup so that, when the labeled block is left early, it
        // identifies the view that was missing.
        missingId: {
            // Lookups run in a fixed order, so when several views are absent the error reports
            // only the earliest one, here starting with camerasScrollView.
            id = R.id.camerasScrollView;
            SnapScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
            if (camerasScrollView == null) {
                break missingId;
            }

            id = R.id.editCameraLayout;
            LinearLayout editCameraLayout = ViewBindings.findChildViewById(rootView, id);
            if (editCameraLayout == null) {
                break missingId;
            }

            id = R.id.headerLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.imgTopSymbol;
            CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (imgTopSymbol == null) {
                break missingId;
            }

            id = R.id.naviLayout;
            RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
            if (naviLayout == null) {
                break missingId;
            }

            id = R.id.scrollContent;
            LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
            if (scrollContent == null) {
                break missingId;
            }

            id = R.id.spnChannel;
            // The generic lookup result is cast to Spinner at this assignment, so a view with this
            // id of another type fails with ClassCastException rather than a null check.
            Spinner spnChannel = ViewBindings.findChildViewById(rootView, id);
            if (spnChannel == null) {
                break missingId;
            }

            id = R.id.txtHeaderChannel;
            CustomTextView txtHeaderChannel = ViewBindings.findChildViewById(rootView, id);
            if (txtHeaderChannel == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded; the root itself must be a
            // RelativeLayout for this cast.
            return new CameraChannelScreenBinding((RelativeLayout) rootView, camerasScrollView,
                editCameraLayout, headerLayout, imgTopSymbol, naviLayout, scrollContent, spnChannel,
                txtHeaderChannel);
        }
        // Converts the missing id to its full resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
