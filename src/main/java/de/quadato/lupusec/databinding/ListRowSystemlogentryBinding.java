/*
 * Binds the system-log list row layout to two variables, a LogsFragmentData and an
 * ISystemLogEntry, and holds the five views with ids in that row. Static inflate and bind methods
 * create or attach an instance for the list_row_systemlogentry layout through ViewDataBinding. The
 * abstract setters leave storing and rebinding to a concrete subclass, and the getters only read
 * back the mData and mItem fields.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.logs.ISystemLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowSystemlogentryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomTextView txtLogBottomRow;

  @NonNull
  public final CustomTextView txtLogDate;

  @NonNull
  public final CustomTextView txtLogHeader;

  @NonNull
  public final CustomTextView txtLogMiddleRow;

  /**
   * Returned by getData and written by the subclass's setData, so it stays null until setData is
   * called; the same holds for mItem with setItem.
   */
  @Bindable
  public LogsFragmentData mData;

  @Bindable
  public ISystemLogEntry mItem;

  /**
   * _localFieldCount goes straight to ViewDataBinding and sets how many observable variables the
   * subclass may register for change callbacks; the view arguments are stored as given.
   */
  public ListRowSystemlogentryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerLayout, CustomTextView txtLogBottomRow, CustomTextView txtLogDate,
      CustomTextView txtLogHeader, CustomTextView txtLogMiddleRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.txtLogBottomRow = txtLogBottomRow;
    this.txtLogDate = txtLogDate;
    this.txtLogHeader = txtLogHeader;
    this.txtLogMiddleRow = txtLogMiddleRow;
  }

  public abstract void setData(@Nullable LogsFragmentData data);

  @Nullable
  public LogsFragmentData getData() {
    return mData;
  }

  public abstract void setItem(@Nullable ISystemLogEntry item);

  @Nullable
  public ISystemLogEntry getItem() {
    return mItem;
  }

  @NonNull
  public static ListRowSystemlogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component to the four-argument overload; with attachToRoot
    // true the inflated row is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowSystemlogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowSystemlogentryBinding>inflateInternal(inflater, R.layout.list_row_systemlogentry, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowSystemlogentryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowSystemlogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the row gets no layout params from a parent and is meant
    // to be added by the caller later.
    return ViewDataBinding.<ListRowSystemlogentryBinding>inflateInternal(inflater, R.layout.list_row_systemlogentry, null, false, component);
  }

  public static ListRowSystemlogentryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowSystemlogentryBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for this layout id, and the result is cast to this
    // class.
    return (ListRowSystemlogentryBinding)bind(component, view, R.layout.list_row_systemlogentry);
  }
}
