/*
 * Tracks a connection state per numbered P2P channel from panel notify messages and calls the
 * listeners registered for that channel when its state changes. The constructor hands the shared
 * connectionStates map to an InternalAdapter and gives it an IceAdapterGetListener. handleNotify
 * writes 1 or 0 per channel and reports whether anything changed, which triggers onDataChange.
 * onDataChange compares each channel with the last state reported, finds the channel's ChannelKey
 * and queues its listeners. Restart and reboot notices force every channel to 0 and report it as
 * disconnected. Callbacks are collected while the locks are held and started with Async.Start only
 * after they are released.
 */
package de.quadato.common.p2p;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.events.XTRebootEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.ProfileEquality;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess"})
class IceAdapter {

    public static final String    TAG      = IceAdapter.class.getSimpleName();
    public static final LogLevel  logLevel = ReleaseConfig.DEBUG ? LogLevel.Verbose : LogLevel.Debug;

    // Maps a channel number to its state, where 1 means connected and any other value means not
    // connected. The InternalAdapter writes into this same map instance, and readers take its
    // synchronizing object.
    public final LockableMap<Integer, Integer> connectionStates = new ConcurrentLinkedHashMap<>();
    // Holds the listeners per ChannelKey. onDataChange and resetAndNotify look a key up here after
    // matching a channel number against IceConnectionManager.getKeys().
    public final ConcurrentDoubleLinkedHashMap<ChannelKey, List<IceConnectionManager.OnConnectionChanged>> listenersByKey = new ConcurrentDoubleLinkedHashMap<>();

    // Only the listener keeps a reference back to this IceAdapter. The InternalAdapter is not held
    // in a field.
    public IceAdapter() {
        new InternalAdapter(connectionStates).setOnGetListener(new IceAdapterGetListener(this));
    }

    // A channel that was never reported has no entry and counts as 0, so the result is false. Only
    // a stored 1 gives true.
    public boolean isChannelConnected(int channel) {
        synchronized (connectionStates.getSynchronizingObject()){
            return MiscUtil.GetValueOrDefault(connectionStates.get(channel), 0) == 1;
        }
    }

    // A null key throws, and a null listener is ignored. The list is looked up and created under
    // the map's lock, so concurrent callers for one key share a single list. The add itself
    // happens under the same lock.
    public void addConnectionListener(ChannelKey channelKey, IceConnectionManager.OnConnectionChanged listener) {
        if(channelKey == null) throw new IllegalArgumentException("channelKey is null");
        if(listener != null){
            List<IceConnectionManager.OnConnectionChanged> listenerList;
            synchronized (listenersByKey.getSynchronizingObject()){
                // Create a listener-list for the specified channelKey and add the listener.
                listenerList = listenersByKey.get(channelKey);
                if(listenerList == null){
                    listenerList = new CopyOnWriteArrayList<>();
                    listenersByKey.put(channelKey, listenerList);
                }
                listenerList.add(listener);
            }
        }
    }

    // The removed list is dropped without notifying its listeners with a final disconnected state.
    public void removeConnectionListeners(ChannelKey channelKey) {
        if(channelKey == null) throw new IllegalArgumentException("channelKey is null");
        List<IceConnectionManager.OnConnectionChanged> listeners;
        synchronized (listenersByKey.getSynchronizingObject()){
            // Try to remove all listeners for the specified channelKey.
            listeners = listenersByKey.remove(channelKey);
        }
    }

    // Turns changes in the state map into listener callbacks. It keeps its own copy of the states
    // it last reported, so each change is reported once.
    @SuppressWarnings("rawtypes")
    public static class IceAdapterGetListener implements IAdapter.OnGetListener {
        /**
         * Holds the state last reported per channel. It is read and written only while the
         * connectionStates lock is held.
         */
        @SuppressLint("UseSparseArrays")
        public final SparseArray<Integer> lastStates = new SparseArray<>();
        public final IceAdapter adapter;

