/*
 * Holds typed references to the views of the ipc_time_screen layout together with a bindable
 * TimeData model, so screen code can reach those views without looking them up by id. Instances
 * come only through the static inflate and bind factories. Each inflate overload passes
 * R.layout.ipc_time_screen to ViewDataBinding.inflateInternal, and each bind overload passes the
 * same layout id to the base bind lookup. The one- and two-argument forms fill in
 * DataBindingUtil's default component. The class is abstract, so the object returned is a subclass
 * that must implement setData.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.datetimepicker.DateTimePicker;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.weektimepicker.WeekTimePicker;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.time.TimeData;

/**
 * Each public view field is final and assigned once in the constructor, so a reference never
 * changes for the life of the binding. Every view field is marked non-null, so the layout is
 * expected to provide a view for each one.
 */
public abstract class IpcTimeScreenBinding extends ViewDataBinding {
  @NonNull
  public final RelativeButtonLayout btlDstDate;

  @NonNull
  public final RelativeButtonLayout btlDstOff;

  @NonNull
  public final RelativeButtonLayout btlDstWeek;

  @NonNull
  public final Button btnSync;

  @NonNull
  public final BusyLayout bulQueryTimeData;

  @NonNull
  public final RelativeLayout cameraLayout;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final ClipLayout cliSystem;

  @NonNull
  public final RelativeLayout dstDateEndLayout;

  @NonNull
  public final Guideline dstDateSeparator;

  @NonNull
  public final RelativeLayout dstDateStartLayout;

  @NonNull
  public final RelativeLayout dstEndWeekLayout;

  @NonNull
  public final RelativeLayout dstLayout;

  @NonNull
  public final Guideline dstWeekSeparator;

  @NonNull
  public final DateTimePicker dtpCurrent;

  @NonNull
  public final DateTimePicker dtpEnd;

  @NonNull
  public final DateTimePicker dtpStart;

  @NonNull
  public final WeekTimePicker dwpEnd;

  @NonNull
  public final RelativeLayout ntpLayout;

  @NonNull
  public final Guideline ntpSeparator;

  @NonNull
  public final ScrollNumberPicker numUpdateInterval;

  @NonNull
  public final SnapScrollView scvTimeSettings;

  @NonNull
  public final Guideline separator;

  @NonNull
  public final CustomSpinner spnTimezone;

  @NonNull
  public final CustomImageView systemDstSymbol;

  @NonNull
  public final CustomImageView systemNtpSymbol;

  @NonNull
  public final ConstraintLayout timeContentLayout;

  @NonNull
  public final RelativeLayout timeLayout;

  @NonNull
  public final CustomImageView timeTopSymbol;

  @NonNull
  public final ClipLayout timeZoneLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final TextBox txbNtpHost;

  @NonNull
  public final TextBox txbNtpPort;

  @NonNull
  public final CustomTextView txtCamHeader;

  @NonNull
  public final CustomTextView txtDate;

  @NonNull
  public final CustomTextView txtDstDate;

  @NonNull
  public final CustomTextView txtDstEnd;

  @NonNull
  public final CustomTextView txtDstOff;

  @NonNull
  public final CustomTextView txtDstStart;

  @NonNull
  public final CustomTextView txtDstWeek;

  @NonNull
  public final CustomTextView txtDstWeekEnd;

  @NonNull
  public final CustomTextView txtLocalTimezone;

  @NonNull
  public final CustomTextView txtNtpHostHeader;

  @NonNull
  public final CustomTextView txtNtpPortHeader;

  @NonNull
  public final CustomTextView txtNtpUpdateInterval;

  @NonNull
  public final CustomTextView txtSystemHeader;

  @NonNull
  public final CustomTextView txtTime;

  @NonNull
  public final CustomTextView txtTimezoneHeader;

  /**
   * The current model for the layout, written through the subclass's setData and returned as is by
   * getData. It is marked bindable so data binding can observe changes to it, and it may be null.
   */
  @Bindable
  public TimeData mData;

