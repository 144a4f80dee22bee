/*
 * Shows a recorder's device log for the 24 hours before a query time, newest first, after making
 * sure a Dahua recorder session is logged in. Each time the fragment resumes, onResume starts a
 * LoginTask; if login succeeds and no entries have been loaded yet, it calls queryLogs, which
 * starts a QueryLogTask. That task pages through NetSDK.QueryDeviceLog in the background, and on
 * the main thread the fragment inflates one row per entry. The shared queryRunning flag lets only
 * one query run at a time, and onPause cancels both tasks. A "Login" interaction cancels the tasks
 * and logs the session out.
 */
package de.quadato.dahua.fragments.recorder.system;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.QUERY_DEVICE_LOG_PARAM;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.SortedList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.NetSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderInfoFragment
        extends LupusFragment
        implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public static final String TAG = RecorderInfoFragment.class.getSimpleName();

    /**
     * Routes the title bar's back button to the same "GoBackwards" action as the hardware back
     * key, and does nothing once the fragment is null.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderInfoFragment> {
        public TitleBarClickListener(@NonNull RecorderInfoFragment context) {
            super(context);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable RecorderInfoFragment context) {
            if (context != null) {
                context.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Ensures the shared recorder login is established off the main thread, then hands off to the
     * log query. The busy indicator it turns on is left on when the query starts, because
     * QueryLogTask turns it off.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderInfoFragment, Void> {
        private DahuaRecorderLogin login;

        @Override
        public boolean initialize(@Nullable RecorderInfoFragment context) {
            if (context == null) return false;

            if (context.getSearchBusyLayout() != null) context.getSearchBusyLayout().setBusy(true);
            return true;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderInfoFragment context, @NonNull Void... values) {
            boolean result = false;
            if (context != null) {
                login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        while (login.isLoggingIn() && !isCancelled()) SystemClock.sleep(100);
                        if (!login.isLoggedIn() && !isCancelled()) login.logIn();
                    }
                    if (login.isLoggedIn() && !isCancelled()) result = true;
                }
            }
            return result;
        }

        @Override
        public void runOnMainThread(boolean aBoolean, @Nullable RecorderInfoFragment context) {
            if (context != null) {
                if (aBoolean && !isCancelled() && context.getLogItems() == null)
                    context.runQueryLogs();
                else {
                    if (context.getSearchBusyLayout() != null)
                        context.getSearchBusyLayout().setBusy(false);
                }
                context.setLoginTask(null);
            }
        }

        @Override
        public void onCancelled() {
            if (this.login != null && this.login.isLoggingIn()) this.login.cancelLogin();
            super.onCancelled();
        }

        public LoginTask(RecorderInfoFragment context) {
            super(context);
        }
    }

    /**
     * Collects every log entry in the window before showing any of them. The owner passes in
     * runningFlag and this task resets it on every finish path, completed or cancelled, so the
     * fragment can start a new query.
     */
    public static class QueryLogTask extends SimpleAsyncTask<RecorderInfoFragment, Date> {
        /**
         * The comparator is negated, so entries are kept newest first: an entry at 10:05 sorts
         * before one at 09:30.
         */
        private final SortedList<SDK_DEVICE_LOG_ITEM_EX> queriedLogs =
                new SortedList<>((SDK_DEVICE_LOG_ITEM_EX o1, SDK_DEVICE_LOG_ITEM_EX o2) ->
                        Long.compare(DateUtil.SDKDEVTIME2Date(o1.stuOperateTime).getTime(), DateUtil.SDKDEVTIME2Date(o2.stuOperateTime).getTime()) * -1);
        private final AtomicBoolean runningFlag;

        private Date startDate, endDate;

        public QueryLogTask(RecorderInfoFragment context, AtomicBoolean runningFlag) {
            super(context);
            this.runningFlag = runningFlag;
        }

        @Override
        public boolean initialize(@Nullable RecorderInfoFragment context) {
            if (context == null) return false;
            if (context.getSearchBusyLayout() != null) context.getSearchBusyLayout().setBusy(true);
            return true;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderInfoFragment context, @NonNull Date... values) {
            if (context == null || values.length != 1 || isCancelled()) return false;

            this.endDate = new Date(values[0].getTime());
            this.startDate = new Date(endDate.getTime() - (1_000 * 60 * 60 * 24));

            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login == null || !login.isLoggedIn()) return false;

            long logInHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (logInHandle == 0) return false;

            if (this.endDate == null) {
                this.endDate = DateUtil.GetUtcTime(new Date(System.currentTimeMillis()));
                this.endDate.setHours(0);
                this.endDate.setMinutes(0);
                this.endDate.setSeconds(0);
            }

            // Both bounds are converted to UTC before they are turned into NET_TIME.
            NET_TIME startTime = DateUtil.Date2NET_TIME(DateUtil.GetUtcTime(this.startDate));
            NET_TIME endTime = DateUtil.Date2NET_TIME(DateUtil.GetUtcTime(this.endDate));

            // The first request asks for entries 0 to 99 of the window, from channel 0.
            QUERY_DEVICE_LOG_PARAM pstParam = new QUERY_DEVICE_LOG_PARAM() {{
                emLogType = 0x00;
                nLogStuType = 1;
                nStartNum = 0x00;
                nEndNum = 99;
                stuStartTime = startTime;
                stuEndTime = endTime;
                nChannelID = 0x00;
            }};

            // Page through the device log until it returns no more entries
            do {
                // The loop ends through cancellation, a lost session, a null result or an empty
                // page.
                if (isCancelled()) break;
                if (!login.isLoggedIn() || login.isLoggingOut()) return false;
                // The loop checks the session before each request because a "Login" interaction
                // can log out in the middle of paging. A null result counts as a failure and drops
                // any entries already gathered.
                SDK_DEVICE_LOG_ITEM_EX[] logItems = NetSDK.QueryDeviceLog(logInHandle, pstParam, 12500);

                if (logItems == null) return false;
                if (logItems.length == 0) break;

                this.queriedLogs.addAll(CollectionsUtil.GetList(logItems));
                // Both ends of the range move forward by the number of entries received: a full
                // first page of 100 moves the range from 0..99 to 100..199.
                pstParam.nStartNum += logItems.length;
                pstParam.nEndNum += logItems.length;
            } while (!isCancelled());
            return true;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderInfoFragment context) {
            if (context != null) {
                if (result) {
                    if (!isCancelled()) {
                        context.showLogItems(this.queriedLogs);
                        context.setQueryDate(new Date(this.startDate.getTime()));
                    }
                } else
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                if (context.getSearchBusyLayout() != null)
                    context.getSearchBusyLayout().setBusy(false);

                if (context.getHeaderText() != null) {
                    String query = de.quadato.common.util.DateUtil.ToShortDateString(startDate) + " - "
                            + de.quadato.common.util.DateUtil.ToShortDateString(endDate);
                    context.getHeaderText().setText(query);
                }
            }
            // Reset last so that a new query cannot start while this one is still updating the
            // views.
            this.runningFlag.set(false);
        }

        @Override
        public void onCancelled() {
            this.runningFlag.set(false);
            super.onCancelled();
        }
    }

    /**
     * Set by queryLogs and reset only by the running QueryLogTask. It is shared with that task by
     * reference, which is what lets a task finishing off the UI thread unlock the next query.
     */
    private final AtomicBoolean queryRunning = new AtomicBoolean(false);
    /**
     * Stays null until the first successful query. LoginTask checks it to decide whether a query
     * is still needed.
     */
    private SortedList<SDK_DEVICE_LOG_ITEM_EX> logItems;
    private LoginTask loginTask;
    private QueryLogTask queryLogTask;
    private TitleBarClickListener titleBarListener;
    private Date queryDate;

    private BusyLayout searchBusyLayout;
    private LinearLayout logItemsLayout;
    private TextView headerText;
    private SnapScrollView logScrollView;

    public static RecorderInfoFragment newInstance() {
        RecorderInfoFragment fragment = new RecorderInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "Login":
                if (this.queryLogTask != null) {
                    this.queryLogTask.cancel(false);
                    this.queryLogTask = null;
                }

                if (this.loginTask != null) {
                    this.loginTask.cancel(false);
                    this.loginTask = null;
                }

                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (login.isLoggingIn()) login.cancelLogin();
                    if (login.isLoggedIn()) login.logOut();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onBackKeyPressed() {
        invokeAction("GoBackwards");
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorder_system_screen, container, false);
    }

    private void queryLogs() {
        // compareAndSet makes a second call a no-op while a query is running. The old rows and
        // header are cleared before the task starts, and the query date defaults to now on the
        // first run.
        if (this.queryRunning.compareAndSet(false, true)) {
            this.headerText.setText("");
            this.logItemsLayout.removeAllViews();
            if (this.queryDate == null) this.queryDate = new Date(System.currentTimeMillis());
            this.queryLogTask = new QueryLogTask(this, this.queryRunning);
            this.queryLogTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, this.queryDate);
        }
    }

    private void showLogItems(SortedList<SDK_DEVICE_LOG_ITEM_EX> items) {
        // The items are stored before the view checks, so they are kept even when the layout is
        // gone or the fragment is detached. In that case no rows are built.
        this.logItems = items;
        if (items == null || this.logItemsLayout == null || !isAdded()) return;

        this.logItemsLayout.removeAllViews();
        List<View> stopViews = new ArrayList<>();
        for (SDK_DEVICE_LOG_ITEM_EX logItem : items) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_rec_logitem, null, false);
            if (row != null) {
                // Each row shows day.month.year time, zero-padded, with 2000 added to the device's
                // year field.
                String operatorTime = String.format(Locale.ROOT, "%02d.%02d.%04d %02d:%02d:%02d",
                        logItem.stuOperateTime.day, logItem.stuOperateTime.month, logItem.stuOperateTime.year + 2000,
                        logItem.stuOperateTime.hour, logItem.stuOperateTime.minute, logItem.stuOperateTime.second);
                String operator = StringUtil.GetUTFString(logItem.szOperator).trim();
                String operation = StringUtil.GetUTFString(logItem.szOperation).trim();
                String detail = StringUtil.GetUTFString(logItem.szDetailContext).trim();

                TextView tmpField = row.findViewById(R.id.txtTitle);
                if (tmpField != null) tmpField.setText(operatorTime);

                tmpField = row.findViewById(R.id.txtOperator);
                if (tmpField != null) tmpField.setText(operator);

                tmpField = row.findViewById(R.id.txtOperation);
                if (tmpField != null) tmpField.setText(operation);

                tmpField = row.findViewById(R.id.txtDetail);
                if (tmpField != null)
                    tmpField.setText(StringUtil.Trim(detail.replace("\\n", "\r\n"), '"', ' '));

                LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                args.setMargins(0, 0, 0, ViewUtil.DpToPx(this.getContext(), 3.0F));
                this.logItemsLayout.addView(row, args);

                // Each row becomes a stop view, so the scroll view can snap to entry boundaries.
                stopViews.add(row);
            }
        }

        if (this.logScrollView != null) {
            this.logScrollView.setStopViews(stopViews.toArray(new View[0]));
            this.logScrollView.forceLayout();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
        if (titleBar != null) {
            this.titleBarListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(this.titleBarListener);
        }
        this.searchBusyLayout = (BusyLayout) this.findViewById(R.id.bulSearch);
        this.headerText = (TextView) this.findViewById(R.id.txtHeader);
        this.logScrollView = (SnapScrollView) this.findViewById(R.id.ssvLogItems);
        this.logItemsLayout = (LinearLayout) this.findViewById(R.id.motionLayout);

        if (this.logScrollView != null) {
            this.logScrollView.setSnapMargin(ViewUtil.DpToPx(this.getContext(), 1.0F));
        }

        // Runs after the views are looked up by their layout ids, so those lookups are not
        // affected.
        ViewUtil.AutoGenerateViewIds(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new login is started on every resume because onPause cancels and drops the previous
        // tasks.
        this.loginTask = new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onPause() {
        // cancel(false) does not interrupt the worker; the running task stops at its next
        // isCancelled check, and QueryLogTask's onCancelled releases queryRunning.
        if (this.queryLogTask != null) this.queryLogTask.cancel(false);
        if (this.loginTask != null) this.loginTask.cancel(false);
        this.queryLogTask = null;
        this.loginTask = null;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposing the listener detaches the title bar callback from this fragment once its views
        // are gone.
        if (this.titleBarListener != null) this.titleBarListener.dispose();
        this.titleBarListener = null;
        super.onDestroyView();
    }

    private BusyLayout getSearchBusyLayout() {
        return this.searchBusyLayout;
    }

    private SortedList getLogItems() {
        return this.logItems;
    }

    private TextView getHeaderText() {
        return this.headerText;
    }

    private void setQueryDate(Date value) {
        this.queryDate = value;
    }

    private void setLoginTask(LoginTask value) {
        this.loginTask = value;
    }

    /**
     * Lets the nested LoginTask start the query through the private queryLogs, which holds the
     * rule against running two queries at once.
     */
    private void runQueryLogs() {
        this.queryLogs();
    }
}
