/*
 * Keeps the push-notification setup for the device behind one Profile: which events are wanted on
 * which channels, which phone registrations the device holds, and which event kinds the device can
 * report. It works in two modes, picked by registrationsManaged. When the device's
 * MobilePushNotification config can be read, subscriptions come from its table and each
 * registration is handled on its own. Otherwise one registration is assumed, its state comes from
 * the profile's push flag, and the chosen events are kept in SharedPreferences. Subscribe and
 * unsubscribe requests are built here and sent by task classes on Executors.ASYNC_EXECUTOR once a
 * login handle exists.
 */
package de.quadato.dahua.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_DEL;
import com.company.NetSDK.NET_OUT_DELETECFG;
import com.company.NetSDK.NET_SUBSCRIBE_INFO;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.push.PushEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods that touch the device first call ensureLoggedIn, which can sleep the calling
 * thread, so those paths suit background threads; the feature flags are filled by
 * refreshSupportedFeatures, which update runs through a task.
 */
public class DahuaPushNotification {
    /**
     * Used as the prefix of the SharedPreferences file name, which is built as Key + ":" +
     * registrationId + "@" + profile uid; clearStoredEvents, loadStoredEvents and saveEvents must
     * all build it the same way or they stop finding each other's data.
     */
    public static final String Key = "com.google.android.c2dm";
    public final Profile profile;
    /**
     * Maps each wanted event to its channel indexes. Events with no valid channels are left out of
     * this map rather than stored with an empty list, and PushEvent.Unknown is kept out by the
     * setters.
     */
    @SuppressLint("UseSparseArrays")
    public final Map<PushEvent, ArrayList<Integer>> channelsByEvent = new HashMap<>();
    /**
     * Capability flags written by the read*Config methods and reset together by
     * refreshSupportedFeatures; getSupportedEvents filters the event list with them.
     */
    public boolean ivsSupported;
    public boolean humanDetectionSupported;
    public boolean vehicleDetectionSupported;
    public boolean audioAnomalySupported;
    public boolean audioIntensitySupported;
    /**
     * True only after loadSubscriptionsFromServer returns true inside loadStoredEvents. It decides
     * whether isRegistered, getSubscriptions and the unregister methods use the subscriptions list
     * or the profile's push flag.
     */
    public boolean registrationsManaged;
    /**
     * Filled from the keys of the device's push table; holds no duplicates when filled through
     * addSubscription.
     */
    public final List<PushSubscription> subscriptions = new ArrayList<>();
    /**
     * May be null; every notify method checks it before calling.
     */
    public OnRegistrationChangedListener registrationListener;

    public DahuaPushNotification(Profile profile) {
        this.profile = profile;
    }

    /**
     * Copies the string's bytes, in the platform default charset, into the start of dst with no
     * terminator added, so dst must be at least as long as the encoded string or arraycopy throws
     * IndexOutOfBoundsException. Bytes after the copied part keep what dst held before, which is
     * zero for a freshly made array.
     */
    public static void copyStringToBytes(String src, byte[] dst) {
        System.arraycopy(src.getBytes(), 0, dst, 0, src.getBytes().length);
    }

    public static boolean hasRegistrationId(String registrationId, PushSubscription pushSubscription) {
        return StringUtil.Equals(registrationId, pushSubscription.getRegistrationId());
    }

    /**
     * Null and entries already present by equals are ignored, so the list stays free of
     * duplicates.
     */
    public void addSubscription(PushSubscription pushSubscription) {
        if (pushSubscription != null && !subscriptions.contains(pushSubscription)) {
            subscriptions.add(pushSubscription);
        }
    }

    public void removeSubscription(PushSubscription pushSubscription) {
        if (pushSubscription != null) {
            subscriptions.remove(pushSubscription);
        }
    }

