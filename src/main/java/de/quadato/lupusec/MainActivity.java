/*
 * Runs the app's single screen, which swaps one content, one dialog and one alarm fragment into
 * the frame_content, frame_dialog and frame_alarm containers and records navigation as named
 * actions on the inherited backstack. handleIntent turns launch extras into pending profile, alarm
 * and website fields, which onCreate, onStart and onResume then consume to decide whether to log
 * in, rebuild a screen, show an alarm or open a website dialog. Navigation arrives as action
 * strings through onFragmentInteraction, which dispatches to methods that first update the
 * backstack and then replace the fragment on the UI thread. Nested helpers handle certificate
 * prompts, a delayed rating prompt, token checks and holding back the first draw.
 */
package de.quadato.lupusec;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.BaseActivity;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.InitialSettings;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.ConnectionModeChangedEvent;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.ssl.DynamicPinningCallback;
import de.quadato.common.dialogs.CertificateDialog;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.events.AuthentificateUserEvent;
import de.quadato.common.events.BackKeyPressedEvent;
import de.quadato.common.events.CloseAlarmEvent;
import de.quadato.common.events.CloseDialogEvent;
import de.quadato.common.events.GcmAlarmEvent;
import de.quadato.common.events.ProfileLoginEvent;
import de.quadato.common.events.ProfileLogoutEvent;
import de.quadato.common.events.ShowDialogEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.events.WakeLockChangedEvent;
import de.quadato.common.events.XTRebootEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.rating.Rating;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Awaiter;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.OrientationProvider;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.Sha1;
import de.quadato.common.types.Size;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.WakeLock;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.AppConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.datetimepicker.DateTimePicker;
import de.quadato.common.widget.armstate.ArmStateWidgetProviderBase;
import de.quadato.common.wizard.WizardFragment;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapterevents.ArmStateChangedEvent;
import de.quadato.lupusec.dialogs.AlarmDialog;
import de.quadato.lupusec.dialogs.ReceiveImportantPushDisclaimerFragment;
import de.quadato.lupusec.dialogs.ReleaseNotesDialogFragment;
import de.quadato.lupusec.dialogs.WebsiteDialogFragment;
import de.quadato.lupusec.dialogs.XTRebootDialog;
import de.quadato.lupusec.fragments.DdnsWebFragment;
import de.quadato.lupusec.fragments.LoginFragment;
import de.quadato.lupusec.fragments.NewProfileFragment;
import de.quadato.lupusec.fragments.SetupFragment;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragment;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;
import de.quadato.lupusec.fragments.wizard.SetupWizardFragment;
import de.quadato.lupusec.fragments.xt.SetDdnsPortFragment;
import de.quadato.lupusec.types.ReleaseVersion;

import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the orientation, backstack, fragment, authentication and focus provider for the hosted
 * fragments, and as the connection-loss listener that onCreate registers with NetworkUtil.
 */
