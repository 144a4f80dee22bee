/*
 * Runs one refresh of automation rules, groups and profiles as a chain and reports a single result
 * to its own listeners. It registers itself as get and error listener on all three adapters, which
 * it takes from the profile adapter that AdapterManager returns. update starts the automation
 * adapter; each completion callback increments updateCount. The first two completions start the
 * group and then the profile update; the third resets the counter, sets ready and notifies
 * getListener. Any error resets the counter to 0 and is forwarded to errorListener.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.concurrent.atomic.AtomicInteger;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class AutomationDataSetAdapter implements IAutomationDataSetAdapter, IAdapter.OnGetListener, IAdapter.OnErrorListener {

    public final IAutomationAdapter automationAdapter;
    public final IAutomationGroupAdapter groupAdapter;
    public final IAutomationProfileAdapter profileAdapter;


    /**
     * Counts completed steps of the current chain and stays 0 from update until the automation
     * adapter's first callback.
     */
    public final AtomicInteger updateCount = new AtomicInteger(0);
    public IAdapter.OnErrorListener errorListener;
    public IAdapter.OnGetListener getListener;


    /**
     * Set after the first complete chain; nothing here sets it back to false.
     */
    public boolean ready;
    /**
     * Set at counts 1 and 2, so groupDataChanged holds the outcome of the automation adapter's
     * callback and profileDataChanged that of the group adapter's.
     */
    public boolean groupDataChanged, profileDataChanged;
    {
        // When AdapterManager has no profile adapter, all three adapter fields stay null.
        profileAdapter = AdapterManager.GetAutomationProfileAdapter();
        if (profileAdapter != null) {
            automationAdapter = profileAdapter.getAutomationAdapter();
            groupAdapter = profileAdapter.getAutomationGroupAdapter();

            automationAdapter.setOnGetListener(this);
            groupAdapter.setOnGetListener(this);
            profileAdapter.setOnGetListener(this);

            automationAdapter.setOnErrorListener(this);
            groupAdapter.setOnErrorListener(this);
            profileAdapter.setOnErrorListener(this);

        }else {
            automationAdapter = null;
            groupAdapter = null;
        }
    }

    @Override
    public void cancel() {
        // Cancels all three adapters and resets the count, so a later update begins a fresh chain
        // at step 1.
        profileAdapter.getAutomationAdapter().cancel();
        profileAdapter.getAutomationGroupAdapter().cancel();
        profileAdapter.cancel();
        updateCount.set(0);
    }

    @Override
    public void onBeforeGet() {
        if (getListener != null) {
            getListener.onBeforeGet();
        }
    }

    @Override
    public void onDataChange() {
        // Step 1 follows the automation adapter and starts the group update, step 2 follows the
        // group adapter and starts the profile update, and step 3 ends the chain; ending here
        // always reports onDataChange.
        int count = updateCount.incrementAndGet();
        switch (count) {
            case 3:
                updateCount.set(0);
                ready = true;
                if (getListener != null) {
                    getListener.onDataChange();
                }
                break;
            case 2:
                profileDataChanged = true;
                profileAdapter.update();
                break;
            case 1:
                groupDataChanged = true;
                groupAdapter.update();
                break;
        }
    }

    @Override
    public void onDataUnchanged() {
        // Same steps as onDataChange but clearing the flag; at step 3 the listener still gets
        // onDataChange if either earlier step changed, e.g. automation changed with group and
        // profile unchanged.
        int count = updateCount.incrementAndGet();
        switch (count) {
            case 3:
                updateCount.set(0);
                ready = true;
                if (getListener != null) {
                    if (groupDataChanged || profileDataChanged) {
                        getListener.onDataChange();
                    }else {
                        getListener.onDataUnchanged();
                    }
                }
                break;
            case 2:
                profileDataChanged = false;
                profileAdapter.update();
                break;
            case 1:
                groupDataChanged = false;
                groupAdapter.update();
                break;
        }
    }

    @Override
    public void onGetFailed(int errorCode, @NonNull String statusCode, @Nullable String throwableMessage, @Nullable String url) {
        updateCount.set(0);
        if (errorListener != null) {
            errorListener.onGetFailed(errorCode, statusCode, throwableMessage, url);
        }
    }

    @Override
    public void onProcessingFailed(Exception e) {
        updateCount.set(0);
        if (errorListener != null) {
            errorListener.onProcessingFailed(e);
        }
    }

    @Override
    public void onPostFailed(int errorCode, @NonNull String statusCode, @Nullable String throwableMessage, @Nullable String url) {
        updateCount.set(0);
        if (errorListener != null) {
            // A post failure is passed on through the listener's onGetFailed.
            errorListener.onGetFailed(errorCode, statusCode, throwableMessage, url);
        }
    }

    @Override
    public void setOnPostListener(IAdapter.OnPostListener onPostListener) {

    }

    @Override
    public void setOnGetListener(IAdapter.OnGetListener onGetListener) {
        this.getListener = onGetListener;
    }

    @Override
    public void setOnErrorListener(IAdapter.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    @Override
    public void setUpdateInterval(int ms) {
        // Interval, start and stop reach only the automation adapter; group and profile refresh
        // only through the chain.
        automationAdapter.setUpdateInterval(ms);
    }

    @Override
    public void start() {
        automationAdapter.start();
    }

    @Override
    public void stop() {
        automationAdapter.stop();
    }

    @Override
    public IAutomationProfileAdapter getAutomationProfileAdapter() {
        return profileAdapter;
    }

    @Override
    public IAutomationAdapter getAutomationAdapter() {
        return profileAdapter.getAutomationAdapter();
    }

    @Override
    public IAutomationGroupAdapter getAutomationGroupAdapter() {
        return profileAdapter.getAutomationGroupAdapter();
    }

    @Override
    public void update() {
        // Cancels a chain that is already past step 1; one still waiting for the automation
        // adapter goes unseen, since the count is 0 then.
        if (isUpdating()) {
            cancel();
        }
        automationAdapter.update();
    }



    @Override
    public void activate(AutomationProfile e) {
        if (e != null) {
            // Profile numbers start at 1 while the profile adapter takes a 0-based index, so
            // profile 1 activates index 0.
            profileAdapter.activate(e.getNum()-1);
        }
    }

    @Nullable
    @Override
    public AutomationProfile getActiveProfile() {
        return profileAdapter.getActiveProfile();
    }


    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isUpdating() {
        return updateCount.get() != 0;
    }


}
