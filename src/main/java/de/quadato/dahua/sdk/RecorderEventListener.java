/*
 * Keeps an on/off state per channel for a recorder's alarm and detection events, and republishes
 * each change as an event on the default EventBus. StartListener sizes ten bit sets to the login's
 * channel count, registers a MessageCallBack with the SDK and starts listening. The SDK then calls
 * invoke, which updates the bit set matching the command and posts an event for each bit that
 * changed. The public Get...State methods read the same static sets and return null while no
 * listener runs. StopListener posts false for channels still active in five of the sets, swaps in
 * a do-nothing callback and drops all state.
 */
package de.quadato.dahua.sdk;

import com.company.NetSDK.ALARM_ALARM_INFO_EX2;
import com.company.NetSDK.ALARM_EVENT_CROSSLINE_INFO;
import com.company.NetSDK.ALARM_EVENT_CROSSREGION_INFO;
import com.company.NetSDK.ALARM_INPUT_SOURCE_SIGNAL_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_EVENT_AUDIO_INTENSITY_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_NEW_SOUND_ALARM_STATE;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.events.AlarmEvent;
import de.quadato.dahua.sdk.events.AlarmInEvent;
import de.quadato.dahua.sdk.events.AlarmRegionEvent;
import de.quadato.dahua.sdk.events.AudioDetectEvent;
import de.quadato.dahua.sdk.events.MotionDetectEvent;
import de.quadato.dahua.sdk.events.VideoBlindEvent;
import de.quadato.dahua.sdk.events.VideoLossEvent;
import de.quadato.dahua.sdk.events.VirtualFenceEvent;

import java.util.BitSet;

import org.greenrobot.eventbus.EventBus;

public class RecorderEventListener {
    private static final String TAG = "RecorderEventListener";

    /**
     * Each set has one bit per channel, set while that channel's condition is active. The sets are
     * created in StartListener, changed by the SDK callback and reset to null by StopListener.
     */
    private static BitSet videoLossState;
    private static BitSet motionState;
    private static BitSet alarmState;
    private static BitSet videoBlindState;
    private static BitSet audioMutationState;
    private static BitSet audioIntensityState;
    private static BitSet audioAnomalyState;
    private static BitSet alarmInState;
    private static BitSet virtualFenceState;
    private static BitSet alarmRegionState;

    /**
     * Login whose handle is being listened on. It is recorded only after the SDK start call
     * succeeds and is cleared by StopListener.
     */
    private static DahuaLogin currentLogin;
    /**
     * Gate for every state getter: while false they return null, even if the bit sets are still
     * allocated.
     */
    private static boolean listening;
    /**
     * Bounds the loop in StopListener that posts the closing events. MessageCallBack keeps its own
     * copy taken at start.
     */
    private static int channelCount;
    /**
     * One shared no-op callback, installed on stop so later SDK messages no longer touch state
     * that has been cleared.
     */
    private static final DummyCallback DUMMY_CALLBACK = new DummyCallback();

    /**
     * Returns null unless listening, the set exists and the channel is non-negative. BitSet.size()
     * is the allocated capacity rounded up to 64-bit words, so with 4 channels any channel up to
     * 64 passes the check, and channels past the last set bit read false.
     */
    public static Boolean GetAlarmInState(int channel) {
        if (listening && alarmInState != null && channel >= 0
                && channel <= alarmInState.size())
            return alarmInState.get(channel);
        return null;
    }

    public static Boolean GetAlarmRegionState(int channel) {
        if (listening && alarmRegionState != null && channel >= 0
                && channel <= alarmRegionState.size())
            return alarmRegionState.get(channel);
        return null;
    }

    public static Boolean GetAlarmState(int channel) {
        if (listening && alarmState != null && channel >= 0
                && channel <= alarmState.size())
            return alarmState.get(channel);
        return null;
    }

    public static Boolean GetAudioAnomalyState(int channel) {
        if (listening && audioAnomalyState != null && channel >= 0
                && channel <= audioAnomalyState.size())
            return audioAnomalyState.get(channel);
        return null;
    }

    public static Boolean GetAudioIntensityState(int channel) {
        if (listening && audioIntensityState != null && channel >= 0
                && channel <= audioIntensityState.size())
            return audioIntensityState.get(channel);
        return null;
    }

    public static Boolean GetAudioMutationState(int channel) {
        if (listening && audioMutationState != null && channel >= 0
                && channel <= audioMutationState.size())
            return audioMutationState.get(channel);
        return null;
    }

