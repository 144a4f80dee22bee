/*
 * Keeps one device login handler per distinct profile key, creates handlers on demand, and logs
 * out and drops those no longer wanted. GetLogin looks up a handler under the logins lock, or
 * creates one while enabled, then prunes the map against validLogins. validLogins holds the keys
 * taken from the last logged-in profile's aggregate definition. Profile login and logout events
 * arrive on background threads through an EventBus subscriber registered at class initialization.
 * They only rewrite validLogins, and pruning happens on the next GetLogin. Both collections are
 * static and shared by all callers.
 */
package de.quadato.dahua.devicelogin;

import androidx.annotation.GuardedBy;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.collections.concurrency.SyncObj;
import de.quadato.common.events.ProfileLoginEvent;
import de.quadato.common.events.ProfileLogoutEvent;
import de.quadato.common.types.Sha1;
import de.quadato.common.types.profile.AggregateDefinition;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCIPLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCP2PLogin;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderIPLogin;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderP2PLogin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public final class LoginList {
    private static final String TAG = "LoginList";
    /**
     * Gates both creation of new handlers in GetLogin and whether login events fill validLogins.
     * Existing handlers are still returned while it is false.
     */
    private static final AtomicBoolean enabled = new AtomicBoolean(false);
    @GuardedBy("loginsLock")
    private static final DeviceLoginMap logins = new DeviceLoginMap();
    private static final SyncObj loginsLock = logins.getSynchronizingObject();
    @GuardedBy("validLoginsLock")
    private static final ConcurrentArrayList<String> validLogins = new ConcurrentArrayList<>();
    private static final SyncObj validLoginsLock = validLogins.getSynchronizingObject();

    /**
     * Presents the string-keyed backing map as a map from Profile by hashing each Profile key with
     * computeKey. Lookups and removals also accept an already computed String key, and any other
     * key type yields false or null. Every operation holds the backing map's lock, which is the
     * same object LoginList uses as loginsLock.
     */
    public static class DeviceLoginMap implements LockableMap<Profile, DeviceLogin> {

        /**
         * Two profiles that differ only in password or device type get different keys, and so
         * separate handlers.
         */
        public static String computeKey(Profile p) {
            return Sha1.GetHash(p.getUser() + p.getHost() + p.getPort() + p.getPass() + p.getDeviceType());
        }

        public final ConcurrentDoubleLinkedHashMap<String, DeviceLogin> backingMap = new ConcurrentDoubleLinkedHashMap<>();

        @Override
        public void clear() {
            synchronized(backingMap.getSynchronizingObject()) {
                backingMap.clear();
            }
        }

        @Override
        public boolean containsKey(Object key) {
            synchronized(backingMap.getSynchronizingObject()) {
                if (key instanceof Profile) {
                    final String valueKey = DeviceLoginMap.computeKey((Profile) key);
                    return backingMap.containsKey(valueKey);
                } else if (key instanceof String) {
                    return backingMap.containsKey(key);
                }
            }
            return false;
        }

        @Override
        public boolean containsValue(Object value) {
            synchronized(backingMap.getSynchronizingObject()) {
                return backingMap.containsValue(value);
            }
        }

        @NonNull
        @Override
        public Set<Map.Entry<Profile, DeviceLogin>> entrySet() {
            throw new RuntimeException("Not implemented.");
        }

        @Override
        public DeviceLogin get(Object key) {
            synchronized(backingMap.getSynchronizingObject()) {
                if (key instanceof Profile) {
                    final String valueKey = DeviceLoginMap.computeKey((Profile) key);
                    return backingMap.get(valueKey);
                } else if (key instanceof String) {
                    return backingMap.get(key);
                }
            }
            return null;
        }

        @NonNull
        public Set<String> getKeys() {
            synchronized(backingMap.getSynchronizingObject()) {
                // LoginList loops over a toArray snapshot of this set, so it can remove entries
                // inside the loop.
                return backingMap.keySet();
            }
        }

        @Override
        public SyncObj getSynchronizingObject() {
            return backingMap.getSynchronizingObject();
        }

        @Override
        public boolean isEmpty() {
            synchronized(backingMap.getSynchronizingObject()) {
                return backingMap.isEmpty();
            }
        }

        @NonNull
        @Override
        public Set<Profile> keySet() {
            throw new RuntimeException("Not implemented.");
        }

        @Override
        public DeviceLogin put(@NonNull Profile key, @NonNull DeviceLogin value) {
            synchronized(backingMap.getSynchronizingObject()) {
                final String valueKey = DeviceLoginMap.computeKey(key);
                return backingMap.put(valueKey, value);
            }
        }

        @Override
        public void putAll(@NonNull Map<? extends Profile, ? extends DeviceLogin> mapToCopy) {
            synchronized(backingMap.getSynchronizingObject()) {
                // All keys are hashed and stored under a single lock hold, so callers going
                // through this map see none or all of the copied entries.
                for (final Profile k : mapToCopy.keySet()) {
                    final String valueKey = DeviceLoginMap.computeKey(k);
                    final DeviceLogin v = mapToCopy.get(k);
                    backingMap.put(valueKey, v);
                }
            }
        }

        @Override
        public DeviceLogin remove(Object key) {
            synchronized(backingMap.getSynchronizingObject()) {
                if (key instanceof Profile) {
                    final String valueKey = DeviceLoginMap.computeKey((Profile) key);
                    return backingMap.remove(valueKey);
                } else if (key instanceof String) {
                    return backingMap.remove(key);
                }
            }
            return null;
        }

        @Override
        public int size() {
            synchronized(backingMap.getSynchronizingObject()) {
                return backingMap.size();
            }
        }

        @NonNull
        @Override
        public Collection<DeviceLogin> values() {
            synchronized(backingMap.getSynchronizingObject()) {
                return backingMap.values();
            }
        }
    }

    /**
     * Finalizing any instance unregisters the static subscriber, which ends event delivery for the
     * whole class.
     */
    public void finalize() throws Throwable {
        if (eventObj != null) {
            if (EventBus.getDefault().isRegistered(eventObj)) {
                EventBus.getDefault().unregister(eventObj);
                eventObj = null;
            }
        }
        super.finalize();
    }

    // Events
    private static Object eventObj = new Object() {
        // ASYNC mode runs the handler on an EventBus background thread, apart from the posting
        // thread. A null event or a null profile is ignored.
        @Subscribe(threadMode = ThreadMode.ASYNC)
        @Keep
        public void handleProfileLoginEvent(final ProfileLoginEvent event) {
            if (event != null && event.value != null) {
                onProfileLogin(event.value);
            }
        }

        @Subscribe(threadMode = ThreadMode.ASYNC)
        @Keep
        public void handleProfileLogoutEvent(final ProfileLogoutEvent event) {
            if (event != null) {
                onProfileLogout();
            }
        }
    };
    static {
        // Registration runs once, when the class is initialized, so events posted before then
        // never reach LoginList.
        EventBus.getDefault().register(eventObj);
    }
    /**
     * These public entry points let callers trigger the same handling as the events, directly.
     */
    public static void onProfileLogin(Profile p) {
        HandleLoginEvent(p);
    }
    public static void onProfileLogout() {
        HandleLogoutEvent();
    }

    /**
     * Logs out and removes every handler except the one for currentProfile. Its only caller,
     * ProcessList, runs it inside GetLogin with loginsLock held.
     */
    private static void CleanList(final UserProfile currentProfile) {
        final String key = DeviceLoginMap.computeKey(currentProfile);
        final Set<String> deviceLoginKeys = logins.getKeys();
        for (final String deviceLoginKey : deviceLoginKeys.toArray(new String[0])) {
            if (!deviceLoginKey.equals(key)) {
                DeviceLogin t = logins.remove(deviceLoginKey);
                if (t != null) {
                    // Call the logout method of the found object.
                    t.logOut();
                }
            }
        }
    }

    /**
     * Empties validLogins and then logs out every handler. The two locks are taken one after the
     * other, never nested.
     */
    public static void ClearList() {
        synchronized(validLoginsLock) {
            validLogins.clear();
        }
        synchronized(loginsLock) {
            final Set<String> deviceLoginKeys = logins.getKeys();
            for (final String deviceLoginKey : deviceLoginKeys.toArray(new String[0])) {
                DeviceLogin t = logins.remove(deviceLoginKey);
                if (t != null) {
                    // Call the logout method of the found object.
                    t.logOut();
                }
            }
        }
    }

    /**
     * Works on a clone, so up is unchanged. The clone carries SelectedChannel as its user and
     * SelectedQuality as its pass, and both feed computeKey, so each channel and quality pair gets
     * its own handler.
     */
    public static DeviceLogin GetLogin(UserProfile up, String SelectedChannel, String SelectedQuality) {
        UserProfile up2 = de.quadato.common.types.profile.UserProfile.Clone(up);
        up2.setUser(SelectedChannel);
        up2.setPass(SelectedQuality);
        return GetLogin(up2);
    }

    /**
     * Called from GetLogin with loginsLock held, it then takes validLoginsLock, so other code
     * nesting these two locks must keep that order or two threads can block each other. Example:
     * validLogins holds keys A and B, and the map holds A, C and the current key D. C is logged
     * out and removed; A and D stay.
     */
    private static void ProcessList(final UserProfile currentProfile) {
        synchronized(validLoginsLock) {
            if (!validLogins.isEmpty()) {
                final String key = DeviceLoginMap.computeKey(currentProfile);
                final Set<String> deviceLoginKeys = logins.getKeys();
                for (final String deviceLoginKey : deviceLoginKeys.toArray(new String[0])) {
                    if (!deviceLoginKey.equals(key) && !validLogins.contains(deviceLoginKey)) {
                        DeviceLogin t = logins.remove(deviceLoginKey);
                        if (t != null) {
                            // Call the logout method of the found object.
                            t.logOut();
                        }
                    }
                }
                return;
            }
        }
        // Perform list clean as fallback.
        CleanList(currentProfile);
    }

    /**
     * With logins enabled, collects the distinct computeKey values of the definition's profiles
     * and swaps them into validLogins in one locked step. A definition that fails to parse leaves
     * validLogins as it was. With logins disabled, the list is emptied. The stack trace prints
     * only in debuggable builds with a non-blank aggregate string.
     */
    private static void HandleLoginEvent(@NonNull Profile o) {
        if (enabled.get()) {
            final String rewrittenToString = o.getAggregateString();
            AggregateDefinition aggregateDefinition;
            try {
                aggregateDefinition = AggregateDefinition.FromString(o.getAggregateString());
            } catch (Exception e) {
                if (ApplicationContextProvider.IsDebugable() && !StringUtil.IsNullOrWhitespace(rewrittenToString))
                    e.printStackTrace();
                aggregateDefinition = null;
            }
            if (aggregateDefinition != null) {
                final List<String> keys = new ArrayList<>();
                // Several aggregate entries hash to one key when their user, host, port, pass and
                // device type all match.
                for (final Profile item : aggregateDefinition) {
                    final String k = DeviceLoginMap.computeKey(item);
                    // Prevent non-unique values in the list.
                    if (!keys.contains(k)) {
                        keys.add(k);
                    }
                }
                synchronized(validLoginsLock) {
                    validLogins.clear();
                    validLogins.addAll(keys);
                }
            }
        } else {
            synchronized(validLoginsLock) {
                validLogins.clear();
            }
        }
    }
    private static void HandleLogoutEvent() {
        // Clear the list of valid keys.
        synchronized(validLoginsLock) {
            validLogins.clear();
        }
    }

    /**
     * Returns the handler for currentProfile, first creating one when logins are enabled and none
     * exists. While disabled, it returns only a handler created earlier, or null. The null check
     * sits outside the try, so a null profile returns before any pruning. Otherwise ProcessList
     * runs after the lookup and keeps the requested profile's handler, so the returned handler is
     * not logged out by that pass.
     */
    public static DeviceLogin GetLogin(final UserProfile currentProfile) {
        synchronized (loginsLock) {
            // Ignore the request, if currentProfile is null.
            if (currentProfile == null) {
                return null;
            }
            try {
                // Only if enabled, add a device login handler.
                if (LoginList.enabled.get()) {
                    if (!logins.containsKey(currentProfile)) {
                        // Recorder profiles get recorder handlers and every other device type gets
                        // the IPC ones. isP2P then picks the P2P or IP variant.
                        switch (currentProfile.getDeviceType()) {
                            case Recorder:
                                logins.put(
                                        currentProfile,
                                        currentProfile.isP2P() ? new DahuaRecorderP2PLogin(currentProfile) : new DahuaRecorderIPLogin(currentProfile));
                                break;
                            default:
                                logins.put(
                                        currentProfile,
                                        currentProfile.isP2P() ? new DahuaIPCP2PLogin(currentProfile) : new DahuaIPCIPLogin(currentProfile));
                                break;
                        }
                    }
                }
                // Attempt to get the device login handler.
                return logins.get(currentProfile);
            } finally {
                // Clean is last.
                ProcessList(currentProfile);
            }
        }
    }

    public static boolean IsEnabled() {
        return enabled.get();
    }
    /**
     * Only flips the flag. Handlers already in the map stay until they are pruned or cleared.
     */
    public static void SetEnabled(boolean isEnabled) {
        if (ApplicationContextProvider.IsDebugable())
            new StringBuilder().append("O++- LOGIN-ENABLED: ").append(isEnabled);
        enabled.set(isEnabled);
    }
}
