/*
 * Declares the typed view handle for the three-row dimmer cell layout with colour controls. Beside
 * the dimmer bar, switch, name and status texts of the two-row cell, it exposes a ColorPickerView,
 * a KelvinPickerView, four preset image buttons, a RelativeLayout container and two debug text
 * views. It binds the same four variables as the two-row handle: config, column count, provider
 * and tracking. Instances come from the inflate overloads or from bind, all routed through the
 * ViewDataBinding helpers with the dimmer_config3_rows_hue_view layout. Values then arrive through
 * the abstract setters, whose subclass schedules the view updates.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public abstract class DimmerConfig3RowsHueViewBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once in the constructor and cannot be reassigned afterwards,
     * since it is final.
     */
    @NonNull
    public final ColorPickerView cpvHue;
    @NonNull
    public final DashboardDimmerBar ddbDimmer;
    @NonNull
    public final Guideline dimmerGuidelineTop;
    @NonNull
    public final ConstraintLayout dimmerRoot;
    @NonNull
    public final Guideline hueGuidelineTop;
    @NonNull
    public final ImageButton imbPreset1;
    @NonNull
    public final ImageButton imbPreset2;
    @NonNull
    public final ImageButton imbPreset3;
    @NonNull
    public final ImageButton imbPreset4;
    @NonNull
    public final KelvinPickerView kpvHue;
    @NonNull
    public final RelativeLayout relColor;
    @NonNull
    public final ScaleLayout sclSwitch;
    @NonNull
    public final SwitchButton swbSwitch;
    @NonNull
    public final Guideline switchGuidelineBottom;
    @NonNull
    public final CustomTextView txtDebug1;
    @NonNull
    public final CustomTextView txtDebug2;
    @NonNull
    public final CustomTextView txtName;
    @NonNull
    public final CustomTextView txtStatusMain;
    @NonNull
    public final CustomTextView txtStatusSub;
    /**
     * The subclass setters store each value here. Before a setter has run, its getter returns
     * null, or 0 for the column count.
     */
    @Bindable
    public DimmerConfig mConfig;
    @Bindable
    public int mNumColumns;
    @Bindable
    public SensorDataProvider mProvider;
    @Bindable
    public ObservableBoolean mTracking;

    /**
     * The views arrive already located, in this parameter order. _localFieldCount is the number of
     * observable variables the subclass watches.
     */
    public DimmerConfig3RowsHueViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ColorPickerView cpvHue, DashboardDimmerBar ddbDimmer, Guideline dimmerGuidelineTop,
            ConstraintLayout dimmerRoot, Guideline hueGuidelineTop, ImageButton imbPreset1,
            ImageButton imbPreset2, ImageButton imbPreset3, ImageButton imbPreset4,
            KelvinPickerView kpvHue, RelativeLayout relColor, ScaleLayout sclSwitch, SwitchButton swbSwitch,
            Guideline switchGuidelineBottom, CustomTextView txtDebug1, CustomTextView txtDebug2,
            CustomTextView txtName, CustomTextView txtStatusMain, CustomTextView txtStatusSub) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cpvHue = cpvHue;
        this.ddbDimmer = ddbDimmer;
        this.dimmerGuidelineTop = dimmerGuidelineTop;
        this.dimmerRoot = dimmerRoot;
        this.hueGuidelineTop = hueGuidelineTop;
        this.imbPreset1 = imbPreset1;
        this.imbPreset2 = imbPreset2;
        this.imbPreset3 = imbPreset3;
        this.imbPreset4 = imbPreset4;
        this.kpvHue = kpvHue;
        this.relColor = relColor;
        this.sclSwitch = sclSwitch;
        this.swbSwitch = swbSwitch;
        this.switchGuidelineBottom = switchGuidelineBottom;
        this.txtDebug1 = txtDebug1;
        this.txtDebug2 = txtDebug2;
        this.txtName = txtName;
        this.txtStatusMain = txtStatusMain;
        this.txtStatusSub = txtStatusSub;
    }

    @Nullable
    public DimmerConfig getConfig() {
        return mConfig;
    }

    /**
     * Implemented by the subclass, which decides which views react to the new config.
     */
    public abstract void setConfig(@Nullable DimmerConfig config);

    public int getNumColumns() {
        return mNumColumns;
    }

    public abstract void setNumColumns(int numColumns);

    @Nullable
    public SensorDataProvider getProvider() {
        return mProvider;
    }

    public abstract void setProvider(@Nullable SensorDataProvider provider);

    @Nullable
    public ObservableBoolean getTracking() {
        return mTracking;
    }

    public abstract void setTracking(@Nullable ObservableBoolean tracking);

    /**
     * The overloads without a component pass the default binding component on to the deprecated
     * variants.
     */
    @NonNull
    public static DimmerConfig3RowsHueViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DimmerConfig3RowsHueViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DimmerConfig3RowsHueViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates dimmer_config3_rows_hue_view into root, attaching it only when attachToRoot is
        // true, and returns the binding created for that layout.
        return ViewDataBinding.<DimmerConfig3RowsHueViewBinding>inflateInternal(inflater, R.layout.dimmer_config3_rows_hue_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static DimmerConfig3RowsHueViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so the caller must add getRoot() to a container.
        return ViewDataBinding.<DimmerConfig3RowsHueViewBinding>inflateInternal(inflater, R.layout.dimmer_config3_rows_hue_view, null, false, component);
    }

    /**
     * Wraps a view that was inflated by other means, using the default component.
     */
    public static DimmerConfig3RowsHueViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DimmerConfig3RowsHueViewBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view already inflated from dimmer_config3_rows_hue_view. The
        // cast relies on the view coming from that layout.
        return (DimmerConfig3RowsHueViewBinding)bind(component, view, R.layout.dimmer_config3_rows_hue_view);
    }
}
