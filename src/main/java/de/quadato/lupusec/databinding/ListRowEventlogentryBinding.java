/*
 * Declares the data-binding contract for an event log row: two bindable variables, mData of type
 * LogsFragmentData and mItem of type IEventLogEntry, plus five views located when the layout is
 * bound. The setters are abstract and left to a subclass. Callers obtain an instance through the
 * static bind and inflate methods, which all resolve through ViewDataBinding with the
 * list_row_eventlogentry layout id. The non-deprecated overloads only supply DataBindingUtil's
 * default component.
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
import de.quadato.lupusec.core.adapter.logs.IEventLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class ListRowEventlogentryBinding extends ViewDataBinding {

    /**
     * Read by getData. setData in the subclass assigns it and also marks the binding for
     * rebinding.
     */
    @Bindable
    public LogsFragmentData mData;

    @Bindable
    public IEventLogEntry mItem;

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
     * _localFieldCount tells the base class how many observable objects it tracks. The views
     * arrive already resolved and are not looked up here.
     */
    public ListRowEventlogentryBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout headerLayout, CustomTextView txtLogBottomRow, CustomTextView txtLogDate, CustomTextView txtLogHeader, CustomTextView txtLogMiddleRow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
        this.txtLogBottomRow = txtLogBottomRow;
        this.txtLogDate = txtLogDate;
        this.txtLogHeader = txtLogHeader;
        this.txtLogMiddleRow = txtLogMiddleRow;
    }

    public static ListRowEventlogentryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListRowEventlogentryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListRowEventlogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ListRowEventlogentryBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding's static bind with this layout id and casts the result to
        // this type.
        return (ListRowEventlogentryBinding) bind(component, view, R.layout.list_row_eventlogentry);
    }

    @Deprecated
    @NonNull
    public static ListRowEventlogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflation and binding happen together in inflateInternal, so the returned object already
        // holds its five views.
        return (ListRowEventlogentryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_eventlogentry, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ListRowEventlogentryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ListRowEventlogentryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_eventlogentry, null, false, component);
    }

    @Nullable
    public LogsFragmentData getData() {
        return this.mData;
    }

    @Nullable
    public IEventLogEntry getItem() {
        return this.mItem;
    }

    /**
     * Abstract so the subclass can record the change and schedule a rebind; assigning the field
     * alone does not refresh the row.
     */
    public abstract void setData(@Nullable LogsFragmentData logsFragmentData);

    public abstract void setItem(@Nullable IEventLogEntry iEventLogEntry);
}
