/*
 * Binds the found-sensor row layout with plain view binding, using the same pattern as the
 * existing-sensor row. It has 17 required views, with btlAdd, txtFindDate and txtType in place of
 * the delete, whole-row, name and status views. inflate always delegates to bind, which looks up
 * each id beneath the root in fixed order and stores the results in final fields. If any view is
 * missing, bind throws a NullPointerException naming the first missing id instead of returning a
 * partly filled object.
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

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

/**
 * A view binding class for the layout <code>list_row_sensor_found</code>.
 */
public final class ListRowSensorFoundBinding implements ViewBinding {

    /**
     * The field holds the ClipLayout root that bind obtained by casting the inflated root view.
     */
    @NonNull
    public final ClipLayout root;

    /** The variable <code>&#64;+id/alarmLayout</code> in the view. */
    @NonNull
    public final RelativeLayout alarmLayout;

    /** The variable <code>&#64;+id/btlAdd</code> in the view. */
    @NonNull
    public final LinearButtonLayout btlAdd;

    /** The variable <code>&#64;+id/centerMarker</code> in the view. */
    @NonNull
    public final View centerMarker;

    /** The variable <code>&#64;+id/imgSensorSymbol</code> in the view. */
    @NonNull
    public final CustomImageView imgSensorSymbol;

    /** The variable <code>&#64;+id/leftMarker</code> in the view. */
    @NonNull
    public final View leftMarker;

    /** The variable <code>&#64;+id/platzhalter</code> in the view. */
    @NonNull
    public final View platzhalter;

    /** The variable <code>&#64;+id/rightMarker</code> in the view. */
    @NonNull
    public final View rightMarker;

    /** The variable <code>&#64;+id/rssi1</code> in the view. */
    @NonNull
    public final View rssi1;

    /** The variable <code>&#64;+id/rssi2</code> in the view. */
    @NonNull
    public final View rssi2;

    /** The variable <code>&#64;+id/rssi3</code> in the view. */
    @NonNull
    public final View rssi3;

    /** The variable <code>&#64;+id/rssi4</code> in the view. */
    @NonNull
    public final View rssi4;

    /** The variable <code>&#64;+id/stateBattery</code> in the view. */
    @NonNull
    public final View stateBattery;

    /** The variable <code>&#64;+id/stateRect</code> in the view. */
    @NonNull
    public final View stateRect;

    /** The variable <code>&#64;+id/stateRssi</code> in the view. */
    @NonNull
    public final LinearLayout stateRssi;

    /** The variable <code>&#64;+id/stateTamper</code> in the view. */
    @NonNull
    public final View stateTamper;

    /** The variable <code>&#64;+id/txtFindDate</code> in the view. */
    @NonNull
    public final CustomTextView txtFindDate;

    /** The variable <code>&#64;+id/txtType</code> in the view. */
    @NonNull
    public final CustomTextView txtType;

    /**
     * The constructor assigns the fields without validating them, so a caller that skips bind can
     * store nulls despite the annotations.
     */
    public ListRowSensorFoundBinding(
            @NonNull ClipLayout root,
            @NonNull RelativeLayout alarmLayout,
            @NonNull LinearButtonLayout btlAdd,
            @NonNull View centerMarker,
            @NonNull CustomImageView imgSensorSymbol,
            @NonNull View leftMarker,
            @NonNull View platzhalter,
            @NonNull View rightMarker,
            @NonNull View rssi1,
            @NonNull View rssi2,
            @NonNull View rssi3,
            @NonNull View rssi4,
            @NonNull View stateBattery,
            @NonNull View stateRect,
            @NonNull LinearLayout stateRssi,
            @NonNull View stateTamper,
            @NonNull CustomTextView txtFindDate,
            @NonNull CustomTextView txtType) {
        this.root = root;
        this.alarmLayout = alarmLayout;
        this.btlAdd = btlAdd;
        this.centerMarker = centerMarker;
        this.imgSensorSymbol = imgSensorSymbol;
        this.leftMarker = leftMarker;
        this.platzhalter = platzhalter;
        this.rightMarker = rightMarker;
        this.rssi1 = rssi1;
        this.rssi2 = rssi2;
        this.rssi3 = rssi3;
        this.rssi4 = rssi4;
        this.stateBattery = stateBattery;
        this.stateRect = stateRect;
        this.stateRssi = stateRssi;
        this.stateTamper = stateTamper;
        this.txtFindDate = txtFindDate;
        this.txtType = txtType;
    }

