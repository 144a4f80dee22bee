/*
 * Declares the data-binding contract for a call-log row: five typed child views, a bindable
 * call-log entry (item) and a LogsFragmentData object (data). The setters are abstract and are
 * implemented by a subclass. All static inflate and bind overloads end in ViewDataBinding with the
 * list_row_calllogentry layout, and the overloads without a component argument pass
 * DataBindingUtil's default component.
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
import de.quadato.lupusec.core.adapter.logs.ICallLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowCalllogentryBinding extends ViewDataBinding {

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
   * Returned by getItem; the subclass setter is what writes it and triggers a rebind.
   */
  @Bindable
  public ICallLogEntry mItem;

  @Bindable
  public LogsFragmentData mData;

  /**
   * _localFieldCount is the number of observable slots the base binding tracks; this constructor
   * only stores the views after the base class is set up.
   */
  public ListRowCalllogentryBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final LinearLayout headerLayout,
      final CustomTextView txtLogBottomRow, final CustomTextView txtLogDate,
      final CustomTextView txtLogHeader, final CustomTextView txtLogMiddleRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.txtLogBottomRow = txtLogBottomRow;
    this.txtLogDate = txtLogDate;
    this.txtLogHeader = txtLogHeader;
    this.txtLogMiddleRow = txtLogMiddleRow;
  }

  public abstract void setItem(@Nullable ICallLogEntry item);

  @Nullable
  public ICallLogEntry getItem() {
    return mItem;
  }

  public abstract void setData(@Nullable LogsFragmentData data);

  @Nullable
  public LogsFragmentData getData() {
    return mData;
  }

  @NonNull
  public static ListRowCalllogentryBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Delegates with the default component; the row is attached to root only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowCalllogentryBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return ViewDataBinding.<ListRowCalllogentryBinding>inflateInternal(inflater, R.layout.list_row_calllogentry, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowCalllogentryBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowCalllogentryBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // With no parent, the row is created detached and receives no layout parameters from a
    // container.
    return ViewDataBinding.<ListRowCalllogentryBinding>inflateInternal(inflater, R.layout.list_row_calllogentry, null, false, component);
  }

  public static ListRowCalllogentryBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowCalllogentryBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Binds an existing view against the list_row_calllogentry layout and casts the result to this
    // binding type.
    return (ListRowCalllogentryBinding)bind(component, view, R.layout.list_row_calllogentry);
  }
}
