package de.quadato.common.views.videocontainer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.GuardedBy;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.VideoContainer;
import de.quadato.common.types.camera.CamView;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A linear layout that tracks at most one CamView child. It can show a bitmap or drawable overlay,
 * drawn instead of the children.
 */
@Keep
@SuppressWarnings({ "WeakerAccess", "unused" })
public class DefaultVideoContainer extends LinearLayout implements VideoContainer {
	/** Holds an instance of {@link CamView} if any */
	private                        CamView                camView                  = null;
	/** Holds an instance of {@link WeakOnHierarchyChangeListener}, used below api-level 23 */
	private                        WeakOnHierarchyChangeListener
		hirarchylistener           = null;
	/** Caches the rect for bounds */
	private final                  Rect                   bounds                   = new Rect();
	/** An object used for locking {@link #overrideBitmap} */
	private final                  Object                 bitmapLock               = new Object();
	/** An object used for locking {@link #overrideDrawable} */
	private final                  Object                 drawableLock             = new Object();
	/** Holds the {@link Bitmap} to be drawn over camera feed */
	@GuardedBy("bitmapLock")
	private volatile               Bitmap                 overrideBitmap           = null;
	/** Holds the {@link Drawable} to be drawn over camera feed */
	@GuardedBy("drawableLock")
	private volatile               Drawable               overrideDrawable         = null;
	/** Indicates whether the underlying {@link View} is attached to a window */
	private                        boolean                isAttached               = false;
	private                        boolean                drawChildren             = true;

	// ------------------------------------------------- Private methods ------------------------------------------------
	/**
	 * Notifies the control that a {@link View} has been added;
	 * 
	 * @param view the added {@link View}
	 */
	private void attachOnViewAdded(final View view) {
		// Only CamView children are tracked. The latest one added becomes camView and receives
		// onAttach.
		if (view != null) {
			if (view instanceof CamView) {
				camView = (CamView)view;
				camView.onAttach();
			}
		}
	}

	/**
	 * Notifies the control that a {@link View} has been removed;
	 * 
	 * @param view the removed {@link View}
	 */
	private void detachOnViewRemoved(final View view) {
		if (view != null) {
			// The removed CamView gets onDetach before the reference is cleared.
			if (view instanceof CamView) {
				((CamView)view).onDetach();
				camView = null;
			}
		}
	}