        public IceAdapterGetListener(IceAdapter adapter) { this.adapter = adapter; }

        @Override public void onBeforeGet() {}
        /**
         * A channel first seen with state 0 is still reported as disconnected, because
         * lastStates.get returns null for it. lastStates is updated even when no ChannelKey
         * matches, so a key registered later hears nothing until the state changes again.
         */
        @Override public void onDataChange() {
            // Determine the notifications that must be executed.
            final List<Runnable> callbacks = new ArrayList<>();
            synchronized (adapter.connectionStates.getSynchronizingObject()) {
                for(Integer channel : adapter.connectionStates.keySet()){
                    Integer currentState = adapter.connectionStates.get(channel);
                    if(!Objects.equals(lastStates.get(channel), currentState)){
                        lastStates.append(channel, currentState);

                        ChannelKey channelKey = findChannelKey(channel);
                        if(channelKey != null) {
                            // Try to get the listeners for the connection.
                            List<IceConnectionManager.OnConnectionChanged> listeners;
                            synchronized (adapter.listenersByKey.getSynchronizingObject()){
                                listeners = adapter.listenersByKey.get(channelKey);
                            }
                            if(listeners != null){
                                // A null state counts as disconnected, the same as 0.
                                final boolean connected = (MiscUtil.GetValueOrDefault(currentState, 0) == 1);
                                for(IceConnectionManager.OnConnectionChanged onConnectionChanged : listeners){
                                    if(onConnectionChanged != null)
                                        callbacks.add(() -> notifyConnectionState(onConnectionChanged, connected));
                                }
                            }
                        }
                    }
                }
            }
            // Runs outside both locks, so a listener that calls back into the adapter cannot block
            // while the map lock is held.
            for(Runnable action : callbacks)
                Async.Start(action);
        }
        @Override public void onDataUnchanged() {}

        /**
         * Reports every channel whose state is not 0, a null state included, as disconnected and
         * records 0 for it in lastStates and in connectionStates.
         */
        public final void resetAndNotify(){
            // Determine the notifications that must be executed.
            final List<Runnable> callbacks = new ArrayList<>();
            synchronized (adapter.connectionStates.getSynchronizingObject()) {
                // Iterates over a copy of the keys because the loop writes into the same map.
                for(Integer channel : new ArrayList<>(adapter.connectionStates.keySet())){
                    Integer currentState = adapter.connectionStates.get(channel);
                    if(!Objects.equals(currentState, 0)){
                        lastStates.put(channel, 0);
                        adapter.connectionStates.put(channel, 0);
                        ChannelKey channelKey = findChannelKey(channel);
                        // Try to get the listeners for the connection.
                        List<IceConnectionManager.OnConnectionChanged> listeners;
                        synchronized (adapter.listenersByKey.getSynchronizingObject()){
                            listeners = adapter.listenersByKey.get(channelKey);
                        }
                        if(listeners != null){
                            for(IceConnectionManager.OnConnectionChanged onConnectionChanged : listeners){
                                if(onConnectionChanged != null)
                                    callbacks.add(() -> notifyDisconnected(onConnectionChanged));
                            }
                        }
                    }
                }
            }
            for(Runnable action : callbacks)
                Async.Start(action);
        }

        /**
         * Scans the manager's keys in order and returns the first key with a matching channel, or
         * null when none matches.
         */
        @Nullable
        public static ChannelKey findChannelKey(int channel) {
            for(ChannelKey key : IceConnectionManager.getKeys())
                if(key.getChannel() == channel)
                    return key;
            return null;
        }

        public static void notifyConnectionState(IceConnectionManager.OnConnectionChanged listener, boolean connected){
            listener.onConnectionChanged(connected);
        }
        public static void notifyDisconnected(IceConnectionManager.OnConnectionChanged listener){
            listener.onConnectionChanged(false);
        }

        public static void triggerResets(IceAdapterGetListener listener){
            listener.resetAndNotify();
        }
    }

