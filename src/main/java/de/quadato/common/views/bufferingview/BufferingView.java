/*
 * Shows a buffering indicator: a text label above either a 0–100 progress bar or, in intermediate
 * mode, a spinning image driven by an animator that is inflated once and then started or ended as
 * progress changes. setProgress and setIntermediate both decide whether the spinner is visible, so
 * they can be called in either order. getProgress reads the value back from the bar and reports -1
 * while the view is intermediate and progress is nonzero. The constructor inflates the layout,
 * resets the label, mode and bar, then applies XML attributes and tints the bar.
 */
package de.quadato.common.views.bufferingview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

@Keep
public class BufferingView extends LinearLayout {
	public BufferingView(Context context) {
		this(context, null);
	}

	public BufferingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private final TextView text;
	private final SeekBar bar;
	private final AnimatorSet spinAnim;
	private final ImageView img;
	private boolean intermediate;
	/**
	 * Kept in a field so getBackgroundColor can return the color last passed to
	 * setBackgroundColor, including the transparent default set in the constructor.
	 */
	private int backgroundColor;

	private void setAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context
			.obtainStyledAttributes(attrs, R.styleable.BufferingView);
		try {
			// The remainder keeps the attribute below one before scaling, e.g. 0.25 becomes bar
			// progress 25.
			setProgress(a.getFloat(R.styleable.BufferingView_progress, 0f) % 1f);
			// Reading the raw string tells whether the attribute was written at all, and the mode
			// is only changed when it was.
			if(!StringUtil.IsNullOrEmpty(a.getString(R.styleable.BufferingView_intermediate))) {
				setIntermediate(a.getBoolean(R.styleable.BufferingView_intermediate, false));
			}
			if(!StringUtil.IsNullOrEmpty(a.getString(R.styleable.BufferingView_textColor))) {
				setTextColor(a.getColor(R.styleable.BufferingView_textColor, 0xffffffff));
			}
			String s = a.getString(R.styleable.BufferingView_text);
			if(s != null) {
				setText(s);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			a.recycle();
		}
	}

	public int getBackgroundColor(){
		return this.backgroundColor;
	}

	public float getProgress() {
		// The bar stores whole percent, so any progress that rounded to 0 reads back as 0 in both
		// modes; otherwise intermediate mode reports -1 instead of the value.
		if(bar.getProgress() == 0) {
			return 0f;
		}
		return isIntermediate() ? -1f : (bar.getProgress() / 100f);
	}

	public String getText() {
		return text.getText().toString();
	}

	public int getTextColor(){
		return this.text.getCurrentTextColor();
	}

	public boolean isIntermediate() {
		return intermediate;
	}

	@Override
	public void setBackgroundColor(final int c){
		this.backgroundColor = c;
		super.setBackgroundColor(c);
	}

	public void setIntermediate(boolean b) {
		this.intermediate = b;
		if(intermediate) {
			bar.setVisibility(View.GONE);
			// getProgress returns -1 here whenever the bar is above 0, so the spinner starts only
			// if some progress was set earlier.
			if(getProgress() != 0f) {
				img.setVisibility(View.VISIBLE);
				spinAnim.start();
			} else {
				if(img.getVisibility() == View.VISIBLE) {
					stopSpinner();
					img.setVisibility(View.GONE);
				}
			}
		} else {
			stopSpinner();
			img.setVisibility(View.GONE);
			bar.setVisibility(VISIBLE);
		}
		forceLayout();
	}

	private void stopSpinner() {
		if(spinAnim.isStarted()) {
			spinAnim.end();
		}
	}

	public void setProgress(float f) {
		// Negative input is treated by its magnitude, and anything at or above 1 is clamped to
		// full; e.g. -0.456 gives round(45.6) = 46.
		float progress = Math.abs(f);
		if(progress >= 1f) {
			bar.setProgress(100);
		} else {
			bar.setProgress(Math.round(100f * (progress % 1f)));
		}
		// in intermediate mode the spinner is only shown while there is progress
		if(intermediate) {
			// Uses the requested value, not the rounded bar value, so 0.001 still shows the
			// spinner although the bar holds 0.
			if(progress == 0f && img.getVisibility() == View.VISIBLE) {
				stopSpinner();
				img.setVisibility(View.GONE);
			} else {
				if(progress != 0f && img.getVisibility() == GONE){
					img.setVisibility(View.VISIBLE);
					spinAnim.start();
				}
			}
		}
	}

	public void setText(String s) {
		String defaultText = MiscUtil.GetValueOrDefault("BUFFERING", "");
		// null selects the fallback computed above, and the constructor relies on this to set the
		// initial label.
		text.setText(s == null ? defaultText : s);
	}

	public void setTextColor(int c) {
		this.text.setTextColor(c);
	}

	public BufferingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(0x00ffffff);
		if(DebugUtil.IsInEditMode()){
			setMinimumWidth(120);
		}
		else {
			setMinimumWidth(MiscUtil.GetValueOrDefault(ViewUtil.DpToPx(context, 120), 0));
		}
		LayoutInflater.from(context).inflate(R.layout.viewbuffering, this);
		text = findViewById(R.id.bufferText);
		bar = findViewById(R.id.skbProgress);
		spinAnim = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.wait_spin);
		img = getRootView().findViewById(R.id.intermediateImg);
		setText(null);
		// Shows the bar and hides the image before any attribute is read, so a view without the
		// intermediate attribute starts in bar mode.
		setIntermediate(false);
		bar.setProgress(0);
		// The target is set before setAttributes so that a spinner started by the intermediate
		// attribute animates the image.
		spinAnim.setTarget(img);
		setAttributes(context, attrs, defStyle);
		// Older platforms lack tint lists on the bar, so mutated drawables are tinted instead;
		// mutate keeps the tint from reaching other views that share the same drawable state.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable p = bar.getProgressDrawable();
			if(p != null) {
				p = p.mutate();
				DrawableCompat.setTint(p, getResources().getColor(R.color.colorAccent));
				bar.setProgressDrawable(p);
			}
			final Drawable d = this.getBackground();
			if(d != null) {
				final Drawable dd = d.mutate();
				DrawableCompat.setTint(dd, getResources().getColor(R.color.colorPrimaryDark));
				// The layout's own background, tinted, becomes the bar's background.
				bar.setBackground(dd);
			}
		}
		else {
			bar.setProgressTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
			bar.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimaryDark));
		}
	}
}
