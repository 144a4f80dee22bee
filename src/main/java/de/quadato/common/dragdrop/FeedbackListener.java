package de.quadato.common.dragdrop;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Feedback listener for {@link View} gestures.
 */
@SuppressWarnings( "unused" )
public abstract class FeedbackListener
        implements IFeedbackListener
{
    /**
     * Creates an {@link FeedbackListener} that starts a drag operation
     * when a long click is performed.
     *
     * @return FeedbackListener implementation that implements {@link IFeedbackListener#onLongClick(View)}
     */
    public static FeedbackListener CreateSimpleLongPressListener()
    {
        // Starts a drag on long press only; touch and click are ignored.
        return new SimpleFeedbackListener( true, false, false );
    }

    /**
     * Creates an {@link FeedbackListener} that starts a drag operation
     * when a touch-down {@link MotionEvent} is received.
     *
     * @return FeedbackListener implementation that implements {@link IFeedbackListener#onTouch(View, MotionEvent)}
     */
    @SuppressWarnings( "WeakerAccess" )
    public static FeedbackListener CreateSimpleOnTouchListener()
    {
        // Starts a drag on touch-down only; long press and click are ignored.
        return new SimpleFeedbackListener( false, true, false );
    }

    /**
     * Implementors must start a drag operation when this is called.
     *
     * @param view
     *      the view that was touched and completed a drag gesture
     */
    public abstract void startDrag( View view );

    @Override
    public void onClick( final View v )
    {
    }

    @Override
    public boolean onLongClick( final View v )
    {
        // false leaves the long click unconsumed, so the view's default handling still runs.
        return false;
    }

    @Override
    public boolean onTouch( final View v, final MotionEvent event )
    {
        return false;
    }

    /**
     * A simple reference implementation.
     */
    public static class SimpleFeedbackListener
            extends FeedbackListener
    {
        /**
         * Constructor.
         *
         * @param supportLongPress
         *      support long press events?
         * @param supportTouch
         *      support touch events?
         * @param supportClick
         *      support click events?
         */
        public SimpleFeedbackListener( final boolean supportLongPress,
                                       final boolean supportTouch,
                                       final boolean supportClick )
        {
            touchEnabled = supportTouch;
            clickEnabled = supportClick;
            longPressEnabled = supportLongPress;
        }

        /**
         * Constructor with all gestures disabled.
         */
        public SimpleFeedbackListener()
        {
            touchEnabled = false;
            clickEnabled = false;
            longPressEnabled = false;
        }

        // ---------------------------------------------------------------------------------------------------------
        // region Inner Methods
        // ---------------------------------------------------------------------------------------------------------

        /**
         * Stops the {@link FeedbackListener} from being used.
         */
        @CallSuper
        public void dispose()
        {
            // Only drops the reference; the manager itself is not closed.
            if( managerRef != null )
            {
                managerRef.clear();
                managerRef = null;
            }
        }

        /**
         * Finalizer that calls {@link #dispose()}; just in case this listener was not manually disposed of previously.
         *
         * @throws Throwable
         */
        @Override
        public void finalize() throws Throwable
        {
            dispose();
            super.finalize();
        }

        /**
         * Notifies the registered drag drop manager to start a drag operation.
         *
         * @param view
         *      the view that was touched and completed a drag gesture
         */
        @Override
        public void startDrag( final View view )
        {
            // Uses the point from the last onTouch, in view-local coordinates, rounded: (12.6,
            // 40.4) becomes (13, 40). Without an earlier touch it is (0, 0), so onTouch must also
            // be attached for the shadow to sit under the finger.
            startDrag( view, Math.round( touchPoint.x ), Math.round( touchPoint.y ) );
        }

        /**
         * Notifies the registered drag drop manager to start a drag operation.
         *
         * @param view
         *      the view that was touched and completed a drag gesture
         * @param touchX
         *      x-position touched
         * @param touchY
         *      y-position touched
         */
        public void startDrag( final View view, final int touchX, final int touchY )
        {
            final DragDropManager mgr = getManger();
            // Nothing happens without a manager, whether it was never set or has already been
            // collected.
            if( mgr == null || view == null )
                return;

            mgr.startDrag( view, touchX, touchY );
        }

        public final PointF touchPoint = new PointF();

        public final boolean touchEnabled;
        public final boolean clickEnabled;
        public final boolean longPressEnabled;
        public WeakReference< DragDropManager > managerRef;

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Event Listeners
        // ---------------------------------------------------------------------------------------------------------

        @Override
        public void onClick( @NonNull final View v )
        {
            if( clickEnabled )
                startDrag( v );
        }

        @Override
        public boolean onLongClick( @NonNull final View v )
        {
            if( longPressEnabled )
            {
                startDrag( v );
                // Consumes the long click, so no click follows it.
                return true;
            }

            return super.onLongClick( v );
        }

        @SuppressLint( "ClickableViewAccessibility" )
        @CallSuper
        @Override
        public boolean onTouch( @NonNull final View v, @NonNull final MotionEvent e )
        {
            // Recorded on every event, before the flag checks, so the long-press and click paths
            // can use it.
            touchPoint.set( e.getX(), e.getY() );

            // Only ACTION_DOWN starts a drag; other actions, or touch support switched off, fall
            // through unconsumed.
            if( !touchEnabled || e.getAction() != MotionEvent.ACTION_DOWN )
                return super.onTouch( v, e );

            if( managerRef == null || managerRef.get() == null )
                return super.onTouch( v, e );

            // Goes through the manager overload without coordinates, so the shadow is the plain
            // centred one, not anchored at the touch point.
            managerRef.get().startDrag( v );
            return true;
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Methods
        // ---------------------------------------------------------------------------------------------------------

        public final void setDragDropManager( final DragDropManager manager )
        {
            if( managerRef != null )
            {
                managerRef.clear();
                managerRef = null;
            }

            // Held weakly so this listener does not keep the manager alive; the caller must keep
            // its own reference. A null manager behaves as if none were set.
            managerRef = new WeakReference<>( manager );
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Utils
        // ---------------------------------------------------------------------------------------------------------

        @Nullable
        public final DragDropManager getManger()
        {
            return managerRef == null ? null : managerRef.get();
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
    }
}
