/*
 * Shows the status screen for one sensor, whose id arrives in the fragment arguments.
 * buildSensorViews picks part views from the sensor's type properties, stacks them in a scrolling
 * layout and registers the editable ones with a saveable manager. If the sensor data provider is
 * not ready yet, a background task polls until it is and then rebuilds on the main thread. A
 * second task asks the device whether log history is enabled and inserts a logs part if so. Saving
 * goes through a dialog whose answers reach SaveClickListener, and onSave finishes the step once
 * the manager reports back; the nested listeners hold the fragment weakly and are disposed with
 * the view.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.threading.weak.view.WeakOnTouchListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ISaveable;
import de.quadato.common.types.SaveableManager;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pir.BitmapScreenshotListener;
import de.quadato.lupusec.fragments.xt.pir.PirImagesPartView;
import de.quadato.lupusec.fragments.xt.sensoredit.GroupsPartView;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.sonos.SonosCache;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a child fragment that reports its save state to the parent through needsSave and
 * canInterceptBackPress, and as the combined save callback that the saveable manager calls with
 * onSave after saving.
 */
public class SensorStatusFragment extends LupusFragment implements FragmentInteraction.ChildFragment, ISaveable.CombinedSaveCallback {

    // Status
    public SensorStatusFragment.WaitForSensorsTask waitForSensorsTask = null;

    // Save handling, action buttons
    public SensorStatusFragment.FocusCatcherListener focusCatcher;
    /**
     * Created in onCreate, swapped for a fresh instance on every view teardown and disposed in
     * onDestroy, so it is null only after onDestroy; that is why every use checks it.
     */
    public SaveableManager saveableManager;
    public SensorStatusFragment.SaveClickListener saveClickListener;
    public CommonDialogView dialogView;
    /**
     * Set only by onBackKeyPressed when unsaved changes exist; a successful save then calls
     * onBackKeyPressed again to leave. A cancelled GoBack dialog or a failed save clears it.
     */
    public boolean leaveAfterSave;
    /**
     * Name of an action for invokeAction, kept while a ChangeChild save dialog is open and run
     * after a successful save or after declining; it is cleared before each invocation so it runs
     * once.
     */
    public String pendingAction;
    public String pendingActionParam;
    /**
     * False from saveAll until onSave arrives; while it is false, onBackKeyPressed consumes the
     * press without navigating.
     */
    public boolean canNavigate = true;
    /**
     * True only when onPause cancelled a running wait task, so onResume knows to rebuild and wait
     * again.
     */
    private boolean restartWaitOnResume;

    // Screenshot handling
    public BitmapScreenshotListener screenshotListener;

    // Images layout/dialog
    public SensorStatusFragment.PirImageDialogListener pirImageDialogListener;
    /**
     * Set only for PIR camera sensors; onPause dismisses its dialog and checks whether it was
     * shown.
     */
    public PirImagesPartView pirImagesView;

    /**
     * Three states: null means not asked yet, which makes buildSensorViews start the query task.
     * The task stores its result here, and type-specific layouts force it to false.
     */
    public Boolean logHistoryEnabled = null;
    public SensorStatusFragment.IsLogHistoryEnabledTask logHistoryTask = null;

    /**
     * Temporarily stores the orientation the images dialog was shown in, when the user leaves while it is shown.
     * Is null if there is nothing to restore.
     */
    public Boolean orientationToRestore;
    /**
     * Landscape flag recorded when the images dialog is shown; it is compared with the current
     * orientation on dismiss and copied into orientationToRestore when the user leaves.
     */
    public boolean dialogLandscape;

    /**
     * Read from the "SENSORID" argument in onCreateView and used as the key for the data provider
     * and for every part view.
     */
    public String sensorId;

    // Helper and listeners
    public final ObservableBoolean observableState = new ObservableBoolean();
    public SensorStatusFragment.TitlebarListener titlebarListener;
    public SensorStatusFragment.ScrollUpRunnable scrollUpRunnable;
    /**
     * All EditTexts found under contentLayout after a build; hideKeyboards walks this list. It is
     * cleared when the view is destroyed.
     */
    public ReadOnlyCollection<EditText> editTexts;
    public BusyLayout busyLayout;
    public SnapScrollView scrollView;
    public SonosCache sonosCache;

    /**
     * Builds a new params object for each part, because every child needs its own: full width,
     * height wrapping the content, side margins of default_margin, a top margin of 3.5 dp
     * converted to pixels, and no bottom margin.
     */
    public final LinearLayout.LayoutParams createPartLayoutParams()
    {
        int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        int marginTop = ViewUtil.DpToPx(getContext(), 3.5F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, marginTop, padding, 0);
        return layoutParams;
    }

    /**
     * "Common" children and their listeners
     */
    public LinearLayout contentLayout;

