/*
 * Inflates the recorder_motion_screen layout and exposes its identified child views as typed final
 * fields, so screen code reaches each widget by field rather than by repeated id lookups. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks up every required id
 * in a fixed order and either hands all found views to the constructor or throws on the first id
 * it cannot find. The constructor only stores references, and getRoot returns the same root view
 * that bind received. No field is reassigned after construction, so a binding reflects the view
 * tree as it was when bind ran.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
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
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * Holds one reference per required view of the layout, plus the root. Every field is final and set
 * only by the constructor. bind is the path that checks each view was actually found under the
 * root; calling the public constructor directly skips those checks.
 */
public final class RecorderMotionScreenBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. bind casts the view it receives to RelativeLayout. If
   * the layout's top element changes to another class, bind fails with a ClassCastException after
   * all child lookups have passed, so this field, the constructor parameter and getRoot's return
   * type must change together.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout alarmContainer;

  @NonNull
  public final CustomTextView alarmHeader;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final CustomImageView alarmTopSymbol;

  /**
   * btlRegion1 to btlRegion4 are four separate required ids, and bind checks them in numeric
   * order, so if several are absent the error names the lowest-numbered one. A fifth region added
   * to the layout has no effect here until a field, a constructor parameter and a lookup are added
   * for it.
   */
  @NonNull
  public final LinearButtonLayout btlRegion1;

  @NonNull
  public final LinearButtonLayout btlRegion2;

  @NonNull
  public final LinearButtonLayout btlRegion3;

  @NonNull
  public final LinearButtonLayout btlRegion4;

  /**
   * bulLogin and bulStream share the BusyLayout type. Swapping them in the constructor argument
   * list in bind would still compile, but each field would then point at the other view.
   */
  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final BusyLayout bulStream;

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
  public final AppCompatImageButton imbEditRegions;

  @NonNull
  public final AppCompatImageButton imbEditSchedule;

  @NonNull
  public final AppCompatImageButton imbLeftDay;

  @NonNull
  public final AppCompatImageButton imbRightDay;

  @NonNull
  public final RelativeLayout mainTile;

  @NonNull
  public final LinearLayout motionContainer;

  @NonNull
  public final RelativeLayout motionLayout;

  @NonNull
  public final CustomImageView motionTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  /**
   * nupAlarm and nupRecord are both ScrollNumberPicker views. As with every same-typed pair here,
   * only the order of arguments in bind keeps each field tied to its own id.
   */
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
  public final LinearLayout regionListLayout;

  @NonNull
  public final RelativeLayout regionsContainer;

  @NonNull
  public final RelativeLayout regionsLayout;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final LinearLayout schedulesContainerLayout;

  /**
   * sebSensitivity and sebTreshold are platform SeekBar widgets, unlike most other fields, which
   * use the de.quadato common view classes. The spelling Treshold is shared by these fields and by
   * R.id.sebTreshold, R.id.txtTresholdHeader and R.id.txtTresholdNumber in bind. Renaming one of
   * these ids in the layout means changing the matching reference there as well.
   */
  @NonNull
  public final SeekBar sebSensitivity;

  @NonNull
  public final SeekBar sebTreshold;

  @NonNull
  public final RelativeLayout sliderLayout;

  @NonNull
  public final CustomSpinner spnChannel;

  @NonNull
  public final SnapScrollView ssvMotion;

  /**
   * Eight Switch fields follow. Switch is the de.quadato.common.views.switchview type, not the
   * platform widget, so a layout element of the platform class with one of these ids would not
   * match the declared type.
   */
  @NonNull
  public final Switch swiAlarm;

  @NonNull
  public final Switch swiBuzzer;

  @NonNull
  public final Switch swiEMail;

  @NonNull
  public final Switch swiLogEntry;

  @NonNull
  public final Switch swiMotion;

  @NonNull
  public final Switch swiRecord;

  @NonNull
  public final Switch swiSnapshot;

  @NonNull
  public final Switch swiUpload;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Declared as plain View, so the element with this id may be of any view class without bind
   * failing on a cast. The field name and R.id.topSeperaror keep the same spelling.
   */
  @NonNull
  public final View topSeperaror;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDay;

  @NonNull
  public final CustomTextView txtMotionHeader;

  @NonNull
  public final CustomTextView txtRegionsHeader;

  @NonNull
  public final CustomTextView txtSensitivityHeader;

  @NonNull
  public final CustomTextView txtSensitivityNumber;

  @NonNull
  public final CustomTextView txtTresholdHeader;

  @NonNull
  public final CustomTextView txtTresholdNumber;

  /**
   * Last field and last lookup in bind, so a missing videoContainer is only detected after every
   * other id has been found.
   */
  @NonNull
  public final DefaultVideoContainer videoContainer;

  /**
   * Stores each argument in the field of the same name without checking it. The NonNull
   * annotations are not enforced at runtime, so a direct caller passing null gets a null field.
   * bind never passes null, because it leaves before construction on the first missing view. Many
   * parameters share a type, so the argument order used in bind is the only thing linking each
   * view to the right field.
   */
  public RecorderMotionScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmContainer, @NonNull CustomTextView alarmHeader,
      @NonNull RelativeLayout alarmLayout, @NonNull CustomImageView alarmTopSymbol,
      @NonNull LinearButtonLayout btlRegion1, @NonNull LinearButtonLayout btlRegion2,
      @NonNull LinearButtonLayout btlRegion3, @NonNull LinearButtonLayout btlRegion4,
      @NonNull BusyLayout bulLogin, @NonNull BusyLayout bulStream,
      @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout channelLayout,
      @NonNull FillListView fllAlarmChannels, @NonNull FillListView fllRecordChannels,
      @NonNull AppCompatImageButton imbChannelDown, @NonNull AppCompatImageButton imbChannelUp,
      @NonNull AppCompatImageButton imbEditRegions, @NonNull AppCompatImageButton imbEditSchedule,
      @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRightDay,
      @NonNull RelativeLayout mainTile, @NonNull LinearLayout motionContainer,
      @NonNull RelativeLayout motionLayout, @NonNull CustomImageView motionTopSymbol,
      @NonNull RelativeLayout normalLayout, @NonNull ScrollNumberPicker nupAlarm,
      @NonNull ScrollNumberPicker nupRecord, @NonNull ColorProgressBar prbQueryData,
      @NonNull LinearLayout recordContainer, @NonNull CustomTextView recordHeader,
      @NonNull RelativeLayout recordLayout, @NonNull CustomImageView recordTopSymbol,
      @NonNull LinearLayout regionListLayout, @NonNull RelativeLayout regionsContainer,
      @NonNull RelativeLayout regionsLayout, @NonNull RelativeLayout scheduleLayout,
      @NonNull LinearLayout schedulesContainerLayout, @NonNull SeekBar sebSensitivity,
      @NonNull SeekBar sebTreshold, @NonNull RelativeLayout sliderLayout,
      @NonNull CustomSpinner spnChannel, @NonNull SnapScrollView ssvMotion,
      @NonNull Switch swiAlarm, @NonNull Switch swiBuzzer, @NonNull Switch swiEMail,
      @NonNull Switch swiLogEntry, @NonNull Switch swiMotion, @NonNull Switch swiRecord,
      @NonNull Switch swiSnapshot, @NonNull Switch swiUpload, @NonNull TitleBarView titleBar,
      @NonNull View topSeperaror, @NonNull CustomTextView txtChannel,
      @NonNull CustomTextView txtDay, @NonNull CustomTextView txtMotionHeader,
      @NonNull CustomTextView txtRegionsHeader, @NonNull CustomTextView txtSensitivityHeader,
      @NonNull CustomTextView txtSensitivityNumber, @NonNull CustomTextView txtTresholdHeader,
      @NonNull CustomTextView txtTresholdNumber, @NonNull DefaultVideoContainer videoContainer) {
    // Assignment order has no effect on the result; each final field is written exactly once here,
    // as Java requires.
    this.rootView = rootView;
    this.alarmContainer = alarmContainer;
    this.alarmHeader = alarmHeader;
    this.alarmLayout = alarmLayout;
    this.alarmTopSymbol = alarmTopSymbol;
    this.btlRegion1 = btlRegion1;
    this.btlRegion2 = btlRegion2;
    this.btlRegion3 = btlRegion3;
    this.btlRegion4 = btlRegion4;
    this.bulLogin = bulLogin;
    this.bulStream = bulStream;
    this.cdvDialog = cdvDialog;
    this.channelLayout = channelLayout;
    this.fllAlarmChannels = fllAlarmChannels;
    this.fllRecordChannels = fllRecordChannels;
    this.imbChannelDown = imbChannelDown;
    this.imbChannelUp = imbChannelUp;
    this.imbEditRegions = imbEditRegions;
    this.imbEditSchedule = imbEditSchedule;
    this.imbLeftDay = imbLeftDay;
    this.imbRightDay = imbRightDay;
    this.mainTile = mainTile;
    this.motionContainer = motionContainer;
    this.motionLayout = motionLayout;
    this.motionTopSymbol = motionTopSymbol;
    this.normalLayout = normalLayout;
    this.nupAlarm = nupAlarm;
    this.nupRecord = nupRecord;
    this.prbQueryData = prbQueryData;
    this.recordContainer = recordContainer;
    this.recordHeader = recordHeader;
    this.recordLayout = recordLayout;
    this.recordTopSymbol = recordTopSymbol;
    this.regionListLayout = regionListLayout;
    this.regionsContainer = regionsContainer;
    this.regionsLayout = regionsLayout;
    this.scheduleLayout = scheduleLayout;
    this.schedulesContainerLayout = schedulesContainerLayout;
    this.sebSensitivity = sebSensitivity;
    this.sebTreshold = sebTreshold;
    this.sliderLayout = sliderLayout;
    this.spnChannel = spnChannel;
    this.ssvMotion = ssvMotion;
    this.swiAlarm = swiAlarm;
    this.swiBuzzer = swiBuzzer;
    this.swiEMail = swiEMail;
    this.swiLogEntry = swiLogEntry;
    this.swiMotion = swiMotion;
    this.swiRecord = swiRecord;
    this.swiSnapshot = swiSnapshot;
    this.swiUpload = swiUpload;
    this.titleBar = titleBar;
    this.topSeperaror = topSeperaror;
    this.txtChannel = txtChannel;
    this.txtDay = txtDay;
    this.txtMotionHeader = txtMotionHeader;
    this.txtRegionsHeader = txtRegionsHeader;
    this.txtSensitivityHeader = txtSensitivityHeader;
    this.txtSensitivityNumber = txtSensitivityNumber;
    this.txtTresholdHeader = txtTresholdHeader;
    this.txtTresholdNumber = txtTresholdNumber;
    this.videoContainer = videoContainer;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower RelativeLayout return type, so callers can use
   * RelativeLayout methods without a cast. Every call returns the same instance.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params for, so the root's layout
   * width, height and margin attributes are not applied until the caller adds the returned root to
   * a container. The root is not attached anywhere.
   */
  @NonNull
  public static RecorderMotionScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it with
   * addView and a null parent throws a NullPointerException there. When attachToParent is false,
   * parent may be null and serves only to supply layout params.
   */
  @NonNull
  public static RecorderMotionScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when the caller asked to attach. With true
    // the inflater returns the parent instead of the layout root, and bind would then cast and
    // search the parent. Passing the parent here still lets the inflater create layout params that
    // match the parent's type.
    View root = inflater.inflate(R.layout.recorder_motion_screen, parent, false);
    // The root is added after inflation and before bind runs, so if bind then throws for a missing
    // id, the view stays attached to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id among the descendants of rootView, one at a time in declaration
   * order, keeping the id of the current lookup in id. It either returns a binding with every view
   * present or throws, and never returns null.
   */
  @NonNull
  public static RecorderMotionScreenBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so it still holds the id of the failed lookup after a
    // break leaves the block. The message after the block depends on that.
    int id;
    // Any break jumps past the return to the code after the block, so the return is reached only
    // when every lookup found a view. For example, if the layout lacks both bulLogin and titleBar,
    // id holds R.id.bulLogin at the first break and the message names bulLogin, because that
    // lookup comes earlier.
    missingId: {
      id = R.id.alarmContainer;
      // findChildViewById is generic, so its result is cast to the declared local type. An element
      // with this id but an incompatible class throws ClassCastException at this assignment and
      // never reaches the missing-view message; the same holds for every lookup below.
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

      id = R.id.btlRegion1;
      LinearButtonLayout btlRegion1 = ViewBindings.findChildViewById(rootView, id);
      if (btlRegion1 == null) {
        break missingId;
      }

      id = R.id.btlRegion2;
      LinearButtonLayout btlRegion2 = ViewBindings.findChildViewById(rootView, id);
      if (btlRegion2 == null) {
        break missingId;
      }

      id = R.id.btlRegion3;
      LinearButtonLayout btlRegion3 = ViewBindings.findChildViewById(rootView, id);
      if (btlRegion3 == null) {
        break missingId;
      }

      id = R.id.btlRegion4;
      LinearButtonLayout btlRegion4 = ViewBindings.findChildViewById(rootView, id);
      if (btlRegion4 == null) {
        break missingId;
      }

      id = R.id.bulLogin;
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

      id = R.id.bulStream;
      BusyLayout bulStream = ViewBindings.findChildViewById(rootView, id);
      if (bulStream == null) {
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

      id = R.id.imbEditRegions;
      AppCompatImageButton imbEditRegions = ViewBindings.findChildViewById(rootView, id);
      if (imbEditRegions == null) {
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

      id = R.id.motionContainer;
      LinearLayout motionContainer = ViewBindings.findChildViewById(rootView, id);
      if (motionContainer == null) {
        break missingId;
      }

      id = R.id.motionLayout;
      RelativeLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.motionTopSymbol;
      CustomImageView motionTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (motionTopSymbol == null) {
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

      id = R.id.regionListLayout;
      LinearLayout regionListLayout = ViewBindings.findChildViewById(rootView, id);
      if (regionListLayout == null) {
        break missingId;
      }

      id = R.id.regionsContainer;
      RelativeLayout regionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (regionsContainer == null) {
        break missingId;
      }

      id = R.id.regionsLayout;
      RelativeLayout regionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (regionsLayout == null) {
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

      // The SeekBar lookups use the platform class, so the layout elements with these ids must be
      // SeekBar or a subclass of it.
      id = R.id.sebSensitivity;
      SeekBar sebSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (sebSensitivity == null) {
        break missingId;
      }

      id = R.id.sebTreshold;
      SeekBar sebTreshold = ViewBindings.findChildViewById(rootView, id);
      if (sebTreshold == null) {
        break missingId;
      }

      id = R.id.sliderLayout;
      RelativeLayout sliderLayout = ViewBindings.findChildViewById(rootView, id);
      if (sliderLayout == null) {
        break missingId;
      }

      id = R.id.spnChannel;
      CustomSpinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      id = R.id.ssvMotion;
      SnapScrollView ssvMotion = ViewBindings.findChildViewById(rootView, id);
      if (ssvMotion == null) {
        break missingId;
      }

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

      id = R.id.swiMotion;
      Switch swiMotion = ViewBindings.findChildViewById(rootView, id);
      if (swiMotion == null) {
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

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Because the local is typed View, this lookup fails only when the id is absent, never
      // because of the element's class.
      id = R.id.topSeperaror;
      View topSeperaror = ViewBindings.findChildViewById(rootView, id);
      if (topSeperaror == null) {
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

      id = R.id.txtMotionHeader;
      CustomTextView txtMotionHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtMotionHeader == null) {
        break missingId;
      }

      id = R.id.txtRegionsHeader;
      CustomTextView txtRegionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtRegionsHeader == null) {
        break missingId;
      }

      id = R.id.txtSensitivityHeader;
      CustomTextView txtSensitivityHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtSensitivityHeader == null) {
        break missingId;
      }

      id = R.id.txtSensitivityNumber;
      CustomTextView txtSensitivityNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtSensitivityNumber == null) {
        break missingId;
      }

      id = R.id.txtTresholdHeader;
      CustomTextView txtTresholdHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtTresholdHeader == null) {
        break missingId;
      }

      id = R.id.txtTresholdNumber;
      CustomTextView txtTresholdNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtTresholdNumber == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast of rootView to RelativeLayout happens
      // here, last, so a root of another class is reported as a ClassCastException rather than as
      // a missing id. The argument order must match the constructor's parameter order exactly.
      return new RecorderMotionScreenBinding((RelativeLayout) rootView, alarmContainer, alarmHeader,
          alarmLayout, alarmTopSymbol, btlRegion1, btlRegion2, btlRegion3, btlRegion4, bulLogin,
          bulStream, cdvDialog, channelLayout, fllAlarmChannels, fllRecordChannels, imbChannelDown,
          imbChannelUp, imbEditRegions, imbEditSchedule, imbLeftDay, imbRightDay, mainTile,
          motionContainer, motionLayout, motionTopSymbol, normalLayout, nupAlarm, nupRecord,
          prbQueryData, recordContainer, recordHeader, recordLayout, recordTopSymbol,
          regionListLayout, regionsContainer, regionsLayout, scheduleLayout,
          schedulesContainerLayout, sebSensitivity, sebTreshold, sliderLayout, spnChannel,
          ssvMotion, swiAlarm, swiBuzzer, swiEMail, swiLogEntry, swiMotion, swiRecord, swiSnapshot,
          swiUpload, titleBar, topSeperaror, txtChannel, txtDay, txtMotionHeader, txtRegionsHeader,
          txtSensitivityHeader, txtSensitivityNumber, txtTresholdHeader, txtTresholdNumber,
          videoContainer);
    }
    // Turns the numeric id of the failed lookup into its resource name, in the form
    // package:id/entry, so the message names the absent layout element instead of showing a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means inflate and bind never hand out a partial
    // binding. Callers that want to survive a missing view have to catch this
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