    /**
     * Combines the three audio sets that invoke maintains into one answer per channel.
     */
    public static Boolean GetCombinedAudioState(int channel) {
        if (listening) {
            Boolean mutation = GetAudioMutationState(channel);
            Boolean anomaly = GetAudioAnomalyState(channel);
            Boolean intensity = GetAudioIntensityState(channel);

            // The three sets are created and cleared together, so in practice they are all null at
            // once. Otherwise the result is a plain OR: mutation false, anomaly false and
            // intensity true give true.
            if (mutation == null || anomaly == null || intensity == null)
                return null;

            return mutation || anomaly || intensity;
        }
        return null;
    }

    public static Boolean GetMotionState(int channel) {
        if (listening && motionState != null && channel >= 0
                && channel <= motionState.size())
            return motionState.get(channel);
        return null;
    }

    public static Boolean GetVideoBlindState(int channel) {
        if (listening && videoBlindState != null && channel >= 0
                && channel <= videoBlindState.size())
            return videoBlindState.get(channel);
        return null;
    }

    public static Boolean GetVideoLossState(int channel) {
        if (listening && videoLossState != null && channel >= 0
                && channel <= videoLossState.size())
            return videoLossState.get(channel);
        return null;
    }

    public static Boolean GetVirtualFenceState(int channel) {
        if (listening && virtualFenceState != null && channel >= 0
                && channel <= virtualFenceState.size())
            return virtualFenceState.get(channel);
        return null;
    }

    /**
     * Starts receiving device events for this login. Calling it again with the same login while
     * listening does nothing.
     */
    public static void StartListener(DahuaLogin login) {
        // Passing a different login, including null, stops the current listener first, which posts
        // the closing false events and clears state.
        if (RecorderEventListener.currentLogin != login) {
            if (listening)
                StopListener();
        }

        // Also guards against a second start on the same login: if listening is still true here,
        // nothing is reallocated.
        if (!listening && login != null && login.isLoggedIn()) {
            // A missing handle defaults to 0 and is treated like no session.
            long loginHandle = MiscUtil.GetValueOrDefault(
                    login.getLoginHandle(), 0l);
            if (loginHandle != 0) {
                channelCount = login.getNumChannels();
                // New sets start with every bit false, so the first report for a channel counts as
                // a change only if it reports an active state.
                RecorderEventListener.videoLossState = new BitSet(channelCount);
                RecorderEventListener.motionState = new BitSet(channelCount);
                RecorderEventListener.alarmState = new BitSet(channelCount);
                RecorderEventListener.videoBlindState = new BitSet(channelCount);
                RecorderEventListener.audioMutationState = new BitSet(
                        channelCount);
                RecorderEventListener.audioIntensityState = new BitSet(
                        channelCount);
                RecorderEventListener.audioAnomalyState = new BitSet(
                        channelCount);
                RecorderEventListener.alarmInState = new BitSet(channelCount);
                RecorderEventListener.virtualFenceState = new BitSet(
                        channelCount);
                RecorderEventListener.alarmRegionState = new BitSet(
                        channelCount);

                Integer callbackState = new Integer(0);
                // If the query fails, the method returns with listening false and no callback
                // installed. The sets stay allocated but unused, because the getters check
                // listening. The value in callbackState then chooses StartListen when below 5 and
                // StartListenEx otherwise.
                if (!INetSDK.QueryDevState(loginHandle, 8,
                        callbackState, 10000)) {
                    listening = false;
                    return;
                }

                // The callback is registered before listening starts, with the channel count read
                // at this moment.
                INetSDK.SetDVRMessCallBack(new MessageCallBack(
                        login.getNumChannels()));

                // Only a successful start records the login, which is what the same-login
                // check at the top compares against.
                listening = callbackState < 5 ? INetSDK.StartListen(loginHandle)
                        : INetSDK.StartListenEx(loginHandle);
                if (listening) {
                    RecorderEventListener.currentLogin = login;
                }
            }
        }
    }

