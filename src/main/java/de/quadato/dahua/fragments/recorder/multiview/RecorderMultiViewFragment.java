/*
 * Shows a recorder's camera streams as a paged grid and hides the title bar and bottom menu after
 * a period without use. onCreate and onStart load the active recorder config and channel order,
 * and onCreateView then builds one MultiViewPage per group of cameraMode channels, or shows a busy
 * state and sets waitingForLogin when nobody is logged in yet. onResume starts a LoginTask; when
 * the task finishes it starts the event listener, starts the collapse timer and either starts the
 * current page or posts "GotoRecorderMultiView". Mode and stream changes set refreshNeeded before
 * posting that same event, which makes onPause keep the login task and config alive. The static
 * cameraMode and pageIndex carry over to later instances.
 */
package de.quadato.dahua.fragments.recorder.multiview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakViewPagerOnPageChangeListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.RecorderChannels;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.dahua.types.DahuaRecorderChannels;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class RecorderMultiViewFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, NetworkUtil.OnConnectionAvailableListener {
    public static final String TAG = RecorderMultiViewFragment.class.getSimpleName();
    /**
     * Number of cameras per page, used as the divisor when pages are built; the mode buttons set
     * it to 2, 3, 4, 6 or 9, and onCreate replaces it with the value stored in the config.
     */
    public static int cameraMode = 6;
    /**
     * Index of the page last selected; onViewCreated restores it and a mode change resets it to 0,
     * because the page count changes with the mode.
     */
    public static int pageIndex = 0;

    public BottomMenuView bottomMenu = null;
    public BusyLayout busyLayout = null;
    public RecorderAppConfig appConfig = null;
    public MultiViewPage multiViewPage = null;
    public ImageButton modeButton2 = null;
    public ImageButton modeButton3 = null;
    public ImageButton modeButton6 = null;
    public SpinningImageButton stretchButton = null;
    public SpinningImageButton streamButton = null;
    public StaticViewPager cameraPager = null;
    public TextView pageContent = null;
    public RelativeLayout titleBar = null;
    /**
     * Set in onViewCreated when the view starts in landscape; updateLayout clears it the first
     * time a mobile device is in portrait, so bottomMenu.recalculate runs once after that
     * rotation.
     */
    public boolean wasLandscape = false;
    public boolean keepAspect;
    public boolean substream;
    /**
     * Channel list taken from the config's channel order; its length is the total that the pages
     * are split over.
     */
    public int[] visibleChannels = null;
    /**
     * True when the view was built before a login existed, so no pages were added; LoginTask then
     * asks for a fresh multiview instead of starting a page.
     */
    public boolean waitingForLogin;
    /**
     * Set just before "GotoRecorderMultiView" is posted, so the next onPause keeps the login task
     * and config and does not post the orientation lock.
     */
    public boolean refreshNeeded;

    /**
     * These references let onDestroyView dispose each listener once its view is gone.
     */
    public CollapseTimerTask collapseTask = null;
    public StreamChangeListener streamListener = null;
    public CollapseListener collapseListener = null;
    public StretchChangeListener stretchListener = null;
    public ChangeCameraModeClickListener cameraModeListener = null;
    public MultiViewPageChangeListener pageChangeListener = null;

    public LoginTask loginTask = null;

    /**
     * LoginTask creates a new Timer on every completion; onPause cancels it, and a cancelled Timer
     * cannot take new tasks.
     */
    public Timer timer = null;
    public boolean collapsed = false;

    public static RecorderMultiViewFragment newInstance() {
        RecorderMultiViewFragment fragment = new RecorderMultiViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a task only if none exists or the last one has finished or been cancelled, so
     * repeated onResume calls never run two logins at once.
     */
    public final void startLoginTask() {
        if (loginTask == null || loginTask.hasFinished() || loginTask.isCancelled()) {
            loginTask = new LoginTask(this);
            loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Tablets show the bottom menu whenever the screen is not collapsed; mobile devices show it
     * only in portrait. In both cases busyLayout keeps a 64 dp bottom margin while the menu is
     * visible, so the pages never sit under it.
     */
    public final void updateLayout() {
        if (bottomMenu != null && !isMobile()) {
            bottomMenu.recalculate();
            MiscUtil.UpdateMarginBottom(busyLayout, (collapsed ? 0 : ViewUtil.DpToPx(getContext(), 64.0F)));
            MiscUtil.UpdateVisibility(bottomMenu, !collapsed);
            MiscUtil.UpdateVisibility(titleBar, !collapsed);
        } else {
            // Recalculates the menu only on the first portrait layout after landscape, then clears
            // the flag.
            if (wasLandscape && isMobile() && isPortrait()) {
                wasLandscape = false;
                bottomMenu.recalculate();
            }

            MiscUtil.UpdateMarginBottom(busyLayout, (isPortrait() && !collapsed ? ViewUtil.DpToPx(getContext(), 64.0F) : 0));
            MiscUtil.UpdateVisibility(bottomMenu, isPortrait() && !collapsed);
            MiscUtil.UpdateVisibility(titleBar, !collapsed);
        }
    }

    /**
     * Animates busyLayout's bottom margin from 64 dp down to 0 while the menu collapses, so the
     * pages grow into the freed space.
     */
    public void fitMultiPageDown() {
        Context context = getContext();
        if (busyLayout != null && context != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) busyLayout.getLayoutParams();
            if (layoutParams != null) {
                Animation small = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        MiscUtil.UpdateMarginBottom(busyLayout, ViewUtil.DpToPx(getContext(), 64.0F * (1 - interpolatedTime)));
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                float density = context.getResources().getDisplayMetrics().density;
                // The duration is in milliseconds and shrinks on denser screens; at density 2.0 it
                // is (int)(64 / 2.0) = 32 ms, at 3.0 it is 21 ms.
                small.setDuration((int) (64.0F / density));
                busyLayout.startAnimation(small);
            }
        }
    }

    /**
     * Reverse of fitMultiPageDown: the margin grows from 0 back to 64 dp while the menu expands,
     * using the same duration formula.
     */
    public void fitMultiPageUp() {
        Context context = getContext();
        if (busyLayout != null && context != null) {
            Animation large = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    MiscUtil.UpdateMarginBottom(busyLayout, ViewUtil.DpToPx(getContext(), 64.0F * interpolatedTime));
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            float density = context.getResources().getDisplayMetrics().density;
            large.setDuration((int) (64.0F / density));
            busyLayout.startAnimation(large);
        }
    }

    /**
     * Both "Login" and "Logout" end the current recorder session first. Only "Logout" returns
     * true, after it has itself sent the navigation to the profile list; "Login" and every other
     * key return false.
     */
    @Override
    public boolean intercept(@NonNull String key, @Nullable String data) {
        switch (key) {
            case "Login":
                tearDownSession();
                return false;
            case "Logout":
                tearDownSession();
                invokeAction("GotoProfileList");
                return true;
            default:
                return false;
        }
    }

    /**
     * Order matters here. The event listener and the streams stop before the session does, and the
     * login task is cancelled before the SDK login, so a task cannot start a new login after
     * logOut.
     */
    private void tearDownSession() {
        RecorderEventListener.StopListener();
        if (multiViewPage != null)
            multiViewPage.stop();
        if (loginTask != null) {
            // cancel(false) does not interrupt the thread; the background loop sees the flag
            // within 100 ms, and onCancelled aborts any SDK login still running.
            loginTask.cancel(false);
            loginTask = null;
        }
        DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
        if (login != null) {
            if (login.isLoggingIn())
                login.cancelLogin();
            if (login.isLoggedIn())
                login.logOut();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    /**
     * In modes 6, 2 and 3 a rotation marks refreshNeeded and posts a request for a new multiview
     * on the UI thread. Modes 4 and 9 keep their pages and only reload the mode button drawables
     * and redo the layout.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraMode == 6 || cameraMode == 2 || cameraMode == 3) {
            refreshNeeded = true;
            ApplicationContextProvider.RunOnUiThread(
                    RecorderMultiViewFragment::postGotoMultiView
            );
        } else {
            Context context = getContext();
            if (context != null) {
                // ContextCompat.getDrawable resolves against the context's current configuration,
                // so these buttons pick up the resources for the new orientation.
                if (modeButton2 != null)
                    modeButton2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.style_two_button_style));
                if (modeButton3 != null)
                    modeButton3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.style_three_button_style));
                if (modeButton6 != null)
                    modeButton6.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.style_six_button_style));
            }

            updateLayout();
        }
    }

    /**
     * Called by NetworkUtil once this fragment has registered in onStart; it restarts the current
     * page's streams only when the adapter reports an error.
     */
    @Override
    public void onConnectionAvailable() {
        if (XTAdapter.HasError()) {
            if (multiViewPage != null)
                multiViewPage.start();
        }
    }

    /**
     * Builds a default channel order sized to the recorder only when none is stored and a login
     * already exists. Otherwise visibleChannels stays null and the page count falls back to the
     * login's channel count.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
        if (appConfig != null) {
            RecorderChannels channelOrder = appConfig.getChannelOrder();
            if (channelOrder == null) {
                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null && login.isLoggedIn()) {
                    channelOrder = DahuaRecorderChannels.Create(login.getNumChannels());
                    appConfig.setChannelOrder(channelOrder);
                }
            }
            if (channelOrder != null)
                visibleChannels = channelOrder.getVisibleChannels();
            cameraMode = appConfig.getCameraMode();
            keepAspect = appConfig.getKeepAspect();
        }
    }

    /**
     * Each page covers perPage channels from index * perPage onward. The page count is total
     * divided by perPage, rounded up: for 10 channels in mode 6, 10 / 6 = 1 and 6 < 10, so there
     * are 2 pages, starting at channels 0 and 6.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.multiview_screen, container, false);

        pageContent = root.findViewById(R.id.txtPageContent);
        cameraPager = root.findViewById(R.id.svpCameras);
        busyLayout = root.findViewById(R.id.bulLogin);

        if (cameraPager != null) {
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login != null && login.isLoggedIn()) {
                int total;
                if (visibleChannels != null) {
                    if (appConfig != null && appConfig.getChannelOrder() != null) {
                        // If the recorder now reports a different number of channels than the
                        // stored order holds, a fresh default order replaces it and is saved at
                        // once, and visibleChannels follows it.
                        if (appConfig.getChannelOrder().size() != login.getNumChannels()) {
                            RecorderChannels order = DahuaRecorderChannels.Create(login.getNumChannels());
                            if (appConfig != null) {
                                appConfig.setChannelOrder(order);
                                appConfig.save();
                            }
                            visibleChannels = order.getVisibleChannels();
                        }
                    }
                    total = visibleChannels.length;
                } else {
                    total = login.getNumChannels();
                }
                int perPage = cameraMode;
                int numPages = total / perPage;
                if (numPages * perPage < total)
                    numPages++;

                for (int index = 0; index < numPages; index++) {
                    MultiViewPage page = new MultiViewPage(getContext(), perPage, index * perPage, total);
                    cameraPager.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                waitingForLogin = false;
            } else {
                // Without a login no pages are added; the busy state stays until LoginTask
                // finishes and requests a new multiview.
                busyLayout.setBusy(true);
                waitingForLogin = true;
            }
        }

        return root;
    }

    /**
     * Disposes each listener and clears its field; onViewCreated creates a new set for the next
     * view.
     */
    @Override
    public void onDestroyView() {
        if (cameraModeListener != null) {
            cameraModeListener.dispose();
            cameraModeListener = null;
        }
        if (streamListener != null) {
            streamListener.dispose();
            streamListener = null;
        }
        if (pageChangeListener != null) {
            pageChangeListener.dispose();
            pageChangeListener = null;
        }
        if (stretchListener != null) {
            stretchListener.dispose();
            stretchListener = null;
        }
        if (collapseListener != null) {
            collapseListener.dispose();
            collapseListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Saves the config and stops the streams each time. Only when no refresh is pending does it
     * also cancel the login, drop the config and post an OrientationLockEvent(true), which
     * onResume undoes with false.
     */
    @Override
    public void onPause() {
        if (appConfig != null)
            appConfig.save();
        DebugUtil.LogFields(appConfig);

        if (multiViewPage != null)
            multiViewPage.stop();

        if (!refreshNeeded) {
            if (loginTask != null) {
                loginTask.cancel(false);
                loginTask = null;
            }
            appConfig = null;

            EventBus.getDefault().post(new OrientationLockEvent(true));
        }

        // By this point appConfig is already null unless refreshNeeded was set, so this drops it
        // only when the user leaves during a refresh.
        if (isUserLeaving() && appConfig != null) {
            appConfig = null;
        }

        RecorderEventListener.StopListener();

        // The collapse timer is stopped here; LoginTask creates a new one after the next login.
        if (timer != null) {
            timer.cancel();
        }

        super.onPause();
    }

    /**
     * Unlocks the orientation, then starts the login, which does nothing if a task is already
     * running.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new OrientationLockEvent(false));
        startLoginTask();
        updateLayout();
    }

    /**
     * Reloads the config if onPause dropped it, creates a missing channel order when logged in,
     * and copies keepAspect and substream onto the two buttons as index 1 for true and 0 for
     * false, the same encoding the listeners read back.
     */
    @Override
    public void onStart() {
        super.onStart();

        NetworkUtil.SetOnConnectionAvailableListener(this);

        updateLayout();

        if (appConfig == null)
            appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();

        if (appConfig != null) {
            if (appConfig.getChannelOrder() == null) {
                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null && login.isLoggedIn()) {
                    RecorderChannels channelOrder = DahuaRecorderChannels.Create(login.getNumChannels());
                    appConfig.setChannelOrder(channelOrder);
                }
            }

            keepAspect = appConfig.getKeepAspect();
            substream = appConfig.getSubstream();
        }
        DebugUtil.LogFields(appConfig);

        if (stretchButton != null) {
            stretchButton.setValueSilently(keepAspect ? 1 : 0);
        }

        if (streamButton != null) {
            streamButton.setValueSilently(substream ? 1 : 0);
        }

        // Binds the first page only if no page is bound yet; onPageSelected handles later pages.
        if (cameraPager != null && multiViewPage == null) {
            View child = cameraPager.getChildAt(0);
            if (child != null) {
                multiViewPage = (MultiViewPage) child;
                multiViewPage.setSubStream(substream);
                multiViewPage.setKeepAspect(keepAspect);
                if (pageContent != null) {
                    // Shows a 1-based channel range; a page with first channel 0 and last channel
                    // 5 passes 1 and 6 to the format string.
                    pageContent.setText(Strings.Get(R.string.from_int_to_int_fmt, (multiViewPage.getFirstChannel() + 1), (multiViewPage.getLastChannel() + 1)));
                }
                if (collapseListener != null) {
                    multiViewPage.setCollapseListener(collapseListener);
                }
            }
        }
    }

    /**
     * collapseListener is created first so onStart and onPageSelected can attach it to pages. If
     * the menu config fails to load, the activity restarts and the rest of the wiring is skipped.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        collapseListener = new CollapseListener(this);

        titleBar = findViewById(R.id.titleBar);
        wasLandscape = !isPortrait();

        bottomMenu = findViewById(R.id.recorderMenuView);
        if (bottomMenu != null) {
            try {
                MenuConfig config = SettingsManager.GetActiveMenuConfig();
                bottomMenu.setConfig(config);
            } catch (RuntimeException ex) {
                MiscUtil.RestartActivity(getActivity());
                return;
            }
        }

        if (cameraPager != null) {
            pageChangeListener = new MultiViewPageChangeListener(this);
            cameraPager.addOnPageChangeListener(pageChangeListener);

            if (!waitingForLogin) {
                // A stored index beyond the current page count, for example after fewer pages were
                // built, falls back to page 0.
                if (pageIndex < cameraPager.getChildCount()) {
                    cameraPager.setCurrentItem(pageIndex);
                } else {
                    pageIndex = 0;
                }
            }
        }

        // One listener serves all five mode buttons and tells them apart by view id; the 4 and 9
        // buttons are not kept in fields because onConfigurationChanged never updates them.
        ChangeCameraModeClickListener modeListener = new ChangeCameraModeClickListener(this);
        modeButton2 = findViewById(R.id.imbView2);
        if (modeButton2 != null) {
            modeButton2.setOnClickListener(modeListener);
        }

        modeButton3 = findViewById(R.id.imbView3);
        if (modeButton3 != null) {
            modeButton3.setOnClickListener(modeListener);
        }

        ImageButton modeButton4 = findViewById(R.id.imbView4);
        if (modeButton4 != null) {
            modeButton4.setOnClickListener(modeListener);
        }

        modeButton6 = findViewById(R.id.imbView6);
        if (modeButton6 != null) {
            modeButton6.setOnClickListener(modeListener);
        }

        ImageButton modeButton9 = findViewById(R.id.imbView9);
        if (modeButton9 != null) {
            modeButton9.setOnClickListener(modeListener);
        }

        stretchButton = findViewById(R.id.sibStretch);
        if (stretchButton != null) {
            stretchListener = new StretchChangeListener(this);
            stretchButton.setOnChangedListener(stretchListener);
        }

        streamButton = findViewById(R.id.sibStream);
        if (streamButton != null) {
            streamListener = new StreamChangeListener(this);
            streamButton.setOnChangedListener(streamListener);
        }

        updateLayout();
    }

    /**
     * Static so it can be posted as a method reference without holding the fragment.
     */
    public static void postGotoMultiView() {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderMultiView"));
    }

    /**
     * Index 1 means substream. The choice is stored in the config, which is saved in the next
     * onPause, and a new multiview is requested so the streams reopen with the new setting.
     */
    public static class StreamChangeListener extends WeakOnSelectionChangedListener<RecorderMultiViewFragment> {

        public StreamChangeListener(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void onSelectionChanged(@NonNull RecorderMultiViewFragment self, int previousIndex, int newIndex) {
            self.substream = newIndex == 1;
            if (self.appConfig != null) {
                self.appConfig.setSubStream(self.substream);
            }

            self.refreshNeeded = true;
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderMultiView"));
        }
    }

    /**
     * Index 1 means keep aspect. Unlike a stream change, it is applied straight to the current
     * page without a rebuild.
     */
    public static class StretchChangeListener extends WeakOnSelectionChangedListener<RecorderMultiViewFragment> {

        public StretchChangeListener(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void onSelectionChanged(@NonNull RecorderMultiViewFragment self, int previousIndex, int newIndex) {
            self.keepAspect = newIndex == 1;
            if (self.multiViewPage != null) {
                self.multiViewPage.setKeepAspect(self.keepAspect);
            }
            if (self.appConfig != null) {
                self.appConfig.setKeepAspect(self.keepAspect);
            }
        }
    }

    /**
     * Persists the chosen mode at once with save(), because the posted event rebuilds the pages
     * and onCreate then reads cameraMode back from the config. Unknown view ids return before any
     * state changes.
     */
    public static class ChangeCameraModeClickListener extends WeakOnClickListener<RecorderMultiViewFragment> {

        public ChangeCameraModeClickListener(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderMultiViewFragment self) {
            if (self != null) {
                if (v.getId() == R.id.imbView2) {
                    cameraMode = 2;
                } else if (v.getId() == R.id.imbView3) {
                    cameraMode = 3;
                } else if (v.getId() == R.id.imbView4) {
                    cameraMode = 4;
                } else if (v.getId() == R.id.imbView6) {
                    cameraMode = 6;
                } else if (v.getId() == R.id.imbView9) {
                    cameraMode = 9;
                } else {
                    return;
                }

                if (self.appConfig != null) {
                    self.appConfig.setCameraMode(cameraMode);
                    self.appConfig.save();
                }

                pageIndex = 0;

                self.refreshNeeded = true;
                EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderMultiView"));
            }
        }
    }

    /**
     * Keeps exactly one page streaming: the old page stops before the newly selected child is
     * bound and configured.
     */
    public static class MultiViewPageChangeListener extends WeakViewPagerOnPageChangeListener<RecorderMultiViewFragment> {

        public MultiViewPageChangeListener(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void onPageSelected(@NonNull RecorderMultiViewFragment self, int position) {
            if (self.cameraPager != null) {
                if (self.multiViewPage != null) {
                    self.multiViewPage.stop();
                }
                self.multiViewPage = (MultiViewPage) self.cameraPager.getChildAt(position);
                pageIndex = position;

                if (self.multiViewPage != null) {
                    self.multiViewPage.setKeepAspect(self.keepAspect);
                    self.multiViewPage.setSubStream(self.substream);
                    if (self.pageContent != null)
                        self.pageContent.setText(Strings.Get(R.string.from_int_to_int_fmt, (self.multiViewPage.getFirstChannel() + 1), (self.multiViewPage.getLastChannel() + 1)));
                    if (self.collapseListener != null)
                        self.multiViewPage.setCollapseListener(self.collapseListener);
                    // The new page starts 250 ms later through postSafeDelayed with a
                    // WeakRunnable, which holds the fragment only weakly.
                    self.postSafeDelayed(new WeakRunnable<RecorderMultiViewFragment>(self) {
                        @Override
                        public void run(@NonNull RecorderMultiViewFragment self) {
                            self.multiViewPage.start();
                        }
                    }, 250);
                }
            }
        }

        @Override
        public void onPageScrolled(@NonNull RecorderMultiViewFragment self, int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(@NonNull RecorderMultiViewFragment self, int state) {

        }
    }

    /**
     * initialize shows the busy state on the main thread, runInBackground does the blocking SDK
     * login, and runOnMainThread applies the result. The task clears the fragment's loginTask
     * field when it completes, so startLoginTask can create a new one.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderMultiViewFragment, Void> {

        /**
         * Written on the background thread, then read in runOnMainThread and onCancelled.
         */
        public DahuaRecorderLogin login = null;

        public LoginTask(RecorderMultiViewFragment parameter) {
            super(parameter);
        }

        @Override
        public boolean initialize(@Nullable RecorderMultiViewFragment self) {
            if (self != null) {
                if (self.busyLayout != null) {
                    self.busyLayout.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderMultiViewFragment self, @NonNull Void... params) {
            if (self == null || isCancelled())
                return false;

            login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login != null) {
                if (!login.isLoggedIn()) {
                    if (!isCancelled()) {
                        // Polls every 100 ms while another login is in progress, and logs in
                        // itself only if that attempt did not succeed.
                        while (login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100); // Wait for a running login to finish
                        }

                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }
                }
                // Once logged in, the task makes sure a config and a channel order exist and
                // refreshes visibleChannels. It returns true even when no config is found.
                if (login.isLoggedIn() && !isCancelled()) {
                    RecorderAppConfig config = self.appConfig;
                    if (config == null) {
                        config = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
                        self.appConfig = config;
                    }

                    if (config != null) {
                        RecorderChannels channelOrder = config.getChannelOrder();
                        if (channelOrder == null) {
                            channelOrder = DahuaRecorderChannels.Create(login.getNumChannels());
                            config.setChannelOrder(channelOrder);
                        }

                        self.visibleChannels = channelOrder.getVisibleChannels();
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderMultiViewFragment self) {
            if (self != null) {
                if (self.busyLayout != null) {
                    self.busyLayout.setBusy(false);
                }

                // The timer is scheduled whatever the login result: first run after 5 s, then
                // every 5 s until a collapse or expand cancels it.
                self.timer = new Timer();
                self.collapseTask = new CollapseTimerTask(self);
                self.timer.schedule(self.collapseTask, 5000L, 5000L);

                if (result && login != null && login.isLoggedIn() && !isCancelled()) {
                    RecorderEventListener.StartListener(login);

                    // If onCreateView found no login, the view has no pages yet, so a new
                    // multiview is posted 250 ms later; otherwise the already bound page simply
                    // starts streaming.
                    if (self.waitingForLogin) {
                        self.waitingForLogin = false;
                        self.refreshNeeded = true;
                        self.postSafeDelayed(LoginTask::postRecorderMultiView, 250);
                    } else if (self.multiViewPage != null) {
                        self.multiViewPage.start();
                    }
                }
                self.loginTask = null;
            }
        }

        /**
         * Stops an SDK login still in progress so a cancelled task does not leave one running.
         */
        @Override
        public void onCancelled() {
            if (login != null && login.isLoggingIn())
                login.cancelLogin();

            super.onCancelled();
        }

        public static void postRecorderMultiView() {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderMultiView"));
        }
    }

    /**
     * Runs on the Timer's own thread. Whenever the menu is not expanded, it posts the collapse to
     * the UI thread and cancels the timer there, so the screen collapses once per login.
     */
    public static class CollapseTimerTask extends WeakTimerTask<RecorderMultiViewFragment> {

        public CollapseTimerTask(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void run(@NonNull RecorderMultiViewFragment self) {
            if (!self.bottomMenu.isExpanded()) {
                self.postSafe(new WeakRunnable<RecorderMultiViewFragment>(self) {
                    @Override
                    public void run(@NonNull RecorderMultiViewFragment self) {
                        self.collapseListener.onCollapse();
                        self.timer.cancel();
                    }
                });
            }
        }
    }

    /**
     * Callbacks for MultiViewPage that also drive the timed collapse. The collapsed flag makes
     * repeated calls harmless. The menu and margin animate only where updateLayout would show the
     * menu, that is on tablets or in mobile portrait.
     */
    public static class CollapseListener extends DisposableCallback<RecorderMultiViewFragment> implements MultiViewPage.ICollapseListener {

        public CollapseListener(RecorderMultiViewFragment self) {
            super(self);
        }

        @Override
        public void onCollapse() {
            RecorderMultiViewFragment self = getReference();
            if (self != null && !self.collapsed) {
                self.collapsed = true;
                if (self.titleBar != null)
                    ViewUtil.CollapseView(self.titleBar);
                if (self.bottomMenu != null && (!self.isMobile() || (self.isMobile() && self.isPortrait()))) {
                    self.bottomMenu.collapseDown();
                    self.fitMultiPageDown();
                }
            }
        }

        @Override
        public void onExpand() {
            RecorderMultiViewFragment self = getReference();
            if (self != null && self.collapsed) {
                self.collapsed = false;
                if (self.titleBar != null)
                    ViewUtil.ExpandView(self.titleBar);
                if (self.bottomMenu != null && (!self.isMobile() || (self.isMobile() && self.isPortrait()))) {
                    self.bottomMenu.expandUp();
                    self.fitMultiPageUp();
                }
                // Cancelling the timer here stops an expanded screen from collapsing again on the
                // next 5-second tick.
                self.timer.cancel();
            }
        }

        @Override
        public void onToggle() {
            // Chooses expand or collapse from the current flag.
            RecorderMultiViewFragment self = getReference();
            if (self != null) {
                if (self.collapsed) {
                    onExpand();
                } else {
                    onCollapse();
                }
            }
        }
    }
}
