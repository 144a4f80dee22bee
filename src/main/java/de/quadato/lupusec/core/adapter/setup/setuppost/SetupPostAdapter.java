package de.quadato.lupusec.core.adapter.setup.setuppost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;

import org.json.JSONObject;

/**
 * Adapter to post setup commands.
 * The adapter has the extended functionality to run a task before finishing the calling task.
 */
public final class SetupPostAdapter extends JSONAdapter {
    /**
     * Holds an exception thrown by the additional task. It is cleared on every sendData and
     * reported when processing fails.
     */
    public Exception lastException;
    public Runnable additionalTask;


    /**
     * Standard constructor
     *
     * @param profile The profile to use
     */
    public SetupPostAdapter(UserProfile profile) {
        super(profile);
        SetToken(MiscUtil.RetrieveToken(profile));
        setPostPath("/action/setupPost");
    }


    // Executes the additional task first before finishing the post

    private void runTaskThenFinish(int responseCode, String result) {
        // The task's exception is caught so the post-finished callback always fires.
        try {
            this.additionalTask.run();
        } catch (Exception ex) {
            lastException = ex;
        }

        dispatchPostFinishedDirectly(responseCode, result);
    }


    @Override
    public void dispatchPostFinished(int responseCode, String result) {
        // Use an extra thread if an additional task was given
        if (this.additionalTask != null) {
            // With a task set, the task and then the finish run on the async dispatcher rather
            // than on the calling thread.
            dispatcher.dispatchAsync(() -> runTaskThenFinish(responseCode, result));
            return;
        }

        super.dispatchPostFinished(responseCode, result);
    }


    @Override
    public boolean processData(JSONObject data) {
        return true;
    }


    @Override
    public void onPostProcessData(boolean processingSuccess) {
        if (processingSuccess) {
            dispatchOnDataChanged();
            return;
        }

        // Falls back to a plain IllegalStateException when no exception was recorded.
        dispatchProcessingFailed(MiscUtil.GetValueOrDefault(lastException, new IllegalStateException()));
    }


    @Override
    public void sendData(@NonNull String data) {
        this.lastException = null;
        super.sendData(data);
    }


    /* Helper methods */

    public final void dispatchPostFinishedDirectly(int responseCode, String result) {
        // Calls the base class directly so the override above does not schedule the additional
        // task again.
        super.dispatchPostFinished(responseCode, result);
    }


    /**
     * Setup an extra task before calling the post finished callback.
     *
     * @param task The task to execute before calling the user callback in {@link #sendData(String)}
     */
    public void setAdditionalTask(@Nullable Runnable task) {
        this.additionalTask = task;
    }
}
