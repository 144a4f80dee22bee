/*
 * A vertical layout tile that turns clicks and long clicks into tap and hold callbacks carrying
 * its sensor id, clips its drawing to rounded corners and can derive its height from its width by
 * a fixed ratio. While attached, an EventReceiver registered on the default EventBus forwards lock
 * and unlock dashboard events on the main thread to the dashboard listener. The receiver is
 * created on attach and disposed on detach. TileListener implements all four callback interfaces,
 * so setTileListener can install one object in every role. While attached, it holds a weak
 * reference to the container and re-checks its unlocked flag against the sticky
 * UnlockDashboardEvent.
 */
package de.quadato.lupusec.views.tilecontainer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.events.LockDashboardEvent;
import de.quadato.common.events.UnlockDashboardEvent;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class TileContainer extends androidx.appcompat.widget.LinearLayoutCompat
        implements View.OnLongClickListener, View.OnClickListener {
    public static final String className = TileContainer.class.getSimpleName();

    public abstract static class TileListener extends DisposableClass
            implements OnAttachedToWindowChangedListener, OnTapListener, OnHoldListener,
            View.OnLayoutChangeListener, OnDashboardListener {
        /**
         * True when the default bus holds a sticky UnlockDashboardEvent; captured at construction
         * and refreshed on every attach and detach so a change made while the tile was off screen
         * can be detected.
         */
        public boolean dashboardUnlocked = EventBus.getDefault().getStickyEvent(UnlockDashboardEvent.class) != null;
        /**
         * A weak reference, so the listener does not keep the view alive; set on attach and
         * cleared and nulled on detach.
         */
        public WeakReference<TileContainer> containerRef;

        /**
         * Lets code holding only the listener fire its own onHold for the current container;
         * nothing happens before attach, after detach or once the view has been collected.
         */
        public void dispatchOnHold() {
            final TileContainer container = getTileContainer();
            if (container != null) {
                onHold(container, getSensorId());
            }
        }

        public void dispatchOnTap() {
            final TileContainer container = getTileContainer();
            if (container != null) {
                onTap(container, getSensorId());
            }
        }

        @Nullable
        public String getSensorId() {
            final TileContainer container = getTileContainer();
            return container == null ? null : container.getSensorId();
        }

        /**
         * Subclasses must call super, because this keeps containerRef, the layout-change
         * registration and the unlocked flag in step with attachment.
         */
        @Override
        @CallSuper
        public void onAttachedChanged(@NonNull final TileContainer container, final boolean attached) {
            if (attached) {
                containerRef = new WeakReference<>(container);
                container.addOnLayoutChangeListener(this);
                final boolean dashboardNewlyUnlocked;
                // The sticky state is read once in the condition, and a callback fires only when
                // it differs from the stored flag: stored false with the sticky event now present
                // sets the flag and calls onDashboardUnlocked.
                if ((dashboardNewlyUnlocked = EventBus.getDefault().getStickyEvent(UnlockDashboardEvent.class) != null) != dashboardUnlocked) {
                    dashboardUnlocked = dashboardNewlyUnlocked;
                    if (dashboardUnlocked) {
                        onDashboardUnlocked(container);
                    } else {
                        onDashboardLocked(container);
                    }
                }
            } else {
                container.removeOnLayoutChangeListener(this);
                // On detach the flag is reset to the current sticky state, so the next attach
                // compares against the state at detach time rather than an older one.
                dashboardUnlocked = EventBus.getDefault().getStickyEvent(UnlockDashboardEvent.class) != null;
                if (containerRef != null) {
                    containerRef.clear();
                    containerRef = null;
                }
            }
        }

        @Override
        public void onHold(@NonNull final TileContainer container, final String sensorId) {}

        @Override
        @CallSuper
        public void onDashboardLocked(@NonNull final TileContainer container) {
            if (container.getTag() instanceof CellConfig) {
                ((CellConfig)container.getTag()).notifyPropertyChanged(BR.dashboardUnlocked);
            }
        }

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {

        }

        @Override
        public void onTap(@NonNull final TileContainer container, final String sensorId) {}

        @Override
        @CallSuper
        public void onDashboardUnlocked(@NonNull final TileContainer container) {
            if (container.getTag() instanceof CellConfig) {
                ((CellConfig)container.getTag()).notifyPropertyChanged(BR.dashboardUnlocked);
            }
        }

        @Nullable
        public final TileContainer getTileContainer() {
            return containerRef == null ? null : containerRef.get();
        }
    }

    /**
     * The bus subscriber owned by a container; the container comes from getReference, and an event
     * is forwarded only when both the container and a listener are present.
     */
    public static class EventReceiver extends DisposableCallback<TileContainer> {
        public OnDashboardListener dashboardListener;

        public EventReceiver(final TileContainer tileContainer) {
            super(tileContainer);
        }

        @Override
        public void dispose() {
            // Clearing the listener first means any event handled afterwards fails the null check
            // and is dropped.
            dashboardListener = null;
            super.dispose();
        }

        /**
         * ThreadMode.MAIN runs both handlers on the main thread, so listeners may touch views
         * directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleLockDashboardEvent(@NonNull final LockDashboardEvent event) {
            final TileContainer container = getReference();
            if (container != null && dashboardListener != null) {
                dashboardListener.onDashboardLocked(container);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUnlockDashboardEvent(@NonNull final UnlockDashboardEvent event) {
            final TileContainer container = getReference();
            if (container != null && dashboardListener != null) {
                dashboardListener.onDashboardUnlocked(container);
            }
        }

        public void setDashboardListener(@Nullable final OnDashboardListener dashboardListener) { this.dashboardListener = dashboardListener; }
    }

    /**
     * Event time of the last MotionEvent seen by dispatchTouchEvent, used to detect the same event
     * time arriving twice in a row.
     */
    public final AtomicLong lastEventTime = new AtomicLong(0);
    public EventReceiver eventReceiver;

    public OnTapListener tapListener;
    /**
     * Used when a spec is UNSPECIFIED or AT_MOST; with UNSPECIFIED the size stays at MAX_VALUE
     * unless a caller has set it.
     */
    public int desiredWidth = Integer.MAX_VALUE;
    public int desiredHeight = Integer.MAX_VALUE;
    public String sensorId;
    /**
     * Width divided by height for aspect sizing: a width of 440 px gives round(440 / 1.2571429) =
     * 350 px.
     */
    public float aspect = 1.2571429F;
    public boolean aspectEnabled = false;
    public OnHoldListener holdListener;
    public OnAttachedToWindowChangedListener attachedListener;
    public OnDashboardListener dashboardListener;
    public final Path clipPath = new Path();
    /**
     * The starting values are never used, since onDraw overwrites the rect from the canvas clip
     * before building the path.
     */
    public final RectF clipRect = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    public final int cornerRadius;

    public TileContainer(final Context context) { this(context, null); }

    public TileContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setPadding(0, 0, 0, 0);
        setOrientation(LinearLayoutCompat.VERTICAL);
        cornerRadius = ViewUtil.DpToPx(context, 8f);
        // Lets onDraw, which applies the rounded clip, run for this ViewGroup.
        setWillNotDraw(false);
        setClickable(true);

        // The view is its own click and long-click listener, so both gestures are routed through
        // isEnabled() checks into the tap and hold dispatchers.
        setOnClickListener(this);

        setLongClickable(true);
        setOnLongClickListener(this);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TileContainer);
        Drawable drawable = null;
        try {
            // keepAspect enables aspect sizing and defaults to true. android:background is optional.
            // A read failure is printed and these defaults are kept. The array is
            // always recycled.
            aspectEnabled = attributes.getBoolean(R.styleable.TileContainer_keepAspect, true);
            drawable = attributes.getDrawable(R.styleable.TileContainer_android_background);
        } catch (final Throwable t) {
            t.printStackTrace();
        } finally {
            attributes.recycle();
        }

        // Children are offered focus before the tile itself.
        setDescendantFocusability(LinearLayoutCompat.FOCUS_AFTER_DESCENDANTS);

        // Used when no android:background was given; requireNonNull fails construction at once if
        // the resource cannot be loaded.
        @SuppressLint("RestrictedApi") Drawable defaultBackground = AppCompatResources.getDrawable(context, R.drawable.view_background_no_padding);
        Objects.requireNonNull(defaultBackground);
        setBackground(MiscUtil.GetValueOrDefault(drawable, defaultBackground));
    }

    public String getSensorId() { return sensorId; }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // getAndSet records this event's time and returns the previous one; an equal time (1000
        // then 1000) sends the event straight to this view's onTouchEvent instead of dispatching
        // it to children.
        final long previous = lastEventTime.getAndSet(ev.getEventTime());
        if (previous == ev.getEventTime()) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is made on each attach, because detach disposes and nulls it, and it
        // takes the listener stored by setOnDashboardListener.
        if (eventReceiver == null) {
            eventReceiver = new EventReceiver(this);
            eventReceiver.setDashboardListener(dashboardListener);
        }
        if (attachedListener != null) {
            attachedListener.onAttachedChanged(this, true);
        }
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(eventReceiver)) {
            EventBus.getDefault().register(eventReceiver);
        }
    }

    @Override
    public void onClick(final View v) {
        if (isEnabled()) {
            dispatchTapAction();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering comes first, so no bus event reaches the receiver while the listeners are
        // torn down.
        if (EventBus.getDefault().isRegistered(eventReceiver)) {
            EventBus.getDefault().unregister(eventReceiver);
        }
        eventReceiver.setDashboardListener(null);
        if (attachedListener != null) {
            attachedListener.onAttachedChanged(this, false);
        }
        if (eventReceiver != null) {
            eventReceiver.dispose();
            eventReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(final Canvas canvas) {
        // Only while getClipChildren() is true: the current clip bounds are rounded by
        // cornerRadius on each draw, so the path always matches the present size.
        if (getClipChildren()) {
            clipRect.set(canvas.getClipBounds());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l,t,r,b);
        // Requests a redraw after every layout pass, so the rounded clip is rebuilt for the new
        // bounds.
        invalidate();
    }

    @Override
    @CallSuper
    public boolean onLongClick(final View v) {
        // Returning true consumes the long click, so no click follows; a disabled tile returns
        // false and fires nothing.
        if (isEnabled()) {
            dispatchHoldAction();
            return true;
        }
        return false;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super runs first so the children get measured; the tile's own size is then replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = desiredWidth;
        int height = desiredHeight;
        // EXACTLY takes the spec size, AT_MOST caps desiredWidth at it, and UNSPECIFIED keeps
        // desiredWidth.
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, wSize);
        }
        // With aspect sizing the height spec is ignored and the result is stored in desiredHeight:
        // an EXACTLY width of 440 gives 350 whatever the parent asked for.
        if (aspectEnabled) {
            height = Math.round(width / aspect);
            desiredHeight = height;
        } else {
            if (hMode == MeasureSpec.EXACTLY) {
                height = hSize;
            } else if (hMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, hSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setOnAttachedToWindowChangedListener(final OnAttachedToWindowChangedListener attachedListener) {
        // While attached, the old listener is told of a detach and the new one of an attach.
        if (isAttachedToWindow() && this.attachedListener != null) {
            this.attachedListener.onAttachedChanged(this, false);
        }
        this.attachedListener = attachedListener;
        if (isAttachedToWindow() && attachedListener != null) {
            attachedListener.onAttachedChanged(this, true);
        }
    }

    /**
     * While attached, the live receiver is updated at once; otherwise the stored value is handed
     * over on the next attach.
     */
    public void setOnDashboardListener(@Nullable final OnDashboardListener dashboardListener) {
        this.dashboardListener = dashboardListener;
        if (eventReceiver != null) {
            eventReceiver.setDashboardListener(dashboardListener);
        }
    }

    public void setOnHoldListener(final @Nullable OnHoldListener holdListener) {
        this.holdListener = holdListener;
    }

    public void setOnTapListener(final @Nullable OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setSensorId(final String sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * The attach listener is set before the dashboard listener, so an already attached tile has
     * containerRef set on the listener before it can receive dashboard events.
     */
    public void setTileListener(@Nullable final TileListener tileListener) {
        setOnTapListener(tileListener);
        setOnHoldListener(tileListener);
        setOnAttachedToWindowChangedListener(tileListener);
        setOnDashboardListener(tileListener);
    }

    @CallSuper
    public void dispatchHoldAction() {
        // The sensor id passed on is null until setSensorId has been called.
        if (holdListener != null) {
            holdListener.onHold(this, sensorId);
        }
    }

    @CallSuper
    public void dispatchTapAction() {
        if (tapListener != null) {
            tapListener.onTap(this, sensorId);
        }
    }

    public interface OnAttachedToWindowChangedListener { void onAttachedChanged(@NonNull final TileContainer container, final boolean attached); }

    /**
     * Called from the EventReceiver on the main thread for each lock or unlock event while the
     * tile is attached.
     */
    public interface OnDashboardListener {
        void onDashboardLocked(@NonNull final TileContainer container);
        void onDashboardUnlocked(@NonNull final TileContainer container);
    }

    public interface OnHoldListener { void onHold(@NonNull final TileContainer container, final String sensorId); }

    public interface OnTapListener { void onTap(@NonNull final TileContainer container, final String sensorId); }
}
