/*
 * Declares the binding for the sensors_screen_item layout: it holds a final reference to each view
 * the layout exposes, plus two bindable variables, a SensorsFragmentData shared by the screen and
 * the ISensorData of one row. Static factories either inflate the layout or bind an existing view,
 * both routing through ViewDataBinding. The variable setters are abstract, so a concrete subclass
 * must store mData and mItem and schedule view updates, while the getters here only return the
 * stored references.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData;

public abstract class SensorsScreenItemBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout alarmLayout;

    @NonNull
    public final RelativeButtonLayout btlRow;

    @NonNull
    public final LinearButtonLayout btlSettings;

    @NonNull
    public final View centerMarker;

    @NonNull
    public final RelativeLayout doorbellLayout;

    @NonNull
    public final CustomImageView imgSensorSymbol;

    @NonNull
    public final View leftMarker;

    @NonNull
    public final View platzhalter;

    @NonNull
    public final View rightMarker;

    @NonNull
    public final View rssi1;

    @NonNull
    public final View rssi2;

    @NonNull
    public final View rssi3;

    @NonNull
    public final View rssi4;

    @NonNull
    public final RelativeLayout selectableLayout;

    @NonNull
    public final View stateBattery;

    @NonNull
    public final View stateRect;

    @NonNull
    public final LinearLayout stateRssi;

    @NonNull
    public final View stateTamper;

    @NonNull
    public final CustomTextView txtArea;

    @NonNull
    public final CustomTextView txtName;

    @NonNull
    public final CustomTextView txtStatus;

    @NonNull
    public final CustomTextView txtZone;

    @NonNull
    public final RelativeLayout warnLayout;

    @Bindable
    public SensorsFragmentData mData;
    @Bindable
    public ISensorData mItem;

    /**
     * _localFieldCount is how many observables the subclass will watch; every view argument is
     * stored unchanged in the field of the same name.
     */
    public SensorsScreenItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout alarmLayout
        , RelativeButtonLayout btlRow
        , LinearButtonLayout btlSettings
        , View centerMarker
        , RelativeLayout doorbellLayout
        , CustomImageView imgSensorSymbol
        , View leftMarker
        , View platzhalter
        , View rightMarker
        , View rssi1
        , View rssi2
        , View rssi3
        , View rssi4
        , RelativeLayout selectableLayout
        , View stateBattery
        , View stateRect
        , LinearLayout stateRssi
        , View stateTamper
        , CustomTextView txtArea
        , CustomTextView txtName
        , CustomTextView txtStatus
        , CustomTextView txtZone
        , RelativeLayout warnLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alarmLayout = alarmLayout;
        this.btlRow = btlRow;
        this.btlSettings = btlSettings;
        this.centerMarker = centerMarker;
        this.doorbellLayout = doorbellLayout;
        this.imgSensorSymbol = imgSensorSymbol;
        this.leftMarker = leftMarker;
        this.platzhalter = platzhalter;
        this.rightMarker = rightMarker;
        this.rssi1 = rssi1;
        this.rssi2 = rssi2;
        this.rssi3 = rssi3;
        this.rssi4 = rssi4;
        this.selectableLayout = selectableLayout;
        this.stateBattery = stateBattery;
        this.stateRect = stateRect;
        this.stateRssi = stateRssi;
        this.stateTamper = stateTamper;
        this.txtArea = txtArea;
        this.txtName = txtName;
        this.txtStatus = txtStatus;
        this.txtZone = txtZone;
        this.warnLayout = warnLayout;
    }

    /**
     * Both setters accept null, as annotated; what a row then shows is decided by the subclass.
     */
    public abstract void setData(@Nullable SensorsFragmentData Data);

    public abstract void setItem(@Nullable ISensorData Item);

    @Nullable
    public SensorsFragmentData getData() {
        return mData;
    }

    @Nullable
    public ISensorData getItem() {
        return mItem;
    }

    @NonNull
    public static SensorsScreenItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; with attachToRoot false the inflater uses root only
        // for layout parameters, and the caller adds the row view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The component argument is passed through untyped as Object; the non-deprecated overloads
     * supply the default component instead.
     */
    @Deprecated
    @NonNull
    public static SensorsScreenItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SensorsScreenItemBinding>inflateInternal(inflater, R.layout.sensors_screen_item, root, attachToRoot, component);
    }
    @NonNull
    public static SensorsScreenItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the caller must place the returned root view in a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SensorsScreenItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<SensorsScreenItemBinding>inflateInternal(inflater, R.layout.sensors_screen_item, null, false, component);
    }
    public static SensorsScreenItemBinding bind(@NonNull View view) {
        // Binds an already inflated view instead of inflating a new one, using the default
        // component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SensorsScreenItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from sensors_screen_item, the layout id passed
        // here.
        return (SensorsScreenItemBinding)bind(component, view, R.layout.sensors_screen_item);
    }
}
