/*
 * Declares the typed view handle for the two-row dimmer cell layout. Each final field holds one
 * view from that layout, and four bindable variables feed it: config, column count, sensor
 * provider and tracking flag. Callers get an instance from an inflate overload, which inflates the
 * layout, or from bind, which wraps a view that is already inflated. Both paths end in the
 * ViewDataBinding helpers, which choose the concrete subclass. Values then go in through the
 * abstract setters, and the subclass marks what changed and schedules a rebind that copies the
 * values onto the views.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public abstract class DimmerConfig2RowsViewBinding extends ViewDataBinding {
    @NonNull
    public final DashboardDimmerBar ddbDimmer;
    @NonNull
    public final ConstraintLayout dimmerRoot;
    @NonNull
    public final Guideline guidelineBottom;
    @NonNull
    public final Guideline guidelineTop2Rows;
    @NonNull
    public final ScaleLayout sclSwitch;
    @NonNull
    public final SwitchButton swbSwitch;
    @NonNull
    public final Guideline switchGuidelineBottom;
    @NonNull
    public final CustomTextView txtName;
    @NonNull
    public final CustomTextView txtStatusMain;
    @NonNull
    public final CustomTextView txtStatusSub;
    /**
     * The subclass setters store each value here before scheduling a rebind. Until a setter has
     * run, its getter returns null, or 0 for the column count.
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
     * The views arrive already located by the subclass, in the order of this parameter list.
     * _localFieldCount tells the base class how many observable variables it tracks; the two-row
     * subclass passes three.
     */
    public DimmerConfig2RowsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            DashboardDimmerBar ddbDimmer, ConstraintLayout dimmerRoot, Guideline guidelineBottom,
            Guideline guidelineTop2Rows, ScaleLayout sclSwitch, SwitchButton swbSwitch,
            Guideline switchGuidelineBottom, CustomTextView txtName, CustomTextView txtStatusMain,
            CustomTextView txtStatusSub) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ddbDimmer = ddbDimmer;
        this.dimmerRoot = dimmerRoot;
        this.guidelineBottom = guidelineBottom;
        this.guidelineTop2Rows = guidelineTop2Rows;
        this.sclSwitch = sclSwitch;
        this.swbSwitch = swbSwitch;
        this.switchGuidelineBottom = switchGuidelineBottom;
        this.txtName = txtName;
        this.txtStatusMain = txtStatusMain;
        this.txtStatusSub = txtStatusSub;
    }

    @Nullable
    public DimmerConfig getConfig() {
        return mConfig;
    }

    /**
     * Implemented by the subclass, which also registers for change events of the new config and
     * requests a rebind.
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
     * The convenience overloads fill in the default binding component and delegate to the
     * deprecated variants, which do the actual inflation.
     */
    @NonNull
    public static DimmerConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DimmerConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DimmerConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates dimmer_config2_rows_view into root, attaching it only when
        // attachToRoot is true, and returns the binding created for that layout.
        return ViewDataBinding.<DimmerConfig2RowsViewBinding>inflateInternal(inflater, R.layout.dimmer_config2_rows_view, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static DimmerConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so the caller must add getRoot() to a container itself.
        return ViewDataBinding.<DimmerConfig2RowsViewBinding>inflateInternal(inflater, R.layout.dimmer_config2_rows_view, null, false, component);
    }

    /**
     * Wraps a view that was inflated by other means, using the default component.
     */
    public static DimmerConfig2RowsViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DimmerConfig2RowsViewBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view already inflated from dimmer_config2_rows_view. The cast
        // relies on the view coming from that layout.
        return (DimmerConfig2RowsViewBinding)bind(component, view, R.layout.dimmer_config2_rows_view);
    }
}
