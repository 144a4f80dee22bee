/*
 * Shows the main screen for a connected recorder: a pager of camera pages holding eight channels
 * each, previous/next buttons, the active profile's name and host, a bottom menu and two
 * navigation buttons. On each resume a background task waits for or performs the recorder login
 * while a busy layout is shown. On success it fills the pager if it is still empty and starts the
 * recorder event listener; pausing stops the listener and cancels the task. The selected page
 * index is kept in transient settings, restored when the view is created, and drives the position
 * text and button states. Intercepted Login and Logout actions stop the listener and end the
 * session first.
 */
package de.quadato.dahua.fragments.recorder.main;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.RecorderEventListener;

import org.greenrobot.eventbus.EventBus;

public class RecorderMainFragment extends LupusFragment implements
        ViewPager.OnPageChangeListener, FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public static final String TAG = RecorderMainFragment.class.getSimpleName();
    static final String CAMERA_PAGER_INDEX_KEY = "CAMPAGER_INDEX";
    /**
     * Non-null only while a login task started in onResume is pending; onPause cancels it and the
     * task clears it when it finishes.
     */
    private LoginTask loginTask;
    private TextView positionInfoView;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private CameraButtonClickListener cameraButtonListener;
    private ActionListener actionListener;
    private StaticViewPager cameraPager;
    private BusyLayout busyLayout;
    private RecorderAppConfig appConfig;
    /**
     * Channel count from the last page build, reused by onPageSelected for the second value of the
     * position text.
     */
    private int channelCount;
    private BottomMenuView bottomMenu;
    public RecorderMainFragment() {
        super();
    }

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments.
     */
    public static RecorderMainFragment newInstance() {
        RecorderMainFragment recorderMainFragment = new RecorderMainFragment();
        Bundle b = new Bundle();
        recorderMainFragment.setArguments(b);
        return recorderMainFragment;
    }

    /**
     * True only when a page exists after currentIndex: with three pages, indices 0 and 1 pass and
     * 2 fails. With no pager or no pages the limit is -1, so it is always false.
     */
    private boolean canMoveNext(int currentIndex) {
        return cameraPager != null && currentIndex < cameraPager.getChildCount() - 1;
    }

    /**
     * Checks only the lower bound; the pager is not consulted, so index 0 is the single blocked
     * case.
     */
    private boolean canMovePrevious(int currentIndex) {
        return currentIndex > 0;
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The config is fetched once per fragment instance and cast to the recorder type; a null
        // result just skips the orientation lock.
        if (appConfig == null)
            appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
        if (appConfig != null) {
            setForcePortrait(appConfig.getLockPortrait());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean intercept(@NonNull String action, @Nullable String extra) {
        // Both cases end the recorder session in the same order: stop the event listener, cancel a
        // login still in progress, then log out if connected.
        switch (action)
        {
            case "Login":
                RecorderEventListener.StopListener();
                DahuaRecorderLogin recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (recorderLogin != null) {
                    if (recorderLogin.isLoggingIn()) {
                        recorderLogin.cancelLogin();
                    }
                    if (recorderLogin.isLoggedIn()) {
                        recorderLogin.logOut();
                    }
                }
                // Login returns false after the cleanup, unlike Logout, which navigates itself and
                // returns true.
                return false;
            case "Logout":
                RecorderEventListener.StopListener();
                recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (recorderLogin != null) {
                    if (recorderLogin.isLoggingIn()) {
                        recorderLogin.cancelLogin();
                    }
                    if (recorderLogin.isLoggedIn()) {
                        recorderLogin.logOut();
                    }
                }
                // Logout triggers the move to the profile list here instead of leaving the action
                // to another handler.
                invokeAction("GotoProfileList");
                return true;
        }
        return false;
    }

    private void collapseBottomMenu()
    {
        if (this.bottomMenu != null)
            this.bottomMenu.collapse();
    }

    /**
     * Replaces every camera page after a later login; the pager is detached from its parent,
     * emptied, refilled and reinserted at child position 1. Without a login the pager is still
     * emptied and put back with no pages.
     */
    private void rebuildCameraViews() {
        if (cameraPager != null) {
            ViewGroup parent = (ViewGroup) cameraPager.getParent();
            parent.removeView(cameraPager);
            cameraPager.removeAllViews();
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin();
            if (login != null) {
                int channelCount = login.getNumChannels();
                // one page per eight cameras
                int pages = channelCount / 8;
                if (pages * 8 < channelCount)
                    pages++;
                for (int i = 0; i < pages; i++) {
                    CameraOctetView cameraView = new CameraOctetView(getContext(), i * 8, channelCount);
                    cameraPager.addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                this.channelCount = channelCount;
                // Unlike the first build in onCreateView, button states are refreshed here because
                // the page count has just changed.
                updatePagerButtons(cameraPager.getCurrentItem());
                View view = cameraPager.getChildAt(0);
                if (view instanceof CameraOctetView) {
                    if (positionInfoView != null) {
                        // The first page's string form fills the first slot of camera_x_of_y_fmt
                        // and the total channel count fills the second.
                        positionInfoView.setText(Strings.Get(R.string.camera_x_of_y_fmt, view.toString(), String.valueOf(channelCount)));
                    }
                }
            }
            parent.addView(cameraPager, 1);
        }
    }

    /**
     * Enables each button only when a move in its direction is possible from position; a missing
     * button is skipped.
     */
    private void updatePagerButtons(int position) {
        if (nextButton != null) {
            nextButton.setEnabled(canMoveNext(position));
        }
        if (previousButton != null) {
            previousButton.setEnabled(canMovePrevious(position));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.recorder_main_screen, container, false);
        positionInfoView = result.findViewById(R.id.txtCameraPositionInfo);
        cameraPager = result.findViewById(R.id.svpCameras);
        if (cameraPager != null) {
            // Pages are only built when a login object already exists at this point; otherwise the
            // pager stays empty until LoginTask finishes and calls rebuildCameraViews.
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin();
            if (login != null) {
                int channelCount = login.getNumChannels();
                // one page per eight cameras
                int pages = channelCount / 8;
                if (pages * 8 < channelCount)
                    pages++;
                for (int i = 0; i < pages; i++) {
                    CameraOctetView cameraView = new CameraOctetView(getContext(), i * 8, channelCount);
                    cameraPager.addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                this.channelCount = channelCount;
                View view = cameraPager.getChildAt(0);
                if (view instanceof CameraOctetView) {
                    if (positionInfoView != null) {
                        positionInfoView.setText(Strings.Get(R.string.camera_x_of_y_fmt, view.toString(), String.valueOf(channelCount)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each listener is disposed and its field cleared before the view goes away, so the null
     * checks skip any listener already released.
     */
    @Override
    public void onDestroyView() {
        if (actionListener != null) {
            actionListener.dispose();
            actionListener = null;
        }
        if (cameraButtonListener != null) {
            cameraButtonListener.dispose();
            cameraButtonListener = null;
        }
        if (actionListener != null) {
            actionListener.dispose();
            actionListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomMenu = findViewById(R.id.menuView);
        if (bottomMenu != null) {
            try {
                MenuConfig config = SettingsManager.GetActiveMenuConfig();
                bottomMenu.setConfig(config);
            } catch (RuntimeException ex) {
                MiscUtil.RestartActivity(this.getActivity());
                return;
            }
        }

        TextView recorderNameView = findViewById(R.id.txtRecorderName);
        TextView recorderIpView = findViewById(R.id.txtRecorderIp);
        Profile user = ProfilesManager.GetActiveUser();
        if (user != null) {
            if (recorderNameView != null) {
                recorderNameView.setText(user.getName());
            }
            if (recorderIpView != null)
                recorderIpView.setText("IP: " + MiscUtil.GetValueOrDefault(user.getHost(), Strings.Get(R.string.unknown)));
        }

        if (this.cameraPager != null) {
            // Registered before the saved index is restored at the end of this method, so that
            // page change reaches onPageSelected.
            this.cameraPager.addOnPageChangeListener(this);
        }

        this.actionListener = new ActionListener(this);
        LinearButtonLayout btl = findViewById(R.id.btl_Goto_Information);
        if (btl != null)
            btl.setOnClickListener(actionListener);
        btl = findViewById(R.id.btl_Goto_MultiView);
        if (btl != null)
            btl.setOnClickListener(actionListener);

        this.cameraButtonListener = new CameraButtonClickListener(this);
        this.previousButton = (ImageButton) findViewById(R.id.imbCameraPrevious);
        if (this.previousButton != null) {
            this.previousButton.setOnClickListener(cameraButtonListener);
            // Buttons start in the state for page 0; the saved index restored below moves them on
            // through onPageSelected.
            this.previousButton.setEnabled(canMovePrevious(0));
        }
        this.nextButton = (ImageButton) findViewById(R.id.imbCameraNext);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(cameraButtonListener);
            this.nextButton.setEnabled(canMoveNext(0));
        }
        this.busyLayout = findViewById(R.id.bulLogin);
        collapseBottomMenu();

        if (cameraPager != null) {
            // Reads the index that onPageSelected stores under CAMERA_PAGER_INDEX_KEY, defaulting
            // to the first page.
            cameraPager.setCurrentItem(TransientSettings.Get(this, CAMERA_PAGER_INDEX_KEY, 0), false);
        }
    }

    @Override
    public void onPause() {
        // The event listener is stopped on every pause and only restarted by a successful
        // LoginTask after the next resume.
        RecorderEventListener.StopListener();
        if (this.loginTask != null) {
            // Its background loop checks isCancelled, so a cancelled task leaves its wait for
            // another login without starting one.
            this.loginTask.cancel(false);
            this.loginTask = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is started on each resume, pairing with the cancellation in onPause.
        this.loginTask = new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page's string form updates the position text the same way as after a page
        // build.
        View child = cameraPager.getChildAt(position);
        if (child instanceof CameraOctetView) {
            if (positionInfoView != null) {
                positionInfoView.setText(Strings.Get(R.string.camera_x_of_y_fmt, child.toString(), String.valueOf(channelCount)));
            }
        }
        updatePagerButtons(position);
        // Saved so that a recreated view returns to the same page.
        TransientSettings.Set(this, CAMERA_PAGER_INDEX_KEY, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class ActionListener extends WeakOnClickListener<RecorderMainFragment> {
        ActionListener(RecorderMainFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderMainFragment context) {
            if (context != null) {
                if (view.getId() == R.id.btl_Goto_Information) {
                    EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderCapabilities"));
                } else if (view.getId() == R.id.btl_Goto_MultiView) {
                    EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderMultiView"));
                }
            }
        }
    }

    private static class CameraButtonClickListener extends WeakOnClickListener<RecorderMainFragment> {
        CameraButtonClickListener(RecorderMainFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderMainFragment context) {
            if (view.getId() == R.id.imbCameraPrevious) {
                if (context != null && context.cameraPager != null) {
                    int index = context.cameraPager.getCurrentItem();
                    if (context.canMovePrevious(index)) {
                        context.cameraPager.setCurrentItem(index - 1, true);
                    }
                }
            } else if (view.getId() == R.id.imbCameraNext) {
                if (context != null && context.cameraPager != null) {
                    int index = context.cameraPager.getCurrentItem();
                    if (context.canMoveNext(index)) {
                        context.cameraPager.setCurrentItem(index + 1, true);
                    }
                }
            }
        }
    }

    private static class LoginTask extends SimpleAsyncTask<RecorderMainFragment, Void> {
        /**
         * Set in the background step and read later on the main thread and in onCancelled, so
         * those steps act on the same login object.
         */
        private DahuaRecorderLogin login = null;
        LoginTask(RecorderMainFragment context) {
            super(context);
        }

        @Override
        public boolean initialize(@Nullable RecorderMainFragment context) {
            // Marks the screen busy before the background work; runOnMainThread clears it again.
            if (context != null && context.busyLayout != null)
                context.busyLayout.setBusy(true);
            return super.initialize(context);
        }

        @Override
        public boolean runInBackground(@Nullable RecorderMainFragment context, @NonNull Void... params) {
            boolean result = false;
            if (context != null) {
                login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // wait for a login already in progress before starting a new one
                        while (login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100);
                        }
                        // Checked again after the wait, since the other login may have connected
                        // in the meantime, so a second logIn is only made when still disconnected.
                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }
                    // True only when connected and not cancelled; a missing context or login also
                    // yields false.
                    result = login.isLoggedIn() && !isCancelled();
                }
            }
            return result;
        }

        @Override
        public void runOnMainThread(boolean argument, @Nullable RecorderMainFragment context) {
            if (context != null) {
                if (context.busyLayout != null)
                    context.busyLayout.setBusy(false);
                if (argument && login != null && !isCancelled()) {
                    if (context.cameraPager != null) {
                        // Pages are only built when onCreateView found no login, so existing pages
                        // and the current page position are not replaced.
                        if (context.cameraPager.getChildCount() == 0) {
                            context.rebuildCameraViews();
                        }
                    }
                    RecorderEventListener.StartListener(login);
                }
                // Clearing the fragment's reference lets a later onPause skip cancelling a task
                // that is already finished.
                context.loginTask = null;
            }
        }

        @Override
        public void onCancelled() {
            // A login this task may still be waiting on or running is cancelled before the base
            // cancellation handling runs.
            if (login != null)
                if (login.isLoggingIn()) {
                    login.cancelLogin();
                }
            super.onCancelled();
        }
    }
}