    /**
     * Stores the id under "SENSORID", the same key onCreateView reads back.
     */
    public static SensorStatusFragment newInstance(String sensorId)
    {
        SensorStatusFragment detailFragment = new SensorStatusFragment();

        final Bundle args = new Bundle();
        args.putString("SENSORID", sensorId);
        detailFragment.setArguments(args);

        return detailFragment;
    }

    //region Overrides

    @Override
    public boolean canDelete()
    {
        // The screen never offers deletion, which matches the empty dispatchDelete below.
        return false;
    }

    /**
     * @return True, if unsaved values exist, this fragment has a parent fragment and no save dialog is shown.
     */
    @Override
    public boolean canInterceptBackPress()
    {
        //noinspection SimplifiableIfStatement
        return saveableManager != null && saveableManager.needsSaving() && this.getParentFragment() != null && !dialogView.isSaveDialogShown();
    }

    /**
     * @return True, if saveable values are changed and not yet saved, and no save dialog is shown.
     */
    @Override
    public boolean needsSave()
    {
        //noinspection SimplifiableIfStatement
        if (saveableManager == null || !saveableManager.needsSaving() || dialogView == null || dialogView.isSaveDialogShown())
            return false;

        return true;
    }

    /**
     * Saving is always allowed; whether anything is pending is decided by needsSave.
     */
    @Override
    public boolean canSave()
    {
        return  true;
    }

    @Override
    public void dispatchSave()
    {
        showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
    }

    /**
     * A non-null method name opens a ChangeChild dialog and keeps the action, so confirming saves
     * first and onSave then runs the action. A null name clears any old action and acts like a
     * plain save click.
     */
    @Override
    public void dispatchSave(String methodName, @Nullable String actionParameter)
    {
        if (methodName != null) {
            pendingAction = methodName;
            pendingActionParam = actionParameter;
            showSaveDialog(CommonDialogView.SavePurpose.ChangeChild);
        }
        else {
            pendingAction = null;
            pendingActionParam = null;
            showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
        }
    }

    /**
     * Does nothing, since canDelete returns false.
     */
    @Override
    public void dispatchDelete()
    { }

    /**
     * Re-entered from onSave after a successful leave-save and from onSaveChoice(false). The
     * decline handler calls it before hiding the dialog, so needsSave still sees the dialog shown,
     * returns false, and the press falls through to navigation instead of reopening the dialog.
     */
    @Override
    public boolean onBackKeyPressed()
    {
        if (needsSave()) {
            leaveAfterSave = true;
            showSaveDialog(CommonDialogView.SavePurpose.GoBack);
            return true;
        }
        else {
            // While a save is running, the press is consumed so the user cannot leave mid-save.
            if (canNavigate)
                return super.onBackKeyPressed();
            else
                return true;
        }
    }

    //endregion

    // Lifecycle
    //=============================================================================================

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created per fragment rather than per view, so it outlives view recreation; onDestroyView
        // replaces it with a fresh one.
        saveableManager = new SaveableManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments are read on every view creation, so sensorId is set before onViewCreated
        // builds the parts.
        Bundle bundle = this.getArguments();
        if(bundle != null)
            sensorId = bundle.getString("SENSORID");

