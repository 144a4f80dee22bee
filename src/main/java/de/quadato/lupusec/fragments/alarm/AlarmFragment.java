/*
 * Shows a full-screen alarm screen for an alarm raised on a user profile's panel: elapsed time
 * since the alarm, the alarm type and source, a looping alarm sound and a shaking bell icon.
 * onCreate reads the alarm arguments, clears the alarm notification, lets the screen show over the
 * lock screen and resolves the profile; onViewCreated binds the buttons and starts fetching the
 * panel policy, which decides whether the cancel button appears. Background work runs in static
 * nested tasks that reach the fragment only through the static accessors, so no task keeps the
 * fragment strongly. Sound playback starts only after SoundPool reports the clip as loaded, and
 * the original stream volume is restored on detach.
 */
package de.quadato.lupusec.fragments.alarm;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.CloseAlarmEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ContactID;
import de.quadato.lupusec.types.XTPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AlarmFragment extends LupusFragment
{
    // region Static Fields

    private static final String TAG = AlarmFragment.class.getSimpleName();

    // endregion

    // region Classes

    public static class ClickListener extends WeakOnClickListener<AlarmFragment>
    {
        /**
         * Holds the fragment weakly so a lingering listener does not keep a destroyed fragment
         * alive; onDestroy disposes it.
         */
        public ClickListener(@NonNull AlarmFragment target)
        {
            super(target);
        }

        @Override
        public void onClick(@NonNull final View v, @Nullable final AlarmFragment t)
        {
            // A null target means the fragment is already gone, so clicks are dropped.
            if(t == null)
                return;

            if(v.getId() == R.id.btlEmergency)
                dialEmergencyNumber(t);
            else if(v.getId() == R.id.btlCancelAlarm)
                sendDisarmRequest(t);
            else if(v.getId() == R.id.btlAlarmLayout) {
                // Tapping the alarm layout itself leaves the alarm screen without disarming, after
                // switching to the alarm's profile if it is not the active one.
                loginAlarmProfile(t);
                exitAlarm(t);
            }
        }
    }

    /**
     * Disarms both panel areas for the alarm profile in the background and reports the outcome to
     * the user as a toast.
     */
    public static class DisarmTask extends SimpleAsyncTask<AlarmFragment, Integer>
    {
        public DisarmTask(AlarmFragment context)
        {
            super(context);
        }

        /**
         * Cached across calls to runInBackground, so the token is fetched from the profile only
         * once per task instance.
         */
        public String token;

        @Override
        public boolean initialize(@Nullable AlarmFragment t)
        {
            if(t == null)
                return false;

            // Shows the busy indicator and disables the cancel button so a second disarm cannot be
            // started while this one runs; runOnMainThread undoes both on every outcome.
            if(AlarmFragment.getBulDisarming(t) != null)
                AlarmFragment.getBulDisarming(t).setBusy(true);
            if(AlarmFragment.getBtlCancelAlarm(t) != null)
                AlarmFragment.getBtlCancelAlarm(t).setEnabled(false);
            return super.initialize(t);
        }

        @Override
        public boolean runInBackground(@Nullable AlarmFragment t, @NonNull Integer... params)
        {
            if(t == null)
                return false;

            // Ensure exactly one profile index is given.
            if(params.length != 1)
                return false;

            // Retrieve the alarm profile from the fragment.
            UserProfile profile = AlarmFragment.getAlarmProfile(t);

            // Ensure user profile is specified.
            if(profile == null)
                return false;

            // A token that cannot be retrieved stays null, and disarmArea then sends the request
            // without the X-Token header.
            if(token == null)
                token = MiscUtil.RetrieveToken(profile);

            // Disarm central unit.
            boolean c1 = disarmArea(profile, token, 1);
            // Both areas are requested even when area 1 fails, because each call is its own
            // statement; the task succeeds only if both succeed.
            boolean c2 = disarmArea(profile, token, 2);

            // Check if disarm was successful.
            return c1 && c2;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable AlarmFragment t)
        {
            if(t == null)
                return;

            // Check if sending the disarm command was successful.
            if(result) {
                // Notify user about success.
                EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.panel_disarmed)));

                // Login to alarm profile.
                loginAlarmProfile(t);

                // Exit alarm fragment.
                exitAlarm(t);
            }

                // Sending the disarm command was not successful.
            else
                // Notify the user about the error.
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.panel_disarm_failed));

            // Reached on success and on failure, so the busy indicator is always cleared and the
            // cancel button enabled again.
            if(AlarmFragment.getBulDisarming(t) != null)
                AlarmFragment.getBulDisarming(t).setBusy(false);
            if(AlarmFragment.getBtlCancelAlarm(t) != null)
                AlarmFragment.getBtlCancelAlarm(t).setEnabled(true);
        }

        /**
         * Sends one disarm request for the given area with basic authentication, e.g. area 2
         * requests the path "/action/panelCondPost?area=2&mode=0" built by the profile. Returns
         * true only when the response body contains the success marker; a null or empty response
         * counts as failure.
         */
        public final boolean disarmArea(UserProfile profile, @Nullable final String token, final int area)
        {
            // Ensure profile is valid.
            if(profile == null)
                return false;

            // Get raw URI to the panel.
            String raw = profile.buildUri("/action/panelCondPost?area=" + area + "&mode=0");

            // Request the central unit to disarm.
            Map<String, String> headers = new HashMap<>();

            // The token header is optional, so a null token just omits it.
            if(token != null)
                headers.put("X-Token", token);

            String panelDisarmResponse = NetworkUtil.TryDownloadString(raw, AuthMethod.Basic, profile.getUser(), profile.getPass(), headers);

            // Check if request returned any content.
            if(StringUtil.IsNullOrEmpty(panelDisarmResponse))
                return false;

            // Check if response was successful.
            return panelDisarmResponse.contains("WEB_MSG_SUBMIT_SUCCESS");
        }
    }

    /**
     * Receives SoundPool's load-complete notice for the alarm clip and starts playback; it holds
     * the fragment through a disposable reference that onDestroy disposes.
     */
    public static class LoadCallback extends DisposableCallback<AlarmFragment> implements SoundPool.OnLoadCompleteListener
    {
        public LoadCallback(AlarmFragment reference)
        {
            super(reference);
        }

        // region SoundPool.OnLoadCompleteListener Implementation

        @Override
        public void onLoadComplete(SoundPool soundPool, int i, int i1)
        {
            // Retrieve a reference to the fragment instance.
            final AlarmFragment alarmFragment = getReference();

            // Check if reference is still valid.
            if(alarmFragment == null)
                return;

            // Mark the sound as loaded.
            AlarmFragment.setLoaded(alarmFragment, true);

            // Execute on GUI thread to prevent cross thread execution errors.
            alarmFragment.postSafe(new SelfDisposingWeakRunnable<AlarmFragment>(alarmFragment)
            {
                // Runs on the GUI thread through postSafe, because the audio manager and playback
                // are touched from here.
                @Override
                public void run(@NonNull AlarmFragment alarmFragment)
                {
                    // The saved volume is taken only while no backup exists, so a later load
                    // cannot overwrite the original volume; onDetach restores it and clears the
                    // backup.
                    if(getVolume(alarmFragment) == null) {
                        Activity context = alarmFragment.getActivity();

                        if(context != null) {
                            // Retrieve audio manager.
                            AudioManager audioService = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

                            // Check if audio service is available.
                            // noinspection ConstantConditions
                            if(audioService != null) {
                                // Get the current volume as a backup before applying any changes.
                                setVolume(alarmFragment, audioService.getStreamVolume(AudioManager.STREAM_MUSIC));

                                // Retrieve the maximum volume.
                                int maxVolume = audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                                // If alarm volume is below 10% increase it to 66%.
                                if((getVolume(alarmFragment) / (float) maxVolume) < 0.1) {
                                    // Example: a current volume of 1 out of a maximum of 15 gives
                                    // 1/15 ≈ 0.067, below 0.1, so the volume becomes round(15 ×
                                    // 0.66) = round(9.9) = 10; a volume of 2 (≈ 0.13) is left
                                    // unchanged.
                                    audioService.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(maxVolume * 0.66f), 0);
                                }
                            }
                        }
                    }

                    // Called after the load flag is set, because startSound refuses to play before
                    // the clip is loaded; this is what starts the sound when onResume ran before
                    // loading finished.
                    startAlarmSound(alarmFragment);
                }
            });
        }

        // endregion
    }

    /**
     * Reads the password policy data of the alarm profile's panel; a successful read makes the
     * cancel-alarm button visible.
     */
    public static class RetrievePolicyTask extends SimpleAsyncTask<AlarmFragment, UserProfile>
    {
        /**
         * Stays Unknown unless runInBackground finds a non-blank name and converts its policy
         * number.
         */
        public XTPolicy policy = XTPolicy.Unknown;

        public RetrievePolicyTask(AlarmFragment context)
        {
            super(context);
        }

        @Override
        public boolean runInBackground(@Nullable AlarmFragment context, @NonNull UserProfile... args)
        {
            // Exactly one non-null profile is required; onViewCreated passes alarmProfile, which
            // is null when the profile could not be resolved, and the task then fails here.
            if((args.length != 1) || (args[0] == null))
                return false;

            // Retrieve profile from arguments.
            final UserProfile profile = args[0];

            // A null download means the request failed and the task reports failure.
            final String content = NetworkUtil.TryDownloadString(profile.buildUri("/action/changePasswdGet"), AuthMethod.Basic, profile.getUser(), profile.getPass());

            if (content != null) {
                try {
                    JSONObject root = new JSONObject(content);
                    JSONObject jObject = root.optJSONObject("updates");
                    int policy;
                    String uName = "";

                    // "updates" may be a single object or an array; a missing "name" or "policy"
                    // key throws JSONException, which also ends in failure.
                    if (jObject != null) {
                        uName = jObject.getString("name");
                        policy = jObject.getInt("policy");
                    } else {
                        // In the array form the search starts at policy 1, so entries with a lower
                        // policy are never picked.
                        policy = 1;
                        JSONArray jArray = root.optJSONArray("updates");

                        if(jArray != null) {
                            for (int index = 0; index < jArray.length(); index++) {
                                jObject = jArray.getJSONObject(index);
                                String name = jObject.getString("name");
                                int nPolicy = jObject.getInt("policy");

                                // Uses >= so ties go to the later entry; e.g. entries (a, 1), (b,
                                // 3), (c, 3) yield policy 3 with name "c".
                                if (nPolicy >= policy) {
                                    policy = nPolicy;
                                    uName = name;
                                }
                            }
                        }
                    }

                    // Success requires a non-blank name; an empty array, or one whose policies are
                    // all below 1, leaves the name empty and returns false.
                    if(!StringUtil.IsNullOrWhitespace(uName)) {
                        this.policy = XTPolicy.FromInteger(policy);
                        return true;
                    }
                } catch (JSONException ignored) {
                }
            }

            return false;
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable AlarmFragment context)
        {

            // On failure nothing changes, so the cancel button stays hidden as set in
            // onViewCreated.
            if((context == null) || !result)
                return;

            setAlarmPolicy(context, policy);

            if(getBtlCancelAlarm(context) != null) {
                getBtlCancelAlarm(context).setVisibility(View.VISIBLE);
                // Enabled only when profiles are loaded, the alarm profile exists and it has a
                // non-blank password, since the disarm request authenticates with that password.
                getBtlCancelAlarm(context).setEnabled(ProfilesManager.IsLoaded() && (getAlarmProfile(context) != null) && !StringUtil.IsNullOrWhitespace(getAlarmProfile(context).getPass()));
            }
        }
    }

    /**
     * Refreshes the "vor …" elapsed-time text from the Timer thread that startTimer schedules
     * every 333 ms.
     */
    public static class UpdateTimerTask extends WeakTimerTask<AlarmFragment>
    {
        public UpdateTimerTask(AlarmFragment context)
        {
            super(context);
        }

        public long lastElapsed = 0;

        @Override
        public void run(@NonNull AlarmFragment context)
        {
            // alarmTime is in milliseconds, as the difference with currentTimeMillis shows.
            long elapsedTime = System.currentTimeMillis() - getAlarmTime(context);

            // Skips the work when the elapsed value did not change since the last tick.
            if(elapsedTime == lastElapsed)
                return;
            else
                lastElapsed = elapsedTime;

            if(getTxtTime(context) == null)
                return;

            final TimeSpan span = TimeSpan.FromMilliseconds(elapsedTime);

            List<String> parts = new ArrayList<>();

            int days = (int) span.getTotalDays();

            // Zero-valued units are left out; e.g. 0 days, 2 hours, 0 minutes and 5 seconds give
            // the text "vor 2 Stunden, 5 Sek.", and with every unit at zero only "vor " remains.
            if(days > 0)
                parts.add(String.valueOf(days) + (days == 1 ? " Tag" : " Tagen"));

            int hours = span.getHours();

            if(hours > 0)
                parts.add(String.valueOf(hours) + (hours == 1 ? " Stunde" : " Stunden"));

            int minutes = span.getMinutes();

            if(minutes > 0)
                parts.add(String.valueOf(minutes) + (minutes == 1 ? " Minute" : " Minuten"));

            int seconds = span.getSeconds();

            if(seconds > 0)
                parts.add(String.valueOf(seconds) + " Sek.");

            final String elapsed = "vor " + StringUtil.Join(", ", parts.toArray(new String[0]));

            // The timer runs off the GUI thread, so the text is set through a post on the view,
            // held weakly in case the view is gone.
            getTxtTime(context).post(new SelfDisposingWeakRunnable<CustomTextView>(getTxtTime(context)) {
                @Override
                public void run(@NonNull CustomTextView textView)
                {
                    textView.setText(elapsed);
                }
            });

        }
    }

    // endregion

    public AlarmFragment()
    {
    }

    // region Fields

    private long alarmTime;
    /**
     * Resolved in onCreate from profileNum; null when the profile list is not loaded or has no
     * profile at that index.
     */
    private UserProfile alarmProfile = null;
    /**
     * Set by RetrievePolicyTask after a successful read.
     */
    private XTPolicy alarmPolicy = XTPolicy.Unknown;
    private LinearButtonLayout btlCancelAlarm;
    private BusyLayout bulDisarming;
    private LinearButtonLayout btlEmergency;
    private CustomTextView txtTime;
    private ClickListener clickListener;
    /**
     * Index of the alarm profile from the arguments, -1 when absent; sendDisarm does nothing for
     * -1.
     */
    private int profileNum;
    /**
     * ContactID code from the arguments; -1 shows a generic alarm label instead of a code text.
     */
    private int cidCode;
    /**
     * Alarm text whose part before the first ": " is shown as the alarm source.
     */
    private String message;
    private ObjectAnimator animator;
    private SoundPool soundPool;
    private LoadCallback loadCallback;
    private UpdateTimerTask updateTimerTask;
    private Timer timer;
    /**
     * Original music-stream volume saved before it is raised; null means there is nothing to
     * restore.
     */
    private Integer volume = null;
    private int soundID;
    /**
     * Playback stream from SoundPool.play; 0 means nothing is playing, which is also what play
     * returns on failure.
     */
    private int streamId;
    /**
     * Set by LoadCallback once the alarm clip has loaded; startSound plays nothing until it is
     * true.
     */
    private boolean loaded;

    // endregion

    // region Methods

    public static UserProfile getAlarmProfile(AlarmFragment t)
    {
        return t.alarmProfile;
    }

    public static long getAlarmTime(AlarmFragment t)
    {
        return t.alarmTime;
    }

    public static LinearButtonLayout getBtlCancelAlarm(AlarmFragment t)
    {
        return t.btlCancelAlarm;
    }

    public static BusyLayout getBulDisarming(AlarmFragment t)
    {
        return t.bulDisarming;
    }

    public static CustomTextView getTxtTime(AlarmFragment t)
    {
        return t.txtTime;
    }

    public static Integer getVolume(AlarmFragment t)
    {
        return t.volume;
    }

    public static void setAlarmPolicy(AlarmFragment t, XTPolicy policy)
    {
        t.alarmPolicy = policy;
    }

    /**
     * Returns true only with READ_PHONE_STATE granted, a ready SIM and CALL_PHONE granted; a
     * SecurityException while reading the SIM state counts as false.
     */
    private boolean canCall()
    {
        Activity context = getActivity();

        if((context == null) || !AppPermissions.HasPermission(context, Manifest.permission.READ_PHONE_STATE))
            return false;

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
                return AppPermissions.HasPermission(context, Manifest.permission.CALL_PHONE);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the close event, then on Android 8.1+ stops showing the activity over the lock screen
     * and, if the device is locked, shows the lock-task escape message.
     */
    private void exit()
    {
        // Close fragment.
        EventBus.getDefault().post(new CloseAlarmEvent());

        // Check for special handling of lock screen on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            Activity context = getActivity();

            if(context != null) {
                context.setShowWhenLocked(false);

                if(MiscUtil.IsDeviceLocked(context))
                    context.showLockTaskEscapeMessage();
            }
        }
    }

    /**
     * Relies on streamId being reset to 0 by stopSound, so a stopped alarm can be started again.
     */
    private boolean isPlaying()
    {
        //noinspection SimplifiableIfStatement
        if(streamId == 0) {
            return false;
        } else
            return true;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void invokePhoneCall()
    {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "112", null));

        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(callIntent);
    }

    /**
     * Posts a login request with the profile's UId only when the alarm belongs to a profile other
     * than the active one and that profile was resolved.
     */
    private void loginProfile()
    {
        if((profileNum != ProfilesManager.GetActiveProfileIndex()) && (alarmProfile != null))
            EventBus.getDefault().post(new FragmentInteractionEvent("Login", alarmProfile.getUId().toString()));
    }

    /**
     * Returns null unless all four keys CID_CODE, TIME, PROFILE and MESSAGE are present; the
     * values are copied into a fresh bundle so the fragment keeps only these four.
     */
    @Nullable
    public static AlarmFragment newInstance(@Nullable Bundle arguments)
    {
        if((arguments == null) || !arguments.containsKey("CID_CODE") || !arguments.containsKey("TIME") || !arguments.containsKey("PROFILE") || !arguments.containsKey("MESSAGE"))
            return null;

        AlarmFragment fragment = new AlarmFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("CID_CODE", arguments.getInt("CID_CODE"));
        bundle.putLong("TIME", arguments.getLong("TIME"));
        bundle.putInt("PROFILE", arguments.getInt("PROFILE"));
        bundle.putString("MESSAGE", arguments.getString("MESSAGE", ""));

        fragment.setArguments(bundle);

        return fragment;
    }

    public static void setLoaded(AlarmFragment t, boolean status)
    {
        t.loaded = status;
    }

    /**
     * Starts a new DisarmTask for the alarm profile unless the profile index is -1.
     */
    private void sendDisarm()
    {
        if(profileNum != -1)
            new DisarmTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, profileNum);
    }

    public static void setVolume(AlarmFragment t, Integer volume)
    {
        t.volume = volume;
    }

    public static void exitAlarm(AlarmFragment context)
    {
        context.exit();
    }

    public static void dialEmergencyNumber(AlarmFragment context)
    {
        context.invokePhoneCall();
    }

    public static void loginAlarmProfile(AlarmFragment context)
    {
        context.loginProfile();
    }

    public static void sendDisarmRequest(AlarmFragment context)
    {
        context.sendDisarm();
    }

    /**
     * Does nothing before the clip is loaded, while a stream is playing or without a context, so
     * repeated calls from onResume and LoadCallback do not start a second stream.
     */
    private void startSound()
    {
        if(!loaded || isPlaying() || (getContext() == null))
            return;

        final AudioManager audioService = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Check if audio service is ready.
        if(audioService == null)
            return;

        // Play alarm
        streamId = soundPool.play(soundID, 1.0f, 1.0f, 1, -1, 1);
    }

    public static void startAlarmSound(AlarmFragment context)
    {
        context.startSound();
    }

    /**
     * Any earlier timer is cancelled first so only one update task ticks; the first tick runs
     * immediately and then every 333 ms.
     */
    private void startTimer()
    {
        ApplicationContextProvider.IsDebugable();

        if(timer != null)
            timer.cancel();

        timer = new Timer();
        updateTimerTask = new UpdateTimerTask(this);
        timer.scheduleAtFixedRate(updateTimerTask, 0, 333);
    }

    /**
     * Resets streamId to 0 after stopping so isPlaying reports false and startSound can play
     * again.
     */
    private void stopSound()
    {
        if(isPlaying()) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    /**
     * Called from onStop; both references are cleared so startTimer in the next onResume builds
     * new ones.
     */
    private void stopTimer()
    {
        ApplicationContextProvider.IsDebugable();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(updateTimerTask != null) {
            updateTimerTask.dispose();
            updateTimerTask = null;
        }
    }

    // endregion

    // region Overrides

    @Override
    public void onAttach(@NonNull Context activity)
    {
        super.onAttach(activity);

        Activity context = getActivity();

        if(context != null) {
            // Adjust volume control to the music stream, to ensure user can control volume of the alarm.
            context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Up to 10 simultaneous streams on the music stream; the clip loads asynchronously and
            // loadCallback starts playback once it is ready.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            loadCallback = new LoadCallback(this);
            soundPool.setOnLoadCompleteListener(loadCallback);
            soundID = soundPool.load(activity, R.raw.alarm, 1);

            // btlEmergency is assigned in onViewCreated, so this only has an effect when that has
            // already run; otherwise onViewCreated sets the enabled state itself.
            if(canCall() && (btlEmergency != null))
                btlEmergency.setEnabled(true);
        }
    }

    @Override
    public boolean onBackKeyPressed()
    {
        // Back leaves the alarm screen through the same path as the alarm layout click, without
        // disarming.
        exit();
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // When the view's size differs from the activity size, its current width and height are
        // written into its layout params to keep it at that size.
        if((getView().getHeight() != getActivityHeight()) || (getView().getWidth() != getActivityWidth())) {
            ViewGroup.LayoutParams params = getView().getLayoutParams();
            params.width = getView().getWidth();
            params.height = getView().getHeight();
            getView().setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retrieve arguments supplied by create instance.
        Bundle arguments = getArguments();

        if(arguments != null) {
            // Missing values fall back to 0 for the time, -1 for the profile and the code, and ""
            // for the message.
            alarmTime = arguments.getLong("TIME", 0);
            profileNum = arguments.getInt("PROFILE", -1);
            cidCode = arguments.getInt("CID_CODE", -1);
            message = MiscUtil.GetValueOrDefault(arguments.getString("MESSAGE"), "");
        }

        Activity context = getActivity();

        if(context != null) {
            // Cancel alarm notification.
            NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            // The alarm notification's id is the alarm time cast to int, so the same value cancels
            // it here and in onResume.
            if(nManager != null)
                nManager.cancel((int) alarmTime);

            Window window = getActivity().getWindow();

            if(window != null) {
                // Use the activity lock screen API on Android 8.1 or higher, window flags otherwise.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    context.setShowWhenLocked(true);
                    context.setTurnScreenOn(true);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // On Android 8.0 and later the keyguard is additionally asked to dismiss, without
                // a callback.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    KeyguardManager kgm = context.getSystemService(KeyguardManager.class);

                    // Request dismissal of the keyguard.
                    if(kgm != null)
                        kgm.requestDismissKeyguard(context, null);
                }
            }
        }

        // Check if profile list is loaded.
        if(!ProfilesManager.IsLoaded()) {
            // Load profile list once more.
            ProfilesManager.Load();
        }

        // Check if profile list is loaded.
        if(ProfilesManager.IsLoaded())
            // Set alarm profile.
            alarmProfile = ProfilesManager.GetProfile(profileNum);
    }

    /**
     * Disposes the weak callbacks and releases the SoundPool, which also frees its streams, before
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        if(loadCallback != null) {
            loadCallback.dispose();
            loadCallback = null;
        }

        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if(clickListener != null) {
            clickListener.dispose();
            clickListener = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        // Restores the volume saved by LoadCallback and clears the backup; without an activity or
        // audio service the backup is kept.
        if(volume != null) {
            Activity context = getActivity();

            if(context != null) {
                AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if(audioService != null) {
                    audioService.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    volume = null;
                }
            }
        }

        super.onDetach();
    }

    /**
     * Inflates the alarm layout.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_alarm, null, false);
    }

    @Override
    public void onPause()
    {
        // Stops the bell animation while paused; onResume creates a new one.
        if((animator != null) && animator.isRunning())
            animator.cancel();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Check if context is not null.
        Context context = getContext();

        if(context != null) {
            // Cancel notification that indicates receiving an alarm.
            NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            // Ensure notification manager is valid.
            if(nManager != null) {
                try {
                    // Failures while cancelling are ignored so onResume always goes on to start
                    // the timer, animation and sound.
                    nManager.cancel((int) alarmTime);
                } catch (Throwable ignored) {
                }
            }
        }

        // Start update timer.
        startTimer();

        // Check if root view is available.
        if(getView() != null) {
            // Retrieve alarm image view.
            ImageView imgBell = (ImageView) findViewById(R.id.imgBell);

            // Check if alarm image view was found.
            if(imgBell != null) {
                // Convert 7.5 DP to pixel.
                int dPixels = ViewUtil.DpToPx(getContext(), 7.5f);

                // Start a horizontal shake animation.
                animator = ObjectAnimator.ofFloat(imgBell, "translationX", dPixels, -dPixels, 0, dPixels).setDuration(100);
                // Moves the bell right, left, back to center and right by 7.5 dp every 100 ms,
                // repeated without end; auto-cancel stops any earlier animator on the same
                // property.
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setAutoCancel(true);
                animator.start();
            }
        }

        // Start the playback of the alarm sound.
        startSound();
    }

    @Override
    public void onStop()
    {
        // Stops the time updates and the sound whenever the fragment leaves the screen; onResume
        // starts both again.
        stopTimer();
        stopSound();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        txtTime = (CustomTextView) findViewById(R.id.txtTime);

        TextView txtAlarmType = (TextView) findViewById(R.id.txtAlarmType);

        if(txtAlarmType != null) {
            // Other codes are looked up in ContactID.CODE for their text.
            if(cidCode == -1)
                txtAlarmType.setText(Strings.Get(R.string.alarmstatus_alarm));
            else
                txtAlarmType.setText(ContactID.CODE.get(cidCode));
        }

        TextView txtAlarmSource = (TextView) findViewById(R.id.txtAlarmSource);

        if(txtAlarmSource != null) {
            String source = null;

            // Example: "Door sensor: opened" shows "Door sensor"; a message without ": " or with
            // an empty part before it is shown whole.
            if(message.contains(": "))
                source = StringUtil.BeforeFirst(message, ": ");

            txtAlarmSource.setText(StringUtil.IsNullOrEmpty(source) ? message : source);
        }

        clickListener = new ClickListener(this);

        bulDisarming = ((BusyLayout) findViewById(R.id.bulDisarming));

        LinearButtonLayout buttonLayout = (LinearButtonLayout) findViewById(R.id.btlAlarmLayout);

        if(buttonLayout != null)
            buttonLayout.setOnClickListener(clickListener);

        btlEmergency = (LinearButtonLayout) findViewById(R.id.btlEmergency);

        // Enabled only when canCall() allows placing a call.
        if(btlEmergency != null) {
            // Enabled only when canCall() allows placing a call.
            btlEmergency.setEnabled(canCall());
            btlEmergency.setOnClickListener(clickListener);
        }

        btlCancelAlarm = (LinearButtonLayout) findViewById(R.id.btlCancelAlarm);

        if(btlCancelAlarm != null) {
            // Hidden until RetrievePolicyTask succeeds, which then shows it and decides whether it
            // is enabled.
            btlCancelAlarm.setVisibility(View.GONE);
            btlCancelAlarm.setOnClickListener(clickListener);
        }

        new RetrievePolicyTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, alarmProfile);
    }

    // endregion
}
