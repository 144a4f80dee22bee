/*
 * Shows and edits the recorder's alarm output ports. On resume, a LoginTask waits for or performs
 * the recorder login off the main thread. If no ports are loaded yet, it then starts a
 * QueryDataTask, whose result replaces the shared port list and becomes the new baseline snapshot.
 * Unsaved changes are found by comparing a FragmentData snapshot of the current list with that
 * baseline. Leaving with changes opens the save dialog with exitPending set, and confirming runs a
 * SaveDataTask that writes all ports back. The queryInProgress flag lets only one query run at a
 * time, and the first task callback to arrive clears it.
 */
package de.quadato.dahua.fragments.recorder.alarmports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.company.NetSDK.ALARM_CONTROL;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;
import de.quadato.dahua.databinding.RecorderAlarmportsScreenBinding;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderAlarmPortsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {

    public final static String TAG = RecorderAlarmPortsFragment.class.getSimpleName();

    /**
     * The list is kept in a field rather than in the view, so loaded ports survive view
     * recreation. Both the bound viewData and every snapshot read this same list.
     */
    private final DiffObservableList<AlarmPortInfo> alarmPorts = new DiffObservableList<>(AlarmPortDataCallback.callback, true);
    private final RecorderAlarmPortsFragmentData viewData = new RecorderAlarmPortsFragmentData(alarmPorts);

    private BusyLayout busyLayout;
    private TextView noPortsView;
    private CommonDialogView saveDialog;
    private QueryDataTask queryTask;
    private LoginTask loginTask;

    private SaveDialogListener saveDialogListener;
    private TitleBarClickListener titleBarClickListener;

    /**
     * Baseline snapshot for hasUnsavedChanges. It is replaced at view creation, after each load
     * and on a confirmed save.
     */
    private FragmentData lastData = null;
    /**
     * Shared with each QueryDataTask. It is true from startQuery until that task releases it.
     */
    private final AtomicBoolean queryInProgress = new AtomicBoolean(false);
    /**
     * Set when a back action opened the save dialog, so that confirming or declining also
     * navigates back afterwards.
     */
    private boolean exitPending = false;


    /**
     * Required public constructor
     */
    @SuppressWarnings("unused")
    public RecorderAlarmPortsFragment() {
    }

    public static RecorderAlarmPortsFragment newInstance() {
        RecorderAlarmPortsFragment fragment = new RecorderAlarmPortsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public boolean intercept(@NonNull String action, @Nullable String originalArgument) {
        // On a Login action, both tasks are stopped and any login in progress or open session is
        // ended. The method returns false in every case.
        switch(action) {
            case "Login":
                // Stop the running tasks.
                if (queryTask != null) {
                    queryTask.cancel(false);
                    queryTask = null;
                }
                if (loginTask != null) {
                    loginTask.cancel(false);
                    loginTask = null;
                }
                // When GetLogin returns null, only the tasks are stopped.
                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        // Cancel a running login.
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean onBackKeyPressed() {
        // Every path returns true: an open dialog is closed and the pending exit dropped, unsaved
        // changes open the dialog, and otherwise navigation goes back.
        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            exitPending = false;
            saveDialog.hideSaveDialog();
            return true;
        }
        if (hasUnsavedChanges()) {
            exitPending = true;
            showSaveDialog();
            return true;
        } else {
            invokeAction("GoBackwards");
            return true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same viewData instance is bound each time, so a recreated view shows the ports
        // already held in the list.
        RecorderAlarmportsScreenBinding binding = DataBindingUtil.inflate(inflater, R.layout.recorder_alarmports_screen, container, false);
        binding.setVariable(BR.data, viewData);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The listeners are disposed and dropped here; onViewCreated makes new ones for the next
        // view.
        if (titleBarClickListener != null) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }
        if (saveDialogListener != null) {
            saveDialogListener.dispose();
            saveDialogListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (queryTask != null) {
            queryTask.cancel(false);
            // releaseRunning clears queryInProgress at once. Without it, the query started after
            // the next resume would be blocked while this cancelled task's callbacks are still
            // pending.
            queryTask.releaseRunning();
            queryTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }

        // An open dialog is closed without saving or declining.
        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new login runs on every resume, but it only starts a query if the list is still empty.
        loginTask = new LoginTask(this);
        loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The baseline is taken from whatever the list holds now, so ports kept across view
        // recreation do not count as changes.
        lastData = getCurrentData();

        busyLayout = findViewById(R.id.bulLogin);
        noPortsView = findViewById(R.id.txtNoPorts);

        TitleBarView titleBarView = findViewById(R.id.titleBar);
        if (titleBarView != null) {
            titleBarClickListener = new TitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarClickListener);
        }

        saveDialog = findViewById(R.id.cdvDialog);
        if (saveDialog != null) {
            saveDialogListener = new SaveDialogListener(this);
            saveDialog.setSaveListener(saveDialogListener);
        }

        RecyclerView rcvAlarmPorts = findViewById(R.id.rcvAlarmPorts);
        if (rcvAlarmPorts != null) {
            ViewCompat.setNestedScrollingEnabled(rcvAlarmPorts, false);
        }

        ViewUtil.AutoGenerateViewIds(view);
    }

    private void showSaveDialog() {
        if (saveDialog != null) {
            saveDialog.showSaveDialog();
        }
    }

    /**
     * The busy layout stays busy from LoginTask.initialize until the login fails or the query
     * finishes, so this also reports a running query.
     */
    private boolean isLoginBusy(boolean showToast) {
        if (busyLayout != null && busyLayout.isBusy()) {
            if (showToast) {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.dahualogin_still_loggingin)));
            }
            return true;
        }
        return false;
    }

    private void startQuery() {
        // Only the caller that flips the flag from false to true starts a task, so two callers
        // never run two queries at once.
        if (queryInProgress.compareAndSet(false, true)) {
            queryTask = new QueryDataTask(this, queryInProgress);
            queryTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Replaces the list with the device's ports and makes them the new baseline, which discards
     * any unsaved edits.
     */
    private void applyAlarmControls(ALARM_CONTROL[] controls) {
        if (alarmPorts != null) {
            // Build a new list and let the diff engine apply the changes.
            List<AlarmPortInfo> alarmPortsInfo = new ArrayList<>();
            for (ALARM_CONTROL control : controls) {
                // Inserting at control.index needs each index to be at most the number of ports
                // already added. For example, indices 0, 1, 2 append in order, while indices 0, 0
                // put the second port before the first.
                alarmPortsInfo.add(control.index, new AlarmPortInfo(control));
            }
            alarmPorts.update(alarmPortsInfo);

            // The no-ports text is visible exactly when the updated list is empty.
            if (!alarmPorts.isEmpty()) {
                if (noPortsView != null) {
                    noPortsView.setVisibility(View.GONE);
                }
            }
            else {
                if (noPortsView != null) {
                    noPortsView.setVisibility(View.VISIBLE);
                }
            }

            lastData = getCurrentData(); /* Update to the new data, this is now the new base for comparisons. */
        }
        resetDialogVisibility();
        resetDialogVisibility();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a new snapshot of cloned ports, so it is never the same instance as
     * lastData.
     */
    private FragmentData getCurrentData() {
        return new FragmentData(this);
    }

    private boolean hasUnsavedChanges() {
        // Any difference from the baseline in count, index or state counts as unsaved.
        return !getCurrentData().equals(lastData);
    }

    private void resetDialogVisibility() {
        if (saveDialog != null) {
            // Leaves the dialog view VISIBLE whatever its visibility was before.
            saveDialog.setVisibility(View.GONE);
            saveDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches all ports from the SDK in the background and hands them to applyAlarmControls on the
     * main thread. It also ends the busy state that LoginTask started.
     */
    static class QueryDataTask extends SimpleAsyncTask<RecorderAlarmPortsFragment, Integer> {

        private final AtomicBoolean queryRunning;
        /**
         * Makes releaseRunning act only once per task, so a late callback from an old task cannot
         * clear the flag that a newer query has set.
         */
        private final AtomicBoolean released = new AtomicBoolean(false);
        /**
         * Written in the background and read on the main thread only after a true result.
         */
        private ALARM_CONTROL[] controls = null;

        private void releaseRunning() {
            if (released.compareAndSet(false, true)) {
                queryRunning.set(false);
            }
        }

        public QueryDataTask(RecorderAlarmPortsFragment item, AtomicBoolean running) {
            super(item);
            queryRunning = running;
        }

        @Override
        public boolean initialize(@Nullable RecorderAlarmPortsFragment item) {
            return item != null;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderAlarmPortsFragment item, @NonNull Integer... letters) {
            if (item != null && !isCancelled()) {
                controls = DahuaSdk.GetAlarmPortsInfo();
                // A null array from the SDK counts as a failure and leads to the querying_error
                // toast.
                return controls != null;
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderAlarmPortsFragment item) {
            if (item != null) {
                if (item.getBusyLayout() != null) {
                    item.getBusyLayout().setBusy(false);
                }
                if (result) {
                    // A task cancelled after fetching still ends the busy state and releases the
                    // flag, but leaves the list unchanged.
                    if (!isCancelled()) {
                        item.applyAlarmControls(controls);
                    }
                }
                else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                }
            }
            releaseRunning();
        }

        @Override
        protected void onCancelled() {
            // Allow a new query to start.
            releaseRunning();
            super.onCancelled();
        }
    }

    /**
     * Makes sure the recorder session is logged in, and turns the busy layout on before the
     * background work starts.
     */
    static class LoginTask extends SimpleAsyncTask<RecorderAlarmPortsFragment, Void> {

        /**
         * Kept so that onCancelled can stop a login this task is waiting on or has started.
         */
        private DahuaRecorderLogin login;

        public LoginTask(RecorderAlarmPortsFragment item) {
            super(item);
        }

        @Override
        public boolean initialize(@Nullable RecorderAlarmPortsFragment item) {
            if (item != null) {
                if (item.getBusyLayout() != null) {
                    item.getBusyLayout().setBusy(true);
                    item.getBusyLayout().invalidate();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderAlarmPortsFragment item, @NonNull Void... voids) {
            if(item != null) {
                login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // If another login is already running, this polls every 100 ms until that
                        // login ends or this task is cancelled, then logs in only if that login
                        // did not succeed.
                        while(login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100);
                        }
                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }
                    // True only when logged in and not cancelled; a failed logIn leaves isLoggedIn
                    // false.
                    return login.isLoggedIn() && !isCancelled();
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderAlarmPortsFragment item) {
            if (item != null) {
                // A query runs only while no ports are loaded, so resuming after edits keeps them.
                // In that case the query clears the busy state; in every other case it is cleared
                // here.
                if (result && !isCancelled() && item.getAlarmPorts().isEmpty()) {
                    item.startQuery();
                }
                else if (item.getBusyLayout() != null){
                    item.getBusyLayout().setBusy(false);
                }

                item.loginTask = null;
            }
        }

        @Override
        protected void onCancelled() {
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }
            super.onCancelled();
        }
    }


    /**
     * Handles the save dialog's three outcomes and uses exitPending to decide whether to navigate
     * back afterwards.
     */
    static class SaveDialogListener extends WeakCommonDialogSaveListener<RecorderAlarmPortsFragment> {

        public SaveDialogListener(RecorderAlarmPortsFragment item) {
            super(item);
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView dialog, @Nullable RecorderAlarmPortsFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            if (item != null) {
                // User canceled, cancel the exit.
                item.exitPending = false;
            }
            super.cancelSave(dialog, item, purpose);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView dialog, @Nullable RecorderAlarmPortsFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            if (item != null) {
                // While login or a query is busy, a toast is shown and the method returns before
                // hiding the dialog, so the dialog stays open.
                if (item.isLoginBusy(true)) {
                    return;
                }

                AsyncTask<AlarmPortInfo, Void, Boolean> task = new SaveDataTask(item);

                // The baseline moves before the write finishes, so a failed save only shows a
                // toast and the edits no longer count as unsaved.
                item.lastData = item.getCurrentData(); /* Update to the new data, this is now the new base for comparisons. */

                // The ports are passed as an array, and SaveDataTask converts each one to an
                // ALARM_CONTROL.
                task.executeOnExecutor(Executors.ASYNC_EXECUTOR, item.getAlarmPorts().toArray(new AlarmPortInfo[]{}));

                if (item.exitPending) {
                    item.exitPending = false;
                    item.invokeAction("GoBackwards");
                }
            }
            dialog.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView dialog, @Nullable RecorderAlarmPortsFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            if (item != null) {
                if (item.exitPending) {
                    item.invokeAction("GoBackwards");
                }
                else {
                    // Declining without exiting reloads the ports from the device, which replaces
                    // the edits through applyAlarmControls. If a query is already running, no new
                    // one starts.
                    item.startQuery();
                }
            }
            dialog.hideSaveDialog();
        }
    }

    /**
     * Writes every port back in a single SetAlarmPortsInfo call and reports a failure with a
     * toast.
     */
    static class SaveDataTask extends SimpleAsyncTask<RecorderAlarmPortsFragment, AlarmPortInfo> {

        public SaveDataTask(RecorderAlarmPortsFragment item) {
            super(item);
        }

        @Override
        public boolean runInBackground(@Nullable RecorderAlarmPortsFragment item, @NonNull AlarmPortInfo... varargs) {
            // An empty list sends nothing and returns false, so the send_failed toast appears.
            if (varargs.length > 0) {
                ALARM_CONTROL[] controls = new ALARM_CONTROL[varargs.length];
                for (int i = 0; i < varargs.length; i++) {
                    controls[i] = varargs[i].getAlarmControl();
                }
                return DahuaSdk.SetAlarmPortsInfo(controls);
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderAlarmPortsFragment item) {
            if (!result) {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
            }
        }
    }

    static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderAlarmPortsFragment> {

        public TitleBarClickListener(RecorderAlarmPortsFragment item) {
            super(item);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable RecorderAlarmPortsFragment item) {
            if (item != null) {
                // With changes and a dialog present, the dialog opens with exitPending set. In
                // every other case navigation goes back at once, even when there are changes.
                if (item.hasUnsavedChanges() && item.getSaveDialog() != null) {
                    item.exitPending = true;
                    item.showSaveDialog();
                } else {
                    item.invokeAction("GoBackwards");
                }
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable RecorderAlarmPortsFragment item) {
            if (item != null && item.getSaveDialog() != null) {
                // While busy, the click is ignored without a toast, whereas confirmSave shows one.
                if (!item.isLoginBusy(false)) {
                    item.exitPending = false;
                    item.showSaveDialog();
                }
            }
        }
    }

    /**
     * Snapshot holding clones of the ports, so later edits to the live AlarmPortInfo objects do
     * not change it.
     */
    private static class FragmentData implements Serializable {

        private List<AlarmPortInfo> alarmPortInfoList;

        private FragmentData() {
        }

        public FragmentData(RecorderAlarmPortsFragment item) {
            if (item != null) {
                alarmPortInfoList = new ArrayList<>();
                for (AlarmPortInfo info : item.getAlarmPorts()) {
                    alarmPortInfoList.add(info.clone());
                }
            }
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object other) {
            // The same instance is not reported as equal.
            if (this == other) {
                return false;
            }

            if (!(other instanceof FragmentData))
                return false;

            FragmentData otherData = (FragmentData) other;

            if (alarmPortInfoList.size() != otherData.alarmPortInfoList.size()) {
                return false;
            }

            // Pairs are compared by position, so the same ports in a different order count as
            // changed.
            for (int i = 0; i < alarmPortInfoList.size(); i++) {
                if (alarmPortInfoList.get(i).index != otherData.alarmPortInfoList.get(i).index ||
                    alarmPortInfoList.get(i).state != otherData.alarmPortInfoList.get(i).state) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Builds a string of each index followed by its state. For example, ports (0, true)
            // and (1, false) give "0true1false", so snapshots that equals reports as equal also
            // get the same hash.
            String tmp = "";
            for (AlarmPortInfo info : alarmPortInfoList) {
                tmp += info.index;
                tmp += info.state;
            }
            return Objects.hash(tmp);
        }
    }

    private DiffObservableList<AlarmPortInfo> getAlarmPorts() {
        return alarmPorts;
    }

    private BusyLayout getBusyLayout() {
        return busyLayout;
    }

    private CommonDialogView getSaveDialog() {
        return saveDialog;
    }
}
