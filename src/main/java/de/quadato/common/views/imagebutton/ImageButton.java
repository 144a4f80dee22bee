package de.quadato.common.views.imagebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.R;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.util.Objects;

public class ImageButton extends AppCompatImageButton
{
	public static final int MIN_TEXT_SIZE = 10;

	/**
	 * Calls requestLayout on the button through a weak reference. It is posted by requestLayout
	 * during a layout pass and disposed in onDetachedFromWindow.
	 */
	public static class LayoutRunnable extends WeakRunnable<ImageButton>
	{
		public LayoutRunnable(ImageButton value)
		{
			super(value);
		}

		@Override public void run(@NonNull ImageButton target)
		{
			target.requestLayout();
		}
	}

	public static final String simpleClassName = ImageButton.class.getSimpleName();
	public boolean autoGrayscale = false;
	public boolean autoSizeText;
    public Drawable backgroundSource;
	public Drawable backgroundSource2;
	public Integer backgroundTintColor;
	public ColorStateList backgroundTintList;
	public PorterDuff.Mode backgroundTintMode = PorterDuff.Mode.SRC_IN;
	public boolean layoutPending;
	public int currentTextSize = 0;
	public int drawable1Alpha;
	public int drawable2Alpha;
	public Float drawable2ScaleFactor;
	public final Rect drawableBounds;
	public Drawable imageDrawable2;
	public Drawable imageSource;
	public Drawable imageSource2;
	public PorterDuff.Mode imageTintMode = PorterDuff.Mode.SRC_IN;
	public PorterDuff.Mode imageTintMode2 = PorterDuff.Mode.SRC_IN;
	public ColorStateList tintList;
	public Integer tintColor2;
	public Integer tintColor;
	public String[] lines;
    public int lastMeasuredSize = 0;
    public float lineSpacingMultiplier = 1;
    public float lineSpacingExtra = 0;
    public Integer maxTextSize;
    public int minTextSize = MIN_TEXT_SIZE;
    public LayoutRunnable layoutRunnable;
    public String text;
    public final Paint textPaint;
	public boolean pressable = true;
	public boolean showBackgroundDrawable2 = true;
	public boolean showImageDrawable2 = true;
	public boolean showImageDrawable = true;
	public Drawable currentImageDrawable;
	public int maxLines;
	public final RectF tempRectF;
	public final RectF tempRectF2;
	public final Matrix tempMatrix;
    /**
     * Zero saturation; one filter shared by both image drawables.
     */
    public final ColorMatrixColorFilter grayscaleFilter;

    {
		drawableBounds = new Rect();
		drawable1Alpha = 255;
		drawable2Alpha = 255;
		text = "";
		lines = new String[] { "" };
    	maxLines = 1;
		tempMatrix = new Matrix();
		tempRectF = new RectF();
		tempRectF2 = new RectF();
		textPaint = new Paint();
	    ColorMatrix matrix = new ColorMatrix();
	    matrix.setSaturation(0);
	    grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

	/**
	 * This constructor reads no attributes, so every setting keeps its field default.
	 */
	public ImageButton(Context context)
	{
		super(context);
	}

	/**
	 * Instance initializer fields are only assigned after the super constructor returns. Tints are
	 * applied here, once setAttributes has stored the tint colors and modes.
	 */
	public ImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAttributes(context, attrs, 0);
		applyImageTint();
		applyImageTint2();
	}

