/*
 * Screen logic for one IP camera's motion detection, recording, alarm-out, audio, white-light and
 * PTZ settings, reached only through the fragment's async tasks. onResume starts LoginTask. When
 * it succeeds it calls queryData, whose QueryDataTask fetches the raw device configs in the
 * background. On the main thread those configs are copied into fields, and applySettings wraps
 * them in a MotionSettings model and fills every view from it. Region and schedule editors change
 * that model in place. Saving turns the model back into three configs, clears it, and writes them
 * with SaveDataTask, which then reloads through loadChannel or navigates back. All listeners are
 * weak-reference wrappers held in fields and disposed in onDestroyView.
 */
package de.quadato.dahua.fragments.ipc.motiondetection;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable2;
import de.quadato.common.threading.weak.view.WeakCompoundButtonOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnSeekBarChangeListener;
import de.quadato.common.threading.weak.view.WeakOnSpinnerItemSelectedListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.nicespinner.NiceSpinner;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.camera.ipc.IPCSingleCamView;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.dialogs.VideoDialog;
import de.quadato.dahua.sdk.DahuaAudioFile;
import de.quadato.dahua.sdk.DahuaPresetPointList;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTourList;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.types.SchedulesDataSet;
import de.quadato.dahua.views.MotionView;
import de.quadato.dahua.views.SimpleScheduleRow;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This Fragment allows users to configure the motion detection capabilities of Dahua IP-Cameras.
 * <p/>
 * @see CFG_MOTION_INFO
 * @see CFG_RECORD_INFO
 * <p/>
 */
public class IpcMotionFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.CamEventListener
{
  public static final String TAG = IpcMotionFragment.class.getSimpleName();

  /**
   * Colour per motion region, indexed by region number; with four entries, any region index passed
   * to setRegionIndex or used in enterRegionEditMode must stay between 0 and 3.
   */
  public static final int[] STATUS_COLORS = {R.color.status_red, R.color.status_yellow, R.color.status_cyan, R.color.status_green};

  /**
   * Display name per motion region, indexed the same way as STATUS_COLORS, so the same 0 to 3
   * range applies.
   */
  public static final int[] REGION_NAMES = {R.string.region_1, R.string.region_2, R.string.region_3, R.string.region_4};

