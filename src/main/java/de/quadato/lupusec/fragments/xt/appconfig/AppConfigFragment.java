/*
 * Presents a three-page settings screen where the user picks which sensors, arm states, groups and
 * scenes appear on the dashboard, reorders the app menu by drag and drop, and toggles three app
 * options. refresh builds one row per item from SensorDataProvider and the active dashboard
 * config, and records each row's starting checked state in four maps keyed by item id.
 * hasUnsavedChanges and save compare the rows against those maps. save edits the active dashboard
 * config in memory, then SaveDataTask persists app config, menu order and dashboard config in its
 * background step and calls refresh to take a new baseline. Menu reordering works on a cloned
 * MenuConfig that onCellsSwapped keeps in step with the grid, and an optional tutorial overlay
 * driven by tutorialIndex walks through the pages.
 */
package de.quadato.lupusec.fragments.xt.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.dragdrop.FeedbackListener;
import de.quadato.common.events.RedrawEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.ICellConfig;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.gridlayout.CellView;
import de.quadato.common.views.gridlayout.Grid;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.SkillProfileResolver;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.IScene;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.SensorProfile;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.SmartlightCapabilities;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig.CameraConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig.PssGroupsConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;
import de.quadato.lupusec.views.tutorialview.TutorialView;
import de.quadato.lupusec.SensorEquality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

public class AppConfigFragment extends LupusFragment implements Grid.OnCellPositionsChanged
{
    /**
     * Snapshot of each sensor row's checked state when refresh built it, keyed by sensor id and
     * covering both live and deleted sensor rows. A row whose current state differs from its entry
     * is a pending change; a missing key reads as false.
     */
    private final Map<String, Boolean> sensorCheckedMap = new HashMap<String, Boolean>();
    /**
     * Snapshot for the arm state rows, keyed by the id each ArmStateRowView reports; save updates
     * an entry as soon as it has written that row's change.
     */
    private final Map<String, Boolean> armStateCheckedMap = new HashMap<String, Boolean>();
    /**
     * Snapshot for live and deleted group rows, keyed by group id; save updates entries for live
     * group rows after writing them.
     */
    private final Map<String, Boolean> groupCheckedMap = new HashMap<String, Boolean>();
    /**
     * Snapshot for live and deleted scene rows, keyed by scene id; save updates entries for live
     * scene rows after writing them.
     */
    private final Map<String, Boolean> sceneCheckedMap = new HashMap<String, Boolean>();
    /**
     * Active app configuration, read in onCreate so it is available before onViewCreated. It
     * supplies the switches' starting values, which hasUnsavedChanges uses as the baseline, and
     * the tutorial flag.
     */
    private XTAppConfig appConfig;
    /**
     * Working copy of the active menu config. Drag swaps are applied to it by onCellsSwapped,
     * hasUnsavedChanges compares it to the active config, and SaveDataTask copies its order back.
     * Null counts as an unsaved change.
     */
    private MenuConfig menuConfig;
    /**
     * Listener objects are held in fields so onDestroyView can dispose each one and drop the
     * reference.
     */
    private SaveClickListener saveClickListener;
    private DebugButtonClickListener debugButtonClickListener;
    private ChangeSettingsPageClickListener pageChangeClickListener;
    private ListFeedbackListener listFeedbackListener;
    private TutorialNextClickListener tutorialNextClickListener;
    private ShowTutorialClickListener showTutorialClickListener;
    private TitleBarClickListener titleBarClickListener;
    private CommonDialogView saveDialogView;
    private BusyLayout sensorsBusyLayout;
    private View generalOptionsLayout;
    private LinearLayout sensorContainer;
    private LinearLayout dashboardLayout;
    private GridLayout menuGridLayout;
    private LinearButtonLayout prevViewButtonLayout;
    private LinearButtonLayout nextViewButtonLayout;
    private StaticViewPager configPager;
    private TextView subtitleView;
    private String[] pageTitles;
    private TutorialView tutorialView;
    private SwitchButton autoMarkMessagesSwitch;
    private SwitchButton lockPortraitSwitch;
    private SwitchButton keepScreenOnSwitch;
    private Button showTutorialButton;
    /**
     * True while the save dialog was opened as part of leaving the screen. After a successful save
     * SaveDataTask navigates back, and declining also navigates back; cancelling or closing the
     * dialog clears it.
     */
    private boolean backAfterSave = false;
    /**
     * Set when the tutorial inserted sample sensor rows; when the tutorial finishes this picks the
     * add-sensor destination instead of the app-config one (unless ProfilesManager.IsP2P()).
     */
    private boolean dummyDataShown = false;
    /**
     * Current tutorial step, or -1 when no tutorial is running. Steps 0 to 3 show overlay pages;
     * reaching 4 ends the tutorial and navigates away.
     */
    private int tutorialIndex = -1;
    /**
     * Background poll started by refresh while no sensor, group or scene data is ready; the task
     * clears this field itself when it finishes.
     */
    private WaitForSensorDataProviderTask waitForSensorDataTask;
    /**
     * Makes skipping the tutorial take two back presses: the first shows a toast and sets this,
     * the second skips and clears it.
     */
    private boolean skipTutorialWarned = false;

    private LinearLayout deletedSensorsLayout;
    private LinearLayout deletedSensorsContainer;

    private LinearLayout armStateContainer;

    private LinearLayout groupContainer;
    private LinearLayout groupsLayout;
    private LinearLayout deletedGroupsContainer;

    private LinearLayout deletedGroupsLayout;

    private LinearLayout sceneContainer;
    private LinearLayout sceneLayout;
    private LinearLayout deletedScenesContainer;
    private LinearLayout deletedScenesLayout;

    public AppConfigFragment(){
        super();
        setAllowStateLoss(false);
    }

