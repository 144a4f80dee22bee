/*
 * Declares the abstract binding for the layout thermo_config2x4_row_view, holding the three
 * bindable variables and final references to the layout's views. The setters are abstract, and the
 * getters only return the stored fields. The static inflate and bind methods create an instance
 * from that layout and use DataBindingUtil.getDefaultComponent() when no component is given.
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

/**
 * The m-prefixed variables are the values the getters return; reading them never triggers a
 * rebind.
 */
public abstract class ThermoConfig2x4RowViewBinding extends ViewDataBinding {

    // variables
    @Bindable
    public de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig mConfig;
    @Bindable
    public de.quadato.lupusec.core.SensorDataProvider mProvider;
    @Bindable
    public androidx.databinding.ObservableBoolean mTracking;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.Guideline col1Guideline;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline col2Guideline;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline col3Guideline;
    @NonNull
    public final de.quadato.common.views.customimageview.CustomImageView imgInfo;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row1GuidelineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline row2guidelineTop;
    @NonNull
    public final de.quadato.common.views.scalelayout.ScaleLayout sclSetpoint;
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

    /**
     * Each view reference is assigned once here and is final afterwards. _localFieldCount is
     * forwarded to ViewDataBinding as the number of observable slots the subclass uses.
     */
    public ThermoConfig2x4RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Guideline col1Guideline
        , androidx.constraintlayout.widget.Guideline col2Guideline
        , androidx.constraintlayout.widget.Guideline col3Guideline
        , de.quadato.common.views.customimageview.CustomImageView imgInfo
        , androidx.constraintlayout.widget.Guideline row1GuidelineBottom
        , androidx.constraintlayout.widget.Guideline row2guidelineTop
        , de.quadato.common.views.scalelayout.ScaleLayout sclSetpoint
        , de.quadato.common.views.switchbutton.SwitchButton swbSetpoint
        , de.quadato.common.views.buttonlayout.RelativeButtonLayout thermoRoot
        , de.quadato.common.views.customtextview.CustomTextView txtName
        , de.quadato.common.views.customtextview.CustomTextView txtSetpoint
        , de.quadato.common.views.customtextview.CustomTextView txtStatusMain
        , de.quadato.common.views.customtextview.CustomTextView txtStatusSub
        , de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar vsbSetpoint
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.col1Guideline = col1Guideline;
        this.col2Guideline = col2Guideline;
        this.col3Guideline = col3Guideline;
        this.imgInfo = imgInfo;
        this.row1GuidelineBottom = row1GuidelineBottom;
        this.row2guidelineTop = row2guidelineTop;
        this.sclSetpoint = sclSetpoint;
        this.swbSetpoint = swbSetpoint;
        this.thermoRoot = thermoRoot;
        this.txtName = txtName;
        this.txtSetpoint = txtSetpoint;
        this.txtStatusMain = txtStatusMain;
        this.txtStatusSub = txtStatusSub;
        this.vsbSetpoint = vsbSetpoint;
    }
    /**
     * Abstract; getConfig below only returns mConfig, so storing the value and any change tracking
     * are left to the implementation.
     */
    public abstract void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config);
    @Nullable
    public de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig getConfig() {
        return mConfig;
    }
    public abstract void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider);
    @Nullable
    public de.quadato.lupusec.core.SensorDataProvider getProvider() {
        return mProvider;
    }
    public abstract void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking);
    @Nullable
    public androidx.databinding.ObservableBoolean getTracking() {
        return mTracking;
    }
    @NonNull
    public static ThermoConfig2x4RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ThermoConfig2x4RowViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ThermoConfig2x4RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // inflateInternal inflates thermo_config2x4_row_view with no parent and returns the
        // binding created for it, typed by the explicit type argument.
        return ViewDataBinding.<ThermoConfig2x4RowViewBinding>inflateInternal(inflater, R.layout.thermo_config2x4_row_view, null, false, bindingComponent);
    }
    @Deprecated
    @NonNull
    public static ThermoConfig2x4RowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Like the overload above, but it can inflate into root and attach the view there when
        // attachToRoot is true.
        return ViewDataBinding.<ThermoConfig2x4RowViewBinding>inflateInternal(inflater, R.layout.thermo_config2x4_row_view, root, attachToRoot, bindingComponent);
    }
    /**
     * Binds an already inflated view, which is expected to be the root of
     * thermo_config2x4_row_view, using the default component.
     */
    public static ThermoConfig2x4RowViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ThermoConfig2x4RowViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Looks up the binding for the given view and layout id and casts the result to this type.
        return (ThermoConfig2x4RowViewBinding)bind(bindingComponent, view, R.layout.thermo_config2x4_row_view);
    }
}
