/*
 * Declares the data-binding contract for a history log row. It pairs a LogsFragmentData variable
 * with a HistoryEntry item and exposes five views: a header LinearLayout and four CustomTextView
 * rows. Every static factory resolves through ViewDataBinding with the list_row_historylogentry
 * layout id; the plain overloads add DataBindingUtil's default component, and the deprecated ones
 * take an explicit component. setData and setItem are abstract, so storing a variable and
 * scheduling its rebind is up to the subclass.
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
import de.quadato.lupusec.core.adapter.history.HistoryEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowHistorylogentryBinding extends ViewDataBinding {

    @Bindable
    public LogsFragmentData mData;

    /**
     * Holds the HistoryEntry shown by this row; getItem reads it and the abstract setItem is the
     * intended way to assign it.
     */
    @Bindable
    public HistoryEntry mItem;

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
     * _localFieldCount is the number of observable objects the base class tracks for this binding.
     * The five views are passed in already resolved.
     */
    public ListRowHistorylogentryBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout headerLayout, CustomTextView txtLogBottomRow, CustomTextView txtLogDate, CustomTextView txtLogHeader, CustomTextView txtLogMiddleRow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
        this.txtLogBottomRow = txtLogBottomRow;
        this.txtLogDate = txtLogDate;
        this.txtLogHeader = txtLogHeader;
        this.txtLogMiddleRow = txtLogMiddleRow;
    }

    public static ListRowHistorylogentryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListRowHistorylogentryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListRowHistorylogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ListRowHistorylogentryBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding's static bind with this layout id and casts the result. A
        // binding of another type would fail the cast with ClassCastException.
        return (ListRowHistorylogentryBinding) bind(component, view, R.layout.list_row_historylogentry);
    }

    @Deprecated
    @NonNull
    public static ListRowHistorylogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ListRowHistorylogentryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_historylogentry, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ListRowHistorylogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent or attachment, and binds the new view in the same call.
        return (ListRowHistorylogentryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_historylogentry, null, false, component);
    }

    @Nullable
    public LogsFragmentData getData() {
        return this.mData;
    }

    @Nullable
    public HistoryEntry getItem() {
        return this.mItem;
    }

    public abstract void setData(@Nullable LogsFragmentData logsFragmentData);

    public abstract void setItem(@Nullable HistoryEntry historyEntry);
}
