/*
 * A button that draws an image under its text, places the image with an ImageView scale type plus
 * an extra scale factor, and can fit the text size to the available height. It can swap between a
 * long and a short text by width and paint a blurred glow behind the image while pressed. onDraw
 * paints the background, then the glow, then the image through imageMatrix, then the text via the
 * superclass. Setters and the layout callbacks only raise the flags textSizeDirty, needsRefresh
 * and autoFeedbackPending, which the next measure or draw acts on. The background is kept in
 * backgroundDrawable and lent to the superclass only inside onMeasure.
 */
package de.quadato.common.views.autosizebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.util.Objects;

public class AutoSizeImageButton extends AppCompatButton
{
	public static final String TAG = AutoSizeImageButton.class.getSimpleName();
	/**
	 * Floor in pixels for minTextSize, enforced by setMinTextSize; fitTextSize stops shrinking at
	 * minTextSize.
	 */
	public static final int MIN_TEXT_SIZE = 10;

	/**
	 * Set when the glow bitmap must be rebuilt; onDraw keeps it true while createFeedbackBitmap
	 * returns null, for example before the view has a size.
	 */
	public boolean autoFeedbackPending;
	/**
	 * Alpha 0-255 used for the image while pressed and for the mask colour of the glow;
	 * setFeedbackColor overwrites it with the colour's own alpha.
	 */
	public int feedbackAlpha;
	/**
	 * Blur radius in pixels, also added as a margin on every side of the glow bitmap;
	 * setFeedbackRadius keeps it at least 0.1.
	 */
	public float feedbackRadius;
	/**
	 * Null means follow the view alpha; getImageAlpha then returns round(getAlpha() * 255).
	 */
	public Integer imageAlphaValue;
	public Integer textAlphaValue;
	/**
	 * Null means no upper bound, which getMaxTextSize reports as Integer.MAX_VALUE.
	 */
	public Integer maxTextSizeValue;
	@Nullable
	public Bitmap feedbackBitmap;
	/**
	 * Mutated, tinted or grayscaled form of sourceDrawable that is actually drawn; null when there
	 * is no source.
	 */
	@Nullable
	public Drawable displayDrawable;
	/**
	 * Background held here instead of in the superclass, so the superclass never paints it;
	 * drawBackground does.
	 */
	@Nullable
	public Drawable backgroundDrawable;
	@Nullable
	public FeedbackChangedListener feedbackListener;

	/**
	 * Maps the drawable's intrinsic bounds into the view; shared by drawImage and
	 * createFeedbackBitmap so the glow lines up with the image. The two RectF fields are scratch
	 * rects reused by updateImageMatrix.
	 */
	public final Matrix imageMatrix;
	public final RectF imageBounds;
	public final RectF sourceBounds;


	@ColorInt
	public Integer feedbackColorValue;
	@ColorInt
	public final int defaultFeedbackColor = 0xCCFFFFFF;
	@ColorInt
	@Nullable
	public Integer tintColorValue;
	@Nullable
	public ColorStateList tintList;
	@Nullable
	public Drawable sourceDrawable;
	public PorterDuff.Mode tintMode;

	/**
	 * Extra factor applied on top of the scale type; 1 leaves the scale type's result unchanged.
	 */
	public float imageScale =1.0f;
	public int drawableOffsetX;
	public int drawableOffsetY;

	/**
	 * When true, the text size follows the height instead of a fixed value.
	 */
	public boolean autoSizeText;
	public int minTextSize = MIN_TEXT_SIZE;
	public float lineSpacingMult = 1.0f;
	public float lineSpacingExtra = 0f;

	public int lastMeasuredTextSize= 0;
	public boolean textSizeDirty;
	/**
	 * While false, onMeasure chooses between short and long text; text setters clear it and every
	 * onLayout sets it again.
	 */
	public boolean textDirty;
	public boolean useShortText;
	/**
	 * longText is what getText returns; onMeasure puts one of these into the superclass before
	 * measuring.
	 */
	public String shortText = "";
	public String longText = "";

	/**
	 * Reused canvas that draws into each new glow bitmap.
	 */
	public final Canvas drawCanvas = new Canvas();
	/**
	 * Carries the blur mask filter for the glow, and is also the paint the hardware layer is
	 * composited with.
	 */
	public final Paint feedbackPaint;

	/**
	 * Starts true for code-created buttons, but initFromAttributes reads it with a default of
	 * false.
	 */
	public boolean autoFeedback = true;
	/**
	 * When true, the next onDraw recomputes imageMatrix and rebuilds the glow.
	 */
	public boolean needsRefresh = true;
	public boolean autoGrayscale = false;
	public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	/**
	 * A saturation-0 filter applied to the image while disabled if autoGrayscale is set.
	 */
	public final ColorMatrixColorFilter grayscaleFilter;

	public AutoSizeImageButton(Context context)
	{
		this(context, null);
	}

	public AutoSizeImageButton(@NonNull Context context, @Nullable AttributeSet attrs)
	{
	    this(context, attrs, 0);
    }

