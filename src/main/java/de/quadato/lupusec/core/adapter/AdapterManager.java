/*
 * Central lookup for firmware-dependent adapters. Two static maps, filled once when the class is
 * loaded, link each adapter interface to its factory: one for adapters needing no argument and one
 * for adapters that take a string parameter such as a sensor id or a URL. getAdapter and
 * getParametrizedAdapter find the factory, read the active user from ProfilesManager and let the
 * factory build an adapter for that user's firmware version. The many Get... methods are typed
 * shortcuts to these two.
 */
package de.quadato.lupusec.core.adapter;

import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.automation.IAutomationAdapter;
import de.quadato.lupusec.core.adapter.automation.IAutomationDataSetAdapter;
import de.quadato.lupusec.core.adapter.automation.IAutomationGroupAdapter;
import de.quadato.lupusec.core.adapter.automation.IAutomationProfileAdapter;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;
import de.quadato.lupusec.core.adapter.camera.IDiscoveryCamAdapter;
import de.quadato.lupusec.core.adapter.fault.IFaultAdapter;
import de.quadato.lupusec.core.adapter.firmwareCheck.IFirmwareCheckAdapter;
import de.quadato.lupusec.core.adapter.history.IHistoryAdapter;
import de.quadato.lupusec.core.adapter.learnlist.ILearnListAdapter;
import de.quadato.lupusec.core.adapter.learnstate.ILearnStateAdapter;
import de.quadato.lupusec.core.adapter.logs.ICallLogAdapter;
import de.quadato.lupusec.core.adapter.logs.IEventLogAdapter;
import de.quadato.lupusec.core.adapter.logs.ILogsAdapter;
import de.quadato.lupusec.core.adapter.logs.ISystemLogAdapter;
import de.quadato.lupusec.core.adapter.messages.IMessagesAdapter;
import de.quadato.lupusec.core.adapter.pirevent.IPirEventAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupAdapter;
import de.quadato.lupusec.core.adapter.push.IPushAdapter;
import de.quadato.lupusec.core.adapter.schedulepss.ISchedulePssAdapter;
import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.core.adapter.sensoredit.ISensorEditAdapter;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;
import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.state.IStateAdapter;
import de.quadato.lupusec.core.adapter.szenes.IScenesAdapter;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.IWalkTestListAdapter;
import de.quadato.lupusec.core.adapter.walkteststate.IWalkTestStateAdapter;

public class AdapterManager {

  /**
   * Factories for adapters created without a parameter, keyed by the interface the adapter
   * implements.
   */
  public static final ConcurrentLinkedHashMap<Class<? extends IAdapter>, AdapterFactory<? extends IAdapter>> factories;
  /**
   * IHistoryAdapter appears in both maps, so history adapters can be created with or without a
   * parameter depending on which GetHistoryAdapter overload is used.
   */
  public static final ConcurrentLinkedHashMap<Class<? extends IAdapter>, ParametrizedAdapterFactory<? extends IAdapter>> parametrizedFactories;

  static {
    factories = new ConcurrentLinkedHashMap<>();
    factories.put(IPushAdapter.class, new PushAdapterFactory());
    factories.put(ISensorAdapter.class, new SensorAdapterFactory());
    factories.put(IMessagesAdapter.class, new MessagesAdapterFactory());
    factories.put(ICallLogAdapter.class, new CallLogsAdapterFactory());
    factories.put(ILogsAdapter.class, new LogsAdapterFactory());
    factories.put(ISystemLogAdapter.class, new SystemLogsAdapterFactory());
    factories.put(IEventLogAdapter.class, new EventLogsAdapterFactory());
    factories.put(IPSSAdapter.class, new PSSAdapterFactory());
    factories.put(IAutomationProfileAdapter.class, new AutomationProfileAdapterFactory());
    factories.put(IAutomationGroupAdapter.class, new AutomationGroupAdapterFactory());
    factories.put(IAutomationAdapter.class, new AutomationAdapterFactory());
    factories.put(IAutomationDataSetAdapter.class, new AutomationDataSetAdapterFactory());
    factories.put(IStateAdapter.class, new StateAdapterFactory());
    factories.put(IPSSGroupAdapter.class, new PSSGroupAdapterFactory());
    factories.put(IHistoryAdapter.class, new HistoryAdapterFactory());
    factories.put(ICameraAdapter.class, new CameraAdapterFactory());
    factories.put(IDiscoveryCamAdapter.class, new CamSeekerAdapterFactory());
    factories.put(IPirEventAdapter.class, new PirEventAdapterFactory());
    factories.put(IFaultAdapter.class, new FaultAdapterFactory());
    factories.put(IScenesAdapter.class, new ScenesAdapterFactory());
    factories.put(ILearnStateAdapter.class, new LearnStateAdapterFactory());
    factories.put(ILearnListAdapter.class, new LearnListAdapterFactory());
    factories.put(IWalkTestStateAdapter.class, new WalkTestStateAdapterFactory());
    factories.put(IWalkTestListAdapter.class, new WalkTestListAdapterFactory());
    factories.put(IFirmwareCheckAdapter.class, new FirmwareCheckAdapterFactory());

    parametrizedFactories = new ConcurrentLinkedHashMap<>();
    parametrizedFactories.put(IThermoAdapter.class, new ThermoAdapterFactory());
    parametrizedFactories.put(ISonosAdapter.class, new SonosAdapterFactory());
    parametrizedFactories.put(IShutterAdapter.class, new ShutterAdapterFactory());
    parametrizedFactories.put(ISensorEditAdapter.class, new SensorEditAdapterFactory());
    parametrizedFactories.put(ISchedulePssAdapter.class, new SchedulePssAdapterFactory());
    parametrizedFactories.put(IHistoryAdapter.class, new ParametrizedHistoryAdapterFactory());
    parametrizedFactories.put(ISensorHistoryAdapter.class, new SensorHistoryAdapterFactory());
  }

