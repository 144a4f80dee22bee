/*
 * Declares the data-binding row for a message log entry. It holds five child views, a bindable
 * MessageEntry item, a LogsFragmentData reference, and factories for the list_row_messagelogentry
 * layout. setItem and setData are abstract, leaving dirty marking and rebinding to a subclass. The
 * getters return the stored fields. The short factories supply the default binding component and
 * defer to the deprecated overloads that inflate or bind.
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
import de.quadato.lupusec.core.adapter.messages.MessageEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowMessagelogentryBinding extends ViewDataBinding {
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
   * Read through getItem. Assign through setItem so that the implementation schedules a rebind.
   */
  @Bindable
  public MessageEntry mItem;

  @Bindable
  public LogsFragmentData mData;

  /**
   * _localFieldCount sets how many observable objects the subclass can register. The five views
   * arrive already resolved and are only stored.
   */
  public ListRowMessagelogentryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout headerLayout, CustomTextView txtLogBottomRow,
      CustomTextView txtLogDate, CustomTextView txtLogHeader, CustomTextView txtLogMiddleRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.txtLogBottomRow = txtLogBottomRow;
    this.txtLogDate = txtLogDate;
    this.txtLogHeader = txtLogHeader;
    this.txtLogMiddleRow = txtLogMiddleRow;
  }

  public abstract void setItem(@Nullable MessageEntry item);

  @Nullable
  public MessageEntry getItem() {
    return mItem;
  }

  public abstract void setData(@Nullable LogsFragmentData data);

  @Nullable
  public LogsFragmentData getData() {
    return mData;
  }

  @NonNull
  public static ListRowMessagelogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shortcut that fills in the default component before inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowMessagelogentryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ListRowMessagelogentryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowMessagelogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates list_row_messagelogentry, attaching to root only when attachToRoot is true, and
    // returns the binding for that layout.
    return ViewDataBinding.<ListRowMessagelogentryBinding>inflateInternal(inflater, R.layout.list_row_messagelogentry, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ListRowMessagelogentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching. The caller adds the root to a container itself.
    return ViewDataBinding.<ListRowMessagelogentryBinding>inflateInternal(inflater, R.layout.list_row_messagelogentry, null, false, component);
  }

  @Deprecated
  public static ListRowMessagelogentryBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view already inflated from list_row_messagelogentry.
    // The view must come from that layout.
    return (ListRowMessagelogentryBinding)bind(component, view, R.layout.list_row_messagelogentry);
  }
}