public class MainActivity
    extends BaseActivity
    implements OrientationProvider,
               FragmentInteraction.BackstackProvider,
    FragmentInteraction.FragmentProvider,
    FragmentInteraction.AuthenticationProvider,
    FragmentInteraction.FocusProvider,
    NetworkUtil.OnConnectionLostListener {
    public static final String TAG = "MainActivity";

    /**
     * Created in onCreate and disposed in onDestroy. It is acquired or released to match the
     * active app config's keep-screen-on setting, released on every pause and on profile logout,
     * and toggled directly by WakeLockChangedEvent.
     */
    public WakeLock wakeLock;
    /**
     * Fragment currently in frame_content, or null until the first replace has committed.
     * onResume, onStart and onAuthenticationSucceeded read null as "nothing shown yet" and then
     * log in or replay the current backstack entry.
     */
    public LupusFragment contentFragment;
    /**
     * Typed as Fragment because an alarm is either placed in frame_alarm or shown as an
     * AlarmDialog window. showAlarm sets it before posting the show, so isAlarmShowing is true at
     * once and a second alarm is dropped until closeAlarm clears it.
     */
    public Fragment alarmFragment;
    /**
     * Single dialog slot: showDialog refuses while this is non-null, and only closeDialog or a
     * failed commit clears it.
     */
    public LupusFragment dialogFragment;
    /**
     * Profile index from a launch intent that differs from the active profile. While it is set,
     * onCreate builds no initial backstack; onStart logs into that profile and clears the field.
     */
    public Integer pendingProfileIndex = null;
    /**
     * Alarm extras taken from the last intent. onResume shows them and clears the field, and then
     * skips release notes and rating on that resume.
     */
    public Bundle pendingAlarmBundle = null;
    /**
     * URL from website extras. onCreate and onNewIntent switch runsWebsite on when it is non-null,
     * and onResume passes it to the website dialog.
     */
    public String pendingWebsiteUrl = null;
    /**
     * Each of onCreate, onPostCreate, onStart and onResume installs a callback when this is null.
     * onStop removes and disposes it, so after a restart onStart creates a fresh one.
     */
    public CertificateContinuationCallback certificateCallback;
    /**
     * These flags record which screen showed when state was saved. onCreate and
     * onRestoreInstanceState read them back, and onStart uses them to rebuild the backstack when
     * nobody is logged in.
     */
    public boolean runsProfileList = false;
    public boolean runsWizard = false;
    public boolean runsNewProfile = false;
    public boolean runsSetup = false;
    /**
     * While set, onStart and onResume skip normal navigation and the back key closes the website
     * dialog instead of navigating.
     */
    public boolean runsWebsite = false;
    /**
     * True only when the website URL came with the launching intent in onCreate. onNewIntent sets
     * it false because content already exists behind the dialog, so back then returns to that
     * content instead of exiting.
     */
    public boolean exitOnBack = false;
    /**
     * Kept so that authentication start, logout and pause events can cancel a pending rating
     * prompt. The task clears this field itself when cancelled.
     */
    public RatingTask ratingTask;
    /**
     * Kept so onPause can cancel a token check whose success callback would start sensor polling.
     * The task clears this field after it runs or when cancelled.
     */
    public RetrieveTokenTask retrieveTokenTask;
    /**
     * Lazily computed by isDefaultLandscape and then reused. It is null until the first call.
     */
    public Boolean defaultLandscape;

    /* ON-EVENT-METHODS */

    @Override
    public void onNewIntent(Intent intent) {
        // handleIntent replaces the activity's intent and refreshes all three pending fields.
        // Because content already exists, a website opened this way leaves exitOnBack false, so
        // back returns to the app.
        super.onNewIntent(intent);
        handleIntent(intent);

        if (this.pendingWebsiteUrl != null) {
            this.runsWebsite = true;
            this.exitOnBack = false;
        }
        // onStart or onResume may already have registered this subscriber, and EventBus throws
        // when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        // The certificate callback is also installed in onPostCreate, onStart and onResume
        // whenever it is missing. onStop removes it, so the later hooks recreate it after the
        // activity comes back from stopped.
        if (certificateCallback == null) {
            certificateCallback = new CertificateContinuationCallback(this);
            CertificatePinningProvider.SetDynamicPinningCallback(certificateCallback);
        }

        super.onCreate(savedInstanceState);
        // An exit launch only finishes in onResume, as in BaseActivity.onCreate.
        if (this.getIntent() != null && this.getIntent().hasExtra("ACTIVITYEXIT")) {
            return;
        }

        // Receivers are switched to enabled at runtime unless the user disabled them; see
        // enableReceiver.
        enableReceiver(RebootReceiver.class);
        enableReceiver(ArmStateWidgetProviderBase.AutomaticWidgetUpdateReceiver.class);
        TestFairyInstaller.installTestFairy(this);

        if (!isFullscreenRequested() && isMobile()) {
            // Lock screen orientation on mobile devices
            lockScreenOrientation();
        }

        // The lock is only created here. updateWakeLock acquires it later, once an app config is
        // active.
        this.wakeLock = new WakeLock(this);
        // On connection loss only a flag is set in MiscUtil. onResume later starts
        // MiscUtil.VerifyConnectionError asynchronously.
        NetworkUtil.SetOnConnectionLostListener(this);

        // Window features must be requested before setContentView further down, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fills pendingProfileIndex, pendingAlarmBundle and pendingWebsiteUrl before any of them
        // is read below.
        handleIntent(this.getIntent());

        // A website requested by the launching intent has nothing behind it, so back exits the
        // app.
        if (this.pendingWebsiteUrl != null) {
            this.runsWebsite = true;
            this.exitOnBack = true;
        }

        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // On API 28 and up the activity turns the screen on when it comes to the front.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                setTurnScreenOn(true);
        }

        // Runs only on a fresh start without a requested profile switch. A website launch gets a
        // Blank placeholder entry, which onKeyDown removes again. A logged-in user starts at the
        // device type's initial action or at the profile list. With nobody logged in the backstack
        // stays empty, and onStart fills it.
        if (savedInstanceState == null && this.pendingProfileIndex == null) {
            if (this.runsWebsite) {
                getBackstack().add(new BackStackEntry("Blank"));
            } else if (ProfilesManager.IsLoggedIn()) {
                Profile profile = ProfilesManager.GetActiveUser();
                if (profile != null) {
                    String action = ModuleLoader.GetInitialFragmentInteraction(profile.getDeviceType());
                    if (action != null) {
                        getBackstack().add(new BackStackEntry(action, ""));
                    } else {
                        getBackstack().add(new BackStackEntry("GotoProfileList", ""));
                    }
                }
            }
        }

        // Non-SDK API use is permitted only while the action bar is hidden. The finally block
        // restores the previous VM policy even if hiding throws, so the relaxed policy does not
        // outlive this call.
        StrictMode.VmPolicy oldPolicy = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            oldPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().permitNonSdkApiUsage().build());
        }
        try {

            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        } finally {
            if (oldPolicy != null) {
                StrictMode.setVmPolicy(oldPolicy);
            }
        }

        // Saved flags override the runsWebsite and exitOnBack values that the intent produced
        // above.
        if (savedInstanceState != null) {
            this.runsWizard = savedInstanceState.getBoolean("WIZARD", false);
            this.runsProfileList = savedInstanceState.getBoolean("PROFILELIST", false);
            this.runsNewProfile = savedInstanceState.getBoolean("NEWPROFILE", false);
            this.runsSetup = savedInstanceState.getBoolean("SETUP", false);
            this.runsWebsite = savedInstanceState.getBoolean("WEB", false);
            this.exitOnBack = savedInstanceState.getBoolean("EXIT", false);
        }

        Intent intent = getIntent();
        // A restart intent can set the profile-list flag whatever the saved state says.
        if (intent != null && intent.hasExtra("RESTARTONLYPROFILELIST")) {
            this.runsProfileList = intent.getBooleanExtra("RESTARTONLYPROFILELIST", false);
        }

        setContentView(R.layout.activity_main, R.id.fullscreen_content);

        // Only above API 30: PreDrawListener holds back drawing until profiles are loaded and a
        // fragment is shown.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            View content = findViewById(android.R.id.content);
            if (content != null)
            {
                content.getViewTreeObserver().addOnPreDrawListener(new MainActivity.PreDrawListener(this));
            }
        }

        if (MiscUtil.IsLupus()) {

            // The Rating configuration values are passed unchanged. Debug and beta builds reset
            // the stored rating state on every create, so the prompt conditions start over.
            Rating.Config config = new Rating.Config(14, 50);
            config.setTitle(R.string.rating_title);
            config.setMessage(R.string.rating_message);
            Rating.init(config);
            Rating.onCreate(this);
            if (ReleaseConfig.DEBUG || ReleaseConfig.BETA) {
                Rating.Reset(this);
            }
        }

        // Runs after setContentView, so the generated ids cover the inflated layout.
        ViewUtil.AutoGenerateViewIds(this.getRootView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Flags are recomputed from the fragment classes actually shown, not taken from the
        // fields. getClass().equals compares exact classes, so a subclass of one of these
        // fragments does not set its flag, and any other screen records all four flags as false.
        Class<?> fragmentClazz = this.contentFragment == null ? null : this.contentFragment.getClass();
        this.runsProfileList = fragmentClazz != null && fragmentClazz.equals(ProfileListFragment.class);
        this.runsWizard = fragmentClazz != null && fragmentClazz.equals(WizardFragment.class);
        this.runsNewProfile = fragmentClazz != null && fragmentClazz.equals(NewProfileFragment.class);
        this.runsSetup = fragmentClazz != null && fragmentClazz.equals(SetupFragment.class);
        outState.putBoolean("PROFILELIST", this.runsProfileList);
        outState.putBoolean("WIZARD", this.runsWizard);
        outState.putBoolean("NEWPROFILE", this.runsNewProfile);
        outState.putBoolean("SETUP", this.runsSetup);
        // runsWebsite is saved as true only when the dialog slot holds the website dialog.
        // exitOnBack is saved unchanged.
        fragmentClazz = this.dialogFragment == null ? null : this.dialogFragment.getClass();
        this.runsWebsite = fragmentClazz != null && fragmentClazz.equals(WebsiteDialogFragment.class);
        outState.putBoolean("WEB", this.runsWebsite);
        outState.putBoolean("EXIT", this.exitOnBack);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // While the activity is finishing, for example on an exit launch, the restored flags are
        // ignored.
        if (!this.isFinishing()) {
            this.runsWizard = savedInstanceState.getBoolean("WIZARD", false);
            this.runsProfileList = savedInstanceState.getBoolean("PROFILELIST", false);
            this.runsNewProfile = savedInstanceState.getBoolean("NEWPROFILE", false);
            this.runsSetup = savedInstanceState.getBoolean("SETUP", false);
            this.runsWebsite = savedInstanceState.getBoolean("WEB", false);
            this.exitOnBack = savedInstanceState.getBoolean("EXIT", false);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        if (this.certificateCallback == null) {
            this.certificateCallback = new CertificateContinuationCallback(this);
            CertificatePinningProvider.SetDynamicPinningCallback(this.certificateCallback);
        }

        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConnectionLost() {
        // Only records the loss. onResume starts MiscUtil.VerifyConnectionError on each resume.
        MiscUtil.SetConnectionLost(true);
    }

    @Override
    public void onResume() {

        if (this.certificateCallback == null) {
            this.certificateCallback = new CertificateContinuationCallback(this);
            CertificatePinningProvider.SetDynamicPinningCallback(this.certificateCallback);
        }

        super.onResume();

        // A finishing activity skips registration, navigation and every dialog below.
        if (this.isFinishing()) {
            return;
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Async.Start(MiscUtil::VerifyConnectionError);

        // When the slot is free the website dialog is shown for the pending URL. In every case
        // onResume returns here, so pending alarms, release notes and rating are all skipped while
        // the website runs.
        if (this.runsWebsite) {
            if (this.dialogFragment == null) {
                WebsiteDialogFragment.ShowDialog(this.pendingWebsiteUrl);
            }
            return;
        }

        // Starting authentication does not stop the rest of onResume. onAuthenticationSucceeded
        // later repeats the content setup and then shows the disclaimer and rating.
        if (InitialSettings.GetUseAuth() && this.needsAuthentification()) {
            if (!this.runsWebsite) {
                this.authentificateUser();
            }
        }

        // With no content yet, the code logs in if the base activity asks for it, restarts when
        // the backstack is empty, and otherwise replays the current backstack entry. isLoginNeeded
        // implies an active user, so a null user throws instead of continuing.
        if (this.contentFragment == null) {
            if (this.isLoginNeeded()) {
                UserProfile loggedinUser = ProfilesManager.GetActiveUser();
                if (loggedinUser == null) {
                    throw new IllegalStateException("isLoginNeeded == true, but loggedinUser == null");
                } else {
                    this.login(loggedinUser);
                }
            } else if (getBackstack().size() == 0) {
                this.restart();
            } else {
                this.onFragmentInteraction(getBackstack().getCurrentEntry().getFragmentAction(), getBackstack().getCurrentEntry().getParameter());
                updateWakeLock();
            }
        } else {
            updateWakeLock();

            // Shown until the user has answered. Since only one dialog fits, the call has no
            // effect while another dialog holds the slot.
            if (!PersistentSettings.HasReceiveImportantPushs()) {
                ReceiveImportantPushDisclaimerFragment.ShowDialog();
            }
        }

        // A pending alarm takes precedence and is consumed once. Release notes, the Aggregation
        // login event and rating wait for a later resume.
        if (this.pendingAlarmBundle != null) {
            this.showAlarm(this.pendingAlarmBundle);
            this.pendingAlarmBundle = null;
        } else {
            // Parse can return null, and a null version suppresses the release notes.
            ReleaseVersion version = ReleaseVersion.Parse(ReleaseConfig.VERSION_NAME);

            // An empty last-run version counts as 3.0.0, so a first install compares as an update
            // from that version.
            String lastRunVersionName = InitialSettings.GetLastRunVersion();
            if (StringUtil.IsNullOrEmpty(lastRunVersionName)) {
                lastRunVersionName = "3.0.0";
            }

            // On a first start the setup's privacy dialog takes the one dialog slot; the notes give way.
            if (version != null && version.isReleaseVersionUpdated(lastRunVersionName)
                    && (PersistentSettings.GetAcceptedEula() || !(this.contentFragment instanceof SetupFragment))) {
                ReleaseNotesDialogFragment.ShowDialog();
            }

            // For Aggregation profiles the login event is posted again on every resume, which
            // makes onProfileLoginEvent re-apply the wake lock setting.
            if (ProfilesManager.IsLoggedIn()) {
                if (ProfilesManager.GetDeviceType() == DeviceType.Aggregation) {
                    EventBus.getDefault().post(new ProfileLoginEvent(ProfilesManager.GetActiveUser()));
                }
            }

            // Rating runs only when authentication is off or not needed; see showRatingIfNeeded.
            showRatingIfNeeded();
        }
        // Stored on every resume, including one that shows an alarm. The next resume therefore
        // compares against this version, and release notes appear at most once per version change.
        InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME);
    }

    @Override
    public void onPause() {
        // Cancelling the token check here keeps its sensor start from running after the pause.
        // onStart starts a new check.
        if (this.retrieveTokenTask != null) {
            this.retrieveTokenTask.cancel();
            this.retrieveTokenTask = null;
        }
        if (ApplicationContextProvider.IsDebugable())
            Log.i(TAG, "> invoked " + this.getClass().getSimpleName() + "::onPause().");

        // Sensor polling stops on every pause. For XT profiles onStart starts it again after a
        // successful token check.
        if (SensorDataProvider.HasInstance() && SensorDataProvider.GetInstance().isStarted()) {
            SensorDataProvider.GetInstance().stop();
        }

        // The lock is released on pause. onResume acquires it again through updateWakeLock when
        // the config asks for it.
        if (this.wakeLock != null && this.wakeLock.isAquired()) {
            this.wakeLock.release();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        if (this.certificateCallback == null) {
            this.certificateCallback = new CertificateContinuationCallback(this);
            CertificatePinningProvider.SetDynamicPinningCallback(this.certificateCallback);
        }

        super.onStart();

        if (this.isFinishing()) {
            return;
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Website launches skip push registration and all login handling.
        if (this.runsWebsite) {
            return;
        }

        // Registration work is enqueued only when no push token is held and Play Services are
        // usable. A SecurityException from enqueueing is ignored so the start continues.
        if (!ProfilesManager.IsGcmAvailable() && GCMHelper.CheckPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.getPackageName(), RegistrationIntentService.class.getName()));
            try {
                RegistrationIntentService.enqueueWork(ApplicationContextProvider.GetContext(), intent);
            } catch (SecurityException ex) {
            }
        }

        // A requested profile switch resets the backstack to the profile list, so back from the
        // new profile lands there.
        if (this.pendingProfileIndex != null) {
            getBackstack().clear();
            getBackstack().add(new BackStackEntry("GotoProfileList", ""));
            Log.i(TAG, "Login with profileIndex: " + this.pendingProfileIndex);
            this.login(this.pendingProfileIndex);
            this.pendingProfileIndex = null;
        } else if (!this.isLoginNeeded()) {

            // Logged-in XT1Plus to XT4 profiles first verify their token; SensorDataProvider.Start
            // runs on the main thread only if that succeeds. Other device types start nothing
            // here.
            if (ProfilesManager.IsLoggedIn()) {
                Profile loggedinUser = ProfilesManager.GetActiveUser();
                if (loggedinUser != null) {
                    switch (loggedinUser.getDeviceType()) {
                        case XT1Plus:
                        case XT2:
                        case XT2Plus:
                        case XT3:
                        case XT4:
                            this.retrieveToken(SensorDataProvider::Start);
                            break;
                        default:
                            break;
                    }
                }
                // In fullscreen mode onCreate does not lock the orientation, and here any lock is
                // released once a profile is logged in.
                if (isFullscreenRequested()) {
                    this.unlockScreenOrientation();
                }
            } else if (!this.isFromIntent()) {
                if (this.runsProfileList) {
                    getBackstack().add(new BackStackEntry("GotoProfileList", ""));
                } else if (this.runsNewProfile) {
                    getBackstack().add(new BackStackEntry("GotoNewProfile", null));
                } else if (this.runsWizard) {
                    getBackstack().add(new BackStackEntry("StartWizard", null));
                } else if (this.runsSetup) {
                    getBackstack().add(new BackStackEntry("SmartHomeSetup", null));
                } else if (this.contentFragment == null) {
                    if (ProfilesManager.GetCount() > 0) {
                        UserProfile defaultProfile = ProfilesManager.GetDefaultProfile();
                        if (defaultProfile != null) {
                            this.login(defaultProfile);
                        } else {
                            getBackstack().add(new BackStackEntry("GotoProfileList", ""));
                        }
                    } else {
                        getBackstack().add(new BackStackEntry("SmartHomeSetup", null));
                    }
                }
            }
        }
    }

    /**
     * Runs the given runnable on the main thread only if the token verifies; see
     * RetrieveTokenTask. The task is kept in the field so onPause can cancel it.
     */
    public final void retrieveToken(Runnable runnable) {
        this.retrieveTokenTask = new RetrieveTokenTask(this);
        this.retrieveTokenTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, new Runnable[]{runnable});
    }

    @Override
    public void onStop() {
        // Events reach this activity only between start and stop; onStart and onResume register
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The callback is unregistered before disposal, and disposing it disposes every pending
        // certificate wait handle. onStart then installs a new callback.
        if (this.certificateCallback != null) {
            CertificatePinningProvider.RemoveDynamicPinningCallback(this.certificateCallback);
            this.certificateCallback.dispose();
            this.certificateCallback = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Disposed only here. After this, updateWakeLock and the event handlers skip their work
        // because the field is null.
        if (this.wakeLock != null) {
            this.wakeLock.dispose();
            this.wakeLock = null;
        }

        super.onDestroy();
    }

    @Override
    public void dispatchUserLeaveHint() {
        // Lets a content fragment that implements UserLeaveListener react before the base activity
        // handles the hint.
        if (this.contentFragment instanceof FragmentInteraction.UserLeaveListener) {
            FragmentInteraction.UserLeaveListener listener = (FragmentInteraction.UserLeaveListener) this.contentFragment;
            listener.onWillLeave();
        }
        super.dispatchUserLeaveHint();
    }

    @Override
    public boolean onHomeKeyPressed() {
        // Alarm, dialog and content fragments are offered the key in that order, and the first one
        // returning true consumes it.
        if (this.alarmFragment instanceof FragmentInteraction.OnHomeKeyListener) {
            if (((FragmentInteraction.OnHomeKeyListener) this.alarmFragment).onHomeKeyPressed()) {
                return true;
            }
        }
        if (this.dialogFragment != null && this.dialogFragment.onHomeKeyPressed()) {
            return true;
        }
        if (this.contentFragment != null && this.contentFragment.onHomeKeyPressed()) {
            return true;
        }
        return super.onHomeKeyPressed();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While the website dialog is up, back always closes it. The Blank placeholder from
        // onCreate is dropped, and when the activity was launched for the website, exitOnBack is
        // cleared with the intent and the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.runsWebsite) {
                this.runsWebsite = false;
                this.pendingWebsiteUrl = null;
                BackStackList list = getBackstack();
                if ("Blank".equals(list.getCurrentEntry().getFragmentAction())) {
                    list.removeLastEntry();
                }
                this.closeDialog();
                if (this.exitOnBack && !this.isFinishing()) {
                    this.exitOnBack = false;
                    this.setIntent(null);
                    this.exit();
                }
                return true;
            }
            // Otherwise alarm, dialog and content fragments get back in that order. If none
            // consumes it, the base activity handles the key.
            if (this.alarmFragment instanceof FragmentInteraction.OnBackKeyListener) {
                if (((FragmentInteraction.OnBackKeyListener) this.alarmFragment).onBackKeyPressed()) {
                    return true;
                }
            }
            if (this.dialogFragment != null && this.dialogFragment.onBackKeyPressed()) {
                return true;
            }
            if (this.contentFragment != null && this.contentFragment.onBackKeyPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only for content fragments that listen for focus. The focused view is captured before
     * dispatch because the touch itself can move focus. If focus was on an editable view and the
     * touch landed on a different view outside it, the fragment decides whether to clear that
     * focus.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean res = false;
        if (this.contentFragment instanceof FragmentInteraction.OnFocusListener) {
            View focus = this.getFocusedView();

            res = super.dispatchTouchEvent(ev);

            // Looks for the touched view inside the content fragment's root view, after the event
            // has been dispatched.
            View touchedChild = this.findTouchedView(ev, (ViewGroup) this.contentFragment.getView());

            this.isEditableView(touchedChild);
            boolean hadTextFocus = this.isEditableView(focus);

            if (touchedChild != null && hadTextFocus &&
                    focus != touchedChild &&
                    (!(focus instanceof ViewGroup) || !ViewUtil.IsChildOf(touchedChild, (ViewGroup) focus))) {
                FragmentInteraction.OnFocusListener listener = (FragmentInteraction.OnFocusListener) this.contentFragment;
                if (focus != null && listener.onFocusChanged(focus, touchedChild)) {
                    listener.clearFocus(focus);
                }
            }

        } else {
            res = super.dispatchTouchEvent(ev);
        }
        return res;
    }

    /* ON-EVENT-METHODS-END */

    /* METHODS */

    public final View findFocusedChild(View view) {
        // A focused child returns its deepest focused view through findFocus, and a ViewGroup
        // child is searched recursively. When no child answers, the view itself is returned if it
        // is focused; otherwise the result is null.
        View child;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                child = group.getChildAt(i);
                if (child.isFocused()) {
                    return child.findFocus();
                } else if (child instanceof ViewGroup) {
                    return findFocusedChild(child);
                }
            }
        }

        if(view != null)
        {
            Log.v(TAG, "hasFocus: " + view.hasFocus() + ", isFocused: " + view.isFocused());
        }
        return view != null && view.isFocused() ? view : null;
    }

    /**
     * Uses the window's current focus, read only while the window has focus. Otherwise it searches
     * the root view with findFocusedChild, and it returns null when there is no root.
     */
    @Nullable
    @Override
    public View getFocusedView() {

        View windowFocused = null;
        if(this.hasWindowFocus())
            windowFocused = this.getWindow().getCurrentFocus();

        if(windowFocused != null)
        {
            Log.v(TAG, "WindowFocus: " + windowFocused);
            return windowFocused;
        }
        if(this.getRootView() != null)
        {
            View findViewByIdDecorViewFromRoot = this.findFocusedChild(this.getRootView());
            Log.v(TAG, "findFocusedView (root): " + findViewByIdDecorViewFromRoot);
            return findViewByIdDecorViewFromRoot;
        }

        return null;
    }

    /**
     * DateTimePicker counts as editable, so the touch focus handling in dispatchTouchEvent treats
     * it like a text field.
     */
    @Override
    public boolean isEditableView(@Nullable View touchedChild, boolean checkFocus) {
        if(touchedChild instanceof DateTimePicker)
            return true;
        return super.isEditableView(touchedChild, checkFocus);
    }

    @Override
    public boolean isLandscape() {
        // Anything that is not portrait counts as landscape, including states that the base
        // isPortrait rejects.
        return !this.isPortrait();
    }

    @Override
    public boolean isPortrait() {
        return super.isPortrait();
    }

    @Override
    public boolean isMobile() {
        return super.isMobile();
    }

    /**
     * Computed once per activity instance and cached. Rotation 0 or 180 with a landscape
     * configuration, or 90 or 270 with a portrait one, both mean the natural orientation is
     * landscape. Example: a tablet at ROTATION_0 reporting ORIENTATION_LANDSCAPE gives true; a
     * phone at ROTATION_90 in landscape gives false.
     */
    @Override
    public boolean isDefaultLandscape() {
        if (this.defaultLandscape == null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Configuration config = this.getResources().getConfiguration();
            final int rotation = windowManager.getDefaultDisplay().getRotation();

            // if the device's natural orientation is landscape or if the device
            // is square:
            boolean isForcingLandscape = (rotation == Surface.ROTATION_0 ||
                    rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE;

            boolean isForcingPortrait = (rotation == Surface.ROTATION_90 ||
                    rotation == Surface.ROTATION_270) &&
                    config.orientation == Configuration.ORIENTATION_PORTRAIT;

            this.defaultLandscape = isForcingLandscape || isForcingPortrait;
        }

        return this.defaultLandscape;
    }

    @Override
    public boolean isAuthenticationNeeded() {
        // Delegates to the base activity's needsAuthentification check.
        return super.needsAuthentification();
    }

    @Override
    public boolean isForcePortrait() {
        return super.isForcePortrait();
    }

    public final boolean isDialogShowing() {
        return this.dialogFragment != null;
    }

    public final boolean isAlarmShowing() {
        return this.alarmFragment != null;
    }

    @Override
    public void setForcePortrait(boolean value) {
        super.setForcePortrait(value);
    }

    /**
     * Enables a manifest component at runtime with DONT_KILL_APP, so the running process survives
     * the change. Disabled, disabled-until-used and default states are switched to enabled.
     * Enabled and user-disabled components are left as they are, apart from debug logging.
     */
    public final void enableReceiver(Class<?> receiverClass) {
        ComponentName componentName = new ComponentName(this, receiverClass);
        PackageManager packageManager = this.getPackageManager();

        int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);

        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {

            //enable receiver
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            if (ApplicationContextProvider.IsDebugable())
                Log.d(TAG,
                        "Just enabled Receiver (" + receiverClass.toString() + "). It is enabled now.");
        } else if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            //already enabled
            if (ApplicationContextProvider.IsDebugable())
                Log.d(TAG,
                    "Receiver (" + receiverClass.toString() + ") is already enabled.");
        } else if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            //enable receiver
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            if (ApplicationContextProvider.IsDebugable())
                Log.i(TAG,
                        "Just enabled Receiver (" + receiverClass.toString() + "). It is enabled now.");
        } else if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            if (ApplicationContextProvider.IsDebugable())
                Log.d(TAG,
                        "Receiver (" + receiverClass.toString() + ") is disabled by user.");
        }
    }

    /**
     * Brings the lock in line with the active app config. It only acquires or releases when the
     * state differs, so repeated calls change nothing. Without a config, for example after logout
     * unloads settings, or without a lock, nothing happens.
     */
    public final void updateWakeLock() {
        AppConfig appConfig = SettingsManager.GetActiveAppConfig();
        if (appConfig != null && this.wakeLock != null) {
            if (appConfig.getKeepScreenOn() && ! this.wakeLock.isAquired()) {
                this.wakeLock.acquire();
            } else if (! appConfig.getKeepScreenOn() && this.wakeLock.isAquired()) {
                this.wakeLock.release();
            }
        }
    }

    /**
     * Gives the content fragment the first say over every navigation action. A true result stops
     * onFragmentInteraction from dispatching.
     */
    public final boolean interceptInteraction(String id, String extra) {
        if (this.contentFragment instanceof FragmentInteraction.OnFragmentInteractionInterceptionListener) {
            return ((FragmentInteraction.OnFragmentInteractionInterceptionListener) this.contentFragment).intercept(id, extra);
        }
        return false;
    }

    /**
     * An index with no matching profile is ignored and leaves the current session as it is.
     */
    public final void login(int profileIndex) {
        UserProfile profile = ProfilesManager.GetByProfileIndex(profileIndex);
        if (profile != null) {
            this.login(profile);
        }
    }

    /**
     * Tears down the previous session before anything else: the language file flag, the active
     * profile, the logged-in state, settings and the sensor provider are reset, even when the new
     * profile is then sent to the DDNS port screen. The provider is locked before it is stopped
     * and cleared.
     */
    @Override
    public final void login(UserProfile profile) {
        LanguageAdapter.FileLoaded = false;
        ProfilesManager.SetActiveProfile(-1);
        ProfilesManager.SetLoggedIn(false);
        SettingsManager.Unload();
        if (SensorDataProvider.HasInstance()) {
            SensorDataProvider.Lock();
            if (SensorDataProvider.GetInstance().isStarted()) {
                SensorDataProvider.GetInstance().stop();
            }
            SensorDataProvider.Clear();
        }
        ProfilesManager.SetActiveProfile(-1);

        // XT1Plus to XT3 profiles with a negative port must configure the DDNS port first, so they
        // go to that screen and no login fragment is shown. A null profile leaves the session
        // reset with nothing shown.
        if (profile != null) {
            switch (profile.getDeviceType()) {
                case XT1Plus:
                case XT2:
                case XT2Plus:
                case XT3:
                    // the DDNS port has to be configured before login
                    if (profile.getPort() < 0) {
                        this.setDdnsPort(profile);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // The fragment swap is posted to the UI thread through LoginRunnable, which holds the
            // activity weakly.
            this.runOnUiThread(new MainActivity.LoginRunnable(this, profile));
        }
    }

    public final void gotoFragment(final String actionId) {
        this.showFragment(actionId, null);
    }

    /**
     * Called from the certificate callback on a network thread after a certificate is declined.
     * The content fragment is notified through postSafe, and with no content fragment the activity
     * restarts.
     */
    public final void notifyCertificateMismatch() {
        if (this.contentFragment != null) {
            this.postSafe(this.contentFragment::onCertificateMismatch);
        } else {
            MiscUtil.RestartActivity(this);
        }
    }

    /**
     * Returns during a restart. A new action trims the backstack with the action id and appends an
     * entry for it, and its commit may lose state. Re-showing the current action adds no entry and
     * follows the current fragment's getAllowStateLoss, allowing loss when there is no fragment.
     */
    public final void showFragment(String actionId, String parameter) {
        if (this.isRestarting()) {
            return;
        }

        final boolean allowForLoss;

        if (!Objects.equals(actionId, getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().trim(actionId);

            getBackstack().add(new BackStackEntry( actionId, parameter));
            allowForLoss = true;
        } else {
            allowForLoss = this.contentFragment == null || this.contentFragment.getAllowStateLoss();
        }

        // On the UI thread ModuleLoader builds the fragment from action and parameter. commitNow
        // makes it current before the field is set, and RefreshLayoutRunnable re-measures the
        // layout once it commits. Failures are printed and leave the previous content fragment in
        // the field.
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment contentFragment = ModuleLoader.RetrieveFragment(actionId, parameter);
                if (contentFragment != null) {
                    try {
                        FragmentTransaction transaction = fragmentManager
                                .beginTransaction()
                                .replace(R.id.frame_content, contentFragment)
                                .runOnCommit(new RefreshLayoutRunnable(activity));
                        if(allowForLoss)
                            transaction.commitNowAllowingStateLoss();
                        else
                            transaction.commitNow();
                        MainActivity.setContentFragment(activity, (LupusFragment) contentFragment);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (ApplicationContextProvider.IsDebugable()) {
                    // An unknown action shows nothing and leaves the recorded backstack entry in
                    // place; the log only appears in debuggable builds.
                    Log.e(MainActivity.getTag(), "No fragment found for action: " + actionId + " (" + (MiscUtil.GetValueOrDefault(parameter, "<empty>")));
                }
            }
        });
    }

    /**
     * Forces the content frame and the root view to lay out again after a fragment commit. The
     * root is measured AT_MOST the screen size in pixels, so a 1080 by 2340 screen caps width at
     * 1080 and height at 2340.
     */
    public static class RefreshLayoutRunnable extends SelfDisposingWeakRunnable<MainActivity> {
        public RefreshLayoutRunnable(MainActivity mainActivity){
            super(mainActivity);
        }

        @Override
        public void run(@NonNull MainActivity activity) {
            View frameContentView = activity.findViewById(R.id.frame_content);
            if (frameContentView != null)
                frameContentView.forceLayout();

            View rootView = activity.getRootView();
            if (rootView != null) {
                Size size = ViewUtil.GetScreenSizeInPixels(activity);
                rootView.measure(
                    View.MeasureSpec.makeMeasureSpec(size.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(size.getHeight(), View.MeasureSpec.AT_MOST)
                );
                rootView.forceLayout();
            }
        }
    }

    /**
     * Chooses the login fragment on the UI thread. When the base activity flags a pending login,
     * the flag is reset and the fragment receives the whole backstack. Otherwise the backstack
     * becomes GotoProfileList then Login, and the fragment learns where to go after login: Lupusec
     * profiles use LoginFragment's default, other types their initial action.
     */
    public static class LoginRunnable extends SelfDisposingWeakRunnable<MainActivity>{
        public final UserProfile profile;

        public LoginRunnable(MainActivity mainActivity, UserProfile profile){
            super(mainActivity);
            this.profile = profile;
        }
        @Override
        public void run(@NonNull MainActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            LoginFragment fragment = null;
            if (MainActivity.isLoginNeededOf(activity)) {
                MainActivity.resetLoginNeededOf(activity);
                fragment = LoginFragment.newInstance(this.profile, MainActivity.getBackstackForLogin(activity));
            } else {
                // Example: a backstack holding only GotoProfileList keeps it and gains Login; a
                // backstack whose current entry is GotoHome is cleared to GotoProfileList, Login.
                if (MainActivity.getBackstackIfEmpty(activity).isEmpty() ||
                        !"GotoProfileList".equals(MainActivity.getBackstackCurrent(activity).getCurrentEntry().getFragmentAction())) {
                    MainActivity.getBackstackToClear(activity).clear();
                    MainActivity.getBackstackToAdd(activity).add(new BackStackEntry("GotoProfileList", ""));
                }
                MainActivity.getBackstackForLoginEntry(activity).add(new BackStackEntry("Login", ""));
                if(this.profile.getDeviceType() == DeviceType.Lupusec) {
                    fragment = LoginFragment.newInstance(this.profile);
                }
                else {
                    String initialFragmentAction = ModuleLoader.GetInitialFragmentInteraction(this.profile.getDeviceType());
                    if (initialFragmentAction != null) {
                        fragment = LoginFragment.newInstance(this.profile, initialFragmentAction, "");
                    }
                }
            }

            // A device type without an initial action yields no fragment, and the content stays as
            // it was. commitNow throws after state is saved; the throwable is printed and the
            // field keeps the old fragment.
            if(fragment != null)
            {
                try{
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.frame_content, fragment)
                        .commitNow();

                    MainActivity.setContentFragment(activity, fragment);
                }
                catch (Throwable ex) { ex.printStackTrace(); }
            }
        }
    }

    /**
     * Removes the dialog fragment, allowing state loss, hides frame_dialog and frees the slot so
     * showDialog accepts the next dialog. A failed removal still hides the container and frees the
     * slot. Nothing happens when the slot is empty or the container is missing.
     */
    public final void closeDialog() {
        ApplicationContextProvider.EnsureUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FrameLayout dialogContainer = activity.findViewById(R.id.frame_dialog);
                if (MainActivity.getDialogFragment(activity) != null && dialogContainer != null) {
                    try{
                        fragmentManager.beginTransaction()
                                .remove(MainActivity.getDialogFragment(activity))
                                .commitNowAllowingStateLoss();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                    if (dialogContainer.getVisibility() != View.GONE) {
                        dialogContainer.setVisibility(View.GONE);
                    }
                    MainActivity.setDialogFragment(activity, null);
                }
            }
        });
    }

    /**
     * An alarm is up in one of two ways. When frame_alarm is GONE, showAlarm used an AlarmDialog
     * window for the locked screen, so the dialog is dismissed. Otherwise the fragment is removed
     * from frame_alarm and the frame hidden. Either way the slot is freed for the next alarm.
     * Without the frame nothing is cleared.
     */
    public final void closeAlarm() {
        if (!isAlarmShowing()) return;

        FrameLayout dialogContainer = this.findViewById(R.id.frame_alarm);
        if (dialogContainer != null) {
            if(dialogContainer.getVisibility() == View.GONE) {
                // alarm was shown as dialog (locked screen)
                this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
                    @Override
                    public void run(@NonNull MainActivity activity) {
                        activity.getSupportFragmentManager();
                        if (MainActivity.getAlarmFragment(activity) instanceof AlarmDialog) {
                            try {
                                ((AlarmDialog) MainActivity.getAlarmFragment(activity)).dismissAllowingStateLoss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        MainActivity.setAlarmFragment(activity, null);
                    }
                });
            } else {
                this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
                    @Override
                    public void run(@NonNull MainActivity activity) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FrameLayout dialogContainer = activity.findViewById(R.id.frame_alarm);
                        if (MainActivity.getAlarmFragment(activity) == null || dialogContainer == null) return;
                        try {
                            fragmentManager.beginTransaction()
                                    .remove(MainActivity.getAlarmFragment(activity))
                                    .commitNowAllowingStateLoss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (dialogContainer.getVisibility() != View.GONE) {
                            dialogContainer.setVisibility(View.GONE);
                        }
                        MainActivity.setAlarmFragment(activity, null);
                    }
                });
            }

        }
    }

    public final void showRatingIfNeeded()
    {
        // Shows Rating dialog, if it wasn't shown before and the rating conditions are fulfilled
        // Important: only show the rating, if no authentification is needed!
        if(MiscUtil.IsLupus() && ( ! InitialSettings.GetUseAuth() || ! this.needsAuthentification())) {

            // A sticky ToastEvent of type Rate suppresses starting another rating task.
            ToastEvent toastEvent = EventBus.getDefault().getStickyEvent(ToastEvent.class);
            if(toastEvent == null || toastEvent.getToastType() != ToastEvent.Type.Rate)
            {
                boolean showRateDialog = Rating.ShouldShowRateDialog();
                if (showRateDialog) {
                    // Stored so dispatchOnAuthentificationStart, logout and pause can cancel it
                    // before the prompt appears.
                    this.ratingTask = new RatingTask(this);

                    // Delay in seconds, which RatingTask counts down one second at a time: 8 in
                    // debuggable builds, 15 otherwise.
                    int delay;

                    if (ApplicationContextProvider.IsDebugable())
                        delay = 8;
                    else
                        delay = 15;
                    this.ratingTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, new Integer[]{delay});
                }
            }
        }
    }

    /**
     * Records Blank only when it is not already current, so repeated calls never stack Blank
     * entries, and then shows the blank fragment.
     */
    public final void doNothing() {
        if (!"Blank".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().add(new BackStackEntry("Blank", null));
        }
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment contentFragment = LupusFragment.GetBlankInstance();
                try {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, (LupusFragment) contentFragment);
                }
                catch (Exception ex) { ex.printStackTrace(); }
            }
        });
    }

    /**
     * Same pattern as doNothing: the entry is added only if it is not already current, then the
     * content is replaced on the UI thread.
     */
    public final void startSetup() {
        if (!"SmartHomeSetup".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().add(new BackStackEntry("SmartHomeSetup", null));
        }
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // commitNow attaches the fragment before the field is updated, so contentFragment
                // always names a committed fragment here.
                SetupFragment contentFragment = SetupFragment.newInstance();
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as startSetup, showing the setup wizard.
     */
    public final void startWizard() {
        if (!"StartWizard".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().add(new BackStackEntry("StartWizard", null));
        }
        runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                SetupWizardFragment contentFragment = SetupWizardFragment.newInstance();
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as startSetup, showing the new-profile form.
     */
    public final void gotoNewProfile() {
        if (!"GotoNewProfile".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().add(new BackStackEntry("GotoNewProfile", null));
        }
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                NewProfileFragment contentFragment = NewProfileFragment.newInstance();
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public final void ddnsWeb() {
        // The last entry is replaced rather than added to, so back skips the screen this one
        // replaces. As in setDdnsPort, an empty backstack is left empty.
        if (!getBackstack().isEmpty() && !"DdnsWeb".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().remove(getBackstack().size() - 1);
            getBackstack().add(new BackStackEntry("DdnsWeb", null));
        }
        // The fragment is replaced even when the backstack was empty and no entry was recorded.
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                DdnsWebFragment contentFragment = DdnsWebFragment.newInstance();
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                }
                catch (Exception ex) { ex.printStackTrace(); }
            }
        });
    }

    /**
     * Replaces the last entry like ddnsWeb. Unlike the other screens this commit is asynchronous
     * with commitAllowingStateLoss, so contentFragment is set before the fragment is attached.
     */
    public final void setDdnsPort(UserProfile profile) {
        if (!getBackstack().isEmpty() && !"SetDdnsPort".equals(getBackstack().getCurrentEntry().getFragmentAction())) {
            getBackstack().removeLastEntry();
            getBackstack().add(new BackStackEntry("SetDdnsPort", null));
        }
        final UserProfile profileArg = profile;
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                SetDdnsPortFragment contentFragment = SetDdnsPortFragment.newInstance(profileArg);
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitAllowingStateLoss();
                    MainActivity.setContentFragment(activity, contentFragment);
                }
                catch (Exception ex) { ex.printStackTrace(); }
            }
        });
    }

    /**
     * The slot is claimed before anything is posted, so a second caller sees it taken at once.
     * Returns false when a dialog is already up or the argument is null, and true once the show is
     * posted, not once it succeeds. A failed commit hides the frame and frees the slot again.
     */
    public final boolean showDialog(LupusFragment dlgFragment) {
        if (this.dialogFragment != null || dlgFragment == null) return false;
        this.dialogFragment = dlgFragment;
        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FrameLayout dialogContainer = activity.findViewById(R.id.frame_dialog);
                if (MainActivity.getDialogFragment(activity) == null || dialogContainer == null) return;
                if (dialogContainer.getVisibility() != View.VISIBLE) {
                    dialogContainer.setVisibility(View.VISIBLE);
                }
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_dialog, MainActivity.getDialogFragment(activity))
                            .commitNowAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dialogContainer.getVisibility() != View.GONE) {
                        dialogContainer.setVisibility(View.GONE);
                    } MainActivity.setDialogFragment(activity, null);
                }
            }
        });
        return true;
    }

    /**
     * The restart check runs both before recording and again when the posted runnable runs, since
     * a restart can begin in between. The profile name travels as the entry's parameter and as the
     * fragment argument.
     */
    public final void gotoProfileEdit(final String profileName) {
        if (this.isRestarting()) return;
        if (!"GotoProfileEdit".equals(getBackstack().getCurrentEntry().getFragmentAction()))
            getBackstack().add(new BackStackEntry("GotoProfileEdit", profileName));

        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                if (MainActivity.isRestartingForProfileEdit(activity)) return;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                ProfileEditFragment contentFragment = ProfileEditFragment.newInstance(profileName);
                try {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Works as a logout: sensor polling stops, the language flag and login state reset, and the
     * backstack is left holding only GotoProfileList.
     */
    public final void gotoProfileList() {
        if (this.isRestarting()) return;
        // stop sensoring:
        if (SensorDataProvider.HasInstance() && SensorDataProvider.GetInstance().isStarted()) {
            SensorDataProvider.GetInstance().stop();
        }
        LanguageAdapter.FileLoaded = false;
        ProfilesManager.SetLoggedIn(false);
        ProfilesManager.SetActiveProfile(-1);

        if (!getBackstack().isEmpty()) {
            getBackstack().clear();
        }
        getBackstack().add(new BackStackEntry("GotoProfileList", ""));

        this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                if (MainActivity.isRestartingForProfileList(activity)) return;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                ProfileListFragment contentFragment = ProfileListFragment.newInstance();
                try {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.frame_content, contentFragment)
                            .runOnCommit(new RefreshLayoutRunnable(activity))
                            .commitNow();
                    MainActivity.setContentFragment(activity, contentFragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the link only with a logged-in profile and only if the device type's module provides
     * one.
     */
    public final void openFaqLink() {
        if (ProfilesManager.IsLoggedIn()) {
            String faqLink = ModuleLoader.GetFaqLink(ProfilesManager.GetDeviceType());
            if (faqLink != null) {
                MiscUtil.StartWebBrowser(faqLink);
            }
        }
    }

    public final void openManualLink() {
        if (ProfilesManager.IsLoggedIn()) {
            String manualLink = ModuleLoader.GetManualLink(ProfilesManager.GetDeviceType());
            if (manualLink != null) {
                MiscUtil.StartWebBrowser(manualLink);
            }
        }
    }

    /**
     * The content fragment is itself the authentication listener, so a null fragment means no
     * notification.
     */
    public void dispatchOnAuthentificated() {
        FragmentInteraction.AuthenticationListener listener = this.contentFragment;
        if(listener != null)
            listener.onAuthenticated();
    }

    @Override
    public void dispatchOnAuthentificationStart() {
        if(this.ratingTask != null)
        { // cancel the pending rating dialog while the user authenticates
            this.ratingTask.cancel();
        }

        // The fragment is told that authentication is starting, after the rating task has been
        // cancelled.
        FragmentInteraction.AuthenticationListener listener = this.contentFragment;
        if(listener != null)
            listener.onAuthenticationStart();
    }

    /**
     * Continues what onResume left while authentication ran: it logs in, replays the current
     * backstack entry, or notifies the existing content fragment. It then shows the push
     * disclaimer if unanswered and tries the rating, which waits for authentication to finish.
     */
    @Override
    public void onAuthenticationSucceeded() {
        super.onAuthenticationSucceeded();
        if (this.contentFragment == null) {
            if (this.isLoginNeeded()) {
                this.login(ProfilesManager.GetActiveUser());
            } else {
                this.onFragmentInteraction(getBackstack().getCurrentEntry().getFragmentAction(), getBackstack().getCurrentEntry().getParameter());
                updateWakeLock();
            }
        } else {
            updateWakeLock();
            dispatchOnAuthentificated();
        }
        if (!PersistentSettings.HasReceiveImportantPushs()) {
            ReceiveImportantPushDisclaimerFragment.ShowDialog();
        }
        showRatingIfNeeded();
    }
    /* METHODS-END */

    /** EVENT-HANDLERS */

    public final void handleIntent(Intent intent) {
        // Turns one-shot extras into pending fields and strips them from the intent, which is then
        // stored as the activity's intent, so a later getIntent or recreation does not process
        // them twice. Each pending field is reset first, so an intent without that extra clears an
        // older value.
        if(intent != null) {
            Bundle b = intent.getExtras();

            DebugUtil.LogBundle(b, TAG);

            // Check for url intent
            boolean receivePush = PersistentSettings.GetReceiveImportantPushs();
            // A push carrying a url is used only if important pushes are accepted and its send
            // time is newer than the last stored time. Example: stored 1000 and message 1500
            // stores 1500 and turns the url into website extras; a replay of that message fails
            // 1500 > 1500 and is ignored.
            if (intent.hasExtra("url") && intent.hasExtra("google.sent_time") && receivePush) {

                // The default makes a send time of another type lose against any stored value.
                long msgTime = intent.getLongExtra("google.sent_time", -Long.MAX_VALUE);

                // we have a message time.. lets validate it against currently stored values...
                long gcmTime = PersistentSettings.GetLastNotificationReceived();

                Log.d(TAG, "Stored gcmTime:" + gcmTime + ", msgTime:" + msgTime);

                if (msgTime > gcmTime) {
                    PersistentSettings.SetLastNotificationReceived(msgTime);

                    String url = intent.getStringExtra("url");
                    if (!StringUtil.IsNullOrWhitespace(url)) {

                        Bundle bb = new Bundle();
                        bb.putString("URL", url);
                        intent.putExtra("WEBSITEBUNDLE", bb);
                        intent.putExtra("WEBSITE", true);
                    }
                    intent.putExtra("url", "");
                    intent.removeExtra("url");
                }
            }

            this.pendingProfileIndex = null;

            if (intent.hasExtra("PROFILE")) {
                int profileIndex = intent.getIntExtra("PROFILE", -1);
                Log.i(TAG, "profileIndex=" + profileIndex);
                // A value of Integer.MIN_VALUE is skipped. An index equal to the active profile is
                // consumed without a switch, so the current session stays.
                if (profileIndex != Integer.MIN_VALUE) {
                    intent.putExtra("PROFILE", Integer.MIN_VALUE);
                    intent.removeExtra("PROFILE");

                    if (profileIndex != ProfilesManager.GetActiveProfileIndex()) {
                        this.pendingProfileIndex = profileIndex;
                    }
                }
            }

            this.pendingAlarmBundle = null;
            // The bundle is kept only when ALARM is true. onResume shows it once content setup is
            // done.
            if (intent.hasExtra("ALARM") && intent.getBooleanExtra("ALARM", false)) {
                this.pendingAlarmBundle = intent.getBundleExtra("ALARMBUNDLE");
                if (this.pendingAlarmBundle != null) {
                    intent.removeExtra("ALARMBUNDLE");
                }
                intent.putExtra("ALARM", false);
                intent.removeExtra("ALARM");
            }
            this.pendingWebsiteUrl = null;
            // The URL comes from the WEBSITEBUNDLE built above or supplied by the caller. Callers
            // set runsWebsite and exitOnBack from the result.
            if (intent.hasExtra("WEBSITE") && intent.getBooleanExtra("WEBSITE", false)) {
                Bundle webBundle = intent.getBundleExtra("WEBSITEBUNDLE");
                if (webBundle != null) {
                    this.pendingWebsiteUrl = webBundle.getString("URL");
                    if (this.pendingWebsiteUrl != null) {
                        Log.d(TAG, "Website-url found:" + this.pendingWebsiteUrl);
                    }
                    intent.removeExtra("WEBSITEBUNDLE");
                }
                intent.putExtra("WEBSITE", false);
                intent.removeExtra("WEBSITE");
            }

            this.setIntent(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleGcmAlarmEvent(@NonNull GcmAlarmEvent event) {
        // showAlarm ignores a null bundle and drops the alarm while another one is showing.
        this.showAlarm(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleArmStateChangedEvent(@NonNull ArmStateChangedEvent event) {
        // Only areas 1 and 2 are forwarded to the widgets, and only while a user is active.
        if(event.area != 1 && event.area != 2)
            return;

        UserProfile user = ProfilesManager.GetActiveUser();
        if(user == null)
            return;

        // update all relevant widgets in a fast way:
        ArmStateWidgetProviderBase.FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged(this.getApplicationContext(), user, event.area, event.state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleCloseDialogEvent(@NonNull CloseDialogEvent event) {
        // After any dialog closes, the disclaimer is offered again until it is answered. The slot
        // is free at that point unless another dialog claims it first.
        this.closeDialog();
        if (!PersistentSettings.HasReceiveImportantPushs()) {
            ReceiveImportantPushDisclaimerFragment.ShowDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleBackKeyPressedEvent(@NonNull BackKeyPressedEvent event) {
        // Hands a back request posted on the bus to the content fragment as the GoBackwards
        // action.
        this.contentFragment.invokeAction("GoBackwards");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleCloseAlarmEvent(@NonNull CloseAlarmEvent event) {
        this.closeAlarm();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleShowDialogEvent(@NonNull final ShowDialogEvent event) {
        // showDialog's result is ignored, so a dialog that arrives while another is up is dropped.
        this.runAction(new WeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                activity.showDialog(event.getFragment());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleConnectionModeChangedEvent(@NonNull ConnectionModeChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleAuthenticateUserEvent(@NonNull AuthentificateUserEvent event) {
        // Starts authentication in the base activity; passwordOnly is passed through unchanged.
        this.authentificateUser(event.passwordOnly);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onProfileLoginEvent(@NonNull ProfileLoginEvent event) {
        // Applies the newly loaded profile's keep-screen-on setting.
        this.updateWakeLock();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onProfileLogoutEvent(@NonNull ProfileLogoutEvent event) {
        // Logout releases the screen lock and unloads settings, so updateWakeLock finds no config
        // until settings are active again.
        if(this.wakeLock != null && this.wakeLock.isAquired())
        {
            this.wakeLock.release();
        }

        SettingsManager.Unload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleXTRebootEvent(@NonNull XTRebootEvent event) {
        this.runAction(new WeakRunnable<MainActivity>(this) {
            @Override
            public void run(@NonNull MainActivity activity) {
                // Shown through the single dialog slot, so it is dropped while another dialog is
                // up.
                activity.showDialog(new XTRebootDialog());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onWakeLockChangedEvent(@NonNull WakeLockChangedEvent event) {
        // Acts only when the event's value differs from the lock state, so repeated events do
        // nothing.
        if(this.wakeLock != null && this.wakeLock.isAquired() != event.value)
        {
            if(event.value)
            {
                this.wakeLock.acquire();
            }
            else
            {
                this.wakeLock.release();
            }
        }
    }


    /** EVENT-HANDLERS-END */

    @Override
    @Nullable
    public LupusFragment getFragment() {
        return this.contentFragment;
    }

    @Override
    @NonNull
    public BackStackList getBackStack() {
        // Capital-S name required by BackstackProvider; delegates to the base activity's list.
        return super.getBackstack();
    }

    /**
     * Single-argument navigation. After interception, listed actions open generically through
     * showFragment without a parameter, a few have their own methods, and ExitApp finishes. Any
     * unlisted action, GoBackwards among them, goes back one entry.
     */
    @Override
    public void onFragmentInteraction(String actionId) {

        if (this.interceptInteraction(actionId, null)) {
            return;
        }

        switch (actionId) {
            case "GotoXT1Bypass":
            case "GotoIpcCamera":
            case "GotoXT1Device":
            case "GotoFirmwareUpdate":
            case "GotoHome":
            case "GotoLogs":
            case "GotoPush":
            case "GotoAppConfig":
            case "GotoIpcMotion":
            case "GotoHuntRecordings":
            case "GotoRecorderRecordings":
            case "GotoScenes":
            case "GotoXT1Sirens":
            case "GotoXT1Upload":
            case "GotoHuntCamera":
            case "GotoManualFirmwareUpdate":
            case "GotoXT1Pss":
            case "GotoXT1SMS":
            case "GotoIpcFirmwareUpdate":
            case "GotoFosInfo":
            case "GotoFosLogs":
            case "GotoFosMain":
            case "GotoAggregationCamera":
            case "GotoXT1MainSetting":
            case "GotoFosCamera":
            case "GotoVdpRecordings":
            case "GotoWebInterface":
            case "GotoWalkTest":
            case "GotoRecorderSchedule":
            case "GotoIpcSchedule":
            case "GotoRecorderMultiView":
            case "GotoIpcAppConfig":
            case "GotoHuntAppConfig":
            case "GotoHuntInfo":
            case "GotoHuntMain":
            case "GotoXT1PinCode":
            case "GotoRecorderInfo":
            case "GotoRecorderMain":
            case "GotoRecorderPush":
            case "GotoVdpCamera":
            case "GotoIpcWifiSetup":
            case "GotoHuntWifiSetup":
            case "GotoVdpInfo":
            case "GotoVdpMain":
            case "GotoXT1Automations":
            case "GotoXT1ContactID":
            case "GotoCameras":
            case "GotoXT1MainHome":
            case "GotoXT1AddSensor":
            case "GotoRecorderEmail":
            case "GotoDatenschutz":
            case "GotoXT1WalkTest":
            case "GotoXT1Email":
            case "GotoXT1Event":
            case "GotoXT1State":
            case "GotoWebShop":
            case "GotoIpcEmail":
            case "GotoXT1Cameras":
            case "GotoPssGroups":
            case "GotoAutomations":
            case "GotoAppSettings":
            case "GotoRecorderSignalLoss":
            case "GotoXT1Logs":
            case "GotoXT1Main":
            case "GotoRecorderAlarmPorts":
            case "GotoXT1SpecialCode":
            case "GotoXT1Restart":
            case "GotoSensors":
            case "GotoIpcInfo":
            case "GotoIpcLogs":
            case "GotoIpcMain":
            case "GotoIpcPush":
            case "GotoImpressum":
            case "GotoRecorderAppConfig":
            case "GotoRecorderSabotage":
            case "GotoIpcTimeConfig":
            case "GotoXT1Settings":
            case "GotoAddSensor":
            case "GotoPossibilities":
            case "GotoRecorderCapabilities":
            case "GotoXT1MainCentral":
            case "GotoFosAppConfig":
            case "GotoRecorderMotionDetection":
            case "GotoXT1MainSensor":
            case "GotoXT1MainSystem":
            case "GotoXT1DateTime":
            case "GotoIpcRecordings":
            case "GotoPss":
            case "GotoAggregationMain":
            case "GotoXT1Sensors":
            case "GotoFosWifiSetup":
            case "GotoScenesSettings":
                this.gotoFragment(actionId);
                return;
            case "StartFAQLink": {
                this.openFaqLink();
                return;
            }
            case "GotoNewProfile": {
                this.gotoNewProfile();
                return;
            }
            case "SmartHomeSetup": {
                this.startSetup();
                return;
            }
            case "GotoProfileList": {
                this.gotoProfileList();
                return;
            }
            case "DdnsWeb": {
                this.ddnsWeb();
                return;
            }
            case "StartManualLink": {
                this.openManualLink();
                return;
            }
            case "StartWizard": {
                this.startWizard();
                return;
            }
            case "Blank": {
                this.doNothing();
                return;
            }
            // Finishes only once; repeated ExitApp requests while finishing do nothing.
            case "ExitApp":
                if (!this.isFinishing()) {
                    this.finish();
                }
                return;
            default:
                this.goBack();
                return;
        }
    }

    /**
     * Actions that take a parameter go to showFragment with it. The rest fall back to the
     * single-argument dispatcher only when the parameter is null or empty, so an unlisted action
     * that carries a parameter does nothing.
     */
    @Override
    public void onFragmentInteraction(final String actionId, final String parameter) {
        if (this.interceptInteraction(actionId, parameter)) {
            return;
        }

        switch (actionId) {
            case "GotoAggregationCamera":
            case "GotoXT1MainSetting":
            case "GotoWebInterface":
            case "GotoGenericWebsite":
            case "GotoCameras":
            case "GotoSensorEdit":
            case "GotoXT1MainHome":
            case "GotoSettings":
            case "GotoCameraEdit":
            case "GotoCameraWizard":
            case "GotoPssGroups":
            case "GotoSensorStatus":
            case "GotoSensors":
            case "GotoRecorderCamera":
            case "GotoXT1MainCentral":
            case "GotoXT1MainSensor":
            case "GotoXT1MainSystem": {
                this.showFragment(actionId, parameter);
                return;
            }
            case "GotoProfileEdit": {
                this.gotoProfileEdit(parameter);
                return;
            }
            case "GoBackwards": {
                this.goBackTo(parameter);
                return;
            }
            // The parameter is a profile UUID. An unparsable string or an unknown profile falls
            // back to the profile list.
            case "Login": {
                try {
                    UUID uid = UUID.fromString(parameter);
                    if (uid != null) {
                        UserProfile profile = ProfilesManager.GetByUId(uid);
                        if (profile != null) {
                            this.login(profile);
                            return;
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
                this.gotoProfileList();
                return;
            }
            default:
                if (StringUtil.IsNullOrEmpty(parameter)) {
                    this.onFragmentInteraction(actionId);
                }
                return;
        } // switch-case-END
    }

    /**
     * Steps the backstack back and replays the entry it returns. Because replay goes through
     * onFragmentInteraction, the entry is re-shown rather than added again. A null entry means
     * nothing is left, and the activity restarts.
     */
    public final void goBack() {
        try {
            BackStackEntry backEntry = this.getBackstack().goBackToPrevious();

            if (backEntry == null) {
                this.restart();
            } else {
                this.onFragmentInteraction(backEntry.getFragmentAction(), backEntry.getParameter());
            }
        }
        catch (Throwable e){
            // Debuggable builds only print the failure, while other builds restart the activity.
            if(ApplicationContextProvider.IsDebugable()) e.printStackTrace();
            else this.restart();
        }
    }

    /**
     * Steps back like goBack, but re-shows the previous entry with the given parameter instead of
     * its stored one, so a screen can pass a value to the screen before it.
     */
    public final void goBackTo(final String parameter) {
        try {
            BackStackEntry backEntry = this.getBackstack().goBackToPrevious();
            this.onFragmentInteraction(backEntry.getFragmentAction(), parameter);
        }
        catch (Throwable e){
            if(ApplicationContextProvider.IsDebugable()) e.printStackTrace();
            else this.restart();
        }
    }

    /**
     * The slot is claimed before posting, as in showDialog. On a locked screen the alarm appears
     * as a dialog window with tag fragment_alert while frame_alarm stays GONE, which closeAlarm
     * checks. Otherwise it goes into frame_alarm. Any failure frees the slot.
     */
    public final void showAlarm(final Bundle alarmBundle) {
        if(alarmBundle == null || this.isAlarmShowing())
            return;
        this.alarmFragment = AlarmDialog.newInstance(alarmBundle);
        if(this.isLocked()) {
            this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
                @Override
                public void run(@NonNull MainActivity activity) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (MainActivity.getAlarmFragment(activity) instanceof AlarmDialog) {
                        try {
                            ((AlarmDialog) MainActivity.getAlarmFragment(activity)).show(fragmentManager, "fragment_alert");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            MainActivity.setAlarmFragment(activity, null);
                        }
                    }
                }
            });
        } else {
            this.runOnUiThread(new SelfDisposingWeakRunnable<MainActivity>(this) {
                @Override
                public void run(@NonNull MainActivity activity) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FrameLayout dialogContainer = activity.findViewById(R.id.frame_alarm);
                    if (MainActivity.getAlarmFragment(activity) == null || dialogContainer == null) return;

                    if (dialogContainer.getVisibility() != View.VISIBLE) {
                        dialogContainer.setVisibility(View.VISIBLE);
                    }

                    try {
                        fragmentManager.beginTransaction()
                                .replace(R.id.frame_alarm, MainActivity.getAlarmFragment(activity))
                                .commitNowAllowingStateLoss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (dialogContainer.getVisibility() != View.GONE) {
                            dialogContainer.setVisibility(View.GONE);
                        }
                        MainActivity.setAlarmFragment(activity, null);
                    }
                }
            });
        }
    }

    /**
     * These static accessors let nested runnables and tasks read and write fields and call base
     * methods on the activity instance they were handed.
     */
    public static Fragment getAlarmFragment(MainActivity activity) {
        return activity.alarmFragment;
    }

    public static LupusFragment getContentFragment(MainActivity activity) {
        return activity.contentFragment;
    }

    public static LupusFragment getDialogFragment(MainActivity activity) {
        return activity.dialogFragment;
    }

    public static void setAlarmFragment(MainActivity activity, Fragment alarmFragment) {
        activity.alarmFragment = alarmFragment;
    }

    public static void setContentFragment(MainActivity activity, LupusFragment contentFragment) {
        activity.contentFragment = contentFragment;
    }

    public static void setDialogFragment(MainActivity activity, LupusFragment dialogFragment) {
        activity.dialogFragment = dialogFragment;
    }

    public static void setRatingTask(MainActivity activity, RatingTask ratingTask) {
        activity.ratingTask = ratingTask;
    }

    public static void setRetrieveTokenTask(MainActivity activity, RetrieveTokenTask retrieveTokenTask) {
        activity.retrieveTokenTask = retrieveTokenTask;
    }

    public static void callCertificateMismatch(MainActivity activity) {
        activity.notifyCertificateMismatch();
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean isLoginNeededOf(MainActivity activity) {
        return activity.isLoginNeeded();
    }

    public static void resetLoginNeededOf(MainActivity activity) {
        activity.resetLoginNeeded();
    }

    public static boolean isRestartingOf(MainActivity activity) {
        return activity.isRestarting();
    }

    public static boolean isAuthenticatingOf(MainActivity activity) {
        return activity.isAuthenticating();
    }

    public static void postSafeOf(MainActivity activity, Runnable runnable) {
        activity.postSafe(runnable);
    }

    /**
     * All six return the same backstack object; the names only mark the call sites in
     * LoginRunnable.
     */
    public static BackStackList getBackstackForLogin(MainActivity activity) {
        return activity.getBackstack();
    }

    public static BackStackList getBackstackIfEmpty(MainActivity activity) {
        return activity.getBackstack();
    }

    public static BackStackList getBackstackCurrent(MainActivity activity) {
        return activity.getBackstack();
    }

    public static BackStackList getBackstackToClear(MainActivity activity) {
        return activity.getBackstack();
    }

    public static BackStackList getBackstackToAdd(MainActivity activity) {
        return activity.getBackstack();
    }

    public static BackStackList getBackstackForLoginEntry(MainActivity activity) {
        return activity.getBackstack();
    }

    public static boolean isRestartingForProfileList(MainActivity activity) {
        return activity.isRestarting();
    }

    public static boolean isRestartingForProfileEdit(MainActivity activity) {
        return activity.isRestarting();
    }

    /**
     * Bridges pinning mismatches, reported on a network thread, to a dialog on the UI thread and
     * blocks that thread until the user decides. Requests for the same certificate share one wait
     * handle, so one dialog appears per certificate at a time.
     */
    public static class CertificateContinuationCallback extends DisposableCallback<MainActivity> implements DynamicPinningCallback {

        public final AtomicBoolean disposed = new AtomicBoolean();
        public final Object lock = new Object();
        /**
         * Maps each certificate awaiting a decision to the event that the dialog sets. An entry
         * exists only while its first requester waits.
         */
        public final ConcurrentLinkedHashMap<X509Certificate, ManualResetEvent> pendingCertificates = new ConcurrentLinkedHashMap<>();

        public CertificateContinuationCallback(@NonNull MainActivity contextObject) {
            super(contextObject);
        }

        /**
         * Removes entries from the front and disposes each handle until the map is empty.
         */
        @Override
        public void dispose() {
            super.dispose();

            while(this.pendingCertificates.size() > 0) {
                X509Certificate certificate = this.pendingCertificates.getKeyAt(0);
                ManualResetEvent pendingCertificate = this.pendingCertificates.remove(certificate);
                if(pendingCertificate != null)
                    pendingCertificate.dispose();
            }
        }

        @Override
        public Boolean onCertificateMismatch(@NonNull final String host, @NonNull final X509Certificate certificate) {

            MainActivity reference = this.getReference();
            if (reference != null) {
                // another request already waits for the user's decision on this certificate
                Awaiter waiter = this.pendingCertificates.get(certificate);
                if (waiter != null) {
                    if(AwaiterUtils.awaitForever(waiter)) {
                        SystemClock.sleep(50);
                        return null;
                    }
                    return false;
                }
                // try-with-resources closes the handle on every exit, and the finally block drops
                // the map entry, so a later mismatch for the same certificate opens a new dialog.
                try (final ManualResetEvent resetEvent = new ManualResetEvent()) {
                    this.pendingCertificates.put(certificate, resetEvent);
                    // Fingerprint shown to the user, computed by Sha1.GetHash over the encoded
                    // certificate with ':' as its separator argument.
                    final String fingerprint = Sha1.GetHash(certificate.getEncoded(), ':');
                    MainActivity.postSafeOf(reference, new WeakRunnable<MainActivity>(reference) {
                        @Override
                        public void run(@NonNull MainActivity activity) {
                            // The dialog's first action sets the event and its second disposes it.
                            // The code below treats a true waitOne as acceptance.
                            CertificateDialog.ShowDialog(activity, Strings.Get(R.string.security_warning), Strings.Get(R.string.certificate_changed_message_fmt, fingerprint), resetEvent::set, resetEvent::dispose);
                        }
                    });
                    if (resetEvent.waitOne()) {
                        return true;
                    }
                    // A declined certificate makes the activity notify its content fragment, or
                    // restart when there is none.
                    MainActivity.callCertificateMismatch(reference);
                } catch (Exception ex) {

                } finally {
                    this.pendingCertificates.remove(certificate);
                }
            }
            return false;
        }

        @Override
        public void onNewCertificatePinned(X509Certificate certificate) {
            DynamicPinningCallback.super.onNewCertificatePinned(certificate);
        }
    }


    /**
     * Counts down a delay in one-second sleeps off the main thread, then asks Rating to show its
     * dialog. The task listens on EventBus from initialize until it completes, and cancels itself
     * on profile logout or activity pause events.
     */
    public static class RatingTask extends SimpleAsyncTask<MainActivity, Integer> {
        public long startTimeMillis;

        public RatingTask(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public boolean initialize(@Nullable MainActivity context) {
            if(!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            this.startTimeMillis = System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean runInBackground(@Nullable MainActivity context, @NonNull Integer... params) {
            // Example: a delay of 15 sleeps up to fifteen times 1000 ms and checks cancellation
            // before each sleep, so a cancel takes effect within about a second. Wrong or missing
            // parameters skip the wait.
            if(context != null && params.length == 1 && params[0] != null){
                for(int i = 0; i< params[0]; ++i)
                {
                    if(this.isCancelled())
                        break;

                    SystemClock.sleep(1000);
                }
            }
            return ! this.isCancelled();
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable MainActivity mainActivity) {
            // Elapsed time since initialize is logged with the result.
            long diffMillis = System.currentTimeMillis() - this.startTimeMillis;
            TimeSpan ts = TimeSpan.FromMilliseconds(diffMillis);
            String formatted = ts.toShortString();

            Log.d(MainActivity.getTag(), "RatingTaskresult after " + formatted + " with: " +  result);

            // The dialog is shown only for an uncancelled run whose activity still exists.
            // Unregistering afterwards happens in every case.
            if(result && mainActivity != null && ! this.isCancelled()) {
                if(Rating.ShowRateDialogIfNeeded(mainActivity))
                    Log.i(MainActivity.getTag(), "Rate dialog has been shown.");
                else
                    Log.v(MainActivity.getTag(), "Rate dialog has NOT been shown, because ShowRateDialogIfNeeded returned false");
            }
            if(EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }

        @Override
        public void cancel() {
            // Passes false for interruption, so a sleep in progress finishes before the loop sees
            // the cancel. The activity's field is freed, so a later showRatingIfNeeded can start a
            // new task.
            this.cancel(/* mayinterruptIfRunning */ false);
            String formatted = TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTimeMillis).toShortString();
            Log.d(MainActivity.getTag(), "Canceled Ratingtask after " + formatted);

            MainActivity mainActivity = this.getReference();
            if(mainActivity != null) {
                MainActivity.setRatingTask(mainActivity, null);
            }
        }

        @Subscribe
        public void handleEvent(@NonNull ProfileLogoutEvent event){
            this.cancel();
        }

        @Subscribe
        public void handleEvent(@NonNull ActivityPausedEvent event){
            this.cancel();
        }
    }

    /**
     * Verifies the active profile's token in the background, through JSONAdapter for direct
     * profiles or XMPPAdapter for P2P ones after a connection wait. The stored task runs on the
     * main thread only when verification returned non-null.
     */
    public static class RetrieveTokenTask extends SimpleAsyncTask<MainActivity, Runnable> {

        public Runnable pendingTask;

        public RetrieveTokenTask(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public boolean runInBackground(@Nullable MainActivity mainActivity, @NonNull Runnable... tasks) {
            // Exactly one task is expected; any other count returns false without verifying.
            if (tasks.length == 1) {
                this.pendingTask = tasks[0];
                Profile user = ProfilesManager.GetActiveUser();
                if(user != null) {
                    if(! user.isP2P()) {
                        return JSONAdapter.VerifyToken() != null;
                    }
                    else {
                        if(this.waitForConnection()) {
                            return XMPPAdapter.VerifyToken() != null;
                        }
                    }
                }
            }
            return false;
        }

        // waits up to 10 seconds for the XMPP connection
        public final boolean waitForConnection(){
            for(int i = 0; i < 100; ++i) {

                // Cancellation ends the wait early with false, as does a connection that never
                // appears.
                if(this.isCancelled())
                    break;

                if (XMPPAdapter.IsConnected())
                    return true;

                SystemClock.sleep(100);
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable MainActivity mainActivity) {
            // Skipped when cancelled, finishing, restarting or destroyed. The activity's field is
            // cleared only after the task has run.
            if(result && ! this.isCancelled() && mainActivity != null && ! mainActivity.isFinishing() && ! MainActivity.isRestartingOf(mainActivity)
                    && ! mainActivity.isDestroyed()) {
                if (this.pendingTask != null) {
                    pendingTask.run();
                    MainActivity.setRetrieveTokenTask(mainActivity, null);
                }
            }
        }

        @Override
        public void dispose(){
            // A disposable pending task is disposed together with this task and then dropped.
            if(this.pendingTask instanceof Disposable)
                ((Disposable)this.pendingTask).dispose();
            this.pendingTask = null;

            super.dispose();
        }

        @Override
        public void onCancelled(){
            super.onCancelled();
            // Frees the activity's field so onPause does not cancel a finished task.
            MainActivity mainActivity = this.getReference();
            if(mainActivity != null){
                MainActivity.setRetrieveTokenTask(mainActivity, null);
            }
        }
    }

    /**
     * Returning false from onPreDraw cancels the frame, so the window stays undrawn while profiles
     * are not loaded, or while no content, dialog or alarm is shown and no authentication runs.
     * Once something is shown the listener removes itself, so drawing is not held again.
     */
    public static class PreDrawListener extends DisposableCallback<MainActivity> implements ViewTreeObserver.OnPreDrawListener{

        public PreDrawListener(MainActivity activity) {
            super(activity);
        }

        @Override
        public boolean onPreDraw() {
            MainActivity reference = this.getReference();
            if(reference != null) {

                // hold back drawing until profiles are loaded and something is shown
                if (!ProfilesManager.IsLoaded() ||
                        (
                                ! MainActivity.isAuthenticatingOf(reference)
                                && MainActivity.getContentFragment(reference) == null
                                && MainActivity.getDialogFragment(reference) == null
                                && MainActivity.getAlarmFragment(reference) == null
                        )
                ) {
                    return false;
                }
                View content = reference.findViewById(android.R.id.content);
                if (content != null) {
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            }
            // With the activity gone or the content view missing, drawing proceeds but the
            // listener stays attached.
            return true;
        }
    }
}
