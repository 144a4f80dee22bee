package de.quadato.common.dragdrop;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * DragController is the class that coordinates sources and targets. Most clients will not
 * use this directly, they will deal with {@link DragDropManager}
 */
@SuppressWarnings( "unused" )
@Keep
public class DragController implements View.OnDragListener,
                                       Closeable
{
    // ---------------------------------------------------------------------------------------------------------
    // region Constructors
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Constructs the controller. <em>Be aware that the presenter will not be disposed of automatically.</em>
     *
     * @param presenter
     *      the presenter to handle state changes automatically
     */
    public DragController( @NonNull final IDragDropPresenter presenter )
    {
        this.presenter = presenter;
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Methods
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Stops the {@link DragController} from being used.
     */
    @CallSuper
    @Override
    public void close() throws IOException
    {
        // Only this class's own builder is Closeable; the plain platform builder made by
        // startDrag(View) is left as it is.
        View.DragShadowBuilder view = this.shadowView;
        if( view instanceof Closeable )
            ( (Closeable)view ).close();

        // After close the presenter is null, so onDrag treats drag & drop as enabled and skips
        // presenter callbacks.
        this.dragSource = null;
        this.dropTarget = null;
        this.presenter = null;
    }

    /**
     * Processes the supplied event.<br/>
     * <br/>
     * Might detect a drag operation and notify the drag source/drop target, if one is registered.
     *
     * @param v
     *      the view the event has been reported by
     * @param event
     *      the event to be processed
     *
     * @return Try any of following:<br/>
     *      <ul>
     *          <li><code>true</code> - the event has been processed successfully</li>
     *          <li><code>false</code> - the event has not been processed</li>
     *      </ul>
     */
    @Override
    public boolean onDrag( final View v, final DragEvent event )
    {
        // A set canceled flag swallows exactly one event, whichever view reports it, and is
        // cleared by doing so.
        if( canceled )
        {
            canceled = false;
            return false;
        }

        // Without a presenter, drag & drop counts as enabled.
        if( presenter != null && !presenter.isDragDropEnabled() )
            return false;

        boolean handled = false;
        IDragSource source;
        boolean isSource;

        IDropTarget target;
        boolean isTarget;

        // The view may implement either, both or neither interface; a failed cast only marks that
        // role as absent.
        try
        {
            source = (IDragSource) v;
            isSource = true;
        }
        catch( final ClassCastException e )
        {
            isSource = false;
            source = null;
        }

        try
        {
            target = (IDropTarget) v;
            isTarget = true;
        }
        catch( final ClassCastException e )
        {
            isTarget = false;
            target = null;
        }

        final int action = event.getAction();
        switch( action )
        {
            case DragEvent.ACTION_DRAG_ENTERED:                             // A target is drag-entered
            {
                if( isTarget )
                {
                    // Targets are told about the source recorded by startDrag, not the reporting
                    // view; it is null for a drag not started through this controller.
                    target.onDragEnter( dragSource );

                    // Remembers the last entered target; the drop and end callbacks read it.
                    dropTarget = target;
                    handled = true;
                }
            }
            break;

            case DragEvent.ACTION_DRAG_EXITED:                              // A target is drag-exited
            {
                if( isTarget )
                {
                    dropTarget = null;

                    target.onDragExit( dragSource );

                    handled = true;
                }
            }
            break;

            case DragEvent.ACTION_DRAG_STARTED:                             // A drag gets started
            {
                // ACTION_DRAG_STARTED reaches every view that has this listener, so the dragging
                // flag makes the dropSuccess reset and presenter.onDragStarted run once per drag,
                // on the first delivery.
                if( !dragging )
                {
                    dragging = true;
                    dropSuccess = false;

                    if( presenter != null )
                        presenter.onDragStarted( dragSource );
                }

                if( isSource )
                {
                    // Only the view that is the same object as dragSource gets
                    // source.onDragStarted; any other source view takes part only if it is also a
                    // target that accepts the drop. Returning false here makes the platform stop
                    // sending this view further events of this drag.
                    if( source != dragSource )
                    {
                        if( isTarget && target.allowDrop( dragSource ) )
                            handled = true;
                    }
                    else
                    {
                        if( !source.allowDrag() )
                            handled = false;
                        else
                        {
                            source.onDragStarted();
                            handled = true;
                        }
                    }
                }
                else if( isTarget )
                    handled = target.allowDrop( dragSource );
            }
            break;

            case DragEvent.ACTION_DROP:                                     // A target gets something dropped onto it
            {
                if( isTarget )
                {
                    if( target.allowDrop( dragSource ) )
                    {
                        // The hook gets the target recorded at the last enter, before dropTarget
                        // is switched to the view that received the drop.
                        onDrop( dragSource, dropTarget, presenter );

                        target.onDrop( dragSource );

                        dropTarget = target;
                        dropSuccess = true;
                    }
                    // A target view always reports the drop as handled, even when allowDrop
                    // refused it; dropSuccess, not this return value, carries the outcome to the
                    // completion callbacks.
                    handled = true;
                }
            }
            break;

            case DragEvent.ACTION_DRAG_ENDED:                               // A drag operation got finished (drop successful or not)
            {
                // ACTION_DRAG_ENDED also reaches every listening view; only the first delivery
                // while dragging runs the hook and the completion callbacks, in the order hook,
                // source, presenter.
                if( dragging )
                {
                    handled = true;
                    onDragEnded( dragSource, dropTarget, presenter );

                    if( dragSource != null )
                        dragSource.onDropCompleted( dropTarget, dropSuccess );

                    if( presenter != null )
                        presenter.onDropCompleted( dropTarget, dropSuccess );
                }

                // The reset runs on every ENDED delivery, so later deliveries find dragging false
                // and do nothing else.
                dragging = false;
                dragSource = null;
                dropTarget = null;
            }
            break;
        }

        return handled;
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region DragEvent Listeners
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Gets invoked when a drag & drop occurs and the drop target is valid.
     *
     * @param dragSource
     *      the source
     * @param dropTarget
     *      the target
     */
    public void onDrop( final IDragSource dragSource,
                        final IDropTarget dropTarget,
                        final IDragDropPresenter presenter )
    {
        // nothing to do by default
    }

    /**
     * Gets invoked when a drag & drop operation ends.
     *
     * @param dragSource
     *          the source
     * @param dropTarget
     *          the target
     */
    public void onDragEnded( final IDragSource dragSource,
                             final IDropTarget dropTarget,
                             final IDragDropPresenter presenter )
    {
        // nothing to do by default
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Types
    // ---------------------------------------------------------------------------------------------------------

    /**
     * {@link View.DragShadowBuilder} implementation that is aware of an actual touch position
     */
    public static class DragShadowBuilder
            extends View.DragShadowBuilder
            implements Closeable
    {
        // ---------------------------------------------------------------------------------------------------------
        // region Constructors
        // ---------------------------------------------------------------------------------------------------------

        /**
         * Constructor that receives the view that will be draw on screen for the drag shadow.
         */
        public DragShadowBuilder( final View view )
        {
            super( view );

            // Captured once in the view's own coordinates at construction; later layout changes are
            // not followed. These bounds are the destination rectangle for the shadow bitmap.
            this.bounds.set( 0, 0, view.getWidth(), view.getHeight() );
        }

        /**
         * Constructs the drag shadow builder object
         *
         * @param view
         *      the view that will be draw on screen for the drag shadow
         * @param touchPointX
         *      the x-position touched
         * @param touchPointY
         *      the y-position touched
         */
        public DragShadowBuilder( final View view,
                                  final int touchPointX,
                                  final int touchPointY )
        {
            this( view );

            // Negative coordinates are clamped to 0, for example (-5, 12) becomes (0, 12); there
            // is no upper bound.
            setTouchPoint( Math.max( touchPointX, 0 ), Math.max( touchPointY, 0 ) );
        }

        /**
         * Constructs the drag shadow builder object
         *
         * @param view
         *      the view that will be draw on screen for the drag shadow
         * @param touchPointX
         *      the x-position touched
         * @param touchPointY
         *      the y-position touched
         * @param shadowBitmap
         *      an optional bitmap to draw as shadow
         */
        public DragShadowBuilder( final View view,
                                  final int touchPointX,
                                  final int touchPointY,
                                  @Nullable final Bitmap shadowBitmap )
        {
            this( view, touchPointX, touchPointY );

            setShadowBitmap( shadowBitmap );

            try
            {
                // The dragged view itself gets a fully transparent background, which stays after
                // the drag; any failure here is ignored.
                getView().setBackgroundColor( 0x00FFFFFF );
            }
            catch( final Exception e )
            {
            }
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Methods
        // ---------------------------------------------------------------------------------------------------------

        /**
         * Releases the shadowed view reference and recycles the shadow bitmap, if any.
         *
         * @throws IOException
         */
        @Override
        public void close() throws IOException
        {
            // ----------------------------------------------------------------------------------------
            // clear out the actual shadowed view if on a pre-Android Q platform
            // ----------------------------------------------------------------------------------------
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q )
            {
                // getDeclaredField does not search superclasses, so the platform class that
                // declares mView is passed, not this subclass. Only done below Android Q; a
                // missing or inaccessible field yields null and is skipped.
                final WeakReference<View> wrefView = getFieldValue( this, View.DragShadowBuilder.class, "mView", null );
                if( wrefView != null )
                    wrefView.clear();
            }

            // The builder recycles a bitmap handed to setShadowBitmap, so the caller must not use
            // that bitmap after close.
            Bitmap bmp = this.shadowBitmap;
            if( bmp != null && !bmp.isRecycled() )
                bmp.recycle();
            this.shadowBitmap = null;
        }

        /**
         * Finalizer that calls {@link #close()}; just in case the shadow view was not manually disposed of previously.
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
         * Sets the actual touch point.
         *
         * @param touchPointX
         *      the X touch point position
         * @param touchPointY
         *      the Y touch point position
         */
        public void setTouchPoint( final int touchPointX,
                                   final int touchPointY )
        {
            // Reuses the existing Point instead of allocating a new one.
            if( touchPoint != null )
                touchPoint.set( touchPointX, touchPointY );
            else
                touchPoint = new Point( touchPointX, touchPointY );
        }

        /**
         * Sets the optional shadow bitmap to draw
         *
         * @param bitmap
         *      the bitmap to draw, or <code>null</code> if no bitmap shall be drawn
         */
        public void setShadowBitmap( @Nullable final Bitmap bitmap )
        {
            shadowBitmap = bitmap;
        }

        @Override
        public void onDrawShadow( final Canvas canvas )
        {
            // The platform draws the view first; the bitmap is then drawn over it, scaled into
            // bounds.
            super.onDrawShadow( canvas );

            final Bitmap bmp = this.shadowBitmap;
            if( bmp != null && !bmp.isRecycled() )
                canvas.drawBitmap( bmp, null, bounds, null );
        }

        @Override
        public void onProvideShadowMetrics( final Point outShadowSize,
                                            final Point outShadowCenter )
        {
            // The platform sets the shadow size to the view size and the center to its middle;
            // replacing only the center keeps the finger at its grab offset. Example: a 200x100
            // view touched at (30, 40) gets center (30, 40) instead of (100, 50). Without a touch
            // point the platform center stays.
            super.onProvideShadowMetrics( outShadowSize, outShadowCenter );

            if( touchPoint == null )
                return;

            outShadowCenter.set( touchPoint.x, touchPoint.y );
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Properties
        // ---------------------------------------------------------------------------------------------------------

        public final Rect bounds = new Rect();
        public Bitmap shadowBitmap = null;
        public Point touchPoint = null;

        // ---------------------------------------------------------------------------------------------------------
        // endregion
        // region Utils
        // ---------------------------------------------------------------------------------------------------------

        @Nullable
        public static Field findDeclaredField( @Nullable final Class<?> clazz,
                                               @Nullable final String fieldName )
        {
            // A null class or an empty name returns null without any reflection.
            if( clazz == null || TextUtils.isEmpty( fieldName ) )
                return null;

            Field f = null;

            try
            {
                f = clazz.getDeclaredField( fieldName );
                if( !f.isAccessible() )
                    f.setAccessible( true );
            }
            catch( final SecurityException | NoSuchFieldException e )
            {
                e.printStackTrace();
                return null;
            }

            return f;
        }

        @Nullable
        @SuppressWarnings( "unchecked" )
        public static < R, T, E extends T > R getFieldValue( @Nullable final E instance,
                                                              @Nullable final Class<T> clazz,
                                                              @Nullable final String fieldName,
                                                              @Nullable final R defaultValue )
        {
            final Field f = findDeclaredField( clazz, fieldName );
            if( f == null )
                return defaultValue;

            try
            {
                if( !f.isAccessible() )
                    f.setAccessible( true );

                // The cast to R is unchecked, so a wrong R fails at the caller's assignment, not
                // here. Any failure of get, such as a null instance for an instance field, returns
                // defaultValue.
                return (R)f.get( instance );
            }
            catch( final Exception ignored )
            {
            }

            return defaultValue;
        }

        // ---------------------------------------------------------------------------------------------------------
        // endregion
    }

    /**
     * Starts a drag operation if the source allows it
     *
     * @param v
     *      the view
     *
     * @return Try any of following:<br/>
     *      <ul>
     *          <li><code>true</code> - the drag successfully started</li>
     *          <li><code>false</code> - the drag has not been started</li>
     *      </ul>
     */
    public final boolean startDrag( final View v )
    {
        IDragSource source;
        boolean isSource;

        try
        {
            source = (IDragSource) v;
            isSource = true;
        }
        catch( final ClassCastException e )
        {
            isSource = false;
            source = null;
        }

        if( !isSource )
            return false;

        if( !source.allowDrag() )
            return false;

        // State is reset before View.startDrag so the events of the new drag see the new source,
        // no entered target and dragging false, which lets STARTED notify the presenter.
        dragging = false;
        dropSuccess = false;
        dragSource = source;
        dropTarget = null;

        final ClipData shadowData = source.getClipDataForDragDrop();
        // A plain platform builder: the shadow is the view centred, and close() has nothing to
        // release for it.
        shadowView = new View.DragShadowBuilder( v );
        // Flags 0 keeps the drag inside this application's windows, and no local state is passed.
        // The platform result is not checked, so true only means the source allowed the drag.
        v.startDrag(shadowData, shadowView, null, 0);

        return true;
    }

    /**
     * Starts a drag operation if the source allows it
     *
     * @param v
     *      the view
     * @param touchPointX
     *      the x-position touched
     * @param touchPointY
     *      the y-position touched
     *
     * @return Try any of following:<br/>
     *      <ul>
     *          <li><code>true</code> - the drag successfully started</li>
     *          <li><code>false</code> - the drag has not been started</li>
     *      </ul>
     */
    public final boolean startDrag( final View v,
                                    final int touchPointX,
                                    final int touchPointY )
    {
        IDragSource source;
        boolean isSource;

        try
        {
            source = (IDragSource) v;
            isSource = true;
        }
        catch( final ClassCastException e )
        {
            isSource = false;
            source = null;
        }

        if( !isSource )
            return false;

        if( !source.allowDrag() )
            return false;

        dragging = false;
        dropSuccess = false;
        dragSource = source;
        dropTarget = null;

        final ClipData shadowData = source.getClipDataForDragDrop();
        // The previous builder is closed first, which recycles its bitmap; an IOException from it
        // is ignored.
        if( shadowView != null )
        {
            try
            {
                if( shadowView instanceof Closeable )
                    ( (Closeable)shadowView ).close();
            }
            catch( final IOException e )
            {
            }
            shadowView = null;
        }
        // No bitmap, so only the view is drawn; this constructor still makes the view's background
        // transparent.
        shadowView = new DragShadowBuilder( v, touchPointX, touchPointY, null );
        v.startDrag(shadowData, shadowView, null, 0);

        return true;
    }

    /**
     * Getter.
     *
     * @return the drag drop presenter
     */
    @NonNull
    public final IDragDropPresenter getPresenter()
    {
        return presenter;
    }

    // ---------------------------------------------------------------------------------------------------------
    // endregion
    // region Properties
    // ---------------------------------------------------------------------------------------------------------

    /**
     * The drop target.
     */
    public IDropTarget dropTarget;

    /**
     * The drop source.
     */
    public IDragSource dragSource;

    /**
     * <code>true</code> to cancel the next drag operation.
     */
    public boolean canceled;

    /**
     * <code>true</code> while dragging is active.
     */
    public boolean dragging;

    /**
     * <code>true</code> if drop succeeded.
     */
    public boolean dropSuccess;

    /**
     * The current drag drop presenter.
     */
    private IDragDropPresenter presenter;

    /**
     * Current-built drag shadow.
     */
    private View.DragShadowBuilder shadowView;

    // ---------------------------------------------------------------------------------------------------------
    // endregion
}
