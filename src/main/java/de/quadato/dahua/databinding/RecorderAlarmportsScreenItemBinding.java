/*
 * Declares the data-binding base type for one row of the recorder_alarmports_screen_item layout.
 * It exposes a Switch and a CustomTextView, plus a bindable mAlarmport that holds an
 * AlarmPortInfo. A subclass stores the row value in setAlarmport and fills the views. The static
 * inflate and bind overloads follow the same pattern as the screen binding, with this layout's ID.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.alarmports.AlarmPortInfo;

@SuppressWarnings("unchecked")
public abstract class RecorderAlarmportsScreenItemBinding extends ViewDataBinding {
  @NonNull
  public final Switch swiPort;

  @NonNull
  public final CustomTextView txtPort;

  /**
   * Written only through the subclass's setAlarmport; getAlarmport returns it unchanged, or null
   * before any row value is set.
   */
  @Bindable
  public AlarmPortInfo mAlarmport;

  /**
   * The row implementation passes 0 as _localFieldCount, because it observes no objects.
   */
  public RecorderAlarmportsScreenItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Switch swiPort, CustomTextView txtPort) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swiPort = swiPort;
    this.txtPort = txtPort;
  }

  public abstract void setAlarmport(@Nullable AlarmPortInfo alarmport);

  @Nullable
  public AlarmPortInfo getAlarmport() {
    return mAlarmport;
  }

  @NonNull
  public static RecorderAlarmportsScreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecorderAlarmportsScreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root only supplies layout params unless attachToRoot is true.
    return ViewDataBinding.<RecorderAlarmportsScreenItemBinding>inflateInternal(inflater, R.layout.recorder_alarmports_screen_item, root, attachToRoot, component);
  }

  @NonNull
  public static RecorderAlarmportsScreenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecorderAlarmportsScreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecorderAlarmportsScreenItemBinding>inflateInternal(inflater, R.layout.recorder_alarmports_screen_item, null, false, component);
  }

  public static RecorderAlarmportsScreenItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecorderAlarmportsScreenItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for views inflated from recorder_alarmports_screen_item.
    return (RecorderAlarmportsScreenItemBinding)bind(component, view, R.layout.recorder_alarmports_screen_item);
  }
}
