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

/**
 * The type List row sensor binding.
 */
abstract public class ListRowSensorBinding extends ViewDataBinding {
    /**
     * The Alarm layout.
     */
    @NonNull
    public final RelativeLayout alarmLayout;
    /**
     * The Btl row.
     */
    @NonNull
    public final RelativeButtonLayout btlRow;
    /**
     * The Btl settings.
     */
    @NonNull
    public final LinearButtonLayout btlSettings;
    /**
     * The Center marker.
     */
    @NonNull
    public final View centerMarker;
    /**
     * The Doorbell layout.
     */
    @NonNull
    public final RelativeLayout doorbellLayout;
    /**
     * The Img sensor symbol.
     */
    @NonNull
    public final CustomImageView imgSensorSymbol;
    /**
     * The Left marker.
     */
    @NonNull
    public final View leftMarker;
    /**
     * The Platzhalter.
     */
    @NonNull
    public final View platzhalter;
    /**
     * The Right marker.
     */
    @NonNull
    public final View rightMarker;
    /**
     * The Rssi 1.
     */
    @NonNull
    public final View rssi1;
    /**
     * The Rssi 2.
     */
    @NonNull
    public final View rssi2;
    /**
     * The Rssi 3.
     */
    @NonNull
    public final View rssi3;
    /**
     * The Rssi 4.
     */
    @NonNull
    public final View rssi4;
    /**
     * The Selectable layout.
     */
    @NonNull
    public final RelativeLayout selectableLayout;
    /**
     * The State battery.
     */
    @NonNull
    public final View stateBattery;
    /**
     * The State rect.
     */
    @NonNull
    public final View stateRect;
    /**
     * The State rssi.
     */
    @NonNull
    public final LinearLayout stateRssi;
    /**
     * The State tamper.
     */
    @NonNull
    public final View stateTamper;
    /**
     * The Txt area.
     */
    @NonNull
    public final CustomTextView txtArea;
    /**
     * The Txt name.
     */
    @NonNull
    public final CustomTextView txtName;
    /**
     * The Txt status.
     */
    @NonNull
    public final CustomTextView txtStatus;
    /**
     * The Txt zone.
     */
    @NonNull
    public final CustomTextView txtZone;
    /**
     * The Warn layout.
     */
    @NonNull
    public final RelativeLayout warnLayout;
    /**
     * The M sensor data.
     */
    @Bindable
    public ISensorData mSensorData;

    /**
     * Instantiates a new List row sensor binding.
     *
     * @param bindingComponent the binding component
     * @param view             the view
     * @param localFieldCount  the local field count
     * @param alarmLayout      the alarm layout
     * @param btlRow           the btl row
     * @param btlSettings      the btl settings
     * @param centerMarker     the center marker
     * @param doorbellLayout   the doorbell layout
     * @param imgSensorSymbol  the img sensor symbol
     * @param leftMarker       the left marker
     * @param platzhalter      the platzhalter
     * @param rightMarker      the right marker
     * @param rssi1            the rssi 1
     * @param rssi2            the rssi 2
     * @param rssi3            the rssi 3
     * @param rssi4            the rssi 4
     * @param selectableLayout the selectable layout
     * @param stateBattery     the state battery
     * @param stateRect        the state rect
     * @param stateRssi        the state rssi
     * @param stateTamper      the state tamper
     * @param txtArea          the txt area
     * @param txtName          the txt name
     * @param txtStatus        the txt status
     * @param txtZone          the txt zone
     * @param warnLayout       the warn layout
     */
    public ListRowSensorBinding(final Object bindingComponent, final View view,
                                   final int localFieldCount, final RelativeLayout alarmLayout, final RelativeButtonLayout btlRow, final LinearButtonLayout btlSettings,
                                   final View centerMarker, final RelativeLayout doorbellLayout,
                                   final CustomImageView imgSensorSymbol, final View leftMarker, final View platzhalter,
                                   final View rightMarker, final View rssi1, final View rssi2, final View rssi3,
                                   final View rssi4, final RelativeLayout selectableLayout, final View stateBattery, final View stateRect,
                                   final LinearLayout stateRssi, final View stateTamper, final CustomTextView txtArea,
                                   final CustomTextView txtName, final CustomTextView txtStatus, final CustomTextView txtZone,
                                   final RelativeLayout warnLayout) {
        // The local field count is the number of observable slots a concrete subclass may
        // register. It is passed through unchanged.
        super(bindingComponent, view, localFieldCount);
        // All 23 views are stored once in final fields, so the binding stays tied to this view
        // tree. Argument order must match the parameter list exactly: many parameters share the
        // type View, so a swap would still compile.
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
     * Gets sensor data.
     *
     * @return the sensor data
     */
    @Nullable
    public ISensorData getSensorData() {
        // Returns the last value stored by setSensorData, or null if none has been set.
        return mSensorData;
    }

    /**
     * Sets sensor data.
     *
     * @param sensorData the sensor data
     */
    public abstract void setSensorData(@Nullable ISensorData sensorData);

    /**
     * Bind list row sensor binding.
     *
     * @param view             the view
     * @param bindingComponent the binding component
     * @return the list row sensor binding
     */
    @Deprecated
    public static ListRowSensorBinding bind(@NonNull final View view,
                                            @Nullable final Object bindingComponent) {
        // The layout id tells the data binding library which binding to create for the view. The
        // result is cast to this abstract type.
        return (ListRowSensorBinding) bind(bindingComponent, view, R.layout.list_row_sensor);
    }

    /**
     * Bind list row sensor binding.
     *
     * @param view the view
     * @return the list row sensor binding
     */
    public static ListRowSensorBinding bind(@NonNull final View view) {
        // Uses the default binding component, which may be null.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate list row sensor binding.
     *
     * @param inflater the inflater
     * @return the list row sensor binding
     */
    @NonNull
    public static ListRowSensorBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses the default binding component and inflates without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate list row sensor binding.
     *
     * @param inflater         the inflater
     * @param bindingComponent the binding component
     * @return the list row sensor binding
     */
    @Deprecated
    @NonNull
    public static ListRowSensorBinding inflate(@NonNull final LayoutInflater inflater,
                                               @Nullable final Object bindingComponent) {
        // With no parent and no attach, the row gets no layout params from a container and must be
        // added by the caller.
        return (ListRowSensorBinding) ViewDataBinding.<ListRowSensorBinding>inflateInternal(inflater, R.layout.list_row_sensor, null, false, bindingComponent);
    }

    /**
     * Inflate list row sensor binding.
     *
     * @param inflater      the inflater
     * @param root          the root
     * @param attachToRoot  the attach to root
     * @param bindingComponent the binding component
     * @return the list row sensor binding
     */
    @Deprecated
    @NonNull
    public static ListRowSensorBinding inflate(@NonNull final LayoutInflater inflater,
                                               @Nullable final ViewGroup root, final boolean attachToRoot,
                                               @Nullable final Object bindingComponent) {
        // When attachToRoot is true the row is added to root. The returned binding still holds the
        // row's views, not root.
        return (ListRowSensorBinding) ViewDataBinding.<ListRowSensorBinding>inflateInternal(inflater, R.layout.list_row_sensor, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflate list row sensor binding.
     *
     * @param inflater     the inflater
     * @param root         the root
     * @param attachToRoot the attach to root
     * @return the list row sensor binding
     */
    @NonNull
    public static ListRowSensorBinding inflate(@NonNull final LayoutInflater inflater,
                                               @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Same as the four-argument variant, using the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
