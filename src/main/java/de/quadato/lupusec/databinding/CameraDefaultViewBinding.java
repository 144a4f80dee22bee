/*
 * Wraps the default camera view: left, right and fullscreen buttons, three text views for active
 * flag, name and status, and the fixed-ratio video container. inflate inflates the layout
 * detached, adds it to the parent when requested, and hands the root to bind. bind finds all seven
 * children by id in a fixed order and either constructs the holder or throws a
 * NullPointerException carrying the first missing id's name.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.videocontainer.FixedRatioVideoContainer;
import de.quadato.lupusec.R;

public final class CameraDefaultViewBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton imbCamLeft;

    @NonNull
    public final AppCompatImageButton imbCamRight;

    @NonNull
    public final AppCompatImageButton imbFullscreen;

    @NonNull
    public final CustomTextView txtCamActive;

    @NonNull
    public final CustomTextView txtCamName;

    @NonNull
    public final CustomTextView txtCamStatus;

    @NonNull
    public final FixedRatioVideoContainer videoContainer;

    /**
     * Stores the resolved views unchanged; callers going around bind are responsible for passing
     * non-null views of the matching ids.
     */
    public CameraDefaultViewBinding(@NonNull LinearLayout rootView,
        @NonNull AppCompatImageButton imbCamLeft, @NonNull AppCompatImageButton imbCamRight,
        @NonNull AppCompatImageButton imbFullscreen, @NonNull CustomTextView txtCamActive,
        @NonNull CustomTextView txtCamName, @NonNull CustomTextView txtCamStatus,
        @NonNull FixedRatioVideoContainer videoContainer) {
        this.rootView = rootView;
        this.imbCamLeft = imbCamLeft;
        this.imbCamRight = imbCamRight;
        this.imbFullscreen = imbFullscreen;
        this.txtCamActive = txtCamActive;
        this.txtCamName = txtCamName;
        this.txtCamStatus = txtCamStatus;
        this.videoContainer = videoContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CameraDefaultViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the result is a detached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CameraDefaultViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated detached; attaching is done with addView only when
        // requested, which needs a non-null parent.
        View root = inflater.inflate(R.layout.camera_default_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CameraDefaultViewBinding bind(@NonNull View rootView) {
        int id;
        // Before each search, id is set to the view being looked up; a failed search breaks out
        // with that id intact.
        missingId: {
            id = R.id.imbCamLeft;
            AppCompatImageButton imbCamLeft = ViewBindings.findChildViewById(rootView, id);
            if (imbCamLeft == null) {
                break missingId;
            }

            id = R.id.imbCamRight;
            AppCompatImageButton imbCamRight = ViewBindings.findChildViewById(rootView, id);
            if (imbCamRight == null) {
                break missingId;
            }

            id = R.id.imbFullscreen;
            AppCompatImageButton imbFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (imbFullscreen == null) {
                break missingId;
            }

            id = R.id.txtCamActive;
            CustomTextView txtCamActive = ViewBindings.findChildViewById(rootView, id);
            if (txtCamActive == null) {
                break missingId;
            }

            id = R.id.txtCamName;
            CustomTextView txtCamName = ViewBindings.findChildViewById(rootView, id);
            if (txtCamName == null) {
                break missingId;
            }

            id = R.id.txtCamStatus;
            CustomTextView txtCamStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtCamStatus == null) {
                break missingId;
            }

            id = R.id.videoContainer;
            // The video container is looked up last, so it is reported only when all six earlier
            // views were found.
            FixedRatioVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoContainer == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast; the holder is built only once every
            // lookup has returned a view.
            return new CameraDefaultViewBinding((LinearLayout) rootView, imbCamLeft, imbCamRight,
                imbFullscreen, txtCamActive, txtCamName, txtCamStatus, videoContainer);
        }
        // Only a break from the block reaches this point, and the message names the resource that
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
