/*
 * Declares the binding for a checkable profile row: a checkbox, two text views and a series image.
 * It also declares bindable ProfileSelection and ProfileEditFragmentData variables whose setters
 * are left to a subclass. Every inflate and bind overload ends in ViewDataBinding with the
 * list_row_checkable_profile_aggregation layout, and the overloads without a component argument
 * use DataBindingUtil's default component.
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

import de.quadato.common.types.profile.ProfileSelection;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData;

public abstract class ListRowCheckableProfileAggregationBinding extends ViewDataBinding {

  @NonNull
  public final CheckBox chkProfile;

  @NonNull
  public final CustomTextView profileIp;

  @NonNull
  public final CustomTextView profileTitle;

  @NonNull
  public final CustomImageView seriesImg;

  /**
   * Returned by getItem; the subclass setter writes it and schedules a rebind.
   */
  @Bindable
  public ProfileSelection mItem;

  @Bindable
  public ProfileEditFragmentData mData;

  /**
   * _localFieldCount tells the base binding how many observable slots to track; the views are
   * stored only after the base constructor runs.
   */
  public ListRowCheckableProfileAggregationBinding(final Object _bindingComponent,
      final View _root, final int _localFieldCount, final CheckBox chkProfile,
      final CustomTextView profileIp, final CustomTextView profileTitle,
      final CustomImageView seriesImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkProfile = chkProfile;
    this.profileIp = profileIp;
    this.profileTitle = profileTitle;
    this.seriesImg = seriesImg;
  }

  public abstract void setItem(@Nullable ProfileSelection item);

  @Nullable
  public ProfileSelection getItem() {
    return mItem;
  }

  public abstract void setData(@Nullable ProfileEditFragmentData data);

  @Nullable
  public ProfileEditFragmentData getData() {
    return mData;
  }

  @NonNull
  public static ListRowCheckableProfileAggregationBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
      final boolean attachToRoot) {
    // Delegates with the default component; attachToRoot decides whether the row is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowCheckableProfileAggregationBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
      final boolean attachToRoot, @Nullable final Object component) {
    // Inflates the row layout, attaching it to root only when attachToRoot is true, and returns
    // the binding built for that layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_row_checkable_profile_aggregation, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowCheckableProfileAggregationBinding inflate(
      @NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowCheckableProfileAggregationBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final Object component) {
    // With no parent, the row is created detached and gets no layout parameters from a container.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_row_checkable_profile_aggregation, null, false, component);
  }

  public static ListRowCheckableProfileAggregationBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowCheckableProfileAggregationBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Binds an already inflated view against this row's layout and casts the result to this
    // binding type.
    return (ListRowCheckableProfileAggregationBinding)bind(component, view, R.layout.list_row_checkable_profile_aggregation);
  }
}
