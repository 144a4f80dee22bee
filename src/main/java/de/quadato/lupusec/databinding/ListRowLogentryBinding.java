/*
 * Declares the data-binding row for a log entry: five looked-up child views, the bindable item and
 * data references, and factories for the list_row_logentry layout. The setters are abstract, so a
 * subclass decides how a new item or data marks the row for rebinding. The getters return the
 * stored fields unchanged. The short factories supply the default binding component and delegate
 * to the deprecated overloads, which do the actual inflating or binding.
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
import de.quadato.lupusec.core.adapter.logs.ILogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowLogentryBinding extends ViewDataBinding {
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
   * Readers should use getItem. Writes should go through setItem so that the subclass can mark the
   * row dirty.
   */
  @Bindable
  public ILogEntry mItem;

  @Bindable
  public LogsFragmentData mData;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass may register.
   * The views arrive already looked up and are only stored.
   */
  public ListRowLogentryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerLayout, CustomTextView txtLogBottomRow, CustomTextView txtLogDate,
      CustomTextView txtLogHeader, CustomTextView txtLogMiddleRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.txtLogBottomRow = txtLogBottomRow;
    this.txtLogDate = txtLogDate;
    this.txtLogHeader = txtLogHeader;
    this.txtLogMiddleRow = txtLogMiddleRow;
  }

  public abstract void setItem(@Nullable ILogEntry item);

  @Nullable
  public ILogEntry getItem() {
    return mItem;
  }

  public abstract void setData(@Nullable LogsFragmentData data);

  @Nullable
  public LogsFragmentData getData() {
    return mData;
  }

  @NonNull
  public static ListRowLogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowLogentryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ListRowLogentryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowLogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates list_row_logentry, attaching to root only when attachToRoot is true, and returns
    // the binding built for that layout.
    return ViewDataBinding.<ListRowLogentryBinding>inflateInternal(inflater, R.layout.list_row_logentry, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ListRowLogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListRowLogentryBinding>inflateInternal(inflater, R.layout.list_row_logentry, null, false, component);
  }

  @Deprecated
  public static ListRowLogentryBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for a view already inflated from list_row_logentry. The view
    // must come from that layout.
    return (ListRowLogentryBinding)bind(component, view, R.layout.list_row_logentry);
  }
}
