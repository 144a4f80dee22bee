/*
 * Wraps an adapter's post listener to track one pending arm request and turn post callbacks into
 * arming events on the parent. setPending starts tracking a request. onBeforePost reports onArming
 * while no zero-status result has arrived. A zero status code is reported once as onArmingFailed
 * with the parent's current area states. The callbacks it handles are also forwarded to the
 * optional delegate, except repeated zero-status results.
 */
package de.quadato.lupusec.core.adapter.state;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.ArmState;

class StatePostListener implements IAdapter.OnPostListener
{
    public final StatePostListenerParent parent;
    public interface StatePostListenerParent extends IStateAdapter.ArmingCallback
    {
        ArmState getArea1();
        ArmState getArea2();
    }

    /**
     * Counts zero-status results since the last setPending. Only the first one triggers
     * onArmingFailed and reaches the delegate, and later ones are dropped until setPending resets
     * the count.
     */
    public int finishedCount = 0;
    public IAdapter.OnPostListener delegate;
    public Integer pendingArea;
    public ArmState pendingState;

    public StatePostListener(StatePostListenerParent parent)
    {
        this.parent = parent;
    }

    public void setDelegate(IAdapter.OnPostListener delegate)
    {
        this.delegate = delegate;
    }

    public void setPending(int area, @NonNull ArmState state)
    {
        finishedCount = 0;
        this.pendingArea = area;
        this.pendingState = state;
    }

    @Override
    public void onBeforePost()
    {
        if (delegate!=null)
            delegate.onBeforePost();

        if (pendingArea != null && pendingState != null)
        {
            final int pendingArea = this.pendingArea;
            final ArmState pendingState = this.pendingState;

            // dispatched only once per call of sendState()
            if (finishedCount == 0)
                parent.onArming(pendingArea, pendingState);
        }
    }

    @Override
    public void onPostFinished(int statusCode, String details)
    {
        // A non-zero status code is forwarded and clears the pending request without changing
        // finishedCount.
        if (statusCode == 0)
        {
            finishedCount++;

            // dispatched only once per call of sendState()
            if (finishedCount == 1)
            {
                parent.onArmingFailed(parent.getArea1(), parent.getArea2(), details);

                if (delegate!=null)
                    delegate.onPostFinished(statusCode, details);
                pendingArea = null;
                pendingState = null;
            }
        }
        else
        {
            if (delegate!=null)
                delegate.onPostFinished(statusCode, details);
            pendingArea = null;
            pendingState = null;
        }
    }
}