  /**
   * Receives the views already found in the layout, in a fixed order, and stores each one in the
   * field of the same name. The argument order must match the order the subclass passes them in.
   * Many parameters share a type, such as CustomTextView or RelativeLayout, so a swapped pair
   * would still compile and would quietly wire the wrong view.
   */
  public IpcTimeScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeButtonLayout btlDstDate, RelativeButtonLayout btlDstOff,
      RelativeButtonLayout btlDstWeek, Button btnSync, BusyLayout bulQueryTimeData,
      RelativeLayout cameraLayout, CommonDialogView cdvDialog, ClipLayout cliSystem,
      RelativeLayout dstDateEndLayout, Guideline dstDateSeparator,
      RelativeLayout dstDateStartLayout, RelativeLayout dstEndWeekLayout,
      RelativeLayout dstLayout, Guideline dstWeekSeparator, DateTimePicker dtpCurrent,
      DateTimePicker dtpEnd, DateTimePicker dtpStart, WeekTimePicker dwpEnd,
      RelativeLayout ntpLayout, Guideline ntpSeparator, ScrollNumberPicker numUpdateInterval,
      SnapScrollView scvTimeSettings, Guideline separator, CustomSpinner spnTimezone,
      CustomImageView systemDstSymbol, CustomImageView systemNtpSymbol,
      ConstraintLayout timeContentLayout, RelativeLayout timeLayout,
      CustomImageView timeTopSymbol, ClipLayout timeZoneLayout, TitleBarView titleBar,
      TextBox txbNtpHost, TextBox txbNtpPort, CustomTextView txtCamHeader, CustomTextView txtDate,
      CustomTextView txtDstDate, CustomTextView txtDstEnd, CustomTextView txtDstOff,
      CustomTextView txtDstStart, CustomTextView txtDstWeek, CustomTextView txtDstWeekEnd,
      CustomTextView txtLocalTimezone, CustomTextView txtNtpHostHeader,
      CustomTextView txtNtpPortHeader, CustomTextView txtNtpUpdateInterval,
      CustomTextView txtSystemHeader, CustomTextView txtTime, CustomTextView txtTimezoneHeader) {
    // The base class gets the component, the root view and the count of observed local fields
    // before any field is set. It uses that count to size its tracking of observable values for
    // change notifications.
    super(_bindingComponent, _root, _localFieldCount);
    this.btlDstDate = btlDstDate;
    this.btlDstOff = btlDstOff;
    this.btlDstWeek = btlDstWeek;
    this.btnSync = btnSync;
    this.bulQueryTimeData = bulQueryTimeData;
    this.cameraLayout = cameraLayout;
    this.cdvDialog = cdvDialog;
    this.cliSystem = cliSystem;
    this.dstDateEndLayout = dstDateEndLayout;
    this.dstDateSeparator = dstDateSeparator;
    this.dstDateStartLayout = dstDateStartLayout;
    this.dstEndWeekLayout = dstEndWeekLayout;
    this.dstLayout = dstLayout;
    this.dstWeekSeparator = dstWeekSeparator;
    this.dtpCurrent = dtpCurrent;
    this.dtpEnd = dtpEnd;
    this.dtpStart = dtpStart;
    this.dwpEnd = dwpEnd;
    this.ntpLayout = ntpLayout;
    this.ntpSeparator = ntpSeparator;
    this.numUpdateInterval = numUpdateInterval;
    this.scvTimeSettings = scvTimeSettings;
    this.separator = separator;
    this.spnTimezone = spnTimezone;
    this.systemDstSymbol = systemDstSymbol;
    this.systemNtpSymbol = systemNtpSymbol;
    this.timeContentLayout = timeContentLayout;
    this.timeLayout = timeLayout;
    this.timeTopSymbol = timeTopSymbol;
    this.timeZoneLayout = timeZoneLayout;
    this.titleBar = titleBar;
    this.txbNtpHost = txbNtpHost;
    this.txbNtpPort = txbNtpPort;
    this.txtCamHeader = txtCamHeader;
    this.txtDate = txtDate;
    this.txtDstDate = txtDstDate;
    this.txtDstEnd = txtDstEnd;
    this.txtDstOff = txtDstOff;
    this.txtDstStart = txtDstStart;
    this.txtDstWeek = txtDstWeek;
    this.txtDstWeekEnd = txtDstWeekEnd;
    this.txtLocalTimezone = txtLocalTimezone;
    this.txtNtpHostHeader = txtNtpHostHeader;
    this.txtNtpPortHeader = txtNtpPortHeader;
    this.txtNtpUpdateInterval = txtNtpUpdateInterval;
    this.txtSystemHeader = txtSystemHeader;
    this.txtTime = txtTime;
    this.txtTimezoneHeader = txtTimezoneHeader;
  }

  /**
   * Abstract, so the subclass decides how the model is stored and applied. The parameter is
   * nullable, so clearing the model with null is allowed.
   */
  public abstract void setData(@Nullable TimeData data);

  /**
   * Returns the stored model without copying it, so the result is null when no data has been set.
   */
  @Nullable
  public TimeData getData() {
    return mData;
  }

  @NonNull
  public static IpcTimeScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component. Root and attachToRoot
    // keep their usual LayoutInflater meaning: with attachToRoot true, the new view tree is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IpcTimeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent by delegating to the two-argument overload, which uses a null root
    // and attachToRoot false. The caller must then add binding.getRoot() to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IpcTimeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, no parent layout parameters are applied while inflating. Like the other
    // overload that takes an explicit component, it is deprecated in favour of the forms that use
    // the default component.
    return ViewDataBinding.<IpcTimeScreenBinding>inflateInternal(inflater, R.layout.ipc_time_screen, null, false, component);
  }

  @NonNull
  @Deprecated
  public static IpcTimeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All parent-aware inflation ends here. The layout id is fixed, so this path can only create a
    // binding for ipc_time_screen.
    return ViewDataBinding.<IpcTimeScreenBinding>inflateInternal(inflater, R.layout.ipc_time_screen, root, attachToRoot, component);
  }

  public static IpcTimeScreenBinding bind(@NonNull View view) {
    // Wraps a view tree that was already inflated from ipc_time_screen, using the default
    // component, instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IpcTimeScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general binding looked up by layout id. The cast relies on that id
    // being ipc_time_screen, which is passed right here, so the result has this binding's type.
    return (IpcTimeScreenBinding)bind(component, view, R.layout.ipc_time_screen);
  }
}