	// --------------------------------------------------- Overrides ----------------------------------------------------
	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 */
	public DefaultVideoContainer(final Context context) {
		this(context, null);
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 */
	public DefaultVideoContainer(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 * @param defStyleAttr the default value for style
	 */
	public DefaultVideoContainer(final Context context,
			final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Any orientation other than horizontal or vertical falls back to vertical.
		if (getOrientation() != LinearLayout.HORIZONTAL && getOrientation() != LinearLayout.VERTICAL) {
			setOrientation(LinearLayout.VERTICAL);
		}
		// Below API level 23 the platform does not call onViewAdded or onViewRemoved, so a
		// hierarchy listener feeds the same callbacks. It occupies the single hierarchy-listener
		// slot of this ViewGroup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			hirarchylistener = new WeakOnHierarchyChangeListener(this);
			this.setOnHierarchyChangeListener(hirarchylistener);
		}
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 * @param defStyleAttr the default value for style
	 * @param defStyleRes the default value for resources
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DefaultVideoContainer(final Context context,
			final AttributeSet attrs,
			final int defStyleAttr,
			final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (getOrientation() != LinearLayout.HORIZONTAL && getOrientation() != LinearLayout.VERTICAL) {
			setOrientation(LinearLayout.VERTICAL);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			hirarchylistener = new WeakOnHierarchyChangeListener(this);
			this.setOnHierarchyChangeListener(hirarchylistener);
		}

		// Only this constructor turns off state saving for the container.
		setSaveEnabled(false);
		setSaveFromParentEnabled(false);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() {
		// Cleared before super, so isAttached() already reports false during the detach dispatch.
		isAttached = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Draws the children only while this {@link View} does not draw itself, i.e. while no overlay is set.
	 * 
	 * @see android.view.ViewGroup#drawChild(android.graphics.Canvas, android.view.View, long)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
		boolean result = false;
		try {
			// Children are drawn only while willNotDraw() is true. setOverlay turns it off while
			// an overlay exists, so the overlay replaces the children. Any error is logged and
			// reported as false.
			if (willNotDraw() && super.drawChild(canvas, child, drawingTime)) {
				result = true;
			}
		}
		catch (final Throwable ignored) {
			ignored.printStackTrace();
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Without an overlay this view draws nothing of its own.
		if (willNotDraw()) {
			return;
		}

		// The bounds rect is reused to avoid an allocation per frame.
		canvas.getClipBounds(bounds);
		// A drawable overlay takes precedence; the return inside the block also releases the lock.
		synchronized (drawableLock) {
			if (overrideDrawable != null) {
				overrideDrawable.setBounds(bounds);
				overrideDrawable.draw(canvas);
				return;
			}
		}

		synchronized (bitmapLock) {
			// A recycled bitmap is skipped rather than drawn.
			if (overrideBitmap != null && !overrideBitmap.isRecycled()) {
				canvas.drawBitmap(overrideBitmap, null, bounds, null);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#removeViewInLayout(android.view.View)
	 */
	@Override
	public void removeViewInLayout(final View view) {
		super.removeViewInLayout(view);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#removeAllViewsInLayout()
	 */
	@Override
	public synchronized void removeAllViewsInLayout() {
		// The reference is cleared before the children go. Clearing the overlay afterwards also
		// restores willNotDraw.
		camView = null;
		super.removeAllViewsInLayout();
		setOverlay((Bitmap)null);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		// The listener's weak reference is released, and the bitmap copy this container owns is
		// recycled.
		if (hirarchylistener != null) {
			hirarchylistener.dispose();
			hirarchylistener = null;
		}

		synchronized (bitmapLock) {
			try {
				if (overrideBitmap != null && !overrideBitmap.isRecycled()) {
					overrideBitmap.recycle();
					overrideBitmap = null;
				}
			}
			catch (final Throwable ignored) {
			}
		}

		super.finalize();
	}
	// ------------------------------------------------------ implementation of VideoContainer --------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#getCamView()
	 */
	@Override
	public CamView getCamView() {
		return camView;
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#isAttached()
	 */
	@Override
	public boolean isAttached() {
		return isAttached;
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(@NonNull final CamView view, @Nullable final ViewGroup.LayoutParams params) {
		Objects.requireNonNull(view, "view");

		// Only one CamView per container. Debuggable builds throw; other builds remove the
		// previous one first. The other addView overloads keep the same rule.
		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		// CamView is not itself a View, so the argument must also extend View to be added.
		if (view instanceof View) {
			addView((View)view, params);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView, int, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(@NonNull final CamView view, final int index, @Nullable final ViewGroup.LayoutParams params) {
		// Negative indices are rejected, including -1, which ViewGroup would treat as append.
		if (index < 0) {
			throw new IllegalArgumentException("index");
		}

		Objects.requireNonNull(view, "view");

		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		if (view instanceof View) {
			addView((View)view, index, params);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView)
	 */
	@Override
	public void addView(@NonNull final CamView view) {
		Objects.requireNonNull(view, "view");

		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		if (view instanceof View) {
			addView((View)view);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView, int)
	 */
	@Override
	public void addView(@NonNull final CamView view, final int index) {
		if (index < 0) {
			throw new IllegalArgumentException("index");
		}

		Objects.requireNonNull(view, "view");

		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		if (view instanceof View) {
			addView((View)view, index);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView, int, int, int)
	 */
	@Override
	public void addView(@NonNull final CamView view, final int index, final int width, final int height) {
		if (index < 0) {
			throw new IllegalArgumentException("index");
		}

		Objects.requireNonNull(view, "view");

		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		if (view instanceof View) {
			addView((View)view, index, new ViewGroup.LayoutParams(width, height));
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#addView(de.quadato.common.types.camera.CamView, int, int)
	 */
	@Override
	public void addView(@NonNull final CamView view, final int width, final int height) {
		Objects.requireNonNull(view, "view");

		if (camView != null) {
			if (ApplicationContextProvider.IsDebugable()) {
				throw new RuntimeException("Only one CamView per VideoContainer allowed");
			}
			else {
				removeView((View)camView);
				camView = null;
			}
		}

		if (view instanceof View) {
			addView((View)view, width, height);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#updateViewLayout(de.quadato.common.types.camera.CamView, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void updateViewLayout(@NonNull final CamView view, @NonNull final ViewGroup.LayoutParams params) {
		Objects.requireNonNull(view, "view");

		if (view instanceof View) {
			updateViewLayout((View)view, params);
		}else{
			throw new IllegalArgumentException("view does not inherit \"View\"");
		}
	}

	/**
	 * Using {@link Bitmap} to change e.g. overlay image in <i>online</i>/<i>offline</i> mode
	 * 
	 * @param bitmap - the {@link Bitmap} - may be null
	 */
	@Override
	public final void setOverlay(@Nullable final Bitmap bitmap) {
		// Clearing turns self-drawing off first, so drawChild shows the children again.
		if (bitmap == null) {
			setWillNotDraw(true);
		}

		synchronized (drawableLock) {
			// A bitmap overlay replaces any drawable overlay.
			overrideDrawable = null;
		}

		synchronized (bitmapLock) {
			try {
				// Any exception while recycling the previous bitmap is ignored; the field is
				// cleared regardless.
				if (!overrideBitmap.isRecycled()) {
					overrideBitmap.recycle();
				}
			}
			catch (final Throwable ignored) {
			}
			overrideBitmap = null;

			if (bitmap != null) {
				// A mutable copy is stored, so the container owns what it later recycles. The
				// caller's bitmap is never recycled here.
				overrideBitmap = bitmap.copy(bitmap.getConfig(), true);
			}
		}

		if (bitmap != null) {
			// Self-drawing is enabled only after the new bitmap is in place.
			setWillNotDraw(false);
		}
		invalidate();
	}

	/**
	 * Using {@link Drawable} to change e.g. overlay image in <i>online</i>/<i>offline</i> mode
	 * 
	 * @param drawable - the {@link Drawable} to be used as overlay image - may be null
	 */
	public final void setOverlay(@Nullable final Drawable drawable) {
		if (drawable == null) {
			setWillNotDraw(true);
		}

		// A drawable overlay replaces any bitmap overlay.
		synchronized (bitmapLock) {
			if (overrideBitmap != null) {
				try {
					if (!overrideBitmap.isRecycled()) {
						overrideBitmap.recycle();
					}
				}
				catch (final Throwable ignored) {
				}
				overrideBitmap = null;
			}
		}

		synchronized (drawableLock) {
			if (drawable == null) {
				overrideDrawable = null;
			}
			else {
				// mutate() keeps the tint-mode change from affecting other drawables that share
				// the same constant state.
				overrideDrawable = drawable.mutate();
				DrawableCompat.setTintMode(overrideDrawable, PorterDuff.Mode.SRC_OVER);
			}
		}

		if (drawable != null) {
			setWillNotDraw(false);
		}
		invalidate();
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#removeCamView(de.quadato.common.types.camera.CamView)
	 */
	@Override
	public void removeCamView(@NonNull final CamView view) {
		Objects.requireNonNull(view, "view");

		// Identity check: only the tracked CamView may be removed this way.
		if (camView != view) {
			throw new RuntimeException("This VideoContainer is not containing this CamView");
		}
		else {
			if (view instanceof View) {
				removeView((View)view);
			}else{
				throw new IllegalArgumentException("view does not inherit \"View\"");
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onViewAdded(android.view.View)
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onViewAdded(final View child) {
		// From API level 23 the platform calls this directly, and the hierarchy listener is not
		// installed.
		onChildAdded(child);
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#onChildAdded(android.view.View)
	 */
	@Override
	public void onChildAdded(final View child) {
		attachOnViewAdded(child);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onViewRemoved(android.view.View)
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onViewRemoved(final View child) {
		onChildRemoved(child);
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#onChildRemoved(android.view.View)
	 */
	@Override
	public void onChildRemoved(final View child) {
		detachOnViewRemoved(child);
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.VideoContainer#clear()
	 */
	@Override
	public void clear() {
		removeAllViewsInLayout();
	}

	// Holds the container weakly, so the listener does not keep it alive. Only events whose parent
	// is the container itself are forwarded.
	public static final class WeakOnHierarchyChangeListener extends DisposableClass implements OnHierarchyChangeListener {
		public WeakReference<DefaultVideoContainer> container;

		public WeakOnHierarchyChangeListener(final DefaultVideoContainer videoContainer) {
			container = new WeakReference<>(videoContainer);
		}

		@Override
		public void onChildViewAdded(final View parent, final View child) {
			if (container != null && container.get() != null) {
				final DefaultVideoContainer c = container.get();
				if (c.equals(parent)) {
					c.onChildAdded(child);
				}
			}
		}

		@Override
		public void onChildViewRemoved(final View parent, final View child) {
			if (container != null && container.get() != null) {
				final DefaultVideoContainer c = container.get();
				if (c.equals(parent)) {
					c.onChildRemoved(child);
				}
			}
		}

		/* (non-Javadoc)
		 * @see de.quadato.common.types.DisposableClass#dispose()
		 */
		@Override
		public void dispose() {
			// After dispose the reference is gone and later hierarchy events are ignored.
			if (container != null) {
				container.clear();
				container = null;
			}
			super.dispose();
		}
	}
}