	public ImageButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setAttributes(context, attrs, defStyleAttr);
		applyImageTint();
		applyImageTint2();
	}

	private void setAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
		try
		{
			// A ColorStateList takes precedence. A plain color is stored only when the attribute
			// is actually present.
			ColorStateList tintList = ta.getColorStateList(R.styleable.ImageButton_android_tint);
			if (tintList == null)
			{
				if (ta.hasValue(R.styleable.ImageButton_android_tint))
					tintColor = ta.getColor(R.styleable.ImageButton_android_tint, 0xffffff);
			}
			else
				this.tintList = tintList;
			setPressable(ta.getBoolean(R.styleable.ImageButton_pressable, true));
			setAlpha1(ta.getFloat(R.styleable.ImageButton_alpha1, 1.0f));
			setAlpha2(ta.getFloat(R.styleable.ImageButton_alpha2, 1.0f));
			setAutoGrayscale(ta.getBoolean(R.styleable.ImageButton_autoGrayscale, autoGrayscale));
			if (ta.hasValue(R.styleable.ImageButton_tint2))
				tintColor2 = ta.getColor(R.styleable.ImageButton_tint2, 0xffffff);
			Drawable srcCompat2 = ta.getDrawable(R.styleable.ImageButton_srcCompat2);
			if(srcCompat2!=null)
				setImageDrawable2(srcCompat2);
			Drawable backgroundSrc2 = ta.getDrawable(R.styleable.ImageButton_srcBackground2);
			if(backgroundSrc2!=null)
				setBackgroundDrawable2(backgroundSrc2);
			// The numbers are the enum values of the standard tintMode attribute. -1 means the
			// attribute is absent and keeps the field default; unknown values fall back to SRC_IN.
			int imageTintModeVal = ta.getInt(R.styleable.ImageButton_android_tintMode, -1);
			if (imageTintModeVal != -1)
			{
				switch(imageTintModeVal)
				{
					case 3:
						imageTintMode = PorterDuff.Mode.SRC_OVER;
						break;
					case 5:
						imageTintMode = PorterDuff.Mode.SRC_IN;
						break;
					case 9:
						imageTintMode = PorterDuff.Mode.SRC_ATOP;
						break;
					case 14:
						imageTintMode = PorterDuff.Mode.MULTIPLY;
						break;
					case 15:
						imageTintMode = PorterDuff.Mode.SCREEN;
						break;
					case 16:
						imageTintMode = PorterDuff.Mode.ADD;
						break;
					default:
						imageTintMode = PorterDuff.Mode.SRC_IN;
				}
			}
			imageTintModeVal = ta.getInt(R.styleable.ImageButton_tintMode2, -1);
			if (imageTintModeVal != -1)
			{
				switch(imageTintModeVal)
				{
					case 3:
						imageTintMode2 = PorterDuff.Mode.SRC_OVER;
						break;
					case 5:
						imageTintMode2 = PorterDuff.Mode.SRC_IN;
						break;
					case 9:
						imageTintMode2 = PorterDuff.Mode.SRC_ATOP;
						break;
					case 14:
						imageTintMode2 = PorterDuff.Mode.MULTIPLY;
						break;
					case 15:
						imageTintMode2 = PorterDuff.Mode.SCREEN;
						break;
					case 16:
						imageTintMode2 = PorterDuff.Mode.ADD;
						break;
					default:
						imageTintMode2 = PorterDuff.Mode.SRC_IN;
				}
			}
			setShowImageDrawable(ta.getBoolean(R.styleable.ImageButton_showSrc, true));
			setShowImageDrawable2(ta.getBoolean(R.styleable.ImageButton_showSrc2, true));
			setShowBackgroundDrawable2(ta.getBoolean(R.styleable.ImageButton_showBackgroundSrc2, true));
			imageTintModeVal = ta.getInt(R.styleable.ImageButton_backgroundTintMode, -1);
			if (imageTintModeVal != -1)
			{
				switch(imageTintModeVal)
				{
					case 3:
						backgroundTintMode = PorterDuff.Mode.SRC_OVER;
						break;
					case 5:
						backgroundTintMode = PorterDuff.Mode.SRC_IN;
						break;
					case 9:
						backgroundTintMode = PorterDuff.Mode.SRC_ATOP;
						break;
					case 14:
						backgroundTintMode = PorterDuff.Mode.MULTIPLY;
						break;
					case 15:
						backgroundTintMode = PorterDuff.Mode.SCREEN;
						break;
					case 16:
						backgroundTintMode = PorterDuff.Mode.ADD;
						break;
					default:
						backgroundTintMode = PorterDuff.Mode.SRC_IN;
				}
			}
			if (ta.hasValue(R.styleable.ImageButton_backgroundTint))
			{
				ColorStateList bgTintList = ta.getColorStateList(R.styleable.ImageButton_backgroundTint);
				if (bgTintList == null)
				{
					if (ta.hasValue(R.styleable.ImageButton_backgroundTint))
						backgroundTintColor = ta.getColor(R.styleable.ImageButton_backgroundTint, 0xffffff);
				}
				else
					backgroundTintList = bgTintList;
				applyBackgroundTint(showBackgroundDrawable2 && backgroundSource2 != null ? backgroundSource2 : backgroundSource);
			}
			// NaN marks an unreadable value and leaves the scale factor unset (1 when read).
			if (ta.hasValue(R.styleable.ImageButton_src2Size))
			{
				float val = ta.getFloat(R.styleable.ImageButton_src2Size, Float.NaN);
				if(!Float.isNaN(val))
					setDrawable2Scalefactor(val);
			}
			// The minimum is read before the maximum, so setMaxTextSize clamps against the new
			// minimum.
			if (ta.hasValue(R.styleable.ImageButton_minTextSize))
			{
				try
				{
					setMinTextSize((int)ta.getDimension(R.styleable.ImageButton_minTextSize, MIN_TEXT_SIZE));
				}
				catch (Exception ignored) {}
			}

			if (ta.hasValue(R.styleable.ImageButton_maxTextSize))
			{
				try
				{
					setMaxTextSize((int)ta.getDimension(R.styleable.ImageButton_maxTextSize, Float.MAX_VALUE));
				}
				catch (Exception ignored) {}
			}
			setTextColor(ta.getColor(R.styleable.ImageButton_textColor, 0xff000000));
			getTextSize();
			try
			{
				// Meaning of textSize: 0 autosizes to the view height, a negative value fits the
				// text once into its absolute value, and a positive value is a fixed pixel size.
				int textSize = ta.getDimensionPixelOffset(R.styleable.ImageButton_textSize, 0);
				if (textSize == 0)
				{
					// An exact layout_height (>= 0) allows sizing right away. match_parent and
					// wrap_content are negative, so sizing waits for the first layout.
					int size = ta.getLayoutDimension(R.styleable.ImageButton_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT);
					autoSizeText = true;
					if (size >= 0)
					{
						if (!resizeText(size))
							layoutPending = true;
					}
					else
						layoutPending = true;
				}
				else if (textSize < 0)
				{
					autoSizeText = false;
					layoutPending = false;
					if (!resizeText(-textSize))
						new StringBuilder().append("resizing failed (").append(textSize).append(")");
				}
				else
				{
					autoSizeText = false;
					layoutPending = false;
					textPaint.setTextSize(textSize);
				}
			}
			catch (Exception ignored) {}
		}
		catch(Throwable e)
		{
			try {
				e.printStackTrace();
			}
			catch(Throwable th) {
				ta.recycle();
				throw th;
			}

		}
		ta.recycle();
	}

	/**
	 * Finds the text size by starting at min(maxTextSize, targetHeight) and stepping down 1 px
	 * until one StaticLayout line fits targetHeight. The check runs before each decrement, so the
	 * result can end one below minTextSize: with min 10 and nothing fitting, the last pass turns
	 * 10 into 9. When targetHeight is already below minTextSize the loop never runs, and
	 * targetHeight is returned unmeasured.
	 */
	public final float fitTextSize(int targetHeight, CharSequence text)
	{
		float minTextSize = this.minTextSize;
		float maxTextSize = Math.min(getMaxTextSize(), targetHeight);

		float textSizeNow = maxTextSize;
		// A copy of the paint, so trial sizes never touch the paint used in onDraw.
		TextPaint textPaint = new TextPaint(this.textPaint);
		textPaint.setTextSize(textSizeNow);
		// The layout width is Integer.MAX_VALUE, so the text never wraps and only its height is
		// compared. The callers strip newlines first.
		StaticLayout myStaticLayout = new StaticLayout(text,
				textPaint,
				Integer.MAX_VALUE,
				Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier,
				lineSpacingExtra,
				true);
		int textHeight = myStaticLayout.getHeight();

		while (textHeight > targetHeight && textSizeNow >= minTextSize)
		{
			textSizeNow -= 1;
			textPaint.setTextSize(textSizeNow);
			myStaticLayout = new StaticLayout(text,
					textPaint,
					Integer.MAX_VALUE,
					Layout.Alignment.ALIGN_NORMAL,
					lineSpacingMultiplier,
					lineSpacingExtra,
					true);
			textHeight = myStaticLayout.getHeight();
		}
		return textSizeNow;
	}

	@FloatRange(from = 0, to = 1) public float getAlpha1()
	{
		return (float)drawable1Alpha / 255.0f;
	}

	/**
	 * Only stateful drawables are updated. After a state change the bounds of the main drawable
	 * are copied into drawableBounds.
	 */
	public final void updateDrawableState(Drawable drawable)
	{
		if (drawable != null)
		{
			if (drawable.isStateful())
			{
				if (drawable.setState(getDrawableState()))
				{
				    invalidateDrawable(drawable);
				    if (drawable == currentImageDrawable)
				    {
					    drawableBounds.set(drawable.getBounds());
				    }
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawableStateChanged()
	{
		super.drawableStateChanged();
		updateDrawableState(getBackground());
		updateDrawableState(getDrawable());
		// The second drawable is updated only while shown.
		if (showImageDrawable2)
			updateDrawableState(imageDrawable2);
	}

	public boolean getAutoGrayscale()
	{
		return autoGrayscale;
	}

	@FloatRange(from = 0, to = 1) public float getAlpha2()
	{
		return (float)drawable2Alpha / 255.0f;
	}

	public float getDrawable2Scalefactor()
	{
		return MiscUtil.GetValueOrDefault(drawable2ScaleFactor, 1f);
	}

	/**
	 * Getter for the current state {@link Drawable} of the image shown by this instance.
	 *
	 * @return the {@link Drawable}
	 */
	public Drawable getImageDrawable()
	{
		// Requires a main drawable to have been set; currentImageDrawable is null until then.
		return currentImageDrawable.getCurrent();
	}

	int getLineCount()
	{
		return lines.length;
	}

	private int getMaxLines()
	{
		return maxLines;
	}

	public int getMaxTextSize()
	{
		return MiscUtil.GetValueOrDefault(maxTextSize, Integer.MAX_VALUE);
	}

	public int getMinTextSize()
	{
		return minTextSize;
	}

	public boolean getShowBackgroundDrawable2()
	{
		return showBackgroundDrawable2;
	}

	public boolean getShowImageDrawable()
	{
		return showImageDrawable;
	}

	public boolean getShowImageDrawable2()
	{
		return showImageDrawable2;
	}

	/**
	 * Getter for the text to be shown in the center of this button.
	 *
	 * @return the text as given by the last {@link #setText(String)} call or an empty String if no text has been set
	 */
	public String getText()
	{
		return text;
	}

	@ColorInt
	public int getTextColor()
	{
		return textPaint.getColor();
	}

	public float getTextSize()
	{
		return currentTextSize;
	}

	public boolean isPressable()
	{
		return pressable;
	}

	/**
	 * Returns true only when alpha actually changed, so callers invalidate only then.
	 */
	public final boolean applyDrawable1Alpha()
	{
		if ((currentImageDrawable != null) && (currentImageDrawable.getAlpha() != drawable1Alpha))
		{
			currentImageDrawable.setAlpha(drawable1Alpha);
			return true;
		}
		return false;
	}

	public final boolean applyDrawable2Alpha()
	{
		if ((imageDrawable2 != null) && (imageDrawable2.getAlpha() != drawable2Alpha))
		{
			imageDrawable2.setAlpha(drawable2Alpha);
			return true;
		}
		return false;
	}

	/**
	 * A single color takes precedence over a tint list. On LOLLIPOP and older a color filter is
	 * used instead of setTint. The drawable is mutated first, so the tint does not spread to other
	 * users of the same resource.
	 */
	public final void applyBackgroundTint(Drawable drawable)
	{
		if ((backgroundTintList != null)||(backgroundTintColor!=null))
		{
			if (backgroundTintMode != null)
			{
				if (drawable != null)
				{
					Drawable d = drawable.mutate();
					if (backgroundTintColor != null)
					{
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
							d.setColorFilter(backgroundTintColor, backgroundTintMode);
						else
						{
							d.setTintMode(backgroundTintMode);
							d.setTint(backgroundTintColor);
						}
					}
					else
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
							DrawableCompat.setTintList(d, backgroundTintList);
						else
							d.setTintList(backgroundTintList);
					// Goes through super so the overridden setBackgroundDrawable does not
					// overwrite backgroundSource.
					super.setBackgroundDrawable(d);
					postInvalidate();
					return;
				}
			}
		}
		// Without a tint or mode the plain mutated drawable is shown, and null clears the
		// background.
		if (drawable == null)
			super.setBackgroundDrawable(null);
		else
			super.setBackgroundDrawable(drawable.mutate());
	}

	/**
	 * A grayscale filter while disabled with autoGrayscale takes precedence over tinting. Without
	 * a source, or without any tint, the displayed drawable is left as is.
	 */
	public final void applyImageTint()
	{
		if ((imageSource != null)&&autoGrayscale&&!isEnabled())
		{
			Drawable d = imageSource.mutate();
			d.setColorFilter(grayscaleFilter);
			currentImageDrawable = d;
			applyDrawable1Alpha();
			// Uses super so imageSource keeps the untinted original for later re-tinting.
			if (showImageDrawable)
				super.setImageDrawable(d);
			postInvalidate();
		}
		else if ((tintList != null)||(tintColor!=null))
		{
			if (imageTintMode != null)
			{
				if (imageSource != null)
				{
					Drawable d = imageSource.mutate();
					if(tintColor!=null)
					{
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
							d.setColorFilter(tintColor, imageTintMode);
						else
						{
							d.setTintMode(imageTintMode);
							d.setTint(tintColor);
						}
					}
					else {
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
							DrawableCompat.setTintList(d, tintList);
						else
							d.setTintList(tintList);
					}
					currentImageDrawable = d;
					applyDrawable1Alpha();
					if (showImageDrawable)
						super.setImageDrawable(d);
					postInvalidate();
				}
			}
		}
	}

	@Override
	public ColorStateList getImageTintList()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return super.getImageTintList();
		return tintList;
	}

	@Override
	public PorterDuff.Mode getImageTintMode()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return super.getImageTintMode();
		return imageTintMode;
	}

	/**
	 * Only a single color tints the second drawable, with no tint list. It does not invalidate;
	 * callers do.
	 */
	public final void applyImageTint2()
	{
		if ((imageSource2 != null)&&autoGrayscale&&!isEnabled())
		{
			Drawable d = imageSource2.mutate();
			d.setColorFilter(grayscaleFilter);
			imageDrawable2 = d;
			applyDrawable2Alpha();
		}
		else
		{
			if ((tintColor2 != null)&&(imageTintMode2 != null))
			{
				if (imageSource2 != null)
				{
					Drawable d = imageSource2.mutate();
					if (tintColor2 != null)
					{
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
							d.setColorFilter(tintColor2, imageTintMode2);
						else
						{
							d.setTintMode(imageTintMode2);
							d.setTint(tintColor2);
						}
					}
					imageDrawable2 = d;
					applyDrawable2Alpha();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		layoutRunnable = new LayoutRunnable(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Text metrics can change with the configuration, so autosized text is refitted on the
		// next layout.
		if (autoSizeText)
		{
			layoutPending = true;
			if (!isLayoutRequested())
				requestLayout();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDetachedFromWindow()
	{
		if (layoutRunnable != null)
		{
			layoutRunnable.dispose();
			layoutRunnable = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		// Drawing order: background and main drawable through super, then the second drawable,
		// then the text on top.
		super.onDraw(canvas);
		if((showImageDrawable2)&&(imageDrawable2 != null))
		{
			// The second drawable scales with the whole view size, padding ignored. Example:
			// 100x60 with factor 0.5 gives 50x30 at (25, 15).
			int drawable2Width = Math.round((float)getWidth()*MiscUtil.GetValueOrDefault(drawable2ScaleFactor, 1f));
			int drawable2Height = Math.round((float)getHeight()*MiscUtil.GetValueOrDefault(drawable2ScaleFactor, 1f));
			int xPos = (getWidth() - drawable2Width) / 2;
			int yPos = (getHeight() - drawable2Height) / 2;
			imageDrawable2.setBounds(xPos, yPos, xPos + drawable2Width, yPos + drawable2Height);
			imageDrawable2.draw(canvas);
		}
		if (!StringUtil.IsNullOrWhitespace(text))
		{
			// Text is centered horizontally by its measured width. Vertically, the paint's text size
			// serves as line height and the negative ascent is subtracted to reach the baseline.
			// Example: height 60, size 20, ascent -18 gives y 20 and baseline 38. A fixed size set
			// via setTextSize does not update currentTextSize.
			float x = ((float)this.getWidth() - textPaint.measureText(text)) / 2;
			float y = ((float)this.getHeight() - textPaint.getTextSize()) / 2;
			canvas.drawText(text, x, y - textPaint.ascent(), textPaint);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)

	{
		// Content height excludes padding, matching the height used in onMeasure.
		int height = bottom - top - getPaddingBottom() - getPaddingTop();
		if (changed || (layoutPending && autoSizeText))
		{
			if (lastMeasuredSize != height)
			{
				resizeText(height);
				lastMeasuredSize = height;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (autoSizeText)
		{
			if (layoutPending)
			{
				// Per-line height is the padded-out height divided by min(line count, maxLines).
				// Example: measured 100, padding 10 + 10, 3 lines, maxLines 2 gives 80 / 2 = 40.
				int targetHeight = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / Math.min(getLineCount(), getMaxLines());
				if (resizeText(targetHeight))
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a height change matters, since the text is fitted to height alone.
		if ((h != oldh) && autoSizeText)
		{
			layoutPending = true;
			if (isLaidOut() && !isLayoutRequested() && !isInLayout())
				requestLayout();
		}
	}

	/**
	 * Fits the text, with newlines removed, to targetHeight. Returns true only when
	 * currentTextSize actually changed, which tells onMeasure to measure again. Empty text returns
	 * true without sizing. A non-positive height, or the same height as lastMeasuredSize, returns
	 * false.
	 */
	public final boolean resizeText(int targetHeight)
	{
		CharSequence postLayoutText = getText().replace("\n", "");
		if(postLayoutText.length()==0)
			return true;
		// lastMeasuredSize caches the last target height, so repeated passes at the same height
		// skip the costly fit.
		if (lastMeasuredSize != targetHeight)
		{
			if (targetHeight <= 0)
				return false;
			lastMeasuredSize = targetHeight;
			float textSize = fitTextSize(targetHeight, postLayoutText);
			if (currentTextSize != textSize)
			{
				// The fitted size is truncated to whole pixels; a fit of 23.0 against a
				// currentTextSize of 23 counts as unchanged.
				currentTextSize = (int)textSize;
				textPaint.setTextSize(currentTextSize);
				setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
				new StringBuilder().append("TextSize set to ").append(textSize);
				layoutPending = false;
				return true;
			}
		}
		return false;
	}

	public void onTextChanged()
	{
		if (autoSizeText)
			layoutPending = true;
	}

	@Override
	public void layout(int l, int t, int r, int b)
	{
		super.layout(l, t, r, b);
	}

	/**
	 * Inside a layout pass a plain request would be dropped. So when in layout and nothing is
	 * pending yet, the request is posted to run after the pass. When a layout is already
	 * requested, nothing is done.
	 */
	@Override public void requestLayout()
	{
		if ((!isInLayout()) && (!isLayoutRequested()))
			super.requestLayout();
		else if (!isLayoutRequested())
			post(layoutRunnable);
	}

	/**
	 * Sets the alpha of the {@link Drawable} set by {@link #setImageDrawable(Drawable)}.
	 * <p>
	 * If a value {@code >1.0f} is given it will be interpreted as {@code 1.0f}. If a negative value is given {@code 0.0f} will be used instead.
	 *
	 * @param alpha
	 * 		the alpha of the main {@link Drawable}
	 */
	public void setAlpha1(@FloatRange(from = 0, to = 1) float alpha)
	{
		// Clamps to 0..1 and stores 0..255. Example: 0.5 gives Math.round(127.5) = 128.
		if (alpha > 1.0f)
			alpha = 1.0f;
		if (alpha < 0)
			alpha = 0;
		if(alpha!=drawable1Alpha)
		{
			drawable1Alpha = Math.round(alpha * 255.0f);
			if (applyDrawable1Alpha())
				postInvalidate();
		}
	}

	public void setAlpha2(@FloatRange(from = 0, to = 1) float alpha)
	{
		if (alpha > 1.0f)
			alpha = 1.0f;
		if (alpha < 0)
			alpha = 0;
		if(alpha!=drawable2Alpha)
		{
			drawable2Alpha = Math.round(alpha * 255.0f);
			if (applyDrawable2Alpha())
				postInvalidate();
		}
	}

	public void setAutoGrayscale(boolean autoGrayscale)
	{
		if(this.autoGrayscale!=autoGrayscale)
		{
			this.autoGrayscale = autoGrayscale;
			if(autoGrayscale&&!isEnabled())
			{
				applyImageTint2();
				applyImageTint();
			}
		}
	}

	/**
	 * Set a new {@link Drawable} to be displayed as background.
	 * <p>
	 * The given {@link Drawable} is only shown while the background set by {@link #setBackgroundDrawable2(Drawable)} is not to be shown
	 * (see {@link #setShowBackgroundDrawable2(boolean)}).
	 *
	 * @param background
	 * 		a {@link Drawable} to be shown as the background of this button
	 * @see #setBackgroundDrawable2(Drawable)
	 */
	@Override public void setBackgroundDrawable(Drawable background)
	{
		// The source is always stored but shown only while the second background is hidden. Since
		// showBackgroundDrawable2 defaults to true, it stays invisible until that flag is turned
		// off.
		backgroundSource = background;
		if (!showBackgroundDrawable2)
		{
			if (background == null)
			{
				super.setBackgroundDrawable(null);
				postInvalidate();
			}
			else
				applyBackgroundTint(background);
		}
	}

	/**
	 * Set a second {@link Drawable} to be displayed as background.
	 * <p>
	 * The given {@link Drawable} is only shown while {@link #getShowBackgroundDrawable2()} is {@code true}.
	 *
	 * @param background2
	 * 		{@link Drawable} to be shown as background
	 * @see #setBackgroundDrawable(Drawable)
	 */
	public void setBackgroundDrawable2(Drawable background2)
	{
		// Shown only while showBackgroundDrawable2 is true. The stored source is reused when the
		// flag toggles.
		backgroundSource2 = background2;
		if (showBackgroundDrawable2)
		{
			if (background2 == null)
			{
				super.setBackgroundDrawable(null);
				postInvalidate();
			}
			else
				applyBackgroundTint(background2);
		}
	}

	/**
	 * Sets the background of this view to a {@link Drawable} with the specified resource ID.
	 * <p>
	 * This ID will be internally translated into a {@link Drawable} and set via {@link #setBackgroundDrawable(Drawable)}.
	 *
	 * @param resid
	 * 		the resource ID of the Drawable to use as the background
	 * @see #setBackgroundDrawable(Drawable)
	 */
	@Override public void setBackgroundResource(int resid)
	{
		if (getContext() != null)
		{
			final Drawable d;
			d = ContextCompat.getDrawable(getContext(), resid);
			setBackgroundDrawable(d);
		}
	}

	/**
	 * Sets the background tint to the given {@link ColorStateList}.<br/>
	 * This removes a tint color set by {@link #setBackgroundTintcolor(Integer)}.
	 *
	 * @param backgroundTintList
	 * 		{@link ColorStateList} to be applied to the background
	 * @see #setBackgroundTintcolor(Integer)
	 * @see #setBackgroundTintMode(PorterDuff.Mode)
	 */
	@Override public void setBackgroundTintList(@Nullable ColorStateList backgroundTintList)
	{
		// A tint list and a tint color exclude each other; each setter clears the other.
		this.backgroundTintColor = null;
		this.backgroundTintList = backgroundTintList;
		applyBackgroundTint(showBackgroundDrawable2 ? backgroundSource2 : backgroundSource);
		postInvalidate();
	}

	/**
	 * Sets the mode used to tint the background. {@code null} is interpreted as {@link PorterDuff.Mode#SRC_IN}.
	 *
	 * @param backgroundTintMode
	 * 		the {@link PorterDuff.Mode} to be used for tinting the background
	 * @see #setBackgroundTintcolor(Integer)
	 * @see #setBackgroundTintList(ColorStateList)
	 */
	@Override public void setBackgroundTintMode(@Nullable PorterDuff.Mode backgroundTintMode)
	{
		// null means SRC_IN; the tint is reapplied only on an actual change.
		PorterDuff.Mode mode = MiscUtil.GetValueOrDefault(backgroundTintMode, PorterDuff.Mode.SRC_IN);
		if(this.backgroundTintMode != mode)
		{
			this.backgroundTintMode = mode;
			applyBackgroundTint(showBackgroundDrawable2 ? backgroundSource2 : backgroundSource);
		}
	}

	/**
	 * Sets the background tint to the given {@link android.graphics.Color} value.
	 *
	 * @param backgroundTintColor
	 * 		{@link android.graphics.Color} to be applied to the background
	 * @see #setBackgroundTintList(ColorStateList)
	 * @see #setBackgroundTintMode(PorterDuff.Mode)
	 */
	public void setBackgroundTintcolor(Integer backgroundTintColor)
	{
		this.backgroundTintList = null;
		this.backgroundTintColor = backgroundTintColor;
		applyBackgroundTint(showBackgroundDrawable2 ? backgroundSource2 : backgroundSource);
		postInvalidate();
	}

	public void setDrawable2Scalefactor(@FloatRange(from = 0.1) float scaleFactor)
	{
		// Clamped to at least 0.1; the boxed comparison avoids redundant redraws.
		scaleFactor = Math.max(scaleFactor, 0.1f);
		if(!Objects.equals(scaleFactor, drawable2ScaleFactor))
		{
			drawable2ScaleFactor = scaleFactor;
			invalidate();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Tints are reapplied only when switching with autoGrayscale active, the second drawable
		// first; enabling removes the grayscale filter before that.
		if(enabled!=isEnabled())
		{
			super.setEnabled(enabled);
			if(!enabled&&autoGrayscale)
			{
				applyImageTint2();
				applyImageTint();
			}
			else if (enabled&&autoGrayscale)
			{
				if (imageSource != null)
					imageSource.mutate().setColorFilter(null);
				if (imageSource2 != null)
					imageSource2.mutate().setColorFilter(null);
				applyImageTint2();
				applyImageTint();
				postInvalidate();
			}
			return;
		}
		super.setEnabled(enabled);
	}

	/**
	 * Sets the main {@link Drawable} of this button.<br/>
	 * If a tint is set, or this button is disabled while auto grayscale is active, a tinted copy of the {@link Drawable} is shown.
	 *
	 * @param drawable
	 * 		{@link Drawable} to be displayed as the content of this button
	 * @see #getImageDrawable()
	 * @see #setImageDrawable2(Drawable)
	 * @see #setBackgroundDrawable(Drawable)
	 * @see #setImageTint(int)
	 */
	@Override public void setImageDrawable(@Nullable Drawable drawable)
	{
		imageSource = drawable;
		// Precedence is (drawable set and tinted) or (disabled with autoGrayscale); either case
		// goes through applyImageTint.
		if ((drawable != null)&&((((tintColor!=null) || (tintList != null))&& (imageTintMode != null))||(!isEnabled()&&autoGrayscale)))
			applyImageTint();
		else
		{
			// An untinted drawable is shown as given, and the displayed and current drawable are
			// kept the same.
			super.setImageDrawable(currentImageDrawable = imageSource);
			applyDrawable1Alpha();
		}
		postInvalidate();
	}

	/**
	 * Sets the second {@link Drawable}, which is drawn centered on top of the main {@link Drawable} and scaled by
	 * {@link #getDrawable2Scalefactor()}. It is tinted by {@link #setImageTint2(int)}.
	 *
	 * @param drawable
	 * 		the second {@link Drawable}
	 * @see #setImageDrawable(Drawable)
	 * @see #setImageTint2(int)
	 */
	public void setImageDrawable2(@Nullable Drawable drawable)
	{
		imageSource2 = drawable;
		if (drawable != null)
		{
			if(((tintColor2!=null) && (imageTintMode2 != null))||(!isEnabled()&&autoGrayscale))
				applyImageTint2();
			else
				imageDrawable2 = imageSource2.mutate();
			applyDrawable2Alpha();
		}
		else
			imageDrawable2 = null;
		postInvalidate();
	}

	/**
	 * Tints the {@link Drawable} that was set by {@link #setImageDrawable(Drawable)} with the given {@link android.graphics.Color}.
	 * <p>
	 * Note: this will remove a tint list set before.
	 *
	 * @param color
	 * 		the new {@link android.graphics.Color} to be used as tint
	 * @see #setImageTint2(int)
	 */
	public void setImageTint(@ColorInt int color)
	{
		tintList = null;
		tintColor = color;
		applyImageTint();
		postInvalidate();
	}

	/**
	 * Tints the {@link Drawable} that was set by {@link #setImageDrawable2(Drawable)} with the given {@link android.graphics.Color}.
	 *
	 * @param color
	 * 		the new {@link android.graphics.Color} to be used as tint
	 * @see #setImageTint(int)
	 */
	public void setImageTint2(@ColorInt int color)
	{
		tintColor2 = color;
		applyImageTint2();
		postInvalidate();
	}

	@Override public void setImageTintList(ColorStateList tint)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			super.setImageTintList(tint);
		else
			ImageViewCompat.setImageTintList(this, tint);
		postInvalidate();
	}

	@Override public void setImageTintMode(PorterDuff.Mode tintMode)
	{
		// null is rejected instead of silently reset.
		if (tintMode == null)
			throw new IllegalArgumentException("mode is null");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			super.setImageTintMode(tintMode);
		else
		{
			imageTintMode = tintMode;
			applyImageTint();
		}
		postInvalidate();
	}

	/**
	 * Sets the TintMode that will be applied to the {@link Drawable} that was set by {@link #setImageDrawable2(Drawable)}.
	 * <p>
	 * It will not be applied to the {@link Drawable} that was set by {@link #setImageDrawable(Drawable)}.
	 * <p>
	 * By default, this will be {@link PorterDuff.Mode#SRC_IN}.
	 *
	 * @param mode
	 * 		the new TintMode
	 */
	public void setImageTintMode2(PorterDuff.Mode mode)
	{
		if (mode==null)
			throw new IllegalArgumentException("mode");
		imageTintMode2 = mode;
		applyImageTint2();
		postInvalidate();
	}

	public void setLineSpacing(float add, float mult)
	{
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	public void setMaxLines(@IntRange(from = 1) int maxLines)
	{
		// At least one line, which keeps the onMeasure divisor above zero.
		this.maxLines = Math.max(1, maxLines);
	}

	public void setMaxTextSize(int maxTextSize)
	{
		// The maximum never falls below minTextSize. A relayout is requested only when the current
		// autosized text exceeds the new maximum.
		maxTextSize = Math.max(maxTextSize, minTextSize);
		if ((this.maxTextSize==null)||(maxTextSize!=this.maxTextSize))
		{
			this.maxTextSize = maxTextSize;
			if (autoSizeText)
			{
				if (getTextSize() > this.maxTextSize)
				{
					lastMeasuredSize = 0;
					layoutPending = true;
					requestLayout();
					invalidate();
				}
			}
		}
	}

	public void setMinTextSize(int minTextSize)
	{
		// MIN_TEXT_SIZE is a floor. Raising the minimum above the maximum raises the maximum with
		// it.
		minTextSize = Math.max(MIN_TEXT_SIZE, minTextSize);
		this.minTextSize = minTextSize;
		if (minTextSize > getMaxTextSize())
			setMaxTextSize(minTextSize);
		else if (autoSizeText)
		{
			if (getTextSize() < minTextSize)
			{
				lastMeasuredSize = 0;
				layoutPending = true;
				requestLayout();
				invalidate();
			}
		}
	}

	public void setPressable(boolean pressable)
	{
		this.pressable = pressable;
		// super is called because the overridden setPressed ignores changes once pressable is
		// false.
		if (isPressed() && !pressable)
		{
			super.setPressed(false);
			postInvalidate();
		}
	}

	@Override public void setPressed(boolean pressed)
	{
		// Pressed-state changes are ignored while not pressable.
		if (pressable)
			super.setPressed(pressed);
	}

	public void setShowBackgroundDrawable2(boolean showBackgroundSrc2)
	{
		if (showBackgroundDrawable2 != showBackgroundSrc2)
		{
			showBackgroundDrawable2 = showBackgroundSrc2;

			applyBackgroundTint(showBackgroundDrawable2 ? backgroundSource2 : backgroundSource);
			postInvalidate();
		}
	}

	/**
	 * Sets whether the main {@link Drawable} is to be hidden or visible.
	 *
	 * @param showSrc
	 * 		{@code true} to show the main {@link Drawable}, {@code false} to hide it
	 * @see #setShowImageDrawable2(boolean)
	 */
	public void setShowImageDrawable(boolean showSrc)
	{
		if (showImageDrawable != showSrc)
		{
			showImageDrawable = showSrc;
			// Showing again goes through setImageDrawable so the tint or grayscale is reapplied.
			// Hiding uses super, which keeps imageSource.
			if (showImageDrawable)
				setImageDrawable(imageSource);
			else
				super.setImageDrawable(null);
		}
		postInvalidate();
	}

	/**
	 * Sets whether the {@link Drawable} set by {@link #setImageDrawable2(Drawable)} is to be hidden or visible.
	 *
	 * @param showSrc2
	 * 		{@code true} to show the {@link Drawable} set via {@link #setImageDrawable2(Drawable)}, {@code false} to hide it
	 * @see #setShowImageDrawable(boolean)
	 */
	public void setShowImageDrawable2(boolean showSrc2)
	{
		if (showSrc2 != showImageDrawable2)
		{
			showImageDrawable2 = showSrc2;
			invalidate();
		}
	}

	/**
	 * Set the text to be shown in the center of this button.
	 * <p>
	 * Changing the text <b>will not</b> change the {@link #getContentDescription()} of this instance.
	 *
	 * @param text
	 * 		the text to be shown or {@code null} to hide the text
	 * @see #getText()
	 */
	public void setText(String text)
	{
		// null becomes an empty string. lines feeds the per-line division in onMeasure. Autosizing
		// is not triggered here; onTextChanged does that.
		String postText = MiscUtil.GetValueOrDefault(text, "");
		if (!postText.equals(this.text))
		{
			this.text = postText;
			lines = StringUtil.Split(postText, "\n");
			lastMeasuredSize = 0;
			invalidate();
		}
	}

	/**
	 * Set the color of the text to be draw.
	 *
	 * @param color
	 * 		an integer argb value
	 */
	public void setTextColor(@ColorInt int color)
	{
		if (color != textPaint.getColor())
		{
			textPaint.setColor(color);
			if (!StringUtil.IsNullOrEmpty(text))
				invalidate();
		}
	}

	/**
	 * Set the text size.
	 * <p>
	 * A positive size is used as fixed text size. A size of 0 enables autosizing to the height of this view; a negative size fits the text
	 * into the height given by its absolute value.
	 *
	 * @param unit
	 * 		TypedValue.COMPLEX_UNIT_DIP for dp, COMPLEX_UNIT_SP for sp, any other value for pixels
	 * @param size
	 * 		the text size, 0 for autosizing or a negative height to fit the text into
	 */
	public void setTextSize(int unit, float size)
	{
		if (size>0.0f)
		{
			autoSizeText = false;
			layoutPending = false;
			switch(unit)
			{
				case TypedValue.COMPLEX_UNIT_DIP:
					size = ViewUtil.DpToPx(getContext(), size);
					break;
				case TypedValue.COMPLEX_UNIT_SP:
					size = ViewUtil.SpToPx(getContext(), size);
					break;
			}
			textPaint.setTextSize(size);
		}
		else
		{
			// val is the negated size: 0 switches to autosizing, while a negative size becomes a
			// fixed target height after unit conversion.
			float val = -size;
			if (val == 0.0f)
			{
				autoSizeText = true;
				// Before the first layout there is no height to fit, so sizing is deferred to
				// layout.
				if (isLaidOut())
				{
					if (!resizeText((int)val))
					{
						layoutPending = true;
						if (!isLayoutRequested() && !isInLayout())
							requestLayout();
					}
				}
				else
				{
					layoutPending = true;
					if (!isLayoutRequested() && !isInLayout())
						requestLayout();
				}
			}
			else
			{
				autoSizeText = false;
				layoutPending = false;
				switch(unit)
				{
					case TypedValue.COMPLEX_UNIT_DIP:
						val = ViewUtil.DpToPx(getContext(), val);
						break;
					case TypedValue.COMPLEX_UNIT_SP:
						val = ViewUtil.SpToPx(getContext(), val);
						break;
				}
				// If no new size was fitted, a layout is requested to retry once the height is
				// known.
				if (!resizeText((int)val) && !isLayoutRequested() && !isInLayout())
					requestLayout();
			}
		}
	}

	@BindingAdapter("alpha1") public static void SetDrawable1Alpha(ImageButton button, float alpha1)
	{
		if (button != null)
			button.setAlpha1(alpha1);
	}

	@BindingAdapter("alpha2") public static void SetDrawable2Alpha(ImageButton button, float alpha2)
	{
		if (button != null)
			button.setAlpha2(alpha2);
	}

	@BindingAdapter("pressable") public static void SetPressable(ImageButton button, boolean pressable)
	{
		if (button != null)
		{
			button.setPressable(pressable);
		}
	}

	@BindingAdapter("showBackgroundSrc2") public static void ShowBackgroundImageDrawable2(ImageButton button, boolean showSrc2)
	{
		if (button != null)
			button.setShowBackgroundDrawable2(showSrc2);
	}

	@BindingAdapter("showSrc") public static void ShowImageDrawable(ImageButton button, boolean showSrc)
	{
		if (button != null)
			button.setShowImageDrawable(showSrc);
	}

	@BindingAdapter("showSrc2") public static void ShowImageDrawable2(ImageButton button, boolean showSrc2)
	{
		if (button != null)
			button.setShowImageDrawable2(showSrc2);
	}

	/**
	 * null is ignored rather than clearing the text. Equal text skips setText and its invalidate.
	 */
	@BindingAdapter("text") public static void SetText(ImageButton button, String text)
	{
		if (button != null)
			if(text!=null)
			{
				if(!StringUtil.Equals(text, button.getText()))
					button.setText(text);
			}
	}

	@BindingAdapter("tint") public static void Tint(ImageButton binding, @ColorInt int value)
	{
		if (binding != null)
			binding.setImageTint(value);
	}
}
