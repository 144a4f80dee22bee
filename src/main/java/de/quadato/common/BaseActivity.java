/*
 * Provides the shared base for the app's activities. It saves and restores the back stack and the
 * logged-in profile across recreation, asks for authentication again after idle time, and shows
 * toast and rate messages inside the layout. EventBus delivers ToastEvent, RedrawEvent,
 * OrientationLockEvent and FragmentInteractionEvent to the @Subscribe handlers on the main thread.
 * Toasts go one at a time through static state shared by all instances: toastShowing marks
 * something on screen, pendingToasts holds the rest, and CollapseToastInvoker, CollapseRunnable
 * and ReshowRunnable collapse each toast and show the next. Work passed to runAction is posted at
 * once while resumed, queued until onPostResume before that, and dropped while paused;
 * setContentView(int, int) must be used for the toast, rate and redraw views to be found.
 */
package de.quadato.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.GuardedBy;
import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.dialogs.AuthenticationDialog;
import de.quadato.common.dialogs.weak.WeakOnDialogDismissListener;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.OnConfigurationChangedEvent;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.RedrawEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.rating.Rating;
import de.quadato.common.serialization.SafeSerializer;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.LauncherActivity;
import de.quadato.common.types.Size;
import de.quadato.common.types.p2p.FilePicker;
import de.quadato.common.types.p2p.QRCode;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CipherUtil;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.IPTextBox;
import de.quadato.common.views.textbox.TextBox;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses implement the two onFragmentInteraction methods; the rest of the fragment, launcher
 * and home-key contract has defaults here.
 */
public abstract class BaseActivity extends AppCompatActivity implements LauncherActivity, FragmentInteraction.OnFragmentInteractionListener, FragmentInteraction.OnHomeKeyListener {
    public static final String logTag;
    /**
     * Time in milliseconds (System.currentTimeMillis) of the last accepted interaction or
     * successful login, shared by every activity; null means nobody has logged in yet, so
     * needsAuthentification returns true whenever authentication is enabled.
     */
    public static Long lastActivityTime;
    /**
     * Static like the toast state, so a rate layout shown by one activity is seen by all; set when
     * the rate layout is expanded and cleared when it is collapsed or a rate button is handled.
     */
    public final static AtomicBoolean rateLayoutShown;
    /**
     * First-in, first-out queue of toasts waiting while another one shows; onToastEvent appends to
     * it and ReshowRunnable removes index 0, both while holding toastsLock.
     */
    @GuardedBy("ToastsLock")
    public final static LockableList<ToastEvent> pendingToasts;
    public final static Object toastsLock;
    /**
     * True from the moment a toast or rate layout starts showing until ReshowRunnable finds
     * nothing left, onRateYes hides the rate layout, or onToastEvent finds no toast view;
     * getAndSet on it decides between showing now and queueing.
     */
    public final static AtomicBoolean toastShowing;
    /**
     * Actions given to runAction before the activity has resumed; onPostResume posts them and
     * onPause disposes them without running.
     */
    @GuardedBy("EnquequedActionsLock")
    public final LockableList<Runnable> pendingActions;
    public final Object pendingActionsLock;
    public BackStackList backstack;
    public AuthenticationDialog authenticationDialog = null;
    /**
     * Weak references filled by setContentView(int, int) and cleared in onDestroy; get() may
     * return null at any time, so every reader checks it.
     */
    public WeakReference<RelativeLayout> rateLayout;
    public WeakReference<CustomTextView> toastView;
    public WeakReference<View> redrawView;
    public WeakReference<View> rootView;
    /**
     * Together with paused this gives runAction three states: paused drops work, resumed posts it,
     * and with neither set it is queued. onPause sets paused but leaves resumed true; onStart and
     * onResume reset the pair.
     */
    public boolean resumed;
    public boolean paused;
    public boolean fullscreenRequested;
    public boolean forcePortraitRequested;
    /**
     * Set only by onActivityResult for the listed permission, file picker and QR scan request
     * codes, and stays set until the next onActivityResult or onPause.
     */
    public boolean fromIntent;
    public boolean authenticating = false;
    /**
     * Set by exit and restart and read through isRestarting.
     */
    public boolean restarting;
    /**
     * True when onCreate finds a saved user that still exists in ProfilesManager, false on a fresh
     * start, and cleared through resetLoginNeeded.
     */
    public boolean loginNeeded;
    public HomePressListener homePressListener;
    public AuthentificationDialogDismissListener dismissListener;
    public IdleTestThread idleTestThread;
    public HomeWatcher homeWatcher;
    public RateButtonCallback rateButtonCallback;
    /**
     * Boxed so that null means not yet measured; initDeviceInfo fills it once.
     * lockScreenOrientation, setForcePortrait and unlockScreenOrientation unbox it and need
     * initDeviceInfo to have run first, or unboxing throws NullPointerException; isMobile falls
     * back to true instead.
     */
    public Boolean mobileDevice;

    static {
        logTag = "BaseActivity";
        rateLayoutShown = new AtomicBoolean(false);
        pendingToasts = new ConcurrentArrayList<>();
        toastsLock = pendingToasts.getSynchronizingObject();
        toastShowing = new AtomicBoolean(false);
    }

    {
        this.pendingActions = new ConcurrentArrayList<>();
        // The monitor is the toast queue's synchronizing object, so this lock and toastsLock are
        // one and the same monitor for every activity instance.
        this.pendingActionsLock = BaseActivity.pendingToasts.getSynchronizingObject();
        this.forcePortraitRequested = false;
    }