    /**
     * Does nothing if no login handle can be obtained. In managed mode it looks up the first
     * subscription whose id matches and unsubscribes just that one. In unmanaged mode the device
     * holds only this phone's registration, so the request runs only when the id equals the
     * phone's current registration id, and the task gets no subscription.
     */
    public void unregisterById(String registrationId) {
        Long lHandle = ensureLoggedIn();
        if (lHandle != null) {
            if (registrationsManaged) {
                PushSubscription pushSubscription = CollectionsUtil.First(subscriptions, r -> hasRegistrationId(registrationId, r));
                if (pushSubscription != null) {
                    new UnSubscribeTask(profile, pushSubscription).executeOnExecutor(Executors.ASYNC_EXECUTOR, this);
                }
            } else {
                if (StringUtil.Equals(registrationId, PushHelper.getInstance().getRegistrationId(ApplicationContextProvider.GetContext()))) {
                    new UnSubscribeTask(profile).executeOnExecutor(Executors.ASYNC_EXECUTOR, this);
                }
            }
        }
    }

    public void unregister() {
        // Unregisters this phone by the registration id currently held by PushHelper.
        String registrationId = PushHelper.getInstance().getRegistrationId(ApplicationContextProvider.GetContext());
        unregisterById(registrationId);
    }

    /**
     * In managed mode every known subscription is passed to one task; toArray gives the task its
     * own array, so later list changes do not alter what it removes.
     */
    public void unregisterAll() {
        if (registrationsManaged) {
            Long lHandle = ensureLoggedIn();
            if (lHandle != null) {
                new UnSubscribeTask(profile, subscriptions.toArray(new PushSubscription[0])).executeOnExecutor(Executors.ASYNC_EXECUTOR, this);
            }
        } else {
            if (isRegistered()) {
                unregister();
            } else {
                // Nothing to unregister, but the listener is still told, so callers waiting on a
                // change still get a callback.
                notifySubscriptionsChanged();
            }
        }
    }

    /**
     * Returns false without calling the SDK for a zero handle or a null or empty id; otherwise
     * returns the result of DelMobileSubscribe, called with 15000 as its wait value.
     */
    public static boolean deleteMobileSubscription(long loginHandle, String registrationId) {
        if (loginHandle == 0 || registrationId == null) {
            return false;
        }

        if (registrationId.length() == 0)
            return false;

        NET_MOBILE_PUSH_NOTIFY_DEL reqParam = new NET_MOBILE_PUSH_NOTIFY_DEL();
        copyStringToBytes(registrationId, reqParam.szRegisterID);

        return INetSDK.DelMobileSubscribe(loginHandle, reqParam, new NET_OUT_DELETECFG(), 15000);
    }

    /**
     * Subscribing needs a live login, so no task starts when ensureLoggedIn returns null.
     */
    public void register() {
        Long lHandle = ensureLoggedIn();
        if (lHandle != null) {
            new SubscribeTask(profile).executeOnExecutor(Executors.ASYNC_EXECUTOR, this);
        }
    }