  /**
   * The getters in this region return null when no user is active, the user has no password, or
   * the factory finds no adapter class for the user's firmware.
   */
  @Nullable
  public static IAutomationAdapter GetAutomationAdapter() {
    return getAdapter(IAutomationAdapter.class);
  }

  /**
   * Unlike its neighbours it is not marked Nullable, yet it can return null in the same cases.
   */
  public static IAutomationDataSetAdapter GetAutomationDataSetAdapter() {
    return  getAdapter(IAutomationDataSetAdapter.class);
  }

  @Nullable
  public static IAutomationGroupAdapter GetAutomationGroupAdapter() {
    return getAdapter(IAutomationGroupAdapter.class);
  }

  @Nullable
  public static IAutomationProfileAdapter GetAutomationProfileAdapter() {
    return getAdapter(IAutomationProfileAdapter.class);
  }

  @Nullable
  public static ICallLogAdapter GetCallLogsAdapter() {
    return getAdapter(ICallLogAdapter.class);
  }

  @Nullable
  public static ICameraAdapter GetCameraAdapter() {
    return getAdapter(ICameraAdapter.class);
  }

  @Nullable
  public static IDiscoveryCamAdapter GetDiscoveryCamAdapter() {
    return getAdapter(IDiscoveryCamAdapter.class);
  }

  @Nullable
  public static IEventLogAdapter GetEventLogsAdapter() {
    return getAdapter(IEventLogAdapter.class);
  }

  @Nullable
  public static IFaultAdapter GetFaultAdapter() {
    return getAdapter(IFaultAdapter.class);
  }

  @Nullable
  public static IFirmwareCheckAdapter GetFirmwareCheckAdapter() {
    return getAdapter(IFirmwareCheckAdapter.class);
  }

  @Nullable
  public static ILearnListAdapter GetLearnListAdapter() {
    return getAdapter(ILearnListAdapter.class);
  }

  @Nullable
  public static ILearnStateAdapter GetLearnStateAdapter() {
    return getAdapter(ILearnStateAdapter.class);
  }

  @Nullable
  public static ILogsAdapter GetLogsAdapter() {
    return getAdapter(ILogsAdapter.class);
  }

  @Nullable
  public static IMessagesAdapter GetMessagesAdapter() {
    return getAdapter(IMessagesAdapter.class);
  }

  @Nullable
  public static IPirEventAdapter GetPirEventAdapter() {
    return getAdapter(IPirEventAdapter.class);
  }

  @Nullable
  public static IPSSAdapter GetPSSAdapter() {
    return getAdapter(IPSSAdapter.class);
  }

  @Nullable
  public static IPSSGroupAdapter GetPSSGroupAdapter() {
    return getAdapter(IPSSGroupAdapter.class);
  }

  @Nullable
  public static IPushAdapter GetPushAdapter() {
    return getAdapter(IPushAdapter.class);
  }

  @Nullable
  public static IScenesAdapter GetScenesAdapter() {
    return getAdapter(IScenesAdapter.class);
  }

