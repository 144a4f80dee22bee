/*
 * Central, process-wide source of sensor, arm-state, camera, PIR image, PSS group and scene data.
 * It polls panel adapters in cycles and publishes the results through data binding, a diffing
 * sensor list and EventBus events. A cycle starts with handler message 1000: handleMessage calls
 * scheduleUpdate, UpdateRunnable claims updateQueued, and performUpdate resets the UpdateMap to
 * the current iteration, registers the adapters worth polling and updates them. Each adapter's
 * listener reports DataChanged, DataUnchanged or Failed under that sequence, and the last report
 * runs dispatchUpdates, which starts SensorDataUpdateTask; every path that ends a cycle clears
 * updateQueued and schedules the next tick 2500 ms later. The sensor adapter's list goes through
 * AsyncUpdateSensorListTask, which merges it into sensorDataById and creates per-sensor edit
 * adapters before reporting, while UI commands arrive as handler messages from 2000 up and are
 * forwarded to the matching adapter.
 */
package de.quadato.lupusec.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentTripleMap;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.xmpp.XmppSettings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.SensorSortMode;
import de.quadato.common.types.Taggable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.TagUtils;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.types.temporal.TemporalHelper;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.webclient.WebViewCache;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.automation.IAutomationDataSetAdapter;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;
import de.quadato.lupusec.core.adapter.fault.IFaultAdapter;
import de.quadato.lupusec.core.adapter.firmwareCheck.IFirmwareCheckAdapter;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.logs.ICallLogAdapter;
import de.quadato.lupusec.core.adapter.logs.IEventLogAdapter;
import de.quadato.lupusec.core.adapter.logs.ILogsAdapter;
import de.quadato.lupusec.core.adapter.logs.ISystemLogAdapter;
import de.quadato.lupusec.core.adapter.messages.IMessagesAdapter;
import de.quadato.lupusec.core.adapter.pirevent.IPirEventAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter_3_1Q;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter_3_2G;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter_3_4L;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupAdapter;
import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.core.adapter.sensor.UnifiedEntry;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;
import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.state.IStateAdapter;
import de.quadato.lupusec.core.adapter.szenes.IScenesAdapter;
import de.quadato.lupusec.core.adapter.szenes.IScenesEntry;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter_3_3A;
import de.quadato.lupusec.core.adapterevents.ArmStateChangedEvent;
import de.quadato.lupusec.core.adapterevents.CameraDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.ChangeArmStateEvent;
import de.quadato.lupusec.core.adapterevents.IpCameraRequestImageEvent;
import de.quadato.lupusec.core.adapterevents.NewImageEvent;
import de.quadato.lupusec.core.adapterevents.PirCameraRequestImageEvent;
import de.quadato.lupusec.core.adapterevents.PssGroupsChangedEvent;
import de.quadato.lupusec.core.adapterevents.ScenesChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorTemperatureEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDimmerEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDoorlockEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssLawnMowerControlScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterAngleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterPercentageEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosNextEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPauseEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPlayEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPreviousEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosSelectSongEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosStopEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosVolumeEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssToggleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssToggleForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssTriggerEvent;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.ISensorListProvider;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class SensorDataProvider extends BaseObservable implements Handler.Callback, ISensorListProvider<ISensorEntry> {

    /**
     * Created lazily by GetInstance, and only while locked is false; Clear replaces it. The static
     * accessors read it without synchronization and fall back to null, zero, false or an empty
     * collection when it is null.
     */
    public static SensorDataProvider instance;
    public static final String logTag = SensorDataProvider.class.getSimpleName();
    /**
     * Starts true, so GetInstance returns null until Unlock has been called. Lock only blocks
     * creation and leaves an existing instance running.
     */
    public static boolean locked = true;
    /**
     * When true, the next performUpdate consumes it with getAndSet(false), treats the cycle as
     * dirty and ignores update suppression. runUpdateLoop, the forced-refresh message 1001 and
     * handleNetworkUpdate set it.
     */
    public final AtomicBoolean restartPending;
    public SensorSortMode sortMode = SensorSortMode.Smart;
    /**
     * Taken by performUpdate at the start of each cycle; dispatchUpdates and setSensorsReady
     * measure elapsed time from it.
     */
    public long lastUpdateMillis;
    public AsyncHandler handler;
    public MessageReceiver messageReceiver;
    /**
     * Cycle counter that also becomes the UpdateMap sequence. UpdateRunnable adds 1 after starting
     * each cycle, and advanceIteration jumps to the next multiple of 4. performUpdate uses it for
     * periodic work: scenes when it is divisible by 4, and PIR images on direct connections when
     * it is divisible by 6. UpdateRunnable reevaluates the profile when the value modulo 12 is 11.
     */
    public int iteration = 0;
    public boolean error;
    public boolean ready = false;
    /**
     * Last arm states reported by the state adapter, null until the first reply. The bindable
     * getArea1 and getArea2 prefer the pending values below while one is set.
     */
    public ArmState area1State;
    public ArmState area2State;
    /**
     * Transitional arm states set by StateAdapterArmingListener.onArming while a change is in
     * progress. onArmingFailed clears them when the last outstanding request fails, and Restart
     * clears them too.
     */
    public ArmState pendingArea1;
    public ArmState pendingArea2;
    public boolean sensorsReady;
    /**
     * Each is wrapped by AdapterWrapper.createProxy in the constructor, or stays null when
     * AdapterManager supplies none.
     */
    public IPSSAdapter pssAdapter = null;
    public IPSSGroupAdapter pssGroupAdapter = null;
    public IPirEventAdapter pirEventAdapter = null;
    public ISensorAdapter sensorAdapter = null;
    public IStateAdapter stateAdapter = null;
    public IScenesAdapter scenesAdapter = null;
    public ICameraAdapter cameraAdapter = null;
    /**
     * Skill catalog parsed from the panel configuration by loadConfigJson. While it is null,
     * GetSkills returns null unless the sensor's adapter entry carries its own skills.
     */
    public Skills skills;
    /**
     * Set once refreshCameraList has published the cameras view, and for PIR images once
     * refreshPirEvents has run; clear resets both.
     */
    public boolean camerasReady;
    public boolean pirImagesReady;
    /**
     * Set by the image-request command. It makes dispatchUpdates refresh the collections and makes
     * direct-connection cycles register the PIR adapter; SensorDataUpdateTask clears it when it
     * refreshes PIR images.
     */
    public boolean pirRequested;
    /**
     * Null until the first refreshPssGroups. pssGroups being non-null is what IsPssGroupsReady
     * reports.
     */
    public List<String> pssGroupNames;
    public List<IPSSGroup> pssGroups;
    /**
     * Null until the first refreshScenes, which is what IsScenesReady reports; later refreshes
     * add, remove and re-sort entries in place.
     */
    public LockableList<Scene> scenes;
    public ReadOnlyObservableCollection<ICameraEntry> cameras;
    public ReadOnlyObservableCollection<ISensorData> sensorListView;
    /**
     * While true, performUpdate skips polling unless restartPending is set or HasError is true.
     * advanceIteration, Restart and clear reset it.
     */
    public boolean updatesSuppressed;
    /**
     * setError(true) clears it. Restart, clear and any state-adapter reply set it back to true.
     * HasError returns true while it is false, so one failure keeps reporting an error until the
     * state adapter answers.
     */
    public boolean connected = true;

    /**
     * Registry of the adapters polled in the current cycle and their results; see UpdateMap.
     */
    public final UpdateMap updateMap;
    /**
     * Shared adapters keyed by their interface class, each with an optional tag. For the state and
     * sensor adapters the tag is their long-lived listener, which UpdateMap.register reattaches
     * each cycle. Adapters stored without a tag get a fresh GeneralAdapterGetListener per cycle.
     */
    public final TripleArrayMap<Class<? extends IAdapter>, IAdapter, Object> adapterMap;
    /**
     * Per-sensor edit adapters keyed by sensor id. The find methods create them lazily with an
     * EditAdapterGetListener as tag, and the sensor-list merge removes and cancels them when their
     * sensor disappears.
     */
    public final TripleArrayMap<String, IThermoAdapter, Object> thermoAdapters;
    public final TripleArrayMap<String, IShutterAdapter, Object> shutterAdapters;
    public final TripleArrayMap<String, ISonosAdapter, Object> sonosAdapters;
    public final TripleArrayMap<String, ISensorHistoryAdapter, Object> historyAdapters;
    /**
     * Current SensorData per sensor id, in map order. The sensor-list merge adds and removes
     * entries under the map's synchronizing object, and sortSensorList copies it under the same
     * object.
     */
    public final OrderedHashMap<String, SensorData> sensorDataById;
    /**
     * Ids whose data changed in the current pass. SensorDataUpdateTask clears and refills it on
     * each run, partial updates append to it, and postAllSensorDataChanged publishes it.
     */
    public final ConcurrentArrayList<String> changedSensorIds;
    /**
     * Newest PIR event per sensor id; refreshPirEvents compares against it to tell new images from
     * known ones.
     */
    public final OrderedHashMap<String, EventEntry> lastImages;
    /**
     * Sorted, diffing list behind the UI's sensor list; sortSensorList rebuilds it from
     * sensorDataById.
     */
    public final DiffObservableList<ISensorData> sensorDataList;
    public final ConcurrentArrayList<Integer> pendingIndices;
    public final boolean configPending;
    public final IFirmwareCheckAdapter firmwareCheckAdapter;
    /**
     * True while a cycle is in flight. UpdateRunnable claims it with getAndSet(true), so a tick
     * that arrives during a cycle does nothing. Each path that ends a cycle sets it false and
     * schedules the next tick 2500 ms later.
     */
    public final AtomicBoolean updateQueued;
    public final AtomicBoolean started;
    /**
     * Number of arm-state requests sent and not yet answered. Message 2100 increments it, and
     * state replies and failures decrement it. Replies are ignored until it reaches zero, so a
     * reply that predates a later request cannot overwrite the pending state.
     */
    public final AtomicInteger armStateChangeCounter;
    /**
     * Diffing list behind the cameras view, created on the first refreshCameraList.
     */
    public DiffObservableList<ICameraEntry> cameraList;

    /**
     * Merge task for the sensor list. AsyncUpdateSensorListRunnable cancels an unfinished one
     * before starting its own.
     */
    public AsyncUpdateSensorListTask sensorListTask;

    @MainThread
    public SensorDataProvider() {
        super();
        // Runs before any adapter exists, because dispatchUpdates, needsRefresh and the listeners
        // query TemporalHelper's groups.
        TemporalHelper.initGroups();
        updatesSuppressed = false;
        restartPending = new AtomicBoolean(false);
        adapterMap = new TripleArrayMap<>();
        thermoAdapters = new TripleArrayMap<>();
        shutterAdapters = new TripleArrayMap<>();
        sonosAdapters = new TripleArrayMap<>();
        historyAdapters = new TripleArrayMap<>();
        sensorDataById = new OrderedHashMap<>();
        changedSensorIds = new ConcurrentArrayList<>();
        pendingIndices = new ConcurrentArrayList<>();
        lastImages = new OrderedHashMap<>();
        sensorDataList = new DiffObservableList<>(SensorDataCallback.INSTANCE, true);
        updateQueued = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        armStateChangeCounter = new AtomicInteger(0);
        updateMap = new UpdateMap(0);

        // Picks an expected firmware string by device type and requires that it parses. Both this
        // check and a missing firmware version below throw RuntimeException; GetInstance catches
        // it by posting an error toast and a Logout event and leaving instance null.
        final String expect = ProfilesManager.GetDeviceType() == DeviceType.XT3 ? "0.1.3.3A" : "0.0.3.3A";
        if (FirmwareVersion.Parse(expect) == null) throw new RuntimeException();
        if (ProfilesManager.GetFirmwareVersion() == null)
            throw new RuntimeException("Could not detect Firmware. Updates will stop!");
        // Created before any listener, so that MessageReceiver and the listeners can post to it;
        // this object's handleMessage receives its messages.
        handler = new AsyncHandler(this);
        configPending = false;
        // The state adapter is never registered in the UpdateMap. performUpdate calls its update
        // directly, and one StateAdapterGetListener receives its gets, errors and partial changes,
        // so its replies do not hold up the cycle's completion.
        IStateAdapter stateAdapter = AdapterManager.GetStateAdapter();
        if (stateAdapter != null) {
            this.stateAdapter = AdapterWrapper.createProxy(stateAdapter);
            StateAdapterGetListener listener = new StateAdapterGetListener(this);
            adapterMap.put(IStateAdapter.class, this.stateAdapter, listener);
            this.stateAdapter.setOnGetListener(listener);
            this.stateAdapter.setOnErrorListener(listener);
            // Arming callbacks set and clear the pending arm states that override the reported
            // ones.
            this.stateAdapter.setArmingCallback(new StateAdapterArmingListener(this));
            if (this.stateAdapter instanceof IAdapter.Notifying) {
                final IAdapter.Notifying adapter = (IAdapter.Notifying) this.stateAdapter;
                adapter.setOnPartialDataChangedListener(listener);
            }
        } else {
            new StringBuilder().append(IStateAdapter.class.getSimpleName()).append(" is null!");
        }
        ISensorAdapter sensorAdapter = AdapterManager.GetSensorAdapter();
        if (sensorAdapter != null) {
            // Must be assigned before SensorAdapterGetListener is built, because its constructor
            // reads sensorAdapterOf(this) and attaches itself to that proxy.
            this.sensorAdapter = AdapterWrapper.createProxy(sensorAdapter);
            adapterMap.put(ISensorAdapter.class, this.sensorAdapter, new SensorAdapterGetListener(this));
            if (this.sensorAdapter instanceof IAdapter.Notifying) {
                final IAdapter.Notifying adapter = (IAdapter.Notifying) this.sensorAdapter;
                // Notifying sensor adapters push partial sensor lists between polls. The listener
                // applies them to sensors already known.
                adapter.setOnPartialDataChangedListener(new OnPartialDataChangedListener(this));
            }
        } else {
            new StringBuilder().append(ISensorAdapter.class.getSimpleName()).append(" is null!");
        }
        IPSSAdapter pssAdapter = AdapterManager.GetPSSAdapter();
        if (pssAdapter != null) {
            this.pssAdapter = AdapterWrapper.createProxy(pssAdapter);
            // Stored without a tag, so register gives this adapter a fresh
            // GeneralAdapterGetListener every cycle.
            adapterMap.put(IPSSAdapter.class, this.pssAdapter);
        } else {
            new StringBuilder().append(IPSSAdapter.class.getSimpleName()).append(" is null!");
        }
        IPSSGroupAdapter pssGroupAdapter = AdapterManager.GetPSSGroupAdapter();
        if (pssGroupAdapter != null) {
            this.pssGroupAdapter = AdapterWrapper.createProxy(pssGroupAdapter);
            adapterMap.put(IPSSGroupAdapter.class, this.pssGroupAdapter);
        } else {
            new StringBuilder().append(IPSSGroupAdapter.class.getSimpleName()).append(" is null!");
        }
        ICameraAdapter cameraAdapter = AdapterManager.GetCameraAdapter();
        if (cameraAdapter != null) {
            this.cameraAdapter = AdapterWrapper.createProxy(cameraAdapter);
            // The camera, PSS group, PIR and scenes adapters are also stored without a tag, so
            // each registration gives them a fresh GeneralAdapterGetListener stamped with the
            // cycle's sequence.
            adapterMap.put(ICameraAdapter.class, this.cameraAdapter);
        } else {
            new StringBuilder().append(ICameraAdapter.class.getSimpleName()).append(" is null!");
        }
        IPirEventAdapter pirEventAdapter = AdapterManager.GetPirEventAdapter();
        if (pirEventAdapter != null) {
            this.pirEventAdapter = AdapterWrapper.createProxy(pirEventAdapter);
            adapterMap.put(IPirEventAdapter.class, this.pirEventAdapter);
            if (this.pirEventAdapter instanceof IAdapter.Notifying) {
                final IAdapter.Notifying adapter = (IAdapter.Notifying) this.pirEventAdapter;
                // PIR pushes run refreshPirEvents on the UI thread without waiting for a poll.
                adapter.setOnPartialDataChangedListener(new OnPartialDataChangedListener(this));
            }
        } else {
            new StringBuilder().append(IPirEventAdapter.class.getSimpleName()).append(" is null!");
        }
        IScenesAdapter scenesAdapter = AdapterManager.GetScenesAdapter();
        if (scenesAdapter != null) {
            this.scenesAdapter = AdapterWrapper.createProxy(scenesAdapter);
            adapterMap.put(IScenesAdapter.class, this.scenesAdapter);
        } else {
            new StringBuilder().append(IScenesAdapter.class.getSimpleName()).append(" is null!");
        }
        IAutomationDataSetAdapter automationDataSetAdapter = AdapterManager.GetAutomationDataSetAdapter();
        if (automationDataSetAdapter != null) {
            // The automation, log, message and fault adapters are only stored for
            // GetAdapter(Class); performUpdate never registers them.
            adapterMap.put(IAutomationDataSetAdapter.class, AdapterWrapper.createProxy(automationDataSetAdapter));
        } else {
            new StringBuilder().append(IAutomationDataSetAdapter.class.getSimpleName()).append(" is null!");
        }
        IEventLogAdapter eventLogsAdapter = AdapterManager.GetEventLogsAdapter();
        if (eventLogsAdapter != null) {
            // The message limit is set on the raw adapter before wrapping, raising it to
            // Integer.MAX_VALUE.
            eventLogsAdapter.setMaxMessages(Integer.MAX_VALUE);
            adapterMap.put(IEventLogAdapter.class, AdapterWrapper.createProxy(eventLogsAdapter));
        } else {
            new StringBuilder().append(IEventLogAdapter.class.getSimpleName()).append(" is null!");
        }
        ILogsAdapter logsAdapter = AdapterManager.GetLogsAdapter();
        if (logsAdapter != null) {
            logsAdapter.setMaxMessages(Integer.MAX_VALUE);
            adapterMap.put(ILogsAdapter.class, AdapterWrapper.createProxy(logsAdapter));
        } else {
            new StringBuilder().append(ILogsAdapter.class.getSimpleName()).append(" is null!");
        }
        ISystemLogAdapter systemLogsAdapter = AdapterManager.GetSystemLogsAdapter();
        if (systemLogsAdapter != null) {
            systemLogsAdapter.setMaxMessages(Integer.MAX_VALUE);
            adapterMap.put(ISystemLogAdapter.class, AdapterWrapper.createProxy(systemLogsAdapter));
        } else {
            new StringBuilder().append(ISystemLogAdapter.class.getSimpleName()).append(" is null!");
        }
        ICallLogAdapter callLogsAdapter = AdapterManager.GetCallLogsAdapter();
        if (callLogsAdapter != null) {
            callLogsAdapter.setMaxMessages(Integer.MAX_VALUE);
            adapterMap.put(ICallLogAdapter.class, AdapterWrapper.createProxy(callLogsAdapter));
        } else {
            new StringBuilder().append(ICallLogAdapter.class.getSimpleName()).append(" is null!");
        }
        IMessagesAdapter messagesAdapter = AdapterManager.GetMessagesAdapter();
        if (messagesAdapter != null) {
            adapterMap.put(IMessagesAdapter.class, AdapterWrapper.createProxy(messagesAdapter));
        } else {
            new StringBuilder().append(IMessagesAdapter.class.getSimpleName()).append(" is null!");
        }
        IFaultAdapter faultAdapter = AdapterManager.GetFaultAdapter();
        if (faultAdapter != null) {
            adapterMap.put(IFaultAdapter.class, AdapterWrapper.createProxy(faultAdapter));
        } else {
            new StringBuilder().append(IFaultAdapter.class.getSimpleName()).append(" is null!");
        }
        // Kept unwrapped and outside adapterMap. start and Refresh call its update, and the
        // firmware queries read it directly.
        firmwareCheckAdapter = AdapterManager.GetFirmwareCheckAdapter();
        // MessageReceiver gets the handler and the shared started flag. The guard registers it on
        // the default EventBus at most once, and clear or finalize unregister it.
        messageReceiver = new MessageReceiver(handler, started);
        if (!EventBus.getDefault().isRegistered(messageReceiver)) EventBus.getDefault().register(messageReceiver);
    }

    public static void Clear() {
        // Resets the connection error count and tears down the current instance, then lets
        // GetInstance build a fresh one, which stays null while locked. The new instance is not
        // started, so Start or Restart must follow.
        XTAdapter.ResetConnectionErrorCount();
        SensorDataProvider local = instance;
        if (local != null) {
            local.clear();
            instance = null;
        }
        GetInstance();
    }

    /**
     * Looks up by the exact interface key the constructor stored, for example
     * IEventLogAdapter.class; a concrete or unrelated class yields null.
     */
    @Nullable
    public static <T extends IAdapter> T GetAdapter(Class<T> adapterClass) {
        SensorDataProvider local = instance;
        if (local == null) return null;
        try {
            return (T) local.adapterMap.get(adapterClass);
        } catch (ClassCastException ex1) {
            ex1.printStackTrace();
        }
        return null;
    }

    /**
     * Searches the per-sensor maps in the order sonos, thermostat, shutter, history and returns
     * the first adapter found for the id. The caller's T decides the cast.
     */
    @Nullable
    public static <T extends IAdapter> T GetAdapter(String sensorId) {
        if (sensorId != null && instance != null) {
            if (instance.sonosAdapters.containsKey(sensorId))
                try {
                    return (T) instance.sonosAdapters.get(sensorId);
                } catch (ClassCastException ex1) {
                    return null;
                }
            if (instance.thermoAdapters.containsKey(sensorId))
                try {
                    return (T) instance.thermoAdapters.get(sensorId);
                } catch (ClassCastException ex1) {
                    return null;
                }
            if (instance.shutterAdapters.containsKey(sensorId))
                try {
                    return (T) instance.shutterAdapters.get(sensorId);
                } catch (ClassCastException ex1) {
                    return null;
                }
            if (instance.historyAdapters.containsKey(sensorId))
                try {
                    return (T) instance.historyAdapters.get(sensorId);
                } catch (ClassCastException ex1) {
                    return null;
                }
        }
        return null;
    }

    @Nullable
    public static ReadOnlyObservableCollection<ICameraEntry> GetCameras() {
        return instance != null ? instance.cameras : null;
    }

    /**
     * Never null. Without an instance it returns a read-only view over a new, empty list that no
     * update fills.
     */
    @NonNull
    public static ReadOnlyObservableCollection<ISensorData> GetData() {
        SensorDataProvider provider = GetInstance();
        return provider != null
                ? provider.getSensorList()
                : CollectionsUtil.GetReadOnlyObservableCollection(new DiffObservableList<ISensorData>(SensorDataCallback.INSTANCE, true));
    }

    @Nullable
    public static List<EventEntry> GetImagesByCameraIndex(int index) {
        if (instance == null || index < 0) return null;
        return instance.getImagesByCameraIndex(index);
    }

    @Nullable
    public static List<EventEntry> GetImagesById(String sensorId) {
        if (StringUtil.IsNullOrEmpty(sensorId) || instance == null) return null;
        return instance.getImagesById(sensorId);
    }

    /**
     * Creates the provider on the first call made while unlocked. If construction throws, an error
     * toast and a Logout interaction are posted and null is returned; the next call tries again.
     */
    @MainThread
    public static SensorDataProvider GetInstance() {
        if (instance == null && !locked) {
            try {
                instance = new SensorDataProvider();
            } catch (RuntimeException e) {
                e.printStackTrace();
                EventBus.getDefault().post(ToastEvent.CreateError(e.toString()));
                EventBus.getDefault().post(new FragmentInteractionEvent("Logout"));
            }
        }
        return instance;
    }

    @Nullable
    public static EventEntry GetLastImage(String sensorId) {
        if (StringUtil.IsNullOrEmpty(sensorId) || instance == null) return null;
        return instance.getLastImageById(sensorId);
    }

    /**
     * Returns null without an instance, before the groups are built, or for an index outside
     * 0..size-1.
     */
    @Nullable
    public static IPSSGroup GetPssGroup(int index) {
        if (instance == null) return null;
        List<IPSSGroup> groups = instance.pssGroups;
        if (groups == null || index < 0 || index >= groups.size()) return null;
        return instance.pssGroups.get(index);
    }

    @Nullable
    public static Collection<String> GetPssGroupNames() {
        return HasInstance() ? instance.pssGroupNames : null;
    }

    @Nullable
    public static List<IPSSGroup> GetPssGroups() {
        return instance != null ? instance.pssGroups : null;
    }

    @Nullable
    public static IScene GetScene(int index) {
        return instance != null ? instance.getScene(index) : null;
    }

    /**
     * Read-only view over the live scene list, or null until scenes are first built.
     */
    @Nullable
    public static List<IScene> GetScenes() {
        return instance != null && instance.scenes != null
                ? CollectionsUtil.GetReadOnlyList(instance.scenes)
                : null;
    }

    /**
     * Null for a null or empty id, without an instance, and before the first sensor merge has made
     * the provider ready, because getById checks ready.
     */
    @Nullable
    public static SensorData GetSensorById(String sensorId) {
        if (StringUtil.IsNullOrEmpty(sensorId) || instance == null) return null;
        return instance.getById(sensorId);
    }

    /**
     * Each call wraps the live sensorDataList in a new ObservableSensorListImplementation filtered
     * by the property. Without an instance the wrapper sits on an empty list.
     */
    @NonNull
    public static ObservableSensorList<ISensorData> GetSensorList(@Nullable SensorType.Property property) {
        final SensorDataProvider provider = GetInstance();
        if (provider != null) {
            return new ObservableSensorListImplementation(provider.sensorDataList, property);
        }
        return new ObservableSensorListImplementation(new DiffObservableList<>(SensorDataCallback.INSTANCE, true), property);
    }

    @Nullable
    public static String GetSensorName(String sensorId) {
        if (!HasInstance()) return null;
        final SensorData sensorData = instance.getById(sensorId);
        return sensorData != null ? sensorData.getDisplayedName() : null;
    }

    @NonNull
    public static ReadOnlyCollection<ISensorData> GetSensorsOfType(SensorType.Type type) {
        if (type != null && instance != null) return instance.filterByType(type);
        else return ReadOnlyCollection.fromIterable(new ArrayList<>());
    }

    @NonNull
    public static ReadOnlyCollection<ISensorData> GetSensorsOfType(SensorType.Property property) {
        if (property != null && instance != null) return instance.filterByProperty(property);
        else return ReadOnlyCollection.fromIterable(new ArrayList<>());
    }

    /**
     * A UnifiedEntry is resolved through the skill catalog. Any other sensor is looked up in the
     * sensor adapter by id: a UnifiedEntry found there supplies its own skills, otherwise the
     * catalog is asked, and the result is null when neither applies.
     */
    @Nullable
    public static SensorProfile GetSkills(ISensor sensor) {
        if (!HasInstance()) return null;
        if (sensor instanceof UnifiedEntry && instance.skills != null) return instance.skills.getSkills(sensor);
        else {
            final ISensorEntry sensorEntry = instance.sensorAdapter.getEntryById(sensor.getSensorId());
            if (sensorEntry instanceof UnifiedEntry) return ((UnifiedEntry) sensorEntry).getSkills();
            else if (instance.skills != null) return instance.skills.getSkills(sensor);
        }
        return null;
    }

    @Nullable
    public static SensorProfile GetSkills(ISensorEntry sensorEntry) {
        return HasInstance() && instance.skills != null ? instance.skills.getSkills(sensorEntry) : null;
    }

    @Nullable
    public static SensorProfile GetSkills(ISensorEntry sensorEntry, int valueGroup) {
        return HasInstance() && instance.skills != null ? instance.skills.getSkills(sensorEntry, valueGroup) : null;
    }

    @Nullable
    public static SensorProfile GetSkills(ISensorEntry sensorEntry, int valueGroup, int type) {
        return HasInstance() && instance.skills != null ? instance.skills.getSkills(sensorEntry, valueGroup, type) : null;
    }

    @Nullable
    public static SensorProfile GetSkills(ISensorEntry sensorEntry, int valueGroup, int type, int[] requiredValues) {
        return HasInstance() && instance.skills != null ? instance.skills.getSkills(sensorEntry, valueGroup, type, requiredValues) : null;
    }

    @Nullable
    public static SensorProfile GetSkills(ISensorEntry sensorEntry, int valueGroup, int type, int[] requiredValues, int subType) {
        return HasInstance() && instance.skills != null ? instance.skills.getSkills(sensorEntry, valueGroup, type, requiredValues, subType) : null;
    }

    /**
     * Turns an error code into a label. Unknown codes come back as their decimal text, so 503
     * yields "503".
     */
    @NonNull
    public static String errorCodeText(int errorCode) {
        switch (errorCode) {
            case NetworkUtil.HTTP_EXCEPTION_THROWN:
                return "Exception";
            case NetworkUtil.HTTP_TIMEOUT:
                return "HTTP_TIMEOUT";
            case NetworkUtil.HTTP_UNINITIALIZED:
                return "HTTP_UNINITIALIZED";
            case NetworkUtil.HTTP_FILE_NOT_FOUND:
                return "HTTP_FILE_NOT_FOUND";
            case JSONAdapter.TOKEN_EXPIRED:
                return "TOKEN_EXPIRED";
            case JSONAdapter.CANCELED:
                return "CANCELED";
            case 400:
                return "PANEL_ERROR";
            case NetworkUtil.HTTP_FORBIDDEN:
                return "HTTP_FORBIDDEN";
            default:
                return String.valueOf(errorCode);
        }
    }

    public static boolean HasError() {
        // && binds tighter than ||, so the XMPP clause counts only for P2P profiles. The result is
        // true when the network is down, XTAdapter reports an error, or a P2P profile has no XMPP
        // connection; a provider marked disconnected by setError also reports an error.
        boolean hasError = !NetworkUtil.IsNetworkAvailable()
                || XTAdapter.HasError()
                || ProfilesManager.IsP2P() && !XMPPAdapter.IsConnected();
        return hasError || instance != null && !instance.connected;
    }

    public static boolean IsArmed() {
        // Before the first state reply both areas are null, and null compares unequal to Disarm,
        // so an existing provider without state reports armed.
        return instance != null && (instance.area1State != ArmState.Disarm || instance.area2State != ArmState.Disarm);
    }

    public static boolean IsCamCollectionReady() {
        return instance != null && instance.camerasReady;
    }

    public static boolean IsNewFirmwareAvailable() {
        return instance != null && instance.firmwareCheckAdapter != null && instance.firmwareCheckAdapter.isNewFirmwareAvailable();
    }

    @Nullable
    public static FirmwareVersion NewestFirmwareVersion() {
        return instance != null && instance.firmwareCheckAdapter != null ? instance.firmwareCheckAdapter.getNewestFirmware() : null;
    }

    public static boolean IsPirImagesReady() {
        return instance != null && instance.pirImagesReady;
    }

    public static boolean IsPssGroupsReady() {
        return instance != null && instance.pssGroups != null;
    }

    public static boolean IsReady() {
        return instance != null && instance.ready;
    }

    public static boolean IsScenesReady() {
        return instance != null && instance.scenes != null;
    }

    public static boolean IsSensorsReady() {
        return instance != null && instance.sensorsReady;
    }

    public static boolean IsStateReady() {
        // True once the state adapter has reported both areas. Restart and clear set them back to
        // null.
        return instance != null && instance.area1State != null && instance.area2State != null;
    }

    public static boolean HasInstance() {
        return instance != null;
    }

    public static void Lock() {
        locked = true;
    }

    public static void Unlock() {
        locked = false;
    }

    public static int GetArea1SensorCount() {
        return instance != null ? instance.getArea1SensorCount() : 0;
    }

    @Nullable
    public static ArmState GetArea1State() {
        return instance != null ? instance.getArea1() : null;
    }

    public static int GetArea2SensorCount() {
        return instance != null ? instance.getArea2SensorCount() : 0;
    }

    @Nullable
    public static ArmState GetArea2State() {
        return instance != null ? instance.getArea2() : null;
    }

    /**
     * Creates the instance if needed, waits for the handler, drops a queued regular tick and sends
     * message 1001, which forces a dirty cycle even while one is in flight. It also asks the
     * firmware check adapter to update.
     */
    @MainThread
    public static void Refresh() {
        if (instance == null) GetInstance();
        if (instance == null) return;
        if (instance.handler != null) {
            if (!instance.handler.isReady())
                instance.handler.awaitReadiness();
            if (instance.handler.isReady()) {
                instance.handler.removeMessages(1000);
                instance.handler.sendEmptyMessage(1001);
            }
        }
        if (instance.firmwareCheckAdapter != null) {
            instance.firmwareCheckAdapter.update();
        }
    }

    public static void Restart() {
        // Resets arm and connection state, notifies every binding, then stops and starts. stop
        // cancels adapters only when a cycle was queued, and start launches a new runUpdateLoop
        // whose first cycle is dirty.
        if (instance != null) {
            instance.area1State = null;
            instance.area2State = null;
            instance.pendingArea1 = null;
            instance.pendingArea2 = null;
            instance.updatesSuppressed = false;
            instance.connected = true;
            instance.notifyChange();
            instance.notifyPropertyChanged(BR._all);
            instance.stop();
            instance.start();
        } else Start();
    }

    public static synchronized void ResumeUpdates() {
        if (instance != null) instance.endSuppressingUpdates();
    }

    public static void Start() {
        // Runs start on the UI thread and does nothing without an instance. A RuntimeException is
        // rethrown as IllegalStateException.
        try {
            if (instance != null) {
                ApplicationContextProvider.EnsureUiThread(instance::start);
            }
        } catch (RuntimeException e) {
            throw new IllegalStateException(logTag + " can't start.", e);
        }
    }

    public static synchronized void SuppressUpdates() {
        if (instance != null) instance.beginSuppressingUpdates();
    }

    public static synchronized boolean AreUpdatesSuppressed() {
        return instance != null && instance.updatesSuppressed;
    }

    public static void refreshCameraList(@NonNull SensorDataProvider provider) {
        // The first call creates cameraList from the adapter's entries, publishes the read-only
        // cameras view and marks cameras ready. Later calls update the list only when the entries
        // differ in sequence from the current view. The first publication and each real change
        // post a sticky CameraDataChangedEvent, while unchanged polls post nothing.
        final ICameraAdapter cameraAdapter = provider.cameraAdapter;
        if (cameraAdapter == null) return;
        final List entries = cameraAdapter.getList();
        if (provider.cameraList == null) {
            (provider.cameraList = new DiffObservableList<>(false)).update(entries);
        }
        final ReadOnlyObservableCollection current = provider.cameras;
        if (current == null) {
            provider.cameras = CollectionsUtil.GetReadOnlyObservableCollection(provider.cameraList);
            provider.camerasReady = true;
            provider.postCameraDataChanged();
        } else if (!CollectionsUtil.SequenceEquals(current, entries)) {
            provider.cameraList.update(entries);
            provider.postCameraDataChanged();
        }
    }

    public static void refreshPirEvents(@NonNull SensorDataProvider provider) {
        // Marks PIR images ready even when nothing is new. On the first call every last event is
        // new; later, an event is new when its sensor is not in lastImages or its string form
        // differs. Example: lastImages holds A and B, and the adapter reports A unchanged, B
        // changed and a new C, so B and C are stored and posted.
        if (provider.pirEventAdapter == null) return;
        final List<EventEntry> newEvents = new ArrayList<>();
        provider.pirImagesReady = true;
        if (provider.lastImages.size() == 0) {
            newEvents.addAll(provider.pirEventAdapter.getLastEvents().values());
        } else {
            for (String sensorId : provider.pirEventAdapter.getLastEvents().keySet()) {
                final EventEntry event = provider.pirEventAdapter.getLastEvents().get(sensorId);
                if (provider.lastImages.containsKey(sensorId)) {
                    final EventEntry known = provider.lastImages.get(sensorId);
                    if (known != null && event != null && !StringUtil.Equals(known.toString(), event.toString())) {
                        newEvents.add(event);
                    }
                    continue;
                }
                newEvents.add(event);
            }
        }
        if (newEvents.size() > 0) {
            final List<String> changedIds = new ArrayList<>();
            for (EventEntry event : newEvents) {
                provider.lastImages.put(event.getSensorId(), event);
                changedIds.add(event.getSensorId());
            }
            new StringBuilder().append("Last images: ").append(StringUtil.Join(", ", provider.lastImages.values()));
            // The event carries every known image plus the ids that changed in this call.
            EventBus.getDefault().post(new NewImageEvent(provider.lastImages.values(), changedIds));
        }
    }

    public static void refreshPssGroups(@NonNull SensorDataProvider provider) {
        // The group names are refreshed when they differ in sequence from the adapter's. The group
        // objects are built once, one per name at that time with its index, and later calls only
        // refresh them in place. Every call posts PssGroupsChangedEvent, even without changes.
        final IPSSGroupAdapter groupAdapter = provider.pssGroupAdapter;
        if (groupAdapter == null) return;
        final List names = provider.pssGroupNames;
        if (names == null || !CollectionsUtil.SequenceEquals(names, groupAdapter.getGroupNames())) {
            if (provider.pssGroupNames != null) {
                provider.pssGroupNames.clear();
                provider.pssGroupNames.addAll(provider.pssGroupAdapter.getGroupNames());
            } else {
                provider.pssGroupNames = provider.pssGroupAdapter.getGroupNames();
            }
        }
        final List<IPSSGroup> groups = provider.pssGroups;
        if (groups == null) {
            final int size = provider.pssGroupAdapter.getGroupNames().size();
            final PSSGroup[] newGroups = new PSSGroup[size];
            for (int i = 0; i < size; i++) {
                newGroups[i] = new PSSGroup(i, provider.pssGroupAdapter);
            }
            provider.pssGroups = Collections.unmodifiableList(Arrays.asList(newGroups));
        } else {
            for (IPSSGroup group : groups) {
                ((PSSGroup) group).refresh();
            }
        }
        provider.postPssGroupsChanged();
    }

    public static void refreshScenes(@NonNull SensorDataProvider provider) {
        // Runs only when the scenes adapter answered with data in the current cycle.
        if (!hasFinishedData(provider.scenesAdapter)) return;
        if (provider.scenes == null) {
            final List<IScenesEntry> entries = new ArrayList<>(provider.scenesAdapter.getList());
            provider.scenes = new ConcurrentArrayList<>();
            for (IScenesEntry entry : entries) {
                provider.scenes.add(new Scene(provider.scenesAdapter, entry.getNum()));
            }
            EventBus.getDefault().post(new ScenesChangedEvent());
        } else {
            // Scenes are diffed by index. Scenes whose index the adapter no longer resolves are
            // removed, and adapter entries not matched by an existing scene are added. Example:
            // scenes 1, 2, 3 and adapter entries 1, 3, 4 remove 2 and add 4, then the list is
            // re-sorted with Scene.comparator and ScenesChangedEvent is posted. Matching relies on
            // newEntries.remove finding the entry returned by get, and with no additions or
            // removals nothing is posted.
            final List<IScenesEntry> newEntries = new ArrayList<>(provider.scenesAdapter.getList());
            final List<Scene> removedScenes = new ArrayList<>();
            for (Scene scene : provider.scenes) {
                final IScenesEntry entry = provider.scenesAdapter.get(scene.getIndex());
                if (entry == null) {
                    removedScenes.add(scene);
                    continue;
                }
                newEntries.remove(entry);
            }
            final boolean removed = removedScenes.size() > 0;
            final boolean added = newEntries.size() > 0;
            if (removed || added) {
                if (removed) {
                    provider.scenes.removeAll(removedScenes);
                }
                if (added) {
                    for (IScenesEntry entry : newEntries) {
                        provider.scenes.add(new Scene(provider.scenesAdapter, entry.getNum()));
                    }
                    Collections.sort(provider.scenes, Scene.comparator);
                }
                EventBus.getDefault().post(new ScenesChangedEvent());
            }
        }
    }

    /**
     * True only when the adapter is registered in the current cycle and reported DataChanged.
     * DataUnchanged, Failed, pending and unregistered all give false.
     */
    public static boolean hasChangedData(@Nullable IAdapter adapter) {
        return adapter != null
                && instance != null
                && instance.updateMap.isDataChanged(adapter);
    }

    /**
     * True when the adapter reported DataChanged or DataUnchanged in the current cycle. Failed and
     * pending results give false.
     */
    public static boolean hasFinishedData(@Nullable IAdapter adapter) {
        return adapter != null
                && instance != null
                && instance.updateMap.hasData(adapter);
    }

    // An adapter is dirty if its listener was tagged after a successful post or if it holds temporal values.
    public static boolean needsRefresh(IAdapter adapter) {
        if (instance == null || adapter == null) return false;
        // Finds the adapter among adapterMap's values and reads its tag; only a Taggable tag equal
        // to true counts as dirty. Otherwise the type decides: thermostat, sonos and shutter edit
        // adapters are dirty while their group holds temporal values, any other edit adapter is
        // always dirty, and the rest are clean.
        final int index = CollectionsUtil.IndexOf(instance.adapterMap.values(), adapter);
        if (index != -1) {
            final Object tag = instance.adapterMap.getTagAt(index);
            if (tag instanceof Taggable) {
                return Objects.equals(((Taggable) tag).getTag(), true);
            }
        }
        if (adapter instanceof IEditAdapter) {
            if (adapter instanceof IThermoAdapter) return TemporalHelper.hasTemporalValues(IThermoAdapter.class.getSimpleName());
            if (adapter instanceof ISonosAdapter) return TemporalHelper.hasTemporalValues(ISonosAdapter.class.getSimpleName());
            if (adapter instanceof IShutterAdapter) return TemporalHelper.hasTemporalValues(IShutterAdapter.class.getSimpleName());
            else return true;
        }
        return false;
    }

    /**
     * Reads the Serializable stored under the "MSG_DATA" key, typed by the caller's assignment.
     * The result is null when the bundle is null or nothing is stored there.
     */
    @Nullable
    public static <T extends Serializable> T getMessageData(Bundle bundle) {
        if (bundle == null) return null;
        try {
            return (T) bundle.getSerializable("MSG_DATA");
        } catch (ClassCastException e) {
            if (ApplicationContextProvider.IsDebugable()) {
                new StringBuilder().append("ParseMessageData: ").append(e.getMessage());
            }
        }
        return null;
    }

    public static boolean isSceneWithIndex(int index, Scene scene) {
        return scene != null && scene.getIndex() == index;
    }

    /**
     * Static accessors used by the nested classes, which work on a provider passed in or on
     * currentInstance.
     */
    public static IPSSAdapter pssAdapterOf(SensorDataProvider provider) {
        return provider.pssAdapter;
    }

    public static IPSSGroupAdapter pssGroupAdapterOf(SensorDataProvider provider) {
        return provider.pssGroupAdapter;
    }

    public static IPirEventAdapter pirAdapterOf(SensorDataProvider provider) {
        return provider.pirEventAdapter;
    }

    public static ISensorAdapter sensorAdapterOf(SensorDataProvider provider) {
        return provider.sensorAdapter;
    }

    public static IStateAdapter stateAdapterOf(SensorDataProvider provider) {
        return provider.stateAdapter;
    }

    public static boolean updatesSuppressedOf(SensorDataProvider provider) {
        return provider.updatesSuppressed;
    }

    public static Skills skillsOf(SensorDataProvider provider) {
        return provider.skills;
    }

    public static OrderedHashMap sensorDataMapOf(SensorDataProvider provider) {
        return provider.sensorDataById;
    }

    public static TripleArrayMap historyAdaptersOf(SensorDataProvider provider) {
        return provider.historyAdapters;
    }

    public static ConcurrentArrayList changedSensorIdsOf(SensorDataProvider provider) {
        return provider.changedSensorIds;
    }

    public static IScenesAdapter scenesAdapterOf(SensorDataProvider provider) {
        return provider.scenesAdapter;
    }

    public static ICameraAdapter cameraAdapterOf(SensorDataProvider provider) {
        return provider.cameraAdapter;
    }

    public static boolean isReadyOf(SensorDataProvider provider) {
        return provider.ready;
    }

    public static boolean configPendingOf(SensorDataProvider provider) {
        return provider.configPending;
    }

    public static TripleArrayMap thermoAdaptersOf(SensorDataProvider provider) {
        return provider.thermoAdapters;
    }

    public static TripleArrayMap shutterAdaptersOf(SensorDataProvider provider) {
        return provider.shutterAdapters;
    }

    public static boolean isConnectedOf(SensorDataProvider provider) {
        return provider.connected;
    }

    public static void setConnectedOf(SensorDataProvider provider, boolean connected) {
        provider.connected = connected;
    }

    public static boolean sensorsReadyOf(SensorDataProvider provider) {
        return provider.sensorsReady;
    }

    public static ArmState area1StateOf(SensorDataProvider provider) {
        return provider.area1State;
    }

    public static ArmState area2StateOf(SensorDataProvider provider) {
        return provider.area2State;
    }

    public static TripleArrayMap sonosAdaptersOf(SensorDataProvider provider) {
        return provider.sonosAdapters;
    }

    public static TripleArrayMap adapterMapOf(SensorDataProvider provider) {
        return provider.adapterMap;
    }

    public static void advanceIterationOf(SensorDataProvider provider) {
        provider.advanceIteration();
    }

    public static boolean changeArea1Of(SensorDataProvider provider, ArmState armState) {
        return provider.changeArea1State(armState);
    }

    public static boolean changeArea2Of(SensorDataProvider provider, ArmState armState) {
        return provider.changeArea2State(armState);
    }

    public static AtomicInteger armCounterOf(SensorDataProvider provider) {
        return provider.armStateChangeCounter;
    }

    public static AtomicBoolean startedOf(SensorDataProvider provider) {
        return provider.started;
    }

    public static IShutterAdapter shutterAdapterFor(SensorDataProvider provider, ISensor sensorEntry) {
        return provider.findShutterAdapter(sensorEntry);
    }

    public static AsyncHandler handlerOf(SensorDataProvider provider) {
        return provider.handler;
    }

    public static AtomicBoolean restartPendingOf(SensorDataProvider provider) {
        return provider.restartPending;
    }

    public static IThermoAdapter thermoAdapterFor(SensorDataProvider provider, ISensor sensorEntry) {
        return provider.findThermoAdapter(sensorEntry);
    }

    public static ISonosAdapter sonosAdapterFor(SensorDataProvider provider, ISensor sensorEntry) {
        return provider.findSonosAdapter(sensorEntry);
    }

    public static ISensorHistoryAdapter historyAdapterFor(SensorDataProvider provider, ISensor sensorEntry) {
        return provider.findHistoryAdapter(sensorEntry);
    }

    public static AsyncUpdateSensorListTask sensorListTaskOf(SensorDataProvider provider) {
        return provider.sensorListTask;
    }

    public static void setSensorListTaskOf(SensorDataProvider provider, AsyncUpdateSensorListTask task) {
        provider.sensorListTask = task;
    }

    public static void dispatchUpdatesOf(SensorDataProvider provider) {
        provider.dispatchUpdates();
    }

    public static UpdateMap updateMapOf(SensorDataProvider provider) {
        return provider.updateMap;
    }

    public static ReadOnlyCollection editAdapterListOf(SensorDataProvider provider) {
        return provider.collectEditAdapters();
    }

    public static void setReadyOf(SensorDataProvider provider, boolean value) {
        provider.setReady(value);
    }

    public static void setSensorsReadyOf(SensorDataProvider provider, boolean value) {
        provider.setSensorsReady(value);
    }

    public static void sortSensorListOf(SensorDataProvider provider) {
        provider.sortSensorList();
    }

    public static void postAllSensorDataChangedOf(SensorDataProvider provider) {
        provider.postAllSensorDataChanged();
    }

    public static void postSensorDataChangedOf(SensorDataProvider provider, List value) {
        provider.postSensorDataChanged(value);
    }

    public static void setPendingArea1Of(SensorDataProvider provider, ArmState pendingArea1) {
        provider.pendingArea1 = pendingArea1;
    }

    public static void setPendingArea2Of(SensorDataProvider provider, ArmState pendingArea2) {
        provider.pendingArea2 = pendingArea2;
    }

    public static void setSkillsOf(SensorDataProvider provider, Skills skills) {
        provider.skills = skills;
    }

    public static void setIterationOf(SensorDataProvider provider, int iteration) {
        provider.iteration = iteration;
    }

    public static void refreshCameraListOf(SensorDataProvider provider) {
        refreshCameraList(provider);
    }

    public static void refreshPirEventsOf(SensorDataProvider provider) {
        refreshPirEvents(provider);
    }

    public static void refreshScenesOf(SensorDataProvider provider) {
        refreshScenes(provider);
    }

    public static void refreshPssGroupsOf(SensorDataProvider provider) {
        refreshPssGroups(provider);
    }

    public static boolean needsRefreshOf(IAdapter adapter) {
        return needsRefresh(adapter);
    }

    public static AtomicBoolean updateQueuedOf(SensorDataProvider provider) {
        return provider.updateQueued;
    }

    public static int iterationOf(SensorDataProvider provider) {
        return provider.iteration;
    }

    public static boolean hasChangedDataOf(IAdapter adapter) {
        return hasChangedData(adapter);
    }

    public static void setLastUpdateTimeOf(SensorDataProvider provider, long time) {
        provider.lastUpdateMillis = time;
    }

    public static boolean hasFinishedDataOf(IAdapter adapter) {
        return hasFinishedData(adapter);
    }

    public static void postSensorListUpdateOf(SensorDataProvider provider, List entries, boolean updateAdapters) {
        provider.postSensorListUpdate(entries, updateAdapters);
    }

    public static void setPirRequestedOf(SensorDataProvider provider, boolean requested) {
        provider.pirRequested = requested;
    }

    public static boolean pirRequestedOf(SensorDataProvider provider) {
        return provider.pirRequested;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static SensorDataProvider currentInstance() {
        return instance;
    }

    public static String errorCodeTextOf(int errorCode) {
        return errorCodeText(errorCode);
    }

    /**
     * Single dispatch point for the handler. 1000 is the regular tick and 1001 a forced refresh;
     * 2000 to 2058 carry device commands, 2100 an arm request, 2101 a reported arm state and 4000
     * an error recheck. Commands take their event from the bundle and are dropped when the event,
     * the sensor or the needed adapter is missing. Returns true for every message, unknown ones
     * included.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            // Setting restartPending and clearing updateQueued lets UpdateRunnable start a dirty
            // cycle even while one is in flight. That cycle's resetSequence cancels the old
            // cycle's pending adapters and makes their late results stale.
            case 1001:
                restartPending.set(true);
                updateQueued.set(false);
                // a forced refresh continues like a regular one
            case 1000:
                // Ticks that arrive while stopped are dropped, which ends the polling chain until
                // start runs again.
                if (started.get()) scheduleUpdate();
                break;
            case 2000:
                final SensorPssSwitchEvent switchSensorEvent = getMessageData(message.getData());
                if (switchSensorEvent == null) break;
                // GetSensorById returns null before the provider is ready, so commands sent before
                // the first completed sensor merge are discarded.
                final SensorData switchSensor = GetSensorById(switchSensorEvent.sensorId);
                if (switchSensor == null || pssAdapter == null) break;
                pssAdapter.sendSwitch(switchSensor, switchSensorEvent.value);
                break;
            case 2001:
                final SensorPssShutterEvent shutterSensorEvent = getMessageData(message.getData());
                if (shutterSensorEvent == null) break;
                final SensorData shutterSensor = GetSensorById(shutterSensorEvent.sensorId);
                if (shutterSensor == null || pssAdapter == null) break;
                // Stop has its own call. Any other action moves the shutter: up when the action is
                // Up, down otherwise.
                if (shutterSensorEvent.action == SensorPssShutterEvent.Action.Stop) {
                    pssAdapter.sendShutterStop(shutterSensor);
                } else {
                    pssAdapter.sendShutter(shutterSensor, shutterSensorEvent.action == SensorPssShutterEvent.Action.Up);
                }
                break;
            case 2002:
                final SensorPssDimmerEvent dimmerSensorEvent = getMessageData(message.getData());
                if (dimmerSensorEvent == null) break;
                final SensorData dimmerSensor = GetSensorById(dimmerSensorEvent.sensorId);
                if (dimmerSensor == null || pssAdapter == null) break;
                pssAdapter.sendDimmer(dimmerSensor, dimmerSensorEvent.value);
                break;
            case 2003:
                final SensorPssShutterPercentageEvent shutterPercentageEvent = getMessageData(message.getData());
                if (shutterPercentageEvent == null) break;
                final SensorData shutterPercentageSensor = GetSensorById(shutterPercentageEvent.sensorId);
                if (shutterPercentageSensor == null || pssAdapter == null) break;
                pssAdapter.sendShutter(shutterPercentageSensor, shutterPercentageEvent.value);
                break;
            case 2004:
                final SensorPssColorEvent colorSensorEvent = getMessageData(message.getData());
                if (colorSensorEvent == null) break;
                final SensorData colorSensor = GetSensorById(colorSensorEvent.sensorId);
                if (colorSensor == null || pssAdapter == null) break;
                pssAdapter.sendColor(colorSensor, colorSensorEvent.value);
                break;
            case 2005:
                final SensorPssSwitchForEvent switchForSensorEvent = getMessageData(message.getData());
                if (switchForSensorEvent == null) break;
                final SensorData switchForSensor = GetSensorById(switchForSensorEvent.sensorId);
                if (switchForSensor == null || pssAdapter == null) break;
                pssAdapter.sendSwitch(switchForSensor, switchForSensorEvent.value, switchForSensorEvent.time);
                break;
            case 2006:
                final SensorPssThermoSwitchEvent thermoSwitchEvent = getMessageData(message.getData());
                if (thermoSwitchEvent == null) break;
                // Thermostat commands go to the sensor's own adapter. A 3_3A adapter receives the
                // sensor and the value in one send; older adapters store the value first and then
                // send it.
                final IThermoAdapter thermoAdapter = thermoAdapters.get(thermoSwitchEvent.sensorId);
                final SensorData thermoSwitchSensor = GetSensorById(thermoSwitchEvent.sensorId);
                if (thermoSwitchSensor == null || thermoAdapter == null) break;
                if (thermoAdapter instanceof IThermoAdapter_3_3A) {
                    final IThermoAdapter_3_3A adapter3_3a = (IThermoAdapter_3_3A) thermoAdapter;
                    adapter3_3a.sendEnabled(thermoSwitchSensor, thermoSwitchEvent.value);
                } else {
                    thermoAdapter.setEnabled(thermoSwitchEvent.value);
                    thermoAdapter.sendEnabled();
                }
                break;
            case 2007:
                // Setpoint changes need the Expert policy; without it the event is ignored.
                if (!PolicyManager.CheckPolicy(XTPolicy.Expert)) break;
                final SensorPssThermoSetpointEvent thermoSetpointEvent = getMessageData(message.getData());
                if (thermoSetpointEvent == null) break;
                final IThermoAdapter thermoSetpointAdapter = thermoAdapters.get(thermoSetpointEvent.sensorId);
                final SensorData thermoSetpointSensor = GetSensorById(thermoSetpointEvent.sensorId);
                if (thermoSetpointSensor == null || thermoSetpointAdapter == null) break;
                thermoSetpointAdapter.setSetpoint(thermoSetpointEvent.value);
                if (thermoSetpointAdapter instanceof IThermoAdapter_3_3A) {
                    final IThermoAdapter_3_3A adapter3_3a = (IThermoAdapter_3_3A) thermoSetpointAdapter;
                    adapter3_3a.sendSetpoint(thermoSetpointSensor);
                } else thermoSetpointAdapter.sendSetpoint();
                break;
            case 2008:
                final SensorPssThermoScheduleEvent thermoScheduleEvent = getMessageData(message.getData());
                if (thermoScheduleEvent == null) break;
                final IThermoAdapter thermoScheduleAdapter = thermoAdapters.get(thermoScheduleEvent.sensorId);
                final SensorData thermoScheduleSensor = GetSensorById(thermoScheduleEvent.sensorId);
                if (thermoScheduleSensor == null || thermoScheduleAdapter == null) break;
                if (thermoScheduleAdapter instanceof IThermoAdapter_3_3A) {
                    final IThermoAdapter_3_3A adapter3_3a = (IThermoAdapter_3_3A) thermoScheduleAdapter;
                    adapter3_3a.sendScheduleEnabled(thermoScheduleSensor, thermoScheduleEvent.value);
                } else {
                    thermoScheduleAdapter.setScheduleEnabled(thermoScheduleEvent.value);
                    thermoScheduleAdapter.sendScheduleEnabled();
                }
                break;
            case 2009:
                final SensorPssDoorlockEvent doorlockEvent = getMessageData(message.getData());
                if (doorlockEvent == null) break;
                final SensorData doorlockSensor = GetSensorById(doorlockEvent.sensorId);
                if (doorlockSensor == null || pssAdapter == null) break;
                pssAdapter.sendLockState(doorlockSensor, doorlockEvent.action);
                break;
            case 2010:
                final SensorPssColorTemperatureEvent colorTemperatureSensorEvent = getMessageData(message.getData());
                if (colorTemperatureSensorEvent == null) break;
                final SensorData colorTemperatureSensor = GetSensorById(colorTemperatureSensorEvent.sensorId);
                if (colorTemperatureSensor == null || pssAdapter == null) break;
                pssAdapter.sendColorTemperature(colorTemperatureSensor, colorTemperatureSensorEvent.value);
                break;
            case 2011:
                final SensorPssTriggerEvent triggerEvent = getMessageData(message.getData());
                if (triggerEvent == null) break;
                final SensorData triggerSensor = GetSensorById(triggerEvent.sensorId);
                if (pssAdapter == null || triggerSensor == null) break;
                pssAdapter.sendTrigger(triggerSensor);
                break;
            case 2012:
                final SensorPssToggleEvent toggleEvent = getMessageData(message.getData());
                if (toggleEvent == null) break;
                final SensorData toggleSensor = GetSensorById(toggleEvent.sensorId);
                if (pssAdapter == null || toggleSensor == null) break;
                pssAdapter.sendToggle(toggleSensor);
                break;
            case 2013:
                final SensorPssToggleForEvent toggleForEvent = getMessageData(message.getData());
                if (toggleForEvent == null) break;
                final SensorData toggleForSensor = GetSensorById(toggleForEvent.sensorId);
                if (pssAdapter == null || toggleForSensor == null) break;
                pssAdapter.sendToggle(toggleForSensor, toggleForEvent.time);
                break;
            case 2014:
                final SensorPssShutterAngleEvent shutterAngleEvent = getMessageData(message.getData());
                if (shutterAngleEvent == null || pssAdapter == null) break;
                final SensorData shutterAngleSensor = GetSensorById(shutterAngleEvent.sensorId);
                if (shutterAngleSensor == null) break;
                // Slat angle exists only on the 3_2G PSS adapter; with any other adapter the event
                // is ignored.
                if (pssAdapter instanceof IPSSAdapter_3_2G)
                    ((IPSSAdapter_3_2G) pssAdapter).sendShutterAngle(shutterAngleSensor, shutterAngleEvent.turn);
                break;
            case 2030:
                final PirCameraRequestImageEvent pirCameraRequestImageEvent = getMessageData(message.getData());
                if (pirCameraRequestImageEvent == null) break;
                // Marks the request, so the next dispatch refreshes the collections and non-P2P
                // cycles register the PIR adapter.
                pirRequested = true;
                if (sensorAdapter != null) sensorAdapter.sendImageRequest(pirCameraRequestImageEvent.sensorId);
                break;
            case 2040:
                final IpCameraRequestImageEvent cameraRequestImageEvent = getMessageData(message.getData());
                if (cameraRequestImageEvent == null) break;
                if (sensorAdapter != null) sensorAdapter.sendImageRequest(cameraRequestImageEvent.index);
                break;
            case 2050:
                final SensorPssSonosPlayEvent sonosPlayEvent = getMessageData(message.getData());
                if (sonosPlayEvent == null) break;
                final SensorData sonosPlaySensor = GetSensorById(sonosPlayEvent.sensorId);
                if (sonosPlaySensor == null) break;
                // Sonos playback commands need a 3_1Q PSS adapter. instanceof is false for a null
                // adapter, so no separate null check is needed.
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosPlay(sonosPlaySensor);
                break;
            case 2051:
                final SensorPssSonosPauseEvent sonosPauseEvent = getMessageData(message.getData());
                if (sonosPauseEvent == null) break;
                final SensorData sonosPauseSensor = GetSensorById(sonosPauseEvent.sensorId);
                if (sonosPauseSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosPause(sonosPauseSensor);
                break;
            case 2052:
                final SensorPssSonosStopEvent sonosStopEvent = getMessageData(message.getData());
                if (sonosStopEvent == null) break;
                final SensorData sonosStopSensor = GetSensorById(sonosStopEvent.sensorId);
                if (sonosStopSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosStop(sonosStopSensor);
                break;
            case 2053:
                final SensorPssSonosNextEvent sonosNextEvent = getMessageData(message.getData());
                if (sonosNextEvent == null) break;
                final SensorData sonosNextSensor = GetSensorById(sonosNextEvent.sensorId);
                if (sonosNextSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosNext(sonosNextSensor);
                break;
            case 2054:
                final SensorPssSonosPreviousEvent sonosPreviousEvent = getMessageData(message.getData());
                if (sonosPreviousEvent == null) break;
                final SensorData sonosPreviousSensor = GetSensorById(sonosPreviousEvent.sensorId);
                if (sonosPreviousSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosPrevious(sonosPreviousSensor);
                break;
            case 2055:
                final SensorPssSonosVolumeEvent sonosVolumeEvent = getMessageData(message.getData());
                if (sonosVolumeEvent == null) break;
                final SensorData sonosVolumeSensor = GetSensorById(sonosVolumeEvent.sensorId);
                if (sonosVolumeSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_1Q)
                    ((IPSSAdapter_3_1Q) pssAdapter).sendSonosVolume(sonosVolumeSensor, sonosVolumeEvent.volume);
                break;
            case 2056:
                final SensorPssSonosSelectSongEvent sonosSelectSongEvent = getMessageData(message.getData());
                if (sonosSelectSongEvent == null || pssAdapter == null) break;
                final SensorData sonosSelectSongSensor = GetSensorById(sonosSelectSongEvent.sensorId);
                if (sonosSelectSongSensor == null) break;
                // Song selection uses the sensor's own sonos adapter. The sensor is then marked
                // Playing, with 3500 passed to setPlaystate, before the panel confirms.
                final ISonosAdapter sonosAdapter = sonosAdapters.get(sonosSelectSongEvent.sensorId);
                if (sonosAdapter != null) {
                    sonosAdapter.selectSong(sonosSelectSongEvent.playlistId, sonosSelectSongEvent.playlistPosition);
                    sonosSelectSongSensor.setPlaystate(PlayState.Playing, 3500);
                }
                break;
            case 2058:
                final SensorPssLawnMowerControlScheduleEvent lawnMowerControlScheduleEvent = getMessageData(message.getData());
                if (lawnMowerControlScheduleEvent == null) break;
                final SensorData lawnMowerControlScheduleSensor = GetSensorById(lawnMowerControlScheduleEvent.sensorId);
                if (lawnMowerControlScheduleSensor == null) break;
                if (pssAdapter instanceof IPSSAdapter_3_4L)
                    ((IPSSAdapter_3_4L) pssAdapter).sendSchedule(lawnMowerControlScheduleSensor, lawnMowerControlScheduleEvent.active);
                break;
            case 2100:
                final ChangeArmStateEvent changeArmStateEvent = getMessageData(message.getData());
                if (changeArmStateEvent == null || stateAdapter == null) break;
                // Counted before sending, so state replies to earlier requests are discarded until
                // this one is answered.
                armStateChangeCounter.incrementAndGet();
                new StringBuilder().append("armStateChangeCounter++: ").append(armStateChangeCounter.get());
                stateAdapter.sendState(changeArmStateEvent.area, changeArmStateEvent.state);
                break;
            case 2101:
                final ArmStateChangedEvent armStateEvent = getMessageData(message.getData());
                if (armStateEvent == null || stateAdapter == null) break;
                // Writes the reported area directly, without raising a binding change; areas other
                // than 1 and 2 are ignored.
                if (armStateEvent.area == 1) area1State = armStateEvent.state;
                else if (armStateEvent.area == 2) area2State = armStateEvent.state;
                break;
            case 4000:
                // Recomputes the error flag; setError only notifies on a real transition.
                setError(HasError());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs when the cycle's last adapter reports. When every registered adapter has answered and
     * at least one is registered, it decides what to recompute: basic sensor values, edit-adapter
     * values and the collections. With nothing to do, or when called with pending adapters or an
     * empty map, it ends the cycle and schedules the next tick in 2500 ms.
     */
    public final void dispatchUpdates() {
        if (updateMap.isFinished() && updateMap.size() > 0) {
            final TimeSpan duration = TimeSpan.FromMilliseconds(System.currentTimeMillis() - lastUpdateMillis);
            final List<String> adapterNames = new ArrayList<>();
            final IAdapter[] adapters = updateMap.getAdapters();
            for (IAdapter adapter : adapters) {
                adapterNames.add(adapter.toString());
            }
            new StringBuilder().append("Update sequence took: ").append(duration);
            new StringBuilder().append(updateMap.size()).append(" Adapters: ")
                    .append(StringUtil.Join(", ", adapterNames.toArray(new String[0])));
            final List<de.quadato.common.threading.Runnable<SensorData>> runnables = new ArrayList<>();
            final List<String> excludedIds = new ArrayList<>();
            // Basic sensor values are rebuilt before the provider is ready, while the sensor or
            // PSS adapter group holds temporal values, or when either adapter reported
            // DataChanged.
            if (!IsReady() || TemporalHelper.hasTemporalValues(SensorData.sensorAdapterName, SensorData.ipssAdapterName)
                    || hasChangedData(sensorAdapter) || hasChangedData(pssAdapter)) {
                new StringBuilder().append("Running basic sensor-update (ISensorAdapter: ").append(sensorAdapter)
                        .append(", IPSSAdapter: ").append(pssAdapter).append(") ...");
                runnables.add(new BasicSensorAdapterUpdateRunnable(sensorAdapter, pssAdapter));
                // Once ready, if the PSS adapter has no result this cycle, its sensors are passed
                // as skip ids, so SensorDataUpdateTask ends their update with false.
                if (!hasFinishedData(pssAdapter) && IsReady()) {
                    excludedIds.addAll(instance.getSensorIdsByProperty(SensorType.PSSProperty));
                }
            }
            if (pirRequested) {
                new StringBuilder().append("Running adapter-update because of: ").append(pirEventAdapter.toString())
                        .append(" has requested an image...");
            }
            // Collections are refreshed when an image was requested or any of the four collections
            // has not been built yet. The loop below can also turn this on.
            boolean refreshOthers = pirRequested || !IsPssGroupsReady() || !IsCamCollectionReady()
                    || !IsPirImagesReady() || !IsScenesReady();
            for (IAdapter adapter : updateMap.getAdapters()) {
                // Sensor and PSS adapters were handled above.
                if (adapter instanceof ISensorAdapter || adapter instanceof IPSSAdapter) continue;
                if (adapter instanceof IEditAdapter) {
                    // An edit adapter without a result keeps its sensor among the skip ids. One
                    // with changed data or temporal values in its value group gets its own update
                    // runnable.
                    if (!updateMap.hasData(adapter)) {
                        excludedIds.add(((IEditAdapter) adapter).getSensorId());
                    }
                    if (hasChangedData(adapter) || TemporalHelper.hasTemporalValues(((IEditAdapter) adapter).getValueGroup())) {
                        runnables.add(new SensorEditAdapterUpdateRunnable((IEditAdapter) adapter));
                    }
                } else if (!refreshOthers && hasChangedData(adapter)) {
                    new StringBuilder().append("Running adapter-update because of: ").append(adapter).append("...");
                    // Any other adapter reporting DataChanged turns on the collection refresh;
                    // once it is on, the check is skipped for the remaining adapters.
                    refreshOthers = true;
                }
            }
            // Nothing to recompute, so the cycle ends here and the next tick is scheduled.
            if (runnables.isEmpty() && !refreshOthers) {
                changedSensorIds.clear();
                updateQueued.set(false);
                if (handler != null && started.get()) {
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000, 2500L);
                }
            } else {
                // The work continues on the UI thread, which starts SensorDataUpdateTask in the
                // background with duplicate skip ids removed; that task's runOnMainThread ends the
                // cycle.
                ApplicationContextProvider.RunOnUiThread(new AsyncUpdateSensorDataRunnable(this, runnables, refreshOthers,
                        CollectionsUtil.Distinct(excludedIds)));
            }
        } else {
            updateQueued.set(false);
            if (handler != null && started.get()) {
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000, 2500L);
            }
        }
    }

    /**
     * Runs once per start on a background thread. It turns on XMPP keep-alive, rechecks connection
     * errors, moves the iteration to the next multiple of 4 and discards a queued cycle. Setting
     * restartPending makes the first cycle dirty, and message 1000 starts the tick chain that the
     * handler keeps going.
     */
    @WorkerThread
    public final void runUpdateLoop() {
        XMPPAdapter.SetKeepAlive(true);
        MiscUtil.VerifyConnectionError();
        if (!HasError())
            XTAdapter.ResetConnectionErrorCount();
        advanceIteration();
        if (updateQueued.getAndSet(false)) {
            updateMap.toString();
            handler.removeMessages(1000);
            XTAdapter.ResetConnectionErrorCount();
        }
        restartPending.set(true);
        handler.sendEmptyMessage(1000);
    }

    /**
     * May be called from any thread. UpdateRunnable runs on the UI thread and decides there
     * whether a cycle is already in flight.
     */
    @AnyThread
    public final void scheduleUpdate() {
        updateQueued.get();
        ApplicationContextProvider.EnsureUiThread(new UpdateRunnable(this));
    }

    public void beginSuppressingUpdates() {
        updatesSuppressed = true;
    }

    public void endSuppressingUpdates() {
        // Resuming triggers an immediate cycle only if updates were actually suppressed and the
        // provider is started.
        if (updatesSuppressed) {
            updatesSuppressed = false;
            if (started.get()) {
                scheduleUpdate();
            }
        }
    }

    public final void advanceIteration() {
        // Rounds up to the next multiple of 4 strictly above the current value: 5 becomes 8, 8
        // becomes 12 and 0 becomes 4. Because of this alignment, the next cycle is a scene-refresh
        // cycle.
        iteration = ((iteration / 4) + 1) * 4;
        // Guards against overflow. From Integer.MAX_VALUE the first step wraps to
        // Integer.MIN_VALUE, and this recomputation moves it to Integer.MIN_VALUE + 8, still a
        // multiple of 4.
        if (iteration < (Integer.MIN_VALUE + 8)) {
            iteration = (((iteration / 4) + 2) * 4);
        }
        // Advancing the iteration also lifts update suppression, without scheduling a cycle.
        if (updatesSuppressed) updatesSuppressed = false;
    }

    public final boolean changeArea1State(ArmState value) {
        // Stores the reported state, but notifies and returns true only when the effective value
        // from getArea1 changes. While getArea1 prefers a set pendingArea1, a reported change is
        // stored silently and false is returned.
        ArmState before = getArea1();
        if (value != area1State) {
            area1State = value;
            if (before != getArea1()) {
                notifyPropertyChanged(BR.area1);
                return true;
            }
        }
        return false;
    }

    public final boolean changeArea2State(ArmState value) {
        // Same rule as changeArea1State, for area 2 and pendingArea2.
        ArmState before = getArea2();
        if (value != area2State) {
            area2State = value;
            if (before != getArea2()) {
                notifyPropertyChanged(BR.area2);
                return true;
            }
        }
        return false;
    }

    public final void setError(boolean value) {
        // Acts only on a change. An error also marks the provider disconnected, which HasError
        // keeps reporting until a state reply arrives. The binding notification is posted to the
        // UI thread.
        if (error != value) {
            error = value;
            if (error) connected = false;
            ApplicationContextProvider.RunOnUiThread(new NotifyPropertyChangedRunnable(this, BR.error));
        }
    }

    public final void setReady(boolean value) {
        // Acts only on a change and notifies every bound property on the UI thread.
        if (ready != value) {
            ready = value;
            ApplicationContextProvider.EnsureUiThread(new NotifyPropertyChangedRunnable(this, BR._all));
        }
    }

    public final void setSensorsReady(boolean value) {
        new StringBuilder().append("Time until sensors-ready-event took: ").append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - lastUpdateMillis));
        if (sensorsReady != value) {
            sensorsReady = value;
            ApplicationContextProvider.EnsureUiThread(new NotifyPropertyChangedRunnable(this, BR.isSensorsReady));
        }
    }

    @MainThread
    public void start() {
        // getAndSet makes repeated calls start a single update loop; a stop in between allows the
        // next start.
        if (!started.getAndSet(true)) {
            Async.Start(this::runUpdateLoop);
            if (firmwareCheckAdapter != null) {
                firmwareCheckAdapter.update();
            }
        }
    }

    @MainThread
    public void stop() {
        // In-flight adapters are cancelled and the map emptied only when a cycle was queued. Ticks
        // still queued on the handler are ignored by handleMessage once started is false.
        if (started.getAndSet(false)) {
            if (updateQueued.getAndSet(false)) {
                handler.removeMessages(1000);
                IAdapter[] adapters = updateMap.getAdapters();
                for (IAdapter adapter : adapters) {
                    adapter.cancel();
                }
                updateMap.clear();
            }
            XMPPAdapter.SetKeepAlive(false);
        }
    }

    public final void clear() {
        // Full teardown under this object's lock. It resets readiness and arm state, cancels every
        // adapter of the current cycle, stops pushes from notifying adapters, empties all maps and
        // unregisters from EventBus. It also removes the sticky data events, so new subscribers do
        // not receive stale data, and disposes the handler. Afterwards handler is null, so Clear
        // replaces the object instead of restarting it.
        synchronized (this) {
            area1State = null;
            area2State = null;
            connected = true;
            sensorsReady = false;
            camerasReady = false;
            pirImagesReady = false;
            pirRequested = false;
            cameras = null;
            pssGroups = null;
            scenes = null;
            lastImages.clear();
            IAdapter[] adapters = updateMap.getAdapters();
            for (IAdapter adapter : adapters) {
                adapter.cancel();
            }
            // These three are the adapters that had partial-data listeners attached in the
            // constructor.
            for (Object adapter : new Object[] {stateAdapter, sensorAdapter, pirEventAdapter})
                if (adapter instanceof IAdapter.Notifying) ((IAdapter.Notifying) adapter).setNotifying(false);
            updateMap.clear();
            adapterMap.clear();
            thermoAdapters.clear();
            shutterAdapters.clear();
            sonosAdapters.clear();
            historyAdapters.clear();
            updatesSuppressed = false;
            sensorDataById.clear();
            changedSensorIds.clear();
            lastImages.clear();
            pendingIndices.clear();
            if (EventBus.getDefault().isRegistered(messageReceiver)) {
                EventBus.getDefault().unregister(messageReceiver);
            }
            if (EventBus.getDefault().getStickyEvent(CameraDataChangedEvent.class) != null) {
                EventBus.getDefault().removeStickyEvent(CameraDataChangedEvent.class);
            }
            if (EventBus.getDefault().getStickyEvent(SensorDataChangedEvent.class) != null) {
                EventBus.getDefault().removeStickyEvent(SensorDataChangedEvent.class);
            }
            if (handler != null) {
                handler.dispose();
                handler = null;
            }
        }
    }

    @NonNull
    public final List<String> getSensorIdsByProperty(@Nullable SensorType.Property property) {
        // Empty before ready; a null property or NoProperty selects every id.
        if (!ready) return CollectionsUtil.GetReadOnlyList(new String[0]);
        if (property == null || property == SensorType.NoProperty)
            return CollectionsUtil.GetReadOnlyList(sensorDataById.keySet());
        final List<String> ids = new ArrayList<>();
        for (String key : sensorDataById.keySet()) {
            if (property.isOwnedBy(sensorDataById.get(key))) ids.add(key);
        }
        return CollectionsUtil.GetReadOnlyList(ids);
    }

    @NonNull
    public final ReadOnlyCollection<IEditAdapter> collectEditAdapters() {
        // Snapshot in the order thermostat, shutter, sonos, history; performUpdate iterates it to
        // register edit adapters.
        final List<IEditAdapter> list = new ArrayList<>();
        list.addAll(thermoAdapters.values());
        list.addAll(shutterAdapters.values());
        list.addAll(sonosAdapters.values());
        list.addAll(historyAdapters.values());
        return ReadOnlyCollection.fromIterable(list);
    }

    /**
     * Creates the per-sensor adapter on first use and caches it with an EditAdapterGetListener tag
     * that register reuses. Returns null for a sensor without the property, or when no adapter or
     * proxy is available.
     */
    @Nullable
    public final ISonosAdapter findSonosAdapter(ISensor sensorEntry) {
        ISonosAdapter adapter = null;
        if (SensorType.SmartSpeakerProperty.isOwnedBy(sensorEntry)) {
            adapter = sonosAdapters.get(sensorEntry.getSensorId());
            if (adapter == null) {
                final ISonosAdapter sonosAdapter = AdapterManager.GetSonosAdapter(sensorEntry.getSensorId());
                if (sonosAdapter != null) {
                    adapter = AdapterWrapper.createProxy(sonosAdapter);
                    if (adapter != null)
                        sonosAdapters.put(sensorEntry.getSensorId(), adapter, new EditAdapterGetListener(adapter));
                }
            }
        }
        return adapter;
    }

    @Nullable
    public final IThermoAdapter findThermoAdapter(ISensor sensorEntry) {
        // Same lazy creation as findSonosAdapter, for thermostat sensors. The merge task calls it
        // on the main thread for newly seen thermostats.
        IThermoAdapter adapter = null;
        if (SensorType.ThermostatProperty.isOwnedBy(sensorEntry)) {
            adapter = thermoAdapters.get(sensorEntry.getSensorId());
            if (adapter == null) {
                final IThermoAdapter thermoAdapter = AdapterManager.GetThermoAdapter(sensorEntry.getSensorId());
                if (thermoAdapter != null) {
                    adapter = AdapterWrapper.createProxy(thermoAdapter);
                    if (adapter != null)
                        thermoAdapters.put(sensorEntry.getSensorId(), adapter, new EditAdapterGetListener(adapter));
                }
            }
        }
        return adapter;
    }

    @Nullable
    public final IShutterAdapter findShutterAdapter(ISensor sensorEntry) {
        // Shutter counterpart of findThermoAdapter, also called by the merge task for new
        // shutters.
        IShutterAdapter adapter = null;
        if (SensorType.ShutterProperty.isOwnedBy(sensorEntry)) {
            adapter = shutterAdapters.get(sensorEntry.getSensorId());
            if (adapter == null) {
                final IShutterAdapter shutterAdapter = AdapterManager.GetShutterAdapter(sensorEntry.getSensorId());
                if (shutterAdapter != null) {
                    adapter = AdapterWrapper.createProxy(shutterAdapter);
                    if (adapter != null)
                        shutterAdapters.put(sensorEntry.getSensorId(), adapter, new EditAdapterGetListener(adapter));
                }
            }
        }
        return adapter;
    }

    @Nullable
    public final ISensorHistoryAdapter findHistoryAdapter(ISensor sensorEntry) {
        // History counterpart. These adapters are created and cached, but performUpdate never
        // registers them.
        ISensorHistoryAdapter adapter = null;
        if (SensorType.EventHistoryProperty.isOwnedBy(sensorEntry)) {
            adapter = historyAdapters.get(sensorEntry.getSensorId());
            if (adapter == null) {
                final ISensorHistoryAdapter historyAdapter = AdapterManager.GetSensorHistoryAdapter(sensorEntry.getSensorId());
                if (historyAdapter != null) {
                    adapter = AdapterWrapper.createProxy(historyAdapter);
                    if (adapter != null)
                        historyAdapters.put(sensorEntry.getSensorId(), adapter, new EditAdapterGetListener(adapter));
                }
            }
        }
        return adapter;
    }

    @Nullable
    public final SensorData getById(String sensorId) {
        // Null before ready, even for ids already in the map.
        return ready ? sensorDataById.get(sensorId) : null;
    }

    @Nullable
    public final EventEntry getLastImageById(String sensorId) {
        return lastImages.get(sensorId);
    }

    @Nullable
    public final List<EventEntry> getImagesByCameraIndex(int index) {
        return pirEventAdapter != null ? pirEventAdapter.getList(index) : null;
    }

    @Nullable
    public final List<EventEntry> getImagesById(String sensorId) {
        return pirEventAdapter != null ? pirEventAdapter.getList(sensorId) : null;
    }

    @Nullable
    public final IScene getScene(int index) {
        // Returns the first scene whose index matches. Any exception while scanning, such as one
        // from a concurrent change, yields null.
        try {
            final LockableList<Scene> local = scenes;
            if (local != null) {
                return CollectionsUtil.First(local, scene -> isSceneWithIndex(index, scene));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @NonNull
    public final ReadOnlyCollection<ISensorData> filterByProperty(SensorType.Property property) {
        // Snapshot of the sensors that own the property when called.
        return ReadOnlyCollection.fromIterable(CollectionsUtil.Where(sensorDataById.values(), property::isOwnedBy));
    }

    @NonNull
    public final ReadOnlyCollection<ISensorData> filterByType(SensorType.Type type) {
        return ReadOnlyCollection.fromIterable(CollectionsUtil.Where(sensorDataById.values(), type::is));
    }

    @Override
    @NonNull
    public ISensorList<ISensorEntry> getSensorList(@Nullable SensorType.Property property) {
        // Delegates to the sensor adapter's own list.
        return sensorAdapter.getSensorList(property);
    }

    @Override
    public boolean isSensorListAvailable() {
        return sensorAdapter != null && sensorAdapter.isSensorListAvailable();
    }

    public boolean isStarted() {
        return started.get();
    }

    public void setMode(SensorSortMode value) {
        // Ignores null and the current mode. Notifications and a re-sort are posted to the UI
        // thread; when already on it, the sensor adapter also gets the mode, and a ready provider
        // is re-sorted immediately.
        if (value != null && value != sortMode) {
            sortMode = value;
            ApplicationContextProvider.EnsureUiThread(new NotifyPropertyChangedRunnable(this, BR.mode));
            ApplicationContextProvider.EnsureUiThread(new ChangedSortModeRunnable(this));
            if (ApplicationContextProvider.IsOnUiThread()) {
                if (sensorAdapter != null) sensorAdapter.setSortMode(sortMode);
                if (ready) sortSensorList();
            }
        }
    }

    public final void sortSensorList() {
        List newMap;
        // The copy is taken under the map's lock, so a concurrent merge cannot change it mid-copy;
        // the sort happens outside the lock.
        synchronized (sensorDataById.getSynchronizingObject()) {
            newMap = new ArrayList<>(sensorDataById.values());
        }
        Comparator comparator = null;
        if (sortMode != null) {
            switch (sortMode) {
                case Name:
                    comparator = ISensorAdapter.NameComparator;
                    break;
                case Type:
                    comparator = ISensorAdapter.TypeComparator;
                    break;
                case Zone:
                    comparator = ISensorAdapter.ZoneComparator;
                    break;
                case Smart:
                    comparator = ISensorAdapter.SmartComparator;
                    break;
                default:
                    comparator = null;
                    break;
            }
            // A comparator that throws leaves the copy in whatever order the sort reached; the
            // list is updated either way.
            if (comparator != null) {
                try {
                    Collections.sort(newMap, comparator);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        sensorDataList.update(newMap);
    }

    @AnyThread
    public final void postSensorListUpdate(List<? extends ISensorEntry> entries, boolean updateAdapters) {
        // The sequence is captured when the runnable is built, so a merge that starts after the
        // next resetSequence skips itself.
        ApplicationContextProvider.EnsureUiThread(new AsyncUpdateSensorListRunnable(this, entries, updateAdapters));
    }

    public final void postSensorDataChanged(List<String> indices) {
        // Sticky, so subscribers registered later still receive the latest values. The event
        // carries all sensors and the given changed ids.
        EventBus.getDefault().postSticky(new SensorDataChangedEvent(sensorDataById.values(), indices));
    }

    public final void postAllSensorDataChanged() {
        EventBus.getDefault().postSticky(new SensorDataChangedEvent(sensorDataById.values(), changedSensorIds));
    }

    public final void postCameraDataChanged() {
        EventBus.getDefault().postSticky(new CameraDataChangedEvent(CollectionsUtil.GetList(cameras)));
    }

    public final void postPssGroupsChanged() {
        EventBus.getDefault().post(new PssGroupsChangedEvent());
    }

    // region bindings
    @Bindable
    @Nullable
    public ArmState getArea1() {
        // A pending arming state set by onArming takes precedence over the last reported one.
        return MiscUtil.GetValueOrDefault(pendingArea1, area1State);
    }

    @Bindable
    public int getArea1SensorCount() {
        return sensorAdapter != null ? sensorAdapter.getArea1SensorCount() : 0;
    }

    @Bindable
    @Nullable
    public ArmState getArea2() {
        return MiscUtil.GetValueOrDefault(pendingArea2, area2State);
    }

    @Bindable
    public int getArea2SensorCount() {
        return sensorAdapter != null ? sensorAdapter.getArea2SensorCount() : 0;
    }

    /**
     * Wraps cameraList, which stays null until the first refreshCameraList.
     */
    public ReadOnlyCollection<ICameraEntry> getCameras() {
        return ReadOnlyCollection.fromIterable(cameraList);
    }

    @Bindable
    public boolean getError() {
        return error;
    }

    @Bindable
    public boolean getIsReady() {
        return ready;
    }

    @Bindable
    public boolean getIsSensorsReady() {
        return sensorsReady;
    }

    @NonNull
    public ReadOnlyObservableCollection<ISensorData> getSensorList() {
        // Created once and cached, so every caller shares the same view.
        if (sensorListView != null) return sensorListView;
        else return sensorListView = CollectionsUtil.GetReadOnlyObservableCollection(sensorDataList);
    }

    @Bindable
    @NonNull
    public SensorSortMode getMode() {
        return sortMode;
    }
    // endregion

    @Override
    public void finalize() throws Throwable {
        // Unregisters the EventBus receiver if clear has not already done so.
        if (messageReceiver != null) {
            if (EventBus.getDefault().isRegistered(messageReceiver))
                EventBus.getDefault().unregister(messageReceiver);
            messageReceiver = null;
        }
        super.finalize();
    }

    /**
     * Posted by setMode so the sort runs on the UI thread.
     */
    public static class ChangedSortModeRunnable implements Runnable {

        public final SensorDataProvider provider;

        public ChangedSortModeRunnable(SensorDataProvider provider) {
            this.provider = provider;
        }

        @Override
        public void run() {
            sortSensorListOf(provider);
        }
    }

    /**
     * Holds one entry per adapter polled in the current cycle: its AdapterResult and the listener
     * that reports it. sequence identifies the cycle, and results arriving with another sequence
     * are ignored. The cycle is finished when no entry is still None.
     */
    public static class UpdateMap implements Iterable<IAdapter> {
        public static final Predicate<AdapterResult> noneResultFilter = result -> isNone(result);

        /**
         * None means registered and still waiting. Failed counts as answered, so a failing adapter
         * does not stall the cycle.
         */
        public enum AdapterResult {None, DataChanged, DataUnchanged, Failed}

        public final ConcurrentTripleMap<IAdapter, AdapterResult, Object> results = new ConcurrentTripleMap<>();
        public int sequence;

        public UpdateMap(int sequence) {
            this.sequence = sequence;
        }

        /**
         * Returns the first interface reported by MiscUtil.GetInterfaces for the adapter's class
         * whose direct super-interface is IAdapter. register uses it as the key for the adapter's
         * tag in adapterMap; the result is null for a null adapter or when no such interface
         * exists.
         */
        @Nullable
        public static <T extends IAdapter, R extends T> Class<? extends IAdapter> findAdapterInterface(R adapter) {
            if (adapter == null) return null;
            for (Class aClass : MiscUtil.GetInterfaces(adapter.getClass(), true))
                for (Class parent : aClass.getInterfaces())
                    if (parent.equals(IAdapter.class))
                        return (Class<? extends IAdapter>) aClass;
            return null;
        }

        public static int sequenceOf(UpdateMap map) {
            return map.sequence;
        }

        public static boolean isNone(AdapterResult result) {
            return result == AdapterResult.None;
        }

        /**
         * Drains the map from the front under its lock, and adapters still waiting are cancelled.
         * Answered adapters with a plain GeneralAdapterGetListener have it detached from their
         * proxy's AdapterInvoker, so the next cycle's fresh listener is not joined by the old one.
         * EditAdapterGetListeners stay attached because register reuses them.
         */
        public void clear() {
            synchronized (results.getSynchronizingObject()) {
                while (results.size() > 0) {
                    final IAdapter adapter = results.getKeyAt(0);
                    AdapterResult result = results.get(adapter);
                    final Object listener = results.getTag(adapter);
                    if (result == AdapterResult.None) {
                        if (adapter != null) adapter.cancel();
                    } else if (listener instanceof GeneralAdapterGetListener && !(listener instanceof EditAdapterGetListener)) {
                        if (adapter != null) {
                            if (Proxy.isProxyClass(adapter.getClass())) {
                                final InvocationHandler handler = Proxy.getInvocationHandler(adapter);
                                if (handler instanceof AdapterInvoker) {
                                    final AdapterInvoker invoker = (AdapterInvoker) handler;
                                    invoker.detachOnGetListener((IAdapter.OnGetListener) listener);
                                    invoker.detachOnErrorListener((IAdapter.OnErrorListener) listener);
                                }
                            }
                        }
                    }
                    results.remove(adapter);
                }
            }
        }

        /**
         * Picks the listener for the adapter. Thermostat, shutter and sonos adapters reuse the
         * EditAdapterGetListener cached with them, reset to this sequence. Other adapters reuse
         * the long-lived listener tagged in adapterMap under their interface and reattach it.
         * Anything else, including history adapters and untagged shared adapters, gets a new
         * GeneralAdapterGetListener stamped with this sequence, whose constructor attaches it.
         */
        public synchronized void register(IAdapter adapter) {
            if (adapter instanceof IEditAdapter) {
                final String sensorId = ((IEditAdapter) adapter).getSensorId();
                EditAdapterGetListener editListener = null;
                if (adapter instanceof IThermoAdapter) {
                    final Object listener = thermoAdaptersOf(currentInstance()).getTag(sensorId);
                    editListener = listener instanceof EditAdapterGetListener ? (EditAdapterGetListener) listener : null;
                } else if (adapter instanceof IShutterAdapter) {
                    final Object listener = shutterAdaptersOf(currentInstance()).getTag(sensorId);
                    editListener = listener instanceof EditAdapterGetListener ? (EditAdapterGetListener) listener : null;
                } else if (adapter instanceof ISonosAdapter) {
                    final Object listener = sonosAdaptersOf(currentInstance()).getTag(sensorId);
                    editListener = listener instanceof EditAdapterGetListener ? (EditAdapterGetListener) listener : null;
                }
                if (editListener != null) {
                    editListener.resetForSequence(sequence);
                    putPending(adapter, editListener);
                    return;
                }
            } else if (currentInstance() != null) {
                final Class<? extends IAdapter> adapterInterface = findAdapterInterface(adapter);
                final Object listener = adapterMapOf(currentInstance()).getTag(adapterInterface);
                if (listener instanceof IAdapter.OnGetListener && listener instanceof IAdapter.OnErrorListener) {
                    final GeneralAdapterListener adapterListener = (GeneralAdapterListener) listener;
                    adapter.setOnGetListener(adapterListener);
                    adapter.setOnErrorListener(adapterListener);
                    putPending(adapter, adapterListener);
                    return;
                }
            }
            putPending(adapter, new GeneralAdapterGetListener(adapter, sequence));
        }

        /**
         * Registering with None means the cycle cannot finish until this adapter reports.
         */
        public synchronized <T extends IAdapter.OnGetListener & IAdapter.OnErrorListener> void putPending(IAdapter adapter, T listener) {
            results.put(adapter, AdapterResult.None, listener);
        }

        @Nullable
        public Boolean isFinishedFor(int sequence) {
            // Null for a different sequence, so callers can tell a stale map from an unfinished
            // one.
            if (sequence != this.sequence) return null;
            synchronized (results.getSynchronizingObject()) {
                return !results.containsValue(AdapterResult.None);
            }
        }

        public boolean isFinished() {
            synchronized (results.getSynchronizingObject()) {
                return !results.containsValue(AdapterResult.None);
            }
        }

        @NonNull
        @Override
        public Iterator<IAdapter> iterator() {
            Set<IAdapter> keys;
            synchronized (results.getSynchronizingObject()) {
                keys = results.keySet();
            }
            return keys.iterator();
        }

        public IAdapter[] getAdapters() {
            synchronized (results.getSynchronizingObject()) {
                return results.keySet().toArray(new IAdapter[0]);
            }
        }

        public boolean isEmpty() {
            return results.isEmpty();
        }

        public boolean isDataChanged(IAdapter adapter) {
            AdapterResult result;
            synchronized (results.getSynchronizingObject()) {
                result = results.get(adapter);
            }
            return result == AdapterResult.DataChanged;
        }

        public int countPending() {
            synchronized (results.getSynchronizingObject()) {
                return CollectionsUtil.Count(results.values(), noneResultFilter);
            }
        }

        /**
         * Stores the result only when the sequence is current and the adapter is registered, then
         * reports whether nothing is pending. Example: three adapters are registered for sequence
         * 8; the first two answers return false, and the third returns true so its reporter
         * dispatches. An answer tagged 7 returns false and changes nothing.
         */
        public boolean recordResult(int sequence, IAdapter adapter, AdapterResult value) {
            synchronized (results.getSynchronizingObject()) {
                if (sequence == this.sequence) {
                    if (results.containsKey(adapter)) {
                        results.put(adapter, value);
                    }
                    return !results.containsValue(AdapterResult.None);
                }
                return false;
            }
        }

        public synchronized int getSequence() {
            return sequence;
        }

        public synchronized void resetSequence(int sequence) {
            // Updates the sequence and clears the map under both locks, so register, which
            // synchronizes on this map too, cannot add an adapter between the two steps.
            synchronized (results.getSynchronizingObject()) {
                this.sequence = sequence;
                clear();
            }
        }

        /**
         * Failed and None both count as no data.
         */
        public boolean hasData(IAdapter adapter) {
            AdapterResult local;
            synchronized (results.getSynchronizingObject()) {
                local = results.get(adapter);
            }
            return local == AdapterResult.DataChanged || local == AdapterResult.DataUnchanged;
        }

        /**
         * Starts every registered adapter; the results come back later through their listeners.
         */
        public void updatePending() {
            synchronized (results.getSynchronizingObject()) {
                for (IAdapter adapter : results.keySet()) {
                    adapter.update();
                }
            }
        }

        public int size() {
            synchronized (results.getSynchronizingObject()) {
                return results.size();
            }
        }
    }

    /**
     * Hands a new entry list from the sensor adapter's listener to the UI thread, where it starts
     * AsyncUpdateSensorListTask.
     */
    public static class AsyncUpdateSensorListRunnable extends WeakRunnable<SensorDataProvider> {
        public final List<? extends ISensorEntry> entries;
        public final boolean refreshAll;
        public final int sequence;

        public AsyncUpdateSensorListRunnable(SensorDataProvider provider, List<? extends ISensorEntry> entries, boolean refreshAll) {
            super(provider);
            this.entries = entries;
            this.refreshAll = refreshAll;
            this.sequence = UpdateMap.sequenceOf(updateMapOf(provider));
        }

        @Override
        public void run(@NonNull SensorDataProvider provider) {
            // An unfinished earlier merge is cancelled first; its onCancelled clears the map and
            // dispatches.
            if (sensorListTaskOf(provider) != null && !sensorListTaskOf(provider).hasFinished()) {
                sensorListTaskOf(provider).cancel(true);
            }
            setSensorListTaskOf(provider, new AsyncUpdateSensorListTask(provider, refreshAll, sequence));
            sensorListTaskOf(provider).executeOnExecutor(Executors.ASYNC_EXECUTOR, entries.toArray(new ISensorEntry[0]));
        }
    }

    public static class UpdateRunnable extends WeakRunnable<SensorDataProvider> {
        public UpdateRunnable(SensorDataProvider provider) {
            super(provider);
        }

        @MainThread
        @Override
        public void run(@NonNull SensorDataProvider provider) {
            // Claims updateQueued, so nothing happens while a cycle is in flight. On error it
            // tries to reconnect. When the iteration modulo 12 is 11 and the profile can
            // transform, it reevaluates the profile in the background first. Without skills and
            // with a config pending, it loads the panel configuration first; otherwise it polls at
            // once. The iteration is incremented right after, so the deferred branches run
            // performUpdate with the incremented value.
            if (!updateQueuedOf(provider).getAndSet(true)) {
                getLogTag();
                new StringBuilder().append(getLogTag()).append(" initiated update()...");
                if (HasError()) {
                    handleNetworkUpdate(provider);
                } else if (iterationOf(provider) % 12 == 11
                        && ProfilesManager.CanTransform(ProfilesManager.GetActiveUser())) {
                    new WaitTask(provider, () -> reevaluateProfile(), target -> performUpdate(target))
                            .executeOnExecutor(Executors.ASYNC_EXECUTOR);
                } else if (skillsOf(provider) == null && configPendingOf(provider)) {
                    restartPendingOf(provider).set(true);
                    new WaitTask(provider, target -> loadConfigJson(target), target -> performUpdate(target))
                            .executeOnExecutor(Executors.ASYNC_EXECUTOR);
                } else {
                    performUpdate(provider);
                }
                setIterationOf(provider, iterationOf(provider) + 1);
            } else getLogTag();
        }

        public static void reevaluateProfile() {
            ProfilesManager.ReevaluateTransform();
        }

        /**
         * Loads the skill catalog from the profile's cache when a context and firmware version
         * exist. Otherwise it fetches it from the panel, over XMPP for P2P profiles or over HTTP
         * with basic authentication from the profile's credentials. A fetched body is parsed and
         * written back to the cache. Any exception is printed and leaves skills unchanged, and the
         * cache is disposed on every path.
         */
        public static void loadConfigJson(@NonNull SensorDataProvider provider) {
            UserProfile profile = ProfilesManager.GetActiveUser();
            if (profile == null) return;
            String configPath = "/js/config.json";
            if (profile.isP2P()) configPath = "https://config.example/js/config.json";
            boolean loaded = false;
            WebViewCache cache = null;
            final Context context = ApplicationContextProvider.GetContext();
            final FirmwareVersion version = profile.getFirmwareVersion();
            try {
                if (context != null && version != null) {
                    cache = ProfilesManager.GetCache();
                    if (cache != null) {
                        try {
                            byte[] responseBytes = cache.get(profile.buildUri(configPath));
                            if (responseBytes != null) {
                                setSkillsOf(provider, SkillsCatalog.parseSkills(new String(responseBytes, "UTF-8")));
                                loaded = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!loaded) {
                    final HttpResponse response;
                    if (profile.isP2P()) {
                        final Uri uri = Uri.Parse(configPath);
                        uri.setScheme(XmppSettings.PanelFilesScheme);
                        uri.setHost("panel.example");
                        uri.setPort(5222);
                        XmppSettings.PointAt(uri);
                        uri.getAuthorization().setAuthMethod(XmppSettings.PanelFilesAuthMethod);
                        uri.getAuthorization().setUsername("YOUR_USERNAME");
                        uri.getAuthorization().setPassword("YOUR_PASSWORD");
                        response = HttpRequestFactory.newRequest(uri).getResponse();
                        // A failed response throws its own exception, which the outer catch
                        // absorbs.
                        if (!response.wasSuccessful()) throw Objects.requireNonNull(response.getException());
                    } else {
                        final HttpRequest request = HttpRequestFactory.newRequest(Uri.Parse(profile.buildUri(configPath)));
                        request.getCredentials().setAuthMethod(AuthMethod.Basic);
                        request.getCredentials().setUsername(profile.getUser());
                        request.getCredentials().setPassword(profile.getPass());
                        response = request.getResponse();
                        if (!response.wasSuccessful()) throw Objects.requireNonNull(response.getException());
                    }
                    final String result = response.getBody();
                    if (result != null) {
                        setSkillsOf(provider, SkillsCatalog.parseSkills(result));
                        if (cache != null) {
                            cache.put(profile.buildUri(configPath), result.getBytes("UTF-8"));
                        }
                    }
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            } finally {
                if (cache != null) cache.dispose();
            }
        }

        public static void performUpdate(@NonNull SensorDataProvider provider) {
            // Suppressed cycles are skipped unless there is an error or a restart is pending. On
            // P2P with a KCP connection and an iteration divisible by 11, a keep-alive is sent
            // before the next tick is scheduled.
            if (updatesSuppressedOf(currentInstance()) && !HasError() && !restartPendingOf(provider).get()) {
                if (ProfilesManager.IsP2P() && XMPPAdapter.IsKcpConnected() && iterationOf(provider) % 11 == 0) {
                    XMPPAdapter.SendKeepAlive4Kcp();
                }
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && startedOf(currentInstance()).get() && handlerOf(provider) != null) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
                return;
            }
            // getAndSet consumes a pending restart. A cycle is dirty when a restart was pending,
            // the profile is not P2P, or the provider is not ready yet. So on P2P, only a ready
            // provider gets incremental cycles that rely on notifying adapters.
            final boolean dirty = restartPendingOf(provider).getAndSet(false)
                    || !ProfilesManager.IsP2P()
                    || !isReadyOf(provider);
            if (dirty) {
                getLogTag();
            }
            setLastUpdateTimeOf(provider, System.currentTimeMillis());
            // Must run before any register call. register stamps listeners with the map's
            // sequence, and the reset clears and cancels whatever the previous cycle left.
            updateMapOf(provider).resetSequence(iterationOf(provider));
            // The state adapter is updated directly, outside the map, and only when a sensor
            // adapter exists too.
            if (stateAdapterOf(provider) != null && sensorAdapterOf(provider) != null
                    && (dirty || !XTAdapter.IsNotifying(stateAdapterOf(provider)) || !IsStateReady())) {
                stateAdapterOf(provider).update();
            }
            if (cameraAdapterOf(provider) != null) {
                final boolean refreshCam = dirty || !IsCamCollectionReady() || needsRefreshOf(cameraAdapterOf(provider)) || !XTAdapter.IsNotifying(cameraAdapterOf(provider));
                // Before ready, an adapter is registered only while its own collection is unbuilt;
                // once ready, the refresh flag alone decides. The same gate guards the sensor, PSS
                // group, PIR and scene adapters below.
                if (refreshCam && (isReadyOf(provider) || !IsCamCollectionReady())) {
                    updateMapOf(provider).register(cameraAdapterOf(provider));
                }
            }
            if (sensorAdapterOf(provider) != null) {
                final boolean refreshSensorList = dirty || !XTAdapter.IsNotifying(sensorAdapterOf(provider)) || !IsSensorsReady();
                if (refreshSensorList && (isReadyOf(provider) || !IsSensorsReady())) {
                    updateMapOf(provider).register(sensorAdapterOf(provider));
                }
            }
            // On direct connections the PSS adapter is polled every cycle; on P2P only in dirty
            // cycles.
            if (pssAdapterOf(provider) != null && (dirty || !ProfilesManager.IsP2P())) {
                updateMapOf(provider).register(pssAdapterOf(provider));
            }
            if (pssGroupAdapterOf(provider) != null) {
                final boolean refreshPssGroups = dirty || !IsPssGroupsReady() || needsRefreshOf(pssGroupAdapterOf(provider)) || !XTAdapter.IsNotifying(pssGroupAdapterOf(provider));
                if (refreshPssGroups && (isReadyOf(provider) || !IsPssGroupsReady())) {
                    updateMapOf(provider).register(pssGroupAdapterOf(provider));
                }
            }
            if (ProfilesManager.IsP2P()) {
                if (pirAdapterOf(provider) != null) {
                    final boolean refreshPirImages = dirty || !IsPirImagesReady() || !XTAdapter.IsNotifying(pirAdapterOf(provider));
                    if (refreshPirImages && (isReadyOf(provider) || !IsPirImagesReady())) {
                        updateMapOf(provider).register(pirAdapterOf(provider));
                    }
                }
            } else {
                if (pirAdapterOf(provider) != null) {
                    // On direct connections PIR images are polled when an image was requested,
                    // when the adapter has waiting work, every sixth iteration, or until they are
                    // first ready.
                    final boolean refreshPirImages = pirRequestedOf(provider) || pirAdapterOf(provider).hasWaiting() || iterationOf(provider) % 6 == 0 || !IsPirImagesReady();
                    if (refreshPirImages && (isReadyOf(provider) || !IsPirImagesReady())) {
                        updateMapOf(provider).register(pirAdapterOf(provider));
                    }
                }
            }
            if (scenesAdapterOf(provider) != null) {
                // Scenes are polled when the iteration is divisible by 4, which advanceIteration
                // arranges, or until they are first built.
                final boolean refreshScenes = iterationOf(provider) % 4 == 0 || !IsScenesReady();
                if (refreshScenes && (isReadyOf(provider) || !IsScenesReady())) {
                    getLogTag();
                    new StringBuilder().append("Iteration ").append(iterationOf(provider)).append(": refreshing scenes...");
                    updateMapOf(provider).register(scenesAdapterOf(provider));
                }
            }
            // History adapters are never polled here, and sonos adapters only once sensors are
            // ready. An edit adapter is registered only when its sensor is known and reports a
            // signal strength of 0 or more. An unknown sensor or a missing strength becomes -1 and
            // is skipped.
            for (IEditAdapter editEntry : (ReadOnlyCollection<IEditAdapter>) editAdapterListOf(provider)) {
                if (editEntry instanceof ISensorHistoryAdapter) continue;
                if (editEntry instanceof ISonosAdapter && !IsSensorsReady()) continue;
                final SensorData sensor = (SensorData) sensorDataMapOf(provider).get(editEntry.getSensorId());
                final Integer rssi = MiscUtil.GetValueOrDefault(sensor == null ? null : SensorReader.GetSignalStrength(sensor), -1);
                if (rssi >= 0)
                    updateMapOf(provider).register(editEntry);
            }
            // With nothing registered, the cycle ends immediately and the next tick is scheduled
            // in 2500 ms.
            if (!updateMapOf(provider).isEmpty()) {
                updateMapOf(provider).updatePending();
            } else {
                getLogTag();
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && startedOf(currentInstance()).get() && handlerOf(provider) != null) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
            }
        }

        public static void updateStateAdapter(@NonNull SensorDataProvider provider) {
            // Moves the iteration to the next multiple of 4 and polls only the state adapter. The
            // restartPending flag set by handleNetworkUpdate makes the following cycle dirty.
            advanceIterationOf(provider);
            if (stateAdapterOf(provider) == null || sensorAdapterOf(provider) == null)
                return;
            stateAdapterOf(provider).update();
        }

        public static void handleNetworkUpdate(@NonNull SensorDataProvider provider) {
            // With a network, the transform is reevaluated in the background and the state adapter
            // is polled afterwards. Without one, the cycle ends and is retried in 2500 ms.
            if (NetworkUtil.IsNetworkAvailable()) {
                restartPendingOf(provider).set(true);
                new WaitTask(provider, (Runnable) ProfilesManager::ReevaluateTransform, target -> updateStateAdapter(target))
                        .executeOnExecutor(Executors.ASYNC_EXECUTOR);
            } else {
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && startedOf(currentInstance()).get() && handlerOf(provider) != null) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
            }
        }

        /**
         * Runs one background step and then, on the main thread, a follow-up that receives the
         * provider.
         */
        public static class WaitTask extends SimpleAsyncTask<SensorDataProvider, Void> {
            public final Runnable beforeTask;
            public final de.quadato.common.threading.Runnable<SensorDataProvider> backgroundAction;
            public final de.quadato.common.threading.Runnable<SensorDataProvider> afterTask;

            public WaitTask(SensorDataProvider context, de.quadato.common.threading.Runnable<SensorDataProvider> target,
                            de.quadato.common.threading.Runnable<SensorDataProvider> callback) {
                super(context);
                this.beforeTask = null;
                this.backgroundAction = target;
                this.afterTask = callback;
            }

            public WaitTask(SensorDataProvider context, Runnable pre,
                            de.quadato.common.threading.Runnable<SensorDataProvider> callback) {
                super(context);
                this.beforeTask = pre;
                this.backgroundAction = null;
                this.afterTask = callback;
            }

            @Override
            public boolean runInBackground(@Nullable SensorDataProvider target, @NonNull Void... parameters) {
                // The plain Runnable takes priority over the provider action; with neither, the
                // task waits one second. The result is always true.
                if (beforeTask != null) beforeTask.run();
                else if (backgroundAction != null) backgroundAction.run(target);
                else SystemClock.sleep(1000L);
                return true;
            }

            @Override
            public void runOnMainThread(boolean result, @Nullable SensorDataProvider target) {
                // The follow-up is skipped when the provider reference is no longer available.
                if (afterTask != null && target != null) afterTask.run(target);
            }
        }
    }

    /**
     * Listener bound to one per-sensor adapter for that adapter's lifetime. It is cached as the
     * tag in the per-sensor maps and reused every cycle.
     */
    public static class EditAdapterGetListener extends GeneralAdapterGetListener {
        public EditAdapterGetListener(IEditAdapter adapter) {
            super(adapter);
            this.adapterName = this.adapterName + " (" + adapter.getSensorId() + ")";
        }

        /**
         * Cancels the adapter's in-flight request, then adopts the new sequence so this listener's
         * reports count for the new cycle.
         */
        public void resetForSequence(int sequence) {
            cancel();
            this.index = sequence;
        }

        @Override
        public void finalize() throws Throwable {
            new StringBuilder().append(adapterName).append(" destroyed");
            super.finalize();
        }
    }

    /**
     * Reports an adapter's answer to the UpdateMap under the sequence held in index. Its tag
     * records whether a post made the adapter dirty.
     */
    public static class GeneralAdapterGetListener implements GeneralAdapterListener, IAdapter.OnPostListener, Taggable {
        public final IAdapter adapter;
        public String adapterName;
        public int index;

        public GeneralAdapterGetListener(IAdapter adapter) {
            this.adapter = adapter;
            // Starts clean; onPostFinished marks it dirty and onDataChange cleans it again.
            setTag(Boolean.FALSE);
            if (adapter != null) {
                // Proxies are named by their own toString, other adapters by class name.
                this.adapterName = Proxy.isProxyClass(adapter.getClass()) ? adapter.toString() : adapter.getClass().getSimpleName();
                adapter.setOnGetListener(this);
                adapter.setOnErrorListener(this);
            } else this.adapterName = null;
        }

        public GeneralAdapterGetListener(IAdapter adapter, int index) {
            this(adapter);
            this.index = index;
        }

        /**
         * Records the result in the current provider's map and dispatches the cycle when it was
         * the last pending one. recordResult drops results for a stale sequence.
         */
        public static void reportAdapterResult(int sequence, IAdapter adapter, UpdateMap.AdapterResult result) {
            final SensorDataProvider provider = currentInstance();
            if (provider != null && adapter != null && result != null) {
                if (updateMapOf(provider).recordResult(sequence, adapter, result)) {
                    dispatchUpdatesOf(provider);
                } else {
                    getLogTag();
                    new StringBuilder().append("Still ").append(updateMapOf(provider).countPending()).append(" remaining...");
                }
            }
        }

        public static void postAdapterResult(int sequence, IAdapter adapter, UpdateMap.AdapterResult result) {
            reportAdapterResult(sequence, adapter, result);
        }

        @Override
        public void cancel() {
            if (adapter != null) adapter.cancel();
        }

        @Override
        public void onDataChange() {
            getLogTag();
            new StringBuilder().append("DataChange: ").append(adapterName).append(" (i=").append(index).append(")");
            reportAdapterResult(index, adapter, UpdateMap.AdapterResult.DataChanged);
            // A data change after a post that marked the adapter dirty clears that mark.
            final boolean dirty = Objects.equals(getTag(), Boolean.TRUE);
            if (dirty) {
                setTag(Boolean.FALSE);
                getLogTag();
                new StringBuilder().append(adapterName).append(" was set clean.");
            }
        }

        @Override
        public void onDataUnchanged() {
            getLogTag();
            new StringBuilder().append("Data is unchanged: ").append(adapterName).append(" (i=").append(index).append(")");
            reportAdapterResult(index, adapter, UpdateMap.AdapterResult.DataUnchanged);
        }

        @Override
        public void onGetFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
            getLogTag();
            new StringBuilder().append("ConnectionFailed: ").append(adapterName)
                    .append(" (i=").append(index).append(")  | ")
                    .append(MiscUtil.GetValueOrDefault(httpMessage, "Errorcode: " + errorCodeTextOf(errorCode)));
            reportAdapterResult(index, adapter, UpdateMap.AdapterResult.Failed);
        }

        @Override
        public void onPostFinished(int errorCode, String httpMessage) {
            // Error code 1 marks this listener dirty through its tag; onDataChange clears it.
            if (errorCode == 1) {
                getLogTag();
                new StringBuilder().append(adapterName).append(" set dirty.");
                setTag(Boolean.TRUE);
            }
        }

        @Override
        public void onPostFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
        }

        @Override
        public void onProcessingFailed(Exception ex) {
            if (ex != null) {
                getLogTag();
                new StringBuilder().append("ProcessingFailed: ").append(adapterName)
                        .append(" (i=").append(index).append(") | ")
                        .append(MiscUtil.GetValueOrDefault(ex.getMessage(), ex.toString()));
                ex.printStackTrace();
            } else {
                getLogTag();
                new StringBuilder().append("ProcessingFailed: ").append(adapterName)
                        .append(" (i=").append(index).append(") | Exception was <null>");
            }
            // Processing failures count as answered, so the cycle can still finish.
            reportAdapterResult(index, adapter, UpdateMap.AdapterResult.Failed);
        }

        @Override
        public void onBeforeGet() {}

        @Override
        public void onBeforePost() {}

        @Override
        public Object getTag() {
            return TagUtils.getTag(this);
        }

        @Override
        public Object getTag(Object defaultValue) {
            return TagUtils.getTag(this, defaultValue);
        }

        @Override
        public Object setTag(Object tag) {
            return TagUtils.getOrPutTag(this, tag);
        }
    }

    public static class AsyncUpdateSensorDataRunnable extends WeakRunnable<SensorDataProvider> {
        /**
         * Placeholder that seeds the runnable array.
         */
        public static final de.quadato.common.threading.Runnable<SensorData> noOp = sensor -> doNothing(sensor);
        public de.quadato.common.threading.Runnable<SensorData>[] runnables;
        public final de.quadato.common.threading.Runnable<SensorData>[] initialRunnables;
        public final List<String> excludedIds;
        public final boolean fullUpdate;

        public static void doNothing(SensorData sensor) {
        }

        public AsyncUpdateSensorDataRunnable(SensorDataProvider provider, List<de.quadato.common.threading.Runnable<SensorData>> runnables,
                                             boolean fullUpdate, List<String> excludedIds) {
            // Delegates with a one-element array holding noOp, then copies the list into that
            // array when it fits. One runnable replaces noOp, an empty list leaves a null in slot
            // 0 that SensorDataUpdateTask filters out, and a longer list gets a new array. Null
            // skip ids become an empty list.
            this(provider, fullUpdate, MiscUtil.GetValueOrDefault(excludedIds, new ArrayList<>()), noOp);
            this.runnables = runnables.toArray(initialRunnables);
        }

        @SafeVarargs
        public AsyncUpdateSensorDataRunnable(SensorDataProvider provider, boolean fullUpdate, List<String> excludedIds,
                                             final de.quadato.common.threading.Runnable<SensorData>... runnables) {
            super(provider);
            this.initialRunnables = runnables;
            this.excludedIds = excludedIds;
            this.fullUpdate = fullUpdate;
        }

        @Override
        public void run(@NonNull SensorDataProvider provider) {
            // Runs the per-sensor runnables in the background; the task's main-thread step ends
            // the cycle.
            new SensorDataUpdateTask(provider, fullUpdate, excludedIds).executeOnExecutor(Executors.ASYNC_EXECUTOR, runnables);
        }
    }

    public static class StateAdapterArmingListener implements IStateAdapter.ArmingCallback {
        public final SensorDataProvider provider;

        public StateAdapterArmingListener(SensorDataProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onArming(int area, ArmState pending) {
            if (area == 1) {
                final ArmState before = provider.getArea1();
                setPendingArea1Of(provider, pending);
                if (pending != before)
                    provider.notifyPropertyChanged(BR.area1);
            } else {
                final ArmState before = provider.getArea2();
                setPendingArea2Of(provider, pending);
                if (pending != before)
                    provider.notifyPropertyChanged(BR.area2);
            }
        }

        @Override
        public boolean onArmingFailed(ArmState value, ArmState area2, String message) {
            // Without an outstanding request the failure is ignored. Only the failure that brings
            // the counter to zero clears the pending states and announces areas whose adapter
            // state differs from what was shown. It then posts an error toast: a fixed message for
            // a mode-change fault, otherwise the parsed panel text. Always returns false.
            if (provider == null || stateAdapterOf(provider) == null || armCounterOf(provider).get() <= 0)
                return false;
            final int remaining = armCounterOf(provider).decrementAndGet();
            if (remaining == 0) {
                final ArmState oldArea1 = provider.getArea1();
                final ArmState oldArea2 = provider.getArea2();
                setPendingArea1Of(provider, null);
                setPendingArea2Of(provider, null);
                getLogTag();
                if (stateAdapterOf(provider).getArea1() != oldArea1) {
                    provider.notifyPropertyChanged(BR.area1);
                    EventBus.getDefault().post(new ArmStateChangedEvent(1, area1StateOf(provider)));
                }
                if (stateAdapterOf(provider).getArea2() != oldArea2) {
                    provider.notifyPropertyChanged(BR.area2);
                    EventBus.getDefault().post(new ArmStateChangedEvent(2, area2StateOf(provider)));
                }
                if (message.contains("{WEB_ERR_CHANGE_MODE_FAULT}")) {
                    EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.lupusec.R.string.xt_arm_failed_message));
                } else EventBus.getDefault().post(ToastEvent.CreateError(LanguageAdapter.Parse(message)));
            } else {
                getLogTag();
                new StringBuilder().append("armStateChangeCounter--: ").append(remaining).append("... ignoring");
            }
            return false;
        }
    }

    public static class StateAdapterGetListener implements IAdapter.OnGetListener, IAdapter.OnErrorListener, IAdapter.Notifying.OnPartialDataChanged {
        public final SensorDataProvider provider;

        public StateAdapterGetListener(SensorDataProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onPartialDataChanged(IAdapter adapter, @Nullable Object value) {
            onDataChange();
        }

        /**
         * Any reply proves the connection. While arm requests are outstanding, each reply
         * decrements the counter, and replies before the last are ignored: with two requests the
         * first reply leaves 1 and is dropped, and the second reaches 0 and is applied. Changed
         * areas are then stored, announced and posted, and the sensor adapter learns which areas
         * are armed, with any state other than Disarm counting as armed.
         */
        @Override
        public void onDataChange() {
            if (provider == null || stateAdapterOf(provider) == null) return;
            if (!isConnectedOf(provider)) setConnectedOf(provider, true);
            if (armCounterOf(provider).get() > 0) {
                final int value = armCounterOf(provider).decrementAndGet();
                if (value != 0) {
                    getLogTag();
                    new StringBuilder().append("armStateChangeCounter--: ").append(armCounterOf(provider).get());
                    getLogTag();
                    return;
                } else {
                    getLogTag();
                    new StringBuilder().append("armStateChangeCounter--: ").append(armCounterOf(provider).get());
                }
            }
            if (sensorAdapterOf(provider) == null) return;
            if (changeArea1Of(provider, stateAdapterOf(provider).getArea1())) {
                EventBus.getDefault().post(new ArmStateChangedEvent(1, stateAdapterOf(provider).getArea1()));
            }
            if (changeArea2Of(provider, stateAdapterOf(provider).getArea2())) {
                EventBus.getDefault().post(new ArmStateChangedEvent(2, stateAdapterOf(provider).getArea2()));
            }
            sensorAdapterOf(provider).setArmState(
                    provider.getArea1() != ArmState.Disarm,
                    provider.getArea2() != ArmState.Disarm
            );
        }

        /**
         * Failures also consume an outstanding arm request. Only with none left, and only while
         * HasError is true, does the cycle end with the next tick scheduled 2500 ms later.
         */
        @Override
        public void onProcessingFailed(Exception ex) {
            ex.printStackTrace();
            if (provider != null && armCounterOf(provider).get() > 0) {
                final int value = armCounterOf(provider).decrementAndGet();
                if (value != 0) return;
            }
            if (HasError() && provider != null) {
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && startedOf(provider).get()) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
            }
        }

        @Override
        public void onDataUnchanged() {
            onDataChange();
        }

        /**
         * Same counting as onProcessingFailed, except that the handler must also be ready before
         * the next tick is scheduled.
         */
        @Override
        public void onGetFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
            if (provider != null && armCounterOf(provider).get() > 0) {
                final int value = armCounterOf(provider).decrementAndGet();
                if (value != 0) return;
            }
            if (HasError() && provider != null) {
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && handlerOf(provider).isReady() && startedOf(provider).get()) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
            }
        }

        /**
         * Post failures are handled like get failures.
         */
        @Override
        public void onPostFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
            if (provider != null && armCounterOf(provider).get() > 0) {
                final int value = armCounterOf(provider).decrementAndGet();
                if (value != 0) return;
            }
            if (HasError() && provider != null) {
                updateQueuedOf(provider).set(false);
                if (handlerOf(provider) != null && handlerOf(provider).isReady() && startedOf(provider).get()) {
                    handlerOf(provider).removeMessages(1000);
                    handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
                }
            }
        }

        @Override
        public void onBeforeGet() {
        }
    }

    /**
     * Long-lived listener of the shared sensor adapter, stored as its tag in adapterMap. It does
     * not report to the UpdateMap itself; it hands the entry list to the merge task, which reports
     * the result.
     */
    public static class SensorAdapterGetListener implements GeneralAdapterListener {
        public final SensorDataProvider provider;
        public final ISensorAdapter adapter;
        public final String adapterName;

        public SensorAdapterGetListener(SensorDataProvider provider) {
            this.provider = provider;
            this.adapter = sensorAdapterOf(provider);
            if (adapter != null) {
                final String name = adapter.getClass().getSimpleName();
                this.adapterName = Proxy.isProxyClass(adapter.getClass()) ? adapter.toString() : name;
                this.adapter.setOnGetListener(this);
                this.adapter.setOnErrorListener(this);
            } else this.adapterName = null;
        }

        @Override
        public void onBeforeGet() {
        }

        @Override
        public void cancel() {
            if (this.adapter != null) adapter.cancel();
        }

        @Override
        public void onDataChange() {
            getLogTag();
            new StringBuilder().append("DataChange: ").append(adapterName);
            if (provider == null || adapter == null) return;
            // New data always triggers a full merge with adapter creation.
            postSensorListUpdateOf(provider, adapter.getList(), true);
        }

        @Override
        public void onDataUnchanged() {
            getLogTag();
            new StringBuilder().append("Data is unchanged: ").append(adapterName);
            if (provider == null || adapter == null) return;
            // Unchanged data is still merged before ready or while temporal sensor values exist.
            // Otherwise the merge is skipped and the adapter is reported as DataUnchanged.
            postSensorListUpdateOf(provider, adapter.getList(), !IsReady() || TemporalHelper.hasTemporalValues(SensorData.sensorAdapterName));
        }

        @Override
        public void onGetFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
            getLogTag();
            new StringBuilder().append("ConnectionFailed: ").append(adapterName).append(" | ")
                    .append(MiscUtil.GetValueOrDefault(httpMessage, "Errorcode: " + errorCodeTextOf(errorCode)));
            // A sensor-list failure aborts the whole cycle: the map is cleared, which cancels
            // adapters still waiting, and the next tick comes in 2500 ms. When stopped or torn
            // down, nothing is rescheduled.
            if (provider == null || handlerOf(provider) == null || !startedOf(provider).get()) return;
            updateMapOf(provider).clear();
            updateQueuedOf(provider).set(false);
            handlerOf(provider).removeMessages(1000);
            handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
        }

        @Override
        public void onPostFailed(int errorCode, @NonNull String requestId, @Nullable String url, @Nullable String httpMessage) {
        }

        @Override
        public void onProcessingFailed(Exception ex) {
            getLogTag();
            new StringBuilder().append("ProcessingFailed: ").append(adapterName).append(" | ")
                    .append(MiscUtil.GetValueOrDefault(ex.getMessage(), ex.toString()));
            if (provider == null || handlerOf(provider) == null || !startedOf(provider).get()) return;
            updateMapOf(provider).clear();
            updateQueuedOf(provider).set(false);
            handlerOf(provider).removeMessages(1000);
            handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
        }
    }

    public static class OnPartialDataChangedListener implements IAdapter.Notifying.OnPartialDataChanged {

        public final SensorDataProvider provider;

        public OnPartialDataChangedListener(SensorDataProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onPartialDataChanged(IAdapter adapter, @Nullable Object value) {
            // Partial sensor payloads are applied on the UI thread. A payload that is not a
            // ReadOnlyCollection becomes null, which makes the apply step read the adapter's full
            // list.
            if (adapter instanceof ISensorAdapter) {
                ReadOnlyCollection entries = null;
                try {
                    entries = (ReadOnlyCollection) value;
                } catch (Throwable t) {
                }
                final ReadOnlyCollection list = entries;
                ApplicationContextProvider.RunOnUiThread(() -> applyPartialSensorData(adapter, list));
            } else if (adapter instanceof IPirEventAdapter) {
                getLogTag();
                ApplicationContextProvider.RunOnUiThread(() -> applyPirEvents());
            }
        }

        /**
         * Updates only sensors already in the map, using the basic runnable without a PSS adapter;
         * new ids wait for the next full merge. The event lists only ids not already in
         * changedSensorIds, though it carries every sensor's data.
         */
        @MainThread
        private void applyPartialSensorData(IAdapter adapter, ReadOnlyCollection value) {
            final ISensorAdapter sensorAdapter = (ISensorAdapter) adapter;
            final de.quadato.common.threading.Runnable<SensorData> updateSensorData = new BasicSensorAdapterUpdateRunnable(sensorAdapter, null);
            final List entries = value == null
                    ? sensorAdapter.getList()
                    : CollectionsUtil.GetList(value);
            final List<String> hasChanged = new ArrayList<>();
            for (Object item : entries) {
                final ISensor entry = (ISensorEntry) item;
                final SensorData sensor = (SensorData) sensorDataMapOf(provider).get(entry.getSensorId());
                if (sensor != null) {
                    sensor.beginUpdate();
                    updateSensorData.run(sensor);
                    if (sensor.endUpdate(true) && !changedSensorIdsOf(provider).contains(sensor.getSensorId())) {
                        hasChanged.add(sensor.getSensorId());
                    }
                }
            }
            if (!hasChanged.isEmpty()) {
                changedSensorIdsOf(provider).addAll(hasChanged);
                postSensorDataChangedOf(provider, hasChanged);
            }
        }

        @MainThread
        private void applyPirEvents() {
            refreshPirEventsOf(provider);
        }
    }

    public static class SensorDataUpdateTask extends SimpleAsyncTask<SensorDataProvider, de.quadato.common.threading.Runnable<SensorData>> {
        public final List<String> skipIds;
        public final boolean fullUpdate;
        public final boolean refreshPss;
        public final boolean refreshCameras;
        public final boolean refreshPirImages;
        public final boolean refreshScenes;

        /**
         * The collection flags are fixed here from the map's state at construction, and all stay
         * false for a partial update. Null skip ids become an empty list.
         */
        public SensorDataUpdateTask(SensorDataProvider provider, boolean fullUpdate, @Nullable List<String> skipIds) {
            super(provider);
            this.skipIds = MiscUtil.GetValueOrDefault(skipIds, new ArrayList<>());
            this.fullUpdate = fullUpdate;
            if (!fullUpdate) {
                this.refreshPss = false;
                this.refreshCameras = false;
                this.refreshPirImages = false;
                this.refreshScenes = false;
            } else {
                this.refreshPss = hasChangedDataOf(pssGroupAdapterOf(provider)) || !IsPssGroupsReady();
                this.refreshCameras = hasChangedDataOf(cameraAdapterOf(provider)) || !IsCamCollectionReady();
                this.refreshPirImages = hasChangedDataOf(pirAdapterOf(provider)) || !IsPirImagesReady();
                this.refreshScenes = hasChangedDataOf(scenesAdapterOf(provider)) || !IsScenesReady();
            }
        }

        @SafeVarargs
        @Override
        public final boolean runInBackground(@Nullable SensorDataProvider provider, @NonNull de.quadato.common.threading.Runnable<SensorData>... runnables) {
            // Null runnables, such as the slot left by an empty list, are dropped. Each sensor
            // gets every runnable between beginUpdate and endUpdate, with false passed for skipped
            // ids, and a true result marks the sensor changed. With no runnables, sensor data is
            // left untouched.
            if (provider == null) return false;
            final List list = CollectionsUtil.Except(CollectionsUtil.AsIterable(runnables), null);
            changedSensorIdsOf(provider).clear();
            try {
                final List sensorList = CollectionsUtil.GetList(sensorDataMapOf(provider).values());
                if (!list.isEmpty()) {
                    for (SensorData sensor : (List<SensorData>) sensorList) {
                        sensor.beginUpdate();
                        for (de.quadato.common.threading.Runnable<SensorData> runnable : (List<de.quadato.common.threading.Runnable<SensorData>>) list) {
                            runnable.run(sensor);
                        }
                        if (sensor.endUpdate(!skipIds.contains(sensor.getSensorId())))
                            changedSensorIdsOf(provider).add(sensor.getSensorId());
                    }
                }
                // Until sensors are ready, the saved sort mode is applied, Smart when none is
                // configured, and all data is posted.
                if (!sensorsReadyOf(provider)) {
                    XTAppConfig config = (XTAppConfig) SettingsManager.GetActiveAppConfig();
                    provider.setMode(MiscUtil.GetValueOrDefault(config != null ? config.getSortMode() : null, SensorSortMode.Smart));
                    postAllSensorDataChangedOf(provider);
                }
                // The collection refreshes run here, on the background thread.
                if (fullUpdate) {
                    if (refreshPss)
                        refreshPssGroupsOf(provider);

                    if (refreshCameras)
                        refreshCameraListOf(provider);

                    if (refreshPirImages) {
                        if (pirRequestedOf(provider))
                            setPirRequestedOf(provider, false);
                        refreshPirEventsOf(provider);
                    }

                    if (refreshScenes)
                        refreshScenesOf(provider);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable SensorDataProvider provider) {
            // Readiness needs a successful run and a sensor adapter with data. The first such run
            // sets ready and builds the PSS groups, and sensorsReady is set the first time as
            // well. Every such run posts all sensor data.
            if (provider != null && result && hasFinishedDataOf(sensorAdapterOf(provider))) {
                if (!isReadyOf(provider)) {
                    setReadyOf(provider, true);
                    refreshPssGroupsOf(provider);
                }
                if (!sensorsReadyOf(provider)) {
                    setSensorsReadyOf(provider, true);
                    postAllSensorDataChangedOf(provider);
                } else postAllSensorDataChangedOf(provider);
            }
            if (provider == null) return;
            // Every run ends the cycle and schedules the next tick, whether or not it succeeded.
            updateQueuedOf(provider).set(false);
            if (handlerOf(provider) != null && startedOf(provider).get()) {
                handlerOf(provider).removeMessages(1000);
                handlerOf(provider).sendEmptyMessageDelayed(1000, 2500L);
            }
        }
    }

    /**
     * Merges a new sensor entry list into sensorDataById in the background and creates adapters
     * for new special sensors on the main thread. The lists below carry new entries from the
     * background step to the main-thread step.
     */
    public static class AsyncUpdateSensorListTask extends SimpleAsyncTask<SensorDataProvider, ISensorEntry> {
        public final List<ISensorEntry> thermostats = new ArrayList<>();
        public final List<ISensorEntry> shutters = new ArrayList<>();
        public final List<ISensorEntry> sonosEntries = new ArrayList<>();
        public final List<ISensorEntry> historyEntries = new ArrayList<>();
        public final List<IEditAdapter> adaptersToUpdate = new ArrayList<>();
        public boolean changed = false;
        public final AtomicBoolean updateQueued;
        public final boolean refreshAdapters;
        public final int updateSequence;

        public AsyncUpdateSensorListTask(SensorDataProvider provider, boolean refreshAdapters, int sequence) {
            super(provider);
            this.updateQueued = updateQueuedOf(provider);
            this.refreshAdapters = refreshAdapters;
            this.updateSequence = sequence;
        }

        @Override
        public boolean runInBackground(@Nullable SensorDataProvider provider, @NonNull ISensorEntry... entries) {
            // A merge started for an older cycle does nothing, and its result stays true unless
            // the task was cancelled.
            if (provider == null || updateMapOf(provider).getSequence() != updateSequence)
                return !isCancelled();
            // Without refreshAdapters nothing is merged, and the sensor adapter is later reported
            // as DataUnchanged. The map's lock makes a second merge copy the map only after this
            // one wrote its new sensors.
            if (refreshAdapters) synchronized (sensorDataMapOf(provider).getSynchronizingObject()) {
                // Works on a copy to find leftovers and new ids. Example: with A and B known and
                // entries B and C, A is removed and its per-sensor adapters are cancelled, C is
                // created with type, name and signal strength, and changed becomes true.
                final Map<String, SensorData> local = new HashMap<String, SensorData>(sensorDataMapOf(provider));
                List<String> currentIds = CollectionsUtil.Select(entries, ISensor::getSensorId);
                List<String> leftovers = CollectionsUtil.Except(local.keySet(), currentIds);
                if (leftovers.size() > 0) {
                    changed = true;
                    for (String id : leftovers) {
                        changedSensorIdsOf(provider).add(id);
                        sensorDataMapOf(provider).remove(id);
                        local.remove(id);
                        IAdapter thermoAdapter = (IThermoAdapter) thermoAdaptersOf(provider).remove(id);
                        if (thermoAdapter != null) thermoAdapter.cancel();
                        IAdapter shutterAdapter = (IShutterAdapter) shutterAdaptersOf(provider).remove(id);
                        if (shutterAdapter != null) shutterAdapter.cancel();
                        IAdapter sonosAdapter = (ISonosAdapter) sonosAdaptersOf(provider).remove(id);
                        if (sonosAdapter != null) sonosAdapter.cancel();
                        IAdapter historyAdapter = (ISensorHistoryAdapter) historyAdaptersOf(provider).remove(id);
                        if (historyAdapter != null) historyAdapter.cancel();
                    }
                }
                for (ISensorEntry entry : entries) {
                    if (local.get(entry.getSensorId()) == null) {
                        changed = true;
                        final SensorData sensor = new SensorData(entry.getSensorId());
                        sensor.setType(entry.getType());
                        sensor.setName(entry.getName());
                        sensor.setRssi(entry.getRssi());
                        sensorDataMapOf(provider).put(sensor.getSensorId(), sensor);
                        // Each sensor gets one category, tested in the order thermostat, shutter,
                        // smart speaker, event history; only sensors without an adapter yet are
                        // queued.
                        if (SensorType.ThermostatProperty.isOwnedBy(entry)) {
                            if (thermoAdaptersOf(provider).get(entry.getSensorId()) == null) {
                                thermostats.add(entry);
                            }
                        } else if (SensorType.ShutterProperty.isOwnedBy(entry)) {
                            if (shutterAdaptersOf(provider).get(entry.getSensorId()) == null) {
                                shutters.add(entry);
                            }
                        } else if (SensorType.Is(entry, SensorType.SmartSpeakerProperty)) {
                            if (sonosAdaptersOf(provider).get(entry.getSensorId()) == null) {
                                sonosEntries.add(entry);
                            }
                        } else if (SensorType.Is(entry, SensorType.EventHistoryProperty)
                                && historyAdaptersOf(provider).get(entry.getSensorId()) == null) {
                            historyEntries.add(entry);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable SensorDataProvider provider) {
            // With refreshAdapters, adapters are created on the main thread for the queued
            // entries. New thermostat and shutter adapters are polled below, while sonos and
            // history adapters are only created and cached.
            if (provider != null) {
                if (refreshAdapters) {
                    for (ISensorEntry entry : thermostats) {
                        IThermoAdapter adapter = thermoAdapterFor(provider, entry);
                        if (adapter != null && !isCancelled()) {
                            adaptersToUpdate.add(adapter);
                        }
                    }
                    for (ISensorEntry entry : shutters) {
                        IShutterAdapter adapter = shutterAdapterFor(provider, entry);
                        if (adapter != null && !isCancelled()) {
                            adaptersToUpdate.add(adapter);
                        }
                    }
                    for (ISensorEntry entry : sonosEntries) {
                        IEditAdapter adapter = sonosAdapterFor(provider, entry);
                        if (adapter != null && !isCancelled()) {
                            final SensorData sensorData = (SensorData) sensorDataMapOf(provider).get(adapter.getSensorId());
                        }
                    }
                    for (ISensorEntry entry : historyEntries) {
                        IEditAdapter adapter = historyAdapterFor(provider, entry);
                        if (adapter != null && !isCancelled()) {
                            final SensorData sensorData = (SensorData) sensorDataMapOf(provider).get(adapter.getSensorId());
                        }
                    }
                    if (changed) sortSensorListOf(provider);
                }
                // A failed or cancelled merge stops after adapter creation.
                if (!result || isCancelled())
                    return;
                if (changed) sortSensorListOf(provider);
                // New adapters join the running cycle as pending, so it finishes only after they
                // answer.
                if (adaptersToUpdate.size() > 0 && !isCancelled()) {
                    for (IEditAdapter adapter : adaptersToUpdate) {
                        updateMapOf(provider).register(adapter);
                        adapter.update();
                    }
                }
                if (isCancelled())
                    return;
                // Reports the sensor adapter under the merge's own sequence: DataChanged when
                // merged, DataUnchanged when skipped.
                GeneralAdapterGetListener.postAdapterResult(updateSequence, sensorAdapterOf(provider), refreshAdapters ? UpdateMap.AdapterResult.DataChanged : UpdateMap.AdapterResult.DataUnchanged);
                // isFinishedFor yields null when the map's sequence differs from the current
                // iteration, and null counts as not finished. A result of the map's own sequence
                // has already been dispatched by postAdapterResult.
                if (updateSequence != updateMapOf(provider).getSequence()
                        && MiscUtil.GetValueOrDefault(updateMapOf(provider).isFinishedFor(iterationOf(provider)), Boolean.FALSE))
                    dispatchUpdatesOf(provider);
                setSensorListTaskOf(provider, null);
            } else if (currentInstance() != null) {
                updateMapOf(currentInstance()).clear();
                dispatchUpdatesOf(currentInstance());
                setSensorListTaskOf(currentInstance(), null);
            } else if (updateQueued.get()) updateQueued.set(false);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            SensorDataProvider provider = getReference();
            if (provider != null) {
                // A merge cancelled once it had written new sensors still owes their adapters and
                // the sort; the next merge finds them known.
                runOnMainThread(false, provider);
                setSensorListTaskOf(provider, null);
                // Clearing the map and then dispatching on it while empty ends the cycle and
                // schedules the next tick in 2500 ms.
                updateMapOf(provider).clear();
                dispatchUpdatesOf(provider);
            }
        }
    }
}
