package de.quadato.common.views.strokedtextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import de.quadato.common.R;

/**
 * TextView that draws its text with a stroke around the glyphs.
 */
public class StrokedTextView extends AppCompatTextView
{
	/** The color of the stroke. */
	public int       strokeColor;
	/** The width of the stroke in pixel. */
	public float     strokeWidth;
	/** true while the stroke is being drawn. */
	public boolean   drawingStroke;
	
	/**
	 * Constructor.
	 *
	 * @param context The {@link Context} this view category belongs to.
	 */
	public StrokedTextView(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructor.
	 *
	 * @param context The {@link Context} this view category belongs to.
	 * @param attrs   The {@link AttributeSet} that was used to instantiate the widget/view.
	 */
	public StrokedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Constructor.
	 *
	 * @param context      The {@link Context} this view category belongs to.
	 * @param attrs        The {@link AttributeSet} that was used to instantiate the widget/view.
	 * @param defStyleAttr The style attribute that was used to instantiate/init the widget/view.
	 */
	public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Load the attributes form the attribute set if it has been set (e.g. from a layout file).
		if (attrs != null) {
			final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextView);
			// The default stroke color is the text color at construction time; later text color
			// changes do not update it.
			strokeColor = attributeArray.getColor(R.styleable.StrokedTextView_textStrokeColor, this.getCurrentTextColor());
			// Read as a plain float in scaled pixels, not as a dimension; the conversion to pixels
			// happens after this block.
			strokeWidth = attributeArray.getFloat(R.styleable.StrokedTextView_textStrokeWidth, 0.0f);
			// Recycle the typed array.
			attributeArray.recycle();
		} else {
			// If we have no attributes to load initialize them with defaults.
			strokeColor = this.getCurrentTextColor();
			strokeWidth = 0.0f;
		}
		// Convert the loaded width into pixels.
		setStrokeWidth(strokeWidth);
	}
	
	@SuppressWarnings("unused")
	public void setStrokeColor(int strokeColor) {
		// Does not request a redraw, so the new color appears with the next draw.
		this.strokeColor = strokeColor;
	}
	
	@Override
	public void invalidate() {
		// Suppress invalidation caused by the color changes while drawing the stroke.
		if (drawingStroke)
			return;
		super.invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Set the style of the paint to fill so we get the filled text first.
		getPaint().setStyle(Paint.Style.FILL);
		// Is a stroke defined?
		if (strokeWidth > 0.0f) {
			// Yes, indicate that a stroke is being drawn to avoid invalidate-loops.
			drawingStroke = true;
			// Get a reference to the paint object that is used to draw the text on the canvas.
			final Paint paint = this.getPaint();
			// Draw the filled text.
			super.onDraw(canvas);
			// Now get the currently set color and update the paint for a stroke.
			final ColorStateList currentColors = getTextColors();
			// The stroke pass runs after the fill pass so the outline is painted over the filled
			// glyphs. The paint is left in STROKE style, which is why each draw sets FILL first.
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			// Set the paint to the stroke width.
			paint.setStrokeWidth(strokeWidth);
			// setTextColor can request a redraw; with drawingStroke set, the invalidate override
			// drops it, so swapping colors inside onDraw does not start another draw.
			setTextColor(strokeColor);
			// Draw the stroke.
			super.onDraw(canvas);
			// Reset the color.
			setTextColor(currentColors);
			// Signal that drawing of the stroke is complete.
			drawingStroke = false;
		} else {
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Sets the stroke width.
	 *
	 * @param strokeWidth The stroke width in scaled pixels.
	 */
	public void setStrokeWidth(float strokeWidth) {
		// The value is taken as scaled pixels and rounded to whole pixels, e.g. 2 sp at
		// scaledDensity 3.0 gives (int)(6.0 + 0.5) = 6 and 1.3 sp at 2.0 gives (int)(2.6 + 0.5) =
		// 3.
		this.strokeWidth = toScaledPixels(this.getContext(), strokeWidth);
	}
	
	/**
	 * Sets the stroke width to the value specified by the given unit.
	 *
	 * @param unit        The unit to define which points are used.
	 * @param strokeWidth The stroke width in points as defined by the given unit.
	 */
	public void setStrokeWidth(int unit, float strokeWidth) {
		// Unlike the one-argument overload, this keeps the fractional pixel width from
		// applyDimension and does not round.
		this.strokeWidth = TypedValue.applyDimension(unit, strokeWidth, this.getContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Converts the given scaled pixels to pixels.
	 *
	 * @param context The context to get the scaled density.
	 * @param dips    The scaled pixels to be converted into pixels.
	 * @return The amount of pixels this value represents on the screen.
	 */
	public static int toScaledPixels(Context context, float dips) {
		// Adding 0.5 before the cast rounds to the nearest pixel for non-negative input; a plain
		// cast would cut 2.6 down to 2.
		return (int) (dips * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
