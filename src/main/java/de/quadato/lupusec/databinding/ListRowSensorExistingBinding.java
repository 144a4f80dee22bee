/*
 * Binds the existing-sensor row layout with plain view binding: no variables, dirty flags or
 * rebinding. The inflate overloads always end in bind, which looks up 18 required child views by
 * id beneath the root in one fixed order. The views are stored with the root in final fields. The
 * first id with no matching view stops the lookup and is named in a NullPointerException, so an
 * instance is only ever built from a complete set of views.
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
 * A view binding class for the layout <code>list_row_sensor_existing</code>.
 */
public final class ListRowSensorExistingBinding implements ViewBinding {

    /**
     * The field is typed as ClipLayout because bind casts the root view to that class before the
     * constructor runs.
     */
    @NonNull
    public final ClipLayout root;

    /** The variable <code>&#64;+id/alarmLayout</code> in the view. */
    @NonNull
    public final RelativeLayout alarmLayout;

    /** The variable <code>&#64;+id/btlDelete</code> in the view. */
    @NonNull
    public final LinearButtonLayout btlDelete;

    /** The variable <code>&#64;+id/btlWholeRow</code> in the view. */
    @NonNull
    public final LinearButtonLayout btlWholeRow;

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

    /** The variable <code>&#64;+id/txtName</code> in the view. */
    @NonNull
    public final CustomTextView txtName;

    /** The variable <code>&#64;+id/txtStatus</code> in the view. */
    @NonNull
    public final CustomTextView txtStatus;

    /**
     * The constructor stores its arguments as given without checking them, since the null checks
     * happen in bind.
     */
    public ListRowSensorExistingBinding(
            @NonNull ClipLayout root,
            @NonNull RelativeLayout alarmLayout,
            @NonNull LinearButtonLayout btlDelete,
            @NonNull LinearButtonLayout btlWholeRow,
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
            @NonNull CustomTextView txtName,
            @NonNull CustomTextView txtStatus) {
        this.root = root;
        this.alarmLayout = alarmLayout;
        this.btlDelete = btlDelete;
        this.btlWholeRow = btlWholeRow;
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
        this.txtName = txtName;
        this.txtStatus = txtStatus;
    }

    /**
     * This returns the same object that bind passed in as the root, which satisfies the
     * ViewBinding contract.
     */
    @Override
    @NonNull
    public ClipLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListRowSensorExistingBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent to build LayoutParams from, so the root's
        // layout_ attributes are not applied and the row comes back unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowSensorExistingBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attach=false still lets a non-null parent supply LayoutParams, but the view is
        // added to the parent only in the next step and only on request. Either way, the same bind
        // call follows.
        View root = inflater.inflate(R.layout.list_row_sensor_existing, parent, false);
        if (attachToParent) {
            // parent is declared nullable, but passing attachToParent true with a null parent
            // throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowSensorExistingBinding bind(@NonNull View rootView) {
        // This holds the id of the lookup in progress, so after a break it still names the view
        // that was missing.
        int id;
        // Each null result breaks out of this labeled block. Reaching the return therefore proves
        // all 18 lookups succeeded.
        missingId: {
            id = R.id.alarmLayout;
            // findChildViewById searches beneath rootView and returns null when no descendant has
            // the id. The checks run in source order, so if alarmLayout and txtName were both
            // absent, only alarmLayout would be reported.
            RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
            if (alarmLayout == null) {
                break missingId;
            }

            id = R.id.btlDelete;
            LinearButtonLayout btlDelete = ViewBindings.findChildViewById(rootView, id);
            if (btlDelete == null) {
                break missingId;
            }

            id = R.id.btlWholeRow;
            LinearButtonLayout btlWholeRow = ViewBindings.findChildViewById(rootView, id);
            if (btlWholeRow == null) {
                break missingId;
            }

            id = R.id.centerMarker;
            View centerMarker = ViewBindings.findChildViewById(rootView, id);
            if (centerMarker == null) {
                break missingId;
            }

            // The result is assigned straight to CustomImageView, so a view of another class with
            // this id fails with ClassCastException rather than a null.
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

            // This lookup is typed LinearLayout, unlike the rssi bars above, which are plain View.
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

            id = R.id.txtName;
            CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            id = R.id.txtStatus;
            CustomTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
            if (txtStatus == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's top element is not a
            // ClipLayout. Many of the arguments share the View type, so swapping two neighbours
            // here would still compile and would silently mix up the fields.
            return new ListRowSensorExistingBinding((ClipLayout) rootView, alarmLayout, btlDelete,
                    btlWholeRow, centerMarker, imgSensorSymbol, leftMarker, platzhalter,
                    rightMarker, rssi1, rssi2, rssi3, rssi4, stateBattery, stateRect, stateRssi,
                    stateTamper, txtName, txtStatus);
        }
        // This runs only after a break. getResourceName turns the numeric id into its
        // package:type/name form for the message, and it throws Resources.NotFoundException for an
        // id it does not know.
        String missingId = rootView.getResources().getResourceName(id);
        // Both inflate overloads and bind let this exception reach their caller unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
