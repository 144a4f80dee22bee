/*
 * Declares the data-binding base type for the recorder_alarmports_screen layout. It exposes that
 * layout's views as final fields, plus a bindable mData that holds a
 * RecorderAlarmPortsFragmentData. A subclass must implement setData and the actual rebinding. The
 * static inflate and bind overloads all route through ViewDataBinding.inflateInternal or bind with
 * a layout ID, and those calls choose the concrete binding object. The variants without a
 * component argument supply DataBindingUtil.getDefaultComponent().
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.alarmports.RecorderAlarmPortsFragmentData;

/**
 * Unchecked warnings are suppressed for the whole class because the static factories cast the
 * library's general ViewDataBinding results to this type.
 */
@SuppressWarnings("unchecked")
public abstract class RecorderAlarmportsScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout alarmPortsContainer;

  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final RelativeLayout mainTile;

  @NonNull
  public final RelativeLayout motionLayout;

  @NonNull
  public final CustomImageView motionTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final ColorProgressBar prbQueryData;

  @NonNull
  public final RecyclerView rcvAlarmPorts;

  @NonNull
  public final NestedScrollView ssvMotion;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final TextView txtNoPorts;

  @Bindable
  public RecorderAlarmPortsFragmentData mData;

  /**
   * _localFieldCount tells the base class how many observable slots to track; the implementation
   * passes 2, one for the data object and one for its item list.
   */
  public RecorderAlarmportsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout alarmPortsContainer, BusyLayout bulLogin, CommonDialogView cdvDialog,
      RelativeLayout mainTile, RelativeLayout motionLayout, CustomImageView motionTopSymbol,
      RelativeLayout normalLayout, ColorProgressBar prbQueryData, RecyclerView rcvAlarmPorts,
      NestedScrollView ssvMotion, TitleBarView titleBar, TextView txtNoPorts) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alarmPortsContainer = alarmPortsContainer;
    this.bulLogin = bulLogin;
    this.cdvDialog = cdvDialog;
    this.mainTile = mainTile;
    this.motionLayout = motionLayout;
    this.motionTopSymbol = motionTopSymbol;
    this.normalLayout = normalLayout;
    this.prbQueryData = prbQueryData;
    this.rcvAlarmPorts = rcvAlarmPorts;
    this.ssvMotion = ssvMotion;
    this.titleBar = titleBar;
    this.txtNoPorts = txtNoPorts;
  }

  /**
   * Implementations must store the value in mData and schedule a rebind; a null value is allowed.
   */
  public abstract void setData(@Nullable RecorderAlarmPortsFragmentData data);

  @Nullable
  public RecorderAlarmPortsFragmentData getData() {
    return mData;
  }

  @NonNull
  public static RecorderAlarmportsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the process-wide default binding component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecorderAlarmportsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root lets the inflater build layout params for it, and attachToRoot decides whether
    // the new view is added to root immediately.
    return ViewDataBinding.<RecorderAlarmportsScreenBinding>inflateInternal(inflater, R.layout.recorder_alarmports_screen, root, attachToRoot, component);
  }

  @NonNull
  public static RecorderAlarmportsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecorderAlarmportsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add the root view to a hierarchy
    // itself.
    return ViewDataBinding.<RecorderAlarmportsScreenBinding>inflateInternal(inflater, R.layout.recorder_alarmports_screen, null, false, component);
  }

  public static RecorderAlarmportsScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecorderAlarmportsScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding class for this layout ID; the cast holds only when the
    // view was inflated from recorder_alarmports_screen.
    return (RecorderAlarmportsScreenBinding)bind(component, view, R.layout.recorder_alarmports_screen);
  }
}