    /**
     * Ends listening on the current login and resets all state. Safe to call when idle, because
     * the finally block always runs.
     */
    public static void StopListener() {
        try {
            if (listening) {
                long loginHandle;
                // Uses the recorded login's handle and falls back to DahuaSdk.GetLoginHandle()
                // when no login was recorded. A null handle becomes 0.
                if (currentLogin != null) {
                    loginHandle = MiscUtil.GetValueOrDefault(
                            currentLogin.getLoginHandle(), 0l);
                } else {
                    loginHandle = DahuaSdk.GetLoginHandle();
                }

                // With a zero handle, StopListen is skipped, but the callback is still replaced
                // and the closing events are still posted.
                if (loginHandle != 0)
                    INetSDK.StopListen(loginHandle);
                INetSDK.SetDVRMessCallBack(DUMMY_CALLBACK);

                // Posts a false event for each active channel of the video loss, motion, alarm,
                // video blind and audio mutation sets, so subscribers never keep a condition
                // active after the stop. The other five sets are cleared without any event.
                for (int rntCnt = 0; rntCnt < channelCount; rntCnt++) {
                    if (videoLossState != null && videoLossState.get(rntCnt))
                        EventBus.getDefault().post(
                                new VideoLossEvent(rntCnt, false));
                    if (motionState != null && motionState.get(rntCnt))
                        EventBus.getDefault().post(
                                new MotionDetectEvent(rntCnt, false));
                    if (alarmState != null && alarmState.get(rntCnt))
                        EventBus.getDefault().post(
                                new AlarmEvent(rntCnt, false));
                    if (videoBlindState != null && videoBlindState.get(rntCnt))
                        EventBus.getDefault().post(
                                new VideoBlindEvent(rntCnt, false));
                    if (audioMutationState != null
                            && audioMutationState.get(rntCnt))
                        EventBus.getDefault().post(
                                new AudioDetectEvent(rntCnt, false));
                }
                listening = false;
            }
        } finally {
            // Runs even if the SDK calls or an event subscriber throw, so after this method the
            // getters always return null.
            currentLogin = null;
            channelCount = 0;
            motionState = null;
            videoLossState = null;
            videoBlindState = null;
            alarmState = null;
            audioMutationState = null;
            audioIntensityState = null;
            audioAnomalyState = null;
            alarmInState = null;
            virtualFenceState = null;
            alarmRegionState = null;
        }
    }

    /**
     * Translates raw SDK messages into bit set updates and EventBus posts. It reads the outer
     * static sets through their getters on every message, so it sees them become null after a
     * stop.
     */
    private static class MessageCallBack implements CB_fMessageCallBack {
        /**
         * Fixed at construction. It bounds the per-channel loops for the array-based commands.
         */
        private final int channelCount;

        public MessageCallBack(int channelCount) {
            this.channelCount = channelCount;
        }

