/*
 * Shows six log lists in a ViewPager, each fed by its own data adapter, together with a detail
 * overlay and paging controls. onCreateView binds the layout to the fragment-lived
 * LogsFragmentData, and onViewCreated wires the click and page-change listeners. Each onStart
 * registers on the EventBus and attaches a listener to every adapter that is available. A
 * background task then asks the device whether call logs are enabled, sets up the call-log adapter
 * only if they are, and only afterwards calls refreshAdapters, which starts every fetch. Listeners
 * write results into fragmentData and set their page's entry in loadedFlags, which decides whether
 * the shared busy indicator shows for the page on screen.
 */
package de.quadato.lupusec.fragments.xt.logs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.threading.weak.view.WeakViewPagerOnPageChangeListener;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.history.HistoryEntry;
import de.quadato.lupusec.core.adapter.history.IHistoryAdapter;
import de.quadato.lupusec.core.adapter.logs.ICallLogAdapter;
import de.quadato.lupusec.core.adapter.logs.IEventLogAdapter;
import de.quadato.lupusec.core.adapter.logs.ILogsAdapter;
import de.quadato.lupusec.core.adapter.logs.ISystemLogAdapter;
import de.quadato.lupusec.core.adapter.messages.IMessagesAdapter;
import de.quadato.lupusec.databinding.LogsScreenBinding;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogsFragment extends LupusFragment {

    /**
     * Set in onCreateView; every handler and listener here reaches views through it, so none of
     * them may run before the view exists.
     */
    private LogsScreenBinding binding;
    /**
     * Adapter fields are filled in loadAdapters on each onStart and stay null when no adapter is
     * available; refreshAdapters and each onDataChange check for null before using them.
     */
    private ILogsAdapter logsAdapter;
    private ISystemLogAdapter systemLogAdapter;
    private IEventLogAdapter eventLogAdapter;
    private IHistoryAdapter historyAdapter;
    private IMessagesAdapter messagesAdapter;
    /**
     * Set only on the main thread by RequestCallLogsEnabledTask, and only when the device reports
     * call logs as enabled.
     */
    private ICallLogAdapter callLogAdapter;
    private final ReadOnlyCollection<HistoryEntry> historyEntries = null;
    /**
     * One flag per pager page, matching the markLoaded indexes: 0 logs, 1 system log, 2 event log,
     * 3 history, 4 messages, 5 call log. onPageSelected reads it by page position, so the pager
     * must not have more than six pages.
     */
    private final boolean[] loadedFlags = new boolean[6];
    /**
     * Final and created with the fragment, so the same data object is bound to every view this
     * fragment inflates.
     */
    private final LogsFragmentData fragmentData = new LogsFragmentData();

	/**
	 * One listener per adapter, created in loadAdapters and disposed in onDestroyView; each
	 * callback receives the owning fragment as Owner.
	 */
	private LogsAdapterListener logsListener;
	private SystemLogsAdapterListener systemLogsListener;
	private EventLogsAdapterListener eventLogsListener;
	private HistoryAdapterListener historyListener;
	private MessagesAdapterListener messagesListener;
	private CallMonitorAdapterListener callMonitorListener;

    /**
     * Kept so onDestroyView can cancel a check that is still running; runOnMainThread clears it
     * when done.
     */
    private RequestCallLogsEnabledTask requestCallLogsTask;
    private CircularViewPagerHandler circularPagerHandler;
    private TitlebarClickListener titlebarClickListener;
    private ButtonClickListener buttonClickListener;

    public LogsFragment() {

    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static LogsFragment newInstance()
    {
        LogsFragment fragment = new LogsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread for each ShowDetailsEvent while the fragment is registered, that is
     * between onStart or onResume and onPause. Fills the overlay's four text views from the event,
     * then makes the overlay visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleShowDetailsEvent(@NonNull ShowDetailsEvent Event)
    {
        MiscUtil.UpdateText(this.binding.detailLayout.findViewById(R.id.txtDetailsHeader), Event.header);
        MiscUtil.UpdateText(this.binding.detailLayout.findViewById(R.id.txtDetailsDate), Event.date);
        MiscUtil.UpdateText(this.binding.detailLayout.findViewById(R.id.txtDetailsBlock1), Event.middleRow);
        MiscUtil.UpdateText(this.binding.detailLayout.findViewById(R.id.txtDetailsBlock2), Event.bottomRow);

        MiscUtil.UpdateVisibility(this.binding.detailLayout, true);
    }

    /**
     * The event is never read, which is why onPause can call this directly with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleCloseDetailsEvent(@Nullable CloseDetailsEvent Event)
    {
        MiscUtil.UpdateVisibility(this.binding.detailLayout, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.logs_screen, container, false);
        // Binds the layout's provider and data variables; listeners later update fragmentData and
        // never touch the list views directly.
        this.binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
        this.binding.setVariable(BR.data, this.fragmentData);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending call-log check; the field is nulled so nothing later treats the task as
        // still running.
        if (this.requestCallLogsTask != null)
        {
            this.requestCallLogsTask.cancel();
            this.requestCallLogsTask = null;
        }

        if (this.circularPagerHandler != null)
        {
            this.circularPagerHandler.dispose();
            this.circularPagerHandler = null;
        }

        // Each adapter listener is disposed and dropped; the adapter fields themselves stay set,
        // and loadAdapters creates new listeners on the next onStart.
        if (this.logsListener != null)
        {
            this.logsListener.dispose();
            this.logsListener = null;
        }

        if (this.systemLogsListener != null)
        {
            this.systemLogsListener.dispose();
            this.systemLogsListener = null;
        }

        if (this.eventLogsListener != null)
        {
            this.eventLogsListener.dispose();
            this.eventLogsListener = null;
        }

        if (this.historyListener != null)
        {
            this.historyListener.dispose();
            this.historyListener = null;
        }

        if (this.messagesListener != null)
        {
            this.messagesListener.dispose();
            this.messagesListener = null;
        }

        if (this.callMonitorListener != null)
        {
            this.callMonitorListener.dispose();
            this.callMonitorListener = null;
        }

        // The click and titlebar listeners were created in onViewCreated, so they are released
        // with this view and recreated with the next one.
        if (this.titlebarClickListener != null)
        {
            this.titlebarClickListener.dispose();
            this.titlebarClickListener = null;
        }
        if (this.buttonClickListener != null)
        {
            this.buttonClickListener.dispose();
            this.buttonClickListener = null;
        }

    }
    @Override
    public void onPause()
    {
        // Hides any open detail overlay so it is not still showing when the fragment comes back.
        handleCloseDetailsEvent(null);

        // Unregisters on every pause. onStart and onResume both register again, each guarded by
        // isRegistered, because both run when the fragment returns from a stop and EventBus throws
        // on a second registration of the same subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();

        // Registers again after a pause that was not followed by a stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every start, so adapters and listeners are attached afresh and every page goes
        // back to busy until its data arrives.
        loadAdapters();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These listeners live exactly as long as this view and are disposed in onDestroyView.
        this.buttonClickListener = new ButtonClickListener(this);
        this.circularPagerHandler = new CircularViewPagerHandler(this);

        // The overlay and its close button post CloseDetailsEvent instead of hiding the overlay
        // directly, so closing goes through handleCloseDetailsEvent and takes effect only while
        // the fragment is registered.
        this.binding.detailLayout.setOnClickListener(LogsFragment::onDetailsLayoutClick);
        this.binding.btnCloseDetails.setOnClickListener(LogsFragment::onCloseDetailsClick);

        this.titlebarClickListener = new TitlebarClickListener(this);
        this.binding.titleBar.setTitlebarCallback(this.titlebarClickListener);

        this.binding.btlPrevLogView.setOnClickListener(this.buttonClickListener);
        this.binding.btlNextLogView.setOnClickListener(this.buttonClickListener);

        this.binding.vpPager.addOnPageChangeListener(this.circularPagerHandler);
        // Sets the first subtitle and the prev/next enabled state, since no page-selected callback
        // arrives for the initial page.
        this.circularPagerHandler.updateSubtitle(this);

        ViewUtil.DpToPx(getContext(), 1.0F);

        // Applied to all six page lists; configureRecyclerView skips any list that is missing.
        configureRecyclerView(this.binding.rcv1);
        configureRecyclerView(this.binding.rcv2);
        configureRecyclerView(this.binding.rcv3);
        configureRecyclerView(this.binding.rcv4);
        configureRecyclerView(this.binding.rcv5);
        configureRecyclerView(this.binding.rcv6);
    }

    // Clicking the detail overlay closes it
    private static void onDetailsLayoutClick(View view)
    {
        EventBus.getDefault().post(new CloseDetailsEvent());
    }

    private static void onCloseDetailsClick(View view)
    {
        EventBus.getDefault().post(new CloseDetailsEvent());
    }

    private void loadAdapters()
    {
        // Marks every page as not loaded, so each shows busy when selected until its listener
        // calls markLoaded.
        Arrays.fill(this.loadedFlags, false);

        this.logsAdapter = SensorDataProvider.GetAdapter(ILogsAdapter.class);
        if (this.logsAdapter != null)
        {
            this.logsListener = new LogsAdapterListener(this);

            this.logsAdapter.setOnGetListener(this.logsListener);
            this.logsAdapter.setOnErrorListener(this.logsListener);
        }

        this.systemLogAdapter = SensorDataProvider.GetAdapter(ISystemLogAdapter.class);
        if (this.systemLogAdapter != null)
        {
            this.systemLogsListener = new SystemLogsAdapterListener(this);

            this.systemLogAdapter.setOnGetListener(this.systemLogsListener);
            this.systemLogAdapter.setOnErrorListener(this.systemLogsListener);
        }

        this.eventLogAdapter = SensorDataProvider.GetAdapter(IEventLogAdapter.class);
        if (this.eventLogAdapter != null)
        {
            this.eventLogsListener = new EventLogsAdapterListener(this);

            this.eventLogAdapter.setOnGetListener(this.eventLogsListener);
            this.eventLogAdapter.setOnErrorListener(this.eventLogsListener);
        }

        // History and messages come from AdapterManager instead of SensorDataProvider and get a
        // message cap: Integer.MAX_VALUE for history, 500 for messages.
        this.historyAdapter = AdapterManager.GetHistoryAdapter();
        if (this.historyAdapter != null)
        {
            this.historyAdapter.setMaxMessages(Integer.MAX_VALUE);
            this.historyListener = new HistoryAdapterListener(this);

            this.historyAdapter.setOnGetListener(this.historyListener);
            this.historyAdapter.setOnErrorListener(this.historyListener);
        }

        this.messagesAdapter = AdapterManager.GetMessagesAdapter();
        if (this.messagesAdapter != null)
        {
            this.messagesAdapter.setMaxMessages(500);
            this.messagesListener = new MessagesAdapterListener(this);

            this.messagesAdapter.setOnGetListener(this.messagesListener);
            this.messagesAdapter.setOnErrorListener(this.messagesListener);
        }

		// No fetch starts here: the task's runOnMainThread calls refreshAdapters, so all six pages
		// wait for the call-log check. The active profile is passed as the single parameter the
		// task requires; if it is null the task reports false, and the pages still load without
		// the call log.
		UserProfile Profile = ProfilesManager.GetActiveUser();
		this.requestCallLogsTask = new RequestCallLogsEnabledTask(this);
		this.requestCallLogsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, new XmppProfile[]{Profile});
    }

    /**
     * Keeps two off-screen item views cached and turns on auto-measure only when a layout manager
     * is already set; lists without one are left unchanged.
     */
    private void configureRecyclerView(RecyclerView recyclerView)
    {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;

            recyclerView.setItemViewCacheSize(2);

            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.setAutoMeasureEnabled(true);
            }
        }
    }

    /**
     * Called by each listener with its page index. The busy indicator is shared by all pages, so
     * it changes only when the loaded page is the one on screen; otherwise onPageSelected applies
     * the flag when that page appears. Example: history data (3) arrives while page 1 shows, so
     * flag 3 is set and the indicator stays as it is.
     */
    private void markLoaded(int index)
    {
        this.loadedFlags[index] = true;
        if (this.binding.vpPager.getCurrentItem() == index)
        {
            MiscUtil.UpdateBusy(this.binding.bulContent, !this.loadedFlags[index]);
        }
    }

    /**
     * Triggers a fetch on each adapter that exists. Its only caller is the call-log task, after
     * callLogAdapter has been decided, so the call log is included whenever it is enabled.
     */
    private void refreshAdapters() {
        if (this.logsAdapter != null) {
            this.logsAdapter.update();
        }
        if (this.systemLogAdapter != null) {
            this.systemLogAdapter.update();
        }
        if (this.eventLogAdapter != null) {
            this.eventLogAdapter.update();
        }
        if (this.historyAdapter != null) {
            this.historyAdapter.update();
        }
        if (this.messagesAdapter != null) {
            this.messagesAdapter.update();
        }
        if (this.callLogAdapter != null) {
            this.callLogAdapter.update();
        }
    }

    /**
     * Handles the generic log adapter's results for page 0. The other five adapter listeners
     * follow the same pattern with their own page index and adapter field.
     */
    protected static class LogsAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);

        protected LogsAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        /**
         * Treated like a change, so a response with no new data still marks the page loaded and
         * clears its busy state.
         */
        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(0);
            if (Owner.logsAdapter != null) {
                // Entries go into fragmentData, which the layout is bound to.
                Owner.fragmentData.setLogEntries(Owner.logsAdapter.getEvents());
            }
        }
        /**
         * All errors are handled alike; the code and the other details are ignored. The first and
         * second failures retry after 200 ms; the third posts one error toast and schedules no
         * further retry. The counter is never reset by a success, so fresh retries only come with
         * a new listener, which loadAdapters creates on each start.
         */
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                // The method reference binds Owner.logsAdapter when it is created, so the delayed
                // retry calls update on the adapter that failed.
                Owner.postSafeDelayed(Owner.logsAdapter::update, 200);
            }
        }
    }

    /**
     * System log results for page 1, with the same three-failure retry rule as the other
     * listeners.
     */
    protected static class SystemLogsAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);

        protected SystemLogsAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(1);
            if (Owner.systemLogAdapter != null) {
                Owner.fragmentData.setSystemLogEntries(Owner.systemLogAdapter.getEvents());
            }
        }
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                Owner.postSafeDelayed(Owner.systemLogAdapter::update, 200);
            }
        }
    }

    /**
     * Event log results for page 2, with the same retry rule.
     */
    protected static class EventLogsAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);

        protected EventLogsAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(2);
            if (Owner.eventLogAdapter != null) {
                Owner.fragmentData.setEventLogEntries(Owner.eventLogAdapter.getEvents());
            }
        }
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                Owner.postSafeDelayed(Owner.eventLogAdapter::update, 200);
            }
        }
    }

    /**
     * History results for page 3; unlike the log adapters, entries are read with getList.
     */
    protected static class HistoryAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);

        protected HistoryAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(3);
            if (Owner.historyAdapter != null) {
                Owner.fragmentData.setHistoryLogEntries(Owner.historyAdapter.getList());
            }
        }
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                Owner.postSafeDelayed(Owner.historyAdapter::update, 200);
            }
        }
    }

    /**
     * Message results for page 4; the list is capped at 500 by loadAdapters.
     */
    protected static class MessagesAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);

        protected MessagesAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(4);
            if (Owner.messagesAdapter != null) {
                Owner.fragmentData.setMessageLogEntries(Owner.messagesAdapter.getList());
            }
        }
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                Owner.postSafeDelayed(Owner.messagesAdapter::update, 200);
            }
        }
    }

    /**
     * Call-log results for page 5. This listener exists only when the call-log task found the
     * feature enabled; otherwise the task marks page 5 loaded itself.
     */
    protected static class CallMonitorAdapterListener extends WeakOnGetListener<LogsFragment>
    {
        private final AtomicInteger failureCount = new AtomicInteger(0);
        
        protected CallMonitorAdapterListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onDataUnchanged(@NonNull LogsFragment Owner)
        {
            onDataChange(Owner);
        }
        @Override
        public void onDataChange(@NonNull LogsFragment Owner)
        {
            Owner.markLoaded(5);
            if (Owner.callLogAdapter != null) {
                Owner.fragmentData.setCallLogEntries(Owner.callLogAdapter.getEvents());
            }
        }
        @Override
        public void onConnectionFailed(@NonNull LogsFragment Owner, int ErrorCode, @NonNull String ReasonPhrase, @Nullable String ErrorContent, @Nullable String ResultSource)
        {
            if (this.failureCount.incrementAndGet() == 3)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.dataquery_failed));
                return;
            }
            else
            {
                Owner.postSafeDelayed(Owner.callLogAdapter::update, 200);
            }
        }
    }

    /**
     * Handles the titlebar back button; the owner may already be gone, so the GoBackwards action
     * is passed to invokeAction only when it is present.
     */
    protected static class TitlebarClickListener extends WeakOnTitlebarClickListener<LogsFragment>
    {
        protected TitlebarClickListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable LogsFragment Owner)
        {
            if (Owner != null)
            {
                Owner.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Moves one page per press without wrapping, bounded by the pager's child count. Example: with
     * six children last is 5, so next on page 5 and prev on page 0 do nothing; wrapping happens
     * only through dragging, in CircularViewPagerHandler.
     */
    protected static class ButtonClickListener extends WeakOnClickListener<LogsFragment>
    {
        protected ButtonClickListener(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable LogsFragment Owner)
        {
            if (Owner != null)
            {
                int cur = Owner.binding.vpPager.getCurrentItem();
                int last = Owner.binding.vpPager.getChildCount() - 1;

                if (view.getId() == R.id.btlPrevLogView)
                {
                    if (cur > 0)
                    {
                        Owner.binding.vpPager.setCurrentItem(cur - 1);
                    }
                }
                else if (view.getId() == R.id.btlNextLogView)
                {
                    if (cur < last)
                    {
                        Owner.binding.vpPager.setCurrentItem(cur + 1);
                    }
                }
            }
        }
    }

    /**
     * Keeps the subtitle, the prev/next buttons and the busy indicator in step with the selected
     * page, and wraps the pager round at its ends. lastScrollState holds the previous scroll state
     * and starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
     */
    protected static class CircularViewPagerHandler extends WeakViewPagerOnPageChangeListener<LogsFragment> {

        private int lastScrollState;

        protected CircularViewPagerHandler(LogsFragment Owner) {
            super(Owner);
        }

        @Override
        public void onPageScrolled(@NonNull LogsFragment Owner, int position, float positionOffset, int positionOffsetPixels) {
            // no work to do
        }

        /**
         * Private, yet the outer fragment calls it from onViewCreated, which Java allows for
         * nested classes. Looks up the current page's view by child index, which relies on
         * children being in page order, and picks the subtitle by that view's id; any id outside
         * rcv1 to rcv6 leaves the subtitle empty.
         */
        @SuppressLint("NonConstantResourceId")
        private void updateSubtitle(@NonNull LogsFragment Owner) {

            int idx = Owner.binding.vpPager.getCurrentItem();
            int max = Owner.binding.vpPager.getChildCount() - 1;
            String title = "";

            switch (Owner.binding.vpPager.getChildAt(idx).getId())
            {
                case R.id.rcv1: {
                    title = Strings.Get(R.string.subtitle_event);
                    break;
                }
                case R.id.rcv2: {
                    title = Strings.Get(R.string.subtitle_system);
                    break;
                }
                case R.id.rcv3: {
                    title = Strings.Get(R.string.subtitle_reported);
                    break;
                }
                case R.id.rcv4: {
                    title = Strings.Get(R.string.subtitle_sensor);
                    break;
                }
                case R.id.rcv5: {
                    title = Strings.Get(R.string.subtitle_system_msg);
                    break;
                }
                case R.id.rcv6: {
                    title = Strings.Get(R.string.subtitle_callmonitor);
                    break;
                }
            }
            MiscUtil.UpdateText(Owner.binding.subtitle, title);
            // Next is enabled below the last index and prev above 0, matching the bounds
            // ButtonClickListener checks.
            MiscUtil.UpdateEnabled(Owner.binding.btlNextLogView, idx < max);
            MiscUtil.UpdateEnabled(Owner.binding.btlPrevLogView, idx > 0);
        }

        @Override
        public void onPageSelected(@NonNull LogsFragment Owner, int position)
        {
            updateSubtitle(Owner);
            // position indexes loadedFlags directly, so it must be between 0 and 5.
            MiscUtil.UpdateBusy(Owner.binding.bulContent, !Owner.loadedFlags[position]);
        }

        @Override
        public void onPageScrollStateChanged(@NonNull LogsFragment Owner, int state)
        {
            final PagerAdapter adapter;

            // Wraps only when the pager comes to rest without having settled, which is what
            // happens when a drag at either end cannot move it. Example: on page 0 the user drags
            // towards an earlier page; the states go dragging then idle, so the pager jumps to the
            // last page. A normal swipe from page 1 to 0 passes through settling first, so no jump
            // follows.
            if ((state == ViewPager.SCROLL_STATE_IDLE) && (this.lastScrollState != ViewPager.SCROLL_STATE_SETTLING)) {
                // Once the pager is at rest on the first or last page, jump to the opposite end
                adapter = Owner.binding.vpPager.getAdapter();
                if (adapter != null) {
                    final int min = 0;
                    final int max = adapter.getCount() - 1;

                    if (Owner.binding.vpPager.getCurrentItem() == min) {
                        // Passing false jumps without animating across every page; the change
                        // still fires onPageSelected, which updates the subtitle and busy state.
                        Owner.binding.vpPager.setCurrentItem(max, false);
                    } else if (Owner.binding.vpPager.getCurrentItem() == max) {
                        Owner.binding.vpPager.setCurrentItem(min, false);
                    }
                }
            }

            // Recorded after the check so the next call compares against this state.
            this.lastScrollState = state;
        }
    }
	/**
	 * Asks the device in the background whether call logs are enabled, then on the main thread
	 * sets up the call-log adapter and starts every fetch. Takes the profile as its single
	 * parameter.
	 */
	protected static class RequestCallLogsEnabledTask extends SimpleAsyncTask<LogsFragment, XmppProfile> {

		protected RequestCallLogsEnabledTask(LogsFragment Owner)
		{
			super(Owner);
		}

		@Override
		public boolean runInBackground(@Nullable LogsFragment Fragment, @NonNull XmppProfile... Params)
		{
			// Reports false unless the fragment still exists and exactly one non-null profile was
			// passed.
			if ((Fragment != null) && (Params.length == 1) && (Params[0] != null))
			{
				UserProfile Profile;
				String data;
				String value;

				Profile = UserProfile.Clone(Params[0]);
				// P2P profiles send the action over XMPP; others fetch the same path over HTTP
				// with the profile's user and password. A null response counts as disabled.
				if (Profile.isP2P())
				{
					data = XMPPAdapter.TrySend(Profile, "action/fritzBoxGet");
				}
				else
				{
					data = NetworkUtil.TryDownloadString(Profile.buildUri("/action/fritzBoxGet"), Profile.getUser(), Profile.getPass());
				}
				// Only the text StringUtil.Intermediate returns between the enable marker and the
				// next quote counts, and only exactly 1 means enabled. Example: a response holding
				// "enable": "1" gives true, and "enable": "0" gives false.
				if ((data != null) && (value = StringUtil.Intermediate(data, "enable\": \"", "\"")) != null)
				{
					if ("1".equals(value))
					{
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void runOnMainThread(boolean Result, @Nullable LogsFragment Fragment)
		{
			// When the fragment is gone nothing here runs, including refreshAdapters.
			if (Fragment != null)
			{
				if (Result)
				{
					// These assignments run on the main thread, before refreshAdapters reads them.
					Fragment.callLogAdapter = SensorDataProvider.GetAdapter(ICallLogAdapter.class);
					if (Fragment.callLogAdapter != null)
					{
						Fragment.callLogAdapter.setMaxMessages(Integer.MAX_VALUE);
						Fragment.callMonitorListener = new CallMonitorAdapterListener(Fragment);

						Fragment.callLogAdapter.setOnGetListener(Fragment.callMonitorListener);
						Fragment.callLogAdapter.setOnErrorListener(Fragment.callMonitorListener);
					}
				}
				// Without a call-log adapter page 5 never gets a listener callback, so it is
				// marked loaded here to keep its busy indicator from staying on.
				if (!Result || (Fragment.callLogAdapter == null))
				{
					Fragment.markLoaded(5);
				}
				// Every page's fetch starts here, after callLogAdapter has been decided.
				Fragment.refreshAdapters();
				// Cleared so onDestroyView does not try to cancel a task that has already
				// finished.
				Fragment.requestCallLogsTask = null;
			}
		}
	}
}