    /**
     * getRoot returns the constructor's root argument unchanged and never rebuilds the view.
     */
    @Override
    @NonNull
    public ClipLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListRowSensorFoundBinding inflate(@NonNull LayoutInflater inflater) {
        // This delegates with no parent and no attaching, so the caller decides later where the
        // row goes, for example an adapter adding it to a list.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowSensorFoundBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach=false against a given parent applies the row's layout_ attributes
        // without inserting the view yet.
        View root = inflater.inflate(R.layout.list_row_sensor_found, parent, false);
        if (attachToParent) {
            // This throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowSensorFoundBinding bind(@NonNull View rootView) {
        // This records the id being looked up at each step and is read only when a lookup fails.
        int id;
        // Every lookup that returns null leaves this block early. Falling through to its return
        // requires all 17 views to be found.
        missingId: {
            id = R.id.alarmLayout;
            // The lookups run in declaration order, so when several views are missing, alarmLayout
            // is reported ahead of the rest.
            RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
            if (alarmLayout == null) {
                break missingId;
            }

            // btlAdd is the only button in this layout. The existing-sensor row looks up two
            // buttons here instead.
            id = R.id.btlAdd;
            LinearButtonLayout btlAdd = ViewBindings.findChildViewById(rootView, id);
            if (btlAdd == null) {
                break missingId;
            }

            id = R.id.centerMarker;
            View centerMarker = ViewBindings.findChildViewById(rootView, id);
            if (centerMarker == null) {
                break missingId;
            }

            // A view with this id that is not a CustomImageView makes the assignment throw
            // ClassCastException.
            id = R.id.imgSensorSymbol;
            CustomImageView imgSensorSymbol = ViewBindings.findChildViewById(rootView, id);
            if (imgSensorSymbol == null) {
                break missingId;
            }

            id = R.id.leftMarker;
            View leftMarker = ViewBindings.findChildViewById(rootView, id);
            if (leftMarker == null) {
                break missingId;
            }

            id = R.id.platzhalter;
            View platzhalter = ViewBindings.findChildViewById(rootView, id);
            if (platzhalter == null) {
                break missingId;
            }

            id = R.id.rightMarker;
            View rightMarker = ViewBindings.findChildViewById(rootView, id);
            if (rightMarker == null) {
                break missingId;
            }

            id = R.id.rssi1;
            View rssi1 = ViewBindings.findChildViewById(rootView, id);
            if (rssi1 == null) {
                break missingId;
            }

            id = R.id.rssi2;
            View rssi2 = ViewBindings.findChildViewById(rootView, id);
            if (rssi2 == null) {
                break missingId;
            }

            id = R.id.rssi3;
            View rssi3 = ViewBindings.findChildViewById(rootView, id);
            if (rssi3 == null) {
                break missingId;
            }

            id = R.id.rssi4;
            View rssi4 = ViewBindings.findChildViewById(rootView, id);
            if (rssi4 == null) {
                break missingId;
            }

            id = R.id.stateBattery;
            View stateBattery = ViewBindings.findChildViewById(rootView, id);
            if (stateBattery == null) {
                break missingId;
            }

            id = R.id.stateRect;
            View stateRect = ViewBindings.findChildViewById(rootView, id);
            if (stateRect == null) {
                break missingId;
            }

            id = R.id.stateRssi;
            LinearLayout stateRssi = ViewBindings.findChildViewById(rootView, id);
            if (stateRssi == null) {
                break missingId;
            }

            id = R.id.stateTamper;
            View stateTamper = ViewBindings.findChildViewById(rootView, id);
            if (stateTamper == null) {
                break missingId;
            }

            // The two text views checked last differ from the other row's layout, so a layout
            // reusing the other row's ids would fail here.
            id = R.id.txtFindDate;
            CustomTextView txtFindDate = ViewBindings.findChildViewById(rootView, id);
            if (txtFindDate == null) {
                break missingId;
            }

            id = R.id.txtType;
            CustomTextView txtType = ViewBindings.findChildViewById(rootView, id);
            if (txtType == null) {
                break missingId;
            }

            // Arguments are passed positionally, and several share the View type, so their order
            // must follow the constructor's parameter list exactly. The cast fails with
            // ClassCastException if the inflated root is not a ClipLayout.
            return new ListRowSensorFoundBinding((ClipLayout) rootView, alarmLayout, btlAdd,
                    centerMarker, imgSensorSymbol, leftMarker, platzhalter, rightMarker, rssi1,
                    rssi2, rssi3, rssi4, stateBattery, stateRect, stateRssi, stateTamper,
                    txtFindDate, txtType);
        }
        // This is reached only by a break. The numeric id is resolved to its full resource name so
        // the message says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception carries the resolved name and propagates out of bind and through either
        // inflate overload to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
