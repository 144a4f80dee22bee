/*
 * Declares the typed view fields and the data variable for the logs_screen layout as an abstract
 * data binding, whose concrete subclass must implement setData. Every inflate and bind path
 * delegates to ViewDataBinding with R.layout.logs_screen. Overloads without a component argument
 * use DataBindingUtil's default component, and the deprecated ones take it explicitly. The bound
 * LogsFragmentData is read back through getData.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public abstract class LogsScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearButtonLayout btlNextLogView;

  @NonNull
  public final LinearButtonLayout btlPrevLogView;

  @NonNull
  public final Button btnCloseDetails;

  @NonNull
  public final BusyLayout bulContent;

  @NonNull
  public final RelativeLayout detailLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout logsDialog;

  @NonNull
  public final RecyclerView rcv1;

  @NonNull
  public final RecyclerView rcv2;

  @NonNull
  public final RecyclerView rcv3;

  @NonNull
  public final RecyclerView rcv4;

  @NonNull
  public final RecyclerView rcv5;

  @NonNull
  public final RecyclerView rcv6;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtDetailsBlock1;

  @NonNull
  public final CustomTextView txtDetailsBlock2;

  @NonNull
  public final CustomTextView txtDetailsDate;

  @NonNull
  public final CustomTextView txtDetailsHeader;

  @NonNull
  public final StaticViewPager vpPager;

  /**
   * getData returns whatever is held here, which stays null until something assigns it.
   */
  @Bindable
  public LogsFragmentData mData;

  /**
   * The view arguments are stored without checks; _bindingComponent, _root and _localFieldCount
   * are passed unchanged to ViewDataBinding.
   */
  public LogsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearButtonLayout btlNextLogView, LinearButtonLayout btlPrevLogView, Button btnCloseDetails,
      BusyLayout bulContent, RelativeLayout detailLayout, LinearLayout headerLayout,
      LinearLayout logsDialog, RecyclerView rcv1, RecyclerView rcv2, RecyclerView rcv3,
      RecyclerView rcv4, RecyclerView rcv5, RecyclerView rcv6, CustomTextView subtitle,
      LinearLayout subtitleLayout, TitleBarView titleBar, CustomTextView txtDetailsBlock1,
      CustomTextView txtDetailsBlock2, CustomTextView txtDetailsDate,
      CustomTextView txtDetailsHeader, StaticViewPager vpPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btlNextLogView = btlNextLogView;
    this.btlPrevLogView = btlPrevLogView;
    this.btnCloseDetails = btnCloseDetails;
    this.bulContent = bulContent;
    this.detailLayout = detailLayout;
    this.headerLayout = headerLayout;
    this.logsDialog = logsDialog;
    this.rcv1 = rcv1;
    this.rcv2 = rcv2;
    this.rcv3 = rcv3;
    this.rcv4 = rcv4;
    this.rcv5 = rcv5;
    this.rcv6 = rcv6;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.titleBar = titleBar;
    this.txtDetailsBlock1 = txtDetailsBlock1;
    this.txtDetailsBlock2 = txtDetailsBlock2;
    this.txtDetailsDate = txtDetailsDate;
    this.txtDetailsHeader = txtDetailsHeader;
    this.vpPager = vpPager;
  }

  /**
   * Abstract, so the concrete binding decides how new data reaches the views; null is an allowed
   * argument.
   */
  public abstract void setData(@Nullable LogsFragmentData data);

  @Nullable
  public LogsFragmentData getData() {
    return mData;
  }

  @NonNull
  public static LogsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload with no parent, so the root is left unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LogsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LogsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and creates the binding through the given component; the
    // explicit type argument fixes the return type.
    return ViewDataBinding.<LogsScreenBinding>inflateInternal(inflater, R.layout.logs_screen, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static LogsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LogsScreenBinding>inflateInternal(inflater, R.layout.logs_screen, null, false, component);
  }

  /**
   * Binds an already inflated view instead of inflating a new tree.
   */
  public static LogsScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LogsScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding bind resolves the binding registered for this layout id; the cast
    // assumes it is a subclass of this class.
    return (LogsScreenBinding)bind(component, view, R.layout.logs_screen);
  }
}
