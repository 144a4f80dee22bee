/*
 * Wraps content in a RelativeLayout that can cover it with an overlay holding a centered
 * indeterminate ProgressBar. initialize builds the overlay and reads XML attributes; onMeasure
 * then adds the overlay as a child on the first measure pass, and onLayout keeps it sized to this
 * layout. setBusy toggles overlay visibility together with the clickable and focusable state. The
 * touch overrides swallow events while busy when blockTouchEvents is set.
 */
package de.quadato.common.views.busylayout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.R;
import de.quadato.common.util.ViewUtil;

public class BusyLayout extends RelativeLayout {
	public boolean busy = false;
	public boolean blockTouchEvents = false;
	public boolean forceBlockTouchEvents = false;
	public float scale = 1f;
	/**
	 * Created in initialize but only added as a child in onMeasure, so before the first measure it
	 * has no parent.
	 */
	public RelativeLayout overlay;
	public ProgressBar progressBar;
	/**
	 * Indicator edge in pixels at scale 1, converted from 48 dp; the displayed size is this value
	 * times scale.
	 */
	public int indicatorSize;
	public LayoutParams progressParams;
	public LayoutParams overlayParams;

	public boolean isBusy() {
		return busy;
	}

	public boolean getBlockTouchEvents(){
		return blockTouchEvents;
	}

	public void setBlockTouchEvents(boolean block){
		blockTouchEvents = block;
	}

	public boolean getForceBlockTouchEvents(){
		return forceBlockTouchEvents;
	}

	public void setForceBlockTouchEvents(boolean block){
		forceBlockTouchEvents = block;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true here consumes the event before any child sees it, including the children
		// under the overlay.
		if((busy && blockTouchEvents)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
		overlay = new RelativeLayout(context);
		progressBar = new ProgressBar(context);
		// SDK 21 and below tint a mutated indeterminate drawable with the accent color using
		// SRC_IN.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			Drawable mDrawable = progressBar.getIndeterminateDrawable();
			mDrawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
			progressBar.setIndeterminateDrawable(mDrawable);
		}
		indicatorSize = ViewUtil.DpToPx(getContext(), 48);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BusyLayout);
		try {
			// The field is set directly, so an initial busy state does not change clickable or
			// focusable; only the overlay visibility below follows it.
			busy = a.getBoolean(R.styleable.BusyLayout_isBusy, false);
			scale = a.getFloat(R.styleable.BusyLayout_scale, 1f);
			setEnabled(a.getBoolean(R.styleable.BusyLayout_android_enabled, isEnabled()));
			setBlockTouchEvents(a.getBoolean(R.styleable.BusyLayout_blockTouchEvents, false));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			a.recycle();
		}
		// E.g. with indicatorSize 144 px and scale 0.5, the bar is round(72.0) = 72 px square.
		int size = Math.round(indicatorSize * scale);
		progressBar.setIndeterminate(true);
		progressParams = new LayoutParams(size, size);
		progressParams.addRule(CENTER_IN_PARENT, TRUE);
		overlay.setVisibility(busy ? View.VISIBLE : View.GONE);
		overlay.addView(progressBar, progressParams);
		// This is an initial size only; onMeasure overwrites width and height with the measured
		// size before adding the overlay.
		overlayParams = new LayoutParams(size, size);
	}

	@BindingAdapter("isBusy")
	public static void SetBusy(BusyLayout v, boolean busy) {
		if(v != null){
			v.setBusy(busy);
		}
	}

	@UiThread
	public void setBusy(boolean value) {
		setBusy(value, false);
	}

	@UiThread
	public void setBusy(boolean value, boolean keepClickEnabled) {
		// Equal values return early, so repeated calls leave the clickable and focus state
		// untouched.
		if (value != busy) {
			busy = value;
			if(overlay != null)overlay.setVisibility(busy ? View.VISIBLE : View.GONE);
			// Clickable while busy so that this layout consumes clicks itself; keepClickEnabled
			// leaves the clickable flag as it is, while focusability still follows busy.
			if(!keepClickEnabled)setClickable(busy);
			setFocusable(busy);
			setFocusableInTouchMode(busy);
		}
	}

	@UiThread
	public void setScale(float value){
		scale = value;
		// The bar is resized right away, whether or not the view is attached and laid out yet.
		if (progressBar != null) {
			int size = Math.round(indicatorSize * scale);
			progressParams.height = size;
			progressParams.width = size;
			progressBar.setLayoutParams(progressParams);
			// Layout is only requested while the overlay is shown; a hidden overlay takes the new
			// params whenever it is next laid out.
			if(busy)requestLayout();
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// Only on a size or position change is the overlay resized to the full bounds, e.g. left
		// 0, right 300, top 0, bottom 500 gives 300×500.
		if(changed && overlay != null){
			LayoutParams lp = (LayoutParams)overlay.getLayoutParams();
			if(lp != null) {
				lp.width = r - l;
				lp.height = b - t;
				overlay.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		// the overlay is attached lazily on the first measure pass, sized to this layout
		if (overlay.getParent() == null) {
			overlayParams.width = getMeasuredWidth();
			overlayParams.height = getMeasuredHeight();
			overlay.setVisibility(busy ? View.VISIBLE : View.GONE);
			addView(overlay, overlayParams);
		}
	}

	public BusyLayout(Context context) {
		this(context, null);
	}

	public BusyLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BusyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	@TargetApi(21)
	public BusyLayout(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
		super(context, attrs, defStyle, defStyleAttr);
		initialize(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// forceBlockTouchEvents blocks here even when the layout is not busy, but only together
		// with blockTouchEvents; dispatchTouchEvent ignores it.
		if((busy || forceBlockTouchEvents) && blockTouchEvents){
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent ev){
		return super.onGenericMotionEvent(ev);
	}
}