    /**
     * Creates the fragment with an empty argument bundle; all state comes from SettingsManager and
     * SensorDataProvider instead of arguments.
     */
    public static AppConfigFragment newInstance() {
        AppConfigFragment fragment = new AppConfigFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Inflates without a parent, so layout_ attributes on the layout's root element are not
        // applied; the lint warning is suppressed for that reason.
        return inflater.inflate(R.layout.appconfig_screen, null, false);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the active app config to be an XTAppConfig; any other type throws
        // ClassCastException here.
        appConfig = (XTAppConfig)SettingsManager.GetActiveAppConfig();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState){
        // Saves the current step so onViewCreated can restart the tutorial at the same step after
        // the fragment is recreated; -1 is stored when no tutorial runs.
        outState.putInt("TutorialIndex", MiscUtil.GetValueOrDefault(tutorialIndex, -1));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackKeyPressed(){
        if(tutorialIndex != -1){
            // First back press during the tutorial only warns; the second clears and saves the
            // tutorial flag and passes -1 to showTutorialStep, which hides the overlay.
            if(!skipTutorialWarned){
                skipTutorialWarned = true;
                ToastCompat.makeText(getContext(), Strings.Get(R.string.skip_tutorial_toast), Toast.LENGTH_SHORT).show();
            } else{
                skipTutorialWarned = false;
                appConfig.setShowTutorial(false);
                appConfig.save();
                tutorialIndex = -1;
                showTutorialStep(tutorialIndex);
            }
            return true;
        } else if(saveDialogView != null && saveDialogView.isSaveDialogShown()){
            // Closing the dialog with back also clears backAfterSave, so a later save started from
            // the title bar does not navigate away.
            backAfterSave = false;
            saveDialogView.hideSaveDialog();
            return true;
        } else if(hasUnsavedChanges()){
            // The key is consumed whenever changes are pending; the dialog's decline and confirm
            // paths then decide whether to leave.
            if(saveDialogView != null){
                backAfterSave = true;
                saveDialogView.showSaveDialog();
            }
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(tutorialIndex != -1){
            tutorialView.clearTransparentRegion();
            tutorialView.removeAllViews();
            postSafeDelayed(new WeakRunnable<AppConfigFragment>(this){
                @Override
                public void run(@NonNull AppConfigFragment item){
                    item.showTutorialStep(tutorialIndex);
                }
            }, 200);
        }
    }

    @Override
    public void onPause(){
        if(appConfig != null && appConfig.getShowTutorial()){
            if(showTutorialButton != null && showTutorialButton.getTag() == null){
                appConfig.setShowTutorial(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Title order must match the pager's page order, since ChangeSettingsPageClickListener
        // indexes this array with the current page index.
        pageTitles = new String[]{Strings.Get(R.string.dashboard), Strings.Get(R.string.app_menu), Strings.Get(R.string.app_settings)};

        TitleBarView titleBar = findViewById(R.id.titleBar);
        saveDialogView = findViewById(R.id.cdvDialog);
        if(saveDialogView != null){
            saveClickListener = new SaveClickListener(this);
            saveDialogView.setSaveListener(saveClickListener);
        }
        ImageButton btnAddAll = findViewById(R.id.imbAddAll);
        ImageButton btnRemoveAll = findViewById(R.id.imbRemoveAll);
        sensorsBusyLayout = findViewById(R.id.bulSensors);
        // Debug builds get the bulk check and uncheck buttons for sensor rows; other builds hide
        // them.
        if(ApplicationContextProvider.IsDebugable()){
            debugButtonClickListener = new DebugButtonClickListener(this);
            if(btnAddAll != null)
                btnAddAll.setOnClickListener(debugButtonClickListener);
            if(btnRemoveAll != null)
                btnRemoveAll.setOnClickListener(debugButtonClickListener);
        } else{
            if(btnAddAll != null)
                btnAddAll.setVisibility(View.GONE);
            if(btnRemoveAll != null)
                btnRemoveAll.setVisibility(View.GONE);
        }
        generalOptionsLayout = findViewById(R.id.generalOptionsLayout);
        // The lock-portrait option is hidden on mobile devices.
        if(isMobile()){
            View lockPortraitLayout = findViewById(R.id.lockPortraitLayout);
            if(lockPortraitLayout != null)
                lockPortraitLayout.setVisibility(View.GONE);
        }
        if(titleBar != null){
            titleBarClickListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(titleBarClickListener);
        }
        tutorialView = findViewById(R.id.tutorialLayout);
        if(tutorialView != null){
            tutorialView.setBackgroundColor(getResources().getColor(R.color.tutorial_overlay));
            tutorialView.setHighlightColor(getResources().getColor(R.color.tutorial_overlay_highlight));
        }
        pageChangeClickListener = new ChangeSettingsPageClickListener(this);
        configPager = findViewById(R.id.svpAppConfig);
        // Swiping is disabled, so pages change only through the prev/next buttons and the
        // tutorial's setCurrentItem calls, which keeps the subtitle and button states in step.
        if(configPager != null)
            configPager.setSwipeable(false);
        subtitleView = findViewById(R.id.subtitle);
        prevViewButtonLayout = findViewById(R.id.btlPrevView);
        if(prevViewButtonLayout != null){
            prevViewButtonLayout.setOnClickListener(pageChangeClickListener);
        }
        nextViewButtonLayout = findViewById(R.id.btlNextView);
        if(nextViewButtonLayout != null){
            nextViewButtonLayout.setOnClickListener(pageChangeClickListener);
        }
        showTutorialButton = findViewById(R.id.btnShowTutorial);
        dashboardLayout = findViewById(R.id.dashboardLayout);

        try {
            // Works on a clone so drag reordering does not touch the active config until save. If
            // cloning throws, the activity is restarted and the rest of setup is skipped, leaving
            // later fields null.
            menuConfig = (MenuConfig)SettingsManager.GetActiveMenuConfig().clone();
        } catch(RuntimeException ex) { // fail safe
            MiscUtil.RestartActivity(getActivity());
            return;
        }

        menuGridLayout = findViewById(R.id.menuList);
        if (menuGridLayout != null && menuConfig != null)
        {
            // One column with one row per menu entry; entry i goes into row i, so grid positions
            // match menuConfig indices and a swap of grid cells can be mirrored by index. A null
            // entry leaves its row empty.
            menuGridLayout.setCellMargins(ViewUtil.DpToPx(getContext(), 1.5f));
            menuGridLayout.setNumColumns(1);
            menuGridLayout.setNumRows(menuConfig.size());
            listFeedbackListener = new ListFeedbackListener();
            menuGridLayout.setCustomFeedbackListener(listFeedbackListener);
            // The feedback listener needs the grid's drag-drop manager so its onTouch can start a
            // drag from the thumb.
            listFeedbackListener.setDragDropManager(menuGridLayout.getDragDropManager());
            menuGridLayout.setDragDropEnabled(true);
            // Cell swaps from dragging are reported to onCellsSwapped, which applies them to
            // menuConfig.
            menuGridLayout.setOnCellPositionsChangedListener(this);

            for (int i = 0; i < menuConfig.size(); i++)
            {
                final MenuEntry entry = menuConfig.get(i);
                if (entry != null)
                {
                    View menuItemView = createMenuItemView(entry);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, i);
                    menuGridLayout.addView(menuItemView, params);
                }
            }
        }

        deletedSensorsContainer = findViewById(R.id.deletedSensorsContainer);
        deletedSensorsLayout = findViewById(R.id.deletedSensorsLayout);
        sensorContainer = findViewById(R.id.sensorContainer);
        armStateContainer = findViewById(R.id.armStateContainer);
        groupContainer = findViewById(R.id.groupContainer);
        groupsLayout = findViewById(R.id.groupsLayout);
        deletedGroupsContainer = findViewById(R.id.deletedGroupsContainer);
        deletedGroupsLayout = findViewById(R.id.deletedGroupsLayout);
        sceneLayout = findViewById(R.id.sceneLayout);
        sceneContainer = findViewById(R.id.szeneContainer);
        deletedScenesLayout = findViewById(R.id.deletedScenesLayout);
        deletedScenesContainer = findViewById(R.id.deletedScenesContainer);
        // Runs after every container field is assigned; refresh checks each container for null, so
        // missing views only skip their section.
        refresh();
        if(appConfig != null){
            // Without a pending tutorial the button is enabled to request one; with one pending,
            // the saved step, if any, is restored and the tutorial starts. Both paths need the
            // button view to exist.
            if(showTutorialButton != null && !appConfig.getShowTutorial()){
                showTutorialClickListener = new ShowTutorialClickListener(this);
                showTutorialButton.setOnClickListener(showTutorialClickListener);
                showTutorialButton.setEnabled(true);
            } else if(showTutorialButton != null){
                if(savedInstanceState != null){
                    // A missing key yields -1, which startTutorial turns into step 0.
                    tutorialIndex = savedInstanceState.getInt("TutorialIndex", -1);
                }
                startTutorial(tutorialIndex);

            }
            autoMarkMessagesSwitch = findViewById(R.id.swiAutoMarkMessages);
            if(autoMarkMessagesSwitch != null){
                // Starting values come from appConfig; hasUnsavedChanges compares the switches
                // against these same getters.
                autoMarkMessagesSwitch.setCheckedSilently(appConfig.getAutoDeleteMessages());
            }
            lockPortraitSwitch = findViewById(R.id.swiLockPortrait);
            if(lockPortraitSwitch != null){
                lockPortraitSwitch.setCheckedSilently(appConfig.getLockPortrait());
            }
            keepScreenOnSwitch = findViewById(R.id.swiKeepScreenOn);
            if(keepScreenOnSwitch != null){
                keepScreenOnSwitch.setCheckedSilently(appConfig.getKeepScreenOn());
            }
        }
        ViewUtil.AutoGenerateViewIds(view);
    }

    @Override
    public void onDestroyView(){
        // cancel(false) does not interrupt the worker; its loop sees isCancelled on its next 250
        // ms poll and exits. dispose is then called and the field cleared.
        if(waitForSensorDataTask != null){
            waitForSensorDataTask.cancel(false);
            waitForSensorDataTask.dispose();
            waitForSensorDataTask = null;
        }
        // Each listener is disposed and its field nulled; onViewCreated creates new ones if the
        // view is built again.
        if (debugButtonClickListener != null){
            debugButtonClickListener.dispose();
            debugButtonClickListener = null;
        }
        if(tutorialNextClickListener != null){
            tutorialNextClickListener.dispose();
            tutorialNextClickListener = null;
        }
        if(pageChangeClickListener != null){
            pageChangeClickListener.dispose();
            pageChangeClickListener = null;
        }
        if(listFeedbackListener != null){
            listFeedbackListener.dispose();
            listFeedbackListener = null;
        }
        if(saveClickListener != null){
            saveClickListener.dispose();
            saveClickListener = null;
        }
        if(showTutorialClickListener != null){
            showTutorialClickListener.dispose();
            showTutorialClickListener = null;
        }

        if(titleBarClickListener != null){
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Inflates one menu row without a parent and stores the MenuEntry as the view's tag; the name
     * and icon come from the entry.
     */
    private View createMenuItemView(final MenuEntry entry)
    {
        View menuItemView = LayoutInflater.from(getContext()).inflate(R.layout.list_row_menu_item, null, false);
        if (menuItemView != null)
        {
            menuItemView.setTag(entry);

            TextView nameView = menuItemView.findViewById(R.id.txtMenuName);
            if (nameView != null)
            {
                nameView.setText(entry.getName());
            }

            final ImageView imageView = menuItemView.findViewById(R.id.imgMenuIcon);
            if (imageView != null)
            {
                imageView.setImageResource(entry.getIconId());
            }
        }
        return menuItemView;
    }

    @Override
    public void onCellsSwapped(@NonNull Grid grid, int aIndex, int bIndex){
        if(menuConfig != null)
            menuConfig.swap(aIndex, bIndex);
    }

    /**
     * Adds a row for a sensor id that the dashboard config holds but the provider no longer lists.
     * It starts checked with a true snapshot, so only unchecking it becomes a pending change,
     * which save turns into a removal.
     */
    private void addDeletedSensorRow(Context context, String sensorID){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        SensorRowView sensorRow = new SensorRowView(context, sensorID);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        sensorRow.setChecked(true);
        sensorCheckedMap.put(sensorID, true);
        deletedSensorsContainer.addView(sensorRow, params);
    }

    /**
     * Adds five sample sensor rows for the tutorial and marks that they were shown. Rows go
     * through addSensorRow, so their checked state comes from looking up DummySensorData's fixed
     * sensor id in the dashboard config.
     */
    private void addDummySensors(){
        dummyDataShown = true;
        List<ISensorData> list = new ArrayList<>();
        list.add(createLightSensorDummyData());
        list.add(createTempDummyData());
        list.add(createFrontDoorDummyData());
        list.add(createSirenDummyData());
        list.add(createBureauDummyData());
        for(ISensorData data : list)
            addSensorRow(getContext(), data);
    }

    /**
     * Shows the row checked when the active dashboard config already contains the sensor id and
     * records that same value as the snapshot; rows get 2 dp top and bottom margins.
     */
    private void addSensorRow(Context context, ISensorData data){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        SensorRowView sensorRow = new SensorRowView(context, data);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        boolean selected = SettingsManager.GetActiveDashboardConfig().contains(data.getSensorId());
        sensorRow.setChecked(selected);
        sensorCheckedMap.put(data.getSensorId(), selected);
        sensorContainer.addView(sensorRow, params);
    }

    /**
     * Builds one arm state row for an area; its checked state and snapshot come from whether the
     * dashboard config contains the row's arm state id.
     */
    private void addArmStateRow(int area, ArmState armState){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        ArmStateRowView sensorRow = new ArmStateRowView(getContext(), area, armState);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        boolean selected = SettingsManager.GetActiveDashboardConfig().contains(sensorRow.getArmStateId());
        sensorRow.setChecked(selected);
        armStateCheckedMap.put(sensorRow.getArmStateId(), selected);
        armStateContainer.addView(sensorRow, params);
    }

    /**
     * Deleted scene rows start checked with a true snapshot like deleted sensor rows; this method
     * also makes the deleted-scenes container visible.
     */
    private void addDeletedScenesConfigRow(SceneConfig config){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        SceneRowView sensorRow = new SceneRowView(getContext(), config);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        sensorRow.setChecked(true);
        sceneCheckedMap.put(sensorRow.getSceneId(), true);
        deletedScenesContainer.addView(sensorRow, params);
        MiscUtil.UpdateVisibility(deletedScenesContainer, true);
    }

    /**
     * Deleted group rows start checked with a true snapshot, so only unchecking one is a pending
     * change, which save turns into removing the group id from the dashboard config.
     */
    private void addDeletedGroupsConfigRow( PssGroupsConfig config){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        GroupRowView sensorRow = new GroupRowView(getContext(), config);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        sensorRow.setChecked(true);
        groupCheckedMap.put(sensorRow.getGroupID(), true);

        deletedGroupsContainer.addView(sensorRow, params);
    }

    /**
     * Live group row checked when the dashboard config contains its group id; that value is also
     * stored as the snapshot.
     */
    private void addGroupRow(IPSSGroup group){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        GroupRowView sensorRow = new GroupRowView(getContext(), group);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        boolean selected = SettingsManager.GetActiveDashboardConfig().contains(sensorRow.getGroupID());

        sensorRow.setChecked(selected);
        groupCheckedMap.put(sensorRow.getGroupID(), selected);

        groupContainer.addView(sensorRow, params);
    }

    /**
     * Live scene row checked when the dashboard config contains its scene id; the container is
     * made visible for each added row.
     */
    private void addSceneRow(IScene scene){
        int spacing = ViewUtil.DpToPx(getContext(), 2.0f);
        SceneRowView sensorRow = new SceneRowView(getContext(), scene);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, spacing);

        boolean selected = SettingsManager.GetActiveDashboardConfig().contains(sensorRow.getSceneId());
        sensorRow.setChecked(selected);
        sceneCheckedMap.put(sensorRow.getSceneId(), selected);

        sceneContainer.addView(sensorRow, params);
        MiscUtil.UpdateVisibility(sceneContainer, true);
    }

    /**
     * Returns true at the first difference found: menu order, then each row container against its
     * snapshot map, then the three switches against appConfig. A RuntimeException restarts the
     * activity and the method returns false.
     */
    private boolean hasUnsavedChanges(){
        try {
            MenuConfig config = SettingsManager.GetActiveMenuConfig();
            // Relies on MenuConfig.equals to compare the working order with the active one; a null
            // working copy always counts as changed.
            if (menuConfig == null || !menuConfig.equals(config)) {
                return true;
            } else {
                if (sensorContainer != null) {
                    for (int i = 0; i < sensorContainer.getChildCount(); i++) {
                        View child = sensorContainer.getChildAt(i);
                        if (child != null && child instanceof SensorRowView) {
                            SensorRowView sensorRow = (SensorRowView) child;
                            // A row whose id has no snapshot entry defaults to false, so such a
                            // row counts as changed only while checked.
                            boolean checked = MiscUtil.GetValueOrDefault(sensorCheckedMap.get(sensorRow.getSensorId()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (deletedSensorsContainer != null) {
                    for (int i = 0; i < deletedSensorsContainer.getChildCount(); i++) {
                        View child = deletedSensorsContainer.getChildAt(i);
                        if (child != null && child instanceof SensorRowView) {
                            SensorRowView sensorRow = (SensorRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(sensorCheckedMap.get(sensorRow.getSensorId()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (armStateContainer != null) {
                    for (int i = 0; i < armStateContainer.getChildCount(); i++) {
                        View child = armStateContainer.getChildAt(i);
                        if (child != null && child instanceof ArmStateRowView) {
                            ArmStateRowView sensorRow = (ArmStateRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(armStateCheckedMap.get(sensorRow.getArmStateId()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (groupContainer != null) {
                    for (int i = 0; i < groupContainer.getChildCount(); i++) {
                        View child = groupContainer.getChildAt(i);
                        if (child != null && child instanceof GroupRowView) {
                            GroupRowView sensorRow = (GroupRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(groupCheckedMap.get(sensorRow.getGroupID()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (deletedGroupsContainer != null) {
                    for (int i = 0; i < deletedGroupsContainer.getChildCount(); i++) {
                        View child = deletedGroupsContainer.getChildAt(i);
                        if (child != null && child instanceof GroupRowView) {
                            GroupRowView sensorRow = (GroupRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(groupCheckedMap.get(sensorRow.getGroupID()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (sceneContainer != null) {
                    for (int i = 0; i < sceneContainer.getChildCount(); i++) {
                        View child = sceneContainer.getChildAt(i);
                        if (child != null && child instanceof SceneRowView) {
                            SceneRowView sensorRow = (SceneRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(sceneCheckedMap.get(sensorRow.getSceneId()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (deletedScenesContainer != null) {
                    for (int i = 0; i < deletedScenesContainer.getChildCount(); i++) {
                        View child = deletedScenesContainer.getChildAt(i);
                        if (child != null && child instanceof SceneRowView) {
                            SceneRowView sensorRow = (SceneRowView) child;
                            boolean checked = MiscUtil.GetValueOrDefault(sceneCheckedMap.get(sensorRow.getSceneId()), false);
                            if (checked != sensorRow.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
                if (appConfig != null) {
                    if (autoMarkMessagesSwitch != null) {
                        boolean oldValue = appConfig.getAutoDeleteMessages();
                        if (oldValue != autoMarkMessagesSwitch.isChecked()) {
                            return true;
                        }
                    }
                    if (lockPortraitSwitch != null) {
                        boolean oldValue = appConfig.getLockPortrait();
                        if (oldValue != lockPortraitSwitch.isChecked()) {
                            return true;
                        }
                    }
                    if (keepScreenOnSwitch != null) {
                        boolean oldValue = appConfig.getKeepScreenOn();
                        if (oldValue != keepScreenOnSwitch.isChecked()) {
                            return true;
                        }
                    }
                }
            }
        }catch (RuntimeException ex){ // fail safe
            MiscUtil.RestartActivity(getActivity());
        }
        return false;
    }

    /**
     * Rebuilds every section from the current provider data and dashboard config, and resets the
     * checked-state snapshot to match. Unsaved row toggles are discarded, while the working menu
     * order and the grid views themselves are kept.
     */
    private void refresh(){
        // Starts the poll only when none of sensors, groups or scenes is ready and no tutorial is
        // running; any previous poll is cancelled first so at most one task updates the busy
        // layout.
        if(!SensorDataProvider.IsReady() && !SensorDataProvider.IsPssGroupsReady()&& !SensorDataProvider.IsScenesReady() && tutorialIndex == -1){
            if (waitForSensorDataTask != null)
                waitForSensorDataTask.cancel(false);
            waitForSensorDataTask = new WaitForSensorDataProviderTask(this);
            waitForSensorDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }

        try {
            // Clones the menu order only when no working copy exists yet, so a reorder that the
            // grid already shows is kept. After a save the working copy matches what was written.
            if(menuConfig == null)
                menuConfig = (MenuConfig)SettingsManager.GetActiveMenuConfig().clone();
        }catch (RuntimeException ex){ // fail safe
            MiscUtil.RestartActivity(getActivity());
            return;
        }

        // Snapshots are cleared before rows are rebuilt, so afterwards they hold exactly the ids
        // of the rows created below.
        sensorCheckedMap.clear();
        armStateCheckedMap.clear();
        groupCheckedMap.clear();
        sceneCheckedMap.clear();

        if(sensorContainer != null){
            sensorContainer.removeAllViews();
            if(SensorDataProvider.IsReady()){
                // Live sensor rows are built only once the provider's sensor data is ready; until
                // then the section stays empty.
                for(final ISensorData sensorData : CollectionsUtil.GetList(SensorDataProvider.GetData()))
                    addSensorRow(getContext(), sensorData);
            }
        }
        // Must run after the live sensor rows are built: a dashboard sensor id counts as deleted
        // only when it is missing from sensorCheckedMap. For example, with dashboard ids A and B
        // and only A reported by the provider, B gets a deleted row.
        boolean sensorsAdded = false;
        if(deletedSensorsContainer != null){
            deletedSensorsContainer.removeAllViews();
            Iterable<ICellConfig> settingsEnumerator = SettingsManager.GetActiveDashboardConfig();
            for(ICellConfig cell : settingsEnumerator){
                if(cell == null)
                    continue;
                if(!StringUtil.IsNullOrWhitespace(cell.getSensorId())){
                    String sensorId = cell.getSensorId();
                    boolean addSensor = !sensorCheckedMap.containsKey(sensorId);
                    if(addSensor){
                        // Camera, arm state, group and scene cells also carry ids in the dashboard
                        // config but are not sensors, so they are skipped here and handled by
                        // their own sections.
                        if(CameraConfig.class.getSimpleName().equals(sensorId)){
                            continue;
                        } else if(cell instanceof ArmStateConfig){
                            continue;
                        } else if(cell instanceof PssGroupsConfig){
                            continue;
                        } else if(cell instanceof SceneConfig){
                            continue;
                        }
                        addDeletedSensorRow(getContext(), sensorId);
                        sensorsAdded = true;
                    }
                }
            }
        }
        MiscUtil.UpdateVisibility(deletedSensorsLayout, sensorsAdded);

        if(armStateContainer != null){
            armStateContainer.removeAllViews();

            // Builds one row for every ArmState value in each of areas 1 and 2, so the section has
            // twice as many rows as ArmState has values.
            for(int i = 1; i <= 2; i++){
                for(ArmState state : ArmState.values())
                {
                    addArmStateRow(i, state);
                }
            }
        }

        if(groupContainer != null){
            groupContainer.removeAllViews();

            if (SensorDataProvider.IsPssGroupsReady()){

                boolean groupsAdded = false;
                List<IPSSGroup> pssGroups = SensorDataProvider.GetPssGroups();
                // Null groups and groups reporting no members are skipped. The groups layout is
                // shown only if at least one row was added, and its visibility is left unchanged
                // when the provider returns no groups.
                if (pssGroups != null && pssGroups.size() > 0){
                    for(IPSSGroup group : pssGroups){
                        if (group == null)
                            continue;
                        if (group.getIsEmpty()) // dont show groups without elements
                            continue;
                        addGroupRow(group);
                        groupsAdded = true;
                    }
                    MiscUtil.UpdateVisibility(groupsLayout, groupsAdded);
                }
            }
        }

        // Scans the dashboard for group configs whose id has no live row. Such configs either
        // re-enable a matching live group or are listed as deleted rows.
        if(deletedGroupsContainer != null){
            deletedGroupsContainer.removeAllViews();
            boolean groupsAdded = false;
            Iterable<ICellConfig> settingsEnumerator = SettingsManager.GetActiveDashboardConfig();
            for(ICellConfig cell : settingsEnumerator){
                if(cell == null)
                    continue;
                if(!StringUtil.IsNullOrWhitespace(cell.getSensorId())){
                    String sensorId = cell.getSensorId();
                    if (cell instanceof PssGroupsConfig){

                        if (groupCheckedMap.containsKey(sensorId))
                            continue;

                        PssGroupsConfig pssGroupsConfig = (PssGroupsConfig)cell;


                        // When text follows the group index inside the stored id, the part before
                        // the index is treated as a base id. If that base id belongs to a live
                        // row, the live row with the same group index is checked instead of
                        // showing a deleted row.
                        if (!StringUtil.IsNullOrEmpty(StringUtil.AfterFirst(sensorId, Integer.toString(pssGroupsConfig.getGroupIndex())))){

                            String baseID =StringUtil.BeforeFirst(sensorId, Integer.toString(pssGroupsConfig.getGroupIndex()), true);


                            if(groupCheckedMap.containsKey(baseID)){
                                //re-enable an existing group
                                View child;
                                for(int i = 0; i < groupContainer.getChildCount(); i++){
                                    child = groupContainer.getChildAt(i);
                                    if(child != null){
                                        if(child instanceof   GroupRowView){
                                            GroupRowView  pssRow = (GroupRowView)child;
                                            if (pssRow.getGroup().getIndex() == pssGroupsConfig.getGroupIndex()){
                                                // Checking the row without updating groupCheckedMap
                                                // makes it differ from its snapshot, so
                                                // hasUnsavedChanges reports it and save adds a
                                                // config for the live group. Meanwhile the old
                                                // config is removed from the active dashboard config
                                                // in memory.
                                                pssRow.setChecked(true);
                                                CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), pssGroupsConfig);
                                                break;
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                        }
                        addDeletedGroupsConfigRow((PssGroupsConfig)cell);
                        groupsAdded = true;
                    }
                }
            }

            MiscUtil.UpdateVisibility(deletedGroupsLayout, groupsAdded);
        }

        if(sceneContainer != null){
            sceneContainer.removeAllViews();
            boolean scenesAdded = false;
            if (SensorDataProvider.IsScenesReady()){
                List<IScene> scenes = SensorDataProvider.GetScenes();
                // scenesAdded depends only on the list being non-empty, so the scene layout is
                // shown even if every entry is null and skipped.
                scenesAdded = scenes != null && scenes.size() > 0;
                if(scenesAdded){
                    for(IScene scene : scenes){
                        if(scene == null)
                            continue;
                        addSceneRow(scene);
                    }
                }
            }
            MiscUtil.UpdateVisibility(sceneLayout, scenesAdded);
        }

        if(deletedScenesContainer != null){
            deletedScenesContainer.removeAllViews();
            boolean scenesAdded = false;
            Iterable<ICellConfig> settingsEnumerator = SettingsManager.GetActiveDashboardConfig();
            for(ICellConfig cell : settingsEnumerator){
                // Scene configs are listed as deleted only while scene data is ready and the
                // provider has no scene at the config's index; the scene snapshot map is not
                // consulted here.
                if(SensorDataProvider.IsScenesReady() && cell instanceof SceneConfig){
                    SceneConfig sceneConfig = (SceneConfig)cell;
                    //noinspection ConstantConditions
                    if(SensorDataProvider.GetScene(sceneConfig.getIndex()) == null){
                        addDeletedScenesConfigRow(sceneConfig);
                        scenesAdded = true;
                    }
                }
            }
            MiscUtil.UpdateVisibility(deletedScenesLayout, scenesAdded);
        }
    }

    /**
     * Writes the difference between each row and its snapshot into the active dashboard config in
     * memory. It collects ids of motion and door-contact sensors whose configs were actually added
     * or removed, then hands the persistence and history updates to SaveDataTask.
     */
    private void save(){
        List<String> addedChartSensors = new ArrayList<String>();
        List<String> removedChartSensors = new ArrayList<String>();

        View child;
        if(sensorContainer != null){
            int count = sensorContainer.getChildCount();
            for(int i = 0; i < count; i++)
            {
                child = sensorContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof SensorRowView){
                        SensorRowView sensorRow = (SensorRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(sensorCheckedMap.get(sensorRow.getSensorId()), false);
                        if(checked != sensorRow.isChecked()) {
                            // A sensor for which CellConfigHelper yields no config is skipped, so
                            // toggling its row changes nothing.
                            CellConfig cellConfig = CellConfigHelper.GetCellConfigForSensor(sensorRow.getSensorId());
                            if(cellConfig != null) {
                                if (sensorRow.isChecked()) {
                                    // A sensor is queued for history only if AddCellConfig reports
                                    // it was really added, so a sensor already on the dashboard is
                                    // not queued again.
                                    if (CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig)) {
                                        ISensor addedSensor = SensorDataProvider.GetSensorById(sensorRow.getSensorId());
                                        // Only sensors owned by the PIR or door-contact property
                                        // have their history switched; other sensors just get the
                                        // dashboard cell.
                                        if (addedSensor != null && (SensorType.PIRProperty.isOwnedBy(addedSensor) || SensorType.DoorContactProperty.isOwnedBy(addedSensor))) {
                                            addedChartSensors.add(addedSensor.getSensorId());
                                        }
                                    }
                                } else {
                                    if (CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), sensorRow.getSensorId())) {
                                        ISensor removedSensor = SensorDataProvider.GetSensorById(sensorRow.getSensorId());
                                        if (removedSensor != null && (SensorType.PIRProperty.isOwnedBy(removedSensor) || SensorType.DoorContactProperty.isOwnedBy(removedSensor))) {
                                            removedChartSensors.add(removedSensor.getSensorId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Deleted sensor rows start checked, so the only possible change is unchecking, which
        // removes the cell. The sensor is looked up before RemoveCellConfig so its id can be
        // queued for disabling history.
        if(deletedSensorsContainer != null){
            for(int i = 0; i < deletedSensorsContainer.getChildCount(); i++){
                child = deletedSensorsContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof SensorRowView){
                        SensorRowView sensorRow = (SensorRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(sensorCheckedMap.get(sensorRow.getSensorId()), false);
                        if(checked != sensorRow.isChecked()) {
                            if(!sensorRow.isChecked()){
                                ISensor removedSensor = SensorDataProvider.GetSensorById(sensorRow.getSensorId());
                                String removedID = null;
                                if (removedSensor != null && (SensorType.PIRProperty.isOwnedBy(removedSensor) || SensorType.DoorContactProperty.isOwnedBy(removedSensor))) {
                                    removedID = removedSensor.getSensorId();
                                }
                                if (CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), sensorRow.getSensorId()) && removedID != null){
                                    removedChartSensors.add(removedID);
                                }
                            }
                        }
                    }
                }
            }
            // Deleted rows are dropped and hidden after processing; the refresh that follows a
            // save rebuilds them from the updated config.
            deletedSensorsContainer.removeAllViews();
            if(deletedSensorsLayout != null)
                deletedSensorsLayout.setVisibility(View.GONE);
        }

        if(armStateContainer != null){

            int count = armStateContainer.getChildCount();
            for(int i = 0; i < count; i++)
            {
                child = armStateContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof ArmStateRowView){
                        ArmStateRowView armStateRow = (ArmStateRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(armStateCheckedMap.get(armStateRow.getArmStateId()), false);
                        if(checked != armStateRow.isChecked()) {

                            // Builds a config from the row's id, state and area; the same object
                            // is used to add or remove, so removal matching depends on
                            // CellConfigHelper's comparison.
                            ArmStateConfig cellConfig = new ArmStateConfig(armStateRow.getArmStateId(), armStateRow.getArmState(), armStateRow.getArea());
                            if(cellConfig != null)
                            {
                                if (armStateRow.isChecked())
                                {
                                    CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }
                                else
                                {
                                    CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }

                                // Updating the snapshot right away means a second save before the
                                // refresh would not repeat this change.
                                armStateCheckedMap.put(armStateRow.getArmStateId(), armStateRow.isChecked());
                            }
                        }
                    }
                }
            }
        }

        if(groupContainer != null){
            int count = groupContainer.getChildCount();
            for(int i = 0; i < count; i++)
            {
                child = groupContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof GroupRowView){
                        GroupRowView groupRow = (GroupRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(groupCheckedMap.get(groupRow.getGroupID()), false);
                        if(checked != groupRow.isChecked()) {

                            // Same add-or-remove pattern as arm states, with the config built from
                            // the row's group id and group.
                            PssGroupsConfig cellConfig = new PssGroupsConfig(groupRow.getGroupID(), groupRow.getGroup());
                            if(cellConfig != null)
                            {
                                if (groupRow.isChecked())
                                {
                                    CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }
                                else
                                {
                                    CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }
                                groupCheckedMap.put(groupRow.getGroupID(), groupRow.isChecked());
                            }
                        }
                    }
                }
            }
        }

        if(deletedGroupsContainer != null){
            for(int i = 0; i < deletedGroupsContainer.getChildCount(); i++){
                child = deletedGroupsContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof GroupRowView){
                        GroupRowView groupRow = (GroupRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(groupCheckedMap.get(groupRow.getGroupID()), false);
                        if(checked != groupRow.isChecked()) {
                            if(!groupRow.isChecked()){
                                // Deleted group rows can only be unchecked; removal is by group
                                // id.
                                CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), groupRow.getGroupID());
                            }
                        }
                    }
                }
            }
            if(deletedGroupsLayout != null)
                deletedGroupsLayout.setVisibility(View.GONE);
        }
        if(sceneContainer != null){
            int count = sceneContainer.getChildCount();
            for(int i = 0; i < count; i++)
            {
                child = sceneContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof SceneRowView){
                        SceneRowView sceneRow = (SceneRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(sceneCheckedMap.get(sceneRow.getSceneId()), false);
                        if(checked != sceneRow.isChecked()) {

                            // requireNonNull throws NullPointerException if a changed scene row
                            // has no scene object.
                            SceneConfig cellConfig = new SceneConfig(sceneRow.getSceneId(), Objects.requireNonNull(sceneRow.getScene()));
                            if(cellConfig != null)
                            {
                                if (sceneRow.isChecked())
                                {
                                    CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }
                                else
                                {
                                    CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), cellConfig);
                                }
                                sceneCheckedMap.put(sceneRow.getSceneId(), sceneRow.isChecked());
                            }
                        }
                    }
                }
            }
        }
        if(deletedScenesContainer != null){
            for(int i = 0; i < deletedScenesContainer.getChildCount(); i++){
                child = deletedScenesContainer.getChildAt(i);
                if(child != null){
                    if(child instanceof SceneRowView){
                        SceneRowView sceneRow = (SceneRowView)child;
                        boolean checked = MiscUtil.GetValueOrDefault(sceneCheckedMap.get(sceneRow.getSceneId()), false);
                        if(checked != sceneRow.isChecked()) {
                            if(!sceneRow.isChecked()){
                                // Deleted scene rows can only be unchecked; removal is by scene
                                // id.
                                CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), sceneRow.getSceneId());
                            }
                        }
                    }
                }
            }
            if(deletedScenesLayout != null)
                deletedScenesLayout.setVisibility(View.GONE);
        }

        // Duplicates are removed before the two lists become the task's two String arrays;
        // runInBackground expects added sensors first and removed sensors second.
        new SaveDataTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, CollectionsUtil.Distinct(addedChartSensors).toArray(new String[] {}), CollectionsUtil.Distinct(removedChartSensors).toArray(new String[] {}));
    }

    /**
     * Persists the fragment's edits in three steps: initialize shows the busy layout and reads the
     * switches, runInBackground saves app config, menu order, history flags and dashboard config,
     * and runOnMainThread refreshes and may navigate back.
     */
    public static class SaveDataTask extends SimpleAsyncTask<AppConfigFragment, String[]>{
        private static final String TAG = SaveDataTask.class.getSimpleName();
        private boolean lockPortrait;
        private boolean autoDeleteMessages;
        private boolean keepScreenOn;

        @Override
        public boolean initialize(@Nullable AppConfigFragment arguments){
            if(arguments != null){
                if(arguments.sensorsBusyLayout != null){
                    arguments.sensorsBusyLayout.setBusy(true);
                    lockPortrait = arguments.lockPortraitSwitch.isChecked();
                    autoDeleteMessages = arguments.autoMarkMessagesSwitch.isChecked();
                    keepScreenOn = arguments.keepScreenOnSwitch.isChecked();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable AppConfigFragment arguments, @NonNull  String[]... values){
            // Anything other than exactly two arrays returns false without saving anything.
            if(arguments != null && values.length == 2){
                String[] addedChartSensors = values[0];
                String[] removedChartSensors = values[1];
                // App options are saved first, so they are kept even if the menu step below fails.
                if(arguments.appConfig != null){
                    arguments.appConfig.setLockPortrait(lockPortrait);
                    arguments.appConfig.setAutoDeleteMessages(autoDeleteMessages);
                    arguments.appConfig.setKeepScreenOn(keepScreenOn);
                    arguments.appConfig.save();
                }

                try {
                    // setOrderOf copies the working order into the active menu config before
                    // saving it. A RuntimeException restarts the activity and returns false, so
                    // history changes and the dashboard config are not saved on that path.
                    if(arguments.menuConfig != null)
                        SettingsManager.GetActiveMenuConfig().setOrderOf(arguments.menuConfig);
                    SettingsManager.GetActiveMenuConfig().save();
                }catch (RuntimeException ex){ // fail safe
                    MiscUtil.RestartActivity(arguments.getActivity());
                    return false;
                }

                // EnableHistoryForSensor is called with true for each newly added motion or
                // door-contact sensor and with false for each removed one; a false result does not
                // stop the loop or change the task's result.
                for (String addedSensor : addedChartSensors)
                {
                    boolean success = CellConfigHelper.EnableHistoryForSensor(addedSensor, true);
                    if (!success)
                    {
                        new StringBuilder().append("Failed to enable history for Sensor: ").append(addedSensor);
                    }
                }
                for (String removedSensor : removedChartSensors)
                {
                    boolean success = CellConfigHelper.EnableHistoryForSensor(removedSensor, false);
                    if (!success)
                    {
                        new StringBuilder().append("Failed to disable history for Sensor: ").append(removedSensor);
                    }
                }

                // Dashboard config is saved last, writing the in-memory additions and removals
                // that save made before starting this task.
                SettingsManager.GetActiveDashboardConfig().save();
                return true;
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable AppConfigFragment arguments){
            if(arguments != null){
                if(arguments.sensorsBusyLayout != null)
                    arguments.sensorsBusyLayout.setBusy(false);
                arguments.setForcePortrait(arguments.appConfig.getLockPortrait());
                arguments.refresh();
                if(arguments.backAfterSave){
                    arguments.backAfterSave = false;
                    if(result)
                        arguments.invokeAction("GoBackwards");
                    else
                        EventBus.getDefault().post(ToastEvent.CreateError(R.string.save_failed));
                }
            }
        }

        public SaveDataTask(AppConfigFragment arguments){
            super(arguments);
        }
    }

    /**
     * Polls every 250 ms until sensor, group or scene data is ready or the task is cancelled. On
     * success it calls refresh, and because at least one source is then ready, refresh does not
     * start another poll.
     */
    public static class WaitForSensorDataProviderTask extends SimpleAsyncTask<AppConfigFragment, Void>{

        @Override
        public boolean initialize(@Nullable AppConfigFragment arguments){
            // Without a busy layout the task returns false and shows nothing.
            if(arguments != null && arguments.sensorsBusyLayout != null){
                arguments.sensorsBusyLayout.setBusy(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable AppConfigFragment arguments, @NonNull  Void... values){
            if(arguments != null){
                while(!SensorDataProvider.IsReady() && !SensorDataProvider.IsPssGroupsReady()&& !SensorDataProvider.IsScenesReady() && !isCancelled()){
                    SystemClock.sleep(250);
                }
                // Reports failure when the loop ended because of cancellation, so a cancelled task
                // does not refresh.
                return !isCancelled();
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable AppConfigFragment arguments){
            if(arguments != null){
                if(arguments.sensorsBusyLayout != null)
                    arguments.sensorsBusyLayout.setBusy(false);
                if(result && !isCancelled())
                    arguments.refresh();
                // Clearing the field lets refresh and onDestroyView know no poll is active.
                arguments.waitForSensorDataTask = null;
            }
        }

        public WaitForSensorDataProviderTask(AppConfigFragment arguments){
            super(arguments);
        }
    }

    /**
     * A null value does nothing. -1 starts at step 0, any other value resumes that step. Sample
     * rows are added only when sensor data is ready and no sensor row exists. The first step is
     * drawn after 200 ms and only if the tutorial was not ended meanwhile.
     */
    private void startTutorial(@Nullable Integer value){
        if(value != null){
            if(SensorDataProvider.IsReady() && sensorContainer != null && sensorContainer.getChildCount() == 0)
                addDummySensors();
            if(value == -1)
                tutorialIndex = 0;
            else
                tutorialIndex = value;
            if(tutorialNextClickListener == null)
                tutorialNextClickListener = new TutorialNextClickListener(this);
            postSafeDelayed(new WeakRunnable<AppConfigFragment>(this){
                @Override
                public void run(@NonNull AppConfigFragment item){
                    if(item.tutorialIndex != -1)
                        item.showTutorialStep(item.tutorialIndex);
                }
            }, 200);
        }
    }

    @SuppressLint("InflateParams")
    private void showTutorialStep(int value){
        View view = getRootView();
        if(view instanceof ViewGroup){
            if(tutorialView != null){
                tutorialView.removeAllViews();
                int width = view.getWidth();
                int height = view.getHeight();
                Rect bounds = null;
                View page;
                switch(value){
                    case 0:
                        configPager.setCurrentItem(TUTORIAL_STEP_DASHBOARD);
                        bounds = ViewUtil.GetRelativeBounds((ViewGroup)view, dashboardLayout);
                        if(bounds != null){
                            // The explanation page is sized from the top of the screen down to the
                            // top of the highlighted view, so it never covers the cutout. When
                            // bounds can't be measured the overlay is shown without a page.
                            height = bounds.top;
                            page = getLayoutInflater().inflate(R.layout.tutorial_page_8, null, false);
                            if(page != null){
                                tutorialView.setTransparentRegion(bounds);
                                tutorialView.addView(page, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                            }
                        }
                        break;
                    case 1:
                        configPager.setCurrentItem(TUTORIAL_STEP_MENU);
                        bounds = ViewUtil.GetRelativeBounds((ViewGroup)view, menuGridLayout);
                        if(bounds != null){
                            // Moves the rectangle left by one pager width for the second page. For
                            // example, with a 1080 px pager a measured left edge of 1100 becomes
                            // 20.
                            bounds.offset(-configPager.getWidth(), 0);
                            height = bounds.top;
                            page = getLayoutInflater().inflate(R.layout.tutorial_page_9, null, false);
                            if(page != null){
                                tutorialView.setTransparentRegion(bounds);
                                tutorialView.addView(page, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                            }
                        }
                        break;
                    case 2:
                        configPager.setCurrentItem(TUTORIAL_STEP_APP_SETTINGS);
                        bounds = ViewUtil.GetRelativeBounds((ViewGroup)view, generalOptionsLayout);
                        if(bounds != null){
                            // The settings page is the third, so the rectangle moves left by two
                            // pager widths; with a 1080 px pager a left edge of 2200 becomes 40.
                            bounds.offset(-configPager.getWidth() * 2, 0);
                            height = bounds.top;
                            page = getLayoutInflater().inflate(R.layout.tutorial_page_10, null, false);
                            if(page != null){
                                tutorialView.setTransparentRegion(bounds);
                                tutorialView.addView(page, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                            }
                        }
                        break;
                    case 3:
                        tutorialView.clearTransparentRegion();
                        page = getLayoutInflater().inflate(R.layout.tutorial_page_11, null, false);
                        if(page != null)
                            tutorialView.addView(page, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                        break;
                    case 4:
                        // Ends the tutorial, saves the cleared flag and navigates away before the
                        // visibility code below runs. When sample data was shown and the profile
                        // is not IsP2P, it goes to the add-sensor screen.
                        tutorialIndex = -1;
                        if(appConfig != null){
                            appConfig.setShowTutorial(false);
                            appConfig.save();
                        }
                        if(dummyDataShown && !ProfilesManager.IsP2P()){
                            invokeAction("GotoAddSensor");
                        } else{
                            invokeAction("GotoAppConfig");
                        }
                        return;
                    default:
                        tutorialIndex = -1;
                        break;
                }
            } else{
                tutorialIndex = -1;
            }
        } else{
            tutorialIndex = -1;
        }
        // While a step is active the overlay is visible and every tap on it advances the step;
        // otherwise it is hidden, emptied and stops taking clicks. A RedrawEvent is posted in both
        // cases.
        if(tutorialIndex != -1){
            if(tutorialView != null){
                if(tutorialView.getVisibility() != View.VISIBLE)
                    tutorialView.setVisibility(View.VISIBLE);
                tutorialView.setOnClickListener(tutorialNextClickListener);
            }
        } else{
            if(tutorialView != null){
                if(tutorialView.getVisibility() != View.GONE)
                    tutorialView.setVisibility(View.GONE);
                tutorialView.removeAllViews();
                tutorialView.setOnClickListener(null);
            }
        }
        EventBus.getDefault().post(new RedrawEvent());
    }

    /**
     * Debug-only bulk action that checks or unchecks every live sensor row. Snapshots are left
     * alone, so the result is a pending change that still needs saving.
     */
    public static class DebugButtonClickListener extends WeakOnClickListener<AppConfigFragment>{
        @Override
        public void onClick(@NonNull View view, @Nullable AppConfigFragment instance){
            if (instance != null){
                if(view.getId() == R.id.imbAddAll){
                        if (instance.sensorContainer != null)
                        {
                            int count = instance.sensorContainer.getChildCount();
                            for (int i = 0; i < count; i++)
                            {
                                View child = instance.sensorContainer.getChildAt(i);
                                if (child instanceof SensorRowView)
                                {
                                    SensorRowView sensorRow = (SensorRowView) child;
                                    sensorRow.setChecked(true);
                                }
                            }
                        }
                }
                    else if (view.getId() == R.id.imbRemoveAll)
                {
                    if (instance.sensorContainer != null)
                    {
                        int count = instance.sensorContainer.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                            View child = instance.sensorContainer.getChildAt(i);
                            if (child instanceof SensorRowView)
                            {
                                SensorRowView sensorRow = (SensorRowView) child;
                                sensorRow.setChecked(false);
                            }
                        }
                    }
                }

            }
        }

        public DebugButtonClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    public static class ChangeSettingsPageClickListener extends WeakOnClickListener<AppConfigFragment>{
        @Override
        public void onClick(@NonNull View view, @Nullable AppConfigFragment instance){
            // Moves one page back or forward within 0 and the last child index and does not move
            // past either end. It then updates the subtitle and enables the buttons. For example,
            // with three pages and index 2, next keeps index 2 and disables the next button.
            if(instance != null && instance.configPager != null){
                int pageIdx = instance.configPager.getCurrentItem();
                int maxPageIdx = instance.configPager.getChildCount() - 1;
                if(view.getId() == R.id.btlPrevView){
                    if(pageIdx > 0){
                        pageIdx--;
                        instance.configPager.setCurrentItem(pageIdx);
                    } else{
                        pageIdx = 0;
                    }
                } else if(view.getId() == R.id.btlNextView){
                    if(pageIdx < maxPageIdx){
                        pageIdx++;
                        instance.configPager.setCurrentItem(pageIdx);
                    } else{
                        pageIdx = maxPageIdx;
                    }
                } else{
                    // A click from any other view does not move the pager but updates the title
                    // and buttons as if page 0 were showing.
                    pageIdx = 0;
                }
                if(instance.subtitleView != null)
                    instance.subtitleView.setText(instance.pageTitles[pageIdx]);
                if(instance.prevViewButtonLayout != null)
                    instance.prevViewButtonLayout.setEnabled(pageIdx > 0);
                if(instance.nextViewButtonLayout != null && instance.configPager != null)
                    instance.nextViewButtonLayout.setEnabled(pageIdx < instance.configPager.getChildCount() - 1);
            }
        }

        public ChangeSettingsPageClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    /**
     * Starts a menu drag only from the row's drag thumb, so touching elsewhere on a row does not
     * pick it up.
     */
    private static class ListFeedbackListener extends FeedbackListener.SimpleFeedbackListener
    {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event)
        {
            // The base listener gets the event first. A drag starts only on a single-finger
            // ACTION_DOWN on a cell whose drag predicate allows it.
            if (!super.onTouch(v, event) && event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1 && v instanceof CellView)
            {
                CellView cellView = (CellView) v;
                if (cellView.evaluateAllowDragDropPredicate())
                {
                    View dragThumb = cellView.findViewById(R.id.imgDragThumb);
                    if (dragThumb != null)
                    {
                        Point position = ViewUtil.GetRelativePosition(cellView, dragThumb);
                        // The touch must fall inside the thumb's rectangle in cell coordinates.
                        // For example, a 40 by 40 thumb at (10, 20) accepts x from 10 to 50 and y
                        // from 20 to 60.
                        if (position != null && event.getX() >= position.x && event.getX() <= position.x + dragThumb.getWidth() && event.getY() >= position.y && event.getY() <= position.y + dragThumb.getHeight())
                        {
                            startDrag(v);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Save dialog callbacks: confirm starts the asynchronous save, which handles leaving
     * afterwards through backAfterSave. Decline leaves without saving when the dialog was opened
     * for leaving. Cancel keeps the user on the screen.
     */
    public static class SaveClickListener extends WeakCommonDialogSaveListener<AppConfigFragment>{
        @Override
        public void confirmSave(@NonNull CommonDialogView sender, @Nullable AppConfigFragment instance, @NonNull CommonDialogView.SavePurpose purpose){
            if(instance != null)
                instance.save();
            sender.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView sender, @Nullable AppConfigFragment instance, @NonNull CommonDialogView.SavePurpose purpose){
            // Declining drops the unsaved edits by navigating back; when the dialog came from the
            // title bar save button it only closes.
            if(instance != null && instance.backAfterSave)
                instance.invokeAction("GoBackwards");
            sender.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView sender, @Nullable AppConfigFragment instance, @NonNull CommonDialogView.SavePurpose purpose){
            if(instance != null)
                instance.backAfterSave = false;
            super.cancelSave(sender, instance, purpose);
        }

        public SaveClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    public static class ShowTutorialClickListener extends WeakOnClickListener<AppConfigFragment>{
        @Override
        public void onClick(@NonNull View v, @Nullable AppConfigFragment instance){
            // Tags the button so onPause keeps the request, disables it, saves the tutorial flag
            // and then runs the back-key handling. That handling may first offer to save pending
            // changes. onViewCreated starts the tutorial the next time it sees the flag set.
            if(instance != null && instance.appConfig != null){
                v.setTag(true);
                v.setEnabled(false);
                instance.appConfig.setShowTutorial(true);
                instance.appConfig.save();
                instance.onBackKeyPressed();
            }
        }

        public ShowTutorialClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<AppConfigFragment>{
        @Override
        public void onBackClick(@NonNull View view, @Nullable AppConfigFragment instance){
            // Back from the title bar asks to save when changes are pending and a dialog exists;
            // otherwise it navigates back directly.
            if(instance != null){
                if(instance.hasUnsavedChanges() && instance.saveDialogView != null){
                    instance.backAfterSave = true;
                    instance.saveDialogView.showSaveDialog();
                } else{
                    instance.invokeAction("GoBackwards");
                }
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable AppConfigFragment instance){
            if(instance != null && instance.saveDialogView != null){
                // Saving from the title bar opens the dialog without leaving afterwards.
                instance.backAfterSave = false;
                instance.saveDialogView.showSaveDialog();
            }
        }

        public TitleBarClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    public static class TutorialNextClickListener extends WeakOnClickListener<AppConfigFragment>{
        @Override
        public void onClick(@NonNull View view, @Nullable AppConfigFragment instance){
            // Each tap on the overlay advances one step; showTutorialStep finishes the tutorial
            // once the index reaches 4.
            if(instance != null && instance.tutorialIndex != -1){
                instance.tutorialIndex++;
                instance.showTutorialStep(instance.tutorialIndex);
            }
        }

        public TutorialNextClickListener(AppConfigFragment arguments){
            super(arguments);
        }
    }

    /**
     * Fixed sample sensor for the tutorial. Name, type, status, condition, level and signal value
     * come from the constructor, and every other getter returns a constant.
     */
    public static class DummySensorData extends BaseObservable implements ISensorData{
        private final int zone = 11;
        private final int area = 1;
        private final String name;
        private final int type;
        private final String status;
        private final String condition;
        private final Integer rssi;
        private final Integer level;

        @Override
        public int getZone(){
            return zone;
        }

        @Override
        public int getArea(){
            return area;
        }

        @NonNull
        @Override
        public String getSensorId(){
            // Every instance returns the same id, so the sample rows all share one key in
            // sensorCheckedMap and in dashboard lookups.
            return "12335";
        }

        @Override
        public long getTime(){
            return 0;
        }

        @NonNull
        @Override
        public String getName(){
            return name;
        }

        @Override
        public int getType(){
            return type;
        }

        @NonNull
        @Override
        public String getStatus(){
            return status;
        }

        @Override
        public String getAlarmStatus(){
            return "";
        }

        @Override
        public String getVersion(){
            return "";
        }

        @Nullable
        @Override
        public String getSonosMasterId(){
            return null;
        }

        @Nullable
        @Override
        public String getSonosMasterName(){
            return null;
        }

        @Override
        public boolean getSonosMaster(){
            return false;
        }

        @NonNull
        @Override
        public SmartlightCapabilities getSmartlightCapabilities(){
            return SmartlightCapabilities.None;
        }

        @Nullable
        @Override
        public HueMode getHueMode(){
            return null;
        }

        @Nullable
        @Override
        public String getCurrentAction(){
            return null;
        }

        @Nullable
        @Override
        public HueColor getAmbience(){
            return null;
        }

        @Nullable
        @Override
        public HueColor getColor(){
            return null;
        }

        @Nullable
        @Override
        public HueColorCollection getColorPresets(){
            return null;
        }

        @Nullable
        @Override
        public HueColor getCurrentColor(){
            return null;
        }

        @Override
        public boolean isBatteryOk(){
            return true;
        }

        @Nullable
        @Override
        public Integer getHumidity(){
            return null;
        }

        @Nullable
        @Override
        public TimeSpan getShutterTimeDown(){
            return null;
        }

        @Override
        public int getSignalStrength(){
            return 0;
        }

        @Nullable
        @Override
        public String getError(){
            return null;
        }

        @Override
        public Integer getLevel(){
            // A null level is reported as 0.
            return MiscUtil.GetValueOrDefault(level, 0);
        }

        @Nullable
        @Override
        public Integer getNoise(){
            return null;
        }

        @Nullable
        @Override
        public Float getRainfall(){
            return null;
        }

        @Nullable
        @Override
        public Float getRainfall24(){
            return null;
        }

        @Nullable
        @Override
        public Integer getVolume(){
            return 0;
        }

        @Nullable
        @Override
        public Integer getLuxLevel(){
            return null;
        }

        @Nullable
        @Override
        public Float getTemperature(){
            return null;
        }

        @Nullable
        @Override
        public Float getPower(){
            return null;
        }

        @Nullable
        @Override
        public Boolean getBoost(){
            return null;
        }

        @Override
        public boolean getMotion(){
            return false;
        }

        @Override
        public boolean isAlwaysOff(){
            return false;
        }

        @Override
        public boolean isDoorbell(){
            return false;
        }

        @Override
        public boolean isGroup(int group){
            return false;
        }

        @Nullable
        @Override
        public Integer getValve(){
            return null;
        }

        @Nullable
        @Override
        public Integer getCarbonDioxide(){
            return null;
        }

        @NonNull
        @Override
        public DoorlockState getLockState(){
            return DoorlockState.Unknown;
        }

        @Override
        public String getBattery(){
            return "";
        }

        @Nullable
        @Override
        public CurrentMusicTitle getTitle(){
            return null;
        }

        @Nullable
        @Override
        public Integer getCurrentTrack(){
            return null;
        }

        @Override
        public String getTamper(){
            return "";
        }

        @Override
        public String getBypass(){
            return "0";
        }

        @Override
        public String getRssi(){
            // Appends the stored signal value, or 9 when none was given, after the fixed prefix
            // and a tab.
            return "{WEB_MSG_STRONG}\t" + String.valueOf(MiscUtil.GetValueOrDefault(rssi, 9));
        }

        @Nullable
        @Override
        public Boolean getOnOff(){
            // Follows isStatusEx, which returns false for sample data.
            return isStatusEx();
        }

        @Nullable
        @Override
        public Boolean getScheduleOnOff(){
            return null;
        }

        @NonNull
        @Override
        public PlayState getPlaystate(){
            return PlayState.Stopped;
        }

        @NonNull
        @Override
        public String getStatusInfo(){
            return "";
        }

        @Nullable
        @Override
        public Float getEnergy(){
            return null;
        }

        @Override
        public boolean getSupportsShutterPercentage(){
            return false;
        }

        @Override
        public boolean getSupportsShutterTurn(){
            return false;
        }

        @Nullable
        @Override
        public Integer getGustStrength(){
            return null;
        }

        @Nullable
        @Override
        public Integer getWindAngle(){
            return null;
        }

        @Nullable
        @Override
        public Integer getWindStrength(){
            return null;
        }

        @Nullable
        @Override
        public Boolean getOpenClose(){
            return null;
        }

        @Override
        public boolean getIsOpen(){
            return false;
        }

        @Override
        public boolean[] getGroups(){
            return new boolean[0];
        }

        @Override
        public int[] getResponseModes(){
            return new int[0];
        }

        @Override
        public boolean isTamperOk(){
            return true;
        }

        @Override
        public boolean getBypassTamper(){
            return false;
        }

        @Override
        public boolean getIsHue(){
            return false;
        }

        @Override
        public boolean getIsHueAmbience(){
            return false;
        }

        @Override
        public boolean getIsHueColor(){
            return false;
        }

        @NonNull
        @Override
        public String getModel(){
            return "";
        }

        @NonNull
        @Override
        public String getStatusString(){
            return "";
        }

        @NonNull
        @Override
        public IPSSGroup.AggregationType getAggregationType(){
            return IPSSGroup.AggregationType.Undefined;
        }

        @Override
        public boolean getShutterTurnEnabled(){
            return false;
        }

        @Nullable
        @Override
        public TimeSpan getShutterTurnTime(){
            return null;
        }

        @Nullable
        @Override
        public Boolean getOverride(){
            return null;
        }

        @Override
        public Boolean getAutoTemperature(){
            return false;
        }

        @Nullable
        @Override
        public Boolean getAutoTemperatureScheduleEnabled(){
            return null;
        }

        @Override
        public Float getCompensation(){
            return 0f;
        }

        @Override
        public Float getSetpoint(){
            return 0f;
        }

        @Override
        public boolean isBypassed(){
            return false;
        }

        @Override
        public String getCond(){
            return condition;
        }

        @Override
        public boolean isConditionOk(){
            return true;
        }

        @Override
        public SensorProfile getSkills(){
            // The skill profile is resolved from this object like for real sensor data, so it
            // depends on the type and status given to the constructor.
            return SkillProfileResolver.getSkillProfile(this);
        }

        @Override
        public boolean isStatusEx(){
            return false;
        }

        @Override
        public boolean updatedSuccessfully(){
            return true;
        }

        @Override
        public boolean deepEquals(Object other, Object tag){
            return DeepEqualityHelper.alwaysEqual(this, other, tag);
        }

        @Override
        public boolean equals(ISensor left, ISensor right){
            return SensorEquality.equalOrNullSensor(this, left, right);
        }

        @Override
        public boolean equals(Object other, Object tag){
            return SensorEquality.equalsWithComparator(this, other, tag);
        }

        @Nullable
        @Override
        public TimeSpan getShutterTimeUp(){
            return null;
        }

        @NonNull
        @Override
        public String getDisplayedName(){
            return getName();
        }

        /**
         * Null status and condition are replaced through GetValueOrDefault, so getStatus, marked
         * NonNull, does not return null. Level and signal value stay nullable and get defaults in
         * their getters.
         */
        public DummySensorData(String name, int type, @Nullable String status, @Nullable String condition, @Nullable Integer level, @Nullable Integer rssi){
            super();
            this.name = name;
            this.type = type;
            this.status = MiscUtil.GetValueOrDefault(status, "");
            this.condition = MiscUtil.GetValueOrDefault(condition, "");
            this.rssi = rssi;
            this.level = level;
        }
    }

    /**
     * Pager page indices used by showTutorialStep; they match the order of pageTitles.
     */
    private static final int TUTORIAL_STEP_DASHBOARD = 0;
    private static final int TUTORIAL_STEP_MENU = 1;
    private static final int TUTORIAL_STEP_APP_SETTINGS = 2;

    /**
     * Each factory passes a localized name and a fixed type code in the order name, type, status,
     * condition, level, signal value; nulls fall back to the defaults in DummySensorData.
     */
    private static ISensorData createSirenDummyData(){
        return new DummySensorData(Strings.Get(R.string.dummy_data_siren), 22, null, "{WEB_MSG_OOO}", 6, null);
    }

    private static ISensorData createTempDummyData(){
        // Status is one string holding two tab-separated placeholder and value pairs; signal value
        // 7 is used by getRssi.
        return new DummySensorData(Strings.Get(R.string.dummy_data_temp_sensor), 54, "{WEB_MSG_TS_DEGREE}\t13.53 {WEB_MSG_RH_HUMIDITY}\t66", null, null, 7);
    }

    private static ISensorData createBureauDummyData(){
        return new DummySensorData(Strings.Get(R.string.dummy_data_bureau), 76, null, null, 16, 9);
    }

    private static ISensorData createFrontDoorDummyData(){
        return new DummySensorData(Strings.Get(R.string.dummy_data_front_door), 4, "{WEB_MSG_DC_OPEN}", null, 6, null);
    }

    private static ISensorData createLightSensorDummyData(){
        // Status holds three tab-separated placeholder and value pairs in one string; no level is
        // given, so getLevel returns 0.
        return new DummySensorData(Strings.Get(R.string.dummy_data_lightsensor), 78, "{WEB_MSG_TS_DEGREE}\t12.85 {WEB_MSG_RH_HUMIDITY}\t62 {WEB_MSG_LM_LUX}\t1", null, null, 9);
    }
}
