package de.quadato.common.views.triggerbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.quadato.common.R;
import de.quadato.common.types.ThumbView;
import de.quadato.common.util.ViewUtil;

/**
 * Implements a view which looks like a button and shows an optional <i>triggered-thumb</i>
 */
public class TriggerButton extends RelativeLayout implements View.OnClickListener, ThumbView {
	/** The default width, if not set by user */
	public        int                  defaultWidth;
	/** Button used as <i>triggered-thumb</i> */
	public        ImageButton          thumbButton;
	/** The default height, if not set by user */
	public        int                  defaultHeight;
	/** Indicates whether to show or hide the <i>triggered-thumb</i> */
	public        boolean              thumbShown   = true;

	/**
	 * Class constructor 
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 */
	public TriggerButton(final Context context) {
		this(context, null);
	}

	/**
	 * Class constructor 
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs {@link AttributeSet} for this object
	 */
	public TriggerButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Class constructor 
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs {@link AttributeSet} for this object
	 * @param defStyleAttrs the default value for style
	 */
	public TriggerButton(final Context context, final AttributeSet attrs, final int defStyleAttrs) {
		// initView must run before readAttributes: setShowThumb pushes the enabled state to
		// thumbButton, which only exists after inflation.
		super(context, attrs, defStyleAttrs);
		initView(context);
		readAttributes(context, attrs);
	}

	/**
	 * Initializes the control
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 */
	public final void initView(final Context context) {
		// Width and height share this one value, so the button is square whenever the parent
		// leaves its size open.
		final int boxSize = ViewUtil.DpToPx(context, 60.0F);
		defaultWidth = defaultHeight = boxSize;

		setClickable(true);
		setFocusable(true);
		setActivated(true);
		setFocusableInTouchMode(true);

		// Inflated without a root, so the thumb gets no layout params from the XML; the params
		// passed to addView below apply instead.
		thumbButton = (ImageButton)TriggerButton.inflate(context, R.layout.triggerbutton, null);

		setBackgroundResource(R.drawable.triggerbutton_button);

		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		addView(thumbButton, p);

		if (thumbButton != null) {
			// Taps on the thumb are forwarded to onClick, which re-issues them as clicks of this
			// view.
			thumbButton.setOnClickListener(this);
			// Pressed and activated states set on this layout also drive the thumb's drawable
			// states.
			thumbButton.setDuplicateParentStateEnabled(true);
		}
	}

	/**
	 * Reads all control <i>specific</i> attributes from {@link Context}
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs {@link AttributeSet} for this object
	 */
	public final void readAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriggerButton);
		try {
			// The thumb is shown when the attribute is absent. Errors are only logged, and the
			// finally block always recycles the TypedArray.
			setShowThumb(a.getBoolean(R.styleable.TriggerButton_showThumb, true));
		}
		catch (final Throwable t) {
			t.printStackTrace();
		}
		finally {
			a.recycle();
		}
	}

	// ----------------------------------------------------- overrides of EventHandler -------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// The pressed state is only tracked while the thumb is shown. The event always reaches
		// super in either case.
		if (thumbShown) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				setPressed(true);
				invalidate();
				break;

			// -1 is no valid action and also releases the pressed state
			case -1:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				setPressed(false);
				invalidate();
				break;

			default:
				break;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	// ------------------------------------------------------- overrides of View --------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);

		// Only changed bounds resize the thumb. A zero width or height returns early, so the thumb
		// keeps its last size.
		if (changed) {
			final int w = r - l;
			if (w == 0) {
				return;
			}

			final int h = b - t;
			if (h == 0) {
				return;
			}

			// Worked example: a 200 x 150 box gives side 150 and padding round(150 / 2.5) = 60 on
			// each edge. That leaves a 30 px square for the thumb image.
			final int side = Math.min(w, h);
			if (thumbButton != null) {
				final RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)thumbButton.getLayoutParams());
				lp.width = side;
				lp.height = side;
				thumbButton.setLayoutParams(lp);
				final int p = Math.round(side / 2.5f);
				thumbButton.setPadding(p, p, p, p);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// super's measured size is replaced below. Children were still measured against the
		// original specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		}
		else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(defaultWidth, widthSize);
		}
		else {
			// Be whatever you want
			width = defaultWidth;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(defaultHeight, heightSize);
		}
		else {
			// Be whatever you want
			height = defaultHeight;
		}

		setMeasuredDimension(width, height);
	}

	// ---------------------------------------------------- implementation of OnClickListener --------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// A thumb click counts as a click of this view only while it is enabled and the thumb is
		// shown.
		if (isEnabled() && thumbShown) {
			performClick();
		}
	}

	// ----------------------------------------------------- implementation of ThumbView -------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (thumbButton != null) {
			// Rule shared with setShowThumb: the thumb is enabled only when this view is enabled
			// and the thumb is shown.
			thumbButton.setEnabled(isEnabled() && thumbShown);
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.ThumbView#setShowThumb(boolean)
	 */
	@Override
	public void setShowThumb(final boolean show) {
		thumbShown = show;
		// The activated state mirrors the show flag, so state-list drawables can render the hidden
		// look.
		setActivated(show);
		if (thumbButton != null) {
			thumbButton.setEnabled(isEnabled() && thumbShown);
		}
	}

	/* (non-Javadoc)
	 * @see de.quadato.common.types.ThumbView#isThumbShown()
	 */
	@Override
	public boolean isThumbShown() {
		return thumbShown;
	}
}
