/*
 * Gives typed access to the four views of the pss_screen_category layout and holds two bindable
 * variables, a PssFragmentData and a PssCategory. A concrete binding implements the abstract
 * setters to mark dirty state and schedule view updates. Every static inflate and bind overload
 * ends in ViewDataBinding's inflateInternal or bind with that layout id. The shorter overloads
 * pass DataBindingUtil's default component.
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
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.pss.PssCategory;
import de.quadato.lupusec.fragments.xt.pss.PssFragmentData;

public abstract class PssScreenCategoryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout categoryLayout;

  @NonNull
  public final RecyclerView rcvPssCategories;

  @NonNull
  public final View spcCategoryDivider;

  @NonNull
  public final CustomTextView txtCategoryTitle;

  /**
   * Only the concrete setData writes this and flags a rebind. Assigning the field directly updates
   * no view.
   */
  @Bindable
  public PssFragmentData mData;

  @Bindable
  public PssCategory mCategory;

  /**
   * The local field count sets how many observable slots the base class tracks for
   * updateRegistration; the concrete binding passes 4.
   */
  public PssScreenCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout categoryLayout, RecyclerView rcvPssCategories, View spcCategoryDivider,
      CustomTextView txtCategoryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryLayout = categoryLayout;
    this.rcvPssCategories = rcvPssCategories;
    this.spcCategoryDivider = spcCategoryDivider;
    this.txtCategoryTitle = txtCategoryTitle;
  }

  public abstract void setData(@Nullable PssFragmentData data);

  @Nullable
  public PssFragmentData getData() {
    return mData;
  }

  public abstract void setCategory(@Nullable PssCategory category);

  @Nullable
  public PssCategory getCategory() {
    return mCategory;
  }

  @NonNull
  public static PssScreenCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssScreenCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PssScreenCategoryBinding>inflateInternal(inflater, R.layout.pss_screen_category, root, attachToRoot, component);
  }

  @NonNull
  public static PssScreenCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssScreenCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<PssScreenCategoryBinding>inflateInternal(inflater, R.layout.pss_screen_category, null, false, component);
  }

  public static PssScreenCategoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PssScreenCategoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated pss_screen_category layout, since the base bind
    // maps views for that layout id.
    return (PssScreenCategoryBinding)bind(component, view, R.layout.pss_screen_category);
  }
}
