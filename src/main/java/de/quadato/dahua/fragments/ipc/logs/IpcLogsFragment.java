/*
 * Shows a camera's device log for one 24-hour window as a scrollable list of rows. onResume starts
 * a LoginTask that waits for or performs the device login off the main thread; when it succeeds
 * and nothing has been loaded yet, it calls queryLogs. queryLogs starts a QueryLogTask, using the
 * shared querying flag so only one runs at a time. That task pages through the device log and
 * hands the collected items to populateLogItems, which builds one row per entry. onPause and the
 * "Login" action cancel both tasks, and the "Login" action also ends the current session.
 */
package de.quadato.dahua.fragments.ipc.logs;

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
import com.company.NetSDK.SDKDEVTIME;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.NetSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class IpcLogsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener{
    public static final String TAG = IpcLogsFragment.class.getSimpleName();

    /**
     * Stays null until the first successful query fills it; LoginTask checks it to decide whether
     * a resume should query again or only clear the busy indicator.
     */
    public List<SDK_DEVICE_LOG_ITEM_EX> logItems;
    public BusyLayout busyLayout;
    public TextView headerText;
    public SnapScrollView scrollView;
    public LinearLayout itemsLayout;
    public TitlebarClickListener titlebarClickListener;
    public LoginTask loginTask;
    /**
     * End of the next query window, defaulting to the current time on first use. After each
     * successful query it is set to that window's start, so a later queryLogs call covers the 24
     * hours before the previous window.
     */
    public Date queryDate;
    public QueryLogTask queryLogTask;
    /**
     * Shared with QueryLogTask, which clears it both when it finishes and when it is cancelled, so
     * queryLogs can start a new query afterwards.
     */
    public AtomicBoolean querying = new AtomicBoolean(false);
    /**
     * Taken once when the fragment is constructed and used for every login lookup in both tasks
     * and in intercept.
     */
    public final Profile profile = UserProfile.Clone(ProfilesManager.GetActiveUser());

    @NonNull
    public static IpcLogsFragment newInstance() {
        IpcLogsFragment fragment = new IpcLogsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * On "Login", cancels any running tasks and aborts or closes the current session for this
     * profile. Returns false in every case, for other actions too.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "Login": {
                if (queryLogTask != null) {
                    queryLogTask.cancel(false);
                    queryLogTask = null;
                }
                if (loginTask != null) {
                    loginTask.cancel(false);
                    loginTask = null;
                }

                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(profile, false);

                // A null login means there is no session to tear down.
                if (login == null) {
                    break;
                }
                if (login.isLoggingIn()) {
                    login.cancelLogin();
                }

                if (login.isLoggedIn()) {
                    login.logOut();
                }
                break;
            }
        }

        return false;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ipc_logs_screen, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TitleBarView title = findViewById(R.id.titleBar);
        if(title != null) {
            title.setTitlebarCallback(titlebarClickListener = new TitlebarClickListener(this));
        }
        busyLayout = findViewById(R.id.bulSearch);
        headerText = findViewById(R.id.txtHeader);
        scrollView = findViewById(R.id.ssvLogItems);
        itemsLayout = findViewById(R.id.motionLayout);

        ViewUtil.AutoGenerateViewIds(view);
    }

    @Override
    public void onDestroyView() {
        if (titlebarClickListener != null) {
            titlebarClickListener.dispose();
            titlebarClickListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Handled the same way as the title bar's back button, and always reports the key as consumed.
     */
    @Override
    public boolean onBackKeyPressed() {
        invokeAction("GoBackwards");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh login task starts on every resume, and onPause cancels it. Cancellation uses
        // false, so a running background call is not interrupted; the tasks notice it through
        // isCancelled.
        loginTask = new LoginTask(this);
        loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onPause() {
        if (queryLogTask != null) {
            queryLogTask.cancel(false);
            queryLogTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }

        super.onPause();
    }


    /**
     * Stores the list before the view checks, so LoginTask sees items as loaded even when no rows
     * could be built. A null list leaves logItems null and the current rows untouched.
     */
    public final void populateLogItems(List<SDK_DEVICE_LOG_ITEM_EX> items) {
        logItems = items;

        if (itemsLayout == null || items == null) {
            return;
        }

        itemsLayout.removeAllViews();

        final List<View> itemViews = new ArrayList<>();

        for (SDK_DEVICE_LOG_ITEM_EX item : items) {
            // Rows are inflated without a parent; their layout params are set when each one is
            // added below.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_row_ipc_logitem,
                    null, false);

            if (view != null) {
                SDKDEVTIME operateTime = item.stuOperateTime;

                // Zero-padded day.month.year hour:minute:second, where the stored year is an
                // offset that gets 2000 added before it is printed with four digits.
                String title = String.format(Locale.ROOT, "%02d.%02d.%04d %02d:%02d:%02d",
                        operateTime.day,
                        operateTime.month,
                        operateTime.year + 2000,
                        operateTime.hour,
                        operateTime.minute,
                        operateTime.second);

                String op = StringUtil.GetUTFString(item.szOperator).trim();
                String operation = StringUtil.GetUTFString(item.szOperation).trim();
                String detail = StringUtil.GetUTFString(item.szDetailContext).trim();

                TextView txtTitle = view.findViewById(R.id.txtTitle);
                if (txtTitle != null) {
                    txtTitle.setText(title);
                }

                TextView txtOp = view.findViewById(R.id.txtOperator);
                if (txtOp != null) {
                    txtOp.setText(op);
                }

                TextView txtOperation = view.findViewById(R.id.txtOperation);
                if (txtOperation != null) {
                    txtOperation.setText(operation);
                }

                TextView txtDetail = view.findViewById(R.id.txtDetail);
                if (txtDetail != null) {
                    txtDetail.setText(detail);
                }

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Leaves a 3 dp gap below each row.
                params.setMargins(0, 0, 0, ViewUtil.DpToPx(getContext(), 3.f));
                itemsLayout.addView(view, params);
                itemViews.add(view);

            }
        }

        if (scrollView != null) {
            // Each row becomes a stop position for the snapping scroll view, in the same order as
            // the log items.
            scrollView.setStopViews(itemViews.toArray(new View[itemViews.size()]));
            scrollView.forceLayout();
        }
    }

    /**
     * compareAndSet lets only the first caller start a query; calls made while one is running are
     * ignored until the task clears the flag. Must run on the main thread, since it clears the
     * header and rows before the task starts.
     */
    public final void queryLogs() {
        if (querying.compareAndSet(false, true)) {
            headerText.setText("");
            itemsLayout.removeAllViews();

            if (queryDate == null) {
                queryDate = new Date(System.currentTimeMillis());
            }

            queryLogTask = new QueryLogTask(this, querying);
            queryLogTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, queryDate);
        }
    }

    /**
     * Makes sure this profile's camera session is logged in, then triggers the first log query.
     */
    public static class LoginTask extends SimpleAsyncTask<IpcLogsFragment, Void> {
        /**
         * Kept so onCancelled can abort a login this task is still waiting on.
         */
        public DahuaIPCLogin login;

        public LoginTask(IpcLogsFragment target) {
            super(target);
        }

        @Override
        public boolean initialize(@Nullable IpcLogsFragment target) {
            if (target != null) {
                if (target.busyLayout != null) {
                    target.busyLayout.setBusy(true);
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcLogsFragment target, @NonNull Void... objects) {
            boolean res = false;

            if (target != null && target.profile != null) {
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(target.profile, false);

                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // Wait for a running login to finish, then log in if still needed.
                        while (login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100);
                        }

                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }

                    if (login.isLoggedIn() && !isCancelled()) {
                        res = true;
                    }
                }
            }

            return res;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable IpcLogsFragment target) {
            // If nothing is loaded yet, success starts the query and keeps the busy indicator on.
            // Failure or cancellation clears the indicator, and an error toast is shown only on
            // failure. Once items exist, it only clears the indicator.
            if (target != null) {
                if (target.logItems == null) {
                    if (result && !isCancelled()) {
                        target.queryLogs();
                    }
                    else {
                        if (target.busyLayout != null) {
                            target.busyLayout.setBusy(false);
                        }
                        if (!result) {
                            EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                        }
                    }
                }
                else {
                    if (target.busyLayout != null) {
                        target.busyLayout.setBusy(false);
                    }
                }

                // Clears the fragment's reference so onPause and intercept do not cancel a
                // finished task.
                target.loginTask = null;
            }
        }

        @Override
        public void onCancelled() {
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }

            super.onCancelled();
        }
    }

    /**
     * Reads every log entry in a 24-hour window ending at the date it is given, page by page
     * through the device's log query.
     */
    public static class QueryLogTask extends SimpleAsyncTask<IpcLogsFragment, Date> {
        public Date startDate, endDate;
        /**
         * Filled across all pages and passed as-is to populateLogItems, which keeps it as the
         * fragment's logItems.
         */
        public final List<SDK_DEVICE_LOG_ITEM_EX> collectedItems = new ArrayList<>();
        /**
         * The fragment's querying flag, reset on both completion and cancellation.
         */
        public final AtomicBoolean queryingFlag;

        public QueryLogTask(IpcLogsFragment target, AtomicBoolean queryingFlag) {
            super(target);
            this.queryingFlag = queryingFlag;
        }

        @Override
        public boolean initialize(@Nullable IpcLogsFragment target) {
            if (target != null) {
                if (target.busyLayout != null) {
                    target.busyLayout.setBusy(true);
                }

                return true;
            }

            return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcLogsFragment target,
                                          @NonNull Date... values) {
            // Exactly one date is expected: the end of the window.
            if (target == null || values.length != 1) {
                return false;
            }

            endDate = new Date(values[0].getTime());
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in int arithmetic. For
            // example, an end of 18:00 gives a start of 18:00 the previous day.
            startDate = new Date(endDate.getTime() - 24 * 60 * 60 * 1000);

            final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(target.profile, false);

            if (login != null && login.isLoggedIn()) {
                // A missing handle becomes 0, which is treated as having no usable session.
                long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);

                if (loginHandle != 0) {
                    if (endDate == null) {
                        // recent date
                        endDate = new Date(System.currentTimeMillis());
                        endDate = DateUtil.GetUtcTime(endDate);
                        endDate.setHours(0);
                        endDate.setMinutes(0);
                        endDate.setSeconds(0);
                    }
                    // Both bounds are shifted to UTC before being converted to the SDK time
                    // structure.
                    final NET_TIME tmStart = DateUtil.Date2NET_TIME(DateUtil.GetUtcTime(startDate));
                    final NET_TIME tmEnd = DateUtil.Date2NET_TIME(DateUtil.GetUtcTime(endDate));
                    // The first page asks for entries 0 to 99 of all log types on all channels,
                    // using the extended item type that this class collects.
                    QUERY_DEVICE_LOG_PARAM queryDeviceLogParam = new QUERY_DEVICE_LOG_PARAM() {{
                        emLogType = 0; //all logs
                        nLogStuType = 1; //EX type
                        nStartNum = 0;
                        nEndNum = 99;

                        this.stuStartTime = tmStart;
                        this.stuEndTime = tmEnd;
                        this.nChannelID = 0; //all channels
                    }};

                    // Each page moves both indices forward by the number of entries returned. A
                    // full first page of 100 moves the range to 100–199; a page of 40 moves it by
                    // only 40. An empty page ends the loop. A null page fails the whole query, and
                    // the items already collected are dropped. A cancelled loop still returns
                    // true, but runOnMainThread then skips rendering.
                    do {
                        SDK_DEVICE_LOG_ITEM_EX[] data =
                                NetSDK.QueryDeviceLog(loginHandle, queryDeviceLogParam, 12500);

                        if (data == null) {
                            // error
                            return false;
                        }

                        if (data.length == 0) {
                            // no more data, done
                            break;
                        }

                        collectedItems.addAll(CollectionsUtil.GetList(data));
                        queryDeviceLogParam.nStartNum += data.length;
                        queryDeviceLogParam.nEndNum += data.length;
                    } while (!isCancelled());

                    return true;
                }
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable IpcLogsFragment target) {
            if (target != null) {
                if (!isCancelled()) {
                    if (success) {
                        target.populateLogItems(collectedItems);
                        target.queryDate = new Date(startDate.getTime());
                    }
                    else {
                        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                    }

                    if (target.headerText != null) {
                        String headerText = de.quadato.common.util.DateUtil.ToShortDateString(startDate)
                                            + " - "
                                            + de.quadato.common.util.DateUtil.ToShortDateString(endDate);
                        target.headerText.setText(headerText);
                    }
                }

                if (target.busyLayout != null) {
                    target.busyLayout.setBusy(false);
                }
            }

            queryingFlag.set(false);
        }

        @Override
        public void onCancelled() {
            queryingFlag.set(false);

            super.onCancelled();
        }
    }

    /**
     * Title bar callback that is set in onViewCreated and disposed in onDestroyView. Its back
     * button does the same as the hardware back key, and it does nothing when the fragment is no
     * longer available.
     */
    public static class TitlebarClickListener extends WeakOnTitlebarClickListener<IpcLogsFragment> {

        public TitlebarClickListener(IpcLogsFragment target) {
            super(target);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable IpcLogsFragment target) {
            if (target != null) {
                target.invokeAction("GoBackwards");
            }
        }
    }
}
