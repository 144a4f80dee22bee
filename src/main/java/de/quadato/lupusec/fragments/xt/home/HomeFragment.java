/*
 * Runs the home screen: a message bar, four quick-access buttons that expand rows (automation
 * profiles, arm-mode areas, open door contacts, system faults), an alarm list, a tile dashboard
 * that can be unlocked for rearranging, a bottom menu and a tutorial overlay. Data comes from
 * SensorDataProvider through a property-change callback and EventBus SensorDataChangedEvent, and
 * from three polling adapters for messages, profiles and faults that onResume configures and
 * starts and onPause stops. Listeners are static nested classes holding weak or disposable
 * references to the fragment, so a callback that arrives after teardown finds no fragment and
 * returns. The flags rowsExpanded, messagesExpanded, dashboardUnlocked and tutorialPage, together
 * with each quick-access button's activated state, decide what a tap does. TransientSettings keeps
 * the message-bar color, count and title and the menu page across view recreation.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.animation.WeakAnimationListener;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.dialogs.InformationDialogFragment;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.LockDashboardEvent;
import de.quadato.common.events.RedrawEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.events.UnlockDashboardEvent;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnLongClickListener;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.ProfileButtonMapper;
import de.quadato.common.types.StatusColor;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.observable.WeakPropertyChangedCallback;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.DashboardConfig;
import de.quadato.common.types.profile.settings.ICellConfig;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.dashboard.DragEventCallback;
import de.quadato.common.views.dashboard.DragMoveCallback;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.automation.AutomationProfile;
import de.quadato.lupusec.core.adapter.automation.IAutomationDataSetAdapter;
import de.quadato.lupusec.core.adapter.fault.FaultEntry;
import de.quadato.lupusec.core.adapter.fault.IFaultAdapter;
import de.quadato.lupusec.core.adapter.messages.IMessagesAdapter;
import de.quadato.lupusec.core.adapter.messages.MessageEntry;
import de.quadato.lupusec.core.adapterevents.ChangeArmStateEvent;
import de.quadato.lupusec.databinding.HomeScreenBinding;
import de.quadato.lupusec.dialogs.FirmwareUpdateDialogFragment;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig.CameraConfig;
import de.quadato.lupusec.views.tilecontainer.TileContainer;
import de.quadato.lupusec.views.tutorialview.TutorialView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the lifecycle callbacks, the class answers intercept: for an action it handles itself it
 * returns true, and for anything else it returns false so the action continues on its normal
 * route.
 */
public class HomeFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {

    // region Listener
    private static class SensorClickListener extends DisposableCallback<HomeFragment> implements SensorRowView.OnEditClick, SensorRowView.OnClick {
        public SensorClickListener(HomeFragment reference) {
            super(reference);
        }

        /**
         * A row's edit tap becomes the "GotoSensorEdit" action carrying the sensor id. On a
         * non-mobile layout without the portrait lock, intercept reroutes it to "GotoSensors" with
         * "GotoSensorEdit|<id>".
         */
        @Override
        public void onEditClick(@NonNull String sensorId) {
            HomeFragment fragment = getReference();
            if (fragment == null)
                return;

            fragment.invokeAction("GotoSensorEdit", sensorId);
        }

        /**
         * A plain row tap becomes "GotoSensorStatus". intercept reroutes it the same way as the
         * edit action.
         */
        @Override
        public void onClick(@NonNull String sensorId) {
            HomeFragment fragment = getReference();
            if (fragment == null)
                return;

            fragment.invokeAction("GotoSensorStatus", sensorId);
        }
    }
    /**
     * Forwards an area row's arm-state choice to changeArmState. That method posts a
     * ChangeArmStateEvent and collapses the expanders 500 ms later.
     */
    private static class StateChangeListener extends DisposableCallback<HomeFragment> implements AreaRow.OnArmStateChangedListener {
        public StateChangeListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onArmStateChanged(int area, @NonNull ArmState state) {
            HomeFragment fragment = getReference();
            if (fragment == null)
                return;

            fragment.changeArmState(area, state);
        }
    }
    /**
     * Long press on the arm-mode button goes to handleButtonClick with includeArea2 true, so the
     * area-2 row is shown even when area 2 has no sensors.
     */
    private static class LongActionListener extends WeakOnLongClickListener<HomeFragment> {
        public LongActionListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public boolean onLongClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return true;