  @Nullable
  public static ISensorAdapter GetSensorAdapter() {
    return getAdapter(ISensorAdapter.class);
  }

  @Nullable
  public static IStateAdapter GetStateAdapter() {
    return getAdapter(IStateAdapter.class);
  }

  @Nullable
  public static ISystemLogAdapter GetSystemLogsAdapter() {
    return getAdapter(ISystemLogAdapter.class);
  }

  @Nullable
  public static IWalkTestListAdapter GetWalkTestListAdapter() {
    return getAdapter(IWalkTestListAdapter.class);
  }

  @Nullable
  public static IWalkTestStateAdapter GetWalkTestStateAdapter() {
    return getAdapter(IWalkTestStateAdapter.class);
  }

  //region Parametrized

  @Nullable
  public static ISchedulePssAdapter GetSchedulePssAdapter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(ISchedulePssAdapter.class, sensorId);
  }

  @Nullable
  public static ISensorEditAdapter GetSensorEditAdpter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(ISensorEditAdapter.class, sensorId);
  }

  /**
   * Returns null in the same cases as the other parametrized getters, although it is not marked
   * Nullable.
   */
  public static ISensorHistoryAdapter GetSensorHistoryAdapter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(ISensorHistoryAdapter.class, sensorId);
  }

  @Nullable
  public static IShutterAdapter GetShutterAdapter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(IShutterAdapter.class, sensorId);
  }

  @Nullable
  public static ISonosAdapter GetSonosAdapter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(ISonosAdapter.class, sensorId);
  }

  @Nullable
  public static IThermoAdapter GetThermoAdapter(String sensorId) {
    if (sensorId== null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(IThermoAdapter.class, sensorId);
  }

  /**
   * Core of the unparametrized getters; throws only for a null interfaceClass and returns null for
   * every other failure.
   */
  @Nullable
  public static <T extends IAdapter> T getAdapter(Class<T> interfaceClass) {
    if (interfaceClass == null) {
      throw new IllegalArgumentException(
          "interfaceClass must not be <null>.");
    }
    AdapterFactory<T> factory;
    try {
      //noinspection unchecked
      factory = (AdapterFactory<T>) factories.get(interfaceClass);
    } catch (ClassCastException ex) {
      if (ApplicationContextProvider.IsDebugable()) {
        ex.printStackTrace();
      }
      return null;
    }

    // The active user is read on every call, so the adapter always matches the firmware of the
    // user active at that moment.
    UserProfile user = ProfilesManager.GetActiveUser();

    // A user with a null or empty password is treated as not logged in, and no adapter is created
    // for them.
    if (user== null || factory == null || StringUtil.IsNullOrEmpty(user.getPass())) {
      return null;
    }

    // Each call creates a new adapter instance through the factory; nothing is cached here.
    return factory.createAdapter(
            user.getFirmwareVersion());
  }
  @Nullable
  public static <T extends IAdapter> T getParametrizedAdapter(Class<T> interfaceClass, String parameter) {
    if (parameter== null) {
      throw new IllegalArgumentException(
              "sensorId must not be <null>.");
    }
    if (parameter.isEmpty()) {
      throw new IllegalArgumentException(
              "sensorId must not be empty.");
    }

    if (interfaceClass == null) {
      throw new IllegalArgumentException(
              "interfaceClass must not be <null>.");
    }
    ParametrizedAdapterFactory<T> factory;
    try {
      //noinspection unchecked
      factory = (ParametrizedAdapterFactory<T>) parametrizedFactories.get(interfaceClass);
    } catch (ClassCastException ex) {
      if (ApplicationContextProvider.IsDebugable()) {
        ex.printStackTrace();
      }
      return null;
    }

    UserProfile user = ProfilesManager.GetActiveUser();

    if (user== null || factory == null || StringUtil.IsNullOrEmpty(user.getPass())) {
      return null;
    }

    // The parameter is handed to the factory together with the firmware version of the active
    // user.
    return factory.createAdapter(
            user.getFirmwareVersion(), parameter);
  }
  //endregion

  //region History

  @Nullable
  public static IHistoryAdapter GetHistoryAdapter(String historyUrl) {
    if (historyUrl == null) {
      throw new IllegalArgumentException("sensorId is null");
    }

    return getParametrizedAdapter(IHistoryAdapter.class, historyUrl);
  }

  @Nullable
  public static IHistoryAdapter GetHistoryAdapter() {
    return getAdapter(IHistoryAdapter.class);
  }
  //endregion
}