    // Receives the P2P notify groups over XMPP under a wildcard profile and turns each message
    // into updates of the shared state map.
    public static class InternalAdapter extends XMPPAdapter {

        static { LogLevel.SetGroupLevel(TAG, logLevel); }

        public final Map<Integer, Integer> states;

        public InternalAdapter(Map<Integer, Integer> connectionStates) {
            super(new WildcardProfile());
            register(TAG);
            // Stores the caller's map itself, so updates made here are what IceAdapter and its
            // listener read.
            states = connectionStates;
            setNotifying(true);
            // Adds notify-groups, the app should listen on.
            addStaticNotifyGroup("jcmd/start_p2p_with_sdp");
            addStaticNotifyGroup("jcmd/p2p_status");
            addStaticNotifyGroup("jcmd/stop_p2p");
            addStaticNotifyGroup("notify/p2pStop");
            addStaticNotifyGroup("notify/p2pTimeout");
            addStaticNotifyGroup("notify/p2pRestart");
            addStaticNotifyGroup("file_transfer");
            addStaticNotifyGroup("notify/panelReboot");
        }

        /**
         * onGetCallback is null until setOnGetListener has run, and then nothing is notified.
         */
        public final void notifyDataChanged(boolean dataChanged){
            if(dataChanged && (onGetCallback != null))
                onGetCallback.onDataChange();
        }

        /**
         * Returns true when a channel's stored state changes and for every restart or reboot
         * notice. It returns false for unchanged states, file-transfer messages, unknown actions
         * and any exception.
         */
        public final boolean handleNotify(JSONObject notifyData){
            boolean stateChanged = false;
            try {
                String notifyGroup = notifyData.optString("action", "");
                Log.i(this, "Received notify-message: %s", notifyGroup);
                Log.v(this, "%s", notifyData);
                switch (notifyGroup){
                    case "jcmd/start_p2p_with_sdp":
                    case "jcmd/p2p_status":
                    case "jcmd/stop_p2p": {
                        // A channel of -1, the default when the field is missing, leaves the map
                        // untouched.
                        int channel = notifyData.optInt("channel", -1);
                        if(channel != -1){
                            // Any connect value other than 1 is stored as 0. For example, connect
                            // 2 is stored as 0.
                            int connectionState = notifyData.optInt("connect", 0) == 1 ? 1 : 0;
                            // put returns the previous state, so the first report of a channel
                            // with state 0 compares 0 against null and counts as a change.
                            stateChanged = !Objects.equals(connectionState, states.put(channel, connectionState));
                        }
                        break;
                    }
                    case "notify/p2pStop":
                    case "notify/p2pTimeout": {
                        int channel = notifyData.optInt("channel", -1);
                        if(channel != -1)
                            stateChanged = !Objects.equals(0, states.put(channel, 0));
                        break;
                    }
                    case "notify/p2pRestart": {
                        final String reason = notifyData.optString("reason");
                        if(StringUtil.IsNotBlank(reason)){
                            Log.e(this, "****** RESTART (%s) *****", reason);
                            if(ReleaseConfig.DEBUG)
                                EventBus.getDefault().post(ToastEvent.CreateError("Panel's P2P-module restarting. Reason: %s", reason));
                        }
                        // Trigger callback to reset all connections.
                        IceAdapterGetListener.triggerResets((IceAdapterGetListener)onGetCallback);
                        stateChanged = true;
                        break;
                    }
                    case "notify/panelReboot": {
                        final String reason = notifyData.optString("reason");
                        if(StringUtil.IsNotBlank(reason)){
                            Log.e(this, "****** REBOOT (%s) *****", reason);
                            if(ReleaseConfig.DEBUG) EventBus.getDefault().post(ToastEvent.CreateError("The Panel is rebooting. Reason: %s", reason));
                            // The reboot event is posted only when a non-blank reason came with
                            // the notice. The connection reset below runs either way.
                            EventBus.getDefault().post(new XTRebootEvent());
                        }
                        // Trigger callback to reset all connections.
                        IceAdapterGetListener.triggerResets((IceAdapterGetListener)onGetCallback);
                        stateChanged = true;
                        break;
                    }
                    case "file_transfer": {
                        final String message = notifyData.optString("state");
                        if(StringUtil.IsNotBlank(message)){
                            Log.v(this, "****** FTP (%s) *****", message);
                            switch (message) {
                                case "start":
                                    FileTransferManager.setProgress(0);
                                    break;
                                case "finish":
                                    FileTransferManager.updateProcess();
                                    break;
                                case "checksum":
                                    FileTransferManager.setError(new IceException("Checksum mismatch"));
                                    break;
                                default:
                                    if (message.startsWith("transfer ")) {
                                        // substring(8) keeps the space after "transfer", which
                                        // Trim then strips along with "%". For example, "transfer
                                        // 45%" becomes "45" and yields 45. Text that cannot be
                                        // parsed gives -1 and falls through to the warning.
                                        int value = StringUtil.TryParse(StringUtil.Trim(message.substring(8), ' ', '%'), -1);
                                        if (value != -1) {
                                            FileTransferManager.setProgress(value);
                                            // This break leaves the switch, so the warning below
                                            // is logged only when the progress could not be
                                            // parsed.
                                            break;
                                        }
                                    }
                                    Log.w(this, "\"FILE_TRANSFER_GROUP_NOTIFY\" triggered, but no state present: %s", notifyData);
                                    break;
                            }
                        }
                        else Log.w(this, "\"FILE_TRANSFER_GROUP_NOTIFY\" triggered, but no state present: %s", notifyData);
                        break;
                    }
                    default: Log.w(this, "Unhandled notify-message: %s", notifyData);
                }
            }
            catch (Exception ex) { Log.w(this, ex); ex.printStackTrace(); }
            return stateChanged;
        }

