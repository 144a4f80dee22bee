/*
 * Shows and edits three things for one sensor: which PSS groups it belongs to, whether it has a
 * cell on the active dashboard, and an embedded device-edit web page. Group data comes from
 * SensorDataProvider once it reports the groups ready, either at once or after
 * WaitForPSSGroupsTask has polled. populateGroups fills the shared groups pool and adds a
 * PSSGroupRow for each group the sensor is already in. save submits the web form for policy
 * admins, then runs applyDashboardConfig, which hands over to submitGroupAssignments. The
 * adapter's post callbacks end the save through saveCallback.onSave, while getData snapshots the
 * switch and the chosen group indexes for onDataReady.
 */
package de.quadato.lupusec.fragments.xt.sensoredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.ISaveable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.Jsi;
import de.quadato.common.types.webclient.WebViewClientFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupAdapter;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupEntry;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.fragments.xt.website.JSI4P2PBase;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

/**
 * Arrange the sensor in different PSS groups.
 * Each sensor can be in up to 8 groups at one time.
 */
@SuppressLint("ViewConstructor")
public class GroupsPartView extends LinearLayout implements ISaveable,
        FragmentInteraction.OnBackKeyListener, IAdapter.OnGetListener,
        IAdapter.OnErrorListener, IAdapter.OnPostListener,
        PSSGroupRow.OnPssRowDeleted, View.OnClickListener, AdvancedWebView.Listener,
        View.OnLayoutChangeListener {
    /**
     * The {@link String} <b>GroupsPartView</b> uses to identify itself
     */
    @SuppressWarnings("unused")
    public static final String className = GroupsPartView.class.getSimpleName();

    /**
     * The nested static task and JSI classes hold only a reference to the view, so these static
     * accessors are how they reach its views, fields and methods.
     */
    public static BusyLayout getBusyLayout(GroupsPartView instance) {
        return instance.groupBusyLayout;
    }

    public static LinearLayout getGroupContent(GroupsPartView instance) {
        return instance.groupContent;
    }

    public static TextView getNotAvailableText(GroupsPartView instance) {
        return instance.groupsNotAvailableText;
    }

    public static CustomWebView getWebView(GroupsPartView instance) {
        return instance.webView;
    }

    /**
     * Used by WaitForPSSGroupsTask to clear the reference once it has finished, so a later attach
     * or data change does not cancel a task that is already done.
     */
    public static void setWaitTask(GroupsPartView instance, WaitForPSSGroupsTask task) {
        instance.waitTask = task;
    }

    public static void populateGroupsOf(GroupsPartView instance) {
        instance.populateGroups();
    }

    public static void submitGroupAssignmentsOf(GroupsPartView instance) {
        instance.submitGroupAssignments();
    }


    /**
     * Pool of matching groups that no row has taken yet. populateGroups fills it and onRowDeleted
     * returns groups to it. The i-- in populateGroups relies on each new PSSGroupRow removing its
     * own group from this list. onClick starts a new row with the first group after sorting.
     */
    public final List<IPSSGroup> groups = new ArrayList<>();
    public final String sensorId;
    public final SensorType.Type sensorType;
    /**
     * The dashboard state last applied. applyDashboardConfig compares the switch with it to skip
     * an unchanged configuration, and it changes only after the dashboard config has been saved
     * successfully.
     */
    public boolean dashboardEnabled;


    public UserProfile userProfile;
    /**
     * A fresh list is made in each createWebView call and given to the IP client as its custom
     * ignore list. On detach, these entries are removed from the client's ignore list before that
     * list is stored for the session.
     */
    public List<String> ignoreList;

    /**
     * Smart speaker sensors loaded in setupViews. The URLs of their adapters become the web
     * client's white list in createWebView.
     */
    public ReadOnlyCollection<ISensorData> sensors;
    public IPSSGroupAdapter pssGroupAdapter;
    public OnSaveCallback saveCallback;
    /**
     * Set once sendGroupAssignments has been called and cleared by every post outcome. While it is
     * set, onPostFailed and onProcessingFailed report a failed save; otherwise onProcessingFailed
     * treats the error as a failed load of the groups.
     */
    public boolean postPending;

    /**
     * Disposed and cleared on detach, but only if it implements Disposable.
     */
    public Object disposable;
    /**
     * The single polling task in flight, if any. It is cancelled before being replaced, and on
     * detach.
     */
    public WaitForPSSGroupsTask waitTask;

    /**
     * View for arranging one sensor in different PSS groups.
     * Each sensor can be in up to 8 groups at one time.
     *
     * @param context The context
     * @param sensor  The id of the sensor
     */
    public GroupsPartView(Context context, String sensor) {
        super(context);
        this.sensorId = sensor;
        // An unknown sensor id gives SensorType.Type.Unknown rather than failing.
        SensorData sensorData = SensorDataProvider.GetSensorById(sensor);
        this.sensorType = sensorData != null ? SensorType.From(sensorData) : SensorType.Type.Unknown;
        this.userProfile = ProfilesManager.GetActiveUser();
        // The views must be found before initDashboardSwitch can set the switch. saveCallback is
        // still null at this point, so the onDataReady call inside initDashboardSwitch does
        // nothing during construction.
        setupViews(context);
        initDashboardSwitch();
    }

    @Override
    public void onRowDeleted(@NonNull final PSSGroupRow row) {
        // Gives the deleted row's group back to the pool and removes the row. The add button is
        // shown again because at least one group is now free.
        if (getGroupContent(this) != null) {
            IPSSGroup group = row.getGroup();
            groups.add(group);
            getGroupContent(this).removeView(row);
            if (addRowLayout != null) {
                addRowLayout.setVisibility(View.VISIBLE);
            }
        }

        // The enclosing SnapScrollView is asked to measure again, because removing a row changes
        // this view's height.
        SnapScrollView scroller = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
        if (scroller != null) {
            scroller.forceLayout();
        }
    }

    @Override
    public Object getData() {
        // Builds a snapshot of the switch state and the selected group indexes.
        // ViewPartData.equals compares these snapshots, so callers can tell whether anything has
        // changed.
        ViewPartData data = new ViewPartData();
        if (dashboardSwitch != null) {
            data.switchChecked = dashboardSwitch.isChecked();
        }

        if (getGroupContent(this) != null) {
            // Rows are searched recursively below groupContent. Each row adds the index of its
            // current group.
            PSSGroupRow[] foundRows = ViewUtil.GetViewsOfTypeRecursively(PSSGroupRow.class, getGroupContent(this));
            for (View v : foundRows) {
                if (v instanceof PSSGroupRow) {
                    IPSSGroup group = ((PSSGroupRow) v).getGroup();
                    if (group != null) {
                        data.groupIndexes.add(group.getIndex());
                    }
                }
            }

            if (data.groupIndexes != null) {
                // Sorting makes the snapshot independent of row order. For example, rows for group
                // 3 and then group 1 both give [1, 3].
                CollectionsUtil.Sort(data.groupIndexes, Comparators.IntegerComparator);
            }
        }

        return data;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final CustomWebView createWebView() {
        Context context = getContext();
        CustomWebView result = null;

        if (webContainer != null && context != null) {
            // Inflated without a root, because it is added to webContainer with explicit
            // MATCH_PARENT sizes further down.
            result = (CustomWebView) LayoutInflater.from(getContext()).inflate(R.layout.grouppartview_webview, null, false);

            if (result != null) {
                ignoreList = new ArrayList<>();
                List<String> whiteList = new ArrayList<>();
                // Gathers the URL of each smart speaker sensor's adapter into the white list.
                // Adapters that are missing, and URLs that are null, are skipped.
                for (final ISensorData sensor : sensors) {
                    //noinspection rawtypes
                    ISonosAdapter adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(sensor.getSensorId());
                    if (adapter != null) {
                        String url = adapter.getUrl();
                        if (url != null) {
                            whiteList.add(url);
                        }
                    }
                }
                // The hybrid builder configures two paths: the ip() client for direct access and
                // the p2p() client for relayed access. Settings made on the builder itself apply
                // to the client it builds.
                WebViewClientFactory.HybridBuilder builder = new WebViewClientFactory.HybridBuilder<>(this.userProfile);
                builder.useCache(true);
                builder.setInterceptToken(true);
                builder.setForceLocale(true);
                builder.setFilterNonLocalRequests(true);
                builder.setDefaultIgnoreList(true);
                builder.setWhiteList(whiteList);
                builder.setExcludes(CollectionsUtil.GetList(
                        "vendor-site.example"
                ));
                // The IP path ignores only this view's ignoreList. The P2P path also ignores the
                // two action paths listed in the concat call.
                builder.ip().setCustomIgnoreList(ignoreList);
                builder.ip().setJsi(new GroupsPartView.JSI(this));
                builder.p2p().setCustomIgnoreList(CollectionsUtil.Concat(ignoreList, CollectionsUtil.GetList("action/sonosGet", "action/passthru")));
                builder.p2p().setLocalHost("p2p-gateway.example");
                builder.p2p().overrideConnectionMode(ConnectionMode.P2P);
                // The P2P bridge receives the builder's P2P profile, which JSI4P2P clones for its
                // post requests.
                builder.p2p().setJsi(new GroupsPartView.JSI4P2P(this, builder.p2p().getProfile()));

                // This view is passed as the owner and listener. The typed webViewClient field is
                // what loadEditPage and onDetachedFromWindow use.
                webViewClient = builder.build(this);
                // After each render, the page reports the height of its 'page' element to
                // JSI.setContentHeight. JSI then sizes the web view to that height.
                webViewClient.setOnRenderedJsCommand("JSI.setContentHeight(document.getElementById('page').clientHeight);");
                result.setWebViewClient(webViewClient);

                result.setCache(true);
                // The web view's height is made to match its content, so it does not scroll by
                // itself; scrolling is left to the enclosing scroll view.
                result.disableScrollbars();
                result.setInterceptScrolling(true);
                // The context is cast to Activity, so this view must be created with an Activity
                // context.
                result.setListener((Activity) getContext(), this);
                result.addOnLayoutChangeListener(this);
                webContainer.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        return result;
    }

    /**
     * Gather all existing PSS groups and find all groups which can be matched to this
     * sensor.<br>
     * Connect PSS groups and the layout
     */
    public final void populateGroups() {
        // init
        groups.clear();

        // The finally block runs on every path, including the early return and caught exceptions.
        // It always clears the busy state and reports a fresh snapshot to saveCallback.
        try {
            // Without the group container no rows can be built. The finally block still runs.
            if (getGroupContent(this) == null) {
                return;
            }

            // get all PSS groups which are available in the system
            List<IPSSGroup> allGroups = SensorDataProvider.GetPssGroups();
            // Stays Undefined when the sensor id is not known, which leads to the not-available
            // text below.
            IPSSGroup.AggregationType aggregation = IPSSGroup.AggregationType.Undefined;
            {
                ISensorData data = SensorDataProvider.GetSensorById(sensorId);
                if (data != null) {
                    aggregation = data.getAggregationType();
                }
            }

            // A sensor with an Undefined aggregation type cannot be grouped. The not-available
            // text is shown, and it is added to groupContent only if it has no parent yet.
            if (aggregation.equals(IPSSGroup.AggregationType.Undefined)) {
                if (getNotAvailableText(this) != null) {
                    this.groupsNotAvailableText.setVisibility(View.VISIBLE);
                    if (this.groupsNotAvailableText.getParent() == null) {
                        this.groupContent.addView(this.groupsNotAvailableText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                }
            } else if (allGroups == null) {
                if (getNotAvailableText(this) != null) {
                    this.groupContent.addView(this.groupsNotAvailableText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (getNotAvailableText(this).getVisibility() != View.VISIBLE) {
                        getNotAvailableText(this).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // sort out all PSS groups which can be matched to this sensor
                IPSSGroup containedGroup;

                // Keeps only the groups this sensor's aggregation type can be combined with,
                // checked through canGroupWith.
                for (int i = 0; i < allGroups.size(); i++) {
                    containedGroup = allGroups.get(i);
                    if (aggregation.canGroupWith(containedGroup)) {
                        groups.add(containedGroup);
                    }
                } // for

                // Groups exist, but none of them can take this sensor. The text is switched to the
                // all-groups-occupied message.
                if (groups.size() == 0) {
                    if (getNotAvailableText(this) != null) {
                        getNotAvailableText(this).setText(Strings.Get(R.string.all_groups_occupied));
                        getNotAvailableText(this).setVisibility(View.VISIBLE);
                        if (this.groupsNotAvailableText.getParent() == null) {
                            this.groupContent.addView(this.groupsNotAvailableText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        }
                    }
                } else {
                    // Clears old rows and any not-available text before the rows are rebuilt.
                    getGroupContent(this).removeAllViews();
                    // Now go through all the PSS groups and find out which rows to fill
                    for (int i = 0; i < groups.size(); i++) {
                        containedGroup = groups.get(i);

                        // Check if the sensor is assigned to this group
                        if (containedGroup.contains(sensorId)) {
                            // Example: the pool holds [A, B, C] and the sensor is in A and C. At
                            // i=0 A gets a row and leaves the pool, leaving [B, C], and i-- makes
                            // the next index 0 again. B is skipped at i=0. C gets a row at i=1,
                            // leaving [B], and the loop ends with B free for new rows.
                            PSSGroupRow row = new PSSGroupRow(getContext(), groups, containedGroup);
                            row.setDeletedListener(this);
                            this.groupContent.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            i--; // the list shrinks when a row takes its group
                        }
                    } // for

                    if (addRowLayout != null) {
                        // The add button is hidden when every matching group already has a row,
                        // because a new row would have no group to start with.
                        int targetVisibility = groups.size() == 0 ? View.GONE : View.VISIBLE;
                        if (addRowLayout.getVisibility() != targetVisibility) {
                            addRowLayout.setVisibility(targetVisibility);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only printed. The finally block below still runs.
            ex.printStackTrace();
        } finally {
            // Draw any content which might have been changed here
            if (getBusyLayout(this) != null) {
                getBusyLayout(this).setBusy(false);
            }

            if (this.saveCallback != null) {
                this.saveCallback.onDataReady(this, getData());
            }
        }
    }

    /**
     * init the layout
     */
    public final void setupViews(Context context) {
        // Inflates the layout into this view (attach set to true) and looks up each part. Parts
        // missing from the layout stay null, and every user of them checks for null.
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sensor_edit_groups_view, this, true);

        this.dashboardSwitch = findViewById(R.id.swbDashboard);
        this.groupBusyLayout = findViewById(R.id.groupBusyLayout);
        this.addRowLayout = findViewById(R.id.addRowLayout);
        this.groupContent = findViewById(R.id.groupContent);
        this.groupsNotAvailableText = findViewById(R.id.txtGroupsNotAvailable);
        this.webContainer = findViewById(R.id.webContainerLayout);
        LinearButtonLayout button = findViewById(R.id.btlAddGroup);
        if (button != null) {
            // This view handles clicks itself. onClick reacts only to this button's id.
            button.setOnClickListener(this);
        }

        // The adapter may be null. In that case submitGroupAssignments reports a failed save and
        // no group data arrives through the listeners.
        this.pssGroupAdapter = AdapterManager.GetPSSGroupAdapter();
        if (this.pssGroupAdapter != null) {
            this.pssGroupAdapter.setOnGetListener(this);
            this.pssGroupAdapter.setOnErrorListener(this);
            this.pssGroupAdapter.setOnPostListener(this);
            // Loads the entries submitGroupAssignments changes.
            this.pssGroupAdapter.update();
        }

        // Must be loaded before createWebView, which runs on attach and iterates these sensors.
        this.sensors = SensorDataProvider.GetSensorsOfType(SensorType.SmartSpeakerProperty);
    }

    /**
     * Loads the device-edit settings page for this sensor through the profile's buildUri. It does
     * nothing unless the profile, web view, client and container all exist. The container is set
     * busy first, and the client's start time is reset right before the load.
     */
    public final void loadEditPage() {
        if (userProfile != null) {
            if (webView != null && webViewClient != null) {
                if (webContainer != null) {
                    webContainer.setBusy(true);
                    String path = "/setting/get.htm?page=deviceEdit&id=" + this.sensorId;
                    String uri = userProfile.buildUri(path);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webViewClient.resetStartTime();
                    webView.loadUrl(uri);
                }
            }
        }
    }

    /**
     * Apply the state of the dashboard switch to the dashboard configuration and
     * submit the group assignments afterwards.
     */
    public final void applyDashboardConfig() {
        // Any exception is caught, including one from a null switch. It ends in the failed-save
        // callback at the bottom.
        try {
            boolean desiredState = dashboardSwitch.isChecked();
            // An unchanged dashboard state needs no config work, so only the group assignments are
            // submitted.
            if (desiredState == dashboardEnabled) {
                submitGroupAssignments();
                return;
            }

            SensorData data = SensorDataProvider.GetSensorById(sensorId);
            // Motion and door-contact sensors also switch history on or off. That work runs in
            // SaveDashboardConfigTask, whose runOnMainThread records the new state and submits the
            // groups.
            if (SensorType.PIRProperty.isOwnedBy(data) || SensorType.DoorContactProperty.isOwnedBy(data)) {
                SaveDashboardConfigTask task = new SaveDashboardConfigTask(this, desiredState, this.saveCallback);
                task.executeOnExecutor(Executors.ASYNC_EXECUTOR, sensorId);
                return;
            } else if (desiredState) {
                CellConfig config = CellConfigHelper.GetCellConfigForSensor(sensorId);
                if (CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), config)) {
                    SettingsManager.GetActiveDashboardConfig().save();
                    dashboardEnabled = desiredState;
                    submitGroupAssignments();
                    return;
                }
            } else {
                if (CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), sensorId)) {
                    SettingsManager.GetActiveDashboardConfig().save();
                    dashboardEnabled = desiredState;
                    submitGroupAssignments();
                    return;
                }
            }
        } catch (Throwable ex) {
            if (ApplicationContextProvider.IsDebugable()) {
                ex.printStackTrace();
            }
        }

        // Reached when adding or removing the cell config returned false, or when an exception was
        // caught. The save is reported as failed.
        if (this.saveCallback != null) {
            saveCallback.onSave(false, Strings.Get(R.string.save_failed));
        }
    }

    /**
     * Submit the group assignments of the rows through the PSS group adapter
     */
    public final void submitGroupAssignments() {
        // place in pss groups
        if (this.pssGroupAdapter != null) {
            // The adapter's entry for this sensor. Those entries come from the update call in
            // setupViews.
            IPSSGroupEntry entry = pssGroupAdapter.getById(sensorId);
            if (entry != null) {
                // Reset entry
                entry.setGroup1(false);
                entry.setGroup2(false);
                entry.setGroup3(false);
                entry.setGroup4(false);
                entry.setGroup5(false);
                entry.setGroup6(false);
                entry.setGroup7(false);
                entry.setGroup8(false);

                PSSGroupRow[] foundRows = ViewUtil.GetViewsOfTypeRecursively(PSSGroupRow.class, this.groupContent);
                IPSSGroup groupData;
                for (View v : foundRows) {
                    if (v instanceof PSSGroupRow) {
                        groupData = ((PSSGroupRow) v).getGroup();
                        if (groupData != null) {
                            // Group indexes 1 through 7 set group2 through group8. Any other
                            // index, including 0, sets group1. Example: rows with indexes 0 and 3
                            // set group1 and group4.
                            switch (groupData.getIndex()) {
                                case 1:
                                    entry.setGroup2(true);
                                    break;
                                case 2:
                                    entry.setGroup3(true);
                                    break;
                                case 3:
                                    entry.setGroup4(true);
                                    break;
                                case 4:
                                    entry.setGroup5(true);
                                    break;
                                case 5:
                                    entry.setGroup6(true);
                                    break;
                                case 6:
                                    entry.setGroup7(true);
                                    break;
                                case 7:
                                    entry.setGroup8(true);
                                    break;
                                default:
                                    entry.setGroup1(true);
                                    break;
                            }
                        }
                    }
                }

                // The outcome arrives asynchronously through onPostFinished, onPostFailed or
                // onProcessingFailed, which report it to saveCallback.
                pssGroupAdapter.sendGroupAssignments();
                this.postPending = true;
            } else {
                // With no entry for this sensor there is nothing to send. This is reported as a
                // successful save, with the class name as the message.
                if (this.saveCallback != null) {
                    this.saveCallback.onSave(true, this.getClass().getSimpleName());
                }
            }
        } else {
            // Without a PSS group adapter the save is reported as failed.
            if (this.saveCallback != null) {
                this.saveCallback.onSave(false, Strings.Get(R.string.save_failed));
            }
        }
    }

    /**
     * Init the dashboard switch to reflect the current configuration for the sensor
     */
    public final void initDashboardSwitch() {
        // Clears the busy state, then takes the switch state and dashboardEnabled from whether the
        // active dashboard config contains this sensor's id.
        if (groupBusyLayout != null) {
            groupBusyLayout.setBusy(false);
        }

        boolean hasCellConfig = SettingsManager.GetActiveDashboardConfig().contains(sensorId);

        this.dashboardEnabled = hasCellConfig;
        if (dashboardSwitch != null) {
            dashboardSwitch.setChecked(hasCellConfig);
        }

        if (this.saveCallback != null) {
            this.saveCallback.onDataReady(this, getData());
        }
    }

    /**
     * View references set in setupViews. webViewClient and webView are created on attach and
     * released on detach.
     */
    public LinearLayout groupContent;
    public View addRowLayout;
    public TextView groupsNotAvailableText;
    public BusyLayout groupBusyLayout;
    public BusyLayout webContainer;
    public SwitchButton dashboardSwitch;
    public CustomWebViewClient<GroupsPartView> webViewClient;
    public CustomWebView webView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Ready groups are shown at once. Otherwise a new polling task replaces any running one,
        // which is cancelled so that only one task ever calls populateGroups.
        if (SensorDataProvider.IsPssGroupsReady()) {
            populateGroups();
        } else {
            if (this.waitTask != null) {
                this.waitTask.cancel();
            }
            this.waitTask = new WaitForPSSGroupsTask(this);
            this.waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }

        // A new web view and client are built on every attach, because detach destroys both.
        this.webView = createWebView();
        loadEditPage();
    }

    /**
     * true if webView can navigate back
     */
    @Override
    public boolean onBackKeyPressed() {
        // The back key is consumed only when the web view has a page to go back to. Otherwise
        // false lets the caller handle it.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBeforeGet() {
        // Called before the adapter loads. It clears old rows and text and shows the busy state
        // until the load finishes or fails.
        if (this.groupsNotAvailableText != null) {
            this.groupsNotAvailableText.setVisibility(View.GONE);
        }

        if (this.groupContent != null) {
            this.groupContent.removeAllViews();
        }

        if (this.groupBusyLayout != null) {
            this.groupBusyLayout.setBusy(true);
        }
    }

    //region View.OnClickListener implementation
    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.btlAddGroup) {
            // The click is ignored when the pool is empty, so every new row starts with a group.
            if (this.groups.size() > 0) {
                // sort the groups so that the first one is used for the new row
                Collections.sort(this.groups, PSSGroupRow.COMPARATOR);

                // The new row starts with the lowest group in PSSGroupRow.COMPARATOR order. The
                // visibility check after it hides the add button once the pool is empty.
                PSSGroupRow startRow = new PSSGroupRow(getContext(), this.groups, this.groups.get(0));
                startRow.setDeletedListener(this);
                this.groupContent.addView(startRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (addRowLayout != null) {
                    int targetVisibility = groups.size() == 0 ? View.GONE : View.VISIBLE;
                    if (addRowLayout.getVisibility() != targetVisibility) {
                        addRowLayout.setVisibility(targetVisibility);
                    }
                }

                // Forces the enclosing SnapScrollView to measure again after the row has been
                // added.
                SnapScrollView scroller = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
                if (scroller != null) {
                    scroller.forceLayout();
                }
            }
        }
    }
    //endregion

    @Override
    public void onDataChange() {
        // Follows the same path as onAttachedToWindow: populate when the groups are ready,
        // otherwise restart polling.
        if (SensorDataProvider.IsPssGroupsReady()) {
            populateGroups();
        } else {
            if (this.waitTask != null) {
                this.waitTask.cancel();
            }
            this.waitTask = new WaitForPSSGroupsTask(this);
            this.waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels polling and disposes held resources, so nothing calls back into this detached
        // view.
        if (this.waitTask != null) {
            this.waitTask.cancel();
            this.waitTask = null;
        }

        if (this.disposable != null && this.disposable instanceof Disposable) {
            ((Disposable) this.disposable).dispose();
            this.disposable = null;
        }

        if (webView != null) {
            // The web view is removed from its container and its JSI bridge is unregistered before
            // destroy. It is then nulled, so the next attach builds a new one.
            this.webContainer.removeAllViews();
            webView.removeJavascriptInterface("JSI");
            webView.destroy();
            webView = null;
        }

        if (webViewClient != null) {
            // Stores as the session ignore list the client's ignore list minus this view's own
            // entries, then disposes the client.
            CustomWebViewClient.SetSessionIgnoreList(CollectionsUtil.Except(this.webViewClient.getIgnoreList(), ignoreList));
            this.webViewClient.dispose();
            this.webViewClient = null;
        }

        // The parent's detach handling runs last, after this view's resources have been released.
        super.onDetachedFromWindow();
    }

    @Override
    public void onGetFailed(int errorNumber, @NonNull String description, @Nullable String sessionToken, @Nullable String IP) {
        // A failed group load: the busy state is cleared and the not-available text is shown in
        // place of rows.
        if (this.groupContent != null) {
            this.groupBusyLayout.setBusy(false);

            if (getNotAvailableText(this) != null) {
                this.groupContent.addView(this.groupsNotAvailableText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                this.groupsNotAvailableText.setVisibility(View.VISIBLE);
            }
        }
    }

    //region View.OnLayoutChangeListener implementation
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int contentHeight = getWebView(this).getContentHeight();
        String.format("%s: top=%d, bottom=%d, content height=%d",
                Thread.currentThread().getStackTrace()[2].getMethodName(),
                top,
                bottom,
                contentHeight
        );
    }
    //endregion

    @Override
    public void onPostFailed(int errorNumber, @NonNull String description, @Nullable String sessionToken, @Nullable String IP) {
        // Only a failure during a pending assignment post is reported, with the error number in
        // the message, for example "PSSGroupAdapter failed with result: 5".
        if (this.postPending) {
            if (this.saveCallback != null) {
                this.saveCallback.onSave(false, "PSSGroupAdapter failed with result: " + Integer.valueOf(errorNumber));
            }
            this.postPending = false;
        }
    }

    @Override
    public void onPostFinished(int index, String streamedData) {
        // Success requires post index 1 and the exact success token. Any other reply is a failure
        // whose message is the reply parsed by LanguageAdapter, or an empty string when the reply
        // is blank.
        if (index == 1 && "{WEB_MSG_SUBMIT_SUCCESS}".equals(streamedData)) {
            if (this.saveCallback != null) {
                this.saveCallback.onSave(true, getClass().getSimpleName());
            }
        } else if (this.saveCallback != null) {
            String result = StringUtil.IsNullOrWhitespace(streamedData) ? "" : LanguageAdapter.Parse(streamedData);
            this.saveCallback.onSave(false, result);
        }

        this.postPending = false;
    }

    @Override
    public void onProcessingFailed(Exception ex) {
        // During a pending post the error is reported as a failed save, using the exception
        // message or, when that is missing, its toString. Otherwise it is treated as a failed
        // group load and the not-available text is shown.
        if (this.postPending) {
            if (this.saveCallback != null) {
                this.saveCallback.onSave(false, "PSSGroupAdapter failed with result: " + MiscUtil.GetValueOrDefault(ex.getMessage(), ex.toString()));
            }
            this.postPending = false;
        } else if (this.groupContent != null) {
            this.groupBusyLayout.setBusy(false);

            if (getNotAvailableText(this) != null) {
                this.groupContent.addView(this.groupsNotAvailableText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                this.groupsNotAvailableText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBeforePost() {
    }

    @Override
    public void onDataUnchanged() {
        // An unchanged reply still rebuilds the rows, because onBeforeGet has already cleared
        // them.
        onDataChange();
    }

    @Override
    public void onDownloadRequested(String s, String s1, String s2, long l, String s3, String s4) {

    }

    @Override
    public void onExternalPageRequest(String s) {
        // Shows the requested address in a short toast.
        ToastCompat.makeText(getContext(), s, ToastCompat.LENGTH_SHORT).show();
    }

    @Override
    public void onPageError(int i, String s, String s1) {
        // Shows the page error description in a short toast, prefixed with "ERROR: ".
        ToastCompat.makeText(getContext(), "ERROR: " + s, ToastCompat.LENGTH_SHORT).show();
    }

    @Override
    public void onPageFinished(String s) {
    }

    @Override
    public void onPageStarted(String s, Bitmap bitmap) {

    }

    @Override
    public void save() {
        // Only policy admins submit the embedded web form, through the page's SubmitForms
        // function, with focus cleared from the web view first. The dashboard and group save runs
        // for every user.
        if (ProfilesManager.IsPolicyAdmin()) {
            if (webView != null) {
                webView.clearFocus();
                webView.executeJS("SubmitForms();");
            }
        }
        applyDashboardConfig();
    }

    @Override
    public void setOnSaveCallback(@Nullable OnSaveCallback callback) {
        // The callback receives onDataReady snapshots and the final onSave result. Null turns both
        // off.
        this.saveCallback = callback;
    }

    @Keep
    public static class JSI4P2P extends JSI4P2PBase implements Disposable {
        private JSI jsi;
        private final XmppProfile profile;

        /**
         * JavaScript interface for requests over P2P
         *
         * @param client the object implementing the DisposableCallback interface
         */
        public JSI4P2P(GroupsPartView client, @Nullable Profile profile) {
            super();
            jsi = new GroupsPartView.JSI(client);
            // Keeps its own clone of the profile, so posts use the profile as it was when the
            // bridge was created.
            this.profile = UserProfile.Clone(profile);
        }

        @Override
        public void dispose() {
            // Disposes the inner JSI once and drops it. A second dispose call finds it null and
            // does nothing.
            DisposableCallback<GroupsPartView> callback = jsi;
            if (callback != null) {
                callback.dispose();
                jsi = null;
            }
        }

        @JavascriptInterface
        @Keep
        @Nullable
        public String post(String queryString, @Nullable String postParams) {
            // Forwards the page's request through the base class using this bridge's profile.
            return super.post(profile, queryString, postParams);
        }

        @JavascriptInterface
        @Keep
        public void setContentHeight(String height) {
            jsi.setContentHeight(height);
        }
    }

    @Keep
    public static class JSI extends DisposableCallback<GroupsPartView> implements Jsi, Runnable {
        /**
         * The last positive content height reported by the page, in CSS pixels.
         */
        private float height = 0;

        /**
         * JavaScript interface to resize the web view and to toggle scrolling
         *
         * @param client the object implementing the DisposableCallback interface
         */
        public JSI(GroupsPartView client) {
            super(client);
        }

        @Override
        public void run() {
            // getReference gives null once the view is gone, and then nothing happens. A
            // non-positive height is never applied.
            GroupsPartView master = getReference();
            if (master != null && getWebView(master) != null) {
                if (height > 0) {
                    // convert height from css pixels to device pixels
                    int pixelHeight = (int) ((height + 1) * master.getResources().getDisplayMetrics().density);

                    ViewGroup.LayoutParams layoutParams = getWebView(master).getLayoutParams();
                    // The layout params are set only when the height actually changes, so repeated
                    // reports of the same height cause no new layout pass.
                    if (layoutParams.height != pixelHeight) {
                        layoutParams.height = pixelHeight;
                        getWebView(master).setLayoutParams(layoutParams);
                        getWebView(master).forceLayout();
                    }
                }
            }
        }

        @JavascriptInterface
        @Keep
        public void setContentHeight(String contentHeight) {
            // A value that cannot be parsed becomes -1, and with any non-positive result the call
            // is ignored.
            height = StringUtil.TryParse(contentHeight, -1F);
            if (height > 0) {
                //Allow recalculation of web page height async
                GroupsPartView me = getReference();
                if (me != null) {
                    Handler handler = me.getHandler();
                    if (handler != null) {
                        // Debounce: any queued resize is removed before a new one is posted with a
                        // 150 ms delay. A burst of reports within 150 ms leads to a single resize
                        // using the last height. No handler, for example when the view is not
                        // attached, means no resize.
                        handler.removeCallbacks(this);
                        handler.postDelayed(this, 150);
                        new StringBuilder().append("contentHeight: ").append(height);
                    }
                }
            }
        }

        @JavascriptInterface
        @Keep
        public void setWebScroll(String enable) {
            if (enable != null) {
                // Boolean.valueOf gives true only for "true", in any letter case; any other text
                // disables scrolling.
                boolean enabled = MiscUtil.GetValueOrDefault(Boolean.valueOf(enable), false).booleanValue();
                GroupsPartView master = getReference();
                if (master != null) {
                    // JavaScript interface calls do not arrive on the UI thread, so the scroll
                    // change is posted to the view.
                    master.post(new EnableScrollViewRunnable(master, enabled));
                    new StringBuilder().append("setWebScroll(").append(enabled).append(")");
                }
            }
        }

        /**
         * Switches scrolling on the nearest ancestor inheriting EnableScrollView, but only while
         * the web view still exists.
         */
        public static class EnableScrollViewRunnable extends SelfDisposingWeakRunnable<GroupsPartView> {
            public final boolean enabled;

            public EnableScrollViewRunnable(GroupsPartView parent, boolean enabled) {
                super(parent);
                this.enabled = enabled;
            }

            @Override
            public void run(@NonNull GroupsPartView parent) {
                if (getWebView(parent) != null) {
                    EnableScrollView scroller = ViewUtil.GetParentViewInheriting(EnableScrollView.class, parent);
                    if (scroller != null) {
                        scroller.setScrollingEnabled(enabled);
                    }
                }
            }
        }
    }

    /**
     * enableHistory is the desired dashboard state. Enabling also switches history on, and
     * disabling switches it off.
     */
    public static class SaveDashboardConfigTask extends SimpleAsyncTask<GroupsPartView, String> {
        public final OnSaveCallback callback;
        public final boolean enableHistory;

        public SaveDashboardConfigTask(GroupsPartView parent, boolean enableHistory, OnSaveCallback callback) {
            super(parent);
            this.enableHistory = enableHistory;
            this.callback = callback;
        }

        @Override
        public boolean runInBackground(@Nullable GroupsPartView instance, @NonNull String... args) {
            // Expects exactly one non-null argument, the sensor id. Anything else returns false,
            // which leads to a failed save.
            if (instance != null && args.length == 1 && args[0] != null) {
                String id = args[0];
                if (this.enableHistory) {
                    // The cell config is taken before history is enabled. The dashboard is saved
                    // only when both the history change and the cell change succeed.
                    CellConfig config = CellConfigHelper.GetCellConfigForSensor(id);
                    if (CellConfigHelper.EnableHistoryForSensor(id, true)) {
                        if (CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(), config)) {
                            SettingsManager.GetActiveDashboardConfig().save();
                            return true;
                        }
                    }
                } else {
                    // Disabling works in the same order: history is switched off first, and then
                    // the cell is removed.
                    if (CellConfigHelper.EnableHistoryForSensor(id, false)) {
                        if (CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(), id)) {
                            SettingsManager.GetActiveDashboardConfig().save();
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable GroupsPartView instance) {
            // On success, with the view still present, the new state is recorded and the group
            // assignments are submitted. Otherwise the callback captured at creation reports a
            // failed save.
            if (result && instance != null) {
                instance.dashboardEnabled = this.enableHistory;
                submitGroupAssignmentsOf(instance);
            } else if (this.callback != null) {
                this.callback.onSave(false, Strings.Get(R.string.save_failed));
            }
        }
    }

    /**
     * Polls until SensorDataProvider reports the PSS groups ready, then populates the view.
     */
    public static class WaitForPSSGroupsTask extends SimpleAsyncTask<GroupsPartView, Void> {
        public WaitForPSSGroupsTask(GroupsPartView reference) {
            super(reference);
        }

        @Override
        public boolean initialize(@Nullable GroupsPartView instance) {
            // Hides the text, removes all rows and shows the busy state while waiting.
            if (instance != null) {
                if (getNotAvailableText(instance) != null) {
                    getNotAvailableText(instance).setVisibility(View.GONE);
                }

                if (getGroupContent(instance) != null) {
                    getGroupContent(instance).removeAllViews();
                }

                if (getBusyLayout(instance) != null) {
                    getBusyLayout(instance).setBusy(true);
                }
            }

            return true;
        }

        @Override
        public boolean runInBackground(@Nullable GroupsPartView instance, @NonNull Void... args) {
            // Checks every 500 ms. Cancellation is seen at the next check, since cancel does not
            // interrupt the sleep.
            while (!this.isCancelled() && !SensorDataProvider.IsPssGroupsReady()) {
                SystemClock.sleep(500);
            }

            return !this.isCancelled() && SensorDataProvider.IsPssGroupsReady();
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable GroupsPartView instance) {
            GroupsPartView parent = getReference();
            if (parent != null) {
                // The groups are populated only if they became ready. The busy state is cleared in
                // every case, and the view's task reference is released.
                if (result) {
                    populateGroupsOf(parent);
                }

                if (getBusyLayout(parent) != null) {
                    getBusyLayout(parent).setBusy(false);
                }

                setWaitTask(parent, null);
            }
        }

        @Override
        public void cancel() {
            // Cancels with false, so the worker thread is not interrupted. The polling loop stops
            // on its next isCancelled check.
            cancel(false);
        }
    }

    /**
     * Value snapshot from getData. Two snapshots are equal when the switch states match and the
     * group index lists hold the same indexes in the same order. getData sorts the indexes so that
     * row order does not matter.
     */
    public static class ViewPartData {
        public boolean switchChecked;
        /**
         * A list which contains the index of the selected groups
         */
        public List<Integer> groupIndexes = new ArrayList<>();

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object instanceof ViewPartData) {
                ViewPartData that = (ViewPartData) object;
                return this.switchChecked == that.switchChecked &&
                        CollectionsUtil.SequenceEquals(this.groupIndexes, that.groupIndexes);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.switchChecked, this.groupIndexes);
        }
    }
}