        /**
         * The command code selects both the payload type and the state set. Array payloads carry
         * one byte per channel; struct payloads carry a single channel and an action flag.
         */
        @Override
        public boolean invoke(int lCommand, long lLoginID, Object pStuEvent,
                              String pchBuffer, int dwBufLen) {

            try {
                // Each branch runs only while its set exists, so messages that arrive after a stop
                // fall through the chain.
                if (lCommand == 0x2103
                        && RecorderEventListener.getVideoLossStates() != null) {
                    final byte[] states = (byte[]) pStuEvent;
                    // getChanges also writes the new bits into the live set and returns only those
                    // that flipped.
                    BitSet changedBits = getChanges(
                            RecorderEventListener.getVideoLossStates(), states);
                    // Changed bits exist only below the array length, so states[rntCnt] is read
                    // only within range. The set call rewrites the value getChanges already
                    // stored.
                    for (int rntCnt = 0; rntCnt < channelCount; rntCnt++) {
                        if (changedBits.get(rntCnt)) {
                            RecorderEventListener.getVideoLossStates().set(
                                    rntCnt, states[rntCnt] != 0);
                            // The event carries the channel and its new state, read back from the
                            // set.
                            EventBus.getDefault().post(
                                    new VideoLossEvent(rntCnt,
                                            RecorderEventListener
                                                    .getVideoLossStates().get(
                                                            rntCnt)));
                        }
                    }
                } else if (lCommand == 0x153
                        && RecorderEventListener.getVideoBlindStates() != null) {
                    final byte[] states = (byte[]) pStuEvent;
                    BitSet changedBits = getChanges(
                            RecorderEventListener.getVideoBlindStates(), states);
                    for (int rntCnt = 0; rntCnt < channelCount; rntCnt++) {
                        if (changedBits.get(rntCnt)) {
                            RecorderEventListener.getVideoBlindStates().set(
                                    rntCnt, states[rntCnt] != 0);
                            EventBus.getDefault().post(
                                    new VideoBlindEvent(rntCnt,
                                            RecorderEventListener
                                                    .getVideoBlindStates().get(
                                                            rntCnt)));
                        }
                    }
                } else if (lCommand == 0x2102
                        && RecorderEventListener.getMotionStates() != null) {
                    final byte[] states = (byte[]) pStuEvent;
                    BitSet changedBits = getChanges(
                            RecorderEventListener.getMotionStates(), states);

                    for (int rntCnt = 0; rntCnt < channelCount; rntCnt++) {
                        if (changedBits.get(rntCnt)) {
                            RecorderEventListener.getMotionStates().set(rntCnt,
                                    states[rntCnt] != 0);
                            EventBus.getDefault().post(
                                    new MotionDetectEvent(rntCnt,
                                            RecorderEventListener
                                                    .getMotionStates().get(
                                                            rntCnt)));
                        }
                    }
                } else if (lCommand == 0x2175
                        && RecorderEventListener.getAlarmStates() != null) {
                    // Struct payloads report one channel. An action value of 0 means active; any
                    // other value means inactive.
                    final ALARM_ALARM_INFO_EX2 info = (ALARM_ALARM_INFO_EX2) pStuEvent;
                    if (info != null) {
                        // For example, nAction 0 on channel 2 sets bit 2 and posts AlarmEvent(2,
                        // true). A second identical report posts nothing.
                        boolean state = (info.nAction == 0) ? true : false;
                        if (getAlarmStates().get(info.nChannelID) != state) {
                            getAlarmStates().set(info.nChannelID, state);
                            EventBus.getDefault().post(
                                    new AlarmEvent(info.nChannelID, state));
                        }
                    }
                } else if (lCommand == 0x2179
                        && RecorderEventListener.getAudioMutationStates() != null
                        && RecorderEventListener.getAudioAnomalyStates() != null
                        && RecorderEventListener.getAudioIntensityStates() != null) {
                    // Updates only the mutation bit, but posts the channel's current anomaly and
                    // intensity bits with it, so subscribers get the full audio picture.
                    final NET_NEW_SOUND_ALARM_STATE info = (NET_NEW_SOUND_ALARM_STATE) pStuEvent;
                    if (info != null) {
                        boolean state = (info.byState == 0) ? true : false;
                        if (getAudioMutationStates().get(info.channel) != state) {
                            getAudioMutationStates().set(info.channel, state);
                            EventBus.getDefault().post(
                                    new AudioDetectEvent(info.channel, state,
                                            getAudioAnomalyStates().get(
                                                    info.channel),
                                            getAudioIntensityStates().get(
                                                    info.channel)));
                        }
                    }
                } else if (lCommand == 0x2178
                        && RecorderEventListener.getAudioMutationStates() != null
                        && RecorderEventListener.getAudioAnomalyStates() != null
                        && RecorderEventListener.getAudioIntensityStates() != null) {
                    // Same mutation update as the branch above, but posts the two-argument event
                    // with no other audio bits.
                    final NET_NEW_SOUND_ALARM_STATE info = (NET_NEW_SOUND_ALARM_STATE) pStuEvent;
                    if (info != null) {
                        boolean state = (info.byState == 0) ? true : false;
                        if (getAudioMutationStates().get(info.channel) != state) {
                            getAudioMutationStates().set(info.channel, state);
                            EventBus.getDefault().post(
                                    new AudioDetectEvent(info.channel, state));
                        }
                    }
                } else if (lCommand == 0x296
                        && RecorderEventListener.getAudioMutationStates() != null
                        && RecorderEventListener.getAudioAnomalyStates() != null
                        && RecorderEventListener.getAudioIntensityStates() != null) {
                    // Updates the intensity bit and posts it alongside the unchanged mutation and
                    // anomaly bits of that channel.
                    final DEV_EVENT_AUDIO_INTENSITY_INFO info = (DEV_EVENT_AUDIO_INTENSITY_INFO) pStuEvent;
                    if (info != null) {
                        boolean state = (info.nAction == 0) ? true : false;
                        if (getAudioIntensityStates().get(info.nChannelID) != state) {
                            getAudioIntensityStates().set(info.nChannelID,
                                    state);
                            EventBus.getDefault()
                                    .post(new AudioDetectEvent(info.nChannelID,
                                            getAudioMutationStates().get(
                                                    info.nChannelID),
                                            getAudioAnomalyStates().get(
                                                    info.nChannelID), state));

                        }
                    }
                } else if (lCommand == 0x3183
                        && RecorderEventListener.getAlarmInStates() != null) {
                    // The alarm input, region crossing and line crossing branches follow the same
                    // pattern: zero action means active, and an event is posted only on a change.
                    final ALARM_INPUT_SOURCE_SIGNAL_INFO info = (ALARM_INPUT_SOURCE_SIGNAL_INFO) pStuEvent;
                    if (info != null) {
                        boolean state = (info.nAction == 0) ? true : false;
                        if (getAlarmInStates().get(info.nChannelID) != state) {
                            getAlarmInStates().set(info.nChannelID, state);
                            EventBus.getDefault().post(
                                    new AlarmInEvent(info.nChannelID, state));
                        }
                    }
                } else if (lCommand == 0x2189
                        && RecorderEventListener.getAlarmRegionStates() != null) {
                    final ALARM_EVENT_CROSSREGION_INFO info = (ALARM_EVENT_CROSSREGION_INFO) pStuEvent;
                    if (info != null) {
                        boolean state = (info.nEventAction == 0) ? true : false;
                        if (getAlarmRegionStates().get(info.nChannelID) != state) {
                            getAlarmRegionStates().set(info.nChannelID, state);
                            EventBus.getDefault().post(
                                    new AlarmRegionEvent(info.nChannelID,
                                            state));
                        }
                    }
                } else if (lCommand == 0x2188
                        && RecorderEventListener.getVirtualFenceStates() != null) {
                    final ALARM_EVENT_CROSSLINE_INFO info = (ALARM_EVENT_CROSSLINE_INFO) pStuEvent;
                    if (info != null) {
                        boolean state = (info.nEventAction == 0) ? true : false;
                        if (getVirtualFenceStates().get(info.nChannelID) != state) {
                            getVirtualFenceStates().set(info.nChannelID, state);
                            EventBus.getDefault().post(
                                    new VirtualFenceEvent(info.nChannelID,
                                            state));
                        }
                    }
                } else {
                    // Unhandled commands are only logged, field by field, in debug builds.
                    if (ReleaseConfig.DEBUG) {
                        DebugUtil.LogFields(pStuEvent);
                    }
                }
            } catch (NullPointerException npe) {
                // the state sets may have been reset to null by StopListener meanwhile
            }
            // Reached on every path, including after a NullPointerException, so the SDK always
            // gets true back.
            return true;
        }
    }