    /**
     * Handles only Rate events; any other type, or a rate layout that is not there, returns false
     * so the caller shows a normal toast. The later and never buttons are hidden and yes and no
     * are shown and enabled, each wired to the current rateButtonCallback, before the layout is
     * expanded with the event's text.
     */
    public final boolean showRateLayout(@NonNull final ToastEvent event) {
        if (event.getToastType() == ToastEvent.Type.Rate) {
            final RelativeLayout parentLayout = this.rateLayout != null ? this.rateLayout.get() : null;
            if (parentLayout != null) {
                Button btnRateReset = parentLayout.findViewById(R.id.btn_rate_later);
                if (btnRateReset != null) {
                    btnRateReset.setOnClickListener(this.rateButtonCallback);
                    btnRateReset.setVisibility(View.GONE);
                }
                btnRateReset = parentLayout.findViewById(R.id.btn_rate_never);
                if (btnRateReset != null) {
                    btnRateReset.setOnClickListener(this.rateButtonCallback);
                    btnRateReset.setVisibility(View.GONE);
                }
                final ImageButton btnRateYes = parentLayout.findViewById(R.id.btn_rate_yes);
                if (btnRateYes != null) {
                    btnRateYes.setOnClickListener(this.rateButtonCallback);
                    btnRateYes.setEnabled(true);
                    btnRateYes.setVisibility(View.VISIBLE);
                }
                final ImageButton btnRateNo = parentLayout.findViewById(R.id.btn_rate_no);
                if (btnRateNo != null) {
                    btnRateNo.setOnClickListener(this.rateButtonCallback);
                    btnRateNo.setEnabled(true);
                    btnRateNo.setVisibility(View.VISIBLE);
                }
                final CustomTextView rateTextElement = parentLayout.findViewById(R.id.txtRateText);
                if (rateTextElement != null) {
                    rateTextElement.setText(event.getToastString());
                }
                ViewUtil.ExpandView(parentLayout);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the task on the caller's thread and logs an IllegalStateException or
     * NullPointerException instead of passing it on. A Disposable task is disposed afterwards
     * whether or not it threw one of those two; any other exception escapes before dispose is
     * reached.
     */
    public static void runSafely(final Runnable runnable) {
        try {
            runnable.run();
        } catch (final IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        if (runnable instanceof Disposable) {
            ((Disposable) runnable).dispose();
        }
    }

    /**
     * Same contract as runSafely; postSafeDelayed routes its tasks through here.
     */
    public static void runSafelyDelayed(final Runnable runnable) {
        try {
            runnable.run();
        } catch (final IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        if (runnable instanceof Disposable) {
            ((Disposable) runnable).dispose();
        }
    }

    /**
     * Keeps at most one idle thread per activity: a call while one exists does nothing.
     */
    public final void startIdleTest() {
        if (this.idleTestThread == null) {
            (this.idleTestThread = new IdleTestThread(this)).start();
        }
    }

    /**
     * The stop is cooperative: the thread checks isRunning between one-second sleeps, so it ends
     * within about a second.
     */
    public final void stopIdleTest() {
        if (this.idleTestThread != null) {
            this.idleTestThread.stopThread();
            this.idleTestThread = null;
        }
    }

    public void authentificateUser() {
        this.authentificateUser(false);
    }

    /**
     * Relaunches the launcher activity with only an ACTIVITYEXIT extra and
     * FLAG_ACTIVITY_CLEAR_TOP, then finishes every activity of this affinity. The relaunched
     * activity sees the extra in onCreate and skips all setup, then in onResume removes the extra
     * and finishes. The app therefore closes instead of staying on the launcher screen.
     */
    public void exit() {
        this.restarting = true;
        final Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Every existing extra is removed first, so the exit marker is the only extra the
                // launcher receives.
                final Set<String> keys = bundle.keySet();
                final List<String> keysToRemove = CollectionsUtil.GetReadOnlyList(keys);
                for (final String curKeyToRemove : keysToRemove) {
                    intent.removeExtra(curKeyToRemove);
                }
            }
            intent.putExtra("ACTIVITYEXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DebugUtil.LogBundle(intent.getExtras(), logTag);
            this.startActivity(intent);
        }
        this.finishAffinity();
    }

    /**
     * With no root given, the window's decor view is used; peekDecorView returns null before the
     * decor exists, and then this method returns null too.
     */
    @Nullable
    public View findTouchedView(@NonNull final MotionEvent event, @Nullable ViewGroup rootView) {
        if (rootView == null) {
            final Window window = this.getWindow();
            if (window != null) {
                rootView = (ViewGroup) window.peekDecorView();
            }
        }
        if (rootView != null) {
            return ViewUtil.FindTouchedView(rootView, event);
        }
        return null;
    }

    /**
     * Created lazily so callers never receive null; canGoBack reads the field directly and does
     * not create it.
     */
    @NonNull
    public BackStackList getBackstack() {
        if (this.backstack == null) {
            this.backstack = new BackStackList();
        }
        return this.backstack;
    }

    public final boolean isEditableView(@Nullable final View curView) {
        return this.isEditableView(curView, false);
    }

    /**
     * Subclasses may widen the check but must call super. With tryFindParent set, a view also
     * counts when ViewUtil.GetParentViewOfType, called with 3, finds an IPTextBox above it.
     */
    @SuppressWarnings("WeakerAccess")
    @CallSuper
    public boolean isEditableView(@Nullable final View curView, final boolean tryFindParent) {
        return curView instanceof TextBox ||
                curView instanceof AppCompatEditText ||
                curView instanceof EditText ||
                curView instanceof IPTextBox ||
                tryFindParent && ViewUtil.GetParentViewOfType(IPTextBox.class, curView, 3) != null;
    }

    /**
     * Locked if the keyguard restricts input, or, on API 22 and above where
     * KeyguardManager.isDeviceLocked exists, if the device reports itself locked; with no
     * KeyguardManager the result is false.
     */
    public boolean isLocked() {
        boolean isLocked = false;
        final KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM != null) {
            isLocked = myKM.inKeyguardRestrictedInputMode();
            boolean isDeviceLocked = false;
            if (!isLocked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                isDeviceLocked = myKM.isDeviceLocked();
            }
            isLocked = isLocked || isDeviceLocked;
        }
        return isLocked;
    }

    /**
     * For every known rotation the result is whether the configuration's orientation is
     * ORIENTATION_PORTRAIT; an unexpected rotation value counts as portrait.
     */
    public boolean isPortrait() {
        boolean portrait = false;
        final WindowManager myWM = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        final Configuration conf = this.getResources().getConfiguration();
        final int rotation = myWM.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                portrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                portrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            default:
                portrait = true;
                break;
        }
        return portrait;
    }

    /**
     * Phones always get portrait. Other devices get portrait only after setForcePortrait(true);
     * otherwise the requested orientation stays as it is.
     */
    public void lockScreenOrientation() {
        if (this.mobileDevice) {
            this.forcePortrait();
        } else if (this.forcePortraitRequested) {
            this.forcePortrait();
        }
    }

    /**
     * True when authentication is enabled and either no activity time is recorded or more than
     * GetMaxIdleTime milliseconds have passed. Example: with a limit of 300000, last activity
     * 300001 ms ago gives true, while exactly 300000 ms is still false because the comparison is
     * strict.
     */
    public final boolean needsAuthentification() {
        return InitialSettings.GetUseAuth() && (lastActivityTime == null || System.currentTimeMillis() - lastActivityTime > InitialSettings.GetMaxIdleTime());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Reset before the switch, so any unlisted request code leaves the flag false.
        this.fromIntent = false;
        super.onActivityResult(requestCode, resultCode, data);

        // Only the lower 16 bits of the request code are compared
        switch ((requestCode & 0xFFFF)) {
            // Masking makes 0x10005 and 0x00005 select the same case.
            case AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION:
            case AppPermissions.RECORD_AUDIO_PERMISSION:
            case AppPermissions.CAMERA_PERMISSION:
            case AppPermissions.MODAL_OVERLAY_PERMISSION:
            case AppPermissions.APP_PERMISSIONS_DIALOG:
            case AppPermissions.INITIAL_PERMISSIONS_REQUEST:
            case FilePicker.FILEPICKER_REQUESTCODE:
            case QRCode.SCAN_REQUESTCODE:
                this.fromIntent = true;
                break;
        }
    }

    /**
     * The dismiss listener calls this after a successful dialog. Stamping lastActivityTime makes
     * needsAuthentification false again, and the idle thread then watches for the next timeout;
     * overrides must call super to keep both.
     */
    @CallSuper
    public void onAuthenticationSucceeded() {
        lastActivityTime = System.currentTimeMillis();
        this.startIdleTest();
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes every configuration change to EventBus subscribers after the framework has
        // applied it.
        EventBus.getDefault().post(new OnConfigurationChangedEvent());
    }

    /**
     * Reads back what onSaveInstanceState wrote, under the same keys, before calling
     * super.onCreate. The profile list is loaded first because the saved user is looked up by UUID
     * in it.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        this.resumed = false;
        this.paused = false;
        // Created before the exit check, so onStart can hand it to the HomeWatcher even for an
        // activity that is only exiting.
        this.homePressListener = new HomePressListener(this);
        final Intent curIntent = this.getIntent();
        // For a relaunch from exit() only the framework's onCreate runs; profiles, saved state and
        // device info are skipped, which leaves mobileDevice null.
        if (curIntent != null && curIntent.hasExtra("ACTIVITYEXIT")) {
            super.onCreate(savedInstanceState);
            return;
        }

        if (!ProfilesManager.IsLoaded()) {
            ProfilesManager.Load(this.getApplicationContext());
        }

        if (savedInstanceState != null) {
            DebugUtil.LogFields(savedInstanceState, "STATE!");
            final String strBackstack = savedInstanceState.getString("BACKSTACK");
            if (strBackstack != null) {
                final SafeSerializer<BackStackList> serializer = new SafeSerializer<>();
                this.backstack = serializer.deserializeFromString((strBackstack));
                ApplicationContextProvider.IsDebugable();
            }
            this.fullscreenRequested = savedInstanceState.getBoolean("FULLSCREEN_REQUESTED", false);
            final String uUIDStr = savedInstanceState.getString("ACTIVEUSER");
            // The saved profile must still exist and be in the manager's list; then it becomes the
            // active profile and the temporary credentials and firmware are restored. A malformed
            // UUID string makes UUID.fromString throw IllegalArgumentException.
            if (!StringUtil.IsNullOrEmpty(uUIDStr)) {
                UserProfile savedUser = ProfilesManager.GetByUId(UUID.fromString(uUIDStr));
                if (savedUser != null) {
                    // Set as soon as the profile is found by UUID, even if indexOf below then
                    // fails to find it in the list.
                    this.loginNeeded = true;
                    final int userIndex = ProfilesManager.GetInstance().indexOf(savedUser);
                    if (userIndex != -1) {
                        ProfilesManager.SetActiveProfile(userIndex);
                        final String username = savedInstanceState.getString("ACTIVEUSER_USERNAME");
                        if (!StringUtil.IsNullOrEmpty(username)) {
                            ProfilesManager.SetTempUser(username);
                        }
                        // The password was stored through CipherUtil.EncryptString in
                        // onSaveInstanceState; an empty decrypted result leaves the temporary
                        // password untouched.
                        final String password = CipherUtil.DecryptString(savedInstanceState.getString("ACTIVEUSER_PASSWORD"));
                        if (!StringUtil.IsNullOrEmpty(password)) {
                            ProfilesManager.SetTempPass(password);
                        }
                        final Serializable firmware = savedInstanceState.getSerializable("ACTIVEUSER_FIRMWARE");
                        // instanceof also rejects null, so state saved without firmware skips this
                        // block.
                        if (firmware instanceof FirmwareVersion) {
                            final FirmwareVersion version = (FirmwareVersion) firmware;
                            (new StringBuilder("Firmware found: ")).append(version.toString());
                            ProfilesManager.GetActiveUser();
                            ProfilesManager.SetFirmwareVersion(version);
                        }
                    }
                }
            }
        } else {
            this.loginNeeded = false;
        }
        super.onCreate(savedInstanceState);
        this.initDeviceInfo();
    }

    /**
     * Releases the home listener and the rate callback and clears the cached view references.
     * After this, redraw events find no view and onToastEvent resets toastShowing instead of
     * showing anything.
     */
    @Override
    public void onDestroy() {
        if (this.homePressListener != null) {
            this.homePressListener.dispose();
            this.homePressListener = null;
        }
        if (this.rootView != null) {
            this.rootView.clear();
            this.rootView = null;
        }
        if (this.toastView != null) {
            this.toastView.clear();
            this.toastView = null;
        }
        if (this.redrawView != null) {
            this.redrawView.clear();
            this.redrawView = null;
        }
        if (this.rateLayout != null) {
            this.rateLayout.clear();
            this.rateLayout = null;
        }
        if (this.rateButtonCallback != null) {
            this.rateButtonCallback.dispose();
            this.rateButtonCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. After the subclass handles the action, the idle thread is
     * started or stopped to match the current authentication setting, so a changed setting takes
     * effect at the next fragment interaction.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onFragmentInteractionEvent(@NonNull final FragmentInteractionEvent event) {
        this.onFragmentInteraction(event.action, event.parameter);
        if (InitialSettings.GetUseAuth()) {
            this.startIdleTest();
        } else {
            this.stopIdleTest();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // An exit intent delivered to a running instance returns right after super, skipping
        // initDeviceInfo and leaving the user-leaving flag as it was.
        if (intent != null && intent.getBooleanExtra("ACTIVITYEXIT", false)) {
            return;
        }
        this.initDeviceInfo();
    }

    /**
     * true locks the orientation and clears fullscreenRequested; false unlocks it and sets
     * fullscreenRequested, which onSaveInstanceState carries across recreation.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onOrientationLockEvent(@NonNull final OrientationLockEvent event) {

        if (event.value) {
            this.lockScreenOrientation();
            this.fullscreenRequested = false;
        } else {
            this.unlockScreenOrientation();
            this.fullscreenRequested = true;
        }
    }

    /**
     * Releases everything that must not outlive the foreground: queued actions, rate callback,
     * idle thread and any open authentication dialog. paused is set only after super.onPause, and
     * from then on runAction drops new work.
     */
    @Override
    public void onPause() {
        // Queued runnables are disposed here without running; they are not carried over to the
        // next resume.
        synchronized (this.pendingActionsLock) {
            while (this.pendingActions.size() > 0) {
                final Runnable curRunnable = this.pendingActions.remove(0);
                if (curRunnable instanceof Disposable) {
                    ((Disposable) curRunnable).dispose();
                }
            }
        }
        if (this.rateButtonCallback != null) {
            this.rateButtonCallback.dispose();
            this.rateButtonCallback = null;
        }
        this.stopIdleTest();
        // Released before the dialog is dismissed further down, so the dismissal happens after
        // this listener has already been disposed.
        if (this.dismissListener != null) {
            this.dismissListener.dispose();
            this.dismissListener = null;
        }
        if (this.idleTestThread != null) {
            this.idleTestThread.dispose();
            this.idleTestThread = null;
        }
        if (this.authenticationDialog != null) {
            this.authenticationDialog.dismiss();
            this.authenticationDialog = null;
        }
        // Cleared so authentificateUser can show a new dialog after the next resume.
        this.authenticating = false;
        this.fromIntent = false;
        EventBus.getDefault().post(new ActivityPausedEvent());
        super.onPause();
        this.paused = true;
    }

    /**
     * Runs after onResume, when resumed is already true. If onPause disposed the rate callback, a
     * new one is created and bound to the rate buttons with the same button states that
     * showRateLayout sets.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (!this.isFinishing()) {
            if (this.rateButtonCallback == null && this.rateLayout != null) {
                final RelativeLayout rateLayoutParent = this.rateLayout.get();
                if (rateLayoutParent != null) {
                    this.rateButtonCallback = new RateButtonCallback(this);
                    Button btnRateReset = rateLayoutParent.findViewById(R.id.btn_rate_later);
                    if (btnRateReset != null) {
                        btnRateReset.setOnClickListener(this.rateButtonCallback);
                        btnRateReset.setVisibility(View.GONE);
                    }
                    btnRateReset = rateLayoutParent.findViewById(R.id.btn_rate_never);
                    if (btnRateReset != null) {
                        btnRateReset.setOnClickListener(this.rateButtonCallback);
                        btnRateReset.setVisibility(View.GONE);
                    }
                    final ImageButton btnRateYes = rateLayoutParent.findViewById(R.id.btn_rate_yes);
                    if (btnRateYes != null) {
                        btnRateYes.setOnClickListener(this.rateButtonCallback);
                        btnRateYes.setEnabled(true);
                        btnRateYes.setVisibility(View.VISIBLE);
                    }
                    final ImageButton btnRateNo = rateLayoutParent.findViewById(R.id.btn_rate_no);
                    if (btnRateNo != null) {
                        btnRateNo.setOnClickListener(this.rateButtonCallback);
                        btnRateNo.setEnabled(true);
                        btnRateNo.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The idle thread starts only while the session is still valid; an already expired
            // session does not start it here.
            if (InitialSettings.GetUseAuth() && !this.needsAuthentification()) {
                this.startIdleTest();
            }
            // Actions queued before the resume are posted in order; each runs later from the decor
            // view's message queue, not inline here.
            synchronized (this.pendingActionsLock) {
                while (this.pendingActions.size() > 0) {
                    final Runnable curRunnable = this.pendingActions.remove(0);
                    if (curRunnable != null) {
                        this.postSafe(curRunnable);
                    }
                }
            }
        }
    }

    /**
     * Switching the placeholder to VISIBLE and then to GONE leaves it hidden, but both visibility
     * changes go through the view, which requests a new layout pass.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onRedrawEvent(@NonNull final RedrawEvent event) {
        final View curRedrawView = this.redrawView != null ? this.redrawView.get() : null;
        if (curRedrawView != null) {
            curRedrawView.setVisibility(View.VISIBLE);
            curRedrawView.setVisibility(View.GONE);
        }
    }

    /**
     * Second half of the exit sequence: the launcher instance relaunched by exit() removes the
     * marker so it is not seen again, then finishes itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        this.paused = false;
        final Intent curIntent = this.getIntent();
        if (curIntent != null && curIntent.hasExtra("ACTIVITYEXIT")) {
            if (!this.isFinishing()) {
                curIntent.removeExtra("ACTIVITYEXIT");
                this.finish();
            }
        }
    }

    /**
     * The back stack is always saved, since getBackstack creates an empty one if needed. User keys
     * are written only while logged in with an active profile, and onCreate reads them back under
     * the same names.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        final SafeSerializer<BackStackList> serializer = new SafeSerializer<>();
        outState.putString("BACKSTACK", serializer.serializeToString(this.getBackstack()));
        outState.putBoolean("FULLSCREEN_REQUESTED", this.fullscreenRequested);
        final UserProfile curUser = ProfilesManager.GetActiveUser();
        if (ProfilesManager.IsLoggedIn() && curUser != null) {
            outState.putString("ACTIVEUSER", curUser.getUId().toString());
            outState.putString("ACTIVEUSER_USERNAME", ProfilesManager.GetUser());
            outState.putString("ACTIVEUSER_PASSWORD", CipherUtil.EncryptString(ProfilesManager.GetPass()));
            if (curUser.getFirmwareVersion() != null) {
                outState.putSerializable("ACTIVEUSER_FIRMWARE", curUser.getFirmwareVersion());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Profiles are loaded here too if onCreate did not load them. Both flags are false from here
     * until onResume, so runAction queues work. A new HomeWatcher is created on each start and
     * disposed in onStop.
     */
    @Override
    public void onStart() {
        if (!ProfilesManager.IsLoaded()) {
            ProfilesManager.Load(this.getApplicationContext());
        }
        this.resumed = false;
        this.paused = false;
        super.onStart();
        this.homeWatcher = new HomeWatcher(this);
        this.homeWatcher.setHomePressedListener(this.homePressListener);
    }

    @Override
    public void onStop() {
        if (this.homeWatcher != null) {
            this.homeWatcher.dispose();
            this.homeWatcher = null;
        }
        super.onStop();
    }

    /**
     * Shows one message at a time under toastsLock. If something is already showing, non-rate
     * events are queued unless equal to the last queued one, and a visible rate layout is
     * collapsed so the queue moves on. Otherwise a rate event expands the rate layout and any
     * other event fills the toast view. Example: A shows, B is queued, a second B is dropped as a
     * repeat of the last entry, and after A collapses ReshowRunnable shows B.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onToastEvent(@NonNull final ToastEvent event) {
        synchronized (toastsLock) {
            if (toastShowing.getAndSet(true)) {
                // Rate events are not queued; ReshowRunnable offers the rate layout only from
                // EventBus's sticky ToastEvent once the queue is empty.
                if (event.getToastType() != ToastEvent.Type.Rate && (pendingToasts.size() == 0 || !event.equals(pendingToasts.get(pendingToasts.size() - 1)))) {
                    pendingToasts.add(event);
                }
                // getAndSet(false) lets only one caller collapse the rate layout; the collapse
                // then continues with ReshowRunnable for the next queued toast.
                if (rateLayoutShown.getAndSet(false)) {
                    final RelativeLayout parentLayout = this.rateLayout != null ? this.rateLayout.get() : null;
                    final CustomTextView txtToast = this.toastView != null ? this.toastView.get() : null;
                    if (parentLayout != null && txtToast != null) {
                        ViewUtil.CollapseView(parentLayout, new ReshowRunnable(txtToast));
                    }
                }
            } else {
                if (this.showRateLayout(event)) {
                    rateLayoutShown.set(true);
                } else {
                    final CustomTextView txtToast = this.toastView != null ? this.toastView.get() : null;
                    if (txtToast != null) {
                        final int iconToUse = event.getToastType() == ToastEvent.Type.Info ? R.drawable.icon_info : R.drawable.icon_attention;
                        txtToast.setCompoundDrawablesWithIntrinsicBounds(iconToUse, 0, 0, 0);
                        txtToast.setText(event.getToastString());
                        // The invoker schedules the collapse, and the chain ends in
                        // ReshowRunnable, which shows the next queued toast or clears
                        // toastShowing.
                        ViewUtil.ExpandView(txtToast, new CollapseToastInvoker(txtToast));
                    } else {
                        // Nothing shows here (no toast view, as after onDestroy), so no chain
                        // will clear the flag.
                        toastShowing.set(false);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the time only while the session is still valid; once the idle limit has passed,
     * touching the screen does not extend the session and authentication is still required.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!this.needsAuthentification()) {
            lastActivityTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Runs before super and sets the user-leaving flag that initDeviceInfo clears again.
        this.dispatchUserLeaveHint();
        super.onUserLeaveHint();
    }

    /**
     * Posts to the decor view so the task runs on the UI thread after the current message, through
     * runSafely. With no window the task is neither run nor disposed.
     */
    public final void postSafe(final Runnable runnable) {
        final Window window = this.getWindow();
        if (window != null) {
            //noinspection AnonymousInnerClassMayBeStatic
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.runSafely(runnable);
                }
            });
        }
    }

    /**
     * delay is in milliseconds, and the task runs on the main looper through runSafelyDelayed;
     * with no window nothing is scheduled.
     */
    public final void postSafeDelayed(final Runnable runnable, final int delay) {
        final Window window = this.getWindow();
        if (window != null) {
            window.getDecorView();
            final Handler handler = new Handler(Looper.getMainLooper());
            //noinspection AnonymousInnerClassMayBeStatic
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.runSafelyDelayed(runnable);
                }
            }, delay);
        }
    }

    /**
     * Unlike exit, it adds no exit marker and does not finish this activity; the launcher activity
     * is brought to the front with CLEAR_TOP.
     */
    public void restart() {
        this.restarting = true;
        Intent intent = this.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        this.getBaseContext().getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

    /**
     * Null tasks are ignored. While paused the task is dropped and not even disposed; once resumed
     * it is posted at once; between onCreate or onStart and onResume it is queued for
     * onPostResume.
     */
    public final void runAction(final Runnable runnable) {
        if (runnable != null && !this.paused) {
            if (this.resumed) {
                this.postSafe(runnable);
            } else {
                this.pendingActions.add(runnable);
            }
        }
    }

    /**
     * Use this instead of the one-argument form for toasts, rate prompts and redraws to work: it
     * caches weak references to the root view and to the views with ids txtToast, redrawView and
     * rate. If present, txtToast must be a CustomTextView and rate a RelativeLayout, or the casts
     * throw ClassCastException; missing views just leave null inside the references.
     */
    public void setContentView(@LayoutRes final int layoutResID, @IdRes final int rootID) {
        super.setContentView(layoutResID);
        this.rootView = new WeakReference<>(this.findViewById(rootID));
        this.toastView = new WeakReference<CustomTextView>((CustomTextView) this.findViewById(R.id.txtToast));
        this.redrawView = new WeakReference<>(this.findViewById(R.id.redrawView));
        this.rateLayout = new WeakReference<>((RelativeLayout) this.findViewById(R.id.rate));
    }

    /**
     * true forces portrait on any device. false unlocks only on non-phones; on phones the current
     * orientation request stays in place.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setForcePortrait(final boolean value) {
        this.forcePortraitRequested = value;
        if (this.forcePortraitRequested) {
            this.forcePortrait();
        } else if (!this.mobileDevice) {
            this.unlockScreenOrientation();
        }
    }

    /**
     * Phones always become unspecified. Other devices stay in portrait if setForcePortrait(true)
     * was requested, and become unspecified otherwise.
     */
    public void unlockScreenOrientation() {
        if (this.mobileDevice) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (this.forcePortraitRequested) {
            this.forcePortrait();
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The phone or tablet decision is made once per instance, from ViewUtil's screen size in
     * inches. Every call, including later ones, resets LupusFragment's user-leaving flag to false.
     */
    public final void initDeviceInfo() {
        if (this.mobileDevice == null) {
            final PointF deviceSizeInch = ViewUtil.GetDeviceSizeInInches(this);
            final double screenSize = ViewUtil.GetScreenSizeInInches(this);
            this.mobileDevice = ViewUtil.IsMobile(screenSize);
            final Size screenSizePx = ViewUtil.GetScreenSizeInPixels(this);
            final float horizontalDP = ViewUtil.PxToDp(this, screenSizePx.getWidth());
            final float verticalDP = ViewUtil.PxToDp(this, screenSizePx.getHeight());
            final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            String.format(Locale.ROOT, "Device is %.2f\" %s with %.2f\" x %.2f\" (%dx%d px) using %.1fx%.1fdp [XDPI=%.0f, YDPI=%.0f]",
                    (float) screenSize, this.mobileDevice ? "Phone" : "Tablet",
                    deviceSizeInch.x, deviceSizeInch.y, screenSizePx.getWidth(), screenSizePx.getHeight(),
                    horizontalDP, verticalDP, metrics.xdpi, metrics.ydpi
            );
        }
        LupusFragment.SetUserLeaving(false);
    }

    /**
     * Shows at most one authentication dialog: nothing happens while one is pending or the
     * activity is finishing or destroyed. Any previous dialog and listener are released before a
     * new dialog is built, password-only when forcePasswordUse is set and following the settings
     * otherwise. If building or showing it throws IllegalStateException, authenticating is reset
     * so a later call can try again.
     */
    public void authentificateUser(final boolean forcePasswordUse) {
        if (!this.isAuthenticating() && !this.isFinishing() && !this.isDestroyed()) {
            this.dispatchOnAuthentificationStart();
            this.authenticating = true;
            try {
                if (this.authenticationDialog != null) {
                    this.authenticationDialog.dismiss();
                    this.authenticationDialog = null;
                }
                if (this.dismissListener != null) {
                    this.dismissListener.dispose();
                    this.dismissListener = null;
                }
                if (forcePasswordUse) {
                    this.authenticationDialog = new AuthenticationDialog(this, AuthenticationDialog.UsePasswordOrFingerprint.FORCEONLYPASSWORD, false);
                } else {
                    this.authenticationDialog = new AuthenticationDialog(this, AuthenticationDialog.UsePasswordOrFingerprint.USESETTINGS, false);
                }
                this.dismissListener = new AuthentificationDialogDismissListener(this, forcePasswordUse);
                this.authenticationDialog.setOnDismissListener(this.dismissListener);
                this.authenticationDialog.show();
            } catch (IllegalStateException ignored) {
                this.authenticating = false;
            }
        }
    }

    /**
     * Hook that runs before the dialog is built; empty by default.
     */
    public void dispatchOnAuthentificationStart() {
    }

    /**
     * Overrides must call super, or LupusFragment's user-leaving flag is not set.
     */
    @CallSuper
    public void dispatchUserLeaveHint() {
        LupusFragment.SetUserLeaving(true);
    }

    public void forceLandscape() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void forcePortrait() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    /**
     * Null before setContentView(int, int), after onDestroy, or once the view has been garbage
     * collected.
     */
    public View getRootView() {
        return this.rootView != null ? this.rootView.get() : null;
    }

    public final boolean isAuthenticating() {
        return this.authenticating;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean isForcePortrait() {
        return this.forcePortraitRequested;
    }

    public boolean isFromIntent() {
        return this.fromIntent;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean isFullscreenRequested() {
        return this.fullscreenRequested;
    }

    @SuppressWarnings("unused")
    public boolean isLandscape() {
        return !this.isPortrait();
    }

    public boolean isLoginNeeded() {
        return this.loginNeeded;
    }

    /**
     * Treats a device that has not been measured yet as a phone.
     */
    public boolean isMobile() {
        return MiscUtil.GetValueOrDefault(this.mobileDevice, Boolean.TRUE);
    }

    public boolean isRestarting() {
        return this.restarting;
    }

    /**
     * Any requested orientation other than UNSPECIFIED counts as locked, including the portrait
     * and landscape set by forcePortrait and forceLandscape.
     */
    @SuppressWarnings("unused")
    public boolean isScreenOrientationLocked() {
        return this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public abstract void onFragmentInteraction(String action);

    @Override
    public abstract void onFragmentInteraction(String action, String parameter);

    /**
     * HomePressListener calls this and ignores the returned value.
     */
    @Override
    public boolean onHomeKeyPressed() {
        return false;
    }

    public void resetLoginNeeded() {
        this.loginNeeded = false;
    }

    /**
     * Holds the activity weakly. On dismiss it clears authenticating, then either completes the
     * login or shows the dialog again with the same password mode, so the prompt returns until the
     * dialog reports success.
     */
    public static class AuthentificationDialogDismissListener extends WeakOnDialogDismissListener<BaseActivity> {
        public final boolean forcePassword;

        public AuthentificationDialogDismissListener(final BaseActivity forActivity, final boolean forcePassword) {
            super(forActivity);
            this.forcePassword = forcePassword;
        }

        @Override
        public void onDismiss(@Nullable final BaseActivity baseActivity, @NonNull final DialogInterface dialog) {
            if (baseActivity != null) {
                BaseActivity.setAuthenticating(baseActivity, false);
                // The field may already be null; in that case the dismissed dialog itself is used
                // when it is an AuthenticationDialog.
                AuthenticationDialog authenticationDialog = BaseActivity.getAuthenticationDialog(baseActivity);
                if (authenticationDialog == null && dialog instanceof AuthenticationDialog) {
                    authenticationDialog = (AuthenticationDialog)dialog;
                }
                if (authenticationDialog != null) {
                    if (authenticationDialog.getResult()) {
                        BaseActivity.setAuthenticationDialog(baseActivity, null);
                        baseActivity.onAuthenticationSucceeded();
                    } else {
                        BaseActivity.setAuthenticationDialog(baseActivity, null);
                        baseActivity.authentificateUser(this.forcePassword);
                    }

                } else {
                    // With no dialog to read a result from, the dismissal is treated as a failure
                    // and the prompt is shown again.
                    baseActivity.authentificateUser(this.forcePassword);
                }
            }
        }
    }

    /**
     * Run through runAction after a no, later or never click. It collapses the rate layout and, if
     * the toast view is still there, passes ReshowRunnable along so the next queued toast follows.
     */
    public static class CollapseRateLayoutRunnable extends SelfDisposingWeakRunnable<BaseActivity> {
        public CollapseRateLayoutRunnable(final BaseActivity forActivity) {
            super(forActivity);
        }

        @Override
        public void run(@NonNull final BaseActivity activity) {
            try {
                // getRateLayout returns a raw WeakReference, so the result of get() needs a cast.
                final RelativeLayout curRateLayout = BaseActivity.getRateLayout(activity) != null ? (RelativeLayout) BaseActivity.getRateLayout(activity).get() : null;
                if (curRateLayout != null) {
                    final CustomTextView txtToast = BaseActivity.getToastView(activity) != null ? (CustomTextView) BaseActivity.getToastView(activity).get() : null;
                    ViewUtil.CollapseView(curRateLayout, txtToast != null ? new ReshowRunnable(txtToast) : null);
                }
            } catch (final IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click listener for the four rate buttons, and also the Runnable that starts the rating flow
     * after a yes; holds the activity weakly.
     */
    public static class RateButtonCallback extends WeakOnClickListener<BaseActivity> implements Runnable {
        public RateButtonCallback(final BaseActivity forActivity) {
            super(forActivity);
        }

        public static void collapseRateLayout(@NonNull final BaseActivity activity, @NonNull final View activeButton) {
            // Collapses only when the button sits inside a RelativeLayout. The collapse goes
            // through runAction, so it is dropped while the activity is paused.
            final RelativeLayout parentLayout = ViewUtil.GetParentViewOfType(RelativeLayout.class, activeButton);
            if (parentLayout != null) {
                activity.runAction(new CollapseRateLayoutRunnable(activity));
            }
        }

        public static void resetRateButtons(@NonNull final Activity activity) {
            MiscUtil.UpdateEnabled(activity.findViewById(R.id.btn_rate_yes), false);
            MiscUtil.UpdateEnabled(activity.findViewById(R.id.btn_rate_no), false);
            MiscUtil.UpdateEnabled(activity.findViewById(R.id.btn_rate_yes), false);
            MiscUtil.UpdateEnabled(activity.findViewById(R.id.btn_rate_no), false);
        }

        /**
         * Hides the layout directly rather than through ViewUtil.CollapseView, so no
         * ReshowRunnable follows; onRateYes resets toastShowing itself for that reason.
         */
        public static void hideRateLayout(@NonNull final Activity activity) {
            resetRateButtons(activity);
            MiscUtil.UpdateVisibility(activity.findViewById(R.id.rate), false);
        }

        @Override
        public void onClick(@NonNull final View activeButton, @Nullable final BaseActivity activity) {
            if (activity != null) {
                final int buttonId = activeButton.getId();
                // No is handled the same way as later.
                if (buttonId == R.id.btn_rate_no) {
                    this.onRateLater(activity);
                    collapseRateLayout(activity, activeButton);
                } else if (buttonId == R.id.btn_rate_yes) {
                    this.onRateYes(activity);
                } else if (buttonId == R.id.btn_rate_later) {
                    this.onRateLater(activity);
                    collapseRateLayout(activity, activeButton);
                } else if (buttonId == R.id.btn_rate_never) {
                    this.onRateNever(activity);
                    collapseRateLayout(activity, activeButton);
                }
            }
        }

        /**
         * Removes the sticky ToastEvent so ReshowRunnable does not offer the rate layout again,
         * records the choice through Rating, disables the yes and no buttons and clears
         * rateLayoutShown; onClick then collapses the layout.
         */
        public final void onRateLater(@NonNull final BaseActivity activity) {
            EventBus.getDefault().removeStickyEvent(ToastEvent.class);
            Rating.RateLater(activity);
            resetRateButtons(activity);
            rateLayoutShown.set(false);
        }

        public final void onRateNever(@NonNull final BaseActivity activity) {
            EventBus.getDefault().removeStickyEvent(ToastEvent.class);
            Rating.StopRateDialog(activity);
            resetRateButtons(activity);
            rateLayoutShown.set(false);
        }

        /**
         * Clears both flags because the layout is hidden directly instead of collapsed, then posts
         * this object so Rating.Rate runs after the click, on the UI thread.
         */
        public final void onRateYes(@NonNull final BaseActivity activity) {
            EventBus.getDefault().removeStickyEvent(ToastEvent.class);
            hideRateLayout(activity);
            rateLayoutShown.set(false);
            toastShowing.set(false);
            activity.postSafe(this);
        }

        @Override
        public void run() {
            // getReference returns null once the activity is gone, and then nothing happens.
            final Activity activity = this.getReference();
            if (activity != null) {
                Rating.Rate(activity);
            }
        }
    }

    /**
     * Handed to ExpandView with the toast. When run, it schedules CollapseRunnable on the toast
     * view 3000 ms later, which sets how long each toast stays visible.
     */
    public static class CollapseToastInvoker extends SelfDisposingWeakRunnable<CustomTextView> {
        public CollapseToastInvoker(final CustomTextView forToastView) {
            super(forToastView);
        }

        @Override
        public void run(@NonNull final CustomTextView toastView) {
            try {
                toastView.postDelayed(new CollapseRunnable(toastView), 3000);
            } catch (final IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collapses the toast and passes ReshowRunnable along, so the chain goes on.
     */
    public static class CollapseRunnable extends SelfDisposingWeakRunnable<CustomTextView> {
        public CollapseRunnable(final CustomTextView forToastView) {
            super(forToastView);
        }

        @Override
        public void run(@NonNull final CustomTextView toastView) {
            try {
                ViewUtil.CollapseView(toastView, new ReshowRunnable(toastView));
            } catch (final IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last link of the toast chain, run under toastsLock. With queued toasts it shows the oldest
     * and restarts the chain. With an empty queue it offers the sticky ToastEvent as a rate layout
     * when the toast's context is a BaseActivity, and with no sticky event it clears toastShowing
     * so the next onToastEvent shows at once.
     */
    public static class ReshowRunnable extends SelfDisposingWeakRunnable<CustomTextView> {
        public ReshowRunnable(final CustomTextView forToastView) {
            super(forToastView);
        }

        @Override
        public void run(@NonNull final CustomTextView toastView) {
            synchronized (toastsLock) {
                if (pendingToasts.size() == 0) {
                    final ToastEvent stickyEvent = EventBus.getDefault().getStickyEvent(ToastEvent.class);
                    if (stickyEvent != null) {
                        final Context context = toastView.getContext();
                        if (context instanceof BaseActivity) {
                            final BaseActivity activity = (BaseActivity) context;
                            if (BaseActivity.showRateToast(activity, stickyEvent)) {
                                rateLayoutShown.set(true);
                            }
                        }
                    } else {
                        toastShowing.set(false);
                    }
                } else {
                    final ToastEvent queuedEvent = pendingToasts.remove(0);
                    try {
                        final int iconToUse = queuedEvent.getToastType() == ToastEvent.Type.Info ? R.drawable.icon_info : R.drawable.icon_attention;
                        toastView.setCompoundDrawablesWithIntrinsicBounds(iconToUse, 0, 0, 0);
                        toastView.setText(queuedEvent.getToastString());
                        ViewUtil.ExpandView(toastView, new CollapseToastInvoker(toastView));
                    } catch (final IllegalStateException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Background loop that wakes about every two seconds and, when the activity needs
     * authentication again, asks it on the UI thread to show the dialog. It holds the activity
     * only weakly, so it does not keep a finished activity reachable.
     */
    public static class IdleTestThread extends StoppableThread implements Disposable {
        public WeakReference<BaseActivity> activityRef;

        public IdleTestThread(final BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.setName(IdleTestThread.class.getSimpleName());
        }

        @Override
        public void dispose() {
            this.stopThread();
            if (this.activityRef != null) {
                this.activityRef.clear();
                this.activityRef = null;
            }
        }

        public final BaseActivity getActivity() {
            return (this.activityRef == null) ? null : this.activityRef.get();
        }

        @Override
        public void run() {
            while (this.isRunning()) {
                // Two one-second sleeps with a running check between them, so stopThread takes
                // effect within about one second instead of two.
                for (int i = 0; i < 2 && this.isRunning(); ++i) {
                    SystemClock.sleep(1000L);
                }
                final BaseActivity activity = this.getActivity();
                // Posts again on every cycle while the session stays expired; authentificateUser's
                // own guard keeps a second dialog from opening while the first is pending.
                if (this.isRunning() && activity != null && !activity.isFinishing() && activity.needsAuthentification()) {
                    activity.runOnUiThread(new SelfDisposingWeakRunnable<BaseActivity>(activity) {
                        @Override
                        public void run(@NonNull final BaseActivity activity) {
                            activity.authentificateUser();
                        }
                    });
                }
            }
            // After the loop ends, StoppableThread's run executes and dispose drops the activity
            // reference.
            super.run();
            this.dispose();
        }
    }

    /**
     * Forwards home presses from HomeWatcher to the listener held through DisposableCallback and
     * ignores long presses; onDestroy disposes it.
     */
    public static class HomePressListener extends DisposableCallback<FragmentInteraction.OnHomeKeyListener> implements HomeWatcher.OnHomePressedListener {
        public HomePressListener(FragmentInteraction.OnHomeKeyListener reference) {
            super(reference);
        }

        @Override
        public void onHomeLongPressed() {
        }

        @Override
        public void onHomePressed() {
            FragmentInteraction.OnHomeKeyListener listener = this.getReference();
            if (listener != null) {
                listener.onHomeKeyPressed();
            }
        }
    }

    /**
     * False when no back stack has been created yet, as well as when it is empty.
     */
    @Override
    public boolean canGoBack() {
        return this.backstack != null && !this.backstack.isEmpty();
    }

    /**
     * Static accessors through which the nested static classes reach instance state via an
     * explicit activity parameter.
     */
    public static AuthenticationDialog getAuthenticationDialog(BaseActivity activity) {
        return activity.authenticationDialog;
    }

    public static WeakReference getRateLayout(BaseActivity activity) {
        return activity.rateLayout;
    }

    public static WeakReference getToastView(BaseActivity activity) {
        return activity.toastView;
    }

    public static void setAuthenticationDialog(BaseActivity activity, AuthenticationDialog authenticationDialog) {
        activity.authenticationDialog = authenticationDialog;
    }

    public static void setAuthenticating(BaseActivity activity, boolean authenticating) {
        activity.authenticating = authenticating;
    }

    public static boolean showRateToast(BaseActivity activity, ToastEvent event) {
        return activity.showRateLayout(event);
    }

    public static AtomicBoolean getRateLayoutShown() {
        return rateLayoutShown;
    }

    public static AtomicBoolean getToastShowing() {
        return toastShowing;
    }

    public static LockableList getPendingToasts() {
        return pendingToasts;
    }

    public static Object getToastsLock() {
        return toastsLock;
    }
}
