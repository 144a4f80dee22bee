/*
 * Declares the typed view handles and the one bindable SensorDataProvider variable for the
 * home_screen layout. It also offers static factories that either inflate that layout or attach to
 * a view that is already inflated. Every factory ends in ViewDataBinding.inflateInternal or the
 * inherited bind with R.layout.home_screen, and the concrete binding that machinery returns fills
 * the final view fields through the constructor and implements setProvider. Callers inflate or
 * bind once, set the provider, and then read the view fields directly. The getter only reflects
 * the last value stored by the subclass's setter.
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

import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tutorialview.TutorialView;

/**
 * Leaves setProvider abstract; HomeScreenBindingImpl supplies it, together with the dirty-flag
 * rebinding that copies provider values into btlArmMode and txtArmMode.
 */
public abstract class HomeScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout armModeLayout;

  @NonNull
  public final BottomMenuView bottomMenuView;

  @NonNull
  public final LinearButtonLayout btlArmMode;

  @NonNull
  public final LinearButtonLayout btlCurrentlyOpenSensors;

  @NonNull
  public final LinearButtonLayout btlFirmwareNotification;

  @NonNull
  public final LinearButtonLayout btlProfilesList;

  @NonNull
  public final LinearButtonLayout btlSystemFaults;

  @NonNull
  public final ImageButton btnLockGrid;

  @NonNull
  public final LinearButtonLayout darkLayout;

  @NonNull
  public final LinearLayout expanderLayout;

  @NonNull
  public final DashboardView grdContent;

  @NonNull
  public final CustomImageView imgArmState;

  @NonNull
  public final CustomImageView imgCurrentAutomationProfile;

  @NonNull
  public final CustomImageView imgFirmwareUpdate;

  @NonNull
  public final CustomImageView imgOpenDoor;

  @NonNull
  public final CustomImageView imgSystemFault;

  @NonNull
  public final SnapScrollView mainScrollView;

  @NonNull
  public final LinearLayout mainViewtoolbar;

  /**
   * Held as a nested binding for the message bar rather than as a plain view, so its child views
   * are reached through messageBar's own fields.
   */
  @NonNull
  public final HomeScreenMessagebarBinding messageBar;

  @NonNull
  public final LinearLayout messageDetails;

  @NonNull
  public final LinearLayout profilesLayout;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final LinearLayout sensorAlarmLayout;

  @NonNull
  public final TutorialView tutorialLayout;

  @NonNull
  public final CustomTextView txtArmMode;

  @NonNull
  public final CustomTextView txtCurrentAutomationProfile;

  @NonNull
  public final CustomTextView txtCurrentlyOpen;

  @NonNull
  public final CustomTextView txtNumFaults;

  @NonNull
  public final CustomTextView txtNumOpenDoors;

  @NonNull
  public final CustomTextView txtNumTotalFaults;

  @NonNull
  public final CustomTextView txtSystemFaults;

  /**
   * Assigning this field directly neither registers a change listener nor marks the binding dirty;
   * only setProvider does both, so assign through it.
   */
  @Bindable
  public SensorDataProvider mProvider;

  /**
   * _localFieldCount is the number of observable variables the subclass tracks;
   * HomeScreenBindingImpl passes 1, for the provider. Each view argument is stored as given, with
   * no null check.
   */
  public HomeScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout armModeLayout, BottomMenuView bottomMenuView,
      LinearButtonLayout btlArmMode, LinearButtonLayout btlCurrentlyOpenSensors,
      LinearButtonLayout btlFirmwareNotification, LinearButtonLayout btlProfilesList,
      LinearButtonLayout btlSystemFaults, ImageButton btnLockGrid,
      LinearButtonLayout darkLayout, LinearLayout expanderLayout, DashboardView grdContent,
      CustomImageView imgArmState, CustomImageView imgCurrentAutomationProfile,
      CustomImageView imgFirmwareUpdate, CustomImageView imgOpenDoor,
      CustomImageView imgSystemFault, SnapScrollView mainScrollView,
      LinearLayout mainViewtoolbar, HomeScreenMessagebarBinding messageBar,
      LinearLayout messageDetails, LinearLayout profilesLayout, LinearLayout scrollContent,
      LinearLayout sensorAlarmLayout, TutorialView tutorialLayout, CustomTextView txtArmMode,
      CustomTextView txtCurrentAutomationProfile, CustomTextView txtCurrentlyOpen,
      CustomTextView txtNumFaults, CustomTextView txtNumOpenDoors,
      CustomTextView txtNumTotalFaults, CustomTextView txtSystemFaults) {
    super(_bindingComponent, _root, _localFieldCount);
    this.armModeLayout = armModeLayout;
    this.bottomMenuView = bottomMenuView;
    this.btlArmMode = btlArmMode;
    this.btlCurrentlyOpenSensors = btlCurrentlyOpenSensors;
    this.btlFirmwareNotification = btlFirmwareNotification;
    this.btlProfilesList = btlProfilesList;
    this.btlSystemFaults = btlSystemFaults;
    this.btnLockGrid = btnLockGrid;
    this.darkLayout = darkLayout;
    this.expanderLayout = expanderLayout;
    this.grdContent = grdContent;
    this.imgArmState = imgArmState;
    this.imgCurrentAutomationProfile = imgCurrentAutomationProfile;
    this.imgFirmwareUpdate = imgFirmwareUpdate;
    this.imgOpenDoor = imgOpenDoor;
    this.imgSystemFault = imgSystemFault;
    this.mainScrollView = mainScrollView;
    this.mainViewtoolbar = mainViewtoolbar;
    this.messageBar = messageBar;
    this.messageDetails = messageDetails;
    this.profilesLayout = profilesLayout;
    this.scrollContent = scrollContent;
    this.sensorAlarmLayout = sensorAlarmLayout;
    this.tutorialLayout = tutorialLayout;
    this.txtArmMode = txtArmMode;
    this.txtCurrentAutomationProfile = txtCurrentAutomationProfile;
    this.txtCurrentlyOpen = txtCurrentlyOpen;
    this.txtNumFaults = txtNumFaults;
    this.txtNumOpenDoors = txtNumOpenDoors;
    this.txtNumTotalFaults = txtNumTotalFaults;
    this.txtSystemFaults = txtSystemFaults;
  }

  /**
   * In HomeScreenBindingImpl this listens for the provider's property changes, stores it and
   * schedules a rebind. Passing null binds the arm-mode views as if there were no provider, with
   * error false and a null area.
   */
  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Uses the default binding component. attachToRoot decides whether the inflated tree is added to
   * root, while root still supplies layout parameters either way.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component; the non-deprecated overloads pass
   * DataBindingUtil.getDefaultComponent() into this path.
   */
  @NonNull
  @Deprecated
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeScreenBinding>inflateInternal(inflater, R.layout.home_screen, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no parent layout parameters until it is added
   * to a container.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomeScreenBinding>inflateInternal(inflater, R.layout.home_screen, null, false, component);
  }

  /**
   * Attaches to a view already inflated from home_screen instead of inflating again; the view is
   * expected to be the root of that layout.
   */
  public static HomeScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the inherited bind returning the binding type registered for home_screen.
    return (HomeScreenBinding)bind(component, view, R.layout.home_screen);
  }
}
