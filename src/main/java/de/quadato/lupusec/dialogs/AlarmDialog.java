/*
 * Shows a full-screen, non-cancelable alarm dialog over the lock screen that loops an alarm sound
 * (or vibrates), shakes a bell image and counts the time since the alarm. newInstance builds the
 * argument bundle, onCreate reads it and looks up the profile, and onAttach starts loading the
 * sound; LoadCallback then may raise the music volume and start playback. onResume starts the
 * timer, animation and sound, onStop stops them, and onDetach restores any volume or interruption
 * filter changed on the way. RetrievePolicyTask fetches the profile's policy and reveals the
 * disarm button, and DisarmTask sends disarm requests for areas 1 and 2. Closing is left to
 * whoever handles the CloseAlarmEvent posted on the EventBus.
 */
package de.quadato.lupusec.dialogs;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.Strings;
import de.quadato.common.events.CloseAlarmEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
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
import de.quadato.lupusec.core.IntentBuilder;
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

/**
 * Implements the back-key callback so that back closes the alarm through exit, since the dialog
 * itself is not cancelable.
 */
public class AlarmDialog extends DialogFragment implements FragmentInteraction.OnBackKeyListener {
    public static final String TAG = AlarmDialog.class.getSimpleName();
    /**
     * Waveform in milliseconds: 0 ms delay, 1000 on, 200 off, 300 on; with repeat index 0 it loops
     * until cancelled.
     */
    public static final long[] VIBRATION_PATTERN = new long[] { 0, 1000, 200, 300 };

    /**
     * Epoch milliseconds of the alarm; base for the elapsed-time display, and cast to int as the
     * notification id cancelled in onResume.
     */
    public long startTime;
    /**
     * -1 when the argument is missing, which makes the type label fall back to the generic alarm
     * string.
     */
    public int cidCode;
    public String message;
    public UserProfile profile = null;
    /**
     * -1 when absent, in which case sendDisarm does nothing.
     */
    public int profileIndex;
    /**
     * Replaced only when RetrievePolicyTask succeeds.
     */
    public XTPolicy policy = XTPolicy.Unknown;
    public LinearButtonLayout emergencyButton;
    public LinearButtonLayout cancelButton;
    public BusyLayout busyLayout;
    public CustomTextView timeView;
    @Nullable public ClickListener clickListener;
    @Nullable public UpdateTimerTask updateTask;
    @Nullable public Timer timer;
    @Nullable public ObjectAnimator bellAnimator;
    @Nullable public SoundPool soundPool;
    @Nullable public LoadCallback loadCallback;
    /**
     * Music volume before lowerVolumeIfQuiet raised it; non-null also stops that method from
     * running again, and onDetach restores it and clears it.
     */
    @Nullable public Integer savedVolume = null;
    /**
     * Interruption filter in force before it was switched to ALL; restored in onDetach.
     */
    @Nullable public Integer savedInterruptionFilter = null;

    /**
     * Sample id returned by SoundPool.load; played once LoadCallback reports the load.
     */
    public int soundId;
    /**
     * Id of the playing stream; 0 means nothing is playing, which is what isPlaying tests.
     */
    public int streamId;
    public boolean soundLoaded;
    /**
     * True when the music stream was below 10% of its maximum and was not raised; startSound then
     * adds vibration.
     */
    public boolean lowVolume = false;
    public boolean vibrating = false;

    /**
     * Returns null unless all four keys are present, and copies only those keys into a fresh
     * bundle; a null MESSAGE value becomes "". Non-cancelable means back and outside touches do
     * not dismiss it.
     */
    public static AlarmDialog newInstance(@Nullable Bundle arguments) {
        if(arguments == null || !arguments.containsKey("CID_CODE") || !arguments.containsKey("TIME") || !arguments.containsKey("PROFILE") || !arguments.containsKey("MESSAGE"))
        { return null; }

        AlarmDialog instance = new AlarmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("CID_CODE", arguments.getInt("CID_CODE"));
        bundle.putLong("TIME", arguments.getLong("TIME"));
        bundle.putInt("PROFILE", arguments.getInt("PROFILE"));
        bundle.putString("MESSAGE", arguments.getString("MESSAGE", ""));
        instance.setArguments(bundle);

        instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        instance.setCancelable(false);

        return instance;
    }

