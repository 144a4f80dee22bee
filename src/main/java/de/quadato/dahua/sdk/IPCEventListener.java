/*
 * Turns alarm messages from a device SDK into per-login status flags, and posts a snapshot of
 * those flags on EventBus whenever one changes. StartListener registers a MotionThread under a
 * caller key and installs messageCallback if no listener is registered. Each thread starts SDK
 * listening for its login handle and puts a fresh StatusHolder into statusHolders under that
 * handle. MessageCallback.invoke finds the holder by login id and toggles flags to match each
 * message. The thread polls the holder every 100 ms, posts a StateChangedEvent when the changed
 * flag was raised, and on exit unregisters the holder and stops SDK listening.
 */
package de.quadato.dahua.sdk;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.ALARM_ALARM_INFO_EX2;
import com.company.NetSDK.ALARM_AUDIO_ANOMALY;
import com.company.NetSDK.ALARM_AUDIO_MUTATION;
import com.company.NetSDK.ALARM_EVENT_CROSSLINE_INFO;
import com.company.NetSDK.ALARM_EVENT_CROSSREGION_INFO;
import com.company.NetSDK.ALARM_INPUT_SOURCE_SIGNAL_INFO;
import com.company.NetSDK.ALARM_LEFUNCTION_STATUS_SYNC_INFO;
import com.company.NetSDK.ALARM_MOTIONDETECT_INFO;
import com.company.NetSDK.ALARM_SMARTMOTION_HUMAN_INFO;
import com.company.NetSDK.ALARM_SMARTMOTION_VEHICLE_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_EVENT_AUDIO_INTENSITY_INFO;
import com.company.NetSDK.INetSDK;

