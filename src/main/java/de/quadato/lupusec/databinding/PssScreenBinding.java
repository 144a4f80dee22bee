/*
 * Declares the data-binding base for the pss_screen layout: typed final references to eight views,
 * plus the bindable PssFragmentData that the generated subclass pushes into the views after
 * setData. The static bind and inflate overloads pass the layout id and a binding component to
 * ViewDataBinding helpers and cast the result to this type. The overloads without a component use
 * DataBindingUtil's default one.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customscrollview.CustomNestedScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.pss.PssFragmentData;

public abstract class PssScreenBinding extends ViewDataBinding {
  @NonNull
  public final BusyLayout bulWait;

  @NonNull
  public final RelativeLayout detailsLayout;

  @NonNull
  public final FrameLayout frmDetailsContent;

  @NonNull
  public final LinearLayout noPSSSensors;

  @NonNull
  public final RelativeLayout pssMainLayout;

  @NonNull
  public final CustomNestedScrollView pssScrollView;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Read by the subclass when bindings run; it stays null until setData is called, and getData
   * returns it as it is.
   */
  @Bindable
  public PssFragmentData mData;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots to reserve for change
   * listeners; each view argument is stored unchanged.
   */
  public PssScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BusyLayout bulWait, RelativeLayout detailsLayout, FrameLayout frmDetailsContent,
      LinearLayout noPSSSensors, RelativeLayout pssMainLayout, CustomNestedScrollView pssScrollView,
      LinearLayout scrollContent, TitleBarView titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bulWait = bulWait;
    this.detailsLayout = detailsLayout;
    this.frmDetailsContent = frmDetailsContent;
    this.noPSSSensors = noPSSSensors;
    this.pssMainLayout = pssMainLayout;
    this.pssScrollView = pssScrollView;
    this.scrollContent = scrollContent;
    this.titleBar = titleBar;
  }

  /**
   * Implemented in PssScreenBindingImpl, which stores the value in mData, observes it and
   * schedules a rebind.
   */
  public abstract void setData(@Nullable PssFragmentData data);

  @Nullable
  public PssFragmentData getData() {
    return mData;
  }

  /**
   * Binds an already inflated view tree; the view must come from pss_screen for the cast of the
   * result to hold.
   */
  public static PssScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PssScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The overloads that take a component are deprecated; the ones without it forward the default
   * component to them.
   */
  @Deprecated
  public static PssScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (PssScreenBinding)bind(component, view, R.layout.pss_screen);
  }

  @Deprecated
  @NonNull
  public static PssScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (PssScreenBinding)inflateInternal(inflater, R.layout.pss_screen, root, attachToRoot, component);
  }

  @NonNull
  public static PssScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PssScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller places the root itself.
    return (PssScreenBinding)inflateInternal(inflater, R.layout.pss_screen, null, false, component);
  }
}
