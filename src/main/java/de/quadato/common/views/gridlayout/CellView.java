/*
 * Base view for a grid cell that keeps the Cell listeners in public fields and wraps them in
 * null-checked dispatch methods a grid can call. The cell gets its position from its parent Row:
 * the column is its index among the row's children and the row is the parent row's own index, both
 * -1 when the parent is not a Row. Content is the first child; clear removes it and getView casts
 * it. Posted runnables are wrapped so that Disposable ones are disposed after running, and
 * notifyPositionChanged relies on this to fire the position callback on a later turn of the UI
 * queue.
 */
package de.quadato.common.views.gridlayout;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.views.borderlayout.BorderLayout;

public abstract class CellView extends BorderLayout implements Cell
{
    public Predicate<Cell> allowDragDropPredicate;
    public OnBeforeDropListener onBeforeDropListener;
    public OnCreateShadowDrawableListener onCreateShadowCallback;
    public OnDragDropStartedListener onDragDropStartedListener;
    public OnPositionChangedListener onPositionChangedCallback;

    public CellView(@NonNull final Context context)
    {
        super(context);
    }

    public CellView(@NonNull final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CellView(@NonNull final Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the listener's clip data, or null when no drag-start listener is set, so callers
     * must handle a null clip.
     */
    public ClipData beforeDragDropStarted(int x, int y, Bitmap shadowDrawable)
    {
        if(onDragDropStartedListener != null)
        {
            return onDragDropStartedListener.onBeforeDragDropStarted(this, x, y, shadowDrawable);
        }

        return null;
    }

    @Override
    public void clear()
    {
        // Only the first child counts as content; any further children stay in place.
        if(getChildCount() > 0)
        {
            this.removeViewAt(0);
        }
    }

    public void dispatchBeforeDrop()
    {
        if(onBeforeDropListener != null)
        {
            onBeforeDropListener.onBeforeDrop(this);
        }
    }

    public void dispatchDragDropStarted()
    {
        if(onDragDropStartedListener != null)
        {
            onDragDropStartedListener.onDragDropStarted(this);
        }
    }

    public boolean evaluateAllowDragDropPredicate()
    {
        // A missing predicate allows dragging; otherwise the predicate decides for this cell.
        return allowDragDropPredicate == null || allowDragDropPredicate.evaluate(this);
    }

    @Override
    public int getColumn()
    {
        if(getParent() != null && getParent() instanceof Row)
        {
            return ((Row)getParent()).indexOfCell(this);
        }
        else
        {
            return -1;
        }
    }

    @Override
    public int getRow()
    {
        if(getParent() != null && getParent() instanceof Row)
        {
            return ((Row)getParent()).getIndex();
        }
        else
        {
            return -1;
        }
    }

    @Override
    @Nullable
    public <T extends View> T getView()
    {
        if(getChildCount() > 0)
        {
            try
            {
                return (T)getChildAt(0);
            }
            catch(final ClassCastException ex)
            {
                // If the cast fails, debug builds rethrow with context, while other builds fall
                // through and return null.
                if(ApplicationContextProvider.IsDebugable())
                {
                    throw new RuntimeException("Cellcontent is not of requested type.", ex);
                }
            }
        }

        return null;
    }

    @Override
    public boolean post(final Runnable action)
    {
        // Disposable actions are disposed right after they have run
        return super.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The action runs before it is disposed, so a Disposable can still use its own
                // state during run.
                action.run();

                if(action instanceof Disposable)
                {
                    ((Disposable)action).dispose();
                }
            }
        });
    }

    public void notifyPositionChanged()
    {
        // Notification is deferred through post, so the callback runs on a later turn of the UI
        // queue rather than inside this call.
        post(new PositionChangedRunnable(this));
    }

    @Override
    public void setAllowDragDropPedicate(@Nullable final Predicate<Cell> predicate)
    {
        allowDragDropPredicate = predicate;
    }

    @Override
    public void setCreateShadowDrawableCallback(@Nullable final OnCreateShadowDrawableListener listener)
    {
        onCreateShadowCallback = listener;
    }

    @Override
    public void setOnBeforeDropCallback(@Nullable final OnBeforeDropListener listener)
    {
        onBeforeDropListener = listener;
    }

    @Override
    public void setOnDragDropStartedCallback(@Nullable final OnDragDropStartedListener listener)
    {
        onDragDropStartedListener = listener;
    }

    @Override
    public void setOnPositionChangedCallback(@Nullable final OnPositionChangedListener listener)
    {
        onPositionChangedCallback = listener;
    }

    /**
     * Calls the target cell's position callback only when one is set, so a cell with no listener
     * ignores the notification.
     */
    public static class PositionChangedRunnable extends SelfDisposingWeakRunnable<CellView>
    {
            @Override
            public void run(@NonNull final CellView target)
            {
                if(target.onPositionChangedCallback != null)
                {
                    target.onPositionChangedCallback.onPositionChanged(target);
                }
            }

        public PositionChangedRunnable(final CellView target)
        {
            super(target);
        }
    }
}
