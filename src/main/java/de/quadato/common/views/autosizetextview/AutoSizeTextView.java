/*
 * Extends the AppCompat text view with an auto-size mode. In that mode it picks the largest pixel
 * text size whose single, unwrapped line fits a target height, bounded by minTextSize and an
 * optional maxTextSize. A text size of 0 turns the mode on, and a negative size fits the text once
 * to that height. Setters, text changes, and size or configuration changes only set needsResize;
 * the fit itself runs later in onMeasure or onLayout through resizeToHeight and
 * computeFittedTextSize. The static MeasureText and measureFittedText helpers run the same
 * StaticLayout measurement on any AppCompatTextView without changing it.
 */
package de.quadato.common.views.autosizetextview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import de.quadato.common.R;
import de.quadato.common.types.Size;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

public class AutoSizeTextView extends AppCompatTextView
{
	public static final String TAG = AutoSizeTextView.class.getSimpleName();

	/**
	 * Floor for minTextSize; setMinTextSize raises anything smaller to this value.
	 */
	public static final int MIN_TEXT_SIZE = 10;

	public int minTextSize = MIN_TEXT_SIZE;
	/**
	 * Null means no upper bound: getMaxTextSize then reports Integer.MAX_VALUE, so a fit starts
	 * from the target height alone.
	 */
	public Integer maxTextSize;
	public float lineSpacingMultiplier = 1.0f;
	public float lineSpacingExtra = 0.0f;

	/**
	 * True while the text size is chosen by fitting; any positive setTextSize call turns it off.
	 */
	public boolean autoSizeEnabled;
	/**
	 * Set by anything that can change the fitted size; cleared only when a fixed size is set or
	 * resizeToHeight actually applies a new size.
	 */
	public boolean needsResize;
	/**
	 * Content height of the last fit request, which resizeToHeight compares against to skip
	 * repeated work; it starts at 0, a target resizeToHeight never accepts.
	 */
	public int lastTargetSize = 0;

	public int getMaxTextSize()
	{
		return MiscUtil.GetValueOrDefault(this.maxTextSize, Integer.MAX_VALUE);
	}

	public int getMinTextSize()
	{
		return this.minTextSize;
	}

	public AutoSizeTextView(Context context)
	{
		super(context);
	}