    /**
     * Returns the bits that differ between the stored state and the new bytes, and updates baseSet
     * in place. Only a byte equal to 1 counts as active.
     */
    private static BitSet getChanges(BitSet baseSet, byte[] bytes) {
        // The copy keeps the old state, because the loop overwrites baseSet.
        BitSet changedBits = (BitSet) baseSet.clone();
        // Bounded by both lengths. Bits at or beyond the array length keep their old value and
        // never appear as changed.
        for (int i = 0; i < Math.min(bytes.length, baseSet.size()); i++) {
            baseSet.set(i, bytes[i] == 1);
        }
        // For example, old bits {0} and bytes [1,1,0] give the new bits {0,1}, and the XOR leaves
        // {1}: only channel 1 changed.
        changedBits.xor(baseSet);
        return changedBits;
    }

    /**
     * True from a successful start until StopListener. A failed start leaves it false.
     */
    public static boolean IsListening() {
        return listening;
    }

    /**
     * Accepts and ignores every message. StopListener installs it in place of MessageCallBack.
     */
    private static class DummyCallback implements CB_fMessageCallBack {

        private DummyCallback() {
        }

        @Override
        public boolean invoke(int lCommand, long lLoginID, Object pStuEvent,
                              String pchBuffer, int dwBufLen) {
            return true;
        }

    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Each of these getters returns the live set, not a copy, or null when no listener has been
     * set up. Callers see, and can alter, the state the callback uses.
     */
    public static BitSet getAlarmStates() {
        return alarmState;
    }

    public static BitSet getAlarmInStates() {
        return alarmInState;

    }

    public static BitSet getAlarmRegionStates() {
        return alarmRegionState;
    }

    public static BitSet getAudioAnomalyStates() {
        return audioAnomalyState;
    }

    public static BitSet getAudioIntensityStates() {
        return audioIntensityState;
    }

    public static BitSet getAudioMutationStates() {
        return audioMutationState;
    }

    public static BitSet getMotionStates() {
        return motionState;
    }

    public static BitSet getVideoBlindStates() {
        return videoBlindState;
    }

    public static BitSet getVideoLossStates() {
        return videoLossState;
    }

    public static BitSet getVirtualFenceStates() {
        return virtualFenceState;
    }

}