    /**
     * True only when READ_PHONE_STATE is granted, the SIM reports READY and CALL_PHONE is granted;
     * a SecurityException while reading the SIM state also gives false.
     */
    @SuppressLint("HardwareIds")
    public final boolean canCall() {
        Activity activity = this.getActivity();
        if(activity == null || !AppPermissions.HasPermission(activity, "android.permission.READ_PHONE_STATE")) { return false; }

        try {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return AppPermissions.HasPermission(activity, "android.permission.CALL_PHONE");
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to start
     * the call; the flags launch it in a fresh task and clear the old one.
     */
    public final void invokePhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "112", null));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(callIntent);
    }

    /**
     * On API 28 and later it launches the login intent for the alarm's profile with no transition
     * and finishes the host task. Earlier versions post a Login event with the profile's id, but
     * only when the alarm's profile is not the active one; otherwise nothing happens.
     */
    @SuppressWarnings("deprecation")
    public final void loginProfile() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) //Target API 28
        {
            Activity activity = getActivity();
            if(activity != null) {
                Intent intent = IntentBuilder.CreateLogIntoProfileIntent(activity, profileIndex);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finishAndRemoveTask();
            }
        } else if(profileIndex != ProfilesManager.GetActiveProfileIndex() && profile != null) {
            EventBus.getDefault().post(new FragmentInteractionEvent("Login", profile.getUId().toString()));
        }
    }

    /**
     * Volume keys are pointed at the music stream, which is where the alarm plays. SoundPool.load
     * runs asynchronously, so playback waits for LoadCallback; the button check only takes effect
     * when a view already exists.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Activity activity = this.getActivity();
        if(activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            loadCallback = new LoadCallback(this);
            soundPool.setOnLoadCompleteListener(loadCallback);
            soundId = soundPool.load(context, R.raw.alarm, 1);

            if(canCall() && emergencyButton != null) {
                emergencyButton.setEnabled(true);
            }
        }
    }

    /**
     * Reads the arguments with defaults. If ProfilesManager still is not loaded after Load,
     * profile stays null and the disarm path later fails.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if(arguments != null) {
            startTime = arguments.getLong("TIME", 0);
            profileIndex = arguments.getInt("PROFILE", -1);
            cidCode = arguments.getInt("CID_CODE", -1);
            message = MiscUtil.GetValueOrDefault(arguments.getString("MESSAGE"), "");
        }

        if(!ProfilesManager.IsLoaded()) {
            ProfilesManager.Load();
        }

        if(ProfilesManager.IsLoaded()) {
            profile = ProfilesManager.GetProfile(profileIndex);
        }
    }

    /**
     * The title feature must be requested before the dialog gets content. On API 28 and later the
     * activity is also set to show over the lock screen and turn the screen on, while the window
     * flags below are added on every version.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // hide title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) //Target API 28
        {
            Activity activity = getActivity();
            if(activity != null) {
                activity.setShowWhenLocked(true);
                activity.setTurnScreenOn(true);
            }
        }

        Window window = dialog.getWindow();
        if(window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                          | WindowManager.LayoutParams.FLAG_FULLSCREEN
                          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                          | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        return dialog;
    }

    /**
     * The load callback is disposed before releasing the pool so that a late load completion does
     * not reach this dialog; the click listener is dropped as well.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Undoes what lowerVolumeIfQuiet changed. Each saved value is cleared only after it has been
     * written back, so a SecurityException leaves it set.
     */
    @Override
    public void onDetach() {
        Activity activity = this.getActivity();
        if(activity != null) {
            if (savedVolume != null) {
                try {
                    final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        savedVolume = null;
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }

            if (savedInterruptionFilter != null) {
                try {
                    final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        notificationManager.setInterruptionFilter(savedInterruptionFilter);
                        savedInterruptionFilter = null;
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
        }

        super.onDetach();
    }

    /**
     * Clears the same window flags set in onCreateDialog. On API 28 and later it turns off
     * show-when-locked and turn-screen-on and asks the keyguard to dismiss, so the user can unlock
     * to whatever opens next.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        if(dialogInterface instanceof Dialog) {
            Dialog dialog = (Dialog) dialogInterface;
            if(dialog != null) {
                Window window = dialog.getWindow();
                if(window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) //Target API 28
                {
                    Activity activity = getActivity();
                    if(activity != null) {
                        activity.setShowWhenLocked(false);
                        activity.setTurnScreenOn(false);
                        KeyguardManager keyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
                        if(keyguardManager != null) {
                            keyguardManager.requestDismissKeyguard(activity, null);
                        }
                    }
                }
            }
        }

        super.onDismiss(dialogInterface);
    }

    /**
     * The animator is built again in onResume, so it is cancelled here rather than kept.
     */
    @Override
    public void onPause() {
        if(bellAnimator != null && bellAnimator.isRunning()) {
            bellAnimator.cancel();
        }

        super.onPause();
    }

    /**
     * Cancels the notification for this alarm, restarts the timer and bell and tries to start the
     * sound. If the sample has not loaded yet, startSound does nothing and LoadCallback starts it
     * later.
     */
    @Override
    public void onResume() {
        super.onResume();

        Context context = this.getContext();
        if(context != null) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                manager.cancel((int)startTime);
            }
        }

        startTimer();

        View view = this.getView();
        if(view != null) {
            ImageView bellImage = view.findViewById(R.id.imgBell);
            if(bellImage != null) {
                // The bell swings by plus and minus 7.5 dp over 100 ms without end; auto-cancel
                // stops any earlier animator on the same property, so repeated resumes do not
                // stack.
                int delta = ViewUtil.DpToPx(getContext(), 7.5f);
                bellAnimator = ObjectAnimator.ofFloat(bellImage, "translationX", delta, -delta, 0f, delta).setDuration(100);
                bellAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                bellAnimator.setAutoCancel(true);
                bellAnimator.start();
            }
        }

        startSound();
    }

    /**
     * Stretches the window to the full display width and height; this is done here because the
     * dialog's window exists by onStart.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                WindowManager wm = (WindowManager)window.getContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(window.getAttributes());
                params.width = wm.getDefaultDisplay().getWidth();
                params.height = wm.getDefaultDisplay().getHeight();
                window.setAttributes(params);
            }
        }
    }

    /**
     * Pairs with onResume: the timer, sound and vibration run only while the dialog is started.
     */
    @Override
    public void onStop() {
        stopTimer();
        stopSound();

        super.onStop();
    }

    /**
     * Inflated with no parent, so the root's layout params are not applied; the size comes from
     * onStart.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_alarm, null, false);
    }

    /**
     * Fills the labels, wires every button to one ClickListener and starts fetching the policy.
     * The cancel button stays hidden until that fetch succeeds, and a null profile makes the fetch
     * fail, so it stays hidden.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.timeView = view.findViewById(R.id.txtTime);

        TextView typeView = view.findViewById(R.id.txtAlarmType);
        if(typeView != null) {
            typeView.setText(cidCode == -1 ? Strings.Get(R.string.alarmstatus_alarm) : ContactID.CODE.get(cidCode));
        }

        TextView sourceView = view.findViewById(R.id.txtAlarmSource);
        if(sourceView != null) {
            // The source is the text before the first ": ", e.g. "Hall: motion" shows "Hall". With
            // no separator, or an empty part before it as in ": x", the whole message is shown.
            String source = message.contains(": ") ? StringUtil.BeforeFirst(message, ": ") : null;
            sourceView.setText(StringUtil.IsNullOrEmpty(source) ? message : source);
        }

        clickListener = new ClickListener(this);

        busyLayout = view.findViewById(R.id.bulDisarming);

        LinearButtonLayout alarmLayout = view.findViewById(R.id.btlAlarmLayout);
        if(alarmLayout != null) { alarmLayout.setOnClickListener(clickListener); }

        emergencyButton = view.findViewById(R.id.btlEmergency);
        if(emergencyButton != null) {
            emergencyButton.setEnabled(canCall());
            emergencyButton.setOnClickListener(clickListener);
        }

        cancelButton = view.findViewById(R.id.btlCancelAlarm);
        if(cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(clickListener);
        }

        RetrievePolicyTask retrievePolicyTask = new RetrievePolicyTask(this);
        retrievePolicyTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, this.profile);
    }

    /**
     * Runs the runnable on the view's UI queue and drops it if there is no view.
     * IllegalStateException and NullPointerException are caught so that work arriving after the
     * fragment has gone does not crash, and Disposable runnables are disposed after they run.
     */
    public final void postSafe(@NonNull final Runnable runnable) {
        View view = this.getView();
        if(view == null) { return; }

        view.post(() -> {
            try { runnable.run(); }
            catch (IllegalStateException ex) { ex.printStackTrace(); }
            catch (NullPointerException ex) { ex.printStackTrace(); }
            if(runnable instanceof Disposable) { ((Disposable)runnable).dispose(); }
         });
    }

    /**
     * Same as postSafe, but delayed on a main-looper Handler; the view is checked only when
     * posting, not when the runnable runs.
     */
    public final void postSafeDelayed(@NonNull final Runnable runnable, final int delay) {
        View view = this.getView();
        if(view == null) { return; }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try { runnable.run(); }
            catch (IllegalStateException ex) { ex.printStackTrace(); }
            catch (NullPointerException ex) { ex.printStackTrace(); }
            if(runnable instanceof Disposable) { ((Disposable)runnable).dispose(); }
        }, delay);
    }

    public final void sendDisarm() {
        if(profileIndex != -1) {
            DisarmTask disarmTask = new DisarmTask(this);
            disarmTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, profileIndex);
        }
    }

    /**
     * Loops the sample (loop -1) at full left and right volume, priority 1 and normal rate, and
     * falls back to vibration if play throws. Independently of that, a quiet stream adds
     * vibration, started once while vibrating is false.
     */
    public final void startSound() {
        if(soundLoaded && !isPlaying()) {
            Context context = getContext();
            if(context != null) {
                try {
                    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    if(audioManager != null) {
                        streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
                    }
                } catch (Exception ex) { startVibration(); }
            }
        }

        if(lowVolume && !vibrating) { startVibration(); }
    }

    /**
     * Any earlier timer is cancelled first, so only one runs. The task fires at once and then
     * every 333 ms, so the seconds display lags by at most about a third of a second.
     */
    public final void startTimer() {
        ApplicationContextProvider.IsDebugable();

        if (timer != null)
            timer.cancel();

        timer = new Timer();
        updateTask = new UpdateTimerTask(this);
        timer.scheduleAtFixedRate(updateTask, 0, 333);
    }

    /**
     * Resetting streamId to 0 makes isPlaying false. The vibrating flag is cleared even if
     * cancelling the vibrator failed.
     */
    public final void stopSound() {
        if(isPlaying() && soundPool != null) {
            soundPool.stop(streamId);
            streamId = 0;
        }

        if (vibrating) {
            Activity activity = this.getActivity();
            if(activity != null) {
                try {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator())
                        vibrator.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            vibrating = false;
        }
    }

    /**
     * Cancels the Timer and disposes the task so that it no longer holds the dialog.
     */
    public final void stopTimer() {
        ApplicationContextProvider.IsDebugable();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (updateTask != null) {
            updateTask.dispose();
            updateTask = null;
        }
    }

    /**
     * Repeat index 0 keeps the pattern going until stopSound cancels it; vibrating becomes true
     * only if the vibrate call did not throw.
     */
    public final void startVibration() {
        Activity activity = getActivity();
        if(activity != null) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
                    else
                        vibrator.vibrate(VIBRATION_PATTERN, 0);
                    vibrating = true;
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
    }

    /**
     * Runs only while savedVolume is null. For example, with volume 1 of 15, 1/15 ≈ 0.067 < 0.1,
     * so the stream counts as quiet. If volume adjustment is enabled in settings it is set to
     * round(15 × 0.66) = 10, the old value 1 is saved, and lowVolume goes back to false, so no
     * vibration is added. With the setting off, lowVolume stays true and startSound vibrates.
     */
    public final void lowerVolumeIfQuiet() {
        Activity activity = this.getActivity();
        if(activity != null && savedVolume == null) {
            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                lowVolume = (float) currentVolume / (float) maxVolume < 0.1f;
                if (lowVolume && PersistentSettings.GetAdjustVolume()) {
                    final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // On API 23 and later, a filter other than ALL is switched to ALL, and saved,
                    // only if notification policy access is granted; without access it is left
                    // alone.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
                        if (currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL && notificationManager.isNotificationPolicyAccessGranted()) {
                            try {
                                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                                savedInterruptionFilter = currentInterruptionFilter;
                            } catch (SecurityException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(maxVolume * 0.66f), 0);

                        savedVolume = currentVolume;
                        lowVolume = false;
                    } catch (Exception ignored) { }
                }
            }
        }
    }

    /**
     * The dialog does not dismiss itself; the CloseAlarmEvent subscriber does.
     */
    public final void exit() {
        EventBus.getDefault().post(new CloseAlarmEvent());
    }

    public final boolean isPlaying() { return streamId != 0; }

    /**
     * Returning true consumes the back press after requesting the close.
     */
    @Override
    public boolean onBackKeyPressed() {
        exit();
        return true;
    }

    /**
     * Disarms areas 1 and 2 for the alarm's profile. The token is fetched once and kept in the
     * field for the task's lifetime.
     */
    public static class DisarmTask extends de.quadato.common.threading.weak.SimpleAsyncTask<de.quadato.lupusec.dialogs.AlarmDialog, Integer> {
        public String token;

        @Override
        public boolean initialize(@Nullable de.quadato.lupusec.dialogs.AlarmDialog self) {
            if(self != null) {
                if(self.busyLayout != null) { self.busyLayout.setBusy(true); }
                if(self.cancelButton != null) { self.cancelButton.setEnabled(false); }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable de.quadato.lupusec.dialogs.AlarmDialog self, @NonNull Integer... integers) {
            if (self == null || integers.length != 1)
                return false;

            final UserProfile profile = self.profile;
            if (profile == null)
                return false;

            if (token == null)
                token = MiscUtil.RetrieveToken(profile);

            final boolean disarmAreaOne = sendPanelCondPost(profile, token, 1);
            final boolean disarmAreaTwo = sendPanelCondPost(profile, token, 2);

            return disarmAreaOne && disarmAreaTwo;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable de.quadato.lupusec.dialogs.AlarmDialog self) {
            if(self != null) {
                if (success) {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.panel_disarmed)));

                    self.loginProfile();
                    self.exit();
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.panel_disarm_failed));
                }

                if(self.busyLayout != null) { self.busyLayout.setBusy(false); }
                if(self.cancelButton != null) { self.cancelButton.setEnabled(true); }
            }
        }

        /**
         * P2P profiles send the request over XMPP with the form body "area=N&mode=0"; other
         * profiles call the profile URI with basic auth and, when a token exists, an X-Token
         * header. Only a response containing WEB_MSG_SUBMIT_SUCCESS counts as success, so null or
         * empty responses give false.
         */
        public final boolean sendPanelCondPost(@Nullable UserProfile profile, @Nullable String token, int areaNumber) {
            if(profile != null) {
                if(profile.isP2P()) {
                    String res = XMPPAdapter.TrySend(profile, "action/panelCondPost ", "area=" + areaNumber + "&mode=0", false);
                    return !StringUtil.IsNullOrEmpty(res) && res.contains("WEB_MSG_SUBMIT_SUCCESS");
                } else {
                    String uri = profile.buildUri("/action/panelCondPost?area=" + areaNumber + "&mode=0");
                    Map<String, String> headers = new HashMap<>();
                    if(token != null) { headers.put("X-Token", token); }
                    String res = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, profile.getUser(), profile.getPass(), headers);
                    return !StringUtil.IsNullOrEmpty(res) && res.contains("WEB_MSG_SUBMIT_SUCCESS");
                }
            } else {
                return false;
            }
        }

        public DisarmTask(@NonNull de.quadato.lupusec.dialogs.AlarmDialog reference) { super(reference); }
    }
    /**
     * Works out the profile's policy level off the UI thread and then reveals the disarm button.
     */
    public static class RetrievePolicyTask extends de.quadato.common.threading.weak.SimpleAsyncTask<de.quadato.lupusec.dialogs.AlarmDialog, UserProfile> {
        public XTPolicy policy = XTPolicy.Unknown;

        @Override
        public boolean runInBackground(@Nullable de.quadato.lupusec.dialogs.AlarmDialog self, @NonNull UserProfile... args) {
            if(args.length != 1 || args[0] == null)
                return false;

            final UserProfile profile = args[0];
            if(profile.isP2P()) {
                final String res = MiscUtil.RetrieveXmppPolicy(profile);
                if(res != null) {
                    policy = XTPolicy.FromInteger(StringUtil.TryParse(res, -1));
                    return true;
                }
            } else {
                final String uri = profile.buildUri("/action/changePasswdGet");
                final String res = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, profile.getUser(), profile.getPass());
                if(res != null) {
                    try {
                        final JSONObject json = new JSONObject(res);
                        String lastUsedUsername = "";
                        int highestPolicy = 1;
                        JSONObject curUpdate = json.optJSONObject("updates");

                        if (curUpdate != null) {
                            lastUsedUsername = curUpdate.getString("name");
                            highestPolicy = curUpdate.getInt("policy");
                        } else {
                            JSONArray entries = json.optJSONArray("updates");

                            if (entries != null) {
                                for (int i = 0; i < entries.length(); ++i) {
                                    curUpdate = entries.getJSONObject(i);

                                    final String curUsername = curUpdate.getString("name");
                                    final int curPolicy = curUpdate.getInt("policy");

                                    if (curPolicy >= highestPolicy) {
                                        highestPolicy = curPolicy;
                                        lastUsedUsername = curUsername;
                                    }
                                }
                            }
                        }

                        if(!StringUtil.IsNullOrWhitespace(lastUsedUsername)) {
                            policy = XTPolicy.FromInteger(highestPolicy);
                            return true;
                        }
                    } catch (JSONException ignored) { }
                }
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean res, @Nullable de.quadato.lupusec.dialogs.AlarmDialog self) {
            if(self != null && res) {
                self.policy = policy;

                if (self.cancelButton != null) {
                    self.cancelButton.setVisibility(View.VISIBLE);
                    if (self.profile != null) {
                        if (self.profile.isP2P())
                            self.cancelButton.setEnabled(ProfilesManager.IsLoaded() && self.profile != null && !StringUtil.IsNullOrWhitespace(self.profile.getPass()) && !StringUtil.IsNullOrWhitespace(self.profile.getXmppPass()));
                        else
                            self.cancelButton.setEnabled(ProfilesManager.IsLoaded() && self.profile != null && !StringUtil.IsNullOrWhitespace(self.profile.getPass()));
                    }
                }
            }
        }

        public RetrievePolicyTask(@NonNull de.quadato.lupusec.dialogs.AlarmDialog reference) { super(reference); }
    }
    /**
     * Sends clicks on the three buttons by view id; any other id is ignored, as is a click after
     * the dialog is gone.
     */
    public static class ClickListener extends WeakOnClickListener<de.quadato.lupusec.dialogs.AlarmDialog> {
        @Override
        public void onClick(@NonNull final View view, @Nullable de.quadato.lupusec.dialogs.AlarmDialog self) {
            if (self != null) {
                if (view.getId() == R.id.btlEmergency) {
                    self.invokePhoneCall();
                } else if (view.getId() == R.id.btlCancelAlarm) {
                    self.sendDisarm();
                } else if (view.getId() == R.id.btlAlarmLayout) {
                    self.loginProfile();
                    self.exit();
                }
            }
        }

        public ClickListener(@NonNull de.quadato.lupusec.dialogs.AlarmDialog reference) { super(reference); }
    }
    /**
     * Runs on the Timer thread and builds the German "time ago" text, posting it to the view
     * because the view may only be touched on the UI thread.
     */
    public static class UpdateTimerTask extends WeakTimerTask<de.quadato.lupusec.dialogs.AlarmDialog> {
        public long lastElapsed = 0;
        public long lastStep = 0;

        @Override
        public void run(@NonNull final de.quadato.lupusec.dialogs.AlarmDialog self) {
            // Units that are zero are left out. E.g. 3,725,000 ms is 1 h 2 min 5 s and gives "vor
            // 1 Stunde, 2 Minuten, 5 Sek."; 3,605,000 ms gives "vor 1 Stunde, 5 Sek.". Ticks that
            // see the same millisecond value are skipped.
            long elapsed = System.currentTimeMillis() - self.startTime;
            if(elapsed != lastElapsed)
            {
                lastElapsed = elapsed;

                if(self.timeView != null) {
                    TimeSpan timeElapsed = TimeSpan.FromMilliseconds(elapsed);
                    List<String> formatted = new ArrayList<>();

                    int tmp = (int) timeElapsed.getTotalDays();
                    if (tmp > 0) formatted.add(String.valueOf(tmp) + (tmp == 1 ? " Tag" : " Tagen"));

                    tmp = timeElapsed.getHours();
                    if (tmp > 0) formatted.add(String.valueOf(tmp) + (tmp == 1 ? " Stunde" : " Stunden"));

                    tmp = timeElapsed.getMinutes();
                    if (tmp > 0) formatted.add(String.valueOf(tmp) + (tmp == 1 ? " Minute" : " Minuten"));

                    tmp = timeElapsed.getSeconds();
                    if (tmp > 0) formatted.add(String.valueOf(tmp) + " Sek.");

                    final String formattedElapsed = "vor " + StringUtil.Join(", ", formatted.toArray(new String[0]));

                    self.timeView.post(new SelfDisposingWeakRunnable<CustomTextView>(self.timeView) {
                        @Override
                        public void run(@NonNull CustomTextView timeView) {
                            MiscUtil.UpdateText(timeView, formattedElapsed);
                        }
                    });
                }

                // Counts whole 5-second steps since the alarm, e.g. 12,400 ms is step 2.
                long currentStep = elapsed / 5000;
                if (currentStep != lastStep) {
                    lastStep = currentStep;
                }
            }
        }

        public UpdateTimerTask(@NonNull de.quadato.lupusec.dialogs.AlarmDialog reference) { super(reference); }
    }
    /**
     * Receives the SoundPool load completion and hands the follow-up work to the dialog's UI
     * queue.
     */
    public static class LoadCallback extends DisposableCallback<de.quadato.lupusec.dialogs.AlarmDialog> implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            de.quadato.lupusec.dialogs.AlarmDialog self = getReference();
            if (self != null) {
                // soundLoaded is set before posting, so if the post is dropped for lack of a view,
                // the next onResume still starts the sound. Raising the volume runs before
                // startSound so that lowVolume is settled before it decides whether to vibrate.
                self.soundLoaded = true;
                self.postSafe(new SelfDisposingWeakRunnable<de.quadato.lupusec.dialogs.AlarmDialog>(self) {
                    @Override
                    public void run(@NonNull de.quadato.lupusec.dialogs.AlarmDialog self) {
                        self.lowerVolumeIfQuiet();
                        self.startSound();
                    }
                });
            }
        }

        public LoadCallback(@NonNull de.quadato.lupusec.dialogs.AlarmDialog reference) { super(reference); }
    }
}