	public AutoSizeTextView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		readStyledAttributes(context, attrs, 0);
	}

	public AutoSizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readStyledAttributes(context, attrs, defStyleAttr);
	}

	@Override
	public void layout(int l, int t, int r, int b)
	{
		super.layout(l, t, r, b);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reruns the fit after a configuration change; no second request is made when a layout is
		// already pending.
		if (this.autoSizeEnabled)
		{
			this.needsResize = true;
			if (!isLayoutRequested())
			{
				requestLayout();
			}
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// && binds tighter than ||, so a changed frame enters here even with auto-size off. The
		// fit still proceeds in resizeToHeight only when needsResize is set, because
		// lastTargetSize is updated to this height first.
		if (changed || this.needsResize && this.autoSizeEnabled)
		{
			// Content height is the frame height minus vertical padding, e.g. top 0, bottom 120,
			// padding 10 and 10 gives 100.
			int heightLimit = bottom - top - getPaddingBottom() - getPaddingTop();
			if (this.lastTargetSize != heightLimit)
			{
				this.lastTargetSize = heightLimit;
				resizeToHeight(heightLimit);
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.autoSizeEnabled && this.needsResize)
		{
			// The content height is shared between the lines shown, capped by getMaxLines, so each
			// line is fitted to its share.
			int maxLines = Math.min(getLineCount(), getMaxLines());

			// Example: a measured height of 120 with padding 10 and 10 across 2 lines gives a
			// per-line target of 50 pixels.
			int heightLimit = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / maxLines;
			// When the fit changed the text size, the view is measured again so the measured
			// dimensions match the new size.
			if (resizeToHeight(heightLimit))
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a height change matters, because text is fitted unwrapped and width never enters
		// the fit; requestLayout is only called once the view has been laid out and outside a
		// layout pass.
		if (h != oldh && this.autoSizeEnabled)
		{
			this.needsResize = true;
			if (isLaidOut() && !isLayoutRequested() && !isInLayout())
			{
				requestLayout();
			}
		}
	}

	@Override
	public void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter)
	{
		if (this.autoSizeEnabled)
		{
			this.needsResize = true;
		}
	}

	@Override
	public void setBackgroundResource(final int resid)
	{
		if (resid != 0)
		{
			super.setBackground(ContextCompat.getDrawable(getContext(), resid));
		}
		super.setBackgroundResource(resid);
	}

	@Override
	public void setLineSpacing(float add, float mult)
	{
		// Stored so that computeFittedTextSize measures with it. resizeToHeight reapplies the
		// spacing from the TextView's own getters after a size change.
		super.setLineSpacing(add, mult);
		this.lineSpacingMultiplier = mult;
		this.lineSpacingExtra = add;
	}

	@Override
	public void setMaxLines(final int maxLines)
	{
		super.setMaxLines(maxLines);
		// The line cap changes the per-line share computed in onMeasure, so a fit is scheduled;
		// unlike the other setters, this sets needsResize even when auto-size is off.
		this.needsResize = true;
		if (!isLayoutRequested())
		{
			requestLayout();
		}
	}

	public void setMaxTextSize(int maxTextSize)
	{
		// The maximum is raised to at least minTextSize, e.g. 6 with a minimum of 10 becomes 10. A
		// refit is requested only when the current size now exceeds the maximum; raising the
		// maximum leaves the current size until the next fit.
		maxTextSize = Math.max(maxTextSize, this.minTextSize);
		if (this.maxTextSize == null || maxTextSize != this.maxTextSize)
		{
			this.maxTextSize = maxTextSize;
			if (this.autoSizeEnabled)
			{
				if (getTextSize() > this.maxTextSize)
				{
					this.needsResize = true;
					requestLayout();
					invalidate();
				}
			}
		}
	}

	public void setMinTextSize(int minTextSize)
	{
		// The minimum is floored at MIN_TEXT_SIZE. If it passes the maximum, the maximum is pushed
		// up to match, e.g. min 10 and max 20 followed by setMinTextSize(30) makes both 30.
		// Otherwise a refit is requested only when the current size is below the new minimum.
		this.minTextSize = Math.max(AutoSizeTextView.MIN_TEXT_SIZE, minTextSize);
		if (this.minTextSize > getMaxTextSize())
		{
			setMaxTextSize(this.minTextSize);
		}
		else if (this.autoSizeEnabled)
		{
			if (getTextSize() < this.minTextSize)
			{
				this.needsResize = true;
				requestLayout();
				invalidate();
			}
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		if (this.autoSizeEnabled)
		{
			this.needsResize = true;
		}
		super.setText(text, type);
	}

	@Override
	public void setTextSize(final int unit, float size)
	{
		// The sign of size picks the mode: positive sets a fixed size as TextView does and turns
		// auto-size off, 0 turns auto-size on, and a negative value is a height to fit once with
		// auto-size off.
		if (size > 0)
		{
			this.autoSizeEnabled = false;
			this.needsResize = false;
			super.setTextSize(unit, size);
		}
		else
		{
			size = -size;
			if (size == 0)
			{
				this.autoSizeEnabled = true;
				if (isLaidOut())
				{
					// resizeToHeight refuses a target of 0, so this branch always falls through to
					// scheduling the fit for the next layout.
					if (!resizeToHeight((int) size))
					{
						this.needsResize = true;
						if (!isLayoutRequested() && !isInLayout())
						{
							requestLayout();
						}
					}
				}
				else
				{
					this.needsResize = true;
					if (!isLayoutRequested() && !isInLayout())
					{
						requestLayout();
					}
				}
			}
			else
			{
				this.autoSizeEnabled = false;
				this.needsResize = false;
				// Converts dp and sp heights to pixels; px and any other unit are used as given.
				switch (unit)
				{
					case TypedValue.COMPLEX_UNIT_DIP:
						size = ViewUtil.DpToPx(getContext(), size);
						break;
					case TypedValue.COMPLEX_UNIT_SP:
						size = ViewUtil.SpToPx(getContext(), size);
						break;
				}
				// Example: setTextSize(COMPLEX_UNIT_PX, -40) applies the largest size whose
				// unwrapped line is at most 40 pixels tall; if that size equals the current one, a
				// layout is requested instead.
				if (!resizeToHeight((int) size))
				{
					if (!isLayoutRequested() && !isInLayout())
					{
						requestLayout();
					}
				}
			}
		}
	}

	@NonNull
	@Override
	public String toString()
	{
		return "AutoSizeTextView {" + getText().toString().trim() + "}";
	}

	private void readStyledAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView);
		try
		{
			int val;

			// Min and max are read first, so the fit below already honours them.
			if (ta.hasValue(R.styleable.AutoSizeTextView_minTextSize))
			{
				try
				{
					val = (int) ta.getDimension(R.styleable.AutoSizeTextView_minTextSize, 10);
					setMinTextSize(val);
				}
				catch (Exception e)
				{
					//ignore
				}
			}

			if (ta.hasValue(R.styleable.AutoSizeTextView_maxTextSize))
			{
				try
				{
					val = (int) ta.getDimension(R.styleable.AutoSizeTextView_maxTextSize, Float.MAX_VALUE);
					setMaxTextSize(val);
				}
				catch (Exception e)
				{
					//ignore
				}
			}

			getTextSize();

			try
			{
				// A missing android:textSize reads as 0, so an element without one starts in
				// auto-size mode.
				val = (int) ta.getDimension(R.styleable.AutoSizeTextView_android_textSize, 0);

				if (val == 0)
				{
					int targetHeight;

					// An explicit pixel layout_height is fitted right away; match_parent and
					// wrap_content are negative and defer the fit to layout.
					targetHeight = ta.getLayoutDimension(R.styleable.AutoSizeTextView_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT);
					this.autoSizeEnabled = true;

					if (targetHeight < 0)
					{
						this.needsResize = true;
					}
					else if (!resizeToHeight(targetHeight))
					{
						this.needsResize = true;
					}
				}
				else if (val < 0)
				{
					// A negative textSize fixes the size once by fitting the text to its magnitude
					// in pixels as a height.
					this.autoSizeEnabled = false;
					this.needsResize = false;
					if (!resizeToHeight(-val))
					{
						new StringBuilder().append("resizing failed (").append(val).append(")");
					}
				}
				else
				{
					this.autoSizeEnabled = false;
					this.needsResize = false;
					super.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
				}
			}
			catch (Exception e)
			{
				//ignore
			}
		}
		finally
		{
			ta.recycle();
		}
	}

	private boolean resizeToHeight(int targetSize)
	{
		// Newlines are removed so the text is measured as one line. Empty text uses a sample with
		// tall and deep glyphs, so an empty view still gets a usable size.
		String shortestString = getText().toString().trim().replace("\n", "");
		if (shortestString.length() == 0)
		{
			shortestString = "A^JgjLL\u00d6\u00b0y"; // sample text with ascenders and descenders for measuring empty text
		}

		// Nothing is done for a height that is not positive, or that equals the last fitted one
		// while no resize is pending. lastTargetSize is recorded before fitting, so a repeat call
		// for the same height without a pending resize is a no-op.
		if ((this.lastTargetSize == targetSize && !this.needsResize) || targetSize <= 0)
		{
			return false;
		}
		this.lastTargetSize = targetSize;

		float targetTextSize = computeFittedTextSize(targetSize, shortestString);
		// Returns true only when the text size actually changed; if the fitted size equals the
		// current one, needsResize stays set and later passes try again.
		if (getTextSize() != targetTextSize)
		{
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
			setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier());
			this.needsResize = false;
			return true;
		}
		return false;
	}

	private float computeFittedTextSize(int height, CharSequence text)
	{
		// Starts at the target height capped by getMaxTextSize and steps down one pixel until the
		// layout is no taller than height or minTextSize is reached, so the result may still
		// overflow at the minimum. Example: height 40 with no maximum starts at 40; if a 40 pixel
		// font lays out 47 tall, it tries 39, 38 and so on. A height below minTextSize is returned
		// as is, since the loop never runs.
		float targetTextSize = Math.min(getMaxTextSize(), height);
		TextPaint textPaint = new TextPaint(getPaint());
		textPaint.setTextSize(targetTextSize);

		// An Integer.MAX_VALUE width keeps every line unwrapped, so only explicit line breaks add
		// height.
		int layoutHeight = new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, true).getHeight();
		while (layoutHeight > height && targetTextSize > this.minTextSize)
		{
			targetTextSize--;
			textPaint.setTextSize(targetTextSize);
			layoutHeight = new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, true).getHeight();
		}

		return targetTextSize;
	}

	public static Size MeasureText(@NonNull final AppCompatTextView view, @Nullable CharSequence text)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("view is null.");
		}

		// Measures the given text, or the view's own text when null, at the view's current size.
		// Width is the desired width rounded up; height comes from an unwrapped StaticLayout using
		// the view's line spacing.
		text = MiscUtil.GetValueOrDefault(text, view.getText());

		TextPaint textPaint = new TextPaint(view.getPaint());
		textPaint.setTextSize(view.getTextSize());
		StaticLayout layout = new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), true);

		return new Size((int) Math.ceil(Layout.getDesiredWidth(text, textPaint)), layout.getHeight());
	}

	public static Size MeasureText(@NonNull final AppCompatTextView view, @Nullable final CharSequence text, @Nullable final Float textSize)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("view is null.");
		}

		// A null textSize measures at the view's current pixel size. Otherwise the size is passed
		// with unit 0, which is TypedValue.COMPLEX_UNIT_PX, so it is taken as pixels and 0 means
		// fit to the view's height.
		if (textSize == null)
		{
			return MeasureText(view, text, view.getTextSize(), TypedValue.COMPLEX_UNIT_PX);
		}

		return MeasureText(view, text, textSize, 0);
	}

	public static Size MeasureText(@NonNull final AppCompatTextView view, @Nullable final CharSequence text, @Nullable final Float size, @Nullable Integer unit)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("view is null.");
		}

		CharSequence textToMeasure = MiscUtil.GetValueOrDefault(text, view.getText());

		if (size != null)
		{
			// A size of 0 switches to measuring the fitted text against the view's current height.
			if (size == 0)
			{
				return measureFittedText(view, view.getHeight(), textToMeasure);
			}
		}
		else
		{
			// Without a size the view's current pixel size is used, so a unit would have nothing
			// to convert and is rejected.
			if (unit != null)
			{
				throw new IllegalArgumentException("The unit has to be null if no textSize is specified.");
			}
			unit = TypedValue.COMPLEX_UNIT_PX;
		}

		float targetTextSize = MiscUtil.GetValueOrDefault(size, view.getTextSize());

		// A null unit counts as pixels; units other than px, dp and sp are used without
		// conversion.
		switch (MiscUtil.GetValueOrDefault(unit, 0))
		{
			case TypedValue.COMPLEX_UNIT_PX:
				break;
			case TypedValue.COMPLEX_UNIT_DIP:
				targetTextSize = ViewUtil.DpToPx(view.getContext(), targetTextSize);
				break;
			case TypedValue.COMPLEX_UNIT_SP:
				targetTextSize = ViewUtil.SpToPx(view.getContext(), targetTextSize);
				break;
		}

		TextPaint textPaint = new TextPaint(view.getPaint());
		textPaint.setTextSize(targetTextSize);
		StaticLayout layout = new StaticLayout(textToMeasure, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), true);

		return new Size((int) Math.ceil(Layout.getDesiredWidth(textToMeasure, textPaint)), layout.getHeight());
	}

	public static Size measureFittedText(@NonNull final AppCompatTextView view, int targetHeight, final CharSequence text)
	{
		// Repeats the computeFittedTextSize search for any AppCompatTextView. Bounds come from an
		// AutoSizeTextView's own fields, or otherwise from the AppCompat auto-size settings, and
		// the line spacing is the one the view currently holds. Returns the text's measured width
		// and height at the fitted size, not the size itself, and leaves the view unchanged.
		int minTextSize = (view instanceof AutoSizeTextView ? ((AutoSizeTextView) view).getMinTextSize() : TextViewCompat.getAutoSizeMinTextSize(view));
		int maxTextSize = (view instanceof AutoSizeTextView ? ((AutoSizeTextView) view).getMaxTextSize() : TextViewCompat.getAutoSizeMaxTextSize(view));

		float lineSpacingMultiplier = view.getLineSpacingMultiplier();
		float lineSpacingExtra = view.getLineSpacingExtra();

		float targetTextSize = Math.min(maxTextSize, targetHeight);
		TextPaint textPaint = new TextPaint(view.getPaint());
		textPaint.setTextSize(targetTextSize);

		StaticLayout layout = new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

		int layoutHeight = layout.getHeight();
		while (layoutHeight > targetHeight && targetTextSize > minTextSize)
		{
			targetTextSize--;
			textPaint.setTextSize(targetTextSize);
			layout = new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

			layoutHeight = layout.getHeight();
		}

		return new Size((int) Math.ceil(Layout.getDesiredWidth(text, textPaint)), layout.getHeight());
	}
}
