package de.quadato.common.dragdrop;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager for drag & drop used to coordinate the {@link DragController} and presenter while offering feedback methods to handle user interaction
 */
@SuppressWarnings( "unused" )
@Keep
public class DragDropManager
        implements Closeable
{
    // ---------------------------------------------------------------------------------------------------------
    // region Constructors
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param presenter
     *      the presenter that can track drag & drop state
     * @param feedbackListener
     *      listener instance for user interaction
     */
    public DragDropManager( final IDragDropPresenter presenter, final IFeedbackListener feedbackListener )
    {
        // The factory methods are overridable and run from this constructor, so an override runs
        // before the subclass's own field initializers; presenter is already assigned when both
        // run.
        this.presenter = presenter;
        this.dc = this.onCreateDragController( presenter );
        this.feedbackListener = this.onCreateFeedbackListener( feedbackListener );
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Methods
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Stops the running drag operation if any and disposes of any drag & drop objects owned by this instance.
     *
     * @throws IOException
     *      if any error occurs
     */
    @CallSuper
    @Override
    public void close() throws IOException
    {
        // getAndSet makes the body run at most once, whether called again, from finalize, or back
        // from InnerFeedbackListener.close, which itself calls this method.
        if( closed.getAndSet( true ) )
            return;

        if( dc == null )
            return;

        // The running drag is reported as failed before the controller and the presenter are
        // closed.
        cancelDrag();

        Closeable cls = dc;
        if( cls == null || !( cls instanceof Closeable ) )
            return;

        // Closing the controller closes its shadow builder and drops its source, target and
        // presenter references.
        cls.close();
        dc = null;

        final IDragDropPresenter p = presenter;
        // The presenter is closed only if it implements Closeable; the reference is dropped either
        // way.
        if( p != null && p instanceof Closeable )
        {
            cls = (Closeable)p;
            cls.close();
            presenter = null;
        }
        presenter = null;

        final IFeedbackListener fl = feedbackListener;
        // The default InnerFeedbackListener is Closeable; its close calls back into this method,
        // which then returns at once because closed is already set.
        if( fl != null && fl instanceof Closeable )
        {
            cls = (Closeable)fl;
            cls.close();
            feedbackListener = null;
        }
    }

    /**
     * Finalizer that calls {@link #close()}; just in case this manager was not manually disposed of previously.
     *
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /**
     * Try to cancel a running drag operation.
     *
     * @return Try any of following:<br/>
     *      <ul>
     *          <li><code>true</code> - the drag operation has been canceled</li>
     *          <li><code>false</code> - no canceling possible; maybe there was no running operation</li>
     *      </ul>
     */
    public final boolean cancelDrag()
    {
        // Only notifies: the source and the presenter get success false and the source view loses
        // its drag listener. dc.dragging and the platform drag itself are left untouched.
        if( dc.dragging )
        {
            dc.canceled = false;

            final IDragSource ds = dc.dragSource;
            if( ds != null )
                ds.onDropCompleted( dc.dropTarget, false );

            if( presenter != null )
                presenter.onDropCompleted( dc.dropTarget, false );

            if( dc.dragSource instanceof View )
                unregister( (View)dc.dragSource );

            return true;
        }

        return false;
    }

    /**
     * Getter.<br/>
     *
     * @return The underlying controller implementation or <code>null</code> when this manager has been disposed of.
     */
    @Nullable
    public DragController getController()
    {
        if( closed.get() )
            return null;

        return dc;
    }

    /**
     * Getter.
     *
     * @return Any of following:<br/>
     *          <ul>
     *              <li><code>null</code> - the manager has been disposed of</li>
     *              <li>{@link IFeedbackListener} implementation</li>
     *          </ul>
     */
    @Nullable
    public final IFeedbackListener getFeedbackListener()
    {
        if( closed.get() )
            return null;

        return feedbackListener;
    }

    /**
     * Getter.
     *
     * @return Any of following:<br/>
     *          <ul>
     *              <li><code>null</code> - the manager has been disposed of</li>
     *              <li>{@link IDragDropPresenter} implementation</li>
     *          </ul>
     */
    @Nullable
    public final IDragDropPresenter getPresenter()
    {
        if( closed.get() )
            return null;
        return presenter;
    }

    /**
     * Checks if a drag operation is running.
     *
     * @return Any of following:<br/>
     *          <ul>
     *              <li><code>true</code> - a drag operation is running</li>
     *              <li><code>false</code> - otherwise or the manager has been disposed of</li>
     *          </ul>
     */
    public final boolean isDragging()
    {
        if( closed.get() )
            return false;
        // Reads the controller flag, not presenter.isDragging().
        return dc.dragging;
    }

    /**
     * Tries to start a drag operation using underlying hosted views event.
     *
     * @param view
     *      the view that was touched for dragging
     *
     * @return Await any of following:<br/>
     *          <ul>
     *              <li><code>true</code> - the drag could be started</li>
     *              <li><code>false</code> - otherwise or the manager has been disposed of</li>
     *          </ul>
     */
    public final boolean startDrag( final View view )
    {
        if( closed.get() )
            return false;

        // The source view needs the controller as listener to receive its own STARTED event, which
        // is where source.onDragStarted runs.
        view.setOnDragListener( dc );

        return dc.startDrag( view );
    }

    /**
     * Tries to start a drag operation using underlying hosted views event.
     *
     * @param view
     *      the view that was touched for dragging
     * @param touchX
     *      the x-position that was touched
     * @param touchY
     *      the y-position that was touched
     *
     * @return Await any of following:<br/>
     *          <ul>
     *              <li><code>true</code> - the drag could be started</li>
     *              <li><code>false</code> - otherwise or the manager has been disposed of</li>
     *          </ul>
     */
    public final boolean startDrag( final View view, final int touchX, final int touchY )
    {
        if( closed.get() )
            return false;

        view.setOnDragListener( dc );

        return dc.startDrag( view, touchX, touchY );
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Overrideable Methods
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Makes the {@link #dc} controller.<br/>
     * In derived types, feel free to override.
     *
     * @param presenter
     *      the presenter to be used for the controller
     *
     * @return An implementation of {@link DragController}. By default, you will have an implementation of {@link DragController}.
     */
    public DragController onCreateDragController( final IDragDropPresenter presenter )
    {
        return new DragController( presenter );
    }

    /**
     * Creates the {@link IFeedbackListener} listener used.<br/>
     * Override this method to return your own listener that wraps the passed in {@link IFeedbackListener} one.<br/>
     * By default, an inner two-way instance ({@link InnerFeedbackListener}) is returned.
     *
     * @param feedbackListener
     *      the base listener
     *
     * @return See description
     */
    public IFeedbackListener onCreateFeedbackListener( IFeedbackListener feedbackListener )
    {
        return new InnerFeedbackListener( this, feedbackListener );
    }

    /**
     * Registers a view for drag & drop.
     *
     * @param view
     *      the view to register
     */
    public void register( final View view )
    {
        // Every target view must be registered this way; all views share the one controller as
        // listener.
        if( view != null )
            view.setOnDragListener( dc );
    }

    /**
     * Unregisters a view for drag & drop.
     *
     * @param view
     *      the view to unregister
     */
    public void unregister( final View view )
    {
        // Removes whatever drag listener the view has, including one not set by this manager.
        if( view != null )
            view.setOnDragListener( null );
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Properties
    // ---------------------------------------------------------------------------------------------------------

    private final AtomicBoolean closed = new AtomicBoolean( false );
    private IDragDropPresenter presenter;
    private IFeedbackListener feedbackListener;
    private DragController dc;

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Classes
    // ---------------------------------------------------------------------------------------------------------

    /**
     * A {@link IFeedbackListener} implementation that propagates feedback gestures but checks if drag & drop is enabled on the presenter.
     */
    public static final class InnerFeedbackListener
            implements IFeedbackListener,
                       Closeable
    {
        // ---------------------------------------------------------------------------------------------------------
        // region Constructors
        // ---------------------------------------------------------------------------------------------------------

        /**
         * Constructs the listener.
         *
         * @param listener
         *      the listener to wrap
         */
        public InnerFeedbackListener( final DragDropManager manager, final IFeedbackListener listener )
        {
            this.manager = manager;
            this.listener = listener;
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Methods
        // ---------------------------------------------------------------------------------------------------------

        @Override
        public void close() throws IOException
        {
            // Closes the wrapped listener, then the manager; the mutual calls end because the
            // manager's close returns early once closed.
            IFeedbackListener fl = listener;
            if( fl != null && fl instanceof Closeable )
            {
                ( (Closeable)fl ).close();
                listener = null;
            }

            DragDropManager ddm = manager;
            if( ddm != null )
            {
                ddm.close();
                manager = null;
            }
        }

        /**
         * Finalizer that calls {@link #close()}; just in case this listener was not manually disposed of previously.
         *
         * @throws Throwable
         */
        @Override
        public void finalize() throws Throwable
        {
            close();
            super.finalize();
        }

        @Override
        public void onClick( @NonNull final View v )
        {
            // After the manager is closed getPresenter returns null, so gestures are ignored just
            // as when drag & drop is disabled.
            final IDragDropPresenter p = manager == null ? null : manager.getPresenter();
            if( p == null || !p.isDragDropEnabled() )
                return;

            listener.onClick( v );
        }

        @Override
        public boolean onLongClick( @NonNull final View v )
        {
            final IDragDropPresenter p = manager == null ? null : manager.getPresenter();
            // Returning true consumes the long click, so the view's own handling does not run
            // while drag & drop is off.
            if( p == null || !p.isDragDropEnabled() )
                return true;

            return listener.onLongClick( v );
        }

        @Override
        public boolean onTouch( @NonNull final View v, @NonNull final MotionEvent event )
        {
            final IDragDropPresenter p = manager == null ? null : manager.getPresenter();
            // Same for touch: the event is consumed rather than passed on to the view.
            if( p == null || !p.isDragDropEnabled() )
                return true;

            return listener.onTouch( v, event );
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Properties
        // ---------------------------------------------------------------------------------------------------------

        public DragDropManager manager;
        public IFeedbackListener listener;

        // ---------------------------------------------------------------------------------------------------------
        // endregion
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
}