    /**
     * Fills one subscription slot: the event code, emSubCode set to -1 and the channel list. With
     * null channels nChnNum and nIndexs are left untouched. nIndexs must have room for every
     * channel, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void fillSubscribeInfo(NET_SUBSCRIBE_INFO subscribeInfo, int eventCode, List<Integer> channels) {
        subscribeInfo.nCode = eventCode;
        subscribeInfo.emSubCode = -1;

        if (channels != null) {
            final int channelsCount = channels.size();
            subscribeInfo.nChnNum = channelsCount;
            for (int chIndex = 0; chIndex < channelsCount; chIndex++) {
                subscribeInfo.nIndexs[chIndex] = channels.get(chIndex);
            }
        }
    }

    /**
     * Builds and sends the full subscription for one registration id: server address, validity
     * period, device name and id, then one slot per event code. It returns false at once for a
     * null id or a negative loginID, and otherwise returns what SetMobileSubscribe reports.
     */
    public static boolean subscribeMobilePush(long loginHandle, String registrationId, long periodOfValidity, HashMap<PushEvent, LinkedList<Integer>> events, String serial, String phoneName, int loginID, boolean isgroupID) {
        boolean bRet = false;
        new StringBuilder().append("registerID: ").append(registrationId).append("; device sn: ").append(serial);
        if (registrationId == null || loginID < 0)
            return false;

        // AudioDetection takes two slots, so its channel count is added on top of one slot per map
        // entry. Example: VideoMotion [0,1] and AudioDetection [0] give 2 + 1 = 3 slots, and the
        // loop below fills exactly 3.
        LinkedList<Integer> audioChannelsDetect = events.get(PushEvent.AudioDetection);
        int eventCount = (events.size() + ((audioChannelsDetect == null) ? 0 : audioChannelsDetect.size()));
        NET_MOBILE_PUSH_NOTIFY mobilePush = new NET_MOBILE_PUSH_NOTIFY(eventCount);
        mobilePush.emServerType = 2;

        copyStringToBytes(registrationId, mobilePush.szRegisterID);

        // The validity period is cast from long to int, so values above Integer.MAX_VALUE wrap.
        mobilePush.nPeriodOfValidity = (int) periodOfValidity;

        // isgroupID only picks the separator used in the device name below.
        String splitter = (isgroupID) ? "<^>" : "<~>";

        String strServer = "https://fcmproxy.example/";
        // The main push server address and port 443 are written into the request as fixed values.
        copyStringToBytes(strServer, mobilePush.stuPushServerMain.szAddress);
        mobilePush.stuPushServerMain.nPort = 443;
        // The profile uid is looked up by the numeric login id; when none is found the fallback
        // name below is used.
        UUID uId = GCMHelper.GetProfileUid(ApplicationContextProvider.GetContext(), loginID);

        // The name is "uid<splitter>phoneName" when the uid exists and its bytes fit szDevName.
        // Otherwise the numeric login id replaces the uid, cut to the length of szDevName.
        if (uId != null && (uId + splitter + phoneName).getBytes().length <= mobilePush.szDevName.length) {
            copyStringToBytes(uId + splitter + phoneName, mobilePush.szDevName);
        } else {
            byte[] fallbackName = (loginID + splitter + phoneName).getBytes();
            System.arraycopy(fallbackName, 0, mobilePush.szDevName, 0, Math.min(fallbackName.length, mobilePush.szDevName.length));
        }


        // The caller's serial goes into szDevID and must fit it, as copyStringToBytes requires.
        copyStringToBytes(serial, mobilePush.szDevID);

        int subscribes = 0;
        // Slots are filled in the map's iteration order, and subscribes counts only filled slots.
        // Entries with null or empty channel lists, and events missing from the switch, take no
        // slot.
        for (Map.Entry<PushEvent, LinkedList<Integer>> eventEntry : events.entrySet()) {
            NET_SUBSCRIBE_INFO subscribeInfo = new NET_SUBSCRIBE_INFO();
            bRet = false;
            if (eventEntry.getValue() == null || eventEntry.getValue().size() <= 0) {
                continue;
            }
            switch (eventEntry.getKey()) {
                case VideoMotion:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 284, eventEntry.getValue());
                    break;
                case AlarmLocal:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 285, eventEntry.getValue());
                    break;
                case VideoBlind:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 339, eventEntry.getValue());
                    break;
                case StorageFailure:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 347, eventEntry.getValue());
                    break;
                case LowStorageSpace:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 346, eventEntry.getValue());
                    break;
                case VirtualFence:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 2, eventEntry.getValue());
                    break;
                case AlarmRegion:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 3, eventEntry.getValue());
                    break;
                case AlarmIpc:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 370, eventEntry.getValue());
                    break;
                case HumanDetection:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 633, eventEntry.getValue());
                    break;
                case VehicleDetection:
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 634, eventEntry.getValue());
                    break;
                case AudioDetection:
                    // audio detection is subscribed with two event codes
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 294, eventEntry.getValue());
                    fillSubscribeInfo(mobilePush.pstuSubscribes[subscribes++], 662, eventEntry.getValue());
                    break;
                default:
                    continue;
            }
        }
        // Tells the SDK how many slots are really filled, which can be fewer than were allocated
        // when entries were skipped.
        mobilePush.nSubScribeMax = subscribes;

        bRet = INetSDK.SetMobileSubscribe(loginHandle, mobilePush, new Integer(0), new Integer(0), 15000);
        return bRet;
    }

    @Nullable
    public static String getRawMobilePushConfig(long handle) {
        // Returns the MobilePushNotification config as raw JSON text, or null when the SDK call
        // yields nothing; loadSubscriptionsFromServer parses it.
        return NetSDK.GetRawConfig(handle, "MobilePushNotification", -1, 10 * 1024, 20 * 1000);
    }

    @Nullable
    public String getSerialNumber() {
        DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(profile, false);
        if (login != null) {
            return login.getSerialnumber();
        }
        return null;
    }

    /**
     * Returns the login handle, or null when there is no login object for the profile or logging
     * in fails. If a login is already in progress it polls every 100 ms until that finishes, and
     * only starts its own logIn if the account is still not logged in, so two logins for the same
     * device do not run at once. This can block the calling thread for the whole login.
     */
    public Long ensureLoggedIn() {
        DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(profile, false);
        if (login != null) {
            if (!login.isLoggedIn()) {
                while (login.isLoggingIn()) {
                    SystemClock.sleep(100);
                }

                if (!login.isLoggedIn()) {
                    login.logIn();
                }
            }

            if (login.isLoggedIn()) {
                return login.getLoginHandle();
            }
        }
        return null;
    }

    /**
     * Replaces any earlier channel list for the event. Null and Unknown are ignored, though the
     * list is still built first.
     */
    public void setChannels(PushEvent event, int... channels) {
        ArrayList<Integer> channelsList = new ArrayList<>(CollectionsUtil.GetList(channels));
        if (event != null && event != PushEvent.Unknown) {
            channelsByEvent.put(event, channelsList);
        }
    }

    public void clearChannels(PushEvent event) {
        if (event != null && event != PushEvent.Unknown) {
            channelsByEvent.remove(event);
        }
    }

    /**
     * True only when the event has at least one channel stored.
     */
    public boolean contains(PushEvent event) {
        return event != null && event != PushEvent.Unknown && getChannels(event).size() > 0;
    }

    /**
     * Returns a read-only copy, so callers cannot change channelsByEvent through it. Any Throwable
     * while copying is printed in debug builds only, and whatever was copied so far is still
     * returned.
     */
    public List<Integer> getChannels(PushEvent event) {
        List<Integer> channels = new ArrayList<>();
        try {
            if (event != null && event != PushEvent.Unknown) {
                ArrayList<Integer> tmp = channelsByEvent.get(event);
                if (tmp != null) {
                    channels.addAll(tmp);
                }
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) {
                t.printStackTrace();
            }
        }
        return CollectionsUtil.GetReadOnlyList(channels);
    }

    public void clear() {
        channelsByEvent.clear();
    }

    public ReadOnlyCollection<PushEvent> getEvents() {
        return ReadOnlyCollection.fromIterable(channelsByEvent.keySet());
    }

    /**
     * Returns null in unmanaged mode, since subscriptions is then not filled from the device.
     */
    public ReadOnlyCollection<PushSubscription> getSubscriptions() {
        return registrationsManaged ? ReadOnlyCollection.fromIterable(subscriptions) : null;
    }

    /**
     * Returns the live map itself, so changes made by the caller change this object's state.
     */
    public Map<PushEvent, ArrayList<Integer>> getChannelsMap() {
        return channelsByEvent;
    }

    /**
     * Starts from every PushEvent except Unknown and removes what the device cannot report.
     * AlarmRegion and VirtualFence both depend on ivsSupported, and AudioDetection stays if either
     * audio feature is present. Example: with only audioIntensitySupported true, AudioDetection
     * stays while the IVS, human and vehicle events are removed.
     */
    public ReadOnlyCollection<PushEvent> getSupportedEvents() {
        List<PushEvent> events = CollectionsUtil.GetList(EnumSet.allOf(PushEvent.class));
        events.remove(PushEvent.Unknown);

        if (!ivsSupported) {
            events.remove(PushEvent.AlarmRegion);
            events.remove(PushEvent.VirtualFence);
        }

        if (!humanDetectionSupported) {
            events.remove(PushEvent.HumanDetection);
        }

        if (!vehicleDetectionSupported) {
            events.remove(PushEvent.VehicleDetection);
        }

        if (!audioAnomalySupported && !audioIntensitySupported) {
            events.remove(PushEvent.AudioDetection);
        }

        return ReadOnlyCollection.fromIterable(events);
    }

    public Profile getProfile() {
        return profile;
    }

    public void setOnRegistrationChanged(@Nullable OnRegistrationChangedListener onRegistrationChanged) {
        this.registrationListener = onRegistrationChanged;
    }

    /**
     * Passes the current isRegistered result, so its meaning follows the active mode.
     */
    public void notifyRegistrationChanged() {
        if (registrationListener != null) {
            registrationListener.onRegistrationChanged(isRegistered());
        }
    }

    public void notifySubscriptionsChanged() {
        if (registrationListener != null) {
            registrationListener.onSubscriptionsChanged();
        }
    }

    /**
     * In managed mode the phone counts as registered when any subscription reports isCurrent;
     * otherwise the profile's push flag decides.
     */
    public boolean isRegistered() {
        if (registrationsManaged) {
            return CollectionsUtil.Any(subscriptions, PushSubscription::isCurrent);
        } else {
            return profile.isPushOn();
        }
    }

    /**
     * Empties the whole preference file for this registration and profile; apply writes it in the
     * background.
     */
    public void clearStoredEvents(Context context, String registrationId, Profile profile) {
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences(Key + ":" + registrationId + "@" + profile.getUId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.clear();
        } finally {
            editor.apply();
        }
    }

    /**
     * Does nothing at all when the map is null. Otherwise it clears subscriptions and the given
     * map, then prefers the device's table; only when that fails does it read the locally saved
     * string. registrationsManaged is only set here on success and stays as it was on the local
     * path.
     */
    public void loadStoredEvents(@NonNull Context context, String registrationId, Profile profile, Map<PushEvent, ArrayList<Integer>> channelsByEvent) {
        if (channelsByEvent != null) {
            subscriptions.clear();
            channelsByEvent.clear();
            if (loadSubscriptionsFromServer(context, channelsByEvent)) {
                registrationsManaged = true;
            } else {
                final SharedPreferences sp = context.getApplicationContext().getSharedPreferences(Key + ":" + registrationId + "@" + profile.getUId(), Context.MODE_PRIVATE);
                // The stored format is event code and channels joined as "code:ch,ch", with
                // entries joined by "|", as written by saveEvents.
                String eventsList = sp.getString("EventsList", "");
                if (!StringUtil.IsNullOrWhitespace(eventsList)) {
                    // A string without "|" is a single entry, so it is wrapped as a one-element
                    // array instead of being split.
                    String[] events = new String[]{eventsList};
                    if (eventsList.contains("|")) {
                        events = StringUtil.Split(eventsList, "|");
                    }

                    for (int eventIndex = 0; eventIndex < events.length; eventIndex++) {
                        String event = events[eventIndex];
                        String eventStr = StringUtil.BeforeFirst(event, ":");
                        String intListStr = StringUtil.AfterFirst(event, ":");
                        // Text before the first ":" is parsed as the event number, with -1 when it
                        // does not parse.
                        PushEvent pushEvent = PushEvent.FromInteger(StringUtil.TryParse(eventStr, -1));
                        ArrayList<Integer> intList = new ArrayList<>();
                        String[] intListValues = new String[]{intListStr};
                        if (intListStr.contains(",")) {
                            intListValues = StringUtil.Split(intListStr, ",");
                        }
                        for (String intListValue : intListValues) {
                            // Channels that fail to parse become -1 and are dropped together with
                            // negative values, so "3:0,x,2" keeps channels 0 and 2.
                            int intValue = StringUtil.TryParse(intListValue, -1);
                            if (intValue >= 0) {
                                intList.add(intValue);
                            }
                        }

                        // Entries with no valid channel are not added, which keeps the map free of
                        // empty lists.
                        if (intList.size() > 0) {
                            channelsByEvent.put(pushEvent, intList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the map as "value:ch,ch" entries joined by "|". Example: an event whose getValue() is
     * 1 with channels 0 and 2, and one with value 4 and channel 1, give "1:0,2|4:1" in key order.
     * A null channel list leaves just "value:", which loadStoredEvents later skips.
     */
    public void saveEvents(@NonNull Context context, String registrationId, Profile profile, Map<PushEvent, ArrayList<Integer>> channelsByEvent) {
        PushEvent[] events = channelsByEvent.keySet().toArray(new PushEvent[0]);
        String[] list = new String[events.length];
        for (int eventIndex = 0; eventIndex < events.length; eventIndex++) {
            PushEvent event = events[eventIndex];
            list[eventIndex] = String.valueOf(event.getValue()) + ":";
            ArrayList<Integer> channels = channelsByEvent.get(event);
            if (channels != null) {
                String[] channelsList = new String[channels.size()];
                for (int channelIndex = 0; channelIndex < channelsList.length; channelIndex++) {
                    Integer value = channels.get(channelIndex);
                    channelsList[channelIndex] = String.valueOf(value);
                }
                list[eventIndex] += StringUtil.Join(",", channelsList);
            }
        }

        String eventsList = StringUtil.Join("|", list);
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences(Key + ":" + registrationId + "@" + profile.getUId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString("EventsList", eventsList);
        } finally {
            editor.apply();
        }
    }

    /**
     * Returns true once the config has a params.table object, even if no key matches this phone.
     * Channels are copied only from the entry whose key equals the stored registration id. Every
     * other key except blank ones and "Default" becomes a PushSubscription. A JSONException or
     * NullPointerException while parsing ends in false, but anything already added to
     * subscriptions stays.
     */
    public final boolean loadSubscriptionsFromServer(Context context, Map<PushEvent, ArrayList<Integer>> channelsByEvent) {
        Long loginHandle = ensureLoggedIn();
        if (loginHandle != null && context != null) {
            String registrationId = GCMHelper.GetStoredRegistrationId(context);
            String rawConfig = getRawMobilePushConfig(loginHandle);
            if (rawConfig != null) {
                try {
                    JSONObject jsonSource = new JSONObject(rawConfig);
                    JSONObject jsonParams = jsonSource.optJSONObject("params");
                    if (jsonParams != null) {
                        JSONObject jsonTable = jsonParams.optJSONObject("table");
                        if (jsonTable != null) {
                            Iterator<String> tableKeys = jsonTable.keys();
                            while (tableKeys.hasNext()) {
                                String regId = tableKeys.next();
                                if (StringUtil.Equals(regId, registrationId)) {
                                    JSONObject regObj = jsonTable.optJSONObject(regId);
                                    if (regObj != null) {
                                        JSONArray jsonSubscribes = regObj.optJSONArray("Subscribes");
                                        if (jsonSubscribes != null) {
                                            Map<PushEvent, ArrayList<Integer>> events = new HashMap<>();
                                            for (int i = 0; i < jsonSubscribes.length(); i++) {
                                                JSONObject jsonSub = jsonSubscribes.getJSONObject(i);
                                                if (jsonSub != null) {
                                                    String jsonEvent = jsonSub.optString("Code");
                                                    JSONArray jsonIndexes = jsonSub.optJSONArray("Indexs");
                                                    // Entries without a Code or an Indexs array are
                                                    // skipped, and an empty channel list is never
                                                    // stored, so the map holds no empty lists.
                                                    if (!StringUtil.IsNullOrEmpty(jsonEvent) && jsonIndexes != null) {
                                                        ArrayList<Integer> indexes = new ArrayList<>();
                                                        for (int j = 0; j < jsonIndexes.length(); j++) {
                                                            indexes.add(jsonIndexes.getInt(j));
                                                        }

                                                        if (!indexes.isEmpty()) {
                                                            // The device's event names are turned into PushEvent
                                                            // values. AlarmInputSourceSignal and unknown names
                                                            // are not stored.
                                                            switch (jsonEvent) {
                                                                case "VideoMotion":
                                                                    events.put(PushEvent.VideoMotion, indexes);
                                                                    break;
                                                                case "AlarmLocal":
                                                                    events.put(PushEvent.AlarmLocal, indexes);
                                                                    break;
                                                                case "VideoBlind":
                                                                    events.put(PushEvent.VideoBlind, indexes);
                                                                    break;
                                                                case "StorageFailure":
                                                                    events.put(PushEvent.StorageFailure, indexes);
                                                                    break;
                                                                case "LowStorageSpace":
                                                                    events.put(PushEvent.LowStorageSpace, indexes);
                                                                    break;
                                                                case "CrossLineDetection":
                                                                    events.put(PushEvent.VirtualFence, indexes);
                                                                    break;
                                                                case "CrossRegionDetection":
                                                                    events.put(PushEvent.AlarmRegion, indexes);
                                                                    break;
                                                                case "AlarmInputSourceSignal":
                                                                    new StringBuilder().append("Event ").append(jsonEvent).append(" registered for channels: ").append(Arrays.toString(indexes.toArray(new Integer[0])));
                                                                    break;
                                                                case "SmartMotionHuman":
                                                                    events.put(PushEvent.HumanDetection, indexes);
                                                                    break;
                                                                case "SmartMotionVehicle":
                                                                    events.put(PushEvent.VehicleDetection, indexes);
                                                                    break;
                                                                // Four device names all map to AudioDetection; the
                                                                // first one met in the array supplies the channels
                                                                // and later ones are ignored.
                                                                case "AudioAbnormalDetection":
                                                                case "AudioAnomaly":
                                                                case "AudioDetect":
                                                                case "AudioIntensity":
                                                                    PushEvent audioEvent = PushEvent.AudioDetection;
                                                                    if (!events.containsKey(audioEvent)) {
                                                                        events.put(audioEvent, indexes);
                                                                    }
                                                                    break;
                                                                default:
                                                                    new StringBuilder().append("Unknown Event ").append(jsonEvent).append(" registered for channels: ").append(Arrays.toString(indexes.toArray(new Integer[0])));
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // putAll adds to the caller's map and replaces any
                                            // existing entries for the same events.
                                            channelsByEvent.putAll(events);
                                        }
                                    }
                                }

                                // Blank keys and the "Default" entry are not phone registrations,
                                // so no subscription is made for them.
                                if (StringUtil.IsNullOrWhitespace(regId) || StringUtil.Equals("Default", regId)) {
                                    continue;
                                }

                                subscriptions.add(new PushSubscription(this, regId));
                            }
                            return true;
                        }
                    }
                } catch (JSONException ex) {
                } catch (NullPointerException ex) {
                }
            }
        }
        return false;
    }

    public boolean supportsIvsEvents() {
        return ivsSupported;
    }

    public boolean supportsHumanDetection() {
        return humanDetectionSupported;
    }

    public boolean supportsVehicleDetection() {
        return vehicleDetectionSupported;
    }

    public boolean supportsAudioAnomalyDetection() {
        return audioAnomalySupported;
    }

    public boolean supportsAudioIntensityDetection() {
        return audioIntensitySupported;
    }

    public boolean supportsRegistrationsManagement() {
        return registrationsManaged;
    }

    /**
     * Starts UpdateRegistrationStatusTask for this object and hands it a callback that calls
     * refreshSupportedFeatures; a null context starts nothing.
     */
    public void update(Context context) {
        if (context != null) {
            new UpdateRegistrationStatusTask(context, this).executeOnExecutor(Executors.ASYNC_EXECUTOR, () -> refreshSupportedFeatures());
        }
    }

    /**
     * Both audio flags come from the keys of the first table entry of the AudioDetect config, and
     * both end up false whenever that entry cannot be read.
     */
    public final void readAudioDetectConfig(long loginHandle) {
        JSONObject conf = NetSDK.GetJsonConfig(loginHandle, "AudioDetect", -1, 10 * 1024, 20 * 1000);
        if (conf != null) {
            JSONArray configs = conf.optJSONArray("table");
            if (configs != null) {
                JSONObject cfg = configs.optJSONObject(0);
                if (cfg != null) {
                    audioAnomalySupported = cfg.has("AnomalyDetect");
                    audioIntensitySupported = cfg.has("IntensityDetect");
                    return;
                }
            }
        }

        audioAnomalySupported = false;
        audioIntensitySupported = false;
    }

    /**
     * A null handle leaves all flags as they were; refreshSupportedFeatures resets them itself
     * when it gets no handle.
     */
    public final void loadSupportedFeatures(Long loginHandle) {
        if (loginHandle != null) {
            readSmartMotionConfig(loginHandle);
            readAudioDetectConfig(loginHandle);
            readVideoAnalyseConfig(loginHandle);
        }
    }

    /**
     * Both flags start false and stay false unless the capabilities of the login from
     * GetLogin(false) allow smart motion detection and the config reads. Object types are ORed
     * over all table entries, then ANDed with whether any entry with an Enable key is enabled.
     * Example: entries {Enable:false, Human:true} and {Enable:true, Vehicle:true} give human true
     * and vehicle true, because one enabled entry is enough for both.
     */
    public final void readSmartMotionConfig(long loginHandle) {
        humanDetectionSupported = false;
        vehicleDetectionSupported = false;

        DeviceLogin devLogin = DahuaSdk.GetLogin(false);
        if (devLogin != null && devLogin.getCapabilities().getCanSmartMotionDetection()) {
            JSONObject conf = NetSDK.GetJsonConfig(loginHandle, "SmartMotionDetect", -1, 10 * 1024, 20 * 1000);
            if (conf != null) {
                JSONArray configs = conf.optJSONArray("table");
                if (configs != null) {
                    boolean enabled = false;
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject cfg = configs.optJSONObject(i);
                        if (cfg != null && cfg.has("Enable")) {
                            enabled |= cfg.optBoolean("Enable", false);
                            JSONObject cfTypes = cfg.optJSONObject("ObjectTypes");
                            if (cfTypes != null) {
                                humanDetectionSupported |= cfTypes.optBoolean("Human", false);
                                vehicleDetectionSupported |= cfTypes.optBoolean("Vehicle", false);
                            }
                        }
                    }

                    humanDetectionSupported &= enabled;
                    vehicleDetectionSupported &= enabled;
                }
            }
        }
    }

    /**
     * IVS support is assumed as soon as the VideoAnalyseGlobal table has an object as its first
     * entry; the entry's content is not checked.
     */
    public final void readVideoAnalyseConfig(long loginHandle) {
        JSONObject conf = NetSDK.GetJsonConfig(loginHandle, "VideoAnalyseGlobal", -1, 10 * 1024, 20 * 1000);
        if (conf != null) {
            JSONArray configs = conf.optJSONArray("table");
            if (configs != null && configs.length() > 0) {
                JSONObject cfg = configs.optJSONObject(0);
                if (cfg != null) {
                    ivsSupported = true;
                    return;
                }
            }
        }
        ivsSupported = false;
    }

    /**
     * When ExecuteWithHandle returns false, every flag is cleared, including registrationsManaged,
     * so the object falls back to unmanaged mode with no optional events.
     */
    public final void refreshSupportedFeatures() {
        if (!DahuaSdk.ExecuteWithHandle(this::loadSupportedFeatures, false)) {
            ivsSupported = false;
            humanDetectionSupported = false;
            vehicleDetectionSupported = false;
            audioAnomalySupported = false;
            audioIntensitySupported = false;
            registrationsManaged = false;
        }
    }

    /**
     * onRegistrationChanged gets the isRegistered result; onSubscriptionsChanged carries no data,
     * and listeners re-read the state they need.
     */
    public interface OnRegistrationChangedListener {
        void onRegistrationChanged(boolean isRegistered);

        void onSubscriptionsChanged();
    }
}