  /**
   * Creates the fragment with an empty argument bundle; the channel and all camera data are filled
   * in later by the login and query tasks.
   */
  public static IpcMotionFragment newInstance()
  {
    final IpcMotionFragment fragment = new IpcMotionFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Kept so onPause and intercept("Login") can cancel a running login; LoginTask sets it back to
   * null when it finishes on the main thread.
   */
  @SuppressWarnings("FieldCanBeLocal")
  public LoginTask loginTask;
  /**
   * Kept so onPause and intercept("Login") can cancel an in-flight query before the fragment goes
   * away or the login changes.
   */
  @SuppressWarnings("FieldCanBeLocal")
  public QueryDataTask queryDataTask;
  /**
   * Shared with each QueryDataTask. queryData flips it to true with compareAndSet, and the task
   * resets it when it finishes or is cancelled, so a queryData call made while a query runs is
   * ignored.
   */
  public final AtomicBoolean queryRunning = new AtomicBoolean(false);

  /**
   * One predicate per channel reported by the login, handed over from LoginTask on success.
   */
  public ChannelPredicate[] channelPredicates;
  public RegionChangeListener regionChangeListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SensitivityOnSeekBarChangeListener sensitivityListener;
  @SuppressWarnings("FieldCanBeLocal")
  public ThresholdOnSeekBarChangeListener thresholdListener;

  @SuppressWarnings("FieldCanBeLocal")
  public TitlebarClickListener titlebarListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchMotionDetectionListener motionDetectionListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchRecordListener          recordListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchAlarmOutListener alarmOutListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchAudioFileListener audioFileListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchWhiteLightListener whiteLightListener;
  @SuppressWarnings("FieldCanBeLocal")
  public SwitchRecordingStreamClickListener recordStreamListener;
  @SuppressWarnings("FieldCanBeLocal")
  public EditRegionsClickListener editRegionsListener;
  @SuppressWarnings("FieldCanBeLocal")
  public EditScheduleClickListener editScheduleListener;
  @SuppressWarnings("FieldCanBeLocal")
  public PTZTypeSelectedListener ptzTypeListener;

  @SuppressWarnings("FieldCanBeLocal")
  public ScheduleDayClickListener scheduleDayListener;
  /**
   * A single listener shared by all six schedule rows that setScheduleDay creates for the shown
   * day.
   */
  public ScheduleRowOnClickListener scheduleRowListener;

  public SaveDialogClickListener saveDialogListener;

  /**
   * Channel passed to loadChannel. Set to -1 just before the fragment posts GoBackwards after a
   * save or a discarded change.
   */
  public int channel;
  /**
   * Editable model built by applySettings from the last query. It is null before data arrives,
   * after a failed query, and between confirming or declining the save dialog and the next reload.
   * Region and schedule editing refuse to start while it is null.
   */
  public MotionSettings settings;

  /**
   * Raw configs from the last successful query, copied over from QueryDataTask on the main thread
   * and read by applySettings. LoginTask also uses motionInfo being non-null as the sign that data
   * is already loaded.
   */
  public CFG_MOTION_INFO motionInfo;
  public CFG_RECORD_INFO recordInfo;
  public JSONObject            linkConfig;
  public DahuaPresetPointList  presetPoints;
  public DahuaTourList tours;
  public ReadOnlyCollection<DahuaAudioFile> audioFiles;

  /**
   * PTZ capability found by the last query: TOUR wins over PRESETPOINT, and NONE means no PTZ. It
   * decides which types applySettings offers in the PTZ type spinner.
   */
  public MotionSettings.PTZType ptzType = MotionSettings.PTZType.NONE;

  /**
   * True between enterRegionEditMode and exitRegionEditMode. Back handling, LoginTask and onPause
   * check it to decide whether live video must be shown, restarted or stopped.
   */
  public boolean regionEditing;
  /**
   * One MotionView per detection region, built when region editing starts. Only the region at
   * regionIndex is attached to regionsContainer at any time.
   */
  public MotionView[] regionViews;
  /**
   * Cached orientation, so onConfigurationChanged re-lays the overlays only when portrait and
   * landscape actually swap.
   */
  public boolean landscape;

  /**
   * Day (0 to 6) shown in the schedule editor. setScheduleDay saves the rows into this day before
   * moving to another one.
   */
  public int scheduleDayIndex;
  public boolean scheduleEditing;

  /**
   * True when the save dialog was opened by back navigation. A successful save or a declined save
   * then leaves the screen instead of reloading the data.
   */
  public boolean saveBeforeExit = false;

  // views
  public IPCSingleCamView camView;
  public View motionContainer;
  public View recordContainer;
  public TitleBarView titleBar;
  public CommonDialogView saveDialog;

  public RelativeLayout normalLayout;
  public RelativeLayout motionLayout;
  public RelativeLayout recordLayout;
  public RelativeLayout regionsContainer;
  public RelativeLayout alarmOutLayout;

  public RelativeLayout audioFileSirenLayout;

  public RelativeLayout audioFilesLayout;
  public RelativeLayout whiteLightLayout;
  public RelativeLayout ptzLayout;
  public View regionsLayout;
  public RelativeLayout scheduleLayout;
  public ImageButton editRegionsButton;
  public ViewGroup regionListLayout;

  public View mainTile;
  public Switch motionSwitch;
  public Switch buzzerSwitch;
  public Switch uploadSwitch;
  public Switch emailSwitch;
  public Switch logEntrySwitch;
  public Switch snapshotSwitch;

  public ScrollNumberPicker intervalPicker;

  public Switch recordSwitch;
  public ScrollNumberPicker recordLatchPicker;
  public ScrollNumberPicker preAlarmPicker;
  public LinearButtonLayout recordStreamButton;

  public LinearLayout alarmOutContainer;

  public ScrollNumberPicker alarmOutLatchPicker;
  public Switch alarmOutSwitch;

  public LinearLayout audioFile1Container;
  public Switch audioFile1Switch;
  public NiceSpinner audioFile1Spinner;
  public ScrollNumberPicker audioFile1DelayPicker;
  public ScrollNumberPicker audioFile1CyclesPicker;

  public LinearLayout audioFile2Container;
  public Switch audioFile2Switch;
  public NiceSpinner audioFile2Spinner;
  public ScrollNumberPicker audioFile2DelayPicker;
  public ScrollNumberPicker audioFile2CyclesPicker;

  public LinearLayout audioFileSirenContainer;
  public Switch audioFileSirenSwitch;
  public NiceSpinner sirenSpinner;
  public ScrollNumberPicker sirenDelayPicker;
  public ScrollNumberPicker sirenCyclesPicker;

  public LinearLayout whiteLightContainer;
  public Switch whiteLightSwitch;
  public NiceSpinner       lightModeSpinner;
  public ScrollNumberPicker whiteLightDurationPicker;
  public RelativeLayout ptzIndexLayout;

  public NiceSpinner ptzTypeSpinner;
  public NiceSpinner ptzIndexSpinner;
  public ScrollNumberPicker whiteLightDelayPicker;

  public TextView dayText;
  public LinearLayout schedulesContainer;
  public SnapScrollView scrollView;

  public SeekBar sensitivitySeekBar;
  public SeekBar thresholdSeekBar;
  public CustomTextView sensitivityNumberText;
  public CustomTextView thresholdNumberText;

  public DefaultVideoContainer videoContainer;
  public ProgressBar queryProgress;

  public BusyLayout loginBusyLayout;
  public BusyLayout streamBusyLayout;

  /**
   * Region currently shown in the region editor. RegionChangeListener stores the slider values
   * into this index before moving to the next region.
   */
  public int regionIndex;

  /**
   * Reacts to a new PTZ type choice by rebuilding the index spinner, warning when the device has
   * no matching entries, and scrolling the index row into view when it first appears.
   */
  public static class PTZTypeSelectedListener extends WeakOnSpinnerItemSelectedListener<IpcMotionFragment>
  {
    public PTZTypeSelectedListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onItemSelected(@NonNull NiceSpinner parent, View view, @NonNull IpcMotionFragment reference, int position, long id)
    {
      // Holds the index row's visibility constant from before updatePtzIndexItems runs, so the
      // scroll below only happens when the row goes from hidden to shown.
      int lastPTVIndex = reference.ptzIndexLayout.getVisibility();
      reference.updatePtzIndexItems();
      // Checked after updatePtzIndexItems, which sets presetPoints or tours to null when it found
      // no enabled entries, so an empty filtered list also triggers the toast.
      if(reference.ptzTypeSpinner.getSelectedIndex() == MotionSettings.PTZType.PRESETPOINT.value && (reference.presetPoints == null || reference.presetPoints.size() <= 0))
      {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(de.quadato.common.R.string.error_no_positions)));
      }
      else if(reference.ptzTypeSpinner.getSelectedIndex() == MotionSettings.PTZType.TOUR.value && (reference.tours == null || reference.tours.size() <= 0))
      {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(de.quadato.common.R.string.error_no_tours)));
      }

      // Delayed by 33 ms so the scroll runs after the visibility change has been posted. At that
      // point it adds the index row's current height to the scroll position.
      if(position != MotionSettings.PTZType.NONE.value && lastPTVIndex == View.GONE)
      {
        reference.postSafeDelayed(new WeakRunnable<IpcMotionFragment>(reference)
        {
          @Override
          public void run(@NonNull IpcMotionFragment reference)
          {
            reference.scrollView.smoothScrollTo(0, reference.scrollView.getScrollY() + reference.ptzIndexLayout.getHeight());
          }
        }, 33);
      }
    }
  }

  /**
   * Mirrors the threshold slider's progress into its number label. A new instance is attached each
   * time region editing starts.
   */
  public static class ThresholdOnSeekBarChangeListener extends WeakOnSeekBarChangeListener<IpcMotionFragment>
  {
    public ThresholdOnSeekBarChangeListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable IpcMotionFragment reference)
    {

    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable IpcMotionFragment reference)
    {

    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser, @Nullable IpcMotionFragment reference)
    {
      if(reference != null && reference.thresholdNumberText != null)
      {
        reference.thresholdNumberText.setText(String.valueOf(progress));
      }
    }
  }

  /**
   * Mirrors the sensitivity slider's progress into its number label. Like the threshold listener,
   * it is attached in enterRegionEditMode.
   */
  public static class SensitivityOnSeekBarChangeListener extends WeakOnSeekBarChangeListener<IpcMotionFragment>
  {
    public SensitivityOnSeekBarChangeListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable IpcMotionFragment reference)
    {

    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable IpcMotionFragment reference)
    {

    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser, @Nullable IpcMotionFragment reference)
    {
      if(reference != null && reference.sensitivityNumberText != null)
      {
        reference.sensitivityNumberText.setText(String.valueOf(progress));
      }
    }
  }

  /**
   * Title bar actions: help opens the video dialog, back leaves the innermost editing mode or the
   * screen, and save opens the save dialog without leaving afterwards.
   */
  public static class TitlebarClickListener extends WeakOnTitlebarClickListener<IpcMotionFragment>
  {
    public TitlebarClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onHelpClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        reference.showHelpDialog();
      }
    }

    @Override
    public void onBackClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        // Order matters: schedule editing is closed before region editing. Only when neither is
        // active does back decide between leaving directly and asking to save unsaved changes.
        if(reference.scheduleEditing)
        {
          reference.exitScheduleEditMode();
        }
        else if(reference.regionEditing)
        {
          reference.exitRegionEditMode();
        }
        else if(reference.settings == null || !reference.settings.hasChanged(reference))
        {
          reference.invokeAction("GoBackwards");
        }
        else
        {
          reference.saveBeforeExit = true;
          reference.showSaveDialog();
        }
      }
    }

    @Override
    public void onSaveClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        // Cleared so that after a save started from the title bar the data is reloaded and the
        // screen stays open.
        reference.saveBeforeExit = false;
        reference.showSaveDialog();
      }
    }
  }

  /**
   * Handles the three answers of the save dialog. Each answer either writes the edits, discards
   * them, or keeps editing, and the dialog is hidden in the first two cases even when the fragment
   * reference is gone.
   */
  public static class SaveDialogClickListener extends WeakCommonDialogSaveListener<IpcMotionFragment>
  {
    public SaveDialogClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void confirmSave(@NonNull CommonDialogView commonDialogView, @Nullable IpcMotionFragment reference, @NonNull CommonDialogView.SavePurpose ignored)
    {
      if(reference != null && reference.settings != null)
      {
        // The task is created before the configs are built. The three configs must all be taken
        // from settings before it is cleared below.
        SaveDataTask task = new SaveDataTask(reference);
        CFG_MOTION_INFO config = reference.settings.applyMotionInfo(reference);
        CFG_RECORD_INFO recordInfo = reference.settings.applyRecordInfo(reference);
        JSONObject linkConfig = reference.settings.toJson(reference);
        // Settings are cleared once the three configs are built. From then on hasChanged reports
        // nothing and enterRegionEditMode and enterScheduleEditMode refuse to start until the
        // reload after saving calls applySettings again.
        reference.settings = null;

        // Argument order is fixed: SaveDataTask reads the motion config at position 0, the record
        // config at 1 and the optional link JSON at 2.
        task.executeOnExecutor(Executors.ASYNC_EXECUTOR, config, recordInfo, linkConfig);
      }
      commonDialogView.hideSaveDialog();
    }

    @Override
    public void declineSave(@NonNull CommonDialogView commonDialogView, @Nullable IpcMotionFragment reference, @NonNull CommonDialogView.SavePurpose ignored)
    {
      if(reference != null)
      {
        // Discards the edits. When leaving, the channel is reset and GoBackwards is posted;
        // otherwise the data is queried again so the views show the camera's values once more.
        reference.settings = null;
        if(reference.saveBeforeExit)
        {
          reference.channel = -1;
          EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
        }
        else
        {
          reference.loadChannel(reference.channel);
        }
      }
      commonDialogView.hideSaveDialog();
    }

    @Override
    public void cancelSave(@NonNull CommonDialogView commonDialogView, @Nullable IpcMotionFragment reference, @NonNull CommonDialogView.SavePurpose savePurpose)
    {
      if(reference != null)
      {
        // Cancelling keeps the user on the screen, so a later save from the title bar must not
        // navigate away.
        reference.saveBeforeExit = false;
      }
      super.cancelSave(commonDialogView, reference, savePurpose);
    }
  }

  /**
   * Toggles the recording stream between main and sub. The current choice lives in the button's
   * tag, set by setRecordStreamMain; before the first applySettings the tag is not a Boolean and
   * the click does nothing.
   */
  public static class SwitchRecordingStreamClickListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public SwitchRecordingStreamClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        if(reference.recordStreamButton != null && reference.recordStreamButton.getTag() instanceof Boolean)
        {
          Boolean mainStream = (Boolean) reference.recordStreamButton.getTag();
          reference.setRecordStreamMain(!mainStream);
        }
      }
    }
  }

  /**
   * Shows or hides the white-light detail container and recalculates the scroll stops through
   * refreshSwitches.
   */
  public static class SwitchWhiteLightListener extends WeakCompoundButtonOnCheckedChangeListener<IpcMotionFragment>
  {
    public SwitchWhiteLightListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onCheckedChanged(@NonNull IpcMotionFragment reference, @NonNull CompoundButton buttonView, boolean isChecked)
    {
      MiscUtil.UpdateVisibility(reference.whiteLightContainer, isChecked);
      reference.refreshSwitches();
      if(reference.saveDialog != null)
      {
        reference.saveDialog.setVisibility(View.GONE); // hide and show again to refresh the dialog
        reference.saveDialog.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Shows or hides the alarm-out detail container and recalculates the scroll stops through
   * refreshSwitches.
   */
  public static class SwitchAlarmOutListener extends WeakCompoundButtonOnCheckedChangeListener<IpcMotionFragment>
  {
    public SwitchAlarmOutListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onCheckedChanged(@NonNull IpcMotionFragment ipcMotionFragment, @NonNull CompoundButton compoundButton, boolean isChecked)
    {
      MiscUtil.UpdateVisibility(ipcMotionFragment.alarmOutContainer, isChecked);
      ipcMotionFragment.refreshSwitches();
      if(ipcMotionFragment.saveDialog != null)
      {
        ipcMotionFragment.saveDialog.setVisibility(View.GONE); // hide and show again to refresh the dialog
        ipcMotionFragment.saveDialog.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * One instance serves all three audio switches. The view id picks which detail container follows
   * the switch state; the ids differ, so only one branch applies per call.
   */
  public static class SwitchAudioFileListener extends WeakCompoundButtonOnCheckedChangeListener<IpcMotionFragment>
  {
    public SwitchAudioFileListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onCheckedChanged(@NonNull IpcMotionFragment reference, @NonNull CompoundButton buttonView, boolean isChecked)
    {
      if(buttonView.getId() == R.id.swiAudioFile1)
        MiscUtil.UpdateVisibility(reference.audioFile1Container, isChecked);
      else if(buttonView.getId() == R.id.swiAudioFile2)
        MiscUtil.UpdateVisibility(reference.audioFile2Container, isChecked);

      if(buttonView.getId() == R.id.swiAudioFileSiren)
        MiscUtil.UpdateVisibility(reference.audioFileSirenContainer, isChecked);

      reference.refreshSwitches();
      if(reference.saveDialog != null)
      {
        reference.saveDialog.setVisibility(View.GONE); // hide and show again to refresh the dialog
        reference.saveDialog.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Turning motion detection off hides every dependent section. Turning it on lets
   * updateMotionViews show only the sections the settings support.
   */
  public static class SwitchMotionDetectionListener extends WeakCompoundButtonOnCheckedChangeListener<IpcMotionFragment>
  {
    public SwitchMotionDetectionListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onCheckedChanged(@NonNull IpcMotionFragment reference, @NonNull CompoundButton buttonView, boolean isChecked)
    {
      if(!isChecked)
      {
        // hide everything if motion detection is disabled
        MiscUtil.UpdateVisibility(reference.motionContainer, false);
        MiscUtil.UpdateVisibility(reference.recordLayout, false);
        MiscUtil.UpdateVisibility(reference.audioFilesLayout, false);
        MiscUtil.UpdateVisibility(reference.whiteLightLayout, false);
        MiscUtil.UpdateVisibility(reference.alarmOutLayout, false);
        MiscUtil.UpdateVisibility(reference.ptzLayout, false);
      }
      else
      {
        reference.updateMotionViews();
      }
      reference.refreshSwitches();
      if(reference.saveDialog != null)
      {
        reference.saveDialog.setVisibility(View.GONE); // hide and show again to refresh the dialog
        reference.saveDialog.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Does nothing when recordContainer is missing, so refreshSwitches is then skipped as well.
   */
  public static class SwitchRecordListener extends WeakCompoundButtonOnCheckedChangeListener<IpcMotionFragment>
  {
    public SwitchRecordListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onCheckedChanged(@NonNull IpcMotionFragment reference, @NonNull CompoundButton buttonView, boolean isChecked)
    {
      if(reference.recordContainer != null)
      {
        reference.recordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        reference.refreshSwitches();
      }
    }
  }

  /**
   * Accordion behaviour for schedule rows: clicking an expanded row collapses it, and clicking a
   * collapsed row expands it and collapses every other row.
   */
  public static class ScheduleRowOnClickListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public ScheduleRowOnClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(view instanceof SimpleScheduleRow)
      {
        SimpleScheduleRow row = (SimpleScheduleRow) view;
        if(row.isExpanded())
        {
          row.collapse();
          return;
        }
      }

      if(reference != null)
      {
        // expand the clicked row, collapse all others
        for(int i = 0; i < reference.schedulesContainer.getChildCount(); i++)
        {
          final View child = reference.schedulesContainer.getChildAt(i);
          if(child instanceof SimpleScheduleRow)
          {
            if(child == view)
            {
              ((SimpleScheduleRow) child).expand();
            }
            else
            {
              ((SimpleScheduleRow) child).collapse();
            }
          }
        }

        // The enclosing snap scroll view is forced to lay out again so it picks up the changed row
        // heights.
        SnapScrollView parent = ViewUtil.GetParentViewInheriting(SnapScrollView.class, reference.schedulesContainer);
        if(parent != null)
        {
          parent.forceLayout();
        }
      }
    }
  }

  /**
   * Steps the shown schedule day left or right with wrap-around. From day 6, right gives 7 and
   * wraps to 0; from day 0, left gives -1 and wraps to 6. Any other view id keeps the same day and
   * only saves and redraws its rows.
   */
  public static class ScheduleDayClickListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public ScheduleDayClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        int index = reference.scheduleDayIndex;
        if(view.getId() == R.id.imbLeftDay)
        {
          index--;
        }
        else if(view.getId() == R.id.imbRightDay)
        {
          index++;
        }
        if(index > 6)
        {
          index = 0;
        }
        if(index < 0)
        {
          index = 6;
        }

        reference.setScheduleDay(index);
      }
    }
  }

  public static class EditScheduleClickListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public EditScheduleClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        reference.enterScheduleEditMode();
      }
    }
  }

  public static class EditRegionsClickListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public EditRegionsClickListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        reference.enterRegionEditMode();
      }
    }
  }

  /**
   * Cycles through the detection regions with wrap-around. With 4 regions, up from index 3 gives 4
   * and wraps to 0, and down from 0 gives -1 and wraps to 3.
   */
  public static class RegionChangeListener extends WeakOnClickListener<IpcMotionFragment>
  {
    public RegionChangeListener(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable IpcMotionFragment reference)
    {
      if(reference != null && reference.settings != null)
      {
        // previousIndex keeps the region being left. The slider values are saved into that region
        // before switching; otherwise edits made on it would be lost.
        final int previousIndex = reference.regionIndex;
        int index = previousIndex;
        if(view.getId() == R.id.imbRegionUp)
        {
          index++;
        }
        else if(view.getId() == R.id.imbRegionDown)
        {
          index--;
        }

        if(index < 0)
        {
          index = reference.settings.getRegionCount() - 1;
        }
        if(index >= reference.settings.getRegionCount())
        {
          index = 0;
        }

        if(reference.sensitivitySeekBar != null)
        {
          reference.settings.getEditedRegions().setSensitivity(previousIndex, reference.sensitivitySeekBar.getProgress());
        }
        if(reference.thresholdSeekBar != null)
        {
          reference.settings.getEditedRegions().setThreshold(previousIndex, reference.thresholdSeekBar.getProgress());
        }

        // The sliders are reloaded from the new current region only after setCurrentIndex, so they
        // show that region's own sensitivity and threshold.
        reference.settings.getEditedRegions().setCurrentIndex(index);
        reference.setRegionIndex(index);
        if(reference.sensitivitySeekBar != null)
        {
          reference.sensitivitySeekBar.setProgress(reference.settings.getEditedRegions().getSensitivity());
        }
        if(reference.thresholdSeekBar != null)
        {
          reference.thresholdSeekBar.setProgress(reference.settings.getEditedRegions().getThreshold());
        }

        // Swaps the overlay: only the new region's MotionView is attached.
        if(reference.regionViews != null && reference.regionsContainer != null)
        {
          reference.regionsContainer.removeAllViews();

          RelativeLayout.LayoutParams rlp;
          // While video plays, the overlay is centred and sized to the video picture so the 22 by
          // 18 grid lines up with the image; otherwise it fills the container.
          if(reference.camView != null && reference.camView.isPlaying())
          {
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.width = reference.camView.getVideoWidth();
            rlp.height = reference.camView.getVideoHeight();
          }
          else
          {
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          }
          reference.regionsContainer.addView(reference.regionViews[index], rlp);
        }
      }
    }
  }

  /**
   * Writes the motion, record and link configs to the device in the background. Each step runs
   * only if the previous ones succeeded, and the main-thread part decides between leaving and
   * reloading.
   */
  public static class SaveDataTask extends SimpleAsyncTask<IpcMotionFragment, Object>
  {
    public SaveDataTask(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public boolean runInBackground(@Nullable IpcMotionFragment reference, @NonNull Object... args)
    {
      // Bad or missing arguments count as a failed save, so the error toast is shown and the data
      // is reloaded.
      if(args.length < 2 || !(args[0] instanceof CFG_MOTION_INFO) || !(args[1] instanceof CFG_RECORD_INFO))
      {
        return false;
      }

      CFG_MOTION_INFO config = (CFG_MOTION_INFO) args[0];
      CFG_RECORD_INFO recordInfo = (CFG_RECORD_INFO) args[1];
      JSONObject linkConfig = null;
      // The link JSON is optional: it is only written when it came as a JSONObject in third
      // position.
      if(args.length == 3 && args[2] instanceof JSONObject)
      {
        linkConfig = (JSONObject) args[2];
      }

      // Device channel 0 is always written. A failed motion write stops here, so the record and
      // link configs are not sent.
      if(!DahuaSdk.SetMotionDetectInfo(0, config))
      {
        return false;
      }

      boolean result = DahuaSdk.SetRecordInfo(0, recordInfo);

      DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
      if(result && login != null)
      {
        // Only for LE232 devices with motion detection on: the SmartMotionDetect config is read,
        // its existing Enable flag is set to true, and it is written back. A zero login handle, a
        // missing table or a missing Enable key skips this step.
        if(login.getProfile().getDeviceType() == DeviceType.LE232 && config.bEnable)
        {
          Long svrHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
          JSONObject obj;
          obj = svrHandle != 0 ? NetSDK.GetJsonConfig(svrHandle, "SmartMotionDetect", 0, 4096, 20000) : null;
          if(obj != null)
          {
            JSONObject table = obj.optJSONObject("table");
            if(table != null && table.has("Enable"))
            {
              try
              {
                table.put("Enable", true);
                // The SmartMotionDetect write result replaces the record write result. A
                // JSONException leaves the earlier result unchanged.
                result = NetSDK.SetJsonConfig(svrHandle, "SmartMotionDetect", table, 0, 20000);
              }
              catch(JSONException ignored)
              {
              }
            }
          }
        }
      }

      if(result && linkConfig != null)
        result = DahuaSdk.SetJSON("LupusMotionLink", -1, linkConfig);

      return result;
    }

    /**
     * On success the fragment either leaves (when saveBeforeExit was set) or reloads. On failure
     * it shows an error and reloads, since settings were already cleared in confirmSave.
     */
    @Override
    public void runOnMainThread(boolean result, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        if(result)
        {
          if(reference.saveBeforeExit)
          {
            reference.saveBeforeExit = false;
            reference.channel = -1;
            EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
          }
          else
          {
            reference.loadChannel(reference.channel);
          }
        }
        else
        {
          EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
          reference.loadChannel(reference.channel);
        }
      }
    }
  }

  /**
   * Fetches every config the screen needs on a background thread. Results are kept in the task's
   * own fields and copied into the fragment on the main thread only if the task was not cancelled,
   * so a cancelled query never replaces the fragment's data.
   */
  public static class QueryDataTask extends SimpleAsyncTask<IpcMotionFragment, Integer>
  {
    public final AtomicBoolean queryRunning;
    public CFG_MOTION_INFO motionInfo = null;
    public JSONObject            linkConfig = null;
    public CFG_RECORD_INFO       recordInfo = null;
    public ReadOnlyCollection<DahuaAudioFile> audioFiles = null;
    public DahuaTourList         tours      = null;
    public DahuaPresetPointList  presetPoints     = null;
    public MotionSettings.PTZType ptzType        = MotionSettings.PTZType.NONE;

    public QueryDataTask(IpcMotionFragment reference, AtomicBoolean queryRunning)
    {
      super(reference);
      this.queryRunning = queryRunning;
    }

    @Override
    public boolean initialize(@Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        // While loading, the progress bar is shown and the motion switch is made INVISIBLE rather
        // than GONE, which keeps its place in the layout. The dependent sections are hidden until
        // applySettings decides what to show.
        if(reference.queryProgress != null)
        {
          reference.queryProgress.setVisibility(View.VISIBLE);
        }
        if(reference.motionSwitch != null)
        {
          reference.motionSwitch.setVisibility(View.INVISIBLE);
        }
        if(reference.motionContainer != null)
        {
          reference.motionContainer.setVisibility(View.GONE);
        }
        if(reference.recordLayout != null)
        {
          reference.recordLayout.setVisibility(View.GONE);
        }
        if(reference.ptzLayout != null)
        {
          reference.ptzLayout.setVisibility(View.GONE);
        }

        return true;
      }
      return false;
    }

    @Override
    public boolean runInBackground(@Nullable IpcMotionFragment reference, @NonNull Integer... channels)
    {
      DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
      if(login == null || !login.isLoggedIn() || reference == null || this.isCancelled())
      {
        return false;
      }

      long svrHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
      if(svrHandle == 0)
        return false;

      // The link config is fetched first and may be null. Only the motion and record configs
      // decide the task's result.
      linkConfig = NetSDK.GetJsonConfig(svrHandle, "LupusMotionLink", -1, 10240, 5000);

      if(!this.isCancelled())
      {
        motionInfo = DahuaSdk.GetMotionDetectInfo(login, 0);
      }

      if(!this.isCancelled())
      {
        audioFiles = DahuaSdk.GetAudioFiles(login);
      }

      if(!this.isCancelled())
      {
        recordInfo = DahuaSdk.GetRecordInfo(login, 0);
      }

      // When a device supports both preset points and tours, the tour check runs second and wins,
      // so ptzType becomes TOUR.
      if(login.getCapabilities().getPtz())
      {
        if(login.getCapabilities().getCanPresetPoints())
        {
          ptzType = MotionSettings.PTZType.PRESETPOINT;
        }
        if(login.getCapabilities().getCanTour())
        {
          ptzType = MotionSettings.PTZType.TOUR;
        }
      }

      if(!this.isCancelled() && ptzType == MotionSettings.PTZType.TOUR)
      {
        tours = DahuaSdk.GetTourEntries(login, 0);
      }

      // Preset points are loaded for both PTZ types, tours only for TOUR, which matches the
      // spinner entries applySettings offers.
      if(!this.isCancelled() && (ptzType == MotionSettings.PTZType.TOUR || ptzType == MotionSettings.PTZType.PRESETPOINT))
      {
        presetPoints = DahuaSdk.GetPresetPointList(login, 0);
      }

      return !this.isCancelled() && motionInfo != null && recordInfo != null;
    }

    @Override
    public void runOnMainThread(boolean result, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        if(reference.queryProgress != null)
        {
          reference.queryProgress.setVisibility(View.GONE);
        }
        if(result)
        {
          if(!this.isCancelled())
          {
            reference.motionInfo = motionInfo;
            reference.linkConfig = linkConfig;
            reference.recordInfo = recordInfo;
            reference.audioFiles = audioFiles;
            reference.tours = tours;
            reference.presetPoints = presetPoints;
            reference.ptzType = ptzType;

            MiscUtil.UpdateVisibility(reference.motionSwitch, true);

            reference.applySettings();
          }
        }
        else
        {
          // After a failed query the switch is shown but unchecked and disabled, so nothing can be
          // edited until a later query succeeds.
          if(reference.motionSwitch != null)
          {
            reference.motionSwitch.setVisibility(View.VISIBLE);
            reference.motionSwitch.setCheckedSilently(false);
            reference.motionSwitch.setEnabled(false);
          }

          EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
        }
      }
      // Reset in every case, even when the fragment is gone. Otherwise compareAndSet in queryData
      // would never succeed again.
      this.queryRunning.set(false);
    }

    @Override
    public void onCancelled()
    {
      // A cancelled query must also release the flag, or every later queryData call would be
      // ignored.
      this.queryRunning.set(false);
      super.onCancelled();
    }
  }

  /**
   * Makes sure the device session is logged in, then either restarts region-editing video (data
   * already loaded) or starts a query (no data yet).
   */
  public static class LoginTask extends SimpleAsyncTask<IpcMotionFragment, Void>
  {
    public DahuaIPCLogin login;
    public ChannelPredicate[] channelPredicates = null;

    public LoginTask(IpcMotionFragment reference)
    {
      super(reference);
    }

    @Override
    public boolean initialize(@Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        // The busy overlay goes on the video area while editing regions and on the login area
        // otherwise.
        if(reference.regionEditing && reference.streamBusyLayout != null)
        {
          reference.streamBusyLayout.setBusy(true);
        }
        else if(reference.loginBusyLayout != null)
        {
          reference.loginBusyLayout.setBusy(true);
        }

        return true;
      }

      return false;
    }

    @Override
    public boolean runInBackground(@Nullable IpcMotionFragment reference, @NonNull Void... v)
    {
      if(reference == null)
      {
        return false;
      }

      this.login = (DahuaIPCLogin) DahuaSdk.GetLogin();
      if(this.login == null)
      {
        return false;
      }

      // If another login is in progress, this one polls every 100 ms until it ends or the task is
      // cancelled. Only then does it log in itself, if still needed.
      if(!this.login.isLoggedIn() && !this.isCancelled())
      {
        while(this.login.isLoggingIn() && !this.isCancelled())
        {
          SystemClock.sleep(100);
        }

        if(!this.login.isLoggedIn() && !this.isCancelled())
        {
          this.login.logIn();
        }
      }

      if(this.login.isLoggedIn())
      {
        // One ChannelPredicate per channel the login reports, numbered from 0.
        this.channelPredicates = new ChannelPredicate[this.login.getNumChannels()];
        for(int i = 0; i < this.login.getNumChannels(); i++)
        {
          this.channelPredicates[i] = new ChannelPredicate(i);
        }

        @SuppressWarnings("UnusedDeclaration")
        boolean hasFlash = this.login.getCapabilities().getHasFlash() != 0;

        return true;
      }
      return false;
    }

    @Override
    public void runOnMainThread(boolean success, @Nullable IpcMotionFragment reference)
    {
      if(reference != null)
      {
        if(reference.loginBusyLayout != null)
        {
          reference.loginBusyLayout.setBusy(false);
        }
        if(success && !this.isCancelled())
        {
          if(reference.motionLayout != null)
          {
            reference.motionLayout.setVisibility(View.VISIBLE);
          }

          if(this.channelPredicates != null)
          {
            reference.channelPredicates = this.channelPredicates;
          }

          // Loaded motionInfo means data is already present, for example after a resume. Then only
          // region editing needs its video restarted; without it a fresh query is started.
          if(this.channelPredicates != null && reference.motionInfo != null)
          {
            if(reference.regionEditing)
            {
              if(reference.streamBusyLayout != null)
              {
                reference.streamBusyLayout.setBusy(true);
              }
              reference.startVideo();
            }
          }
          else
          {
            reference.queryData();
          }
        }

        // Cleared whether or not the login succeeded, so onPause will not cancel a finished task.
        reference.loginTask = null;
      }
    }

    @Override
    public void onCancelled()
    {
      // A cancelled task aborts a login that is still in progress so it does not continue in the
      // background.
      if(this.login != null && this.login.isLoggingIn())
      {
        this.login.cancelLogin();
      }
      super.onCancelled();
    }
  }

  /**
   * Matches an Integer equal to its channel; null never matches. toString shows the channel label
   * followed by the 1-based number, so channel 0 reads as the label plus 1.
   */
  public static class ChannelPredicate implements Predicate<Integer>
  {
    public final int channel;
    public ChannelPredicate(final int channel)
    {
      this.channel = channel;
    }

    @Override
    public boolean evaluate(Integer object)
    {
      return object != null && this.channel == object;
    }

    @NonNull
    @Override
    public String toString()
    {
      return Strings.Get(R.string.channel_) + (this.channel + 1);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.ipc_motion_screen, container, false);
  }

  /**
   * Looks up every view, attaches the weak listeners, and hides all optional sections until
   * applySettings knows what the device supports.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    this.titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
    if(this.titleBar != null)
    {
      titlebarListener = new TitlebarClickListener(this);
      this.titleBar.setTitlebarCallback(titlebarListener);
    }

    this.saveDialogListener = new SaveDialogClickListener(this);
    this.saveDialog = (CommonDialogView) this.findViewById(R.id.cdvDialog);
    if(this.saveDialog != null)
    {
      this.saveDialog.setSaveListener(this.saveDialogListener);
    }

    this.normalLayout = (RelativeLayout) this.findViewById(R.id.normalLayout);
    this.scrollView = (SnapScrollView) this.findViewById(R.id.ssvMotion);

    this.mainTile = this.findViewById(R.id.mainTile);
    this.motionLayout = (RelativeLayout) this.findViewById(R.id.motionLayout);
    this.motionContainer = this.findViewById(R.id.motionContainer);
    MiscUtil.UpdateVisibility(this.motionContainer, false);
    this.motionSwitch = (Switch) this.findViewById(R.id.swiMotion);
    if(this.motionSwitch != null)
    {
      motionDetectionListener = new SwitchMotionDetectionListener(this);
      this.motionSwitch.setOnCheckedChangeListener(motionDetectionListener);
    }
    this.buzzerSwitch = (Switch) this.findViewById(R.id.swiBuzzer);
    this.uploadSwitch = (Switch) this.findViewById(R.id.swiUpload);
    this.emailSwitch = (Switch) this.findViewById(R.id.swiEMail);
    this.logEntrySwitch = (Switch) this.findViewById(R.id.swiLogEntry);
    this.snapshotSwitch = (Switch) this.findViewById(R.id.swiSnapshot);
    this.intervalPicker = (ScrollNumberPicker) this.findViewById(R.id.nupInterval);

    this.alarmOutLayout = (RelativeLayout) this.findViewById(R.id.alarmOutLayout);
    alarmOutContainer = (LinearLayout) this.findViewById(R.id.alarmOutContainer);
    MiscUtil.UpdateVisibility(alarmOutContainer, false);

    this.alarmOutSwitch = (Switch) this.findViewById(R.id.swiAlarmOut);
    if(this.alarmOutSwitch!= null)
    {
      alarmOutListener = new SwitchAlarmOutListener(this);
      alarmOutSwitch.setOnCheckedChangeListener(alarmOutListener);
    }
    this.alarmOutLatchPicker = (ScrollNumberPicker) this.findViewById(R.id.nupAlarmOutLatch);
    MiscUtil.UpdateVisibility(this.alarmOutLayout, false);

    this.audioFilesLayout = (RelativeLayout) this.findViewById(R.id.audioFilesLayout);
    // A single audio listener instance is shared by the three audio switches, which
    // SwitchAudioFileListener tells apart by view id.
    audioFileListener = new SwitchAudioFileListener(this);

    audioFileSirenLayout = (RelativeLayout) findViewById(R.id.audioFileSiren);
    audioFile1Container = (LinearLayout) this.findViewById(R.id.audioFile1Container);
    MiscUtil.UpdateVisibility(audioFile1Container, false);

    this.audioFile1Switch = (Switch) this.findViewById(R.id.swiAudioFile1);
    if(this.audioFile1Switch != null)
    {
      this.audioFile1Switch.setOnCheckedChangeListener(audioFileListener);
    }
    this.audioFile1Spinner = (NiceSpinner) this.findViewById(R.id.spnAudioFile1);
    this.audioFile1DelayPicker = (ScrollNumberPicker) this.findViewById(R.id.nupAudioFile1Delay);
    this.audioFile1CyclesPicker = (ScrollNumberPicker) this.findViewById(R.id.nupAudioFile1Cycles);

    audioFile2Container = (LinearLayout) this.findViewById(R.id.audioFile2Container);
    MiscUtil.UpdateVisibility(audioFile2Container, false);

    this.audioFile2Switch = (Switch) this.findViewById(R.id.swiAudioFile2);
    if(this.audioFile2Switch != null)
    {
      this.audioFile2Switch.setOnCheckedChangeListener(audioFileListener);
    }
    this.audioFile2Spinner = (NiceSpinner) this.findViewById(R.id.spnAudioFile2);
    this.audioFile2DelayPicker = (ScrollNumberPicker) this.findViewById(R.id.nupAudioFile2Delay);
    this.audioFile2CyclesPicker = (ScrollNumberPicker) this.findViewById(R.id.nupAudioFile2Cycles);

    audioFileSirenContainer = (LinearLayout) this.findViewById(R.id.audioFileSirenContainer);
    MiscUtil.UpdateVisibility(audioFileSirenContainer, false);

    audioFileSirenSwitch = (Switch) this.findViewById(R.id.swiAudioFileSiren);
    if(this.audioFileSirenSwitch != null)
    {
      this.audioFileSirenSwitch.setOnCheckedChangeListener(audioFileListener);
    }

    this.sirenSpinner = (NiceSpinner) this.findViewById(R.id.spnAudioFileSiren);
    sirenDelayPicker = (ScrollNumberPicker) findViewById(R.id.nupAudioFileSirenDelay);
    sirenCyclesPicker = (ScrollNumberPicker) findViewById(R.id.nupAudioFileSirenCycles);

    MiscUtil.UpdateVisibility(audioFilesLayout, false);

    whiteLightLayout = (RelativeLayout) findViewById(R.id.whiteLightLayout);
    lightModeSpinner = (NiceSpinner) findViewById(R.id.spnLightMode);
    whiteLightContainer = (LinearLayout) this.findViewById(R.id.whiteLightContainer);
    MiscUtil.UpdateVisibility(whiteLightContainer, false);

    whiteLightSwitch = (Switch) this.findViewById(R.id.swiWhiteLight);
    if(whiteLightSwitch != null)
    {
      whiteLightListener = new SwitchWhiteLightListener(this);
      whiteLightSwitch.setOnCheckedChangeListener(whiteLightListener);
    }
    this.whiteLightDelayPicker = (ScrollNumberPicker) findViewById(R.id.nupWhiteLightDelay);
    this.whiteLightDurationPicker = (ScrollNumberPicker) findViewById(R.id.nupWhiteLightDuration);
    MiscUtil.UpdateVisibility(whiteLightLayout, false);

    this.recordLayout = (RelativeLayout) this.findViewById(R.id.recordLayout);
    if(this.recordLayout != null)
    {
      this.recordLayout.setVisibility(View.GONE);
    }

    this.recordContainer = this.findViewById(R.id.recordContainer);
    this.recordSwitch = (Switch) this.findViewById(R.id.swiRecord);
    this.recordLatchPicker = (ScrollNumberPicker) this.findViewById(R.id.nupRecordLatch);
    this.preAlarmPicker = (ScrollNumberPicker) findViewById(R.id.nupPreAlarm);

    if(recordSwitch != null)
    {
      recordListener = new SwitchRecordListener(this);
      recordSwitch.setOnCheckedChangeListener(recordListener);
    }
    this.recordStreamButton = (LinearButtonLayout) this.findViewById(R.id.btlRecordStream);
    if(this.recordStreamButton != null)
    {
      this.recordStreamListener = new SwitchRecordingStreamClickListener(this);
      this.recordStreamButton.setOnClickListener(this.recordStreamListener);
    }
    this.editRegionsButton = (ImageButton) this.findViewById(R.id.imbEditRegions);
    if(this.editRegionsButton != null)
    {
      this.editRegionsListener = new EditRegionsClickListener(this);
      this.editRegionsButton.setOnClickListener(this.editRegionsListener);
    }
    ImageButton editScheduleButton = (ImageButton) this.findViewById(R.id.imbEditSchedule);
    if(editScheduleButton != null)
    {
      this.editScheduleListener = new EditScheduleClickListener(this);
      editScheduleButton.setOnClickListener(this.editScheduleListener);
    }

    this.regionsLayout = this.findViewById(R.id.regionsLayout);

    this.regionListLayout = (ViewGroup) this.findViewById(R.id.regionListLayout);

    this.streamBusyLayout = (BusyLayout) this.findViewById(R.id.bulStream);
    this.loginBusyLayout = (BusyLayout) this.findViewById(R.id.bulLogin);

    this.videoContainer = (DefaultVideoContainer) this.findViewById(R.id.videoContainer);
    this.regionsContainer = (RelativeLayout) this.findViewById(R.id.regionsContainer);

    this.sensitivitySeekBar = (SeekBar) this.findViewById(R.id.sebSensitivity);
    this.thresholdSeekBar = (SeekBar) this.findViewById(R.id.sebTreshold);

    this.sensitivityNumberText = (CustomTextView) this.findViewById(R.id.txtSensitivityNumber);
    this.thresholdNumberText = (CustomTextView) this.findViewById(R.id.txtTresholdNumber);

    {
      ImageButton regionUp = (ImageButton) this.findViewById(R.id.imbRegionUp);
      ImageButton regionDown = (ImageButton) this.findViewById(R.id.imbRegionDown);

      this.regionChangeListener = new RegionChangeListener(this);
      if(regionUp != null)
        regionUp.setOnClickListener(this.regionChangeListener);
      if(regionDown != null)
        regionDown.setOnClickListener(this.regionChangeListener);
    }

    this.scheduleLayout = (RelativeLayout) this.findViewById(R.id.scheduleLayout);

    this.schedulesContainer = (LinearLayout) this.findViewById(R.id.schedulesContainerLayout);
    this.dayText = (TextView) this.findViewById(R.id.txtDay);

    // The row and day listeners are created once here and reused each time setScheduleDay rebuilds
    // the rows.
    this.scheduleRowListener = new ScheduleRowOnClickListener(this);
    this.scheduleDayListener = new ScheduleDayClickListener(this);

    final ImageButton imbLeftDay = (ImageButton) this.findViewById(R.id.imbLeftDay);
    if(imbLeftDay != null)
    {
      imbLeftDay.setOnClickListener(this.scheduleDayListener);
    }
    final ImageButton imbRightDay = (ImageButton) this.findViewById(R.id.imbRightDay);
    if(imbRightDay != null)
    {
      imbRightDay.setOnClickListener(this.scheduleDayListener);
    }

    ptzLayout = (RelativeLayout) findViewById(R.id.ptzLayout);
    ptzIndexLayout = (RelativeLayout) findViewById(R.id.ptzIndexLayout);

    ptzTypeSpinner = (NiceSpinner) findViewById(R.id.cusPTZType);
    ptzIndexSpinner = (NiceSpinner) findViewById(R.id.cusPTZIndex);

    if(ptzTypeSpinner != null)
    {
      ptzTypeListener = new PTZTypeSelectedListener(this);
      ptzTypeSpinner.setOnSpinnerItemSelectedListener(ptzTypeListener);
    }

    MiscUtil.UpdateVisibility(ptzLayout, false);
    MiscUtil.UpdateVisibility(ptzIndexLayout, false);

    this.queryProgress = (ProgressBar) this.findViewById(R.id.prbQueryData);

    this.landscape = this.isLandscape();
    ViewUtil.AutoGenerateViewIds(view);
  }

  /**
   * Every resume starts a new login task, which then queries data or restarts the region video.
   * onPause cancels it.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    this.loginTask = new LoginTask(this);
    this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
  }

  /**
   * On a "Login" action the video and both tasks are stopped and the current login is cancelled or
   * logged out. false is returned for every action, including Login.
   */
  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean intercept(@NonNull String action, @Nullable String data)
  {
    switch(action)
    {
      case "Login":
        if(this.regionEditing)
        {
          this.stopVideo();
        }

        if(this.queryDataTask != null)
        {
          this.queryDataTask.cancel(false);
          this.queryDataTask = null;
        }

        if(this.loginTask != null)
        {
          this.loginTask.cancel(false);
          this.loginTask = null;
        }

        DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
        if(login != null)
        {
          if(login.isLoggingIn())
          {
            login.cancelLogin();
          }
          if(login.isLoggedIn())
          {
            login.logOut();
          }
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * Back is always handled here. Region editing is left first, then schedule editing, then an open
   * save dialog; after that the fragment either asks to save changes or navigates back itself.
   */
  @Override
  public boolean onBackKeyPressed()
  {
    if(this.regionEditing)
    {
      this.exitRegionEditMode();
      return true;
    }
    if(this.scheduleEditing)
    {
      this.exitScheduleEditMode();
      return true;
    }
    if(this.saveDialog != null && this.saveDialog.isSaveDialogShown())
    {
      this.saveBeforeExit = false;
      this.saveDialog.hideSaveDialog();
      return true;
    }
    if(this.settings != null && this.settings.hasChanged(this))
    {
      this.saveBeforeExit = true;
      this.showSaveDialog();
    }
    else
    {
      this.invokeAction("GoBackwards");
    }
    return true;
  }

  /**
   * Stops the live video and cancels both tasks before pausing, so no task result arrives while
   * the fragment is not resumed.
   */
  @Override
  public void onPause()
  {
    if(this.regionEditing)
    {
      this.stopVideo();
    }
    if(this.saveDialog != null && this.saveDialog.isSaveDialogShown())
    {
      this.saveDialog.hideSaveDialog();
    }
    if(this.queryDataTask != null)
    {
      this.queryDataTask.cancel(false);
      this.queryDataTask = null;
    }
    if(this.loginTask != null)
    {
      this.loginTask.cancel(false);
      this.loginTask = null;
    }
    super.onPause();
  }

  /**
   * Disposes each weak listener held in a field and clears the field before the view hierarchy is
   * destroyed.
   */
  @Override
  public void onDestroyView()
  {
    if(this.titlebarListener != null)
    {
      this.titlebarListener.dispose();
      this.titlebarListener = null;
    }
    if(this.audioFileListener != null)
    {
      this.audioFileListener.dispose();
      this.audioFileListener = null;
    }
    if(this.whiteLightListener != null)
    {
      this.whiteLightListener.dispose();
      this.whiteLightListener = null;
    }
    if(this.alarmOutListener != null)
    {
      this.alarmOutListener.dispose();
      this.alarmOutListener = null;
    }

    if(this.motionDetectionListener != null)
    {
      this.motionDetectionListener.dispose();
      this.motionDetectionListener = null;
    }
    if(this.recordListener != null)
    {
      this.recordListener.dispose();
      this.recordListener = null;
    }

    if(this.editRegionsListener != null)
    {
      this.editRegionsListener.dispose();
      this.editRegionsListener = null;
    }
    if(this.editScheduleListener != null)
    {
      this.editScheduleListener.dispose();
      this.editScheduleListener = null;
    }
    if(this.scheduleDayListener != null)
    {
      this.scheduleDayListener.dispose();
      this.scheduleDayListener = null;
    }

    if(this.saveDialogListener != null)
    {
      this.saveDialogListener.dispose();
      this.saveDialogListener = null;
    }

    if(this.recordStreamListener != null)
    {
      this.recordStreamListener.dispose();
      this.recordStreamListener = null;
    }

    if(this.regionChangeListener != null)
    {
      this.regionChangeListener.dispose();
      this.regionChangeListener = null;
    }

    if(this.sensitivityListener != null)
    {
      this.sensitivityListener.dispose();
      this.sensitivityListener = null;
    }
    if(this.thresholdListener != null)
    {
      this.thresholdListener.dispose();
      this.thresholdListener = null;
    }
    if(this.ptzTypeListener != null)
    {
      this.ptzTypeListener.dispose();
      this.ptzTypeListener = null;
    }
    super.onDestroyView();
  }

  /**
   * Acts only when the orientation really changed: the cached flag is flipped and the region
   * overlay is re-laid to the new video size.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if(this.landscape != this.isLandscape())
    {
      this.landscape = !this.landscape;
      this.refreshCamOverlays();
    }
  }

  @Override
  public void onCamConnectSuccess()
  {
  }

  @Override
  public void onCamConnectFailed()
  {
    if(this.streamBusyLayout != null)
    {
      this.streamBusyLayout.setBusy(false);
    }
  }

  @Override
  public void onCamConnectionLost()
  {
    if(this.streamBusyLayout != null)
    {
      this.streamBusyLayout.setBusy(false);
    }
  }

  /**
   * The first picture means the video size is now known, so the overlays are re-laid to match it.
   */
  @Override
  public void onCamFirstPictureReceived()
  {
    if(this.streamBusyLayout != null)
    {
      this.streamBusyLayout.setBusy(false);
    }

    this.refreshCamOverlays();
  }

  @Override
  public void onCamLoginFailed()
  {
    if(this.streamBusyLayout != null)
    {
      this.streamBusyLayout.setBusy(false);
    }
  }

  @Override
  public void onCamRequestStart()
  {
    if(this.streamBusyLayout != null)
    {
      this.streamBusyLayout.setBusy(true);
    }
  }

  public final void showHelpDialog()
  {
    VideoDialog.ShowDialog();
  }

  public final void showSaveDialog()
  {
    if(this.saveDialog != null)
    {
      this.saveDialog.showSaveDialog();
    }
  }

  /**
   * Any earlier stream is stopped first. The new view plays the sub stream with its aspect ratio
   * kept and reports its events back to this fragment.
   */
  public final void startVideo()
  {
    this.stopVideo();

    if(this.videoContainer != null)
    {
      this.camView = new IPCSingleCamView(this.getContext(), false, false, false, false);
      this.camView.setSubStream(true);
      this.camView.setKeepAspect(true);
      this.videoContainer.addView((CamView) this.camView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.camView.setCamEventListener(this);
      this.camView.start();
    }
  }

  /**
   * Switches to the region editor. It builds one MotionView per region from the model's masks,
   * shows region 0 with its slider values, and starts live video behind it.
   */
  public final void enterRegionEditMode()
  {
    if(this.regionEditing || this.settings == null)
    {
      return;
    }

    this.regionEditing = true;

    if(this.titleBar != null)
    {
      this.titleBar.setSaveButtonVisible(false);
    }

    if(this.normalLayout != null)
    {
      this.normalLayout.setVisibility(View.GONE);
    }

    final int regionCount = this.settings.getEditedRegions().getRegionCount();
    if(this.regionListLayout != null)
    {
      // Every entry in the region list is first disabled and deactivated; the loop below enables
      // only the first regionCount entries.
      for(int i = 0; i < this.regionListLayout.getChildCount(); i++)
      {
        View child = this.regionListLayout.getChildAt(i);
        if(child != null)
        {
          child.setEnabled(false);
          child.setActivated(false);
        }
      }

      if(regionCount > 0)
      {
        this.settings.getEditedRegions().setCurrentIndex(0);
        this.setRegionIndex(0);
      }

      this.regionViews = new MotionView[regionCount];
      if(this.regionsContainer != null)
      {
        this.regionsContainer.removeAllViews();

        for(int i = 0; i < regionCount; i++)
        {
          View child = this.regionListLayout.getChildAt(i);
          if(child != null)
          {
            child.setEnabled(true);
          }

          // Each view uses the same 22 by 18 grid that applySettings gives the settings model, and
          // its colour comes from STATUS_COLORS by region number.
          this.regionViews[i] = new MotionView(this.getContext());
          this.regionViews[i].setColumns(22);
          this.regionViews[i].setRows(18);
          byte[][] region = this.settings.getEditedRegions().getMask(i);
          this.regionViews[i].setRegion(region);
          this.regionViews[i].setBackgroundColor(Color.TRANSPARENT);
          this.regionViews[i].setForeColor(this.getResources().getColor(IpcMotionFragment.STATUS_COLORS[i]));

          if(this.settings.getEditedRegions().getCurrentIndex() == i)
          {
            this.regionsContainer.addView(this.regionViews[i], RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
          }
        }
      }
    }

    if(this.sensitivitySeekBar != null)
    {
      this.sensitivityListener = new SensitivityOnSeekBarChangeListener(this);
      this.sensitivitySeekBar.setOnSeekBarChangeListener(this.sensitivityListener);
      this.sensitivitySeekBar.setProgress(this.settings.getEditedRegions().getSensitivity());
    }
    if(this.thresholdSeekBar != null)
    {
      this.thresholdListener = new ThresholdOnSeekBarChangeListener(this);
      this.thresholdSeekBar.setOnSeekBarChangeListener(this.thresholdListener);
      this.thresholdSeekBar.setProgress(this.settings.getEditedRegions().getThreshold());
    }

    if(this.regionsLayout != null)
    {
      this.regionsLayout.setVisibility(View.VISIBLE);
    }

    if(this.titleBar != null)
    {
      this.titleBar.setText(R.string.recognition_regions);
      this.titleBar.setHelpButtonVisible(true);
    }

    this.startVideo();
  }

  public final void stopVideo()
  {
    if(this.videoContainer != null)
    {
      CamView cam = this.videoContainer.getCamView();
      if(cam != null)
      {
        cam.stop();
        cam.clear();
      }
      this.videoContainer.clear();
    }
  }

  /**
   * Writes the slider values into the current region and copies every region's mask back into the
   * model before stopping the video and restoring the normal layout.
   */
  public final void exitRegionEditMode()
  {
    if(!this.regionEditing)
    {
      return;
    }
    this.regionEditing = false;

    if(this.settings != null && this.settings.getEditedRegions() != null)
    {
      if(this.sensitivitySeekBar != null)
      {
        this.settings.getEditedRegions().setSensitivity(this.sensitivitySeekBar.getProgress());
      }
      if(this.thresholdSeekBar != null)
      {
        this.settings.getEditedRegions().setThreshold(this.thresholdSeekBar.getProgress());
      }
      for(int i = 0; i < this.regionViews.length; i++)
      {
        this.settings.getEditedRegions().setMask(i, this.regionViews[i].getRegion());
      }
    }

    this.stopVideo();

    if(this.normalLayout != null)
    {
      this.normalLayout.setVisibility(View.VISIBLE);
    }

    if(this.regionsLayout != null)
    {
      this.regionsLayout.setVisibility(View.GONE);
    }

    if(this.titleBar != null)
    {
      this.titleBar.setText(R.string.motion_rec);
      this.titleBar.setSaveButtonVisible(true);
      this.titleBar.setHelpButtonVisible(false);
    }
  }

  /**
   * Opens the schedule editor on day 1. The row container is empty at this point, since
   * exitScheduleEditMode removes all rows, so setScheduleDay saves nothing and just draws day 1.
   */
  public final void enterScheduleEditMode()
  {
    if(this.scheduleEditing || this.settings == null)
    {
      return;
    }
    this.scheduleEditing = true;

    if(this.titleBar != null)
    {
      this.titleBar.setSaveButtonVisible(false);
    }

    if(this.normalLayout != null)
    {
      this.normalLayout.setVisibility(View.GONE);
    }

    this.scheduleDayIndex = 1;
    this.setScheduleDay(1);

    if(this.scheduleLayout != null)
    {
      this.scheduleLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Saves the rows of the shown day into the model, using each row's enabled state, then removes
   * the rows. An end time of 23:59 is stored as 24:00, as in setScheduleDay.
   */
  public final void exitScheduleEditMode()
  {
    if(!this.scheduleEditing)
    {
      return;
    }

    if(this.schedulesContainer != null)
    {
      SchedulesDataSet currentDay = this.settings.getEditedSchedules()[this.scheduleDayIndex];
      for(int i = 0; i < this.schedulesContainer.getChildCount(); i++)
      {
        View child = this.schedulesContainer.getChildAt(i);
        if(child instanceof SimpleScheduleRow)
        {
          boolean enabled = child.isEnabled();
          SimpleScheduleRow row = (SimpleScheduleRow) child;
          int sh = row.getHourFrom(), sm = row.getMinuteFrom();
          currentDay.setStartHour(i, sh);
          currentDay.setStartMin(i, sm);
          int eh = row.getHourTo(), em = row.getMinuteTo();
          if(em == 59 && eh == 23)
          {
            eh = 24;
            em = 0;
          }
          currentDay.setEnabled(i, enabled);
          currentDay.setEndHour(i, eh);
          currentDay.setEndMin(i, em);
        }
      }
      this.schedulesContainer.removeAllViews();
    }

    this.scheduleEditing = false;

    if(this.normalLayout != null)
    {
      this.normalLayout.setVisibility(View.VISIBLE);
    }

    if(this.scheduleLayout != null)
    {
      this.scheduleLayout.setVisibility(View.GONE);
    }

    if(this.titleBar != null)
    {
      this.titleBar.setSaveButtonVisible(true);
    }
  }

  /**
   * Starts a query only if none is running. channel is reset to 0, and motionInfo is cleared so
   * LoginTask treats the data as not yet loaded until the new query succeeds.
   */
  public final void queryData()
  {
    if(this.queryRunning.compareAndSet(false, true))
    {
      this.channel = 0;
      this.motionInfo = null;
      this.queryDataTask = new QueryDataTask(this, this.queryRunning);
      this.queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }
  }

  /**
   * Builds the settings model from the last query and pushes every value into the views. Checked
   * states are set silently so the switch listeners do not fire while filling.
   */
  public final void applySettings()
  {
    if(this.recordInfo == null || this.motionInfo == null)
    {
      this.settings = null;
    }
    else
    {
      // detection grid of 22 columns and 18 rows
      this.settings = new MotionSettings(this.motionInfo, this.recordInfo, 22, 18, this.linkConfig, this.audioFiles, ptzType);
      if(this.motionSwitch != null)
      {
        this.motionSwitch.setCheckedSilently(this.settings.isMotionEnabled());
        this.motionSwitch.setEnabled(true);
      }
      MiscUtil.UpdateVisibility(this.motionContainer, this.settings.isMotionEnabled());
      MiscUtil.UpdateVisibility(this.recordLayout, this.settings.isMotionEnabled());
      MiscUtil.UpdateEnabled(this.editRegionsButton, this.motionInfo.abDetectRegion);

      if(this.settings.hasAudioLinkFlag() && this.audioFile1Spinner != null)
      {
        this.audioFile1Spinner.setItems(CollectionsUtil.GetList(this.settings.getAudioFiles()));
      }
      if(this.settings.hasAudioLinkFlag() && this.audioFile2Spinner != null)
      {
        this.audioFile2Spinner.setItems(CollectionsUtil.GetList(this.settings.getAudioFiles()));
      }
      if(this.settings.hasAudioLinkFlag() && this.settings.hasThirdAudio() && this.sirenSpinner != null)
      {
        this.sirenSpinner.setItems(CollectionsUtil.GetList(this.settings.getAudioFiles()));
      }

      if(this.settings.isLightConfigured() && this.lightModeSpinner != null)
      {
        this.lightModeSpinner.setItems(CollectionsUtil.GetList(new LightMode[]{LightMode.On, LightMode.Blinking}));
      }
      if(this.intervalPicker != null)
      {
        this.intervalPicker.setValue(this.settings.getEventLatch());
      }
      if(this.buzzerSwitch != null)
      {
        this.buzzerSwitch.setCheckedSilently(this.settings.isBeepEnabled());
      }
      if(this.uploadSwitch != null)
      {
        this.uploadSwitch.setCheckedSilently(this.settings.isMessageEnabled());
      }
      if(this.snapshotSwitch != null)
      {
        this.snapshotSwitch.setCheckedSilently(this.settings.isSnapshotEnabled());
      }
      if(this.emailSwitch != null)
      {
        this.emailSwitch.setCheckedSilently(this.settings.isMailEnabled());
      }

      if(this.logEntrySwitch != null)
      {
        MiscUtil.UpdateEnabled(this.logEntrySwitch, this.motionInfo.stuEventHandler.abLogEnable);
        this.logEntrySwitch.setCheckedSilently(this.settings.isLogEnabled());
      }

      if(this.recordSwitch != null)
      {
        this.recordSwitch.setCheckedSilently(this.settings.isRecordEnabled());
      }
      if(this.recordLatchPicker != null)
      {
        this.recordLatchPicker.setValue(this.settings.getRecordLatch());
      }
      if(this.preAlarmPicker != null)
      {
        this.preAlarmPicker.setValue(this.settings.getPreRecordTime());
      }
      // A stream type of 0 is shown as the main stream; any other value is shown as the sub
      // stream.
      this.setRecordStreamMain(this.settings.getStreamType() == 0);

      if(this.alarmOutSwitch != null)
      {
        this.alarmOutSwitch.setCheckedSilently(this.settings.isAlarmOutEnabled());
      }
      if(this.alarmOutLatchPicker != null)
      {
        this.alarmOutLatchPicker.setValue(this.settings.getAlarmOutLatch());
      }
      MiscUtil.UpdateVisibility(this.alarmOutContainer, this.settings.isAlarmOutEnabled());

      // PTZ type entries follow the device's capability: tours are only offered when ptzType is
      // TOUR. A saved tour type on a device without tours falls back to NONE.
      if(this.settings.isPtzLinkSupported())
      {
        if(ptzTypeSpinner != null)
        {
          if(this.ptzType == MotionSettings.PTZType.TOUR)
          {
            ptzTypeSpinner.setItems(new ArrayList<>(EnumSet.of(MotionSettings.PTZType.NONE, MotionSettings.PTZType.PRESETPOINT, MotionSettings.PTZType.TOUR)));
          }
          else if(this.ptzType == MotionSettings.PTZType.PRESETPOINT)
          {
            ptzTypeSpinner.setItems(new ArrayList<>(EnumSet.of(MotionSettings.PTZType.NONE, MotionSettings.PTZType.PRESETPOINT)));
          }

          if(!this.settings.isPtzLinkEnabled())
          {
            this.ptzTypeSpinner.setSelectedIndex(MotionSettings.PTZType.NONE.value);
          }
          else
          {
            if(this.settings.getPtzType() == MotionSettings.PTZType.PRESETPOINT.value || (this.settings.getPtzType() == MotionSettings.PTZType.TOUR.value && this.ptzType == MotionSettings.PTZType.TOUR))
            {
              this.ptzTypeSpinner.setSelectedIndex(this.settings.getPtzType());
            }
            else
            {
              this.ptzTypeSpinner.setSelectedIndex(MotionSettings.PTZType.NONE.value);
            }
          }
        }

        updatePtzIndexItems();
      }

      if(this.audioFile1Switch != null)
      {
        this.audioFile1Switch.setCheckedSilently(this.settings.isAudioEnabled1());
      }
      // The saved file is selected by its position in the spinner's items, found with indexOf.
      if(this.settings.getAudioFile1() != null && this.audioFile1Spinner != null)
      {
        List<?> items = this.audioFile1Spinner.getItems();
        if(items != null)
          this.audioFile1Spinner.setSelectedIndex(this.audioFile1Spinner.getItems().indexOf(this.settings.getAudioFile1()));
      }
      if(this.audioFile1DelayPicker != null)
      {
        this.audioFile1DelayPicker.setValue(this.settings.getAudioDelay1());
      }
      if(this.audioFile1CyclesPicker != null)
      {
        this.audioFile1CyclesPicker.setValue(this.settings.getAudioCycles1());
      }
      MiscUtil.UpdateVisibility(this.audioFile1Container, this.settings.isAudioEnabled1());

      if(this.audioFile2Switch != null)
      {
        this.audioFile2Switch.setCheckedSilently(this.settings.isAudioEnabled2());
      }
      if(this.settings.getAudioFile2() != null && this.audioFile2Spinner != null)
      {
        List<?> items = this.audioFile2Spinner.getItems();
        if(items != null)
          this.audioFile2Spinner.setSelectedIndex(this.audioFile2Spinner.getItems().indexOf(this.settings.getAudioFile2()));
      }
      if(this.audioFile2DelayPicker != null)
      {
        this.audioFile2DelayPicker.setValue(this.settings.getAudioDelay2());
      }
      if(this.audioFile2CyclesPicker != null)
      {
        this.audioFile2CyclesPicker.setValue(this.settings.getAudioCycles2());
      }
      MiscUtil.UpdateVisibility(this.audioFile2Container, this.settings.isAudioEnabled2());

      if(this.settings.hasThirdAudio())
      {
        if(this.audioFileSirenSwitch != null)
        {
          this.audioFileSirenSwitch.setCheckedSilently(this.settings.isAudioEnabled3());
        }

        if(this.settings.getAudioFile3() != null && this.sirenSpinner != null)
        {
          List<?> items = this.sirenSpinner.getItems();
          if(items != null)
            this.sirenSpinner.setSelectedIndex(this.sirenSpinner.getItems().indexOf(this.settings.getAudioFile3()));
        }

        if(this.sirenDelayPicker != null)
        {
          this.sirenDelayPicker.setValue(this.settings.getAudioDelay3());
        }

        if(this.sirenCyclesPicker != null)
        {
          this.sirenCyclesPicker.setValue(this.settings.getAudioCycles3());
        }

        MiscUtil.UpdateVisibility(this.audioFileSirenContainer, this.settings.isAudioEnabled3());
      }
      // The siren section is visible only when the settings report a third audio slot.
      MiscUtil.UpdateVisibility(this.audioFileSirenLayout, this.settings.hasThirdAudio());

      if(this.whiteLightSwitch != null)
      {
        this.whiteLightSwitch.setCheckedSilently(this.settings.isLightEnabled());
      }
      if(this.whiteLightDelayPicker != null)
      {
        this.whiteLightDelayPicker.setValue(this.settings.getLightDelay());
      }
      if(this.whiteLightDurationPicker != null)
      {
        this.whiteLightDurationPicker.setValue(this.settings.getLightDuration());
      }

      if(this.lightModeSpinner != null)
      {
        List<?> items = this.lightModeSpinner.getItems();
        if(items != null)
          this.lightModeSpinner.setSelectedIndex(this.lightModeSpinner.getItems().indexOf(this.settings.getLightMode()));
      }
      MiscUtil.UpdateVisibility(this.whiteLightContainer, this.settings.isLightEnabled());

      // Section visibility and scroll stops are recalculated last, after every switch has its
      // final checked state.
      this.updateMotionViews();
      this.refreshSwitches();

      if(this.saveDialog != null)
      {
        this.saveDialog.setVisibility(View.GONE); // hide and show again to refresh the dialog
        this.saveDialog.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * When motion detection is on, each detail container follows its switch and the visible sections
   * become snap stops of the scroll view. When it is off, an empty array is passed, so no stops
   * remain.
   */
  public final void refreshSwitches()
  {
    List<View> dependingViews = new ArrayList<>();
    if(this.motionSwitch.isChecked())
    {
      MiscUtil.UpdateVisibility(this.audioFile1Container, this.audioFile1Switch.isChecked());
      MiscUtil.UpdateVisibility(this.recordContainer, this.recordSwitch.isChecked());
      MiscUtil.UpdateVisibility(this.audioFile2Container, this.audioFile2Switch.isChecked());
      MiscUtil.UpdateVisibility(this.whiteLightContainer, this.whiteLightSwitch.isChecked());
      MiscUtil.UpdateVisibility(this.alarmOutContainer, this.alarmOutSwitch.isChecked());
      if(this.mainTile != null)
      {
        dependingViews.add(this.mainTile);
      }
      if(this.audioFilesLayout != null)
      {
        dependingViews.add(this.audioFilesLayout);
      }
      if(this.whiteLightLayout != null)
      {
        dependingViews.add(this.whiteLightLayout);
      }
      if(this.recordLayout != null)
      {
        dependingViews.add(this.recordLayout);
      }
      if(this.alarmOutLayout != null)
      {
        dependingViews.add(this.alarmOutLayout);
      }
      if(this.ptzLayout != null)
      {
        dependingViews.add(this.ptzLayout);
      }
    }
    if(this.scrollView != null)
    {
      this.scrollView.setStopViews(dependingViews.toArray(new View[0]));
      this.scrollView.forceLayout();
    }
  }

  /**
   * Re-lays attached region overlays to the current video size. Each one is removed and, 333 ms
   * later, added back centred at the video's width and height.
   */
  public final void refreshCamOverlays()
  {
    if(this.camView == null || this.settings == null)
    {
      return;
    }

    if(this.camView.isPlaying() && this.regionsContainer != null)
    {
      final int regionCount = this.settings.getRegionCount();
      for(int i = 0; i < regionCount; i++)
      {
        if(this.regionViews[i] != null && this.regionViews[i].isAttachedToWindow())
        {
          this.regionsContainer.removeView(this.regionViews[i]);
          this.postSafeDelayed(new WeakRunnable2<IpcMotionFragment, MotionView>(this, this.regionViews[i])
          {
            @Override
            public void run(@Nullable IpcMotionFragment reference, @Nullable MotionView regionView)
            {
              if(reference != null)
              {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.width = reference.camView.getVideoWidth();
                rlp.height = reference.camView.getVideoHeight();

                if(regionView != null && reference.recordContainer != null)
                {
                  reference.regionsContainer.addView(regionView, rlp);
                }
              }
            }
          }, 333);
        }
      }
    }
  }

  /**
   * Saves the rows of the day shown now (scheduleDayIndex before the update) into the model, then
   * draws the six slots of the new day from the model.
   */
  public final void setScheduleDay(int index)
  {
    if(this.schedulesContainer != null)
    {
      SchedulesDataSet currentDay = this.settings.getEditedSchedules()[this.scheduleDayIndex];
      for(int i = 0; i < this.schedulesContainer.getChildCount(); i++)
      {
        View child = this.schedulesContainer.getChildAt(i);
        if(child instanceof SimpleScheduleRow)
        {
          SimpleScheduleRow row = (SimpleScheduleRow) child;
          int sh = row.getHourFrom(), sm = row.getMinuteFrom();
          currentDay.setStartHour(i, sh);
          currentDay.setStartMin(i, sm);
          int eh = row.getHourTo(), em = row.getMinuteTo();
          // Like exitScheduleEditMode, this path stores an end time of 23:59 as 24:00. A row
          // showing 22:00–23:59 is saved as 22:00–24:00.
          if(em == 59 && eh == 23)
          {
            eh = 24;
            em = 0;
          }
          currentDay.setEnabled(i, child.isEnabled());
          currentDay.setEndHour(i, eh);
          currentDay.setEndMin(i, em);
        }
      }
    }

    this.scheduleDayIndex = index;

    if(this.dayText != null)
    {
      this.dayText.setText(Strings.GetDayOfWeek(index));
    }

    if(this.schedulesContainer != null)
    {
      this.schedulesContainer.removeAllViews();

      SchedulesDataSet currentDay = this.settings.getEditedSchedules()[this.scheduleDayIndex];
      // Each day has six schedule slots. A row's enabled state mirrors its slot's enabled flag,
      // and the save steps read it back through isEnabled.
      for(int i = 0; i < 6; i++)
      {
        SimpleScheduleRow row = new SimpleScheduleRow(
            this.getContext(),
            currentDay.getStartHour(i),
            currentDay.getStartMin(i),
            currentDay.getEndHour(i),
            currentDay.getEndMin(i)
        );
        row.setEnabled(currentDay.getEnabled(i));
        row.setOnClickListener(this.scheduleRowListener);
        this.schedulesContainer.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      }
    }
    SnapScrollView view = ViewUtil.GetParentViewInheriting(SnapScrollView.class, this.schedulesContainer);
    if(view != null)
    {
      view.forceLayout();
    }
  }

  /**
   * Updates the colour swatch and region name for the given index, both looked up in four-entry
   * arrays, so the index must be 0 to 3.
   */
  public final void setRegionIndex(int index)
  {
    this.regionIndex = index;

    if(this.regionsLayout != null)
    {
      View colorLayout = this.regionsLayout.findViewById(R.id.regionColorLayout);
      if(colorLayout != null)
      {
        colorLayout.setBackgroundColor(this.getResources().getColor(IpcMotionFragment.STATUS_COLORS[this.regionIndex]));
        colorLayout.postInvalidate();
      }
      MiscUtil.UpdateText(this.regionsLayout.findViewById(R.id.txtCurrentRegion), Strings.Get(IpcMotionFragment.REGION_NAMES[this.regionIndex]));
    }
  }

  /**
   * The tag keeps the current choice for SwitchRecordingStreamClickListener. Text and icon
   * children are switched to match it.
   */
  public final void setRecordStreamMain(boolean mainStream)
  {
    if(this.recordStreamButton != null)
    {
      this.recordStreamButton.setTag(mainStream);

      for(int i = 0; i < this.recordStreamButton.getChildCount(); i++)
      {
        View child = this.recordStreamButton.getChildAt(i);
        if(child instanceof TextView)
          ((TextView) child).setText(Strings.Get(mainStream ? R.string.mainstream : R.string.substream));
        if(child instanceof ImageView)
          ((ImageView) child).setImageResource(mainStream ? R.drawable.mainstream : R.drawable.substream);
      }
    }
  }

  /**
   * Motion and record sections follow the motion switch, and alarm-out, audio and white light also
   * need the matching setting. The PTZ section depends only on PTZ link support, not on the
   * switch.
   */
  public final void updateMotionViews()
  {
    if(this.motionSwitch == null)
    {
      return;
    }

    MiscUtil.UpdateVisibility(this.motionContainer, this.motionSwitch.isChecked());
    MiscUtil.UpdateVisibility(this.recordLayout, this.motionSwitch.isChecked());
    if(this.settings != null)
    {
      MiscUtil.UpdateVisibility(this.alarmOutLayout, this.motionSwitch.isChecked() && this.settings.isAlarmOutLinked());
      MiscUtil.UpdateVisibility(this.audioFilesLayout, this.motionSwitch.isChecked() && this.settings.hasAudioLinkFlag());
      MiscUtil.UpdateVisibility(this.whiteLightLayout, this.motionSwitch.isChecked() && this.settings.isLightConfigured());
      MiscUtil.UpdateVisibility(this.ptzLayout, this.settings.isPtzLinkSupported());
    }
  }

  /**
   * Fills the index spinner with the enabled presets or tours. The stored PTZ parameter is 1-based
   * and counts positions in this filtered list, not each entry's own index: a parameter of 2 with
   * three enabled entries selects position 1.
   */
  public final void updatePtzIndexItems()
  {
    if(this.ptzTypeSpinner == null)
    {
      return;
    }

    if(this.ptzIndexSpinner != null)
    {
      if(this.ptzTypeSpinner.getSelectedIndex() == MotionSettings.PTZType.PRESETPOINT.value)
      {
        List<String> items = new ArrayList<>();
        if(this.presetPoints == null || this.presetPoints.size() <= 0)
        {
          this.presetPoints = null;
        }
        else
        {
          for(CamView.PresetPoint point : this.presetPoints)
          {
            if(point.isEnabled())
            {
              if(point instanceof CamView.NamedPresetPoint)
                items.add(((CamView.NamedPresetPoint) point).getName());
              else
                items.add(Strings.Get(R.string.preset_position) + point.getIndex());
            }
          }
          this.ptzIndexSpinner.setItems(items);
        }

        if(items.size() > 0)
        {
          if(1 <= this.settings.getPtzParam() && this.settings.getPtzParam() <= items.size())
          {
            this.ptzIndexSpinner.setSelectedIndex(this.settings.getPtzParam() - 1);
          }

          this.ptzIndexSpinner.setEnabled(true);
        }
        else
        {
          // With no enabled entries the list is set to null and a single placeholder item is
          // shown. PTZTypeSelectedListener checks that null to show its error toast.
          this.presetPoints = null;

          items = new ArrayList<>();
          items.add(Strings.Get(R.string.no_positions));
          this.ptzIndexSpinner.setItems(items);
        }
      }
      else if(this.ptzTypeSpinner.getSelectedIndex() == MotionSettings.PTZType.TOUR.value)
      {
        List<String> items = new ArrayList<>();
        if(this.tours == null || this.tours.size() <= 0)
        {
          this.tours = null;
        }
        else
        {
          for(CamView.Tour tour : this.tours)
          {
            if(tour.isEnabled())
            {
              if(tour instanceof CamView.NamedTour)
                items.add(((CamView.NamedTour) tour).getName());
              else
                items.add(Strings.Get(R.string.tour) + tour.getIndex());
            }
          }
          this.ptzIndexSpinner.setItems(items);
        }

        if(items.size() > 0)
        {
          if(1 <= this.settings.getPtzParam() && this.settings.getPtzParam() <= items.size())
          {
            this.ptzIndexSpinner.setSelectedIndex(this.settings.getPtzParam() - 1);
          }
          this.ptzIndexSpinner.setEnabled(true);
        }
        else
        {
          this.tours = null;
          items = new ArrayList<>();
          items.add(Strings.Get(R.string.no_tours));
          this.ptzIndexSpinner.setItems(items);
        }
      }
    }

    // The index row is visible for any PTZ type other than NONE.
    MiscUtil.UpdateVisibility(this.ptzIndexLayout, this.ptzTypeSpinner.getSelectedIndex() != MotionSettings.PTZType.NONE.value);
  }

  /**
   * Stores the channel, then starts a query unless one is already running.
   */
  public final void loadChannel(final int channel)
  {
    this.channel = channel;
    this.queryData();
  }
}