            if(view instanceof LinearButtonLayout)
                fragment.handleButtonClick((LinearButtonLayout)view, true);

            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same gesture. It does this even when the fragment is gone.
            return true;
        }
    }
    /**
     * Short taps on any of the four quick-access buttons come here and take the includeArea2 =
     * false path.
     */
    private static class ActionListener extends WeakOnClickListener<HomeFragment> {
        public ActionListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            if(view instanceof LinearButtonLayout)
                fragment.handleButtonTap((LinearButtonLayout)view);
        }
    }
    /**
     * Handles the close icon on a message row, and is also invoked with the row's cancel button
     * when a swipe-to-delete fade completes. Both views sit inside the row, so the row is found by
     * walking up to the nearest SwipeLayout and RelativeLayout.
     */
    private static class CloseMessageListener extends WeakOnClickListener<HomeFragment> {
        public CloseMessageListener(HomeFragment reference) {
            super(reference);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null || view.getParent() == null)
                return;

            // Rows are only removed while the panel is expanded. A collapsed panel skips straight
            // to recounting the rows.
            if(fragment.messagesExpanded) {
                SwipeLayout swipeLayout = ViewUtil.GetParentViewOfType(SwipeLayout.class, view);
                if(swipeLayout != null) {
                    RelativeLayout messageLayout = ViewUtil.GetParentViewOfType(RelativeLayout.class, view);
                    if(messageLayout != null && messageLayout.getTag() instanceof XTMessage) {
                        XTMessage xtMessage = (XTMessage)messageLayout.getTag();
                        if(messageLayout.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup)messageLayout.getParent();
                            if(parent != null) {
                                parent.removeView(messageLayout);
                                // dismissedMessages is static, so the message stays filtered out
                                // of later updateMessages passes even in a new fragment instance,
                                // until the adapter stops reporting it.
                                dismissedMessages.add(xtMessage);

                                // The read flag is sent to the adapter only while the provider
                                // reports no error. Offline, the row is still hidden locally.
                                if(fragment.messagesAdapter != null && !SensorDataProvider.HasError()) {
                                    fragment.messagesAdapter.markRead(xtMessage.getUid());
                                }
                            }
                        }

                        // Each row's swipe listener is keyed by the row in messageSwipeListeners.
                        // It is taken out and disposed here, which drops its weak references and
                        // stops its fade animator.
                        Disposable swipeListener = fragment.messageSwipeListeners.remove(messageLayout);
                        if(swipeListener != null)
                            swipeListener.dispose();
                    }
                }
            }
            if(fragment.messageDetailsLayout != null)
            if(fragment.messageCountText != null) {
                // The count comes from the children still in the details layout after the removal.
                // Example: three rows, one closed, so the bar shows "2".
                int childCount = fragment.messageDetailsLayout.getChildCount();
                fragment.messageCountText.setText(String.valueOf(childCount));

                // The count is stored so that onViewCreated can restore the bar before the adapter
                // delivers fresh data.
                TransientSettings.Set(fragment, LAST_MESSAGEBAR_COUNT_KEY, childCount);

                // When the last row has gone, the bar switches to the no-messages title and green,
                // stores both, and collapses the panel. This happens only if all three views
                // exist.
                if(childCount == 0) {
                    if(fragment.messageDetailText != null)
                    if (fragment.messageCountContainer != null)
                    if (fragment.messagesBackground != null) {
                        String noMsgTitle = Strings.Get(R.string.xtmessage_no_messages);
                        MiscUtil.UpdateText(fragment.messageDetailText, noMsgTitle);
                        int color = StatusColor.GREEN;
                        TransientSettings.Set(fragment, LAST_MESSAGEBAR_COLOR_KEY, color);
                        TransientSettings.Set(fragment, LAST_MESSAGEBAR_TITLE_KEY, noMsgTitle);

                        fragment.messageCountContainer.setBackgroundColor(color);
                        fragment.messagesBackground.setBackgroundColor(color);

                        collapseMessages(fragment);
                    }
                }
            }
        }
    }
    /**
     * Tapping the bar collapses an open panel. On a closed panel it expands only when at least one
     * message row exists, so tapping an empty bar does nothing.
     */
    private static class MessageBarListener extends WeakOnClickListener<HomeFragment> {
        public MessageBarListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            if(fragment.messagesExpanded) {
                collapseMessages(fragment);
            }else {
                if(fragment.messageDetailsLayout != null && fragment.messageDetailsLayout.getChildCount() > 0) {
                    showMessageDetails(fragment);
                }
            }
        }
    }
    /**
     * The visible lock button ends rearrange mode with save = true. The back key uses save =
     * false.
     */
    private static class LockListener extends WeakOnClickListener<HomeFragment> {
        public LockListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            lockDashboard(fragment, true);
        }
    }
    /**
     * A view tagged with an AutomationProfile activates that profile, but only under the Expert
     * policy and only if it is not already enabled. Any other view, such as the add row tagged
     * with NewProfileRow.class, navigates to "GotoAutomations".
     */
    private static class ProfileListener extends WeakOnClickListener<HomeFragment> {
        public ProfileListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            if(view.getTag() instanceof AutomationProfile) {
                if(PolicyManager.CheckPolicy(XTPolicy.Expert)) {
                    AutomationProfile profileData = (AutomationProfile) view.getTag();
                    if (profileData != null && fragment.automationAdapter != null) {
                        if (!profileData.isEnabled()) {
                            fragment.automationAdapter.activate(profileData);

                            // UpdateText returns true here when it changed the text. A relayout is
                            // requested only then, and only when the view is not mid-layout and
                            // has no layout pending.
                            if (MiscUtil.UpdateText(fragment.automationProfileText, profileData.getName()))
                                if (fragment.automationProfileText.isInLayout() && !fragment.automationProfileText.isLayoutRequested()) {
                                    fragment.automationProfileText.requestLayout();
                                }

                            if (fragment.profileIcon != null)
                                fragment.profileIcon.setImageDrawable(ProfileButtonMapper.GetDrawable(profileData.getIcon()));
                        }
                    }
                }
            }else
                fragment.invokeAction("GotoAutomations");

            // The expanders collapse 500 ms later through a weak runnable. If the fragment has
            // been collected by then, the collapse is skipped.
            fragment.postSafeDelayed(new WeakRunnable<HomeFragment>(fragment) {
                @Override
                public void run(@NonNull HomeFragment fragment) {
                    collapseExpanders(fragment);
                }
            }, 500);

            // The profile button label is refreshed at once; the adapter's next fetch will correct
            // it again.
            fragment.updateProfileButton();
        }
    }
    /**
     * Shows the bottom menu when the scroll view reaches the top and hides it when it leaves the
     * top. This only applies while the dashboard is locked; in rearrange mode unlockGrid keeps the
     * menu hidden.
     */
    private static class OnTopChangedListener extends DisposableCallback<HomeFragment> implements SnapScrollView.OnTopChangedListener {
        public OnTopChangedListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onTopChanged(boolean atTop) {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            if(!fragment.dashboardUnlocked) {
                if (atTop) {
                    if (fragment.bottomMenuView != null) {
                        fragment.bottomMenuView.show();
                    }
                } else {
                    if (fragment.bottomMenuView != null) {
                        fragment.bottomMenuView.hide();
                    }
                }
            }
        }
    }
    /**
     * Auto-scrolls the main scroll view by one dashboard row while a tile is dragged near the top
     * or bottom edge in rearrange mode. It tracks the scroll position, the dashboard's top offset
     * inside the scroll view, the visible height and the scroll limit. The two timestamps allow at
     * most one step per direction per second.
     */
    private static class DashboardRearrangeScrollRequestListener extends DisposableCallback<HomeFragment> implements DragMoveCallback, SnapScrollView.OnScrollListener {

        private int dashboardTop;
        private int viewHeight;
        private int scrollY;
        private int maxScrollAmount;
        private Long lastScrollUpTime = null;
        private Long lastScrollDownTime = null;

        public DashboardRearrangeScrollRequestListener(HomeFragment reference) {
            super(reference);
        }

        /**
         * Scrolls down one row height unless that would pass maxScrollAmount. Example: row 200,
         * scrollY 900, max 1000 gives 1100 > 1000, so no scroll.
         */
        private void scrollDown() {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            if(fragment.dashboardView == null || fragment.mainScrollView == null)
                return;

            int step = fragment.dashboardView.getRowHeight();
            if(this.scrollY + step > this.maxScrollAmount)
                return;

            fragment.mainScrollView.smoothScrollBy(0, step);
            lastScrollDownTime = System.currentTimeMillis();
        }
        /**
         * Scrolls up one row unless the new position would sit above the dashboard's top. Example:
         * dashboardTop 300, scrollY 400, step 200 gives 200 < 300, so no scroll.
         */
        private void scrollUp() {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            if(fragment.dashboardView == null || fragment.mainScrollView == null)
                return;

            int step = fragment.dashboardView.getRowHeight();
            if(this.scrollY - step < this.dashboardTop)
                return;

            fragment.mainScrollView.smoothScrollBy(0, -step);
            lastScrollUpTime = System.currentTimeMillis();
        }
        /**
         * Called by unlockGrid before the listener is attached. It seeds all metrics and clears
         * both throttle timestamps, so the first edge drag scrolls at once.
         */
        public void updateScrollMetrics(@NonNull SnapScrollView scrollView) {
            if(!scrollView.isLaidOut())
                return;

            lastScrollUpTime = null;
            lastScrollDownTime = null;

            this.scrollY = scrollView.getScrollY();
            this.maxScrollAmount = scrollView.getMaxScrollAmount();
            this.viewHeight = scrollView.getHeight();

            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            Point offset = ViewUtil.GetRelativePosition(scrollView, fragment.dashboardView);
            if(offset != null)
                this.dashboardTop = offset.y;
        }

        /**
         * The local rowHeight holds half a row and serves as the edge threshold. y is the dragged
         * tile's top and h its bottom, both relative to the dashboard. Example: half row 100,
         * dashboardTop 300, scrollY 500, y 50 gives 300+50-500 = -150 < -100, so the view scrolls
         * up if the last upward step was over 1000 ms ago.
         */
        @Override
        public void onDragMove(@NonNull DashboardView parent, int y, int h) {
            if(!parent.isLaidOut())
                return;

            int rowHeight = parent.getRowHeight() / 2;
            new StringBuilder().append("Y: ").append(this.dashboardTop + y - this.scrollY);
            if((lastScrollUpTime == null || lastScrollUpTime + 1000 < System.currentTimeMillis()) && this.dashboardTop + y - this.scrollY < -rowHeight) {
                scrollUp();
            }else if((lastScrollDownTime == null || lastScrollDownTime + 1000 < System.currentTimeMillis()) && this.dashboardTop + h - this.scrollY > this.viewHeight + rowHeight) {
                scrollDown();
            }
        }

        /**
         * Keeps the metrics current during any scroll, including the auto-scrolls above. Height
         * and dashboard offset are re-read only when the view is laid out and the fragment still
         * exists. scrollY and the limit are always taken from the arguments.
         */
        @Override
        public void onScroll(@NonNull SnapScrollView scrollView, int scrollY, int maxOverScrollAmount) {
            if(scrollView.isLaidOut()) {
                HomeFragment fragment = getReference();

                this.viewHeight = scrollView.getHeight();

                if(fragment != null) {
                    Point offset = ViewUtil.GetRelativePosition(scrollView, fragment.dashboardView);
                    if (offset != null)
                        this.dashboardTop = offset.y;
                }
            }

            this.scrollY = scrollY;
            this.maxScrollAmount = maxOverScrollAmount;
        }
    }
    /**
     * Turns off main-view scrolling while a tile is being dragged, so finger movement moves the
     * tile instead of the page, and turns it back on when the drag ends.
     */
    private static class DashboardDragEventCallback extends DisposableCallback<HomeFragment> implements DragEventCallback {
        public DashboardDragEventCallback(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onDrop(@NonNull DashboardView parent, @NonNull View child, @NonNull Point pos) {

        }

        @Override
        public void onDragMove(@NonNull DashboardView parent, @NonNull View child, @NonNull Point pos) {

        }

        @Override
        public void onBeginDrag(@NonNull DashboardView parent, @NonNull View child) {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            if(fragment.mainScrollView != null)
                fragment.mainScrollView.setScrollingEnabled(false);
        }

        @Override
        public void onEndDrag(@NonNull DashboardView parent) {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            if(fragment.mainScrollView != null)
                fragment.mainScrollView.setScrollingEnabled(true);
        }
    }
    /**
     * Any expand or collapse of the bottom menu also collapses the message panel, so the two are
     * never open together.
     */
    private static class MenuOnExpandedChangedListener extends DisposableCallback<HomeFragment> implements BottomMenuView.OnExpandedChangedListener {
        public MenuOnExpandedChangedListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onExpandedChanged(BottomMenuView parent, boolean expanded) {
            HomeFragment fragment = getReference();
            if(fragment == null)
                return;

            collapseMessages(fragment);
        }
    }
    /**
     * Advances the tutorial by one page while it is active. showTutorialPage resets tutorialPage
     * to -1 at the end page or for an unknown index, which stops further taps from advancing.
     */
    private static class TutorialNextClickListener extends WeakOnClickListener<HomeFragment> {
        public TutorialNextClickListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if(fragment == null)
                return;

            if(fragment.tutorialPage != -1) {
                int nextIndex = fragment.tutorialPage + 1;
                fragment.tutorialPage = nextIndex;

                showTutorialPage(fragment, nextIndex);
            }
        }
    }
    /**
     * Reacts only to the provider's error property. refreshStatus switches between the
     * connection-error state and the connected state.
     */
    private static class SensorDataProviderPropertyChangedListener extends WeakPropertyChangedCallback<HomeFragment> {
        public SensorDataProviderPropertyChangedListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onPropertyChanged(@Nullable HomeFragment fragment, @NonNull Observable observable, int propertyId) {
            // Only the error property triggers a refresh.
            if(propertyId == BR.error && fragment != null) {
                refreshStatus(fragment);
            }
        }
    }
    /**
     * On each automation data change the profile button is recomputed. updateProfileButton also
     * refreshes the profile rows when they are expanded.
     */
    private static class DataSetAdapterListener extends WeakOnGetListener<HomeFragment> {
        public DataSetAdapterListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onDataChange(@NonNull HomeFragment fragment) {
            fragment.updateProfileButton();
        }
    }
    private static class MessagesAdapterListener extends WeakOnGetListener<HomeFragment> {
        @Override
        public void onDataChange(@NonNull HomeFragment fragment) {
            // Converts the adapter's unread entries to XTMessage and sorts them with XTMessage's
            // comparator before updateMessages diffs them against the existing rows.
            if(fragment.messagesAdapter != null) {
                List<MessageEntry> messages = fragment.messagesAdapter.getUnread();
                List<XTMessage> xtMessages = new ArrayList<>();

                for (MessageEntry message : messages) {
                    xtMessages.add(XTMessage.FromMessageEntry(message));
                }

                Collections.sort(xtMessages, XTMessage.GetComparator());
                fragment.updateMessages(xtMessages);
            }
        }

        public MessagesAdapterListener(HomeFragment reference) {
            super(reference);
        }

        /**
         * When the data did not change but the details layout is empty, as after the view is
         * recreated, the rows are rebuilt from the adapter's current data anyway.
         */
        @Override
        public void onDataUnchanged(@NonNull HomeFragment fragment) {
            if(fragment.messagesAdapter != null)
                if(fragment.messageDetailsLayout != null)
                    if(fragment.messageDetailsLayout.getChildCount() == 0)
                        onDataChange(fragment);
        }
    }
    /**
     * Refreshes the fault counters. When the fault rows are the open expander, their rows are
     * refreshed as well.
     */
    private static class FaultAdapterGetListener extends WeakOnGetListener<HomeFragment> {
        public FaultAdapterGetListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onDataChange(@NonNull HomeFragment fragment) {
            fragment.updateFaultsCount();
            if(fragment.systemFaultsButton.isActivated())
                fragment.updateSystemFaultRows();
        }
    }
    /**
     * A tap on the dim overlay behind the expanded messages goes through the same path as the back
     * key: close messages or the menu, or otherwise save the dashboard config.
     */
    private static class DarkOverlayListener extends WeakOnClickListener<HomeFragment> {
        public DarkOverlayListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            fragment.collapseMessagesOrMenu();
        }
    }
    /**
     * Under the Expert policy, a tap on a fault row flips the entry's clear flag and redraws the
     * row. It then calls send followed by update on the fault adapter, so the change is pushed and
     * the list is fetched again.
     */
    private static class FaultIgnoreListener extends WeakOnClickListener<HomeFragment> {
        public FaultIgnoreListener(HomeFragment reference) {
            super(reference);
        }
        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment fragment) {
            if (fragment == null)
                return;

            if (view instanceof SystemFaultRow && view.getTag() instanceof FaultEntry) {
                if(PolicyManager.CheckPolicy(XTPolicy.Expert)) {
                    FaultEntry faultEntry = (FaultEntry) view.getTag();
                    if (faultEntry != null) {
                        faultEntry.setClear(!faultEntry.isClear());
                        ((SystemFaultRow) view).updateView(faultEntry);

                        fragment.faultAdapter.send();
                        fragment.faultAdapter.update();
                    }
                }
            }
        }
    }
    /**
     * Swipe-to-delete for one message row. Opening the swipe shows the cancel button, which fades
     * from full alpha to 0.4 over one second. If the fade finishes untouched, the row collapses
     * and CloseMessageListener removes the message. Closing the swipe or tapping cancel stops the
     * fade and closes the row without deleting. One instance exists per row, and
     * messageSwipeListeners owns it.
     */
    private static class MessageSwipeListener extends SimpleSwipeListener implements Animator.AnimatorListener, View.OnClickListener, Disposable {
        private WeakReference<HomeFragment> fragmentRef;
        private WeakReference<SwipeLayout> swipeLayoutRef;
        private ObjectAnimator fadeAnimator;
        private boolean animationCancelled;

        public MessageSwipeListener(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            // The animator is created without a target; onOpen points it at the cancel button of
            // the opened row. Auto-cancel is off, so starting it does not cancel other animators
            // on the same property.
            this.fadeAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, 0.4f);
            this.fadeAnimator.setAutoCancel(false);
            this.fadeAnimator.setDuration(1000);
        }


        @Override
        public void onOpen(SwipeLayout layout) {
            // The cancel flag is reset on every open, because the same listener handles repeated
            // open and close cycles of one row.
            animationCancelled = false;
            if(this.swipeLayoutRef != null) {
                this.swipeLayoutRef.clear();
                this.swipeLayoutRef = null;
            }

            if(layout != null) {
                this.swipeLayoutRef = new WeakReference<>(layout);
                LinearButtonLayout btlCancel = layout.findViewById(R.id.btlCancelLayout);
                if(btlCancel != null) {
                    btlCancel.setEnabled(true);
                    btlCancel.setOnClickListener(this);

                    if(this.fadeAnimator != null) {
                        this.fadeAnimator.setTarget(btlCancel);
                        // The listener is added on each open and removed in onAnimationEnd's
                        // finally block, so registrations do not pile up across cycles.
                        this.fadeAnimator.addListener(this);
                        this.fadeAnimator.start();
                    }
                }
            }
        }

        /**
         * Restores full alpha before the row opens again, because an earlier cycle may have left
         * the button at 0.4 or 0.1.
         */
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if(layout != null) {
                LinearButtonLayout btlCancel = layout.findViewById(R.id.btlCancelLayout);
                if(btlCancel != null) {
                    btlCancel.setAlpha(1.0f);
                }
            }
        }

        /**
         * Starting to close the swipe counts as a cancel, unless the fade was already cancelled.
         */
        @Override
        public void onStartClose(SwipeLayout layout) {
            if(!this.animationCancelled) {
                if(this.fadeAnimator != null) {
                    this.fadeAnimator.cancel();
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If the message panel was collapsed while the fade ran, the row is closed instantly
            // and nothing is deleted. Otherwise a cancelled fade closes the row with animation,
            // and a completed fade deletes it.
            HomeFragment fragment = getFragment();
            SwipeLayout parent = getSwipeLayout();

            try {
                if (fragment != null && !fragment.messagesExpanded) {
                    if (parent != null)
                        parent.close(false, false);

                    return;
                }

                if (this.animationCancelled) {
                    if (parent != null)
                        parent.close(true, false);
                } else {
                    if (parent != null) {
                        RelativeLayout messageLayout = ViewUtil.GetParentViewOfType(RelativeLayout.class, parent);
                        if(messageLayout != null) {
                            LinearButtonLayout btlCancel = parent.findViewById(R.id.btlCancelLayout);
                            if (btlCancel != null) {
                                // The button is dimmed to 0.1 and its click is detached, so it
                                // cannot be tapped again while the row collapses.
                                btlCancel.setAlpha(0.1f);
                                btlCancel.setOnClickListener(null);

                                // After the collapse animation, the removal is posted as a
                                // separate step and runs CloseMessageListener with the cancel
                                // button as its view. That listener walks up from the button to
                                // find the row and its message.
                                ViewUtil.CollapseView(messageLayout, new SelfDisposingWeakRunnable<LinearButtonLayout>(btlCancel) {
                                    @Override
                                    public void run(@NonNull LinearButtonLayout cancelLayout) {
                                        HomeFragment current = MessageSwipeListener.this.getFragment();
                                        if (current != null && current.closeMessageListener != null) {
                                            current.postSafe(new WeakRunnable<LinearButtonLayout>(cancelLayout) {
                                                @Override
                                                public void run(@NonNull LinearButtonLayout linearButtonLayout) {
                                                    HomeFragment closeFragment = MessageSwipeListener.this.getFragment();
                                                    if (closeFragment != null && closeFragment.closeMessageListener != null) {
                                                        closeFragment.closeMessageListener.onClick(linearButtonLayout);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }finally {
                // Runs on every branch: the layout reference and this listener's registration are
                // dropped, ready for the next onOpen.
                if(this.swipeLayoutRef != null) {
                    this.swipeLayoutRef.clear();
                    this.swipeLayoutRef = null;
                }
                if(this.fadeAnimator != null)
                    this.fadeAnimator.removeListener(this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // cancel() reports here when the fade was running. The flag makes the handling run
            // once, and end() lets onAnimationEnd take the cancelled branch.
            if(!this.animationCancelled) {
                this.animationCancelled = true;
                if(this.fadeAnimator != null)
                    this.fadeAnimator.end();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onClick(View v) {
            // The button is disabled first so a second tap cannot run this twice.
            if(v != null)
                v.setEnabled(false);

            SwipeLayout parent = getSwipeLayout();
            if(!this.animationCancelled) {
                if(this.fadeAnimator != null)
                    this.fadeAnimator.cancel();
            }

            // If the fade was still running, cancel() above has already set animationCancelled and
            // onAnimationEnd closes the row. The row is closed directly here only when nothing was
            // running to cancel.
            if(parent != null && !this.animationCancelled) {
                parent.close(true, false);
            }
        }

        private HomeFragment getFragment() {
            return this.fragmentRef != null ? this.fragmentRef.get() : null;
        }
        private SwipeLayout getSwipeLayout() {
            return this.swipeLayoutRef != null ? this.swipeLayoutRef.get() : null;
        }

        /**
         * Clears both weak references. If the animator is running or started it is cancelled; then
         * it loses its listeners and target and is released. After this the object does nothing.
         */
        @Override
        public void dispose() {
            if(this.swipeLayoutRef != null) {
                this.swipeLayoutRef.clear();
                this.swipeLayoutRef = null;
            }
            if(this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }
            if(this.fadeAnimator != null) {
                if(this.fadeAnimator.isRunning() || this.fadeAnimator.isStarted())
                    this.fadeAnimator.cancel();
                this.fadeAnimator.removeAllListeners();
                this.fadeAnimator.setTarget(null);
                this.fadeAnimator = null;
            }
        }
    }
    /**
     * Makes the connection-error image visible while the blink animation plays and hides it when
     * the animation ends.
     */
    private static class BlinkAnimationListener extends WeakAnimationListener<HomeFragment> {
        public BlinkAnimationListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onAnimationStart(@NonNull Animation animation, @Nullable HomeFragment ref) {
            if(ref == null)
                return;

            MiscUtil.UpdateVisibility(ref.connectionErrorImage, true);
        }

        @Override
        public void onAnimationEnd(@NonNull Animation animation, @Nullable HomeFragment ref) {
            if(ref == null)
                return;

            MiscUtil.UpdateVisibility(ref.connectionErrorImage, false);
        }
    }
    /**
     * Used as the end action of ViewUtil expand and collapse animations. It forces a relayout of
     * the main scroll view and then runs the optional follow-up. The follow-up runs only while the
     * scroll view exists.
     */
    private static class ForceLayoutAction extends SelfDisposingWeakRunnable<HomeFragment> {
        private Runnable nextAction;

        public ForceLayoutAction(HomeFragment reference, Runnable nextAction) {
            super(reference);
            this.nextAction = nextAction;
        }

        /**
         * A follow-up that implements Disposable is disposed together with this action.
         */
        @Override
        public void dispose() {
            if(nextAction != null) {
                if(nextAction instanceof Disposable) {
                    ((Disposable)nextAction).dispose();
                }
                nextAction = null;
            }

            super.dispose();
        }

        @Override
        public void run(@NonNull HomeFragment fragment) {
            if(fragment.mainScrollView != null) {
                fragment.mainScrollView.forceLayout();
                if (this.nextAction != null)
                    this.nextAction.run();
            }
        }
    }
    /**
     * Restores a dashboard row position after a rebuild. It first jumps to the top and then
     * scrolls to the dashboard offset plus rowIndex rows. Example: offset 400, row 3, height 200
     * gives 400 + 3 × 200 = 1000.
     */
    private static class FixScrollRunnable extends WeakRunnable<HomeFragment> {
        private final int rowIndex;

        public FixScrollRunnable(HomeFragment reference, int rowIndex) {
            super(reference);
            this.rowIndex = rowIndex;
        }

        @Override
        public void run(@NonNull HomeFragment fragment) {
            if(fragment.mainScrollView == null || fragment.dashboardView == null)
                return;

            fragment.mainScrollView.scrollTo(0, 0);
            if(this.rowIndex != -1) {
                Point offset = ViewUtil.GetRelativePosition(fragment.mainScrollView, fragment.dashboardView);
                if(offset != null)
                    fragment.mainScrollView.scrollTo(0, offset.y + this.rowIndex * fragment.dashboardView.getRowHeight());
            }else if(fragment.mainScrollView.getScrollY() != 0) {
                fragment.mainScrollView.fullScroll(View.FOCUS_UP);
            }
        }
    }
    /**
     * Produces the bottom-menu badge text: the number of entries that carry a tag, or null when
     * none does. Example: one entry tagged "!" gives "1".
     */
    private static class CountingTagEvaluator implements BottomMenuView.TagEvaluator {
        @Nullable
        @Override
        public String evaluate(@NonNull List<MenuEntry> current) {
            int count = 0;
            for(MenuEntry entry : current) {
                if(entry.getTag() != null)
                    count++;
            }

            return count == 0 ? null : String.valueOf(count);
        }
    }
    /**
     * A tap on the firmware notice refuses with an information dialog when the provider has a
     * connection error or the system is armed. Otherwise it opens the update dialog with the
     * installed and newest versions. It also sets FIRMWARE_MSG_CLICKED, so the next onCreate
     * forces one provider refresh.
     */
    private static class FirmwareNotificationClickListener extends WeakOnClickListener<HomeFragment> implements FirmwareUpdateDialogFragment.OnUpdateCancelClickListener {

        public FirmwareNotificationClickListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment ref) {
            if (ref == null)
                return;

            if (SensorDataProvider.HasError()) {
                InformationDialogFragment.ShowDialog(Strings.Get(R.string.network_problem), Strings.Get(R.string.network_problem_text));
            }else if(SensorDataProvider.IsArmed()) {
                InformationDialogFragment.ShowDialog(Strings.Get(R.string.attention), Strings.Get(R.string.no_update_if_armed));
            }else {
                FirmwareUpdateDialogFragment.ShowDialog(this, ProfilesManager.GetFirmwareVersion(), SensorDataProvider.NewestFirmwareVersion());
                TransientSettings.Set(ref, FIRMWARE_MSG_CLICKED_KEY, true);
            }
        }

        /**
         * Confirming in the dialog posts a FragmentInteractionEvent for "GotoFirmwareUpdate"
         * through EventBus, not through invokeAction.
         */
        @Override
        public void onUpdate() {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoFirmwareUpdate"));
        }

        @Override
        public void onCancel() {

        }
    }
    /**
     * Used instead of the dialog listener when updateFirmwareNotification takes its manual-update
     * branch. It navigates to "GotoManualFirmwareUpdate" and sets the same refresh flag.
     */
    private static class KathreinManualFwUpdateListener extends WeakOnClickListener<HomeFragment> {

        public KathreinManualFwUpdateListener(HomeFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable HomeFragment ref) {
            if (ref == null)
                return;

            ref.invokeAction("GotoManualFirmwareUpdate");
            TransientSettings.Set(ref, FIRMWARE_MSG_CLICKED_KEY, true);
        }
    }
    // endregion

    private boolean sensorAlarmExpanded;
    /**
     * True while the shared expander or the arm-mode layout is open. expandLayout sets it;
     * collapseExpanders and collapseAndRun clear it. Together with each button's activated state
     * it decides whether a tap expands or collapses.
     */
    private boolean rowsExpanded;
    /**
     * Set in the finally blocks of showMessageDetails and collapseMessages, so it follows the
     * request even if a view update throws.
     */
    private boolean messagesExpanded;
    /**
     * True in rearrange mode. It blocks the open-sensors button and bottom-menu toggling, and the
     * back key uses it to leave the mode.
     */
    private boolean dashboardUnlocked;
    /**
     * Tile column counts for each orientation, computed in onStart from the physical screen size.
     */
    private int portraitColumnCount;
    private int landscapeColumnCount;
    private View toolbarView;
    private View messageCountContainer;
    private View messagesBackground;
    private TextView messageCountText;
    private TextView messageDetailText;
    private ViewGroup messageDetailsLayout;
    private CustomImageView messageExpandImage;
    private ImageView connectionErrorImage;
    private Animation blinkAnimation;
    private LinearLayout sensorAlarmLayout;
    private SnapScrollView mainScrollView;
    private TextView automationProfileText;
    private CustomImageView profileIcon;
    private LinearButtonLayout profilesButton;
    private LinearButtonLayout openSensorsButton;
    private TextView openDoorsCountText;
    private CustomImageView openDoorIcon;
    private LinearButtonLayout systemFaultsButton;
    private TextView faultCountText;
    private CustomImageView systemFaultIcon;
    private LinearLayout expanderLayout;
    private TextView totalFaultCountText;
    private LinearButtonLayout armModeButton;
    private LinearLayout armModeLayout;
    private BottomMenuView bottomMenuView;
    private DashboardView dashboardView;
    private LinearButtonLayout firmwareNotificationButton;
    private ImageButton lockGridButton;
    private TutorialView tutorialView;
    public static final String simpleName = HomeFragment.class.getSimpleName();
    private XTAppConfig appConfig;
    private LinearButtonLayout darkLayout;
    private ActionListener actionListener;
    private LongActionListener longActionListener;
    private SensorClickListener sensorClickListener;
    private StateChangeListener armStateListener;
    private ProfileListener profileListener;
    private FaultIgnoreListener faultIgnoreListener;
    private DashboardDragEventCallback dragEventCallback;
    private DashboardRearrangeScrollRequestListener rearrangeScrollListener;
    private BlinkAnimationListener blinkListener;
    private OnTopChangedListener onTopChangedListener;
    private MenuOnExpandedChangedListener menuExpandedListener;
    private MessageBarListener messageBarListener;
    private LockListener lockListener;
    private DataSetAdapterListener dataSetListener;
    private FaultAdapterGetListener faultAdapterListener;
    private DarkOverlayListener darkOverlayListener;
    private CloseMessageListener closeMessageListener;
    private MessagesAdapterListener messagesListener;
    private TutorialNextClickListener tutorialNextListener;
    private FirmwareNotificationClickListener firmwareClickListener;
    private KathreinManualFwUpdateListener kathreinUpdateListener;
    /**
     * Current tutorial page. TUTORIAL_INDEX_STARTUP (-1) means no tutorial is running.
     */
    private int tutorialPage = -1;
    /**
     * Set when door counts could not be computed (error or sensors not ready). The next
     * SensorDataChangedEvent then recounts even without a door-contact change.
     */
    private boolean sensorsUnavailable;
    /**
     * First back press during the tutorial only shows a hint and sets this; the second press ends
     * the tutorial for good.
     */
    private boolean tutorialSkipPending = false;
    /**
     * Swipe listener for each message row, keyed by the row view. It is disposed when the row is
     * closed, replaced or the view is destroyed.
     */
    private final Map<View, Disposable> messageSwipeListeners = new ConcurrentLinkedHashMap<>();
    private SensorDataProviderPropertyChangedListener sensorDataChangedListener;
    private DashboardConfig dashboardConfig;
    private IAutomationDataSetAdapter automationAdapter;
    private IFaultAdapter faultAdapter;
    private IMessagesAdapter messagesAdapter;
    private HomeScreenBinding binding;

    /**
     * Tutorial pages in display order. Page 8 (EOT) is not a page: reaching it opens the app
     * config screen and ends the tutorial.
     */
    private static final int TUTORIAL_INDEX_STARTUP = -1;
    private static final int TUTORIAL_INDEX_OVERVIEW = 0;
    private static final int TUTORIAL_INDEX_MENU = 1;
    private static final int TUTORIAL_INDEX_ARM_MODE = 2;
    private static final int TUTORIAL_INDEX_CURRENTLY_OPEN_SENSORS = 3;
    private static final int TUTORIAL_INDEX_SYSTEM_FAULT = 4;
    private static final int TUTORIAL_INDEX_PROFILES = 5;
    private static final int TUTORIAL_INDEX_DASHBOARD = 6;
    private static final int TUTORIAL_INDEX_UNLIMITED_ADJUSTMENT = 7;
    private static final int TUTORIAL_INDEX_EOT = 8;

    /**
     * Messages the user closed. Static and thread-safe, so the filter is shared by every instance
     * of the fragment.
     */
    private static final ConcurrentArrayList<XTMessage> dismissedMessages = new ConcurrentArrayList<>();

    private static final String MENUPAGE_KEY = "MENUPAGE";
    public static final String LAST_MESSAGEBAR_COLOR_KEY = "LAST_MESSAGEBAR_COLOR";
    public static final String LAST_MESSAGEBAR_COUNT_KEY = "LAST_MESSAGEBAR_COUNT";
    public static final String LAST_MESSAGEBAR_TITLE_KEY = "LAST_MESSAGEBAR_TITLE";
    public static final String FIRMWARE_MSG_CLICKED_KEY = "FIRMWARE_MSG_CLICKED";

    public HomeFragment() {
        setAllowStateLoss(false);
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A failure loading the dashboard config is only printed. dashboardConfig then stays null, and
     * rebuildDashboard and onResume skip building the dashboard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.dashboardConfig = SettingsManager.GetActiveDashboardConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A provider that is not ready is refreshed. A ready one is refreshed only when the
        // firmware notice was tapped before; the flag is cleared so this happens once.
        if(!SensorDataProvider.IsReady())
            SensorDataProvider.Refresh();
        else {
            if(TransientSettings.Get(this, FIRMWARE_MSG_CLICKED_KEY, false)) {
                SensorDataProvider.Refresh();
                TransientSettings.Set(this, FIRMWARE_MSG_CLICKED_KEY, false);
            }
        }

        // The cast assumes the active app config is an XTAppConfig.
        this.appConfig = (XTAppConfig) SettingsManager.GetActiveAppConfig();
        this.sensorDataChangedListener = new SensorDataProviderPropertyChangedListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the binding gets the shared provider for
        // its expressions.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.home_screen, null, false);
        this.binding.setProvider(SensorDataProvider.GetInstance());

        return this.binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The property callback is created in onCreate, so it is disposed here rather than in
        // onDestroyView. onPause has already unregistered it from the provider.
        if(this.sensorDataChangedListener != null) {
            this.sensorDataChangedListener.dispose();
            this.sensorDataChangedListener = null;
        }
        
        super.onDestroy();
    }

    /**
     * Reconciles the message rows with the unread list. Dismissed messages are filtered out, rows
     * whose message is gone are removed, and rows are inflated only for messages that have no row
     * yet. The bar takes the color of the highest message type present. Count, title and color are
     * stored in TransientSettings for restoring later. The method runs only when the fragment is
     * attached and the list is non-null.
     */
    @SuppressLint("InflateParams")
    private void updateMessages(List<XTMessage> messages) {
        Context context = getContext();
        if(context != null && isAdded())
        if (messages != null) {
            // Except drops every message already closed by the user, matched by XTMessage
            // equality.
            messages = CollectionsUtil.Except(messages, dismissedMessages);

            int color = StatusColor.GRAY;
            int msgCount = 0;

            if((msgCount = messages.size()) > 0) {
                // Every row is 30 dp high with a 1 dp top margin.
                int height = ViewUtil.DpToPx(context, 30);
                int margin = ViewUtil.DpToPx(context, 1);

                // Remove non-contained Messages
                for(int i = messageDetailsLayout.getChildCount() - 1; i >= 0; i--) {
                    View layout = messageDetailsLayout.getChildAt(i);
                    if(layout != null && layout.getTag() != null && layout.getTag() instanceof XTMessage) {
                        XTMessage xtMessage = (XTMessage)layout.getTag();
                        if(!messages.contains(xtMessage)) {
                            messageDetailsLayout.removeView(layout);
                        }
                    }
                }

                // Add new Messages
                XTMessage.MessageType maxType = XTMessage.MessageType.Verbose;
                // Swipe-to-delete is enabled only when automatic deletion is off. With auto-delete
                // on, collapseMessages removes all rows, so swiping stays disabled. A null config
                // also disables it.
                boolean swipeEnabled = this.appConfig != null ? !this.appConfig.getAutoDeleteMessages() : false;
                for(XTMessage message : messages) {
                    if(messageDetailsLayout.findViewWithTag(message) == null) {
                        LayoutInflater i = LayoutInflater.from(context);
                        RelativeLayout row = (RelativeLayout)i.inflate(R.layout.list_row_xtmessage, null, false);
                        row.setTag(message);

                        SwipeLayout swipeLayout = row.findViewById(R.id.swlRoot);
                        if(swipeLayout != null) {
                            if(swipeEnabled && !SensorDataProvider.HasError()) {
                                MessageSwipeListener swipeListener = new MessageSwipeListener(this);
                                swipeLayout.addSwipeListener(swipeListener);
                                // put returns the listener already stored for this row, if any;
                                // that one is disposed so only one stays attached.
                                Disposable disposable = this.messageSwipeListeners.put(row, swipeListener);
                                if(disposable != null)
                                    disposable.dispose();
                            }else
                                swipeLayout.setSwipeEnabled(false);
                        }

                        TextView txtDatePart = row.findViewById(R.id.txtDatePart);
                        if(txtDatePart != null)
                            txtDatePart.setText(new SimpleDateFormat("dd.MM./HH:mm", Locale.ROOT).format(message.getDate()));

                        TextView txtHeaderPart = row.findViewById(R.id.txtHeaderPart);
                        if(txtHeaderPart != null)
                            txtHeaderPart.setText(message.getMessage());

                        ImageButton imgClosePart = row.findViewById(R.id.closePart);
                        if(imgClosePart != null)
                            imgClosePart.setOnClickListener(this.closeMessageListener);

                        // This color is for the row's own status strip only; the bar color is set
                        // from maxType after the loop.
                        switch (message.getType()) {
                            case Info:
                                color = StatusColor.GREEN;
                                break;
                            case Warning:
                                color = StatusColor.YELLOW;
                                break;
                            case Error:
                                color = StatusColor.RED;
                                break;
                            default:
                                color = StatusColor.GRAY;
                                break;
                        }

                        View statusLayout = row.findViewById(R.id.statusLayout);
                        if (statusLayout != null)
                            statusLayout.setBackgroundColor(color);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        params.setMargins(0, margin, 0, 0);

                        // Each new row is inserted at index 0, so rows added in one pass appear
                        // above existing rows and in reverse order of the sorted list.
                        messageDetailsLayout.addView(row, 0, params);
                    }

                    // The type with the largest getValue() wins; Verbose is the start value. Its
                    // getColor() becomes the bar color.
                    if (message.getType().getValue() > maxType.getValue())
                        maxType = message.getType();
                }

                color = maxType.getColor();
            } else if(messageDetailsLayout != null) {
                messageDetailsLayout.removeAllViews();
            }

            String title = Strings.Get(msgCount == 0 ? R.string.xtmessage_no_messages : R.string.xtmessage_messages);
            // The bar is repainted only when the color differs from the stored one; -1 means
            // nothing has been stored yet.
            if(color != TransientSettings.Get(this, LAST_MESSAGEBAR_COLOR_KEY, -1)) {
                if (messageCountContainer != null)
                    messageCountContainer.setBackgroundColor(color);
                if (messagesBackground != null)
                    messagesBackground.setBackgroundColor(color);
            }

            MiscUtil.UpdateText(messageCountText, String.valueOf(msgCount));
            MiscUtil.UpdateText(messageDetailText, title);

            TransientSettings.Set(this, LAST_MESSAGEBAR_COLOR_KEY, color);
            TransientSettings.Set(this, LAST_MESSAGEBAR_COUNT_KEY, msgCount);
            TransientSettings.Set(this, LAST_MESSAGEBAR_TITLE_KEY, title);
        }
    }

    /**
     * Collects the views the snap scroll view may stop at: firmware notice, toolbar, arm-mode
     * layout and every child of the alarm, expander and dashboard layouts. It removes duplicates
     * and hands them over, so snapping follows rows added or removed since the last call.
     */
    private void updateStopViews() {
        if(mainScrollView == null || !isAdded())
            return;

        List<View> scrollEndReceiver = new ArrayList<>();
        if(firmwareNotificationButton != null)
            scrollEndReceiver.add(firmwareNotificationButton);
        if(toolbarView != null)
            scrollEndReceiver.add(toolbarView);
        if(armModeLayout != null)
            scrollEndReceiver.add(armModeLayout);
        if(sensorAlarmLayout != null)
            scrollEndReceiver.addAll(ViewUtil.GetChildren(sensorAlarmLayout));
        if(expanderLayout != null)
            scrollEndReceiver.addAll(ViewUtil.GetChildren(expanderLayout));
        if(dashboardView != null)
            scrollEndReceiver.addAll(ViewUtil.GetChildren(dashboardView));

        scrollEndReceiver = CollectionsUtil.Distinct(scrollEndReceiver);
        mainScrollView.setStopViews(scrollEndReceiver.toArray(new View[0]));
        mainScrollView.forceLayout();
    }

    /**
     * Deactivates all four quick-access buttons and collapses both the shared expander and the
     * arm-mode layout. The finally block clears rowsExpanded even if a collapse throws. Nothing
     * happens when the fragment is detached.
     */
    private static void collapseExpanders(HomeFragment fragment) {
        if(!fragment.isAdded())
            return;

        try {
            if (fragment.profilesButton != null)
                fragment.profilesButton.setActivated(false);

            if (fragment.openSensorsButton != null)
                fragment.openSensorsButton.setActivated(false);

            if (fragment.systemFaultsButton != null)
                fragment.systemFaultsButton.setActivated(false);

            if (fragment.armModeButton != null)
                fragment.armModeButton.setActivated(false);

            if (fragment.expanderLayout != null)
                ViewUtil.CollapseView(fragment.expanderLayout);

            if (fragment.armModeLayout != null)
                ViewUtil.CollapseView(fragment.armModeLayout);
        }finally {
            fragment.rowsExpanded = false;
        }
    }

    /**
     * Collapses the alarm list with animation. Once the collapse finishes, the rows are cleared in
     * a posted step. If the open-sensors rows are showing they are rebuilt, because
     * updateDoorContactRows leaves out sensors that have a row in the alarm list. The snap targets
     * are then refreshed.
     */
    private static void collapseSensorAlarms(HomeFragment fragment) {
        if(fragment.sensorAlarmExpanded) {
            Runnable collapseAction = new WeakRunnable<HomeFragment>(fragment) {
                @Override
                public void run(@NonNull HomeFragment fragment) {
                    fragment.postSafe(new WeakRunnable<HomeFragment>(fragment) {
                        @Override
                        public void run(@NonNull HomeFragment fragment) {
                            if (fragment.sensorAlarmLayout != null)
                                fragment.sensorAlarmLayout.removeAllViews();

                            if (fragment.openSensorsButton != null)
                                if (fragment.openSensorsButton.isActivated())
                                    fragment.updateDoorContactRows();

                            if (fragment.mainScrollView != null)
                                fragment.updateStopViews();
                        }
                    });
                }
            };

            try {
                if (fragment.sensorAlarmLayout != null)
                    ViewUtil.CollapseView(fragment.sensorAlarmLayout, collapseAction);
            } finally {
                // The flag is cleared at once, before the animation finishes, so a new alarm
                // arriving meanwhile takes the rebuild path in updateSensorAlarmRows.
                fragment.sensorAlarmExpanded = false;
            }
        }
    }

    /**
     * A sensor counts as alarming when it has a non-empty alarm status, or its tamper check fails
     * and tamper is not bypassed, or its cond string equals the given literal. The && binds
     * tighter than ||.
     */
    private static boolean hasSensorAlarm(ISensorData sensorData) {
        return sensorData != null && (!StringUtil.IsNullOrEmpty(sensorData.getAlarmStatus()) || !sensorData.isTamperOk() && !sensorData.getBypassTamper() || sensorData.getCond().equals("{WEB_MSG_OOO}"));
    }
    private static void refreshStatus(HomeFragment fragment) {
        if(SensorDataProvider.HasError())
            fragment.showConnectionError();
        else
            fragment.showConnected();
    }

    /**
     * Restarts the blink animation on the error icon. It then collapses open rows and disables the
     * four buttons. The counters are re-evaluated; under the error each shows a blank or default
     * state, and the alarm list empties.
     */
    private void showConnectionError() {
        if(this.blinkAnimation != null) {
            this.blinkAnimation.reset();
            if(this.connectionErrorImage != null) {
                this.connectionErrorImage.setVisibility(View.VISIBLE);
                this.connectionErrorImage.setAnimation(this.blinkAnimation);
                this.connectionErrorImage.postInvalidateOnAnimation();
            }
            this.blinkAnimation.startNow();
        }

        collapseExpanders(this);

        if(this.armModeButton != null)
            this.armModeButton.setEnabled(false);

        if(openSensorsButton != null)
            openSensorsButton.setEnabled(false);

        updateOpenDoorsCount();

        updateSensorAlarmRows();

        if(this.systemFaultsButton != null)
            this.systemFaultsButton.setEnabled(false);

        updateFaultsCount();

        if(this.profilesButton != null)
            this.profilesButton.setEnabled(false);

        updateProfileButton();

        // Hiding and showing again makes the toolbar run layout with the new content.
        if(this.toolbarView != null) {
            // Hide and show again to re-layout the toolbar
            this.toolbarView.setVisibility(View.GONE);
            this.toolbarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the blink and clears it from the icon, enables the buttons and recomputes the
     * counters. If the dashboard has a camera tile, it restarts the tile's stream.
     */
    private void showConnected() {
        if(this.blinkAnimation != null) {
            if (this.blinkAnimation.hasStarted() && !this.blinkAnimation.hasEnded())
                this.blinkAnimation.cancel();
        }

        if(this.connectionErrorImage != null)
            this.connectionErrorImage.clearAnimation();

        if(this.armModeButton != null)
            this.armModeButton.setEnabled(true);

        if(this.profilesButton != null)
            this.profilesButton.setEnabled(true);

        if(openSensorsButton != null)
            openSensorsButton.setEnabled(true);

        if(this.systemFaultsButton != null)
            this.systemFaultsButton.setEnabled(true);

        updateOpenDoorsCount();

        updateSensorAlarmRows();

        updateFaultsCount();

        updateProfileButton();

        if(this.toolbarView != null) {
            // Hide and show again to re-layout the toolbar
            this.toolbarView.setVisibility(View.GONE);
            this.toolbarView.setVisibility(View.VISIBLE);
        }

        if(this.dashboardConfig != null && this.dashboardView != null) {
            // The camera tile's config is looked up by CameraConfig's simple class name, and its
            // view by that config used as the view tag.
            ICellConfig cameraConfig = this.dashboardConfig.get(CameraConfig.class.getSimpleName());
            if(cameraConfig instanceof CameraConfig) {
                TileContainer tileContainer = this.dashboardView.findViewWithTag(cameraConfig);
                if(tileContainer != null) {
                    if (!SensorDataProvider.HasError()) {
                        ((CameraConfig) cameraConfig).start(tileContainer);
                    }
                }
            }
        }
    }

    /**
     * Hides the details, restores the collapsed arrow icon and hides the dim overlay. With
     * auto-delete on and no provider error, every message row is removed, added to
     * dismissedMessages and marked read in one batch. The finally block clears messagesExpanded.
     */
    private static void collapseMessages(HomeFragment fragment) {
        if(!fragment.isAdded())
            return;

        try {
            if(fragment.messageDetailsLayout != null && fragment.messageDetailsLayout.getVisibility() == View.VISIBLE) {
                fragment.messageDetailsLayout.setVisibility(View.GONE);
                if(fragment.messageExpandImage != null)
                    fragment.messageExpandImage.setImageResource(R.drawable.menu_verbindungen_einklappen);
                if (fragment.darkLayout != null)
                    fragment.darkLayout.setVisibility(View.GONE);

                if(fragment.appConfig != null)
                if(fragment.messageDetailsLayout != null) {
                    if(fragment.appConfig.getAutoDeleteMessages() && !SensorDataProvider.HasError()) {
                        List<Integer> markRead = new ArrayList<>();
                        while(fragment.messageDetailsLayout.getChildCount() > 0) {
                            View child = fragment.messageDetailsLayout.getChildAt(0);
                            if(!(child instanceof RelativeLayout) || !(child.getTag() instanceof XTMessage))
                                continue;

                            XTMessage message = (XTMessage)child.getTag();
                            fragment.messageDetailsLayout.removeView(child);
                            dismissedMessages.add(message);
                            markRead.add(message.getUid());
                        }
                        // All uids collected above go to the adapter in a single markRead call.
                        fragment.messagesAdapter.markRead(CollectionsUtil.ToArray(markRead.toArray(new Integer[0])));

                        if(fragment.messageCountContainer != null)
                            fragment.messageCountContainer.setBackgroundColor(StatusColor.GREEN);
                        if(fragment.messagesBackground != null)
                            fragment.messagesBackground.setBackgroundColor(StatusColor.GREEN);

                        MiscUtil.UpdateText(fragment.messageCountText, "0");
                        MiscUtil.UpdateText(fragment.messageDetailText, Strings.Get(R.string.xtmessage_no_messages));
                    }

                    // Even without auto-delete, the stored bar state is reset to green, count 0
                    // and the no-messages title whenever the panel was visible and the config
                    // exists.
                    TransientSettings.Set(fragment, LAST_MESSAGEBAR_COLOR_KEY, StatusColor.GREEN);
                    TransientSettings.Set(fragment, LAST_MESSAGEBAR_COUNT_KEY, 0);
                    TransientSettings.Set(fragment, LAST_MESSAGEBAR_TITLE_KEY, Strings.Get(R.string.xtmessage_no_messages));
                }
            }
        }finally {
            fragment.messagesExpanded = false;
        }
    }

    /**
     * Back-navigation helper. It returns true when it consumed the event by collapsing the
     * messages or the bottom menu. When nothing was open it saves the dashboard config, if loaded,
     * and returns false so the caller can continue.
     */
    private boolean collapseMessagesOrMenu() {
        if(isAdded()) {
            if (this.messagesExpanded) {
                collapseMessages(this);
                return true;
            }

            if (this.bottomMenuView != null && this.bottomMenuView.isExpanded()) {
                this.bottomMenuView.collapse();
                return true;
            }
        }

        if(this.dashboardConfig != null)
            this.dashboardConfig.save();
        return false;
    }

    /**
     * Shows the details and the dim overlay and sets the expanded arrow icon. The flag is set in
     * finally, even if the details were already visible.
     */
    private static void showMessageDetails(HomeFragment fragment) {
        if(!fragment.isAdded())
            return;

        try {
            if (fragment.messageDetailsLayout != null && fragment.messageDetailsLayout.getVisibility() == View.GONE) {
                fragment.messageDetailsLayout.setVisibility(View.VISIBLE);
                if (fragment.messageExpandImage != null)
                    fragment.messageExpandImage.setImageResource(R.drawable.menu_verbindungen_ausklappen);
                if (fragment.darkLayout != null)
                    fragment.darkLayout.setVisibility(View.VISIBLE);
            }
        } finally {
            fragment.messagesExpanded = true;
        }
    }

    /**
     * Rebuilds the arm-mode rows. Area 1 is always shown; area 2 only when it has sensors or the
     * long press asked for it. The rows are tagged "AREA1" and "AREA2" and get 3 dp bottom and 8
     * dp side margins. Nothing is built until the provider has a state for both areas.
     */
    private void populateArmModeRows(boolean includeArea2) {
        if(SensorDataProvider.GetArea1State() == null || SensorDataProvider.GetArea2State() == null || !isAdded())
            return;

        // Apply arm mode rows
        if(this.armModeLayout != null) {
            this.armModeLayout.removeAllViews();
            AreaRow currentRow;

            currentRow = new AreaRow(getContext(), 1);
            currentRow.setOnArmStateChangedListener(this.armStateListener);
            currentRow.setTag("AREA1");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
            params.leftMargin = params.rightMargin = ViewUtil.DpToPx(getContext(), 8);

            this.armModeLayout.addView(currentRow, params);

            if(SensorDataProvider.GetArea2SensorCount() > 0 || includeArea2) {
                currentRow = new AreaRow(getContext(), 2);
                currentRow.setOnArmStateChangedListener(this.armStateListener);
                currentRow.setTag("AREA2");

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
                params.leftMargin = params.rightMargin = ViewUtil.DpToPx(getContext(), 8);

                this.armModeLayout.addView(currentRow, params);
            }
            if(this.armModeButton != null)
                this.armModeButton.setActivated(true);

            // rowsExpanded follows expandLayout, which is true whenever the layout exists.
            this.rowsExpanded = expandLayout(this.armModeLayout);
        }
    }

    /**
     * Clears the shared expander before filling it. The profiles button is activated and the
     * layout expanded only when updateProfileRows produced at least one row.
     */
    private void expandProfiles() {
        if(this.expanderLayout != null)
            this.expanderLayout.removeAllViews();

        if(updateProfileRows()) {
            if(this.profilesButton != null)
                this.profilesButton.setActivated(true);

            this.rowsExpanded = expandLayout(this.expanderLayout);
        }
    }

    /**
     * Starts the expand animation with a ForceLayoutAction and no follow-up, and reports whether
     * the layout existed.
     */
    private boolean expandLayout(LinearLayout layout) {
        if(layout != null) {
            ViewUtil.ExpandView(layout, new ForceLayoutAction(this, null));
            return true;
        }

        return false;
    }

    /**
     * Same sequence as expandProfiles, filled with open door-contact rows.
     */
    private void expandOpenSensors() {
        if(this.expanderLayout != null)
            this.expanderLayout.removeAllViews();

        if(updateDoorContactRows()) {
            if(this.openSensorsButton != null)
                this.openSensorsButton.setActivated(true);

            this.rowsExpanded = expandLayout(this.expanderLayout);
        }
    }

    /**
     * Same sequence filled with fault rows. The snap targets are refreshed before expanding,
     * because the fault rows are new children of the expander.
     */
    private void expandSystemFaults() {
        if(this.expanderLayout != null)
            this.expanderLayout.removeAllViews();

        if(updateSystemFaultRows()) {
            if(this.systemFaultsButton != null)
                this.systemFaultsButton.setActivated(true);

            updateStopViews();
            this.rowsExpanded = expandLayout(this.expanderLayout);
        }
    }

    private void handleButtonTap(LinearButtonLayout btn) {
        handleButtonClick(btn, false);
    }

    /**
     * Tap on the active button: collapse if rows are open, otherwise dispatch, which expands. Tap
     * on another button: collapse whatever is open, then dispatch. collapseExpanders has cleared
     * rowsExpanded and deactivated the buttons by then, so the toggle method expands directly.
     */
    private void handleButtonClick(LinearButtonLayout btn, boolean includeArea2) {
        if (btn != null) {
            if(btn.isActivated()) {
                if (this.rowsExpanded)
                    collapseExpanders(this);
                else
                    dispatchButtonAction(btn, includeArea2);
            } else {
                if (this.rowsExpanded)
                    collapseExpanders(this);

                dispatchButtonAction(btn, includeArea2);
            }
        }
    }

    /**
     * Active and open collapses. Active and closed expands. Inactive while other rows are open
     * goes through collapseAndRun, which expands profiles after the collapse animation. Inactive
     * with nothing open expands directly. The three toggle methods below follow the same pattern.
     */
    private void toggleProfiles() {
        if(this.profilesButton != null && this.profilesButton.isActivated()) {
            if(this.rowsExpanded)
                collapseExpanders(this);
            else
                expandProfiles();
        }else {
            if(this.rowsExpanded)
                collapseAndRun(new WeakRunnable<HomeFragment>(this) {
                    @Override
                    public void run(@NonNull HomeFragment fragment) {
                        fragment.expandProfiles();
                    }
                });
            else
                expandProfiles();
        }
    }

    private void toggleArmMode(boolean includeArea2) {
        if(this.armModeButton != null && this.armModeButton.isActivated()) {
            if(this.rowsExpanded)
                collapseExpanders(this);
            else
                populateArmModeRows(includeArea2);
        }else {
            if(this.rowsExpanded)
                collapseAndRun(new WeakRunnable<HomeFragment>(this) {
                    @Override
                    public void run(@NonNull HomeFragment fragment) {
                        fragment.populateArmModeRows(includeArea2);
                    }
                });
            else
                populateArmModeRows(includeArea2);
        }
    }

    private void toggleOpenSensors() {
        if(this.openSensorsButton != null && this.openSensorsButton.isActivated()) {
            if(this.rowsExpanded)
                collapseExpanders(this);
            else
                expandOpenSensors();
        }else {
            if(this.rowsExpanded)
                collapseAndRun(new WeakRunnable<HomeFragment>(this) {
                    @Override
                    public void run(@NonNull HomeFragment fragment) {
                        fragment.expandOpenSensors();
                    }
                });
            else
                expandOpenSensors();
        }
    }

    private void toggleSystemFaults() {
        if(this.systemFaultsButton != null && this.systemFaultsButton.isActivated()) {
            if(this.rowsExpanded)
                collapseExpanders(this);
            else
                expandSystemFaults();
        }else {
            if(this.rowsExpanded)
                collapseAndRun(new WeakRunnable<HomeFragment>(this) {
                    @Override
                    public void run(@NonNull HomeFragment fragment) {
                        fragment.expandSystemFaults();
                    }
                });
            else
                expandSystemFaults();
        }
    }

    /**
     * Chooses the toggle by the button's view id. Any other id does nothing.
     */
    private void dispatchButtonAction(LinearButtonLayout btn, boolean includeArea2) {
        if (btn.getId() == R.id.btl_ProfilesList) {
            this.toggleProfiles();
        }
        else if (btn.getId() == R.id.btl_ArmMode) {
            this.toggleArmMode(includeArea2);
        }
        else if (btn.getId() == R.id.btl_CurrentlyOpenSensors) {
            this.toggleOpenSensors();
        }
        else if (btn.getId() == R.id.btlSystemFaults) {
            this.toggleSystemFaults();
        }
    }

    /**
     * Like collapseExpanders, but the action runs through ForceLayoutAction once a collapse
     * animation ends, so the next rows expand only after the old ones are gone.
     */
    private void collapseAndRun(@Nullable Runnable action) {

        try {
            if (this.profilesButton != null)
                this.profilesButton.setActivated(false);

            if (this.openSensorsButton != null)
                this.openSensorsButton.setActivated(false);

            if (this.systemFaultsButton != null)
                this.systemFaultsButton.setActivated(false);

            if (this.armModeButton != null)
                this.armModeButton.setActivated(false);

            if (this.expanderLayout != null)
                ViewUtil.CollapseView(this.expanderLayout, new ForceLayoutAction(this, action));

            if (this.armModeLayout != null)
                ViewUtil.CollapseView(this.armModeLayout, new ForceLayoutAction(this, action));
        } finally {
            this.rowsExpanded = false;
        }
    }

    /**
     * Fills the shared expander with profile rows. If the profile rows are already open, it diffs
     * in place: matching rows are updated, rows without a matching profile are removed, new
     * profiles are added, and the add row is dropped at five or more rows. Otherwise it appends
     * all rows plus an add row while there are fewer than five. The return value tells whether any
     * row exists.
     */
    private boolean updateProfileRows() {
        if(this.automationAdapter == null || !this.automationAdapter.isReady())
            return false;

        if(this.automationAdapter == null)
            return false;

        // Apply Automation Profiles
        List<AutomationProfile> profileList = new ArrayList<>(this.automationAdapter.getAutomationProfileAdapter().getList());

        if(this.expanderLayout != null) {
            if(this.profilesButton.isActivated() && this.rowsExpanded) {
                List<View> toBeDeleted = new ArrayList<>();
                List<AutomationProfile> toBeRemoved = new ArrayList<>();
                int count = 0;

                // Remove non-contained profile rows
                for (int i = 0; i < this.expanderLayout.getChildCount(); i++) {
                    View v = this.expanderLayout.getChildAt(i);
                    if (!(v instanceof ProfileRow) || !(v.getTag() instanceof AutomationProfile))
                        continue;

                    AutomationProfile rowProfile = (AutomationProfile) v.getTag();
                    boolean found = false;
                    for (AutomationProfile oProfile : profileList) {
                        if (oProfile != null && !oProfile.isEmpty()) {
                            if (oProfile.equals(rowProfile)) {
                                ((ProfileRow) v).updateView(this.getContext(), oProfile);
                                toBeRemoved.add(oProfile);
                                found = true;
                                count++;
                            }
                        }
                    }

                    if (!found)
                        toBeDeleted.add(v);
                }

                // only Insert AutomationProfiles that don't exist yet
                for (AutomationProfile oProfile : toBeRemoved)
                    profileList.remove(oProfile);

                for (View v : toBeDeleted) {
                    this.expanderLayout.removeView(v);
                }

                // addProfileRows inserts at indexes 0 to n-1, so profiles new in this pass go
                // above the rows kept from before.
                count += this.addProfileRows(profileList);

                if (count >= 5) {
                    View newProfile = this.expanderLayout.findViewWithTag(NewProfileRow.class);
                    if (newProfile != null)
                        this.expanderLayout.removeView(newProfile);
                }

                return count > 0;
            }else {
                int count = this.addProfileRows(profileList);
                // Example: three non-empty profiles give three rows plus the add row, count 4, and
                // true is returned. With five profiles no add row is added.
                if(count < 5) {
                    NewProfileRow current = new NewProfileRow(getContext());
                    current.setOnClickListener(this.profileListener);
                    current.setTag(NewProfileRow.class);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = ViewUtil.DpToPx(getContext(), 2);
                    params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);

                    this.expanderLayout.addView(current, params);
                    count++;
                }

                return count > 0;
            }
        }else {
            // Without an expander layout, any open rows are collapsed and false is returned.
            collapseExpanders(this);
        }

        return false;
    }

    /**
     * Adds one ProfileRow per non-null, non-empty profile, in list order from index 0, with 2 dp
     * bottom and default-margin sides. It returns how many rows were added.
     */
    private int addProfileRows(List<AutomationProfile> profileList) {
        int count = 0;
        for(AutomationProfile profile : profileList) {
            if(profile != null && !profile.isEmpty()) {
                ProfileRow current = new ProfileRow(getContext(), profile);
                current.setOnClickListener(this.profileListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = ViewUtil.DpToPx(getContext(), 2);
                params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_margin);

                this.expanderLayout.addView(current, count, params);
                count++;
            }
        }
        return count;
    }

    /**
     * Empty or disabled profiles are inactive. A null entry is not inactive, so a null in the list
     * makes the "all inactive" test below false.
     */
    private static boolean isInactiveProfile(AutomationProfile data) {
        return data != null && (data.isEmpty() || !data.isEnabled());
    }
    /**
     * Sets the profile button's text and icon. A provider error gives the default icon and empty
     * text. When every profile is inactive, or the adapter reports no active profile, it shows the
     * "no profile" text and default icon. Otherwise it shows the active profile's name and mapped
     * icon. It also refreshes the rows when they are open.
     */
    @SuppressLint("SetTextI18n")
    private void updateProfileButton() {
        Context context = getContext();
        if(context == null)
            return;

        if(SensorDataProvider.HasError()) {
            if (this.profileIcon != null)
                this.profileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_profile));

            if(this.automationProfileText != null)
                this.automationProfileText.setText("");
        } else if (isAdded()) {
            if (this.automationAdapter != null) {
                List<AutomationProfile> data = this.automationAdapter.getAutomationProfileAdapter().getList();
                if (data != null) {
                    boolean allEmpty = CollectionsUtil.All(data, profile -> isInactiveProfile(profile));

                    if(allEmpty) {
                        if (this.automationProfileText != null)
                            this.automationProfileText.setText(Strings.Get(R.string.quick_access_no_profile));

                        if (this.profileIcon != null)
                            this.profileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_profile));
                    } else {
                        AutomationProfile activeProfile = this.automationAdapter.getActiveProfile();
                        if (activeProfile != null) {
                            if (this.automationProfileText != null)
                                this.automationProfileText.setText(activeProfile.getName());

                            if (this.profileIcon != null)
                                this.profileIcon.setImageDrawable(ProfileButtonMapper.GetDrawable(activeProfile.getIcon()));
                        } else {
                            if (this.automationProfileText != null)
                                this.automationProfileText.setText(Strings.Get(R.string.quick_access_no_profile));

                            if (this.profileIcon != null)
                                this.profileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_profile));
                        }
                    }


                    if (this.profilesButton.isActivated() && this.rowsExpanded) {
                        updateProfileRows();
                    }
                }
            }
        }
    }

    /**
     * Lists door contacts that are open and not already shown in the alarm list, diffed against
     * the rows in the expander. A contact counts as open when isStatusEx differs from isAlwaysOff.
     * Example: status true and always-off false counts; both true does not. With no open contacts,
     * or no expander, the rows collapse and false is returned.
     */
    private boolean updateDoorContactRows() {
        if(!SensorDataProvider.IsSensorsReady())
            return false;

        List<ISensorData> doorContacts = CollectionsUtil.Where(SensorDataProvider.GetData(), SensorType.DoorContactProperty::isOwnedBy);
        if(doorContacts.isEmpty())
            return false;

        List<ISensorData> openDoors = CollectionsUtil.Where(doorContacts, data -> data != null && data.isStatusEx() != data.isAlwaysOff() && this.sensorAlarmLayout.findViewWithTag(data) == null);

        if(openDoors.isEmpty() || this.expanderLayout == null) {
            collapseExpanders(this);
            return false;
        }

        // Remove non-contained sensor rows
        List<View> toBeDeleted = new ArrayList<>();
        List<ISensorData> toBeRemoved = new ArrayList<>();
        for(int i = 0; i < this.expanderLayout.getChildCount(); i++) {
            View v = this.expanderLayout.getChildAt(i);
            if (!(v instanceof SensorRowView) || !(v.getTag() instanceof ISensorData))
                continue;

            ISensorData sensorData = (ISensorData)v.getTag();
            boolean found = false;
            // Matched rows are refreshed in place and their sensors removed from openDoors, so
            // only unmatched sensors get new rows below.
            for (ISensorData oSensorData : openDoors) {
                if(sensorData.equals(oSensorData)) {
                    ((SensorRowView)v).updateView(oSensorData);

                    toBeRemoved.add(oSensorData);
                    found = true;
                }
            }

            if(!found)
                toBeDeleted.add(v);
        }

        // only Insert openDoors that don't exist yet
        for(ISensorData oSensorData: toBeRemoved)
            openDoors.remove(oSensorData);

        for (View v : toBeDeleted)
            this.expanderLayout.removeView(v);

        for(ISensorData data: openDoors) {
            if (data != null) {
                SensorRowView row = new SensorRowView(this.getContext(), data);
                row.setOnClickListener(this.sensorClickListener);
                row.setOnEditListener(this.sensorClickListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
                params.leftMargin = params.rightMargin = ViewUtil.DpToPx(getContext(), 8);

                this.expanderLayout.addView(row, params);
            }
        }

        return true;
    }

    /**
     * Diffs the alarm rows against the current alarm list. Matching rows get new data and their
     * alarm animation re-applied, rows without a match are removed, and matched sensors are
     * removed from openSensors so it keeps only new ones. It returns true only when a row was
     * removed.
     */
    private static boolean refreshSensorRows(HomeFragment fragment, List<ISensorData> openSensors) {
        List<View> toBeDeleted = new ArrayList<>();
        List<ISensorData> toBeRemoved = new ArrayList<>();
        for (int i = 0; i < fragment.sensorAlarmLayout.getChildCount(); i++) {
            View v = fragment.sensorAlarmLayout.getChildAt(i);
            if (!(v instanceof SensorRowView) || !(v.getTag() instanceof ISensorData))
                continue;

            ISensorData sensorData = (ISensorData) v.getTag();
            boolean found = false;
            for (ISensorData oSensorData : openSensors) {
                if (oSensorData.equals(sensorData)) {
                    ((SensorRowView) v).updateView(oSensorData);
                    ((SensorRowView) v).setAlarmAnimation(oSensorData);

                    toBeRemoved.add(oSensorData);
                    found = true;
                }
            }

            if (!found)
                toBeDeleted.add(v);
        }

        // only Insert sensors that don't exist yet
        for (ISensorData oSensorData : toBeRemoved)
            openSensors.remove(oSensorData);

        boolean changes = toBeDeleted.size() > 0;
        for (View v : toBeDeleted) {
            // The container's animation is cleared before each removal.
            fragment.sensorAlarmLayout.clearAnimation();
            fragment.sensorAlarmLayout.removeView(v);
        }

        return changes;
    }

    /**
     * On the first alarm, the list is built from scratch and expanded. Later calls diff the rows
     * and add new ones. The snap targets are refreshed when rows were added or removed. A provider
     * error counts as no alarms, and the list collapses.
     */
    @SuppressLint("ResourceAsColor")
    private void updateSensorAlarmRows() {
        if(this.sensorAlarmLayout == null || !SensorDataProvider.IsSensorsReady())
            return;

        List<ISensorData> openSensors;
        if(SensorDataProvider.HasError())
            openSensors = new ArrayList<>();
        else
            openSensors = CollectionsUtil.Where(SensorDataProvider.GetData(), data -> hasSensorAlarm(data));

        if(!openSensors.isEmpty()) {
            boolean changes = true;
            if(!this.sensorAlarmExpanded) {
                this.sensorAlarmLayout.removeAllViews();

                addSensorRows(openSensors);

                this.sensorAlarmExpanded = expandLayout(this.sensorAlarmLayout);
            } else {
                // Example: rows for A and B, current alarms B and C. A's row is removed, B's is
                // updated, and openSensors is left holding C, which gets a new row. With only B
                // current, nothing is added and changes follows the removal.
                boolean removed = refreshSensorRows(this, openSensors);
                if(openSensors.size() > 0)
                    addSensorRows(openSensors);
                else
                    changes = removed;
            }

            if(changes) {
                updateStopViews();
            }
        }else{
            collapseSensorAlarms(this);
        }
    }

    /**
     * Rows are tagged with their sensor data; refreshSensorRows finds them by that tag when
     * diffing.
     */
    private void addSensorRows(List<ISensorData> openSensors) {
        for(ISensorData data: openSensors) {
            if (data != null) {
                SensorRowView row = new SensorRowView(this.getContext(), data);
                row.setOnEditListener(this.sensorClickListener);
                row.setOnClickListener(this.sensorClickListener);
                row.setTag(data);

                if(this.sensorAlarmLayout != null)
                    row.setAlarmAnimation(data);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
                params.leftMargin = params.rightMargin = ViewUtil.DpToPx(getContext(), 8);

                this.sensorAlarmLayout.addView(row, params);
            }
        }
    }

    /**
     * Counts open door contacts with the same isStatusEx-versus-isAlwaysOff test as
     * updateDoorContactRows. It colors the count and icon green at 0 and red otherwise. The button
     * is enabled only when something is open and the dashboard is locked. When errors or sensor
     * readiness block counting, it blanks the count and marks the data unavailable.
     */
    @SuppressLint("WrongConstant")
    private void updateOpenDoorsCount() {
        Context context = getContext();
        if(context == null)
            return;

        if(!SensorDataProvider.HasError() && SensorDataProvider.IsSensorsReady()) {
            this.sensorsUnavailable = false;
            int count = CollectionsUtil.Count(SensorDataProvider.GetData(), data -> SensorType.DoorContactProperty.isOwnedBy(data) && data.isStatusEx() != data.isAlwaysOff());

            int color = ContextCompat.getColor(context, count == 0 && SensorDataProvider.IsSensorsReady() ? R.color.status_green : R.color.status_red);

            MiscUtil.UpdateText(openDoorsCountText, String.valueOf(count));
            MiscUtil.UpdateTextColor(openDoorsCountText, color);

            if(this.openDoorIcon != null) {
                Drawable openDoor = ImageUtil.GetTintedDrawable(context, R.drawable.icon_opened_door, color);
                if(openDoor != null)
                    this.openDoorIcon.setImageDrawable(openDoor);
                else
                    this.openDoorIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_opened_door));
            }

            MiscUtil.UpdateEnabled(openSensorsButton, count != 0 && !this.dashboardUnlocked);

            // Open door rows are rebuilt so they match the new count.
            if(this.openSensorsButton.isActivated() &&  this.rowsExpanded) {
                updateDoorContactRows();
            }

            if(count == 0 && this.rowsExpanded) {
                new StringBuilder().append("still expanded with 0 rows!btlSensorsList").append(this.openSensorsButton.isActivated());
            }
        } else {
            this.sensorsUnavailable = true;

            if (this.openDoorIcon != null)
                this.openDoorIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_opened_door));

            MiscUtil.UpdateText(this.openDoorsCountText, "");
            MiscUtil.UpdateEnabled(openSensorsButton, false);
        }
    }

    /**
     * Shows how many faults are not cleared against the total. Example: 5 entries with 2 not
     * cleared gives "2" and "/5" in red. With 0 not cleared the current count is hidden and the
     * total reads "5" in green. A provider error blanks both texts and shows the untinted icon.
     */
    @SuppressLint("SetTextI18n")
    private void updateFaultsCount() {
        Context context = getContext();
        if(context == null)
            return;

        if(SensorDataProvider.HasError()) {
            if (this.systemFaultIcon != null)
                this.systemFaultIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notify_warning));

            if (this.faultCountText != null)
                this.faultCountText.setText("");

            if (this.totalFaultCountText != null)
                this.totalFaultCountText.setText("");
        } else if(this.faultAdapter != null && isAdded()) {
            int maxFaultCount = 0;
            int currentFaultCount = 0;
            List<FaultEntry> faultEntries = this.faultAdapter.getList();

            for(FaultEntry entry : faultEntries) {
                if(!entry.isClear())
                    currentFaultCount++;
            }

            maxFaultCount = faultEntries.size();

            boolean hasNoFaults = currentFaultCount == 0;
            int color = ContextCompat.getColor(context, hasNoFaults ? R.color.status_green : R.color.status_red);

            if (this.faultCountText != null) {
                if (!hasNoFaults)
                    this.faultCountText.setText(String.valueOf(currentFaultCount));

                this.faultCountText.setVisibility(hasNoFaults ? View.GONE : View.VISIBLE);
            }

            if (this.totalFaultCountText != null) {
                this.totalFaultCountText.setText((hasNoFaults ? "" : "/") + maxFaultCount);
                this.totalFaultCountText.setTextColor(color);
            }

            if (this.systemFaultIcon != null) {
                Drawable warning = ImageUtil.GetTintedDrawable(getContext(), R.drawable.notify_warning, color);
                if (warning != null)
                    this.systemFaultIcon.setImageDrawable(warning);
                else
                    this.systemFaultIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notify_warning));
            }


            // The faults button is enabled only when faults exist and the dashboard is not in
            // rearrange mode; while rearranging it stays disabled.
            if(this.systemFaultsButton != null) {
                if(this.dashboardView != null && !this.dashboardView.isRearrangeEnabled()) {
                    this.systemFaultsButton.setEnabled(faultEntries.size() != 0);

                    if (this.systemFaultsButton.isActivated() && this.rowsExpanded) {
                        updateSystemFaultRows();
                    }

                    if (faultEntries.size() == 0 && this.rowsExpanded) {
                        new StringBuilder().append("still expanded with 0 rows!btlFaultList").append(this.systemFaultsButton.isActivated());
                    }
                }else {
                    this.systemFaultsButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Diffs the fault rows in the shared expander against a copy of the adapter's list. When a
     * fault list is empty or there is no expander, the rows collapse and false is returned.
     * Otherwise it returns true.
     */
    private boolean updateSystemFaultRows() {
        if(this.faultAdapter == null)
            return false;

        List<FaultEntry> faultEntries = new ArrayList<>(this.faultAdapter.getList());
        if(faultEntries.isEmpty() || this.expanderLayout == null) {
            collapseExpanders(this);
            return false;
        }

        // Remove non-contained fault rows
        List<View> toBeDeleted = new ArrayList<>();
        List<FaultEntry> toBeRemoved = new ArrayList<>();

        for(int i = 0; i < this.expanderLayout.getChildCount(); i++) {
            View v = this.expanderLayout.getChildAt(i);
            if (!(v instanceof SystemFaultRow) || !(v.getTag() instanceof FaultEntry))
                continue;

            FaultEntry entry = (FaultEntry)v.getTag();
            boolean found = false;
            for (FaultEntry oFetchedEntry : faultEntries) {
                if(oFetchedEntry != null && oFetchedEntry.equals(entry)) {
                    // The row is re-tagged with the fetched entry, so a later tap in
                    // FaultIgnoreListener toggles the current object. The check icon is swapped
                    // only when the clear state changed.
                    v.setTag(oFetchedEntry);
                    if(entry.isClear() != oFetchedEntry.isClear()) {
                        ImageView enabledIcon = v.findViewById(R.id.imgEnabled);
                        if (enabledIcon != null)
                            enabledIcon.setImageResource(oFetchedEntry.isClear() ? R.drawable.menu_check : R.drawable.menu_uncheck);
                    }
                    toBeRemoved.add(oFetchedEntry);
                    found = true;
                }
            }

            if(!found)
                toBeDeleted.add(v);
        }

        // only Insert faults that don't exist yet
        for(FaultEntry fetchedEntry : toBeRemoved)
            faultEntries.remove(fetchedEntry);

        for (View v : toBeDeleted)
            this.expanderLayout.removeView(v);

        for(FaultEntry entry : faultEntries) {
            if (entry != null) {
                SystemFaultRow row = new SystemFaultRow(this.getContext(), entry);
                row.setOnClickListener(this.faultIgnoreListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
                params.leftMargin = params.rightMargin = ViewUtil.DpToPx(getContext(), 8);

                this.expanderLayout.addView(row, params);
            }
        }

        return true;
    }

    /**
     * Returns true when this fragment handled the action, false to let it go on to the default
     * target.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "GotoSensorEdit":
                // On a non-mobile layout with free orientation, sensor actions go to the sensors
                // screen with the original action and id joined by "|".
                if(!isMobile() && this.appConfig != null && !this.appConfig.getLockPortrait()) {
                    invokeAction("GotoSensors", "GotoSensorEdit|" + data);
                    return true;
                }

                return false;
            case "GotoSensorStatus":
                if(!isMobile() && this.appConfig != null && !this.appConfig.getLockPortrait()) {
                    invokeAction("GotoSensors", "GotoSensorStatus|" + data);
                    return true;
                }

                return false;
            case "UnlockGrid":
                unlockGrid();
                return true;
            // data must be a UUID string; UUID.fromString throws IllegalArgumentException for any
            // other text. The profile is resolved twice, first as a Profile and then as a
            // UserProfile by the same id, before logging in.
            case "Login": {
                UUID profileID = UUID.fromString(data);
                if(profileID != null) {
                    Profile profile = ProfilesManager.GetByUId(profileID);
                    if(profile != null) {
                        UserProfile userProfile = ProfilesManager.GetByUId(profile.getUId());
                        if (userProfile != null) {
                            invokeLogin(userProfile);
                            return true;
                        }
                    }
                }
                return false;
            }
            // Logout locks, stops and clears the provider if one exists. It then resets the active
            // profile index to -1, unloads settings and returns to the profile list.
            case "Logout":
                if(SensorDataProvider.HasInstance()) {
                    SensorDataProvider.Lock();

                    if(SensorDataProvider.GetInstance().isStarted())
                        SensorDataProvider.GetInstance().stop();

                    SensorDataProvider.Clear();
                }
                ProfilesManager.SetActiveProfile(-1);
                SettingsManager.Unload();

                invokeAction("GotoProfileList");
                return true;
            // The first visit stores the marker and removes the "!" badge set in onViewCreated. It
            // returns false so navigation still happens.
            case "GotoPossibilities":
                if(!StringUtil.Equals(PersistentSettings.From(ProfilesManager.GetActiveUser()).getValue("POSSIBILITIES", null), "POSSIBILITIES2")) {
                    PersistentSettings.From(ProfilesManager.GetActiveUser()).setValue("POSSIBILITIES", "POSSIBILITIES2");
                    if(this.bottomMenuView != null)
                        this.bottomMenuView.clearTagByAction("GotoPossibilities");
                }
                return false;

            // Only on a P2P connection with the dashboard showing camera index 0 is the action
            // consumed. A multi-channel view is set to keep streaming before navigating with "0".
            // Every other case returns false.
            case "GotoCameras":
                if(ProfilesManager.IsP2P()) {
                    CameraConfig config = SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class);
                    if (config != null && this.dashboardView != null) {
                        ICameraEntry entry = config.getCurrentCam();
                        if(entry != null)
                        if (entry.getIndex() == 0) {
                            DefaultVideoContainer videoContainer = this.dashboardView.findViewById(R.id.tileCamContainer);
                            if (videoContainer != null) {
                                CamView camView = videoContainer.getCamView();
                                if (camView instanceof CamView.MultiChannel && camView.isMultiChannel()) {
                                    ((CamView.MultiChannel) camView).setKeepStreaming(true);
                                }

                                invokeAction("GotoCameras", "0");
                                return true;
                            }
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Fits as many tiles as the physical width allows, at 0.765 inch per tile and at least 4
     * columns. In landscape the axes are swapped, so each count belongs to its orientation.
     * Example: a 2.7 × 5.8 inch portrait screen gives 2.7/0.765 → 3, raised to 4, and 5.8/0.765 →
     * 7 for landscape.
     */
    private void computeColumnCounts() {
        PointF screenSizeInches = ViewUtil.GetDeviceSizeInInches(this.getActivity());
        float tileWidth = 0.765f; /* inches */
        if(isLandscape()) {
            this.portraitColumnCount = Math.max((int)(screenSizeInches.y / tileWidth), 4);
            this.landscapeColumnCount = Math.max((int)(screenSizeInches.x / tileWidth), 4);
        }else {
            this.portraitColumnCount = Math.max((int) (screenSizeInches.x / tileWidth), 4);
            this.landscapeColumnCount = Math.max((int) (screenSizeInches.y / tileWidth), 4);
        }
    }

    /**
     * During the tutorial, the first press only shows a hint. The second turns the tutorial off in
     * the saved config and hides it. In rearrange mode the dashboard is locked without saving.
     * Otherwise messages or the menu close, and true is returned only if something closed.
     */
    @Override
    public boolean onBackKeyPressed() {
        if(this.tutorialPage != TUTORIAL_INDEX_STARTUP) {
            if(!this.tutorialSkipPending) {
                this.tutorialSkipPending = true;
                ToastCompat.makeText(getContext(), Strings.Get(R.string.skip_tutorial_toast), Toast.LENGTH_SHORT).show();
            }else {
                this.tutorialSkipPending = false;
                this.appConfig.setShowTutorial(false);
                this.appConfig.save();
                this.tutorialPage = TUTORIAL_INDEX_STARTUP;
                showTutorialPage(this, TUTORIAL_INDEX_STARTUP);
            }

            return true;
        }else if(this.dashboardUnlocked) {
            lockDashboard(this, false);
            return true;
        }
        else {
            return collapseMessagesOrMenu();
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Computes the visible dashboard row before rebuilding. Example: scrollY 1000, offset 400,
        // row height 200 gives (1000-400)/200 = 3.
        int targetColumnCount = landscapeColumnCount;
        if(isPortrait())
            targetColumnCount = portraitColumnCount;

        int fixIndex = -1;
        if(this.dashboardView != null) {
            if (this.mainScrollView != null) {
                Point offset = ViewUtil.GetRelativePosition(this.mainScrollView, this.dashboardView);
                if (offset != null && this.dashboardView.getRowHeight() > 0) {
                    fixIndex = (this.mainScrollView.getScrollY() - offset.y) / this.dashboardView.getRowHeight();
                }
                this.mainScrollView.setOnScrollListener(null);
            }

            // The dashboard is rebuilt only when the column count changes. The drag-move callback
            // is dropped first. If rearrange mode is still on, rebuildDashboard re-enters it and
            // re-attaches both listeners.
            if (targetColumnCount != this.dashboardView.getColumnCount()) {
                this.dashboardView.setDragMoveCallback(null);
                this.dashboardView.setColumnCount(targetColumnCount);
                rebuildDashboard(fixIndex);
            }
        }

        if(this.bottomMenuView != null) {
            this.bottomMenuView.recalculate();
        }

        // The tutorial overlay is cleared and redrawn 200 ms later with the new geometry.
        if(this.tutorialPage != TUTORIAL_INDEX_STARTUP && this.tutorialView != null) {
            this.tutorialView.clearTransparentRegion();
            this.tutorialView.removeAllViews();
            postSafeDelayed(new WeakRunnable<HomeFragment>(this) {
                @Override
                public void run(@NonNull HomeFragment fragment) {
                    showTutorialPage(fragment, fragment.tutorialPage);
                }
            }, 200);
        }
    }

    /**
     * Unregisters the provider callback. It stores the menu page for restoring in onViewCreated,
     * writes tile positions to the dashboard config, and stops all three polling adapters.
     */
    @Override
    public void onPause() {
        if(SensorDataProvider.HasInstance() && this.sensorDataChangedListener != null)
            SensorDataProvider.GetInstance().removeOnPropertyChangedCallback(this.sensorDataChangedListener);

        if(this.bottomMenuView != null)
            TransientSettings.Set(this, MENUPAGE_KEY, this.bottomMenuView.getPageIndex());

        saveDashboardLayout();

        if(this.automationAdapter != null)
           this.automationAdapter.stop();

        if(this.messagesAdapter != null)
            this.messagesAdapter.stop();

        if(this.faultAdapter != null)
            this.faultAdapter.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus registration is checked first, because onResume can run again without a
        // matching onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if(SensorDataProvider.HasInstance()) {
            SensorDataProvider provider = SensorDataProvider.GetInstance();
            provider.addOnPropertyChangedCallback(this.sensorDataChangedListener);
            if (!provider.isStarted())
                provider.start();
        }

        // Adapters are looked up once and kept. Listeners are created once and attached on every
        // resume.
        if(this.messagesAdapter == null)
            this.messagesAdapter = SensorDataProvider.GetAdapter(IMessagesAdapter.class);

        if(this.messagesAdapter != null) {
            if(this.messagesListener == null)
                this.messagesListener = new MessagesAdapterListener(this);

            // At most 15 messages. Messages poll every 25 s on P2P and 15 s otherwise; profiles
            // and faults poll every 20 s or 10 s.
            this.messagesAdapter.setMaxMessages(15);
            this.messagesAdapter.setUpdateInterval(ProfilesManager.IsP2P() ? 25000 : 15000);
            this.messagesAdapter.setOnGetListener(this.messagesListener);
            this.messagesAdapter.setOnErrorListener(this.messagesListener);
        }

        if(this.automationAdapter == null)
            this.automationAdapter = SensorDataProvider.GetAdapter(IAutomationDataSetAdapter.class);

        if(this.automationAdapter != null) {
            if(this.dataSetListener ==  null)
                this.dataSetListener = new DataSetAdapterListener(this);

            this.automationAdapter.setUpdateInterval(ProfilesManager.IsP2P() ? 20000 : 10000);
            this.automationAdapter.setOnGetListener(this.dataSetListener);
            this.automationAdapter.setOnErrorListener(this.dataSetListener);

            updateProfileButton();
        }

        if(this.faultAdapter == null)
            this.faultAdapter = SensorDataProvider.GetAdapter(IFaultAdapter.class);

        if(this.faultAdapter != null) {
            if(this.faultAdapterListener == null)
                this.faultAdapterListener = new FaultAdapterGetListener(this);

            this.faultAdapter.setUpdateInterval(ProfilesManager.IsP2P() ? 20000 : 10000);
            this.faultAdapter.setOnGetListener(this.faultAdapterListener);
            this.faultAdapter.setOnErrorListener(this.faultAdapterListener);
        }

        // The connection check runs on a background thread; its result is posted back to the UI
        // through postSafe.
        Async.Start(() -> checkConnectionAndRefresh());

        int columns = landscapeColumnCount;
        if(isPortrait()) {
            columns = portraitColumnCount;
        }

        // The dashboard is always rebuilt on resume, because onStop removed all tiles. -1 means no
        // scroll position is restored.
        if(this.dashboardConfig != null && this.dashboardView != null) {
            this.dashboardView.setColumnCount(columns);
            rebuildDashboard(-1);
        }

        if(this.appConfig != null && this.appConfig.getShowTutorial()) {
            startTutorial(this.tutorialPage);
        }

        // Adapters start only after their listeners and intervals are in place.
        if(this.messagesAdapter != null)
            this.messagesAdapter.start();

        if(this.automationAdapter != null)
            this.automationAdapter.start();

        if(this.faultAdapter != null)
            this.faultAdapter.start();

        updateOpenDoorsCount();

        updateFirmwareNotification();

        if(ApplicationContextProvider.IsDebugable()) {
            XMPPAdapter.Log();
            IceConnectionManager.Log();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Column counts must be ready before onResume uses them to size the dashboard.
        computeColumnCounts();

        XTAppConfig appConfig = (XTAppConfig) SettingsManager.GetActiveAppConfig();
        if(appConfig != null)
            setForcePortrait(appConfig.getLockPortrait());
    }

    @Override
    public void onStop() {
        // Removing the tiles here means onResume always rebuilds them from the saved config.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if(this.dashboardView != null)
            this.dashboardView.removeAllViews();

        super.onStop();
    }

    /**
     * Finds the views, creates the listeners and restores the message bar from TransientSettings
     * before any adapter data arrives.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.actionListener = new ActionListener(this);
        this.sensorClickListener = new SensorClickListener(this);
        this.armStateListener = new StateChangeListener(this);
        this.profileListener = new ProfileListener(this);
        this.faultIgnoreListener = new FaultIgnoreListener(this);
        this.dragEventCallback = new DashboardDragEventCallback(this);

        this.messagesBackground = findViewById(R.id.messagesBackground);
        this.messageCountText = findViewById(R.id.txtNumMessages);
        this.messageDetailText = findViewById(R.id.txtDetailedMessage);
        this.messageDetailsLayout = findViewById(R.id.messageDetails);
        this.messageExpandImage = findViewById(R.id.imgMessageExpand);
        this.messageCountContainer  = findViewById(R.id.numMessagesContainer);
        this.connectionErrorImage = findViewById(R.id.imgConnectionError);
        this.blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        this.blinkListener = new BlinkAnimationListener(this);
        this.blinkAnimation.setAnimationListener(this.blinkListener);

        final int DEFAULT_COLOR = -1;
        // -1 means no color was stored; the bar keeps its layout color until updateMessages runs.
        int lastMessageBarColor = TransientSettings.Get(this, LAST_MESSAGEBAR_COLOR_KEY, DEFAULT_COLOR);
        if(lastMessageBarColor != DEFAULT_COLOR) {
            if(this.messageCountContainer != null)
                this.messageCountContainer.setBackgroundColor(lastMessageBarColor);
            if(this.messagesBackground != null)
                this.messagesBackground.setBackgroundColor(lastMessageBarColor);
        }

        int lastMessageCount = TransientSettings.Get(this, LAST_MESSAGEBAR_COUNT_KEY, 0);
        String noMsgTitle = Strings.Get(lastMessageCount == 0 ? R.string.xtmessage_no_messages : R.string.xtmessage_messages);

        MiscUtil.UpdateText(this.messageCountText, String.valueOf(lastMessageCount));
        MiscUtil.UpdateText(this.messageDetailText, noMsgTitle);

        LinearButtonLayout btlMessages = findViewById(R.id.messageBar);
        if(btlMessages != null) {
            this.messageBarListener = new MessageBarListener(this);
            btlMessages.setOnClickListener(this.messageBarListener);
            btlMessages.forceLayout();
        }

        this.mainScrollView = findViewById(R.id.mainScrollView);
        this.onTopChangedListener = new OnTopChangedListener(this);
        this.mainScrollView.setScrolledToTopListener(this.onTopChangedListener);

        this.firmwareNotificationButton = findViewById(R.id.btlFirmwareNotification);

        // Sensor Alarm
        this.sensorAlarmLayout = findViewById(R.id.sensorAlarmLayout);
        if(this.sensorAlarmLayout != null) {
            this.sensorAlarmLayout.setVisibility(View.GONE);
        }

        // General expander
        this.expanderLayout = findViewById(R.id.expanderLayout);
        if(this.expanderLayout != null)
            this.expanderLayout.setVisibility(View.GONE);

        // Arm Mode Rows
        this.armModeLayout = findViewById(R.id.armModeLayout);
        if(this.armModeLayout != null) {
            this.armModeLayout.setVisibility(View.GONE);
        }

        // Profile
        this.profilesButton = findViewById(R.id.btl_ProfilesList);
        if(this.profilesButton != null)
            this.profilesButton.setOnClickListener(this.actionListener);

        this.automationProfileText = findViewById(R.id.txtCurrentAutomationProfile);
        this.profileIcon = findViewById(R.id.imgCurrentAutomationProfile);

        // Arm Mode
        this.armModeButton = findViewById(R.id.btl_ArmMode);
        ImageView armState = findViewById(R.id.imgArmState);
        if(armState != null)
            armState.setAlpha(1.0f);

        TextView armMode = findViewById(R.id.txtArmMode);
        if(this.armModeButton != null) {
            this.armModeButton.setOnClickListener(this.actionListener);
            this.longActionListener = new LongActionListener(this);
            this.armModeButton.setOnLongClickListener(this.longActionListener);
        }

        // Sensors Overview
        this.openDoorsCountText = findViewById(R.id.txtNumOpenDoors);
        this.openDoorIcon = findViewById(R.id.imgOpenDoor);
        this.openSensorsButton = findViewById(R.id.btl_CurrentlyOpenSensors);

        if(this.openSensorsButton != null)
            this.openSensorsButton.setOnClickListener(this.actionListener);

        this.faultCountText= findViewById(R.id.txtNumFaults);
        this.totalFaultCountText  = findViewById(R.id.txtNumTotalFaults);
        this.systemFaultIcon = findViewById(R.id.imgSystemFault);
        this.systemFaultsButton = findViewById(R.id.btlSystemFaults);

        if(this.systemFaultsButton != null) {
            this.systemFaultsButton.setOnClickListener(this.actionListener);
            this.systemFaultsButton.setEnabled(false);
        }

        this.bottomMenuView = findViewById(R.id.bottomMenuView);
        if(this.bottomMenuView != null) {
            this.menuExpandedListener = new MenuOnExpandedChangedListener(this);
            this.bottomMenuView.setOnExpandedChangedListener(this.menuExpandedListener);

            MenuConfig config;
            try {
                config = SettingsManager.GetActiveMenuConfig();
                if(!StringUtil.Equals(PersistentSettings.From(ProfilesManager.GetActiveUser()).getValue("POSSIBILITIES", null), "POSSIBILITIES2")) {
                    MenuEntry entry = config.getByAction("GotoPossibilities");
                    if(entry != null)
                        entry.setTag("!");
                }
                this.bottomMenuView.setConfig(config);
            } catch(RuntimeException e) {
                MiscUtil.RestartActivity(getActivity());
                return;
            }

            this.bottomMenuView.setTagEvaluator(new CountingTagEvaluator());

            // Reopens the menu on the page saved in onPause, or page 0.
            this.bottomMenuView.setPageIndex(TransientSettings.Get(this, MENUPAGE_KEY, 0));
            this.bottomMenuView.collapse();
        }

        this.lockGridButton = findViewById(R.id.btn_lock_grid);
        if(this.lockGridButton != null) {
            this.lockListener = new LockListener(this);
            this.lockGridButton.setOnClickListener(this.lockListener);
        }

        this.dashboardView = findViewById(R.id.grdContent);
        if(this.dashboardView != null) {
            this.dashboardView.setDragCallback(this.dragEventCallback);
            this.dashboardView.setStrokeWidth(ViewUtil.DpToPx(view.getContext(), 2));
            this.dashboardView.setValidTargetIndicatorColor(ContextCompat.getColor(view.getContext(), R.color.view_background));
            this.dashboardView.setInvalidTargetIndicatorColor(ContextCompat.getColor(view.getContext(), R.color.crimson));
            this.dashboardView.setKeepPacked(true);
        }
        this.rearrangeScrollListener = new DashboardRearrangeScrollRequestListener(this);
        this.toolbarView = findViewById(R.id.mainViewtoolbar);

        this.tutorialView = findViewById(R.id.tutorialLayout);
        if(this.tutorialView != null) {
            this.tutorialView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.tutorial_overlay));
            this.tutorialView.setHighlightColor(ContextCompat.getColor(view.getContext(), R.color.tutorial_overlay_highlight));
        }

        this.darkOverlayListener = new DarkOverlayListener(this);
        this.darkLayout = findViewById(R.id.dark_Layout);
        this.darkLayout.setOnClickListener(this.darkOverlayListener);

        if(this.bottomMenuView != null) {
            this.bottomMenuView.collapse();
        }

        this.closeMessageListener = new CloseMessageListener(this);

        // A sticky ConnectionErrorEvent means the error happened before this view existed. If it
        // is older than 5 minutes the arm-state icon is dimmed to 0.3. Example: an event 7 minutes
        // old dims it.
        ConnectionErrorEvent error = EventBus.getDefault().getStickyEvent(ConnectionErrorEvent.class);
        if(error != null) {
            showConnectionError();

            TimeSpan span = TimeSpan.FromMilliseconds(System.currentTimeMillis() - error.getTime().getTime());
            if(span.getTotalMinutes() > 5 && armState != null) {
                armState.setAlpha(0.3f);
            }
        }


        if (SensorDataProvider.HasInstance() && SensorDataProvider.IsSensorsReady()) {
            updateDoorContactRows();
            updateFirmwareNotification();
        }

        if(savedInstanceState != null) {
            savedInstanceState.getInt("TutorialIndex", TUTORIAL_INDEX_STARTUP);
        }
    }

    @Override
    public void onDestroyView() {
        // The keys are copied to an array first, because the loop removes entries from the map it
        // reads.
        for(View v: this.messageSwipeListeners.keySet().toArray(new View[this.messageSwipeListeners.size()])) {
            Disposable swipeListener = this.messageSwipeListeners.remove(v);
            if(swipeListener != null)
                swipeListener.dispose();
        }

        // Rows are removed before the listeners they reference are disposed.
        if(this.sensorAlarmLayout != null) {
            this.sensorAlarmLayout.removeAllViews();
        }

        if(this.expanderLayout != null) {
            this.expanderLayout.removeAllViews();
        }

        if(this.profileListener != null) {
            this.profileListener.dispose();
            this.profileListener = null;
        }

        if(this.blinkListener != null) {
            this.blinkListener.dispose();
            this.blinkListener = null;
        }

        if(this.dragEventCallback != null) {
            this.dragEventCallback.dispose();
            this.dragEventCallback = null;
        }

        if(this.rearrangeScrollListener != null) {
            this.rearrangeScrollListener.dispose();
            this.rearrangeScrollListener = null;
        }

        if(this.faultIgnoreListener != null) {
            this.faultIgnoreListener.dispose();
            this.faultIgnoreListener = null;
        }

        if(this.armStateListener != null) {
            this.armStateListener.dispose();
            this.armStateListener = null;
        }

        if(this.closeMessageListener != null) {
            this.closeMessageListener.dispose();
            this.closeMessageListener = null;
        }

        if(this.darkOverlayListener != null) {
            this.darkOverlayListener.dispose();
            this.darkOverlayListener = null;
        }

        if(this.dataSetListener != null) {
            this.dataSetListener.dispose();
            this.dataSetListener = null;
        }

        if(this.messagesListener != null) {
            this.messagesListener.dispose();
            this.messagesListener = null;
        }

        if(this.actionListener != null) {
            this.actionListener.dispose();
            this.actionListener = null;
        }

        if(this.longActionListener != null) {
            this.longActionListener.dispose();
            this.longActionListener = null;
        }

        if(this.sensorClickListener != null) {
            this.sensorClickListener.dispose();
            this.sensorClickListener = null;
        }

        if(this.messageBarListener != null) {
            this.messageBarListener.dispose();
            this.messageBarListener = null;
        }

        if(this.onTopChangedListener != null) {
            this.onTopChangedListener.dispose();
            this.onTopChangedListener = null;
        }

        if(this.menuExpandedListener != null) {
            this.menuExpandedListener.dispose();
            this.menuExpandedListener = null;
        }

        if(this.lockListener != null) {
            this.lockListener.dispose();
            this.lockListener = null;
        }

        if(this.faultAdapterListener != null) {
            this.faultAdapterListener.dispose();
            this.faultAdapterListener = null;
        }

        if(this.tutorialNextListener != null) {
            this.tutorialNextListener.dispose();
            this.tutorialNextListener = null;
        }

        if(this.firmwareClickListener != null) {
            this.firmwareClickListener.dispose();
            this.firmwareClickListener = null;
        }
        if(this.kathreinUpdateListener != null) {
            this.kathreinUpdateListener.dispose();
            this.kathreinUpdateListener = null;
        }
        super.onDestroyView();
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
        updateSensorAlarmRows();
        // Door counts are recomputed only when door-contact data changed or the last count was
        // unavailable. Alarms and the firmware notice are refreshed on every event.
        if(event.hasChanged(SensorType.DoorContactProperty) || this.sensorsUnavailable)
            updateOpenDoorsCount();
        updateFirmwareNotification();
        EventBus.getDefault().post(new RedrawEvent());
    }

    /**
     * Nothing happens when the first MiscUtil check is true. When the second holds and the
     * installed firmware is older than FirmwareVersion(0,1,3,0), the notice is always shown and
     * opens manual update. Otherwise it is shown only when the provider reports newer firmware,
     * and it opens the update dialog. The click listener is replaced on every call.
     */
    private void updateFirmwareNotification() {
        if(MiscUtil.IsEEsec())
            return;

        int targetVisibilityState = View.GONE;
        int oldVisibilityState;

        if(this.firmwareNotificationButton != null) {
            oldVisibilityState = this.firmwareNotificationButton.getVisibility();
            FirmwareVersion version = ProfilesManager.GetFirmwareVersion();
            if(MiscUtil.IsKathrein() && version != null && version.isOlder(new FirmwareVersion(0, 1, 3, 0))) {
                if(oldVisibilityState != View.VISIBLE)
                    this.firmwareNotificationButton.setVisibility(View.VISIBLE);

                if(this.kathreinUpdateListener == null)
                    this.kathreinUpdateListener = new KathreinManualFwUpdateListener(this);

                this.firmwareNotificationButton.setOnClickListener(this.kathreinUpdateListener);
            }else {
                targetVisibilityState = SensorDataProvider.IsNewFirmwareAvailable() ? View.VISIBLE : View.GONE;
                if(oldVisibilityState != targetVisibilityState)
                    this.firmwareNotificationButton.setVisibility(targetVisibilityState);

                if (this.firmwareClickListener == null)
                    this.firmwareClickListener = new FirmwareNotificationClickListener(this);

                this.firmwareNotificationButton.setOnClickListener(this.firmwareClickListener);
            }
        }
    }

    /**
     * Replaces all tiles with views created from the dashboard config. Each CellConfig's view is
     * wrapped in a RelativeLayout with cell padding; saveDashboardLayout depends on this shape.
     * Entries that are not CellConfig are skipped. Nothing happens without a context, the three
     * views or a config.
     */
    private void rebuildDashboard(int fixScroll) {
        Context context = getContext();
        if(context == null)
            return;

        if(this.dashboardView != null && this.toolbarView != null && this.mainScrollView != null) {
            if(this.dashboardConfig == null)
                return;

            this.dashboardView.removeAllViews();

            int padding = getResources().getDimensionPixelSize(R.dimen.default_cellMargin);
            for (ICellConfig cellConfig : this.dashboardConfig.asList()) {
                if (cellConfig instanceof CellConfig) {
                    CellConfig currentCell = (CellConfig)cellConfig;
                    ViewGroup.LayoutParams params = CellConfig.GenerateLayoutParams(currentCell);

                    new StringBuilder().append("Adding ").append(currentCell.getClass().getSimpleName()).append(", Params: ").append(params);

                    RelativeLayout targetView = new RelativeLayout(context);
                    targetView.setPadding(padding, padding, padding, padding);
                    targetView.addView(currentCell.createView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    this.dashboardView.addView(targetView, params);
                }
            }

            updateStopViews();

            // unlockGrid returns early when dashboardUnlocked is set. The flag is cleared first so
            // rearrange mode, still active on the view, is applied again to the new tiles and
            // listeners.
            if(this.dashboardView.isRearrangeEnabled()) {
                this.dashboardUnlocked = false;
                unlockGrid();
            }

            // The scroll position is restored 200 ms later, after the new tiles have been laid
            // out.
            if(fixScroll != -1)
                postSafeDelayed(new FixScrollRunnable(this, fixScroll), 200);
        }
    }

    private void unlockOrientation() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockLandscape() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    private void lockPortrait() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    /**
     * Enters rearrange mode once; later calls return at once. It posts a sticky
     * UnlockDashboardEvent, closes every panel and disables the quick-access buttons. On
     * non-mobile layouts it pins the current orientation. It disables each tile, enables dragging
     * with edge auto-scroll, and shows the lock button in place of the bottom menu.
     */
    private void unlockGrid() {
        if(this.dashboardUnlocked)
            return;

        this.dashboardUnlocked = true;
        EventBus.getDefault().postSticky(new UnlockDashboardEvent());
        collapseMessagesOrMenu();
        collapseExpanders(this);
        disableButtons();

        if(!isMobile() && !isForcePortrait()) {
            if(isLandscape())
                lockLandscape();
            else
                lockPortrait();
        }

        if(this.dashboardView != null) {
            ViewUtil.ExecuteForChildren(this.dashboardView, child -> {
                if(child != null)
                    child.setEnabled(false);
            });

            this.dashboardView.forceLayout();
            this.dashboardView.setRearrangeEnabled(true);
            // Metrics are seeded before the listener is attached, so the first drag-move has valid
            // numbers.
            if(this.rearrangeScrollListener != null && this.mainScrollView != null) {
                this.rearrangeScrollListener.updateScrollMetrics(this.mainScrollView);
                this.mainScrollView.setOnScrollListener(this.rearrangeScrollListener);
                this.dashboardView.setDragMoveCallback(this.rearrangeScrollListener);
            }
        }

        if(this.lockGridButton != null)
            this.lockGridButton.setVisibility(View.VISIBLE);

        if(this.bottomMenuView != null) {
            if (this.bottomMenuView.isExpanded()) {
                this.bottomMenuView.collapse();
            }
            this.bottomMenuView.hide();
        }
    }

    /**
     * Leaves rearrange mode. It removes the sticky event, posts LockDashboardEvent, re-enables
     * tiles and buttons and detaches the drag listeners. The bottom menu reappears only if the
     * view is at the top, as OnTopChangedListener would do. The layout is saved when save is true,
     * and orientation is released. The scroll view is re-laid out even when the dashboard was not
     * unlocked.
     */
    private static void lockDashboard(HomeFragment fragment, boolean save) {
        if(fragment.dashboardUnlocked) {
            EventBus.getDefault().removeStickyEvent(UnlockDashboardEvent.class);
            EventBus.getDefault().post(new LockDashboardEvent());
            if(fragment.bottomMenuView != null)
                fragment.bottomMenuView.collapse();

            if(fragment.dashboardView != null) {
                fragment.dashboardView.setDragMoveCallback(null);
                fragment.dashboardView.setRearrangeEnabled(false);

                ViewUtil.ExecuteForChildren(fragment.dashboardView, child -> {
                    if(child != null)
                        child.setEnabled(true);
                });
            }

            if(fragment.lockGridButton != null)
                fragment.lockGridButton.setVisibility(View.GONE);

            if(fragment.mainScrollView != null) {
                fragment.mainScrollView.setOnScrollListener(null);

                if (fragment.mainScrollView.getScrollY() <= 0) {
                    if (fragment.bottomMenuView != null)
                        fragment.bottomMenuView.show();
                }
            }

            if (save)
                fragment.saveDashboardLayout();

            enableButtons(fragment);
            if(!fragment.isMobile() && !fragment.isForcePortrait())
                fragment.unlockOrientation();

            fragment.dashboardUnlocked = false;
        }

        if(fragment.mainScrollView != null)
            fragment.mainScrollView.forceLayout();
    }

    /**
     * Stores each tile's position and span by its TileContainer sensor id. Every child must be a
     * wrapper with exactly one TileContainer and each store must succeed. At the first failure an
     * error toast is posted and the config is not saved. With no children the config is saved
     * as-is.
     */
    private void saveDashboardLayout() {
        if(this.dashboardView != null) {
            for(int i = 0; i < this.dashboardView.getChildCount(); i++) {
                View child = this.dashboardView.getChildAt(i);
                String uid = null;

                if(child instanceof RelativeLayout)
                    if(((RelativeLayout) child).getChildCount() == 1)
                        if(((RelativeLayout) child).getChildAt(0) instanceof TileContainer) {
                            TileContainer tileContainer = (TileContainer) ((RelativeLayout) child).getChildAt(0);
                            uid = tileContainer.getSensorId();

                            DashboardView.LayoutParams params = (DashboardView.LayoutParams) child.getLayoutParams();
                            if(this.dashboardConfig != null && this.dashboardConfig.store(uid, params.getPosX(), params.getPosY(), params.getColSpan(), params.getRowSpan()))
                                continue;
                        }

                EventBus.getDefault().post(ToastEvent.CreateError(R.string.save_dashboard_error));
                return;
            }
        }

        if(this.dashboardConfig != null)
            this.dashboardConfig.save();
    }

    /**
     * The open-sensors button is re-enabled only when at least one door contact is open, by the
     * same test as updateOpenDoorsCount.
     */
    private static void enableButtons(HomeFragment fragment) {
        if(fragment.profilesButton != null)
            fragment.profilesButton.setEnabled(true);

        if(fragment.openSensorsButton != null)
            fragment.openSensorsButton.setEnabled(CollectionsUtil.Count(SensorDataProvider.GetData(), data -> SensorType.DoorContactProperty.isOwnedBy(data) && data.isStatusEx() != data.isAlwaysOff()) != 0);

        if(fragment.systemFaultsButton != null)
            fragment.systemFaultsButton.setEnabled(true);

        if(fragment.armModeButton != null)
            fragment.armModeButton.setEnabled(true);
    }

    private void disableButtons() {
        if(this.profilesButton != null)
            this.profilesButton.setEnabled(false);

        if(this.openSensorsButton != null)
            this.openSensorsButton.setEnabled(false);

        if(this.systemFaultsButton != null)
            this.systemFaultsButton.setEnabled(false);

        if(this.armModeButton != null)
            this.armModeButton.setEnabled(false);
    }

    /**
     * Must run off the main thread. Both outcomes are posted, so the views change only on the UI
     * thread.
     */
    @WorkerThread
    private void checkConnectionAndRefresh() {
        MiscUtil.VerifyConnectionError();

        if(SensorDataProvider.HasError())
            postSafe(() -> showConnectionError());
        else
            postSafe(() -> showConnected());
    }

    private void changeArmState(int area, @NonNull ArmState state) {
        EventBus.getDefault().post(new ChangeArmStateEvent(area, state));
        postSafeDelayed(new WeakRunnable<HomeFragment>(this) {
            @Override
            public void run(@NonNull HomeFragment fragment) {
                collapseExpanders(fragment);
            }
        }, 500);
    }

    /**
     * -1 starts at the overview page; any other index resumes that page. The 200 ms delay lets
     * layout finish. The posted step checks the page again because the tutorial may have been
     * skipped in between.
     */
    private void startTutorial(int tutorialIndex) {
        this.tutorialPage = tutorialIndex == TUTORIAL_INDEX_STARTUP ? TUTORIAL_INDEX_OVERVIEW : tutorialIndex;
        this.tutorialSkipPending = false;

        if(this.tutorialNextListener == null)
            this.tutorialNextListener = new TutorialNextClickListener(this);

        postSafeDelayed(new WeakRunnable<HomeFragment>(this) {
            @Override
            public void run(@NonNull HomeFragment reference) {
                if(reference.tutorialPage != TUTORIAL_INDEX_STARTUP) {
                    showTutorialPage(reference, reference.tutorialPage);
                }
            }
        }, 200);
    }

    /**
     * Draws one tutorial page. Each page cuts a transparent region out of the overlay around the
     * part it explains and places the page view beside it; the overlay takes taps to go to the
     * next page. Without a root view group or an overlay, the tutorial ends.
     */
    @SuppressLint("InflateParams")
    private static void showTutorialPage(HomeFragment fragment, int nextIndex) {
        View rootView = fragment.getRootView();
        if(!(rootView instanceof ViewGroup)) {
            fragment.tutorialPage = TUTORIAL_INDEX_STARTUP;
        }else if(fragment.tutorialView == null) {
            fragment.tutorialPage = TUTORIAL_INDEX_STARTUP;
        }else {
            fragment.tutorialView.removeAllViews();

            switch (nextIndex) {
                case TUTORIAL_INDEX_OVERVIEW: {
                    Point offset = ViewUtil.GetRelativePosition((ViewGroup) rootView, fragment.dashboardView);
                    if (offset != null) {
                        int top = offset.y;
                        // The 64 dp strip at the bottom is left out of the highlight; the menu
                        // page highlights that strip.
                        int bottom = rootView.getHeight() - ViewUtil.DpToPx(fragment.getContext(), 64);

                        int fullWidth = rootView.getWidth();
                        int areaWidth = fullWidth;
                        int areaHeight = bottom - top;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_0, null, false);
                        if (view != null) {
                            fragment.tutorialView.setTransparentRegion(0, top, fullWidth, bottom);
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, top));
                        }
                    }
                    break;
                }

                case TUTORIAL_INDEX_MENU: {
                    int top = rootView.getHeight() - ViewUtil.DpToPx(fragment.getContext(), 64);
                    int bottom = rootView.getHeight();

                    int fullWidth = rootView.getWidth();
                    int areaWidth = fullWidth;
                    int areaHeight = top;

                    View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_1, null, false);
                    if (view != null) {
                        fragment.tutorialView.setTransparentRegion(0, top, fullWidth, bottom);
                        fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, 0));
                    }
                    break;
                }

                case TUTORIAL_INDEX_ARM_MODE: {
                    View target = rootView.findViewById(R.id.btl_ArmMode);
                    Rect bounds = ViewUtil.GetRelativeBounds((ViewGroup) rootView, target);

                    if (bounds != null) {
                        int top = bounds.top;
                        int bottom = bounds.bottom;

                        int fullWidth = rootView.getWidth();
                        int areaHeight = rootView.getHeight() - top;
                        int areaWidth = fullWidth;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_2, null, false);
                        if (view != null) {
                            ImageView arrow = view.findViewById(R.id.tutorial_arrow);
                            if (arrow != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                                // The arrow is centered under the button. Example: button centerX
                                // 300 and arrow width 48 give leftMargin 300 - 24 = 276.
                                params.leftMargin = bounds.centerX() - params.width / 2;
                                arrow.setLayoutParams(params);
                            }
                            fragment.tutorialView.setTransparentRegion(bounds);
                            // The page view starts at the button's bottom edge, just below the
                            // highlighted button.
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, bottom));
                        }
                    }

                    break;
                }

                case TUTORIAL_INDEX_CURRENTLY_OPEN_SENSORS: {
                    View target = rootView.findViewById(R.id.btl_CurrentlyOpenSensors);
                    Rect bounds = ViewUtil.GetRelativeBounds((ViewGroup) rootView, target);

                    if (bounds != null) {
                        int top = bounds.top;
                        int bottom = bounds.bottom;

                        int fullWidth = rootView.getWidth();
                        int areaHeight = rootView.getHeight() - top;
                        int areaWidth = fullWidth;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_3, null, false);
                        if (view != null) {
                            ImageView arrow = view.findViewById(R.id.tutorial_arrow);
                            if (arrow != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                                params.leftMargin = bounds.centerX() - params.width / 2;
                                arrow.setLayoutParams(params);
                            }
                            fragment.tutorialView.setTransparentRegion(bounds);
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, bottom));
                        }
                    }

                    break;
                }

                case TUTORIAL_INDEX_SYSTEM_FAULT: {
                    View target = rootView.findViewById(R.id.btlSystemFaults);
                    Rect bounds = ViewUtil.GetRelativeBounds((ViewGroup) rootView, target);

                    if (bounds != null) {
                        int top = bounds.top;
                        int bottom = bounds.bottom;

                        int fullWidth = rootView.getWidth();
                        int areaHeight = rootView.getHeight() - top;
                        int areaWidth = fullWidth;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_4, null, false);
                        if (view != null) {
                            ImageView arrow = view.findViewById(R.id.tutorial_arrow);
                            if (arrow != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                                // These pages align the arrow from the right edge. Example: width
                                // 1080, centerX 810, arrow 48 give 1080 - 810 - 24 = 246.
                                params.rightMargin = (fullWidth - bounds.centerX()) - params.width / 2;
                                arrow.setLayoutParams(params);
                            }
                            fragment.tutorialView.setTransparentRegion(bounds);
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, bottom));
                        }
                    }

                    break;
                }

                case TUTORIAL_INDEX_PROFILES: {
                    View target = rootView.findViewById(R.id.btl_ProfilesList);
                    Rect bounds = ViewUtil.GetRelativeBounds((ViewGroup) rootView, target);

                    if (bounds != null) {
                        int top = bounds.top;
                        int bottom = bounds.bottom;

                        int fullWidth = rootView.getWidth();
                        int areaHeight = rootView.getHeight() - top;
                        int areaWidth = fullWidth;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_5, null, false);
                        if (view != null) {
                            ImageView arrow = view.findViewById(R.id.tutorial_arrow);
                            if (arrow != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                                params.rightMargin = (fullWidth - bounds.centerX()) - params.width / 2;
                                arrow.setLayoutParams(params);
                            }
                            fragment.tutorialView.setTransparentRegion(bounds);
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, bottom));
                        }
                    }
                    break;
                }
                case TUTORIAL_INDEX_DASHBOARD: {
                    Point offset = ViewUtil.GetRelativePosition((ViewGroup) rootView, fragment.mainScrollView);
                    if (offset != null) {
                        int fullWidth = rootView.getWidth();
                        int areaWidth = fullWidth;
                        int areaHeight = rootView.getHeight() - offset.y;

                        View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_6, null, false);
                        if (view != null) {
                            // Everything above the scroll view stays clear, and the page text
                            // covers the scroll area.
                            fragment.tutorialView.setTransparentRegion(0, 0, fullWidth,  offset.y);
                            fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(areaWidth, areaHeight, 0, offset.y));
                        }
                    }
                    break;
                }
                case TUTORIAL_INDEX_UNLIMITED_ADJUSTMENT: {
                    int fullWidth = rootView.getWidth();
                    int fullHeight = rootView.getHeight();

                    View view = fragment.getLayoutInflater().inflate(R.layout.tutorial_page_7, null, false);
                    if (view != null) {
                        // The last content page has no highlight and fills the whole root.
                        fragment.tutorialView.clearTransparentRegion();
                        fragment.tutorialView.addView(view, new AbsoluteLayout.LayoutParams(fullWidth, fullHeight, 0, 0));
                    }
                    break;
                }
                // The page after the last one opens the app config screen and ends the tutorial;
                // tutorialPage goes back to -1.
                case TUTORIAL_INDEX_EOT:
                    fragment.invokeAction("GotoAppConfig");
                    fragment.tutorialPage = TUTORIAL_INDEX_STARTUP;
                    break;
                default:
                    fragment.tutorialPage = TUTORIAL_INDEX_STARTUP;
                    break;
            }
        }

        // An active tutorial keeps the overlay visible and clickable. Otherwise it is hidden,
        // emptied and loses its click listener.
        if(fragment.tutorialPage != TUTORIAL_INDEX_STARTUP) {
            if(fragment.tutorialView != null) {
                if(fragment.tutorialView.getVisibility() != View.VISIBLE)
                    fragment.tutorialView.setVisibility(View.VISIBLE);

                fragment.tutorialView.setOnClickListener(fragment.tutorialNextListener);
            }
        }else {
            if(fragment.tutorialView != null) {
                if(fragment.tutorialView.getVisibility() != View.GONE)
                    fragment.tutorialView.setVisibility(View.GONE);

                fragment.tutorialView.removeAllViews();
                fragment.tutorialView.setOnClickListener(null);
            }
        }

        EventBus.getDefault().post(new RedrawEvent());
    }

}
