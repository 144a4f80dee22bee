/*
 * Gives typed access to the sensor_edit_screen layout: a RelativeLayout root with a busy layout, a
 * dialog view, a scroll view, its content column and a title bar. inflate builds the tree and
 * passes it to bind, which finds each of the five children by id and throws on the first one
 * missing.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class SensorEditScreenBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final BusyLayout bulMain;
    @NonNull
    public final CommonDialogView cdvDialog;
    @NonNull
    public final LinearLayout scrollContent;
    @NonNull
    public final CustomScrollView sensorEditScrollView;
    @NonNull
    public final TitleBarView titleBar;

    public SensorEditScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulMain,
            @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout scrollContent,
            @NonNull CustomScrollView sensorEditScrollView, @NonNull TitleBarView titleBar) {
        this.rootView = rootView;
        this.bulMain = bulMain;
        this.cdvDialog = cdvDialog;
        this.scrollContent = scrollContent;
        this.sensorEditScrollView = sensorEditScrollView;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SensorEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the root gets no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SensorEditScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sensor_edit_screen, parent, false);
        // Attaching happens here rather than in the inflater; true with a null parent throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SensorEditScreenBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so breaking out of this block leaves id naming the missing
        // view. For example, a layout without titleBar passes the first four checks and reports
        // R.id.titleBar.
        missingId: {
            id = R.id.bulMain;
            BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
            if (bulMain == null) {
                break missingId;
            }

            id = R.id.cdvDialog;
            CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
            if (cdvDialog == null) {
                break missingId;
            }

            id = R.id.scrollContent;
            LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
            if (scrollContent == null) {
                break missingId;
            }

            id = R.id.sensorEditScrollView;
            CustomScrollView sensorEditScrollView = ViewBindings.findChildViewById(rootView, id);
            if (sensorEditScrollView == null) {
                break missingId;
            }

            id = R.id.titleBar;
            TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a RelativeLayout.
            return new SensorEditScreenBinding((RelativeLayout) rootView, bulMain, cdvDialog, scrollContent,
                    sensorEditScrollView, titleBar);
        }
        // getResourceName turns the id into a readable name; the error type is
        // NullPointerException even though the cause is a layout mismatch.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