        /**
         * Responses and notify messages go through the same handler.
         */
        @Override public boolean processData(JSONObject responseData) { return handleNotify(responseData); }
        @Nullable @Override public Object processNotifyData(JSONObject notifyData) { return handleNotify(notifyData); }
        /**
         * The flag from processData is passed on, so onDataChange runs only when handleNotify
         * reported a change.
         */
        @Override public void onPostProcessData(boolean contentChanged) { notifyDataChanged(contentChanged); }
        @Override public void onPostProcessNotifyData(Object processed) { notifyDataChanged(processed != null); }
    }

    // Profile with the XMPP wildcard id that enables P2P and disables SSL, auto-login and push.
    // Its text fields are empty and its port is 0.
    public static class WildcardProfile implements XmppProfile {
        @Override @NonNull public UUID getUId() { return XMPPAdapter.GetWildcardId(); }
        @Override public boolean isAutoLogin() { return false; }
        @Override public boolean isPushOn() { return false; }
        @Override public boolean useLatestFirmwarePath() { return false; }

        @Override public boolean isP2P() { return true; }
        @Override public boolean isSsl() { return false; }

        @Override public boolean equals(Profile other, Profile comparator) { return ProfileEquality.equalsWithComparator(this, other, comparator); }
        /**
         * The profile holds no fields, so the instance itself serves as its clone.
         */
        @Override @NonNull public Profile clone() { return this; }

        @Override @NonNull public String getName() { return ""; }
        @Override @NonNull public DeviceType getDeviceType() { return DeviceType.Unknown; }
        @Override @NonNull public String getUser() { return ""; }
        @Override @NonNull public String getHost() { return ""; }
        @Override @NonNull public String getPass() { return ""; }
        @Override public int getPort() { return 0; }
        @Override public String getAggregateString() { return null; }
        @Override public boolean deepEquals(Object left, Object right) { return DeepEqualityHelper.alwaysEqual(this, left, right); }

        @Override @NonNull public String getXmppPass() { return ""; }
    }
}