	/**
	 * The paint must exist before setFeedbackRadius, which sets its mask filter.
	 * initFromAttributes runs last because it uses every other field. Field initializers run only
	 * after super returns, so values the attributes set here are not overwritten.
	 */
	public AutoSizeImageButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		ColorMatrix grayscaleMatrix = new ColorMatrix();
		grayscaleMatrix.setSaturation(0);
		grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);
		feedbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		feedbackPaint.setDither(true);
		feedbackPaint.setFilterBitmap(true);
		setLayerType(View.LAYER_TYPE_HARDWARE, feedbackPaint);
		feedbackAlpha = 255;
		// Default glow radius is 6 dp converted to pixels.
		setFeedbackRadius(ViewUtil.DpToPx(context, 6));

		imageMatrix = new Matrix();
		imageBounds = new RectF();
		sourceBounds = new RectF();
		initFromAttributes(context,attrs);
	}

	/**
	 * Pressed gives the feedback colour forced opaque, for example a half-transparent red becomes
	 * opaque red. Unpressed gives white at feedbackAlpha, which createFeedbackBitmap uses to paint
	 * the mask. drawFeedback later replaces the colour with the pressed one, keeping only the
	 * mask's alpha.
	 */
	@ColorInt
	public final int resolveFeedbackColor(boolean isPressed)
	{
		return isPressed ? Color.argb(255, Color.red(getFeedbackColor()), Color.green(getFeedbackColor()), Color.blue(getFeedbackColor())) : Color.argb(feedbackAlpha, 255, 255, 255);
	}

	/**
	 * Resets the matrix and leaves it as identity while displayDrawable is null. right and bottom
	 * end up holding the width and height of the content area, not edges. The CENTER_* cases scale
	 * about the drawable's bounds centre, so they assume bounds of (0, 0, intrinsic size), as
	 * createTintedDrawable sets. MATRIX has no case and stays identity.
	 */
	public final void updateImageMatrix(@NonNull Drawable drawable, @NonNull Matrix matrix, @NonNull ImageView.ScaleType scaleType, @FloatRange(from = 0.0d, to = 10.0d) float scale, boolean isBackground)
	{
		matrix.reset();
		if (displayDrawable == null)
			return;

		int left;
		int top;
		float right = getWidth();
		float bottom = getHeight();
		if (!isBackground) 
		{
			left = getPaddingLeft();
			top = getPaddingTop();
			right -= left + getPaddingRight();
			bottom -= top + getPaddingBottom();
		} 
		else 
		{
			left = 0;
			top = 0;
		}

		float sourceWidth = drawable.getIntrinsicWidth();
		float sourceHeight = drawable.getIntrinsicHeight();
		imageBounds.set(left, top, left + right, top + bottom);

		switch(scaleType) 
		{
		case CENTER ->
		{
			// Centres the intrinsic size in the whole view, ignoring padding and the scale factor.
			matrix.setTranslate((getWidth() - sourceWidth) / 2, (getHeight() - sourceHeight) / 2);
		}

		case CENTER_CROP ->
		{
			float scale2 = scale * Math.max(right / sourceWidth, bottom / sourceHeight);
			matrix.setScale(scale2, scale2, drawable.getBounds().exactCenterX(), drawable.getBounds().exactCenterY());
			matrix.postTranslate(left + (right - sourceWidth) / 2, top + (bottom - sourceHeight) / 2);
		}

		case CENTER_INSIDE ->
		{
			// Example: a 200x100 content area at (0,0) and a 50x50 drawable give min(4, 2) = 2.
			// Scaling about (25,25) spans (-25,-25)-(75,75), and the translate by (75,25) moves it
			// to (50,0)-(150,100), centred.
			float scale2 = scale * Math.min(right / sourceWidth, bottom / sourceHeight);
			matrix.setScale(scale2, scale2, drawable.getBounds().exactCenterX(), drawable.getBounds().exactCenterY());
			matrix.postTranslate(left + (right - sourceWidth) / 2, top + (bottom - sourceHeight) / 2);
		}

		case FIT_XY ->
		{
			if (scale != 1) 
			{
				// Shrinks the target rect by (1 - scale) / 2 of its size on each side; a scale
				// above 1 gives negative insets and grows it. Example: 200x100 at scale 0.5 gives
				// insets 50 and 25, so the rect is (50,25)-(150,75).
				float hinset = (right - scale * right) / 2;
				float vinset = (bottom - scale * bottom) / 2;
				imageBounds.inset(hinset, vinset);
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.FILL);
			} 
			else 
			{
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.FILL);
			}
		}

		case FIT_START ->
		{
			if (scale != 1) 
			{
				float hinset = (right - scale * right) / 2;
				float vinset = (bottom - scale * bottom) / 2;
				// True when the image is limited by height. Only the vertical inset is applied in
				// full, and the leading edge moves by hinset * scale. Example: 200x100 area, 50x50
				// image, scale 0.5: 0.25 < 0.5, so the rect becomes (25,25)-(200,75) and START
				// places the image at (25,25)-(75,75).
				if (sourceWidth / right < sourceHeight / bottom) 
				{
					imageBounds.inset(0, vinset);
					imageBounds.left += hinset * scale;
				} 
				else 
				{
					imageBounds.inset(hinset, 0);
					imageBounds.top += vinset * scale;
				}

				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.START);
			} 
			else 
			{
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.START);
			}
		}

		case FIT_END ->
		{
			if (scale != 1) 
			{
				float hinset = (right - scale * right) / 2;
				float vinset = (bottom - scale * bottom) / 2;
				if (sourceWidth / right < sourceHeight / bottom) 
				{
					// Mirror of FIT_START: the trailing edge moves inward instead of the leading
					// one.
					imageBounds.inset(0, vinset);
					imageBounds.right -= hinset * scale;
				} 
				else 
				{
					imageBounds.inset(hinset, 0);
					imageBounds.bottom -= vinset * scale;
				}

				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.END);
			} 
			else 
			{
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.END);
			}
		}

		case FIT_CENTER ->
		{
			if (scale != 1) 
			{
				float hinset = (right - scale * right) / 2;
				float vinset = (bottom - scale * bottom) / 2;
				imageBounds.inset(hinset, vinset);
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.CENTER);
			} 
			else 
			{
				sourceBounds.set(drawable.getBounds());
				matrix.setRectToRect(sourceBounds, imageBounds, Matrix.ScaleToFit.CENTER);
			}
		}
		}
	}

	/**
	 * Starts at the smaller of the max text size and the height limit, then steps down 1 px until
	 * the laid-out text fits or minTextSize is reached. The result can still exceed the limit at
	 * the minimum. The layout width is Integer.MAX_VALUE, so only explicit line breaks add lines;
	 * fitTextToHeight strips them first.
	 */
	public final float fitTextSize(int heightLimit, CharSequence text)
	{
		float curTextSize = Math.min(getMaxTextSize(), heightLimit);
		TextPaint textPaint = new TextPaint(getPaint());
		textPaint.setTextSize(curTextSize);
		int textHeight = new StaticLayout(text, 
											  textPaint, 
											  Integer.MAX_VALUE, 
											  Layout.Alignment.ALIGN_NORMAL, 
											  lineSpacingMult, 
											  lineSpacingExtra, 
											  true).getHeight();

		while (textHeight > heightLimit && curTextSize > minTextSize)
		{
			--curTextSize;
			textPaint.setTextSize(curTextSize);
			textHeight = new StaticLayout(text,
											  textPaint,
											  Integer.MAX_VALUE,
											  Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingExtra, true).getHeight();
		}
		
		return curTextSize;
	}

	/**
	 * Old bitmap is recycled first, so a null return also leaves feedbackBitmap empty. Returns
	 * null without a source or a size, and onDraw then keeps the rebuild pending.
	 */
	@Nullable
	public final Bitmap createFeedbackBitmap()
	{
		if (feedbackBitmap != null && !feedbackBitmap.isRecycled())
		{
			feedbackBitmap.recycle();
			feedbackBitmap = null;
		}
		
		if (sourceDrawable == null || getWidth() == 0 || getHeight() == 0)
		{
			return null;
		}

		// Adds one radius of margin on each side so the blur is not clipped. Example: width 100,
		// radius 6 gives round(112.5) = 113.
		int feedbackSizeX = Math.round(getWidth() + feedbackRadius + feedbackRadius + 0.5f);
		int feedbackSizeY = Math.round(getHeight() + feedbackRadius + feedbackRadius + 0.5f);
		Bitmap feedback = Bitmap.createBitmap(feedbackSizeX, feedbackSizeY, Bitmap.Config.ARGB_8888);
		drawCanvas.setBitmap(feedback);
		drawCanvas.save();
		// The source is drawn through the same matrix as the image, at the bitmap origin rather
		// than at the margin.
		drawCanvas.setMatrix(imageMatrix);
		sourceDrawable.setBounds(0, 0, sourceDrawable.getIntrinsicWidth(), sourceDrawable.getIntrinsicHeight());
		sourceDrawable.draw(drawCanvas);
		drawCanvas.restore();
		// Only the alpha shape is kept. The bitmap is cleared and the shape drawn back shifted by
		// one radius with the blurring paint, producing a soft halo.
		Bitmap feedbackMask = feedback.extractAlpha();
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		feedbackPaint.setColor(resolveFeedbackColor(false));
		drawCanvas.drawBitmap(feedbackMask, feedbackRadius, feedbackRadius, feedbackPaint);
		feedbackMask.recycle();
		
		return feedback;
	}

	/**
	 * Forwards the state to the listener, if one is set, with this button as sender.
	 */
	public void dispatchCurrentlyPressed(boolean isPressed)
	{
		if (feedbackListener != null)
		{
			feedbackListener.onFeedbackChanged(this, isPressed);
		}
	}

	/**
	 * For a stateful background, getCurrent gives the drawable for its current state; it is
	 * stretched over the whole view, padding included.
	 */
	public void drawBackground(@NonNull Canvas canvas)
	{
		Drawable background = getBackground();
		
		if (background != null)
		{
			Drawable currentBg = background.isStateful() ? background.getCurrent() : background;
			currentBg.setBounds(0, 0, getWidth(), getHeight());
			currentBg.draw(canvas);
		}
	}

	/**
	 * The SRC_IN filter keeps the blurred alpha of the mask but paints it in the opaque feedback
	 * colour. Drawing at minus the radius undoes the margin added in createFeedbackBitmap.
	 */
	public void drawFeedback(@NonNull Canvas canvas)
	{
		if (feedbackBitmap != null && !feedbackBitmap.isRecycled())
		{
			Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			glowPaint.setColorFilter(new PorterDuffColorFilter(resolveFeedbackColor(true), PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(feedbackBitmap, -feedbackRadius, -feedbackRadius, glowPaint);
		}
	}

	public void drawImage(@NonNull Canvas canvas)
	{
		if (displayDrawable != null)
		{
			// While pressed with auto feedback the image uses feedbackAlpha; otherwise it uses
			// imageAlphaValue or 255. This differs from getImageAlpha, which falls back to the
			// view alpha.
			Drawable currentDrawable = displayDrawable.isStateful() ? displayDrawable.getCurrent() : displayDrawable;
			currentDrawable.setAlpha((autoFeedback && isPressed()) ? feedbackAlpha : 
				(imageAlphaValue == null ? 255 : imageAlphaValue));
			canvas.save();
			canvas.setMatrix(imageMatrix);
			currentDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
			currentDrawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Calls the superclass onDraw, which paints only the text, because the superclass holds no
	 * background at draw time.
	 */
	@SuppressLint("WrongCall")
	public void drawText(@NonNull Canvas canvas)
	{
		super.onDraw(canvas);
	}

	/**
	 * Forwards the new state to the background and image drawables, which the superclass does not
	 * track because neither is set on it.
	 */
	@Override
	public void drawableStateChanged()
	{
		super.drawableStateChanged();
		updateDrawableState(getBackground());
		updateDrawableState(getDrawable());
		invalidate();
	}

	/**
	 * Invalidates only when setState reports that the drawable's look changed.
	 */
	public final void updateDrawableState(Drawable drawable)
	{
		if (drawable != null && drawable.isStateful())
		{
			if (drawable.setState(getDrawableState()))
			{
				invalidateDrawable(drawable);
			}
		}
	}

	/**
	 * mutate gives the drawable its own state, so tints and filters here do not leak to other
	 * users of the same resource. Grayscale while disabled takes the place of any tint, and a tint
	 * list takes precedence over a single tint colour. Setting a tint does not remove an earlier
	 * colour filter, which is why setEnabled clears it.
	 */
	@Nullable
	public final Drawable createTintedDrawable()
	{
		if (sourceDrawable != null)
		{
			Drawable drawable = sourceDrawable.mutate();
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			if (autoGrayscale && !isEnabled())
			{
				drawable.setColorFilter(grayscaleFilter);
			}
			else
			{
				if (tintMode != null)
					DrawableCompat.setTintMode(drawable, tintMode);
				
				if (tintList != null)
				{
					DrawableCompat.setTintList(drawable, tintList);
				}
				else
				{
					if (tintColorValue != null)
						DrawableCompat.setTint(drawable, tintColorValue);
				}
			}

			return drawable;
		}
		
		return null;
	}

	public final boolean fitTextToHeight(int desiredTextHeight)
	{
		// Measures the text the superclass currently shows, trimmed and without line breaks, so
		// the result is the size for a single line.
		CharSequence textToMeasure = getCurrentText().replace("\n", "");
		if (textToMeasure.length() == 0)
			textToMeasure = "A^JgjLL\u00d6\u00b0y"; // use something with descenders AND ascenders to measure text height if text is empty
		
		// lastMeasuredTextSize caches the last requested height, so the same height is not
		// fitted twice unless the text size is dirty. Zero and negative heights are ignored, and
		// true is returned only when the text size actually changed.
		if ((lastMeasuredTextSize != desiredTextHeight || textSizeDirty) && desiredTextHeight > 0)
		{
			lastMeasuredTextSize = desiredTextHeight;
			float newTextSize = fitTextSize(desiredTextHeight, textToMeasure);
			if (getTextSize() != newTextSize)
			{
				// Calls the superclass directly because the override would switch autoSizeText
				// off. Line spacing is reapplied so the stored multipliers stay in effect.
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
				setLineSpacing(lineSpacingExtra, lineSpacingMult);
				textSizeDirty = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Precedence: explicit feedback colour, then the tint list's colour for the current drawable
	 * state, then the single tint colour, then defaultFeedbackColor.
	 */
	public int getFeedbackColor()
	{
		if (feedbackColorValue == null)
		{
			if (tintList != null)
				return tintList.getColorForState(getDrawableState(), tintList.getDefaultColor());
			else 
				if (tintColorValue != null)
					return tintColorValue;

			return defaultFeedbackColor;
		}
		
		return feedbackColorValue;
	}

	/**
	 * srcCompat wins over android:src, and both try the AppCompat loader before the plain
	 * TypedArray drawable. Any throwable is printed and the TypedArray is always recycled. Order
	 * matters: autoFeedback and autoGrayscale are read before the display drawable is built, and
	 * text is set last, once autoSizeText is known.
	 */
	public final void initFromAttributes(Context context, AttributeSet attrs)
	{
		int requestedTextSize = 0;
		int requestedTextHeight = -1;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeImageButton);
		try
		{
			//get source drawable
			if (ta.hasValue(R.styleable.AutoSizeImageButton_srcCompat))
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					sourceDrawable = AppCompatResources.getDrawable(context, ta.getResourceId(R.styleable.AutoSizeImageButton_srcCompat, 0));
				else
				{
					int drawableResId = ta.getResourceId(R.styleable.AutoSizeImageButton_srcCompat, 0);
					try
					{
						sourceDrawable = AppCompatResources.getDrawable(context, drawableResId);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						sourceDrawable = ta.getDrawable(R.styleable.AutoSizeImageButton_srcCompat);
					}
				}
			}
			else if (ta.hasValue(R.styleable.AutoSizeImageButton_android_src))
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					sourceDrawable = AppCompatResources.getDrawable(context, ta.getResourceId(R.styleable.AutoSizeImageButton_android_src, 0));
				else
				{
					int drawableResId = ta.getResourceId(R.styleable.AutoSizeImageButton_android_src, 0);
					try
					{
						sourceDrawable = AppCompatResources.getDrawable(context, drawableResId);
					}
					catch (Exception ex)
					{
						sourceDrawable = ta.getDrawable(R.styleable.AutoSizeImageButton_android_src);
					}
				}
			}
			
			int tintModeValue = ta.getInt(R.styleable.AutoSizeImageButton_android_tintMode, -1);
			if (tintModeValue != -1) 
			{
				tintMode = ImageUtil.IntToTintMode(tintModeValue);
			}

			if (ta.hasValue(R.styleable.AutoSizeImageButton_android_tint))
			{
				tintList = ta.getColorStateList(R.styleable.AutoSizeImageButton_android_tint);
				if (tintList == null)
				{
					// A tint that is not a colour state list is read as a single colour,
					// defaulting to opaque black.
					tintColorValue = ta.getColor(R.styleable.AutoSizeImageButton_android_tint, 0xFF000000);
				}
			}

			imageScale = ta.getFloat(R.styleable.AutoSizeImageButton_scale, 1);
			if (ta.hasValue(R.styleable.AutoSizeImageButton_android_scaleType))
			{
				setScaleType(ImageUtil.IntToScaleType(ta.getInt(R.styleable.AutoSizeImageButton_android_scaleType, -1)));
			}

			autoFeedback = ta.getBoolean(R.styleable.AutoSizeImageButton_autoFeedback, false);
			autoGrayscale = ta.getBoolean(R.styleable.AutoSizeImageButton_autoGrayscale, false);
			displayDrawable = createTintedDrawable();
			// Uses the current radius, the 6 dp default, when the attribute is absent.
			setFeedbackRadius(ta.getDimension(R.styleable.AutoSizeImageButton_feedbackRadius, feedbackRadius));

			if (ta.hasValue(R.styleable.AutoSizeImageButton_feedbackColor))
			{
				int color = 0;
				try
				{
					color = ta.getInteger(R.styleable.AutoSizeImageButton_feedbackColor, 0);
				}
				catch (UnsupportedOperationException ex)
				{ }

				// A colour of 0, whether unreadable or explicitly transparent, leaves the feedback
				// colour unset.
				if (color != 0)
					setFeedbackColor(color);
			}

			if (ta.hasValue(R.styleable.AutoSizeImageButton_feedbackAlpha))
			{
				setFeedbackAlpha(ta.getInt(R.styleable.AutoSizeImageButton_feedbackAlpha, feedbackAlpha));
			}
			
			if (ta.hasValue(R.styleable.AutoSizeImageButton_imageAlpha))
			{
				float a = ta.getFloat(R.styleable.AutoSizeImageButton_imageAlpha, -1);
				// The attribute is a 0-1 fraction scaled to 0-255, for example 0.5 gives
				// round(127.5) = 128. -1 passes through and means follow the view alpha.
				if (a != -1) a = Math.round(a * 255);
				setImageAlpha((int)a);
			}
			
			if (ta.hasValue(R.styleable.AutoSizeImageButton_textAlpha))
			{
				float a = ta.getFloat(R.styleable.AutoSizeImageButton_textAlpha, -1);
				if (a != -1) a = Math.round(a * 255);
				setTextAlpha((int)a);
			}
			autoFeedbackPending = autoFeedback && displayDrawable != null;
			// A single android:padding overrides the individual sides.
			if (ta.hasValue(R.styleable.AutoSizeImageButton_android_padding))
			{
				int value = ta.getDimensionPixelSize(R.styleable.AutoSizeImageButton_android_padding, 0);
				setPadding(value, value, value, value);
			}
			else
			{
				setPadding(ta.getDimensionPixelOffset(R.styleable.AutoSizeImageButton_android_paddingLeft, 0),
						   ta.getDimensionPixelOffset(R.styleable.AutoSizeImageButton_android_paddingTop, 0),
						   ta.getDimensionPixelOffset(R.styleable.AutoSizeImageButton_android_paddingRight, 0),
						   ta.getDimensionPixelOffset(R.styleable.AutoSizeImageButton_android_paddingBottom, 0));
			}

			if (ta.hasValue(R.styleable.AutoSizeImageButton_minTextSize))
			{
				try
				{
					setMinTextSize((int) ta.getDimension(R.styleable.AutoSizeImageButton_minTextSize, 10));
				}
				catch (Exception ex)
				{
				}
			}

			if (ta.hasValue(R.styleable.AutoSizeImageButton_maxTextSize))
			{
				try
				{
					setMaxTextSize((int) ta.getDimension(R.styleable.AutoSizeImageButton_maxTextSize, Float.MAX_VALUE));
				}
				catch (Exception ex)
				{
				}
			}

			try
			{
				requestedTextSize = ta.getDimensionPixelOffset(R.styleable.AutoSizeImageButton_android_textSize, 0);
				// No text size means auto size. A layout_height of wrap_content or match_parent is
				// negative, so fitting waits for measurement; a fixed height is fitted now and
				// marks the size dirty when nothing changed.
				if (requestedTextSize == 0)
				{
					requestedTextHeight = ta.getLayoutDimension(R.styleable.AutoSizeImageButton_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT);
					autoSizeText = true;
					
					if (requestedTextHeight < 0)
					{
						textSizeDirty = true;
					}
					else
					{
						if (!fitTextToHeight(requestedTextHeight))
						{
							textSizeDirty = true;
						}
					}
				}
				else
				{
					if (requestedTextSize >= 0)
					{
						autoSizeText = false;
						textSizeDirty = false;
						super.setTextSize(TypedValue.COMPLEX_UNIT_PX, requestedTextSize);
					}
					else
					{
						// A negative dimension is read as a text height to fit once, with auto
						// sizing off.
						autoSizeText = false;
						textSizeDirty = false;
						fitTextToHeight(-requestedTextSize);
					}
				}
			}
			catch (Exception ex)
			{
			}

			setText(ta.getString(R.styleable.AutoSizeImageButton_android_text));
			setShortText(ta.getString(R.styleable.AutoSizeImageButton_shortText));
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
		finally
		{
			ta.recycle();
		}
	}

	/**
	 * A new configuration can change measurements, so an auto-sized text is refitted on the next
	 * layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (autoSizeText)
		{
			textSizeDirty = true;
			if (!isLayoutRequested())
				requestLayout();
		}
	}

	/**
	 * Draw order is background, glow, image, text. The matrix is computed lazily here, after a
	 * size, padding, scale type or drawable change. With no display drawable the call only resets
	 * the matrix. The glow shows only while pressed and enabled.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		if (needsRefresh)
		{
			updateImageMatrix(displayDrawable, imageMatrix, getScaleType(), imageScale, false);
			needsRefresh = false;
			if (autoFeedback)
			{
				feedbackBitmap = createFeedbackBitmap();
				autoFeedbackPending = feedbackBitmap == null;
			}
		}
		else if (autoFeedbackPending)
		{
			feedbackBitmap = createFeedbackBitmap();
			autoFeedbackPending = feedbackBitmap == null;
		}

		if (autoFeedback && isPressed() && isEnabled())
			drawFeedback(canvas);

		drawImage(canvas);
		
		// The text alpha is applied to the shared paint just before the superclass draws the text.
		var textPaint = getPaint();
		if (textPaint != null)
			textPaint.setAlpha(getTextAlpha());
		
		drawText(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
		{
			// On changed bounds, refits the text to the content height; for example height 60 with
			// padding 10 and 10 gives 40.
			int textHeight = (bottom - top) - getPaddingBottom() - getPaddingTop();
			if (lastMeasuredTextSize != textHeight)
			{
				fitTextToHeight(textHeight);
				lastMeasuredTextSize = textHeight;
			}
		}
		// Set after every layout, so later measures keep the current short or long choice until a
		// text setter clears it.
		textDirty  = true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		// The long text is used unless it is empty and a short text exists. Restoring it before
		// measuring makes the auto size and width checks start from the long text.
		CharSequence text = (StringUtil.IsNullOrEmpty(shortText) || !StringUtil.IsNullOrEmpty(longText)) ? longText : shortText;
		super.setText(text);
		// The background is lent only for measuring, so its minimum size and padding count, then
		// removed so the superclass never draws it.
		super.setBackgroundDrawable(backgroundDrawable);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setBackgroundDrawable(null);
		
		if (autoSizeText)
		{
			if (textSizeDirty)
			{
				int maxHeight = getMeasuredHeight();
				// Height available per line: for example measured 100, padding 10 and 10, and 2
				// lines give 40 px. If the size changed, the view is measured again with the new
				// size.
				int textHeight = (maxHeight - getPaddingBottom() - getPaddingTop()) / Math.min(getLineCount(), getMaxLines());
				if (fitTextToHeight(textHeight))
				{
					super.setBackgroundDrawable(backgroundDrawable);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					super.setBackgroundDrawable(null);
				}
			}
		}

		// The choice is made only when both texts exist and a text setter has cleared textDirty
		// since the last layout; it ends with a third measure using the chosen text.
		if (!textDirty && !StringUtil.IsNullOrEmpty(shortText) && !StringUtil.IsNullOrEmpty(longText))
		{
			//breite der TextView reicht nicht, um den Text darzustellen
			if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.EXACTLY)
			{
				// Whole long text on one line plus horizontal padding, compared with the measure
				// width, from which the parent has already removed this view's margins. Example:
				// text 180 px, padding 8+8, spec 200 gives 196 <= 200, so the long text is used.
				float textWidth = getPaint().measureText(longText) + getPaddingLeft() + getPaddingRight();
				float lineWidth = MeasureSpec.getSize(widthMeasureSpec);

				useShortText = textWidth > lineWidth;
			}
			else 
			{
				useShortText = false;
			}

			super.setText(useShortText ? shortText: longText, isTextSelectable()? BufferType.SPANNABLE : BufferType.NORMAL);
			super.setBackgroundDrawable(backgroundDrawable);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			super.setBackgroundDrawable(null);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change moves the image, but only height changes refit the text, because the
		// text size follows the height.
		needsRefresh = true;
		if (h != oldh)
		{
			if (autoSizeText)
			{
				textSizeDirty = true;
				// Layout is requested only after the first layout, outside a layout pass, and when
				// none is pending.
				if (isLaidOut() && !isLayoutRequested() && !isInLayout())
					requestLayout();
			}
		}
	}

	/**
	 * Marks the size dirty so the next measure refits it; nothing else of the superclass handling
	 * runs here.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int after)
	{
		if (autoSizeText) 
			textSizeDirty = true;
	}

	/**
	 * Turning it on schedules a glow rebuild when there is an image; turning it off keeps the old
	 * bitmap, which onDraw then skips.
	 */
	public void setAutoFeedback(boolean value)
	{
		if (value != autoFeedback)
		{
			autoFeedback = value;
			if (autoFeedback && displayDrawable != null)
			{
				autoFeedbackPending = true;
				postInvalidate();
			}
		}
	}

	/**
	 * Only turning it on while disabled rebuilds the drawable here; other changes show at the next
	 * rebuild, such as in setEnabled or setDrawable.
	 */
	public void setAutoGrayscale(boolean value)
	{
		if (autoGrayscale != value)
		{
			autoGrayscale = value;
			if (autoGrayscale && !isEnabled())
			{
				displayDrawable = createTintedDrawable();
				postInvalidate();
			}
		}
	}

	/**
	 * Stores the background without passing it to the superclass; see onMeasure and drawBackground
	 * for where it is used.
	 */
	@Override
	public void setBackgroundDrawable(@Nullable Drawable background)
	{
		backgroundDrawable = background;
		postInvalidate();
	}

	@Override
	public void setBackgroundResource(@DrawableRes int backgroundRes)
	{
		if (getContext() != null)
			setBackgroundDrawable(ContextCompat.getDrawable(getContext(), backgroundRes));
	}

	/**
	 * Padding changes move the content area, so the image matrix is recomputed after the layout.
	 */
	@Override
	public void setCompoundDrawablePadding(int value)
	{
		if (value != getCompoundDrawablePadding())
		{
			super.setCompoundDrawablePadding(value);
			if (isLaidOut() && !isInLayout() && !isLayoutRequested())
			{
				needsRefresh = true;
				requestLayout();
			}
		}
	}

	/**
	 * Builds the tinted copy, syncs it to the current state, and schedules a matrix recompute and,
	 * with auto feedback, a glow rebuild. A null drawable clears the image.
	 */
	public void setDrawable(@Nullable Drawable drawable)
	{
		sourceDrawable = drawable;
		displayDrawable = createTintedDrawable();
		
		if (displayDrawable != null)
		{
			displayDrawable.setState(getDrawableState());
			needsRefresh = true;
			if (autoFeedback)
				autoFeedbackPending = true;
		}
		
		if (isLaidOut() && !isInLayout() && !isLayoutRequested())
		{
			requestLayout();
		}
	}

	public void setDrawableOffsetX(int value)
	{
		if (value != drawableOffsetX)
		{
			drawableOffsetX = value;
			postInvalidate();
		}
	}

	public void setDrawableOffsetY(int value)
	{
		if (value != drawableOffsetY)
		{
			drawableOffsetY = value;
			postInvalidate();
		}
	}

	/**
	 * Disabling with autoGrayscale first releases the pressed state, then rebuilds the image in
	 * gray. Enabling retints it. An unchanged value only reaches the superclass.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled != isEnabled())
		{
			super.setEnabled(enabled);

			if (!enabled && autoGrayscale)
			{
				setPressed(false);
				displayDrawable = createTintedDrawable();
				if (displayDrawable != null)
					displayDrawable.setState(getDrawableState());
			}
			else if (enabled && autoGrayscale && sourceDrawable != null)
			{
				// Enabling removes the grayscale filter before the tint is applied again.
				sourceDrawable.mutate().setColorFilter(null);
				displayDrawable = createTintedDrawable();
			}
		}
		else
		{
			super.setEnabled(enabled);
		}
	}

	/**
	 * @param alpha 0 - 255
	 */
	public void setFeedbackAlpha(@IntRange(from=0, to=255) int alpha)
	{
		if (alpha != feedbackAlpha)
		{
			feedbackAlpha = alpha;
			if (feedbackColorValue != null)
				feedbackColorValue = feedbackAlpha << 24 | (feedbackColorValue & 0x00FFFFFF);
			if (autoFeedback && displayDrawable != null)
				autoFeedbackPending = true;

			if (isPressed() && feedbackBitmap != null)
			{
				invalidate();
			}
		}
	}

	/**
	 * The colour's alpha replaces feedbackAlpha, so calling setFeedbackAlpha afterwards is needed
	 * for a different alpha.
	 */
	public void setFeedbackColor(int feedbackColor)
	{
		feedbackColorValue = feedbackColor;
		feedbackAlpha = Color.alpha(feedbackColorValue);
		if (autoFeedback && displayDrawable != null)
			autoFeedbackPending = true;
		if (autoFeedback)
			postInvalidate();
	}

	public void setOnFeedbackChangedCallback(@Nullable FeedbackChangedListener callback)
	{
		feedbackListener = callback;
	}

	/**
	 * BlurMaskFilter rejects a radius of zero or less, hence the 0.1 floor. In edit mode the
	 * radius is stored but no mask filter is set.
	 */
	public void setFeedbackRadius(float value)
	{
		value = Math.max(0.1f, value);
		feedbackRadius = value;

		if (isInEditMode())
			return;

		feedbackPaint.setMaskFilter(new BlurMaskFilter(feedbackRadius, BlurMaskFilter.Blur.NORMAL));
		
		if (autoFeedback && displayDrawable != null)
		{
			autoFeedbackPending = true;
			postInvalidate();
		}
	}

	/**
	 * @param alpha range from 0 to 255, -1 to follow the view's alpha
	 */
	public void setImageAlpha(@IntRange(from=-1, to=255) int alpha)
	{
		Integer value = alpha == -1 ? null : alpha;
		if (!Objects.equals(value, imageAlphaValue))
		{
			imageAlphaValue = value;
			invalidate();
		}
	}

	/**
	 * Values of zero or less throw; a changed value triggers layout when already laid out, and a
	 * redraw.
	 */
	public void setImageScale(@FloatRange(from = 0.0d, fromInclusive = false, to = 10.0d) float value)
	{
		if (value <= 0)
			throw new IllegalArgumentException("scale <= 0");
		
		if (value != imageScale)
		{
			imageScale = value;
			if (isLaidOut() && !isInLayout() && !isLayoutRequested())
				requestLayout();
			postInvalidate();
		}
	}

	/**
	 * Records the spacing so fitTextSize measures with the same multiplier and extra as the drawn
	 * text.
	 */
	@Override
	public void setLineSpacing(float add, float mult)
	{
		super.setLineSpacing(add, mult);
		lineSpacingMult = mult;
		lineSpacingExtra = add;
	}

	/**
	 * Never below minTextSize, for example a value of 4 with a minimum of 10 stores 10. Refitting
	 * is forced only when the current size is above the new maximum.
	 */
	public void setMaxTextSize(int value)
	{
		int maxSize = Math.max(value, minTextSize);

		if (maxTextSizeValue == null || maxSize != maxTextSizeValue)
		{
			maxTextSizeValue = maxSize;
			if (autoSizeText && getTextSize() > maxTextSizeValue)
			{
				textSizeDirty = true;
				requestLayout();
				invalidate();
			}
		}
	}

	/**
	 * Never below MIN_TEXT_SIZE. A minimum above the maximum raises the maximum to match, for
	 * example a minimum of 30 against a maximum of 20 makes both 30.
	 */
	public void setMinTextSize(int value)
	{
		minTextSize = Math.max(MIN_TEXT_SIZE, value);

		if (minTextSize > getMaxTextSize())
		{
			setMaxTextSize(minTextSize);
		}
		else if (autoSizeText && getTextSize() < minTextSize)
		{
			requestLayout();
			invalidate();
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		if (left != getPaddingLeft() ||
				top != getPaddingTop() ||
				right != getPaddingRight() ||
				bottom != getPaddingBottom())
		{
			super.setPadding(left, top, right, bottom);
			if (isLaidOut() && !isInLayout() && !isLayoutRequested())
			{
				needsRefresh = true;
				requestLayout();
			}
		}
	}

	/**
	 * Keeps the image's state in step with the pressed state, which drawImage reads through
	 * getCurrent.
	 */
	@Override
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		if (displayDrawable != null)
		{
			displayDrawable.setState(getDrawableState());
		}
	}

	/**
	 * Null is ignored; a new type forces the matrix to be recomputed on the next draw.
	 */
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		if (scaleType != null && this.scaleType != scaleType)
		{
			this.scaleType = scaleType;
			needsRefresh = true;
			postInvalidate();
		}
	}

	 /**
	  * Null becomes an empty string. A non-blank short text empties the superclass text and clears
	  * textDirty, so the next measure chooses which text to show.
	  */
	 public void setShortText(String shortText)
	 {
		 String text = MiscUtil.GetValueOrDefault(shortText, "");
		 if (!text.equals(this.shortText))
		 {
			 this.shortText = text;
		 }

		 if (!StringUtil.IsNullOrWhitespace(this.shortText))
		 {
			 textDirty = false;
			 super.setText("", BufferType.NORMAL);
		 }
	 }

	/**
	 * Null becomes an empty string. With a short text present, the superclass gets an empty text
	 * and the view is marked for layout, so onMeasure chooses the real text; otherwise the long
	 * text is shown directly.
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		CharSequence s= MiscUtil.GetValueOrDefault(text, "");
		if (!s.equals(longText))
		{
			longText = s.toString();
			if (this.autoSizeText) 
				textSizeDirty = true;
		}

		if (!StringUtil.IsNullOrWhitespace(shortText))
		{
			super.setText("", type);
			forceLayout();
			textDirty = false;
		}
		else
		{
			super.setText(longText, type);
		}
	}

	/**
	 * A String argument selects this overload. An unchanged string is ignored; otherwise the text
	 * goes through the CharSequence setter as a SpannableString.
	 */
	public void setText(String textOnly)
	{
		String s = MiscUtil.GetValueOrDefault(textOnly, "");
		if (!s.equals(longText))
		{
			longText = s;
			
			setText(new SpannableString(longText),
					  isTextSelectable() 
					  ? BufferType.SPANNABLE 
					  : BufferType.NORMAL);
		}
	}

	/**
	 * @param alpha range from 0 to 255, -1 to follow the view's alpha
	 */

	public void setTextAlpha(@IntRange(from=-1, to=255) int alpha)
	{
		Integer value = alpha == -1 ? null : alpha;
		if (!Objects.equals(value, textAlphaValue))
		{
			textAlphaValue = value;
			invalidate();
		}
	}

	/**
	 * Positive size: fixed size, auto sizing off. Zero: auto sizing on; the fit at this point is
	 * asked for height 0, which fitTextToHeight always refuses, so the size is marked dirty and
	 * fitted at the next measure. Negative size: its magnitude, converted from sp or dp to px, is
	 * a text height fitted once with auto sizing off. Each path empties the superclass text, which
	 * onMeasure sets again.
	 */
	@Override
	public void setTextSize(int unit, float size)
	{
		int textSize;
		boolean autoText = size <= 0.0f;
		if (!autoText)
		{
			autoSizeText = false;
			textSizeDirty = false;
			super.setText("", BufferType.NORMAL);
			textDirty = false;
			super.setTextSize(unit, size);
		}
		else
		{
			size = -size;
			if (size == 0d)
			{
				autoSizeText = true;
				super.setText("", BufferType.NORMAL);
				textDirty = false;
				
				if (isLaidOut())
				{
					textSize = (int) size;
					if (!fitTextToHeight(textSize))
					{
						textSizeDirty = true;
						if (!isLayoutRequested() && !isInLayout())
							requestLayout();
					}
				}
				else
				{
					textSizeDirty = true;
					if (!isLayoutRequested() && !isInLayout())
						requestLayout();
				}
			}
			else
			{
				autoSizeText = false;
				textSizeDirty = false;
				super.setText("", BufferType.NORMAL);
				textDirty = false;
				
				switch (unit)
				{
					case TypedValue.COMPLEX_UNIT_SP:
						textSize = ViewUtil.SpToPx(getContext(), size);
						break;
					case TypedValue.COMPLEX_UNIT_DIP:
						textSize = ViewUtil.DpToPx(getContext(), size);
						break;
					default:
						textSize = (int) size;
						break;
				}
				
				if (!fitTextToHeight(textSize))
				{
					if (!isLayoutRequested() && !isInLayout())
						requestLayout();
				}
			}
		}
	}
	
	/**
	 * @param color 32-Bit Hex
	 */
	public void setTintColor(@ColorInt int color)
	{
		tintList = null;
		tintColorValue = color;
		displayDrawable = createTintedDrawable();
		if (displayDrawable != null)
			postInvalidate();
	}

	/**
	 * @param tintList see {{@link ColorStateList}}
	 */

	public void setTintColor(ColorStateList tintList)
	{
		this.tintList = tintList;
		tintColorValue = null;
		displayDrawable = createTintedDrawable();
		if (displayDrawable != null)
			postInvalidate();
	}

	/**
	 * Null is rejected; the new mode is applied by rebuilding the display drawable.
	 */
	public void setTintMode(PorterDuff.Mode tintMode)
	{
		if (tintMode == null)
			throw new IllegalArgumentException("value was null.");
		
		this.tintMode = tintMode;
		displayDrawable = createTintedDrawable();
		if (displayDrawable != null)
			postInvalidate();
	}

	public void setDrawableResource(@DrawableRes int resId)
	{
		setDrawable(ContextCompat.getDrawable(getContext(), resId));
	}

	public boolean getAutoFeedback()
	{
		return autoFeedback;
	}

	public boolean getAutoGrayscale()
	{
		return autoGrayscale;
	}

	/**
	 * Returns the background held by this view, not the superclass's, which is null outside
	 * measurement.
	 */
	@Override
	public Drawable getBackground()
	{
		return backgroundDrawable;
	}
	
	/**
	 * The text the superclass holds, trimmed: the long or short text, or empty between a text
	 * change and the next measure.
	 */
	public String getCurrentText()
	{
		return super.getText().toString().trim();
	}
	
	/**
	 * Returns the tinted display copy, not the drawable that was passed in.
	 */
	@Nullable
	public Drawable getDrawable()
	{
		return displayDrawable;
	}
	
	public int getDrawableOffsetX()
	{
		return drawableOffsetX;
	}

	public int getDrawableOffsetY()
	{
		return drawableOffsetY;
	}

	@IntRange(from=0, to=255)
	public int getFeedbackAlpha()
	{
		return feedbackAlpha;
	}

	public float getFeedbackRadius()
	{
		return feedbackRadius;
	}

	/**
	 * Without its own value, follows the view alpha, for example 0.5 gives 128.
	 */
	@IntRange(from=0, to=255)
	public int getImageAlpha()
	{
		return MiscUtil.GetValueOrDefault(imageAlphaValue, Math.round(getAlpha() * 255));
	}

	public float getImageScale()
	{
		return imageScale;
	}

	public int getMaxTextSize()
	{
		return MiscUtil.GetValueOrDefault(maxTextSizeValue, Integer.MAX_VALUE);
	}

	public int getMinTextSize()
	{
		return minTextSize;
	}

	@NonNull
	public ImageView.ScaleType getScaleType()
	{
		return scaleType;
	}

	public String getShortText()
	{
		return shortText;
	}

	/**
	 * Always the long text, even while the short text is displayed.
	 */
	@Override
	public CharSequence getText()
	{
		return longText;
	}

	@IntRange(from=0, to=255)
	public int getTextAlpha()
	{
		return MiscUtil.GetValueOrDefault(textAlphaValue, Math.round(getAlpha() * 255));
	}

	@ColorInt
	@Nullable
	public Integer getTintColor()
	{
		return tintColorValue;
	}

	@Nullable
	public ColorStateList getTintColors()
	{
		return tintList;
	}

	/**
	 * Reports SRC_ATOP when no mode was set, although createTintedDrawable then leaves the
	 * drawable's own mode in place.
	 */
	@NonNull
	public PorterDuff.Mode getTintMode()
	{
		return MiscUtil.GetValueOrDefault(tintMode, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Callback receiving the button and its pressed state from dispatchCurrentlyPressed.
	 */
	public interface FeedbackChangedListener
	{
		public void onFeedbackChanged(@NonNull AutoSizeImageButton sender, boolean isPressed);
	}
}
