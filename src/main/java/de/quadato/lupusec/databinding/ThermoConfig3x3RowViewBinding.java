/*
 * Declares the typed view references and three bindable variables for the
 * thermo_config3x3_row_view layout, plus static factories that inflate that layout or bind it to
 * an existing view. The constructor passes the component, root and local field count to
 * ViewDataBinding, then stores the views it is handed. The config, tracking and provider setters
 * are abstract, so a concrete subclass decides how a new value is observed and when views refresh.
 * The getters return the m fields that those setters assign.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;

public abstract class ThermoConfig3x3RowViewBinding extends ViewDataBinding {
    /**
     * Each view reference is final and marked non-null, so the layout has to contain every one of
     * them; each is assigned exactly once, in the constructor.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline col1Guideline;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline col2Guideline;
    @NonNull
    public final de.quadato.common.views.customimageview.CustomImageView imgInfo;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row1GuidelineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row2GuidelineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row2GuidelineTop;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row3GuidelineTop;
    @NonNull
    public final de.quadato.common.views.scalelayout.ScaleLayout sclSchedule;
    @NonNull
    public final de.quadato.common.views.scalelayout.ScaleLayout sclSetpoint;
    @NonNull
    public final de.quadato.common.views.switchbutton.SwitchButton swbSchedule;
    @NonNull
    public final de.quadato.common.views.switchbutton.SwitchButton swbSetpoint;
    @NonNull
    public final de.quadato.common.views.buttonlayout.RelativeButtonLayout thermoRoot;
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView txtName;
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView txtSetpoint;
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView txtStatusMain;
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView txtStatusSub;
    @NonNull
    public final de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar vsbSetpoint;
    @Bindable
    public ThermoConfig mConfig;
    @Bindable
    public androidx.databinding.ObservableBoolean mTracking;
    @Bindable
    public SensorDataProvider mProvider;

    public ThermoConfig3x3RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        androidx.constraintlayout.widget.Guideline col1Guideline, androidx.constraintlayout.widget.Guideline col2Guideline,
         de.quadato.common.views.customimageview.CustomImageView imgInfo,
        androidx.constraintlayout.widget.Guideline row1GuidelineBottom, androidx.constraintlayout.widget.Guideline row2GuidelineBottom,
        androidx.constraintlayout.widget.Guideline row2GuidelineTop, androidx.constraintlayout.widget.Guideline row3GuidelineTop,
         de.quadato.common.views.scalelayout.ScaleLayout sclSchedule,  de.quadato.common.views.scalelayout.ScaleLayout sclSetpoint,
         de.quadato.common.views.switchbutton.SwitchButton swbSchedule,  de.quadato.common.views.switchbutton.SwitchButton swbSetpoint,
         de.quadato.common.views.buttonlayout.RelativeButtonLayout thermoRoot,
         de.quadato.common.views.customtextview.CustomTextView txtName,  de.quadato.common.views.customtextview.CustomTextView txtSetpoint,
         de.quadato.common.views.customtextview.CustomTextView txtStatusMain,
         de.quadato.common.views.customtextview.CustomTextView txtStatusSub,  de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar vsbSetpoint
        ) {
        // _localFieldCount tells ViewDataBinding how many observable slots to reserve for the
        // variables that the subclass registers.
        super(_bindingComponent, _root, _localFieldCount);
        this.col1Guideline = col1Guideline;
        this.col2Guideline = col2Guideline;
        this.imgInfo = imgInfo;
        this.row1GuidelineBottom = row1GuidelineBottom;
        this.row2GuidelineBottom = row2GuidelineBottom;
        this.row2GuidelineTop = row2GuidelineTop;
        this.row3GuidelineTop = row3GuidelineTop;
        this.sclSchedule = sclSchedule;
        this.sclSetpoint = sclSetpoint;
        this.swbSchedule = swbSchedule;
        this.swbSetpoint = swbSetpoint;
        this.thermoRoot = thermoRoot;
        this.txtName = txtName;
        this.txtSetpoint = txtSetpoint;
        this.txtStatusMain = txtStatusMain;
        this.txtStatusSub = txtStatusSub;
        this.vsbSetpoint = vsbSetpoint;
    }

    /**
     * The getter below only returns mConfig, so it reflects whatever the implementing setter
     * stored there.
     */
    public abstract void setConfig(@Nullable ThermoConfig Config);

    @Nullable
    public ThermoConfig getConfig() {
        return mConfig;
    }

    public abstract void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking);

    @Nullable
    public androidx.databinding.ObservableBoolean getTracking() {
        return mTracking;
    }

    public abstract void setProvider(@Nullable SensorDataProvider Provider);

    @Nullable
    public SensorDataProvider getProvider() {
        return mProvider;
    }

    @NonNull
    public static ThermoConfig3x3RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ThermoConfig3x3RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout by its resource id and returns the binding created
        // for it, attaching it to root only when attachToRoot is true.
        return ViewDataBinding.<ThermoConfig3x3RowViewBinding>inflateInternal(inflater, R.layout.thermo_config3x3_row_view, root, attachToRoot, component);
    }
    @NonNull
    public static ThermoConfig3x3RowViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ThermoConfig3x3RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return ViewDataBinding.<ThermoConfig3x3RowViewBinding>inflateInternal(inflater, R.layout.thermo_config3x3_row_view, null, false, component);
    }
    public static ThermoConfig3x3RowViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ThermoConfig3x3RowViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes that the view was inflated from this layout, since ViewDataBinding.bind
        // picks the binding by the layout id it is given.
        return (ThermoConfig3x3RowViewBinding)ViewDataBinding.bind(component, view, R.layout.thermo_config3x3_row_view);
    }
}
