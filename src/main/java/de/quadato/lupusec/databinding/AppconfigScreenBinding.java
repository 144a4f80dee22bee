/*
 * Holds typed references to the views of the appconfig_screen layout, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree from
 * R.layout.appconfig_screen and pass it to bind. bind looks up each required child by its R.id, in
 * the order the fields are declared, and calls the constructor only after every lookup has
 * succeeded. If any child is absent, bind throws instead of returning a partly filled object, so
 * every field of a returned instance is non-null. The instance keeps no other state; getRoot
 * exposes the top RelativeLayout that the whole tree hangs from.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tutorialview.TutorialView;

/**
 * Implements ViewBinding, whose single required member is getRoot; every other field is a plain
 * final reference that never changes after construction.
 */
public final class AppconfigScreenBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind obtains it by casting the view it is given, so the layout's
   * outermost element must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout armStateContainer;

  @NonNull
  public final LinearButtonLayout btlNextView;

  @NonNull
  public final LinearButtonLayout btlPrevView;

  @NonNull
  public final Button btnShowTutorial;

  @NonNull
  public final BusyLayout bulSensors;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final LinearLayout deletedGroupsContainer;

  @NonNull
  public final LinearLayout deletedGroupsLayout;

  @NonNull
  public final LinearLayout deletedScenesContainer;

  @NonNull
  public final LinearLayout deletedScenesLayout;

  @NonNull
  public final LinearLayout deletedSensorsContainer;

  @NonNull
  public final LinearLayout deletedSensorsLayout;

  @NonNull
  public final RelativeLayout generalOptionsLayout;

  @NonNull
  public final LinearLayout groupContainer;

  @NonNull
  public final LinearLayout groupsLayout;

  @NonNull
  public final AppCompatImageButton imbAddAll;

  @NonNull
  public final AppCompatImageButton imbRemoveAll;

  @NonNull
  public final CustomImageView imgAppConfigTopSymbol;

  @NonNull
  public final LinearLayout lockPortraitLayout;

  @NonNull
  public final GridLayout menuList;

  @NonNull
  public final LinearLayout sceneLayout;

  @NonNull
  public final ScrollView scvAppSettingsMenu;

  @NonNull
  public final LinearLayout sensorContainer;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final StaticViewPager svpAppConfig;

  @NonNull
  public final SwitchButton swiAutoMarkMessages;

  @NonNull
  public final SwitchButton swiKeepScreenOn;

  @NonNull
  public final SwitchButton swiLockPortrait;

  @NonNull
  public final LinearLayout szeneContainer;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final TutorialView tutorialLayout;

  /**
   * Stores each reference as given, without any check. The non-null guarantee comes from bind,
   * which calls this only after all lookups succeeded. Parameters follow the field order, so a
   * view added to the layout needs a matching field, a parameter here, an assignment below and an
   * argument in the call at the end of bind.
   */
  public AppconfigScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout armStateContainer, @NonNull LinearButtonLayout btlNextView,
      @NonNull LinearButtonLayout btlPrevView, @NonNull Button btnShowTutorial,
      @NonNull BusyLayout bulSensors, @NonNull CommonDialogView cdvDialog,
      @NonNull LinearLayout dashboardLayout, @NonNull LinearLayout deletedGroupsContainer,
      @NonNull LinearLayout deletedGroupsLayout, @NonNull LinearLayout deletedScenesContainer,
      @NonNull LinearLayout deletedScenesLayout, @NonNull LinearLayout deletedSensorsContainer,
      @NonNull LinearLayout deletedSensorsLayout,
      @NonNull RelativeLayout generalOptionsLayout, @NonNull LinearLayout groupContainer,
      @NonNull LinearLayout groupsLayout, @NonNull AppCompatImageButton imbAddAll,
      @NonNull AppCompatImageButton imbRemoveAll, @NonNull CustomImageView imgAppConfigTopSymbol,
      @NonNull LinearLayout lockPortraitLayout, @NonNull GridLayout menuList,
      @NonNull LinearLayout sceneLayout, @NonNull ScrollView scvAppSettingsMenu,
      @NonNull LinearLayout sensorContainer, @NonNull CustomTextView subtitle,
      @NonNull LinearLayout subtitleLayout, @NonNull StaticViewPager svpAppConfig,
      @NonNull SwitchButton swiAutoMarkMessages, @NonNull SwitchButton swiKeepScreenOn,
      @NonNull SwitchButton swiLockPortrait, @NonNull LinearLayout szeneContainer,
      @NonNull TitleBarView titleBar, @NonNull TutorialView tutorialLayout) {
    this.rootView = rootView;
    this.armStateContainer = armStateContainer;
    this.btlNextView = btlNextView;
    this.btlPrevView = btlPrevView;
    this.btnShowTutorial = btnShowTutorial;
    this.bulSensors = bulSensors;
    this.cdvDialog = cdvDialog;
    this.dashboardLayout = dashboardLayout;
    this.deletedGroupsContainer = deletedGroupsContainer;
    this.deletedGroupsLayout = deletedGroupsLayout;
    this.deletedScenesContainer = deletedScenesContainer;
    this.deletedScenesLayout = deletedScenesLayout;
    this.deletedSensorsContainer = deletedSensorsContainer;
    this.deletedSensorsLayout = deletedSensorsLayout;
    this.generalOptionsLayout = generalOptionsLayout;
    this.groupContainer = groupContainer;
    this.groupsLayout = groupsLayout;
    this.imbAddAll = imbAddAll;
    this.imbRemoveAll = imbRemoveAll;
    this.imgAppConfigTopSymbol = imgAppConfigTopSymbol;
    this.lockPortraitLayout = lockPortraitLayout;
    this.menuList = menuList;
    this.sceneLayout = sceneLayout;
    this.scvAppSettingsMenu = scvAppSettingsMenu;
    this.sensorContainer = sensorContainer;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.svpAppConfig = svpAppConfig;
    this.swiAutoMarkMessages = swiAutoMarkMessages;
    this.swiKeepScreenOn = swiKeepScreenOn;
    this.swiLockPortrait = swiLockPortrait;
    this.szeneContainer = szeneContainer;
    this.titleBar = titleBar;
    this.tutorialLayout = tutorialLayout;
  }

  /**
   * Satisfies ViewBinding; this is the view a caller hands to Activity.setContentView or adds to a
   * container. It is the same object bind received.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere. The caller must put getRoot() into a window or view group itself.
   */
  @NonNull
  public static AppconfigScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is used directly in the
   * addView call below.
   */
  @NonNull
  public static AppconfigScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters that suit parent without
    // attaching. If attachToRoot were true, the inflater would return parent instead of the
    // layout's own top view, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.appconfig_screen, parent, false);
    // Attachment is done here by hand so that root always stays the layout's own RelativeLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is missing, the exception is thrown
    // after root has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any inflated tree whose top view is a RelativeLayout. A top view of another type fails
   * with ClassCastException at the constructor call, which comes only after all lookups.
   */
  @NonNull
  public static AppconfigScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, id still holds the R.id of the
    // lookup that failed, which the error message below reports.
    int id;
    // Each break jumps past the end of this block, skipping the return, and lands on the error
    // path. Leaving the block normally happens only through the return, so code after the block is
    // reached only on a missing view.
    missingId: {
      // The lookup searches the descendants of rootView for this id and returns the view typed as
      // the local variable. A view that has the right id but a different class fails here with
      // ClassCastException rather than taking the missing-view path.
      id = R.id.armStateContainer;
      LinearLayout armStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (armStateContainer == null) {
        break missingId;
      }

      id = R.id.btlNextView;
      LinearButtonLayout btlNextView = ViewBindings.findChildViewById(rootView, id);
      if (btlNextView == null) {
        break missingId;
      }

      id = R.id.btlPrevView;
      LinearButtonLayout btlPrevView = ViewBindings.findChildViewById(rootView, id);
      if (btlPrevView == null) {
        break missingId;
      }

      id = R.id.btnShowTutorial;
      Button btnShowTutorial = ViewBindings.findChildViewById(rootView, id);
      if (btnShowTutorial == null) {
        break missingId;
      }

      id = R.id.bulSensors;
      BusyLayout bulSensors = ViewBindings.findChildViewById(rootView, id);
      if (bulSensors == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.dashboardLayout;
      LinearLayout dashboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLayout == null) {
        break missingId;
      }

      id = R.id.deletedGroupsContainer;
      LinearLayout deletedGroupsContainer = ViewBindings.findChildViewById(rootView, id);
      if (deletedGroupsContainer == null) {
        break missingId;
      }

      id = R.id.deletedGroupsLayout;
      LinearLayout deletedGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (deletedGroupsLayout == null) {
        break missingId;
      }

      id = R.id.deletedScenesContainer;
      LinearLayout deletedScenesContainer = ViewBindings.findChildViewById(rootView, id);
      if (deletedScenesContainer == null) {
        break missingId;
      }

      id = R.id.deletedScenesLayout;
      LinearLayout deletedScenesLayout = ViewBindings.findChildViewById(rootView, id);
      if (deletedScenesLayout == null) {
        break missingId;
      }

      id = R.id.deletedSensorsContainer;
      LinearLayout deletedSensorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (deletedSensorsContainer == null) {
        break missingId;
      }

      id = R.id.deletedSensorsLayout;
      LinearLayout deletedSensorsLayout = ViewBindings.findChildViewById(rootView, id);
      if (deletedSensorsLayout == null) {
        break missingId;
      }

      id = R.id.generalOptionsLayout;
      RelativeLayout generalOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (generalOptionsLayout == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      LinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      id = R.id.groupsLayout;
      LinearLayout groupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupsLayout == null) {
        break missingId;
      }

      id = R.id.imbAddAll;
      AppCompatImageButton imbAddAll = ViewBindings.findChildViewById(rootView, id);
      if (imbAddAll == null) {
        break missingId;
      }

      id = R.id.imbRemoveAll;
      AppCompatImageButton imbRemoveAll = ViewBindings.findChildViewById(rootView, id);
      if (imbRemoveAll == null) {
        break missingId;
      }

      id = R.id.imgAppConfigTopSymbol;
      CustomImageView imgAppConfigTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgAppConfigTopSymbol == null) {
        break missingId;
      }

      id = R.id.lockPortraitLayout;
      LinearLayout lockPortraitLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockPortraitLayout == null) {
        break missingId;
      }

      id = R.id.menuList;
      GridLayout menuList = ViewBindings.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      id = R.id.sceneLayout;
      LinearLayout sceneLayout = ViewBindings.findChildViewById(rootView, id);
      if (sceneLayout == null) {
        break missingId;
      }

      id = R.id.scvAppSettingsMenu;
      ScrollView scvAppSettingsMenu = ViewBindings.findChildViewById(rootView, id);
      if (scvAppSettingsMenu == null) {
        break missingId;
      }

      id = R.id.sensorContainer;
      LinearLayout sensorContainer = ViewBindings.findChildViewById(rootView, id);
      if (sensorContainer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      CustomTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitleLayout;
      LinearLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLayout == null) {
        break missingId;
      }

      id = R.id.svpAppConfig;
      StaticViewPager svpAppConfig = ViewBindings.findChildViewById(rootView, id);
      if (svpAppConfig == null) {
        break missingId;
      }

      id = R.id.swiAutoMarkMessages;
      SwitchButton swiAutoMarkMessages = ViewBindings.findChildViewById(rootView, id);
      if (swiAutoMarkMessages == null) {
        break missingId;
      }

      id = R.id.swiKeepScreenOn;
      SwitchButton swiKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
      if (swiKeepScreenOn == null) {
        break missingId;
      }

      id = R.id.swiLockPortrait;
      SwitchButton swiLockPortrait = ViewBindings.findChildViewById(rootView, id);
      if (swiLockPortrait == null) {
        break missingId;
      }

      id = R.id.szeneContainer;
      LinearLayout szeneContainer = ViewBindings.findChildViewById(rootView, id);
      if (szeneContainer == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tutorialLayout;
      TutorialView tutorialLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLayout == null) {
        break missingId;
      }

      // Reached only when all 33 lookups found a view, so every argument passed here is non-null.
      return new AppconfigScreenBinding((RelativeLayout) rootView, armStateContainer, btlNextView,
          btlPrevView, btnShowTutorial, bulSensors, cdvDialog, dashboardLayout,
          deletedGroupsContainer, deletedGroupsLayout, deletedScenesContainer, deletedScenesLayout,
          deletedSensorsContainer, deletedSensorsLayout, generalOptionsLayout, groupContainer,
          groupsLayout, imbAddAll, imbRemoveAll, imgAppConfigTopSymbol, lockPortraitLayout,
          menuList, sceneLayout, scvAppSettingsMenu, sensorContainer, subtitle, subtitleLayout,
          svpAppConfig, swiAutoMarkMessages, swiKeepScreenOn, swiLockPortrait, szeneContainer,
          titleBar, tutorialLayout);
    }
    // getResourceName turns the numeric id into its full resource name of the form
    // package:type/entry. For example, if btlNextView is absent, id still holds R.id.btlNextView,
    // and the message ends with id/btlNextView.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException rather than a checked exception, so
    // callers that want to recover must catch that type. The first missing view in lookup order is
    // the only one named, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