        // Not attached to the container here; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.sensor_status_screen, container, false);
    }

    /**
     * Releases the saveable manager and the Sonos cache.
     */
    @Override
    public void onDestroy()
    {
        // The Sonos cache belongs to the fragment, not the view, so it is released here and not in
        // onDestroyView(). The saveable manager is renewed with each view and released here.
        if (saveableManager != null) {
            saveableManager.dispose();
            saveableManager = null;
        }

        if (sonosCache != null) {
            sonosCache.dispose();
            sonosCache = null;
        }

        super.onDestroy();
    }

    /**
     * Each weak listener is disposed so it stops reaching this fragment after the views go away.
     * The manager is disposed and replaced so the parts of the old view are not saved, and the
     * next build registers into an empty manager.
     */
    @Override
    public void onDestroyView()
    {
        if (screenshotListener != null) {
            screenshotListener.dispose();
            screenshotListener = null;
        }

        if (pirImageDialogListener != null) {
            pirImageDialogListener.dispose();
            pirImageDialogListener = null;
        }

        if (focusCatcher != null) {
            focusCatcher.dispose();
            focusCatcher = null;
        }

        if (saveClickListener != null) {
            saveClickListener.dispose();
            saveClickListener = null;
        }

        if (titlebarListener != null) {
            titlebarListener.dispose();
            titlebarListener = null;
        }

        if (scrollUpRunnable != null) {
            scrollUpRunnable.dispose();
            scrollUpRunnable = null;
        }

        editTexts = null;
        // onViewCreated builds the new view itself, so a restart flag from the old view must not
        // carry over into onResume.
        restartWaitOnResume = false;

        if (saveableManager != null) {
            saveableManager.dispose();
            saveableManager = new SaveableManager();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The wait task is cancelled on pause. onResume() restarts it.
        if (waitForSensorsTask != null) {
            waitForSensorsTask.cancel(false);
            waitForSensorsTask = null;
            restartWaitOnResume = true;
        }
        // The dialog orientation is remembered only when the user is leaving; the dialog is then
        // dismissed in every case.
        if (isUserLeaving() && pirImagesView != null && pirImagesView.isDialogShown())
            orientationToRestore = dialogLandscape;
        if (pirImagesView != null)
            pirImagesView.dismissDialog();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // On tablets (not isMobile), an orientation that changed while away opens the sensor edit
        // screen. For example, a dialog shown in landscape (true) and a resume in portrait (false)
        // give true ^ false = true. The stored value is cleared either way.
        if (orientationToRestore != null) {
            if (!isMobile() && orientationToRestore ^ isLandscape())
                invokeAction("GotoSensorEdit", sensorId);
            orientationToRestore = null;
        }
        // Rebuilding only when no task exists avoids a second poller; buildSensorViews starts a
        // new wait task if the provider is still not ready.
        if (restartWaitOnResume && waitForSensorsTask == null) {
            restartWaitOnResume = false;
            buildSensorViews();
        }
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The scroll runnable, scroll view and content layout must be assigned before
        // buildSensorViews at the end, which reads all three.
        super.onViewCreated(view, savedInstanceState);

        scrollUpRunnable = new ScrollUpRunnable(this);

        scrollView = (SnapScrollView) findViewById(R.id.sensorEditScrollView);
        contentLayout = (LinearLayout) findViewById(R.id.scrollContent);

        // The dialog view is optional; without it no save listener is created, and showSaveDialog
        // does nothing.
        dialogView = (CommonDialogView) findViewById(R.id.cdvDialog);
        if (dialogView != null)
        {
            saveClickListener = new SaveClickListener(this);
            dialogView.setSaveListener(saveClickListener);
        }

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBar != null)
        {
            titlebarListener = new TitlebarListener(this);
            titleBar.setTitlebarCallback(titlebarListener);
        }

        busyLayout = (BusyLayout) findViewById(R.id.bulMain);

        // The busy layout was looked up just before, so a build that ends early can still clear
        // its busy state.
        buildSensorViews();
    }

    // Methods
    //=============================================================================================


    @SuppressLint("ClickableViewAccessibility")
    public final void buildSensorViews() {
        // When the provider is not ready, the wait task calls this method again on the main thread
        // once data exists; until then nothing is added and the busy state is left as it is.
        if (!SensorDataProvider.IsReady())
        {
            waitForSensorsTask = new SensorStatusFragment.WaitForSensorsTask(this);
            waitForSensorsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
            return;
        }

        // Try to find a PartView that fits best for displaying the sensor, by checking the SensorType.
        ISensorData data = SensorDataProvider.GetInstance().getById(sensorId);

        Context context = this.getContext();
        ArrayList<View> stopViews = new ArrayList<View>();

        // A missing context, sensor or layout skips all part views, but only a missing sensor
        // shows the removed placeholder. The busy state is still cleared and the view is scrolled
        // to the top.
        if (context == null || data == null || contentLayout == null) {
            if (data == null) {
                showRemovedSensorView();
            }

            if (busyLayout != null)
                busyLayout.setBusy(false);

            if (scrollView != null) {
                scrollView.setOnTouchListener(focusCatcher);
                scrollView.setStopViews(stopViews.toArray(new View[0]));
                scrollView.forceLayout();
                scrollView.scrollTo(0, 0); // call this at the very end!
            }

            // The runnable first runs 200 ms later and then re-posts itself every 50 ms until it
            // can scroll.
            if (scrollUpRunnable != null)
                postSafeDelayed(scrollUpRunnable, 200);

            return;
        }

        // Whether a type specific view replaces the generic sensor values view.
        boolean isSpecialSwitch = false;

        // The checks run in a fixed order, and the first match picks the main part. A thermostat
        // that is also switchable gets SwitchTempPartView and never reaches the switch branch.
        if (SensorType.ThermostatProperty.isOwnedBy(data)) {
            SwitchTempPartView stp = new SwitchTempPartView(context, data, observableState);
            contentLayout.addView(stp, createPartLayoutParams());
            stopViews.add(stp);
            isSpecialSwitch = true;
        } else if (SensorType.SwitchableProperty.isOwnedBy(data)) {
            // Switchable shutters get the shutter part; every other switchable sensor gets the
            // switch/dimmer part plus the optional extras below.
            if (SensorType.ShutterProperty.isOwnedBy(data)) {
                ShutterPartView sp = new ShutterPartView(getContext(), data);
                contentLayout.addView(sp, createPartLayoutParams());
                stopViews.add(sp);
            } else {
                SwitchDimmerPartView sdp = new SwitchDimmerPartView(getContext(), data);
                contentLayout.addView(sdp, createPartLayoutParams());
                stopViews.add(sdp);
                if (SensorType.SmartLightProperty.isOwnedBy(data)) {
                    HuePartView hp = new HuePartView(getContext(), data);
                    contentLayout.addView(hp, createPartLayoutParams());
                    stopViews.add(hp);
                }

                // The schedule part is added only for Zigbee sensors that are not door locks. It
                // is registered as saveable, and setListener(this) routes the manager's results to
                // onSave.
                if (!SensorType.DoorlockProperty.isOwnedBy(data) && SensorType.IsZigbee(data)) {
                    SchedulePartView schedulePartView = new SchedulePartView(getContext(), sensorId);
                    if (saveableManager != null) {
                        saveableManager.add(schedulePartView);
                        saveableManager.setListener(this);
                    }

                    contentLayout.addView(schedulePartView, createPartLayoutParams());
                    stopViews.add(schedulePartView);
                }
            }
            isSpecialSwitch = true;
        } else if (SensorType.PIRCameraProperty.isOwnedBy(data)) {
            // The screenshot listener must exist before the images part is used, because
            // PirImageDialogListener forwards its bitmaps to this field.
            screenshotListener = new BitmapScreenshotListener(this);

            PIRCameraPartView pcp = new PIRCameraPartView(getContext(), sensorId);
            pcp.setScreenshotListener(screenshotListener);
            contentLayout.addView(pcp, createPartLayoutParams());
            stopViews.add(pcp);

            pirImageDialogListener = new PirImageDialogListener(this);

            pirImagesView = new PirImagesPartView(getContext(), data);
            pirImagesView.setPirImageDialogListener(pirImageDialogListener);
            contentLayout.addView(pirImagesView, createPartLayoutParams());
            stopViews.add(pirImagesView);

            isSpecialSwitch = true;
        } else if (SensorType.SmartSpeakerProperty.isOwnedBy(data)) {
            // The speaker cache is created once per fragment and reused on rebuilds; onDestroy
            // disposes it.
            if (sonosCache == null) {
                sonosCache = new SonosCache(getContext());
            }
            SonosPartView sonosPartView = new SonosPartView(context, sensorId);
            sonosPartView.setCache(sonosCache);
            contentLayout.addView(sonosPartView, createPartLayoutParams());
            stopViews.add(sonosPartView);

            isSpecialSwitch = true;
        }

        // Sensors without a type-specific part show the generic values part at child index 0,
        // which is the position addLogsView inserts after.
        if (!isSpecialSwitch) {
            SensorValuesPartView svp = new SensorValuesPartView(context, data);
            contentLayout.addView(svp, createPartLayoutParams());
            stopViews.add(svp);

            // For door contacts and PIR sensors, a null flag starts the query task, which adds the
            // logs part later. A known TRUE adds it right away. Example: the values part is child
            // 0; after the insert the count is 2, so child 1 is the logs part and joins the stop
            // views.
            if (SensorType.DoorContactProperty.isOwnedBy(data) || SensorType.PIRProperty.isOwnedBy(data)) {
                if (logHistoryEnabled == null) {
                    logHistoryTask = new IsLogHistoryEnabledTask(this);
                    logHistoryTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, sensorId);
                } else if (logHistoryEnabled == Boolean.TRUE) {
                    addLogsView();
                    if (contentLayout.getChildCount() == 2)
                        stopViews.add(contentLayout.getChildAt(1));
                }
            }
        } else {
            logHistoryEnabled = false; // no need to query
        }

        // "More" sensor specific PartViews with ListItems to display/set information.
        if (SensorType.ThermostatProperty.isOwnedBy(data)) {
            // Thermostats get this saveable part in addition to SwitchTempPartView; registering it
            // lets unsaved thermostat edits drive needsSave.
            ThermostatPartView tpv = new ThermostatPartView(context, sensorId);
            stopViews.add(tpv);

            if (saveableManager != null) {
                saveableManager.add(tpv);
                saveableManager.setListener(this);
            }

            contentLayout.addView(tpv, createPartLayoutParams());
        }

        // Each history part appears only when the sensor has the property and its current reading
        // is non-null.
        if (SensorType.PowerMeasureProperty.isOwnedBy(data) && data.getPower() != null) {
            PowerConsumptionPartView pcp = new PowerConsumptionPartView(context, sensorId);
            contentLayout.addView(pcp, createPartLayoutParams());
            stopViews.add(pcp);
        }

        if (SensorType.TemperatureProperty.isOwnedBy(data) && data.getTemperature() != null) {
            TemperatureHistoryPartView thp = new TemperatureHistoryPartView(context, sensorId);
            contentLayout.addView(thp, createPartLayoutParams());
            stopViews.add(thp);
        }

        if (SensorType.HumidityMeasureProperty.isOwnedBy(data) && data.getHumidity() != null) {
            HumidityHistoryPartView hhp = new HumidityHistoryPartView(context, sensorId);
            contentLayout.addView(hhp, createPartLayoutParams());
            stopViews.add(hhp);
        }

        if (SensorType.RainfallMeasureProperty.isOwnedBy(data) && data.getRainfall() != null) {
            RainfallHistoryPartView rhp = new RainfallHistoryPartView(context, sensorId);
            contentLayout.addView(rhp, createPartLayoutParams());
            stopViews.add(rhp);
        }

        // for common stopViews list all groupTypes must be added
        if (SensorType.SmartSpeakerProperty.isOwnedBy(data)) {
            // Exactly one saveable groups part is added: the speaker-specific one for smart
            // speakers, the general GroupsPartView for everything else.
            SonosGroupsPartView sgpv = new SonosGroupsPartView(context, sensorId);
            stopViews.add(sgpv);

            if (saveableManager != null) {
                saveableManager.add(sgpv);
                saveableManager.setListener(this);
            }

            contentLayout.addView(sgpv, createPartLayoutParams());
        } else {
            GroupsPartView gpv = new GroupsPartView(context, sensorId);
            stopViews.add(gpv);

            if (saveableManager != null) {
                saveableManager.add(gpv);
                saveableManager.setListener(this);
            }

            contentLayout.addView(gpv, createPartLayoutParams());
        }

        // A trailing spacer sized by default_cellMargin closes the list and is the last stop view.
        Space space = new Space(getContext());
        contentLayout.addView(space, new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.default_cellMargin), LinearLayout.LayoutParams.MATCH_PARENT));
        stopViews.add(space);

        // Dispose the old weak listener before creating a new one.
        editTexts = ViewUtil.GetViewsInheritingRecursively(EditText.class, contentLayout);
        if (focusCatcher != null) {
            focusCatcher.dispose();
            focusCatcher = null;
        }

        // The edit texts were collected after every part was added, so this catcher's calls to
        // hideKeyboards reach all of them.
        focusCatcher = new SensorStatusFragment.FocusCatcherListener(this);

        if (busyLayout != null)
            busyLayout.setBusy(false);

        // scrollView (field) is set in onViewCreated
        if (scrollView != null) {
            scrollView.setOnTouchListener(focusCatcher);
            // Stop views are passed in the order the parts were added.
            scrollView.setStopViews(stopViews.toArray(new View[stopViews.size()]));
            scrollView.forceLayout();
            scrollView.scrollTo(0, 0); // call this at the very end!
        }

        if (scrollUpRunnable != null)
            postSafeDelayed(scrollUpRunnable, 200);
    }

    /**
     * Also called from IsLogHistoryEnabledTask after the build; with no context nothing is added.
     */
    public final void addLogsView() {
        Context context = getContext();
        if (context != null) {
            LogsPartView logs = new LogsPartView(context, sensorId);
            contentLayout.addView(logs, 1, createPartLayoutParams()); // dirty assumption that the reading view is child 0!
        }
    }

    /**
     * Null before the first build and after view teardown, in which case nothing happens; null
     * entries are skipped.
     */
    public final void hideKeyboards() {
        if (editTexts != null) {
            for (EditText e : editTexts)
                if (e != null)
                    hideKeyboard(e);
        }
    }

    /**
     * Shows the placeholder for a removed sensor, keeping its groups editable.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void showRemovedSensorView()
    {
        // Keeps a groups part, registered with the saveable manager, so group membership can still
        // be edited and saved for a sensor the provider no longer knows. Scrolling to the top is
        // left to the caller.
        List<View> stopViews = new ArrayList<View>();
        SensorRemovedPartView sensorRemovedPartView = new SensorRemovedPartView(getContext());
        contentLayout.addView(sensorRemovedPartView, createPartLayoutParams());
        stopViews.add(sensorRemovedPartView);

        GroupsPartView gpv = new GroupsPartView(getContext(), sensorId);
        contentLayout.addView(gpv, createPartLayoutParams());
        stopViews.add(gpv);
        if (saveableManager != null) {
            saveableManager.add(gpv);
            saveableManager.setListener(this);
        }

        // Dispose the old weak listener before creating a new one.
        editTexts = ViewUtil.GetViewsInheritingRecursively(EditText.class, contentLayout);
        if (focusCatcher != null) {
            focusCatcher.dispose();
            focusCatcher = null;
        }

        focusCatcher = new SensorStatusFragment.FocusCatcherListener(this);

        if (scrollView != null) {
            scrollView.setOnTouchListener(focusCatcher);
            // Uses the List overload of setStopViews, unlike the array passed in buildSensorViews.
            scrollView.setStopViews(stopViews);
            scrollView.forceLayout();
        }

        if (busyLayout != null)
            busyLayout.setBusy(false);
    }

    /**
     * Checks the save purpose and either saves all or goes back if denied saving was the last attempt.
     * Note that this is used only from the saveCallback, as a result from the save-dialog.<br />
     * To perform saving, only call (internal) {@link #showSaveDialog(CommonDialogView.SavePurpose)} for any SavePurpose
     *
     * @param allowSave Whether the user has accepted the save-dialog or not.
     */
    public final void onSaveChoice(boolean allowSave) {
        // Declining goes through onBackKeyPressed, which leaves because the dialog still counts as
        // shown at this point.
        if (allowSave)
            saveAll();
        else
            onBackKeyPressed();
    }

    // Actions and callbacks
    //=============================================================================================

    /**
     * Calls {@link #hideKeyboards()} and performs saving on all {@link ISaveable}s.
     * Note that the saveCallback only knows success and fail cases, the reason can differ.
     */
    public final void saveAll()
    {
        // Navigation stays blocked and the screen busy until the manager reports back through
        // onSave, which undoes both.
        hideKeyboards();
        canNavigate = false;

        if (busyLayout != null)
            busyLayout.setBusy(true);

        // The manager saves its registered parts and reports the combined outcome to onSave
        // through the listener set during the build.
        if (saveableManager != null)
            saveableManager.save();
    }

    /**
     * Shows the save dialog, with a specific text for the desired action.<br />
     * Final decisions are made upon it's response, so to save one must either call {@link #saveAll()},
     * or {@link #onBackKeyPressed()} for canceling.
     */
    public final void showSaveDialog(@Nullable CommonDialogView.SavePurpose savePurpose) {
        // Keyboards are hidden before the dialog appears, as they are before saving; the purpose
        // decides which answers SaveClickListener acts on.
        hideKeyboards();

        if (dialogView != null)
            dialogView.showSaveDialog(savePurpose);
    }

    /**
     * Used to invoke the next action after saving, if present, or to report a failed save.
     */
    @Override
    public void onSave(boolean wasSuccess, @Nullable String failReason) {
        // Navigation and the busy state are restored on both outcomes, before any follow-up runs.
        canNavigate = true;

        if (busyLayout != null)
            busyLayout.setBusy(false);

        if (wasSuccess) {
            if (saveableManager != null)
                saveableManager.reset();

            // After a successful save, leaving takes precedence over a pending action. The action
            // fields are cleared before invokeAction, so an action that leads back here cannot
            // replay them.
            if (leaveAfterSave)
                onBackKeyPressed();

            else if (pendingAction != null) {
                String methodName = pendingAction;
                String actionParameter = pendingActionParam;

                pendingAction = null;
                pendingActionParam = null;

                invokeAction(methodName, actionParameter);
            }
        }
        else {
            // Clearing the leave flag stops a later successful save from navigating away. A
            // non-blank reason is appended after CRLF, for example "timeout" gives the save_failed
            // text, then a line break, then timeout.
            leaveAfterSave = false;
            if (StringUtil.IsNullOrWhitespace(failReason))
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.save_failed));
            else
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.save_failed) + "\r\n" + failReason));
        }
    }

    /**
     * The listener for all clicks on the titleBar (callback interceptor).
     */
    public static class TitlebarListener extends WeakOnTitlebarClickListener<SensorStatusFragment> {

        // Constructors
        //----------------------------------------------------------------------

        public TitlebarListener(@NonNull SensorStatusFragment parent) {
            super(parent);
        }

        // interface OnTitlebarActionListener
        //------------------------------------------------------------------

        @Override
        public void onBackClick(@NonNull View source, @Nullable SensorStatusFragment parent) {
            // Back clicks go through onBackKeyPressed, so unsaved changes still prompt the dialog.
            if (parent != null)
                parent.onBackKeyPressed();
        }

        @Override
        public void onSaveClick(@NonNull View source, @Nullable SensorStatusFragment parent) {
            // A save click opens the dialog instead of saving directly; confirming it leads to
            // saveAll.
            if (parent != null)
                parent.showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
        }
    }

    /**
     * The listener class for the responses on the save dialog.
     */
    public static class SaveClickListener extends WeakCommonDialogSaveListener<SensorStatusFragment> {

        // Constructors
        //-------------------------------------------------------------

        public SaveClickListener(@NonNull SensorStatusFragment parent) {
            super(parent);
        }

        // interface CommonDialogView.CommonDialogSaveListener
        //-------------------------------------------------------------

        @Override
        public void confirmSave(@NonNull CommonDialogView source, @Nullable SensorStatusFragment parent, @NonNull CommonDialogView.SavePurpose purpose) {
            // SaveClick clears the leave flag and the pending action, so onSave does nothing
            // further after success. ChangeChild keeps the action for onSave to run. GoBack keeps
            // the leaveAfterSave flag set by onBackKeyPressed.
            if (parent != null) {
                switch (purpose) {
                    case SaveClick:
                        parent.leaveAfterSave = false;
                        // Note: The pendingAction can happen to never be set, like when coming back from a intermediate sub fragment.
                        parent.pendingAction = null;
                        parent.pendingActionParam = null;
                        // Always save
                        parent.saveAll();
                        break;

                    case ChangeChild:
                        // Always save
                        parent.saveAll();
                        break;

                    case GoBack:
                        parent.onSaveChoice(true);
                        break;
                }
            }

            // The dialog is hidden after handling, even when the fragment is gone.
            source.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView source, @Nullable SensorStatusFragment parent, @NonNull CommonDialogView.SavePurpose purpose) {
            // Declining GoBack leaves without saving, and declining ChangeChild discards the edits
            // and navigates. Declining a SaveClick only hides the dialog.
            if (parent != null) {
                switch (purpose) {
                    case GoBack:
                        parent.onSaveChoice(false);
                        break;

                    case ChangeChild:
                        // First, reset the saveable fields. Then execute the remaining (not saved) action to navigate further.
                        if (parent.saveableManager != null)
                            parent.saveableManager.reset();

                        // Invoke the pending action to trigger the expected navigation.
                        String pendingAction = parent.pendingAction;
                        // The values are copied and the fields cleared before invoking, so the
                        // action runs once even if it re-enters this fragment.
                        String pendingActionParam = parent.pendingActionParam;

                        parent.pendingAction = null;
                        parent.pendingActionParam = null;

                        parent.invokeAction(pendingAction, pendingActionParam);
                        break;
                }
            }

            source.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView source, @Nullable SensorStatusFragment parent, @NonNull CommonDialogView.SavePurpose purpose) {
            // A cancelled GoBack clears the leave flag so a later save stays on screen; a
            // cancelled ChangeChild drops the action. A cancelled SaveClick changes nothing.
            if (parent != null) {
                switch (purpose) {
                    case GoBack:
                        parent.leaveAfterSave = false;
                        break;

                    case ChangeChild:
                        // Will get lost otherwise.
                        parent.pendingAction = null;
                        parent.pendingActionParam = null;
                        break;
                }
            }

            source.hideSaveDialog();
        }
    }

    //region Save handling

    /**
     * Hides the keyboard of all EditTexts whenever the ScrollView is touched.
     * The touch itself is not consumed.
     */
    public static class FocusCatcherListener extends WeakOnTouchListener<SensorStatusFragment> {

        public FocusCatcherListener(@NonNull SensorStatusFragment parent) {
            super(parent);
        }

        @Override
        public boolean onTouch(@NonNull View view, @NonNull MotionEvent event, @Nullable SensorStatusFragment parent) {
            // The parent is null once the fragment has been collected; returning false lets the
            // scroll view handle the touch as usual.
            if (parent != null)
                parent.hideKeyboards();

            return false;
        }
    }

    /**
     * Scrolls the view back to the top once it is laid out and scrolled away from the top;
     * re-posts itself until then.
     */
    public static class ScrollUpRunnable extends WeakRunnable<SensorStatusFragment> {

        public ScrollUpRunnable(@NonNull SensorStatusFragment parent) {
            super(parent);
        }

        @Override
        public void run(@NonNull SensorStatusFragment parent) {
            // Scrolls only when the view is not mid-layout, has been laid out and is away from the
            // top; in every other case, including already being at the top, it posts itself again
            // after 50 ms.
            if (!parent.scrollView.isInLayout() && parent.scrollView.isLaidOut() && parent.scrollView.getScrollY() != 0) {
                if (parent.scrollView != null)
                    parent.scrollView.scrollTo(0, 0);
            }
            else {
                // Not finished yet, re-post it.
                parent.postSafeDelayed(this, 50);
            }
        }
    }

    //endregion

    //region Wait tasks

    /**
     * Used to wait for existent SensorData asynchronously.
     * If the data will be initialized sometime after receiving this fragment, just wait for it.
     */
    public static class WaitForSensorsTask extends SimpleAsyncTask<SensorStatusFragment, Void> {

        public WaitForSensorsTask(@Nullable SensorStatusFragment parent) {
            super(parent);
        }

        @Override
        public boolean runInBackground(@Nullable SensorStatusFragment parent, @NonNull Void... params) {
            // Polls every 250 ms. Because onPause cancels without interrupting, the loop notices
            // the cancel within one sleep.
            while (!SensorDataProvider.IsReady() && !this.isCancelled()) {
                SystemClock.sleep(250);
                Thread.yield();
            }

            // A cancelled wait returns false, so runOnMainThread builds nothing.
            return !this.isCancelled();
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable SensorStatusFragment parent) {
            if (!result || parent == null)
                return;

            // The field is cleared before rebuilding, so the build may start a fresh task, and
            // onResume's null check stays accurate.
            parent.waitForSensorsTask = null;
            parent.buildSensorViews();
        }
    }

    /**
     * Asks the device settings whether the log history is enabled for the given sensor id.
     */
    public static class IsLogHistoryEnabledTask extends SimpleAsyncTask<SensorStatusFragment, String> {

        public IsLogHistoryEnabledTask(@Nullable SensorStatusFragment parent) {
            super(parent);
        }

        @Override
        public boolean runInBackground(@Nullable SensorStatusFragment parent, @NonNull String... params) {
            // Exactly one non-null sensor id and an active user are required; otherwise the result
            // is false.
            UserProfile profile = ProfilesManager.GetActiveUser();
            if (parent == null || profile == null || params.length != 1 || params[0] == null)
                return false;

            String result = null;

            // Both paths request deviceEditGet with the URL-encoded id; for example, an id of "a
            // b" becomes "a+b". P2P profiles send through XMPP, the others make an HTTP GET with
            // basic auth and an X-Token header.
            if (profile.isP2P())
                result = XMPPAdapter.TrySend(profile, "/action/deviceEditGet", "id=" + URLEncoder.encode(params[0]));
            else {
                Uri requestUri = Uri.TryParse(profile.buildUri("/action/deviceEditGet?id=" + URLEncoder.encode(params[0])));
                if (requestUri  != null) {
                    HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Get, requestUri);
                    request.getCredentials().setAuthMethod(AuthMethod.Basic);
                    request.getCredentials().setUsername(profile.getUser());
                    request.getCredentials().setPassword(profile.getPass());
                    request.getHeaders().add("X-Token", JSONAdapter.VerifyToken());

                    HttpResponse response;
                    try {
                        response = request.getResponse();
                    } catch (Exception e) {
                        return false;
                    }
                    // The body is used only when the response reports success and HttpResponses
                    // accepts its status.
                    if (response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response))
                        result = response.getBody();
                }
            }
            if (result == null)
                return false;

            try {
                // The body is expected to hold forms.ssform.log_history. A missing log_history
                // reads as 0, and a missing forms or ssform throws and yields false; only the
                // value 1 enables the logs.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject forms = jsonObject.getJSONObject("forms");
                int logHistory = forms.getJSONObject("ssform").optInt("log_history", 0);

                return logHistory == 1 && !this.isCancelled();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable SensorStatusFragment parent) {
            if (parent == null)
                return;

            // The result is stored even when false, so later rebuilds of this fragment skip the
            // query.
            parent.logHistoryEnabled = result;
            parent.logHistoryTask = null;
            // The build finished without the logs part, so after inserting it the stop views are
            // recomputed from every current child.
            if (result && !this.isCancelled()) {
                if (parent.contentLayout != null && parent.scrollView != null) {
                    parent.addLogsView();

                    // Update the stop views with all current children.
                    List<View> stopViews = ViewUtil.GetChildren(parent.contentLayout);
                    parent.scrollView.setStopViews(stopViews);
                    parent.scrollView.forceLayout();
                }
            }
        }
    }

    //endregion

    //region Screenshot handling

    public static class PirImageDialogListener extends DisposableCallback<SensorStatusFragment> implements PirImagesPartView.OnPirImagesListener {
        public PirImageDialogListener(@NonNull SensorStatusFragment parent) {
            super(parent);
        }

        @Override
        public void onBitmapScreenshot(Bitmap screenshot) {
            // Forwards to the screenshot listener that buildSensorViews creates together with this
            // listener for PIR cameras.
            getReference().screenshotListener.onBitmapScreenshot(screenshot);
        }

        @Override
        public void onDownloadBitmapSeries(Bitmap[] screenshots) {
            getReference().screenshotListener.onDownloadBitmapSeries(screenshots);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            SensorStatusFragment parent = getReference();
            if (parent != null) {
                // The orientation at show time is kept for the comparison on dismiss and in
                // onPause.
                parent.dialogLandscape = parent.isLandscape();
            }
            // An orientation lock event with false is posted while the dialog is up; onDismiss
            // posts one with true.
            EventBus.getDefault().post(new OrientationLockEvent(false));
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The lock event with true is posted before the orientation check, so it goes out even
            // when the fragment is gone.
            EventBus.getDefault().post(new OrientationLockEvent(true));
            SensorStatusFragment parent = getReference();
            if (parent != null) {
                // The orientation changed while the dialog was shown.
                if (parent.dialogLandscape ^ parent.isLandscape())
                    parent.invokeAction("GotoSensorEdit", parent.sensorId);
            }

            // The dialog is dismissed whether or not the fragment is still reachable.
            dialog.dismiss();
        }
    }

    //endregion
}