import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.LoginList;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public final class IPCEventListener {
    public static final String TAG = "IPCEventListener";
    /**
     * Running listener threads keyed by the caller-supplied key. StartListener keeps at most one
     * thread per key by stopping any earlier one first.
     */
    public static final ConcurrentLinkedHashMap<String, MotionThread> listeners = new ConcurrentLinkedHashMap<>();
    /**
     * Keyed by SDK login handle, the same value invoke receives as lLoginID. This map is the only
     * link between the callback and the polling thread.
     */
    public static final ConcurrentLinkedHashMap<Long, StatusHolder> statusHolders = new ConcurrentLinkedHashMap<>();
    /**
     * Installed by EnsureListener. It accepts every message and records nothing.
     */
    public static final DummyCallback dummyCallback = new DummyCallback();

    public static final MessageCallback messageCallback = new MessageCallback();

    /**
     * Immutable copy of a holder's flags taken at construction, so toggles after posting do not
     * alter a delivered event. The audio field only tells whether any audio bit is set, not which
     * ones.
     */
    public static final class StateChangedEvent {
        public final String id;
        public final boolean motion;
        public final boolean audio;
        public final boolean alarm;
        public final boolean blind;
        public final boolean loss;
        public final boolean tamper;
        public final boolean alarmRegion;
        public final boolean virtualFence;
        public final boolean sceneChange;
        public final boolean alarmInput;
        public final boolean human;
        public final boolean vehicle;

        public StateChangedEvent(String id, StatusHolder statusHolder) {
            this.id = id;
            this.motion = statusHolder.isMotion();
            this.audio = statusHolder.isAudio();
            this.alarm = statusHolder.isAlarm();
            this.blind = statusHolder.isBlind();
            this.loss = statusHolder.isLoss();
            this.tamper = statusHolder.isTamper();
            this.alarmRegion = statusHolder.isAlarmRegion();
            this.virtualFence = statusHolder.isVirtualFence();
            this.sceneChange = statusHolder.isSceneChange();
            this.alarmInput = statusHolder.isAlarmInput();
            this.human = statusHolder.isHuman();
            this.vehicle = statusHolder.isVehicle();
        }
    }

    /**
     * Flags for one login, written by the SDK callback and read by that login's MotionThread. Each
     * toggle flips a flag and raises changed, which the thread later clears through
     * consumeChanged.
     */
    public static class StatusHolder {
        public final AtomicBoolean lastAlarm = new AtomicBoolean(false);
        public final AtomicBoolean lastLoss = new AtomicBoolean(false);
        public final AtomicBoolean blind = new AtomicBoolean(false);
        public final AtomicBoolean tamper = new AtomicBoolean(false);
        public final AtomicBoolean motion = new AtomicBoolean(false);
        public final AtomicBoolean human = new AtomicBoolean(false);
        public final AtomicBoolean vehicle = new AtomicBoolean(false);
        public final AtomicBoolean alarmRegion = new AtomicBoolean(false);
        public final AtomicBoolean virtualFence = new AtomicBoolean(false);
        public final AtomicBoolean sceneChange = new AtomicBoolean(false);
        public final AtomicBoolean alarmInput = new AtomicBoolean(false);
        /**
         * Bit mask, with 1 for mutation, 2 for anomaly and 4 for intensity. For example, 6 means
         * anomaly and intensity are both active, and isAudio returns true for any non-zero value.
         */
        public final AtomicInteger audioState = new AtomicInteger(0);
        /**
         * Collapses bursts of changes: several toggles between two polls yield one event showing
         * only the final state. A flag turned on and off again between polls still posts an event
         * with unchanged values.
         */
        public final AtomicBoolean changed = new AtomicBoolean(false);
        /**
         * Set by markStopped and checked on every pass of the polling loop, which then calls
         * StopListener for its key.
         */
        public boolean stopped = false;

        //region Toggle
        public void toggleLoss() {
            // Every non-audio toggle follows this pattern: flip the flag, then raise changed so
            // the next poll posts a snapshot.
            lastLoss.set(!lastLoss.get());
            changed.set(true);
        }

        public void toggleMotion() {
            motion.set(!motion.get());
            changed.set(true);
        }

        public void toggleTamper() {
            tamper.set(!tamper.get());
            changed.set(true);
        }

        public void toggleVehicle() {
            vehicle.set(!vehicle.get());
            changed.set(true);
        }

        public void toggleBlind() {
            blind.set(!blind.get());
            changed.set(true);
        }

        public void toggleAlarm() {
            lastAlarm.set(!lastAlarm.get());
            changed.set(true);
        }

        public void toggleAlarmInput() {
            alarmInput.set(!alarmInput.get());
            changed.set(true);
        }

        public void toggleAlarmRegion() {
            alarmRegion.set(!alarmRegion.get());
            changed.set(true);
        }

        // audio bits only count as a change when the combined audio state switches between none and some
        public void toggleAudioAnomaly() {
            // Bit 2 marks an anomaly. changed is set only when the state moves between zero and
            // non-zero; otherwise it keeps what an earlier toggle set. For example, a state of 4
            // becomes 6 and stays non-zero, so changed is left as it is; a state of 2 becomes 0,
            // so changed is set.
            if((audioState.get() == 0) != ((audioState.get() & 2) == 0 ? audioState.addAndGet(2) == 0 : audioState.addAndGet(-2) == 0))  {
                changed.set(true);
            }
        }

        public void toggleAudioIntensity() {
            // Bit 4 marks intensity. For example, 0 becomes 4, which flips from zero, so changed
            // is set.
            if((audioState.get() == 0) != ((audioState.get() & 4) == 0 ? audioState.addAndGet(4) == 0 : audioState.addAndGet(-4) == 0))  {
                changed.set(true);
            }
        }

        public void toggleAudioMutation() {
            // Bit 1 marks mutation. For example, 3 becomes 2 and stays non-zero, so changed is
            // left as it is.
            if((audioState.get() == 0) != ((audioState.get() & 1) == 0 ? audioState.addAndGet(1) == 0 : audioState.addAndGet(-1) == 0))  {
                changed.set(true);
            }
        }

        public void toggleVirtualFence() {
            virtualFence.set(!virtualFence.get());
            changed.set(true);
        }

        public void toggleHuman() {
            human.set(!human.get());
            changed.set(true);
        }
        //endregion

        //region is*
        public boolean isAlarm() {
            return lastAlarm.get();
        }

        public boolean isAlarmInput() {
            return alarmInput.get();
        }

        public boolean isAlarmRegion() {
            return alarmRegion.get();
        }

        public boolean isAudio() {
            return audioState.get() != 0;
        }

        public boolean isAudioAnomaly() {
            return (audioState.get() & 2) == 2;
        }

        public boolean isAudioIntensity() {
            return (audioState.get() & 4) == 4;
        }

        public boolean isAudioMutation() {
            return (audioState.get() & 1) == 1;
        }

        public boolean isHuman() {
            return human.get();
        }

        public boolean isLoss() {
            return lastLoss.get();
        }

        public boolean isMotion() {
            return motion.get();
        }

        public boolean isSceneChange() {
            return sceneChange.get();
        }

        public boolean isTamper() {
            return tamper.get();
        }

        public boolean isVehicle() {
            return vehicle.get();
        }

        public boolean isBlind() {
            return blind.get();
        }

        public boolean isVirtualFence() {
            return virtualFence.get();
        }
        //endregion

        public boolean consumeChanged() {
            // getAndSet returns true to only one caller per raised flag, so one change posts at
            // most one event.
            return changed.getAndSet(false);
        }

        public boolean isStopped() {
            return stopped;
        }

        public void markStopped() {
            this.stopped = true;
        }
    }

    public static class DummyCallback implements CB_fMessageCallBack {
        @Override
        public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {
            // Returning true for every message, like MessageCallback does, is the SDK callback's
            // success value.
            return true;
        }
    }

    public static class MessageCallback implements CB_fMessageCallBack {
        @Override
        public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {
            // Messages for a login without a registered holder are dropped. That covers logins
            // whose thread has not started listening yet, or has already removed its holder.
            StatusHolder holder = statusHolders.get(lLoginID);
            if(holder == null) {
                return true;
            }

            Log.d(TAG, ""+lCommand+": "+pStuEvent);
            switch (lCommand) {
                // The alarm flag is set to nAction == 0. For example, nAction 0 with the flag
                // false differs, so it toggles to true; nAction 1 with the flag true toggles it
                // back to false. A repeated identical message changes nothing.
                case 8565: {
                    ALARM_ALARM_INFO_EX2 alarm_ex = (ALARM_ALARM_INFO_EX2) pStuEvent;
                    boolean actionStart = alarm_ex.nAction == 0;
                    if(actionStart != holder.isAlarm())
                        holder.toggleAlarm();
                    break;
                }

                case 8591: {
                    ALARM_MOTIONDETECT_INFO motionDetectInfo = (ALARM_MOTIONDETECT_INFO) pStuEvent;
                    // The comparison uses == rather than !=, so motion ends equal to nEventAction
                    // != 2. For example, nEventAction 0 with motion false gives false == false and
                    // toggles to true; nEventAction 2 with motion true toggles it to false.
                    boolean actionStart = motionDetectInfo.nEventAction == 2;
                    if(actionStart == holder.isMotion())
                        holder.toggleMotion();
                    break;
                }

                case 8451: {
                    // The payload must hold at least one byte, or loss[0] throws out of invoke.
                    // Loss ends equal to loss[0] != 0. For example, a first byte of 1 with loss
                    // false toggles loss to true.
                    byte[] loss = (byte[]) pStuEvent;
                    boolean action = loss[0] == 0;
                    if(action == holder.isLoss()) {
                        holder.toggleLoss();
                    }
                    break;
                }

                case 339: {
                    // Same rule as the loss case: blind becomes true for a non-zero first byte,
                    // and the array must not be empty.
                    byte[] blind = (byte[]) pStuEvent;
                    boolean action = blind[0] == 0;
                    if(action == holder.isBlind())
                        holder.toggleBlind();
                    break;
                }

                case 12675: {
                    ALARM_INPUT_SOURCE_SIGNAL_INFO alarmInputSourceSignalInfo = (ALARM_INPUT_SOURCE_SIGNAL_INFO) pStuEvent;
                    // Because of the == comparison, alarmInput ends equal to nAction != 0. For
                    // example, nAction 0 while alarmInput is false leaves it false.
                    boolean actionStart = alarmInputSourceSignalInfo.nAction == 0;
                    if(actionStart == holder.isAlarmInput())
                        holder.toggleAlarmInput();
                    break;
                }

                case 8452: {
                    // Same rule as the loss case: tamper is true while the first byte is non-zero.
                    byte[] tamper = (byte[]) pStuEvent;
                    boolean action = tamper[0] == 0;
                    if(action == holder.isTamper())
                        holder.toggleTamper();
                    break;
                }

                case 8568: {
                    ALARM_AUDIO_ANOMALY anomaly = (ALARM_AUDIO_ANOMALY) pStuEvent;
                    // The anomaly bit is set to dwAction == 2. Toggling only on a mismatch keeps
                    // repeated start messages from clearing the bit.
                    boolean isStarted = anomaly.dwAction == 2;
                    if(isStarted != holder.isAudioAnomaly()) {
                        holder.toggleAudioAnomaly();
                    }
                    break;
                }

                case 8569: {
                    ALARM_AUDIO_MUTATION audioMutation = (ALARM_AUDIO_MUTATION) pStuEvent;
                    // The mutation bit follows dwAction == 2 in the same way, through
                    // toggleAudioMutation.
                    boolean isStarted = audioMutation.dwAction == 2;
                    if(isStarted != holder.isAudioMutation()) {
                        holder.toggleAudioMutation();
                    }
                    break;
                }

                case 8584: {
                    ALARM_EVENT_CROSSLINE_INFO lineEvent = (ALARM_EVENT_CROSSLINE_INFO) pStuEvent;
                    // virtualFence ends equal to nEventAction != 0, for the same reason as the
                    // motion case.
                    boolean isActual = lineEvent.nEventAction == 0;
                    if(isActual == holder.isVirtualFence()) {
                        holder.toggleVirtualFence();
                    }
                    break;
                }

                case 8585: {
                    ALARM_EVENT_CROSSREGION_INFO regionEvent = (ALARM_EVENT_CROSSREGION_INFO) pStuEvent;
                    // alarmRegion ends equal to nEventAction != 0.
                    boolean isActual = regionEvent.nEventAction == 0;
                    if(isActual == holder.isAlarmRegion()) {
                        holder.toggleAlarmRegion();
                    }
                    break;
                }

                case 12309: {
                    ALARM_SMARTMOTION_HUMAN_INFO human_info = (ALARM_SMARTMOTION_HUMAN_INFO) pStuEvent;
                    // human ends equal to nEventAction != 0. For example, nEventAction 1 with
                    // human false gives false == false and toggles it to true.
                    boolean isStarted = human_info.nEventAction == 0;
                    if(isStarted == holder.isHuman()) {
                        holder.toggleHuman();
                    }
                    break;
                }

                case 12310: {
                    ALARM_SMARTMOTION_VEHICLE_INFO vehicle_info = (ALARM_SMARTMOTION_VEHICLE_INFO) pStuEvent;
                    // vehicle follows the same rule as human.
                    boolean isStarted = vehicle_info.nEventAction == 0;
                    if(isStarted == holder.isVehicle()) {
                        holder.toggleVehicle();
                    }
                    break;
                }

                case 662: {
                    DEV_EVENT_AUDIO_INTENSITY_INFO audio_intensity = (DEV_EVENT_AUDIO_INTENSITY_INFO) pStuEvent;
                    // The intensity bit follows nAction == 2, through toggleAudioIntensity.
                    boolean isStarted = audio_intensity.nAction == 2;
                    if(isStarted != holder.isAudioIntensity()) {
                        holder.toggleAudioIntensity();
                    }
                    break;
                }

                default:
                    // Unmatched commands change no state. Only 13466 has its payload cast, to log
                    // its szName as text.
                    Log.d(TAG, "UNKNOWN " + lCommand + ":\n" + pStuEvent);
                    if(lCommand == 13466) {
                        ALARM_LEFUNCTION_STATUS_SYNC_INFO statusSyncInfo = (ALARM_LEFUNCTION_STATUS_SYNC_INFO) pStuEvent;
                        Log.d(TAG, new String(statusSyncInfo.szName));
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * One thread per key. It owns the StatusHolder of its login for as long as the loop runs.
     */
    public static class MotionThread extends StoppableThread {
        public static final String TAG = MotionThread.class.getSimpleName();
        public final String key;
        public StatusHolder holder;
        public DahuaLogin login;

        /**
         * isDevThread is accepted but not stored. Only the login and the key are kept, and the key
         * gives the thread name.
         */
        public MotionThread(@NonNull DahuaLogin login, String key, boolean isDevThread) {
            this.key = key;
            setName(TAG+"_"+key);
            this.login = login;
        }

        public final boolean startListening(long lLoginHandle) {
            // A new holder on every call, so flags never carry over from an earlier session.
            this.holder = new StatusHolder();
            // the SDK writes the result into this object, so it must be a fresh instance
            Integer nValue = new Integer(0);
            // Listening starts only when this state query succeeds within the 10000 timeout. The
            // queried value picks the start call: 3 would use StartListen, and 5 or more uses
            // StartListenEx.
            if (!INetSDK.QueryDevState(lLoginHandle, 8, nValue, 10000)) {
                return false;
            }
            if (nValue < 5) {
                return INetSDK.StartListen(lLoginHandle);
            } else {
                return INetSDK.StartListenEx(lLoginHandle);
            }
        }

        public final void markHolderStopped() {
            StatusHolder tmpHolder = this.holder;
            if(tmpHolder != null) {
                tmpHolder.markStopped();
            }
        }

        @Override
        public void run() {
            // A login handle of 0 means no session. Then nothing is registered, holder stays null
            // and the loop's last branch stops the listener.
            long lLoginHandle = MiscUtil.GetValueOrDefault(this.login.getLoginHandle(), 0L);
            if(0L != lLoginHandle && startListening(lLoginHandle)) {
                // The holder is registered only after listening starts successfully, so the
                // callback cannot reach it earlier.
                statusHolders.put(lLoginHandle, holder);
            }

            // Each pass checks the run flag, the login and LoginList.IsEnabled. When any of them
            // fails, the loop falls through to cleanup.
            while(running && login != null && login.isLoggedIn() && LoginList.IsEnabled()) {
                // The handle is read again on every pass, so the listener stops if it drops to 0
                // mid-session.
                if(0L == MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L)) {
                    StopListener(key);
                } else if(holder != null) {
                    if(holder.isStopped()) {
                        StopListener(key);
                        // continue skips the sleep and goes straight back to the loop condition.
                        continue;
                    }

                    if(holder.consumeChanged()) {
                        EventBus.getDefault().post(new StateChangedEvent(key, holder));
                    }

                    // Sets the 100 ms polling interval, which is the longest a change waits before
                    // its event is posted.
                    SystemClock.sleep(100);
                } else {
                    StopListener(key);
                }
            }

            // Cleanup uses the handle captured at start. Removing the holder first means later
            // callbacks for this login are ignored before StopListen runs.
            if(0L != lLoginHandle) {
                statusHolders.remove(lLoginHandle);
                INetSDK.StopListen(lLoginHandle);
            }
            login = null;
            super.run();
        }

        /**
         * The holder is marked stopped before the base stop and the join, so the polling loop also
         * sees the stop through its own isStopped check.
         */
        @Override
        public void stopThread() {
            markHolderStopped();
            super.stopThread();
            joinThread();
        }
    }

    /**
     * Runs joinThread on a MotionThread, tolerating null, then logs how many listeners remain.
     */
    public static class MotionThreadJoinThread extends SimpleAsyncTask<MotionThread, Void> {

        public MotionThreadJoinThread(MotionThread motionThread) {
            super(motionThread);
        }

        @Override
        public boolean runInBackground(@Nullable MotionThread motionThread, @NonNull Void... voids) {
            if(motionThread != null) {
                motionThread.joinThread();
            }
            return true;
        }

        @Override
        public void runOnMainThread(boolean ret, @Nullable MotionThread motionThread) {
            int c = getListenerCount();
            Log.d(getTag(), getTag()+"Count: "+c);
        }
    }

    /**
     * Replaces whatever message callback is installed. messageCallback is installed again only by
     * a StartListener call made while the listener map is empty.
     */
    public static void EnsureListener() {
        INetSDK.SetDVRMessCallBack(dummyCallback);
    }

    /**
     * The previous thread for the key is stopped first, so the count check below no longer
     * includes it. Replacing the only listener therefore reinstalls messageCallback. A null login
     * only stops the old thread.
     */
    public static void StartListener(DahuaLogin login, String key, boolean isDevThread) {
        StopListener(key);
        if(login != null) {
            if(listenerCount() == 0) {
                INetSDK.SetDVRMessCallBack(messageCallback);
            }

            MotionThread listenerThread = new MotionThread(login, key, isDevThread);
            // The thread is put into the map before it starts, so its own StopListener(key) calls
            // find and remove it.
            listeners.put(key, listenerThread);
            listenerThread.start();
        }

        Log.d(TAG, TAG+"Count: "+listeners.size());
    }

    public static void StopListener(String key) {
        // Removing first means that of several concurrent calls for one key, only one gets the
        // thread to stop.
        MotionThread listenerThread = listeners.remove(key);
        if(listenerThread != null)
        {
            listenerThread.stopThread();
            new MotionThreadJoinThread(listenerThread).executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    public synchronized static int listenerCount() {
        return listeners.size();
    }

    /**
     * Returns the live shared map, typed raw, not a copy.
     */
    public static ConcurrentLinkedHashMap getStatusHolders() {
        return statusHolders;
    }

    public static String getTag() {
        return TAG;
    }

    public static int getListenerCount() {
        return listenerCount();
    }
}
