/*
 * Shows a percentage chart that fills over a fixed wait and then closes the dialog through
 * subclass hooks. On first resume, startWait records the start time and runs WaitTask on a
 * background executor. The task shares the fragment's AtomicLong start time, sleeps in one-second
 * steps, redraws the chart from the elapsed time on each step and calls completeProgress once the
 * wait is over. completeProgress fills the chart and schedules exit 1500 ms later. exit calls
 * onExit and dismisses only while resumed, so a later resume retries the dismiss.
 */
package de.quadato.common.dialogs;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ramijemli.percentagechartview.PercentageChartView;

import de.quadato.common.R;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.TimeSpan;

import java.util.concurrent.atomic.AtomicLong;

public abstract class WaitingDialogFragment extends LupusDialogFragment {
    public final long waitDuration;   //in milliseconds
    public PercentageChartView progressChart;
    public TextView txtloadingState;
    public final AtomicLong startTime = new AtomicLong(0);    //0 while no wait has been started
    public RelativeLayout loadingLayout;
    private boolean progressCompleted = false;
    private boolean exited = false;
    public WaitingDialogFragment(long waitDurationInMillis) {
        waitDuration = waitDurationInMillis;
    }

    /**
     * A nonzero start time counts as running. This class never sets it back to zero, so this stays
     * true once a wait has begun.
     */
    public final boolean isWaitRunning() {
        return startTime.get() != 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.waiting_dialog_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressChart = (PercentageChartView) findViewById(R.id.pcvChart);
        txtloadingState = (TextView) findViewById(R.id.txtloadingState);
    }

    @Override
    public boolean onBackKeyPressed() {
        // While a wait has started, the back key is consumed and the dialog stays open.
        if(isWaitRunning()){
            return true;
        }
        this.dismiss();
        return super.onBackKeyPressed();
    }

    public abstract void onBegin();
    public abstract void onExit();

    @Override
    public void onResume() {
        super.onResume();
        // A resume after the wait has already started does not start a second task. It only checks
        // whether the full duration has passed while the fragment was away.
        if (!isWaitRunning()) {
            startWait();
        } else {
            long endTime = System.currentTimeMillis();
            // True once elapsed time reaches the duration. For example, start 10000 and duration
            // 5000 at now 15000 gives 10000 >= 10000, so progress is completed.
            boolean wait = endTime - waitDuration >= startTime.get();
            if (wait) {
                completeProgress();
            }
        }
    }

    /**
     * onBegin runs before the start time is set, so isWaitRunning is still false inside it. The
     * time is stored before the task launches so the task's nonzero check passes.
     */
    public final void startWait() {
        onBegin();
        startTime.set(System.currentTimeMillis());
        //here we use our own "Duration"-Parameter
        new WaitingDialogFragment.WaitTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, waitDuration);
    }

    public final void completeProgress() {
        // Repeated calls from the task and from onResume return here, so onShowEnd and the delayed
        // exit happen only once.
        if (progressCompleted) {
            // An exit that ran while paused could not dismiss; a later resume does it.
            if (exited && isResumed()) {
                dismiss();
            }
            return;
        }
        progressCompleted = true;
        onShowEnd();
        if (progressChart != null) {
            progressChart.setProgress(100.0F, true);
        }
        // Waits 1500 ms between filling the chart to 100 and exiting.
        postSafeDelayed(new WeakRunnable<WaitingDialogFragment>(this) {
            @Override
            public void run(@NonNull WaitingDialogFragment target) {
                target.exit();
            }
        }, 1500);
    }

    public abstract void onShowEnd();

    public final void exit() {
        // Set before the dismiss check, so an exit that ran while paused is later finished by
        // completeProgress on resume.
        exited = true;
        this.onExit();
        if (isResumed()) {
            dismiss();
        }
    }

    public static class WaitTask extends SimpleAsyncTask<WaitingDialogFragment, Long> {
        public final AtomicLong startTime;

        /**
         * Holds the fragment's own AtomicLong, not a copy of its value, so the task sees the start
         * time that startWait set.
         */
        public WaitTask(WaitingDialogFragment fragment) {
            super(fragment);
            startTime = fragment.startTime;
        }

        @Override
        public boolean initialize(@Nullable WaitingDialogFragment target) {
            // Shows the loading layout if a subclass assigned one. Returns false once the fragment
            // reference is gone.
            if (target != null) {
                if(target.loadingLayout != null) {
                    target.loadingLayout.setVisibility(View.VISIBLE);
                }

                return true;
            }
            return false;
        }

        @Override
        @SuppressWarnings("SameReturnValue")
        public boolean runInBackground(@Nullable WaitingDialogFragment target, @NonNull Long... params) {
            if (target != null) {
                long waitTime = params.length == 1 ? params[0] : target.waitDuration;
                // The loop runs at most once per whole second. For example, 5000 ms gives 5
                // iterations.
                int waitSeconds = (int) waitTime / 1000;

                if(startTime.get() != 0) {
                    while (waitSeconds > 0) {
                        Thread.yield();
                        SystemClock.sleep(1000);
                        publishProgress();

                        // Ends early once elapsed time is strictly greater than the duration, so
                        // the task can stop before the counter runs out.
                        if (System.currentTimeMillis() - target.waitDuration > startTime.get()) {
                            return true;
                        }
                        waitSeconds--;
                    }
                }
            }
            return true;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable WaitingDialogFragment target) {
            // Uses the weak reference rather than the target parameter, and does nothing if the
            // fragment is gone.
            WaitingDialogFragment activity = getReference();

            if(activity != null) {
                activity.completeProgress();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            WaitingDialogFragment target = this.getReference();

            if(target != null){
                if(target.progressChart != null){
                    if(target.startTime != null){
                        // The chart is only updated while the fragment is attached and resumed.
                        // Updates during a pause are skipped.
                        if(target.isAdded()){
                            if(target.isResumed()) {
                                TimeSpan diff = TimeSpan.FromMilliseconds(System.currentTimeMillis() - target.startTime.get());
                                // Whole elapsed seconds, capped at the duration in seconds and
                                // floored at zero.
                                long secondsWaited = Math.min((int) (target.waitDuration / 1000L), (int) diff.getTotalSeconds());
                                if(secondsWaited > target.waitDuration / 1000L){
                                    secondsWaited = target.waitDuration / 1000L;
                                }else if(secondsWaited < 0){
                                    secondsWaited = 0;
                                }

                                WaitingDialogFragment now = this.getReference();

                                if(now != null){
                                    if(now.progressChart != null){
                                        try{
                                            // Percent is whole seconds times 100 over duration
                                            // seconds. For example, 3 seconds of a 5000 ms wait
                                            // gives 3*100/5 = 60.
                                            now.progressChart.setProgress((secondsWaited * 100) / (now.waitDuration / 1000L), true);
                                        }catch(Exception ignored){

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
