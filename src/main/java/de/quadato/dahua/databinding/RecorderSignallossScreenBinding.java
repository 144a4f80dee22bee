/*
 * Turns the recorder_signalloss_screen layout into one object that holds a typed reference to the
 * root RelativeLayout and to each of 42 child views looked up by id. The static inflate overloads
 * build the view tree from the layout resource, optionally add it to a parent, and hand the root
 * to bind. bind looks up every child in a fixed order. It either passes all of them to the
 * constructor or throws for the first id it cannot find. Callers then read the public final fields
 * directly, and getRoot returns the top view of the tree.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Every field is final and set once by the constructor, so a binding keeps pointing at the same
 * view objects for its whole lifetime, even if those views are later removed from the tree.
 */
public final class RecorderSignallossScreenBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; bind casts the view it is given to RelativeLayout, so a
   * layout whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Each field from here on holds the view found under the R.id entry of the same name; they are
   * marked NonNull because bind refuses to build a binding when any of them is absent.
   */
  @NonNull
  public final LinearLayout alarmContainer;

  @NonNull
  public final CustomTextView alarmHeader;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final CustomImageView alarmTopSymbol;

  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout channelLayout;

  @NonNull
  public final FillListView fllAlarmChannels;

  @NonNull
  public final FillListView fllRecordChannels;

  @NonNull
  public final AppCompatImageButton imbChannelDown;

  @NonNull
  public final AppCompatImageButton imbChannelUp;

  @NonNull
  public final AppCompatImageButton imbEditSchedule;

  @NonNull
  public final AppCompatImageButton imbLeftDay;

  @NonNull
  public final AppCompatImageButton imbRightDay;

  @NonNull
  public final RelativeLayout mainTile;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final ScrollNumberPicker nupAlarm;

  @NonNull
  public final ScrollNumberPicker nupRecord;

  @NonNull
  public final ColorProgressBar prbQueryData;

  @NonNull
  public final LinearLayout recordContainer;

  @NonNull
  public final CustomTextView recordHeader;

  @NonNull
  public final RelativeLayout recordLayout;

  @NonNull
  public final CustomImageView recordTopSymbol;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final LinearLayout schedulesContainerLayout;

  @NonNull
  public final CustomSpinner spnChannel;

  @NonNull
  public final SnapScrollView ssvVideoloss;

  @NonNull
  public final Switch swiAlarm;

  @NonNull
  public final Switch swiBuzzer;

  @NonNull
  public final Switch swiEMail;

  @NonNull
  public final Switch swiLogEntry;

  @NonNull
  public final Switch swiRecord;

  @NonNull
  public final Switch swiSnapshot;

  @NonNull
  public final Switch swiUpload;

  @NonNull
  public final Switch swiVideoloss;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDay;

  @NonNull
  public final CustomTextView txtVideolossHeader;

  @NonNull
  public final LinearLayout videolossContainer;

  @NonNull
  public final RelativeLayout videolossLayout;

  @NonNull
  public final CustomImageView videolossTopSymbol;

  /**
   * Stores the given views without checking them; the NonNull annotations are only hints, so code
   * that calls this directly instead of through bind must itself supply real views.
   */
  public RecorderSignallossScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmContainer, @NonNull CustomTextView alarmHeader,
      @NonNull RelativeLayout alarmLayout, @NonNull CustomImageView alarmTopSymbol,
      @NonNull BusyLayout bulLogin, @NonNull CommonDialogView cdvDialog,
      @NonNull LinearLayout channelLayout, @NonNull FillListView fllAlarmChannels,
      @NonNull FillListView fllRecordChannels, @NonNull AppCompatImageButton imbChannelDown,
      @NonNull AppCompatImageButton imbChannelUp, @NonNull AppCompatImageButton imbEditSchedule,
      @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRightDay,
      @NonNull RelativeLayout mainTile, @NonNull RelativeLayout normalLayout,
      @NonNull ScrollNumberPicker nupAlarm, @NonNull ScrollNumberPicker nupRecord,
      @NonNull ColorProgressBar prbQueryData, @NonNull LinearLayout recordContainer,
      @NonNull CustomTextView recordHeader, @NonNull RelativeLayout recordLayout,
      @NonNull CustomImageView recordTopSymbol, @NonNull RelativeLayout scheduleLayout,
      @NonNull LinearLayout schedulesContainerLayout, @NonNull CustomSpinner spnChannel,
      @NonNull SnapScrollView ssvVideoloss, @NonNull Switch swiAlarm, @NonNull Switch swiBuzzer,
      @NonNull Switch swiEMail, @NonNull Switch swiLogEntry, @NonNull Switch swiRecord,
      @NonNull Switch swiSnapshot, @NonNull Switch swiUpload, @NonNull Switch swiVideoloss,
      @NonNull TitleBarView titleBar, @NonNull CustomTextView txtChannel,
      @NonNull CustomTextView txtDay, @NonNull CustomTextView txtVideolossHeader,
      @NonNull LinearLayout videolossContainer, @NonNull RelativeLayout videolossLayout,
      @NonNull CustomImageView videolossTopSymbol) {
    // Assignments follow parameter order, and bind passes its arguments in that same order. Many
    // parameters share a type (five LinearLayout, six RelativeLayout besides the root, five
    // AppCompatImageButton, two FillListView, two ScrollNumberPicker, eight Switch). Swapping two
    // of them in the bind call would therefore still compile and silently wire the wrong view to a
    // field.
    this.rootView = rootView;
    this.alarmContainer = alarmContainer;
    this.alarmHeader = alarmHeader;
    this.alarmLayout = alarmLayout;
    this.alarmTopSymbol = alarmTopSymbol;
    this.bulLogin = bulLogin;
    this.cdvDialog = cdvDialog;
    this.channelLayout = channelLayout;
    this.fllAlarmChannels = fllAlarmChannels;
    this.fllRecordChannels = fllRecordChannels;
    this.imbChannelDown = imbChannelDown;
    this.imbChannelUp = imbChannelUp;
    this.imbEditSchedule = imbEditSchedule;
    this.imbLeftDay = imbLeftDay;
    this.imbRightDay = imbRightDay;
    this.mainTile = mainTile;
    this.normalLayout = normalLayout;
    this.nupAlarm = nupAlarm;
    this.nupRecord = nupRecord;
    this.prbQueryData = prbQueryData;
    this.recordContainer = recordContainer;
    this.recordHeader = recordHeader;
    this.recordLayout = recordLayout;
    this.recordTopSymbol = recordTopSymbol;
    this.scheduleLayout = scheduleLayout;
    this.schedulesContainerLayout = schedulesContainerLayout;
    this.spnChannel = spnChannel;
    this.ssvVideoloss = ssvVideoloss;
    this.swiAlarm = swiAlarm;
    this.swiBuzzer = swiBuzzer;
    this.swiEMail = swiEMail;
    this.swiLogEntry = swiLogEntry;
    this.swiRecord = swiRecord;
    this.swiSnapshot = swiSnapshot;
    this.swiUpload = swiUpload;
    this.swiVideoloss = swiVideoloss;
    this.titleBar = titleBar;
    this.txtChannel = txtChannel;
    this.txtDay = txtDay;
    this.txtVideolossHeader = txtVideolossHeader;
    this.videolossContainer = videolossContainer;
    this.videolossLayout = videolossLayout;
    this.videolossTopSymbol = videolossTopSymbol;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, so callers get the
   * root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent: the root's layout_ attributes are not turned into LayoutParams, so
   * the caller must supply them when adding the view somewhere.
   */
  @NonNull
  public static RecorderSignallossScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it is dereferenced at addView;
   * with a null parent and false this behaves like the single-argument overload.
   */
  @NonNull
  public static RecorderSignallossScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so it returns the layout's own root rather
    // than the parent; parent is still given so the root gets LayoutParams suited to it, and the
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.recorder_signalloss_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The tree is fully built here, so a missing id surfaces as an exception from bind; when
    // attachToParent was true the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Can also wrap a view tree inflated elsewhere, as long as it contains every required id. The
   * lookups run in field order and stop at the first absent view, so only that one id is reported
   * even if several are missing.
   */
  @NonNull
  public static RecorderSignallossScreenBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; because it is set before each search, after a break
    // it still names the view that was not found.
    int id;
    // Labeled block used as a jump target: every break skips the return and lands on the error
    // path after the block, with no separate flag needed.
    missingId: {
      // Example: if alarmContainer is found but alarmHeader is not, id is R.id.alarmHeader when
      // the break runs, and the exception message names alarmHeader.
      id = R.id.alarmContainer;
      // The result type is inferred from the assignment, so a view that exists under this id but
      // has another class fails here with a ClassCastException rather than being reported as
      // missing.
      LinearLayout alarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmContainer == null) {
        break missingId;
      }

      id = R.id.alarmHeader;
      CustomTextView alarmHeader = ViewBindings.findChildViewById(rootView, id);
      if (alarmHeader == null) {
        break missingId;
      }

      id = R.id.alarmLayout;
      RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = R.id.alarmTopSymbol;
      CustomImageView alarmTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (alarmTopSymbol == null) {
        break missingId;
      }

      id = R.id.bulLogin;
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.channelLayout;
      LinearLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.fllAlarmChannels;
      FillListView fllAlarmChannels = ViewBindings.findChildViewById(rootView, id);
      if (fllAlarmChannels == null) {
        break missingId;
      }

      id = R.id.fllRecordChannels;
      FillListView fllRecordChannels = ViewBindings.findChildViewById(rootView, id);
      if (fllRecordChannels == null) {
        break missingId;
      }

      id = R.id.imbChannelDown;
      AppCompatImageButton imbChannelDown = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelDown == null) {
        break missingId;
      }

      id = R.id.imbChannelUp;
      AppCompatImageButton imbChannelUp = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelUp == null) {
        break missingId;
      }

      id = R.id.imbEditSchedule;
      AppCompatImageButton imbEditSchedule = ViewBindings.findChildViewById(rootView, id);
      if (imbEditSchedule == null) {
        break missingId;
      }

      id = R.id.imbLeftDay;
      AppCompatImageButton imbLeftDay = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftDay == null) {
        break missingId;
      }

      id = R.id.imbRightDay;
      AppCompatImageButton imbRightDay = ViewBindings.findChildViewById(rootView, id);
      if (imbRightDay == null) {
        break missingId;
      }

      id = R.id.mainTile;
      RelativeLayout mainTile = ViewBindings.findChildViewById(rootView, id);
      if (mainTile == null) {
        break missingId;
      }

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.nupAlarm;
      ScrollNumberPicker nupAlarm = ViewBindings.findChildViewById(rootView, id);
      if (nupAlarm == null) {
        break missingId;
      }

      id = R.id.nupRecord;
      ScrollNumberPicker nupRecord = ViewBindings.findChildViewById(rootView, id);
      if (nupRecord == null) {
        break missingId;
      }

      id = R.id.prbQueryData;
      ColorProgressBar prbQueryData = ViewBindings.findChildViewById(rootView, id);
      if (prbQueryData == null) {
        break missingId;
      }

      id = R.id.recordContainer;
      LinearLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordContainer == null) {
        break missingId;
      }

      id = R.id.recordHeader;
      CustomTextView recordHeader = ViewBindings.findChildViewById(rootView, id);
      if (recordHeader == null) {
        break missingId;
      }

      id = R.id.recordLayout;
      RelativeLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.recordTopSymbol;
      CustomImageView recordTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (recordTopSymbol == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.schedulesContainerLayout;
      LinearLayout schedulesContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (schedulesContainerLayout == null) {
        break missingId;
      }

      id = R.id.spnChannel;
      CustomSpinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      id = R.id.ssvVideoloss;
      SnapScrollView ssvVideoloss = ViewBindings.findChildViewById(rootView, id);
      if (ssvVideoloss == null) {
        break missingId;
      }

      // Eight consecutive lookups produce Switch references; since they share one type, only the
      // id in each step decides which field receives which switch.
      id = R.id.swiAlarm;
      Switch swiAlarm = ViewBindings.findChildViewById(rootView, id);
      if (swiAlarm == null) {
        break missingId;
      }

      id = R.id.swiBuzzer;
      Switch swiBuzzer = ViewBindings.findChildViewById(rootView, id);
      if (swiBuzzer == null) {
        break missingId;
      }

      id = R.id.swiEMail;
      Switch swiEMail = ViewBindings.findChildViewById(rootView, id);
      if (swiEMail == null) {
        break missingId;
      }

      id = R.id.swiLogEntry;
      Switch swiLogEntry = ViewBindings.findChildViewById(rootView, id);
      if (swiLogEntry == null) {
        break missingId;
      }

      id = R.id.swiRecord;
      Switch swiRecord = ViewBindings.findChildViewById(rootView, id);
      if (swiRecord == null) {
        break missingId;
      }

      id = R.id.swiSnapshot;
      Switch swiSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (swiSnapshot == null) {
        break missingId;
      }

      id = R.id.swiUpload;
      Switch swiUpload = ViewBindings.findChildViewById(rootView, id);
      if (swiUpload == null) {
        break missingId;
      }

      id = R.id.swiVideoloss;
      Switch swiVideoloss = ViewBindings.findChildViewById(rootView, id);
      if (swiVideoloss == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtDay;
      CustomTextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      id = R.id.txtVideolossHeader;
      CustomTextView txtVideolossHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtVideolossHeader == null) {
        break missingId;
      }

      id = R.id.videolossContainer;
      LinearLayout videolossContainer = ViewBindings.findChildViewById(rootView, id);
      if (videolossContainer == null) {
        break missingId;
      }

      id = R.id.videolossLayout;
      RelativeLayout videolossLayout = ViewBindings.findChildViewById(rootView, id);
      if (videolossLayout == null) {
        break missingId;
      }

      // Last required view; reaching the return below means all 42 lookups succeeded.
      id = R.id.videolossTopSymbol;
      CustomImageView videolossTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (videolossTopSymbol == null) {
        break missingId;
      }

      // The cast of rootView happens only after every child was found, so a wrong root type is
      // reported as a ClassCastException rather than through the missing-id message.
      return new RecorderSignallossScreenBinding((RelativeLayout) rootView, alarmContainer,
          alarmHeader, alarmLayout, alarmTopSymbol, bulLogin, cdvDialog, channelLayout,
          fllAlarmChannels, fllRecordChannels, imbChannelDown, imbChannelUp, imbEditSchedule,
          imbLeftDay, imbRightDay, mainTile, normalLayout, nupAlarm, nupRecord, prbQueryData,
          recordContainer, recordHeader, recordLayout, recordTopSymbol, scheduleLayout,
          schedulesContainerLayout, spnChannel, ssvVideoloss, swiAlarm, swiBuzzer, swiEMail,
          swiLogEntry, swiRecord, swiSnapshot, swiUpload, swiVideoloss, titleBar, txtChannel,
          txtDay, txtVideolossHeader, videolossContainer, videolossLayout, videolossTopSymbol);
    }
    // Only reached through a break; getResourceName turns the numeric id into its
    // package:type/entry form, and throws Resources.NotFoundException instead if the id has no
    // name in rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers of bind and inflate need no throws clause,
    // and an absent view fails at binding time instead of at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
