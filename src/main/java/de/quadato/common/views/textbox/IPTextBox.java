/*
 * An IPv4 address input made of four part boxes and three separator pattern views. They are
 * inflated from a layout into a vertical LinearLayout. Focus and key listeners on each part box
 * move the caret between parts on Enter and Delete, and they track a per-instance editing flag and
 * one static focused instance. They also refresh the error view from the validation rules when
 * focus leaves. getText joins the four trimmed parts with dots, and setText checks a dotted string
 * before filling the boxes. Styled attributes supply font, color, size, initial text, enabled
 * state and minimum height, and onLayout widens each part box to match a measuring view.
 */
package de.quadato.common.views.textbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.types.Thickness;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.KeyboardSensitiveRelativeLayout;

import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IPTextBox extends LinearLayout {

	public static final String tag = IPTextBox.class.getSimpleName();
	/**
	 * Incremented in every constructor and decremented in finalize; when it falls to zero the
	 * static focused box is cleared.
	 */
	public static AtomicInteger instanceCount = new AtomicInteger(0);
	
	public int borderColor;
	public final Thickness borderThickness = new Thickness(1.0f);
	/**
	 * Each border setter sets borderChanged to true before calling invalidate.
	 */
	public boolean
			borderVisible,
			borderChanged = true;
	public final Paint
			leftBorderPaint = new Paint(),
			topBorderPaint = new Paint(),
			rightBorderPaint = new Paint(),
			bottomBorderPaint = new Paint();
	public final AtomicBoolean dirtyFlag = new AtomicBoolean(false);
	/**
	 * Width of the measuring view last applied to the part boxes; the initial -1 guarantees the
	 * first non-zero width is applied.
	 */
	public int lastWidth = -1;
	/**
	 * Written by the inflated layout's keyboard listener and read by isKeyboardVisible.
	 */
	public final AtomicBoolean keyboardVisible = new AtomicBoolean(false);
	/**
	 * Each box's tag is its index, which the key listener reads as the part position 0..3.
	 */
	public final TextBox[] partBoxes = new TextBox[4];
	public final TextView[] patternViews = new TextView[3];
	public final TextView
			textField,
			widthMeasureView;
	public final View errorView;
	/**
	 * Set when a part box first gains focus, and cleared by delayed focus loss, clearFocus and
	 * setEnabled.
	 */
	public boolean editing = false;
	@SuppressLint("StaticFieldLeak")
	public static IPTextBox focusedBox = null;
	/**
	 * The error view is shown only if an error is requested and the box is enabled; otherwise it
	 * is INVISIBLE, so it keeps its layout space.
	 */
	public static void updateErrorVisibility(IPTextBox ts, boolean visible) {
		if(ts == null)
			return;
		View err = ts.errorView;
		if(err == null)
			return;
		err.setVisibility(visible && ts.isEnabled() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A rule returns false to mark the dotted text as invalid; hasError reports an error as soon
	 * as one non-null rule fails.
	 */
	public interface ValidationRule {
		boolean onValidate(@NonNull String input);
	}
	public final ConcurrentArrayList<ValidationRule> validationRules = new ConcurrentArrayList<>();

	public IPTextBox(@NonNull Context context) {
		this(context, null);
	}

	public IPTextBox(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IPTextBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		instanceCount.incrementAndGet();
		setOrientation(VERTICAL);
		setFocusable(false);
		setFocusableInTouchMode(false);
		// Border defaults are zero thickness, transparent color, and not drawn.
		setBorderThickness(0);
		setBorderColor(Color.TRANSPARENT);
		setBorderVisible(false);
		
		// Inflated without a parent; it is attached to this layout only after all part boxes are
		// wired up.
		KeyboardSensitiveRelativeLayout v = (KeyboardSensitiveRelativeLayout)LayoutInflater.from(context).inflate(R.layout.iptextboxview, null, false);
		v.setKeyboardListener(keyboardVisible::set);

		
		partBoxes[0] = v.findViewById(R.id.txt1);
		partBoxes[1] = v.findViewById(R.id.txt2);
		partBoxes[2] = v.findViewById(R.id.txt3);
		partBoxes[3] = v.findViewById(R.id.txt4);
		patternViews[0] = v.findViewById(R.id.txtPattern1);
		patternViews[1] = v.findViewById(R.id.txtPattern2);
		patternViews[2] = v.findViewById(R.id.txtPattern3);
		textField = v.findViewById(R.id.textfield);
		widthMeasureView = v.findViewById(R.id.widthfield);
		errorView = v.findViewById(R.id.error);

		// Each part box gets an IPAddressKeyListener as input filter and input type, and is
		// limited to three characters.
		for(int i=0;i<4;i++) {
			IPAddressKeyListener listener = new IPAddressKeyListener(partBoxes[i]);

			partBoxes[i].setInputType(listener.getInputType());
			partBoxes[i].setMaxLength(3);
			partBoxes[i].addFilter(listener);


			final IPTextBox outerBox = this;

			partBoxes[i].setTag(i);
			partBoxes[i].setSelectAllOnFocus(true);

			partBoxes[i].setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					// When focus moves in from another enabled IPTextBox, that one refreshes its
					// error view and drops focus before this becomes the focused box.
					if(hasFocus) {
						if(getFocusedBox() != outerBox) {
							if(getFocusedBox() != null && getFocusedBox().isEnabled()) {
								getFocusedBox().setErrorous(getFocusedBox().hasError());
								getFocusedBox().clearFocus();
							}
							setFocusedBox(outerBox);
						}

						if(v instanceof TextBox && outerBox.isEnabled()) {
							// Entering the control starts editing and selects all in the focused
							// box, once now and again 150 ms later.
							if(!isEditing(outerBox))
							{
								setEditing(outerBox, true);
								if(getFocusedBox() != null)
									getFocusedBox().selectAll();
								postDelayed(new Runnable() {

									@Override
									public void run() {
										if(getFocusedBox() != null)
											getFocusedBox().selectAll();
									}
								}, 150);
							}
							else
							{
								//editing
								if (getPartBoxes(outerBox)[0] == v)
								{
									// While already editing, moving to the first part reselects
									// its contents; any other part puts the caret at its end.
									getPartBoxes(outerBox)[0].selectAll();
								}
								else
								{
									((TextBox)v).setSelection(((TextBox)v).getText().length());
								}
							}
						}
					}
					else {
						// Focus moving between parts of the same control leaves super.hasFocus
						// true, so nothing is done.
						if(isFocused())
							return; //We have the focus, so we do not have to do anything here!!
						// Otherwise the error view is updated at once, and editing is ended 100 ms
						// later only if focus has not come back in the meantime.
						setErrorous(hasError());
						postDelayed(new Runnable() {

							@Override
							public void run() {
								if(outerBox != null && !isFocused() && isEditing(outerBox)) {
									setEditing(outerBox, false);
								}
							}
						}, 100);
					}
				}
			});

			partBoxes[i].setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only key-up events while editing and enabled are handled; returning false
					// leaves the rest to default handling.
					if(!isEditing(outerBox) || !isEnabled())
						return false;
					if(event.getAction() != KeyEvent.ACTION_UP)
						return false;

					if(!(v instanceof TextBox))
						return false;

					if(v.getTag() == null || !(v.getTag() instanceof Integer))
						return false;

					final int pos = (Integer)v.getTag();

					// Enter moves to the next part and selects it; on the last part it leaves the
					// control only when validation passes. Either way the key is consumed.
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
						if(pos < 3) {
							EditText view = getPartBoxes(outerBox)[pos+1];
							if(view != null) {
								view.requestFocus();
								view.selectAll();
							}
						}
						else {
							if(!hasError())
								clearFocus();
						}
						return true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DEL && pos > 0) {
						// Delete on an empty part, or with the caret at position 0, jumps to the
						// end of the previous part. On part 0 the key gets default handling.
						if(((TextBox)v).getText().toString().length() == 0
								|| (getPartBoxes(outerBox)[pos].getSelectionStart() == 0 && getPartBoxes(outerBox)[pos].getSelectionEnd() == 0)) {
							getLogTag();
							new StringBuilder().append("").append(keyCode);
							EditText view = getPartBoxes(outerBox)[pos-1];
							if(view != null) {
								view.requestFocus();
								view.setSelection(view.getText().length());
								return true;
							}
						}
					}
					else if(keyCode == KeyEvent.KEYCODE_ESCAPE) {
						// Escape leaves the control only when the text passes validation, and the
						// key is consumed either way.
						if(!hasError())
							clearFocus();
						return true;
					}

					return false;
				}
			});
		}

		addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusableInTouchMode(false);
		// Runs after every child view field is assigned, because it sets typeface, colors, size
		// and text on them.
		applyStyledAttributes(context, attrs, defStyle);
		setBaselineAligned(true);
	}

	/**
	 * Static accessors used from the anonymous listeners in the constructor.
	 */
	public static boolean isEditing(IPTextBox txt) {
		return txt.editing;
	}

	public static TextBox[] getPartBoxes(IPTextBox txt) {
		return txt.partBoxes;
	}

	public static void setEditing(IPTextBox txt, boolean val) {
		txt.editing = val;
	}

	public static String getLogTag() {
		return tag;
	}

	public static void selectAllText(View v) {
		if(v != null)
			((TextBox)v).selectAll();
	}

	public static IPTextBox getFocusedBox() {
		return focusedBox;
	}

	public static void setFocusedBox(IPTextBox newBox) {
		focusedBox = newBox;
	}

	public void setBorderColor(@ColorInt int color) 
	{
		this.borderColor = color;
		this.leftBorderPaint.setColor(this.borderColor);
		this.rightBorderPaint.setColor(this.borderColor);
		this.topBorderPaint.setColor(this.borderColor);
		this.bottomBorderPaint.setColor(this.borderColor);
		invalidate();
	}
	public void setBorderThickness(float thicknessPixel) 
	{
		borderThickness.set(thicknessPixel);
		borderChanged = true;
		invalidate();
	}
	public void setBorderThickness(float left, float top, float right, float bottom) 
	{
		borderThickness.setLeft(left);
		borderThickness.setTop(top);
		borderThickness.setRight(right);
		borderThickness.setBottom(bottom);
		// Only this overload also sets padding, truncating each value; for example 1.7f becomes 1
		// pixel.
		this.setPadding((int)left, (int)top, (int)right, (int)bottom);
		borderChanged = true;
		invalidate();
	}
	public void setBorderThickness(Thickness thickness) 
	{
		borderThickness.setLeft(thickness.getLeft());
		borderThickness.setTop(thickness.getTop());
		borderThickness.setRight(thickness.getRight());
		borderThickness.setBottom(thickness.getBottom());
		borderChanged = true;
		invalidate();
	}
	public void setBorderVisible(boolean value) 
	{
		this.borderVisible = value;
		// With the border hidden the view is marked as not drawing itself.
		this.setWillNotDraw(!value);
		borderChanged = true;
		invalidate();
	}
	public float getTextSize()
	{
		return textField.getTextSize();
	}
	
	/**
	 * Baseline is the text field's own baseline plus its vertical offset inside this view, so
	 * baseline alignment follows the text field.
	 */
	public int getBaseline()
	{
		return this.textField.getBaseline() + ViewUtil.GetRelativePosition(this, this.textField).y;
	}
	/**
	 * Reports no baseline child; the baseline comes from the getBaseline override above.
	 */
	public int getBaselineAlignedChildIndex() {
		return -1;
	}

	@Override
	public void clearFocus() {
		// Composing text is dropped in every part; if a descendant still holds focus it is cleared
		// too. Then editing ends and the static reference is released if it points here.
		super.clearFocus();
		for(int i=0;i<4;i++) {
			if(partBoxes[i] != null)
				partBoxes[i].clearComposingText();
		}
		if(isFocused()) {
			View v = getFocusedChild();
			if(v != null)
				v.clearFocus();
		}
		editing = false;
		if(getFocusedBox() == this)
			setFocusedBox(null);
	}

	@Override
	public boolean isFocused() {
		// Unlike View.isFocused, this is true when any descendant holds focus.
		return super.hasFocus();
	}

	@Override
	public boolean hasFocus() {
		// If editing is still flagged but no descendant has focus, clearFocus is called to reset
		// editing and the static focused box.
		boolean result = super.hasFocus();
		if (this.editing != result)
		{
			if (!result)
			{
				this.clearFocus();
			}
		}
		return result;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the static reference so it does not keep pointing at a detached view.
		if(getFocusedBox() == this)
			setFocusedBox(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void finalize() throws Throwable {
		if(instanceCount.decrementAndGet() == 0)
			focusedBox = null;
		super.finalize();
	}

	@NonNull
	public String getText() {
		String[] parts = new String[4];
		for(int i=0;i<4;i++) {
			if(partBoxes[i] == null)
				throw new NullPointerException("part: " + i);
			if(partBoxes[i].getText() != null)
				parts[i] = partBoxes[i].getText().toString().trim();
		}
		return StringUtil.Join(".", parts);
	}

	public boolean hasError() {
		// Without rules there is never an error, and getText is not built.
		if(this.validationRules.size() == 0)
			return false;
		String s = getText();
		for (IPTextBox.ValidationRule entry : this.validationRules) {
			if(entry != null && !entry.onValidate(s))
				return true;
		}
		return false;
	}

	/**
	 * Leert alle TextBoxen
	 */
	@UiThread
	public final void clearText() {
		for(int i=0;i<4;i++) {
			if(partBoxes[i] != null)
				partBoxes[i].setText("");
		}
	}

	/**
	 * Setzt den Text in den TextBoxen
	 * @param text Die IPv4 Adresse als String. Bsp: 127.0.0.1
	 */
	@UiThread
	public void setText(String text) {
		// Null or whitespace-only input clears all four boxes.
		if(StringUtil.IsNullOrWhitespace(text)) {
			clearText();
			return;
		}
		String[] parts = StringUtil.Split(text, ".");

		if(parts.length != 4)
			throw new RuntimeException("Invalid IP: " + text);

		for(int i=0;i<4;i++) {
			int part = StringUtil.TryParse(parts[i], -1);
			if(part < 0 || part > 255)
				throw new RuntimeException("Invalid IP: " + text);
		}

		for(int i=0;i<4;i++) {
			String str = StringUtil.Trim(parts[i]);
			if(partBoxes[i] != null)
			{
				partBoxes[i].clearComposingText();
				// Existing content is cleared and the trimmed part is appended, so the caret ends
				// up after the new text.
				if(partBoxes[i].length() > 0)
					TextKeyListener.clear(partBoxes[i].getText());
				partBoxes[i].append(str);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A call with the current state returns at once, leaving focus and error view untouched.
		if(enabled == this.isEnabled())
			return;

		super.setEnabled(enabled);

		if(getFocusedBox() == this)
			setFocusedBox(null);

		// Editing and focus are reset on every real state change, whether enabling or disabling.
		editing = false;

		try {
			clearFocus();
			for(int i=0;i<4;i++) {
				partBoxes[i].setEnabled(enabled);
			}

			//When disabled the error view is hidden; when enabled a visible error view is re-evaluated
			if(enabled) {
				if(errorView != null && errorView.getVisibility() == VISIBLE)
					errorView.setVisibility(hasError() ? VISIBLE : INVISIBLE);
			}
			else if(errorView != null)
				errorView.setVisibility(INVISIBLE);
		}
		catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Lädt eine Schriftart
	 * @param typeFace Der Name der Schriftart
	 */
	@Nullable
	public final Typeface loadTypeface(String typeFace) {
		// The name is normalised in order: ".ttf" is appended, a leading '@' is removed with
		// TrimStart, then "fonts/" is prefixed. For example "@futura_medium" becomes
		// "fonts/futura_medium.ttf". A failed asset load returns null.
		if(typeFace == null)
			return null;

		if(!typeFace.endsWith(".ttf"))
			typeFace += ".ttf";

		if(typeFace.startsWith("@"))
			typeFace = StringUtil.TrimStart(typeFace, '@');

		if(!typeFace.startsWith("fonts/"))
			typeFace = "fonts/" + typeFace;

		try {
			return Typeface.createFromAsset(getResources().getAssets(), typeFace);
		} catch (RuntimeException ex) {
			if(ApplicationContextProvider.IsDebugable())
				ex.printStackTrace();
			return null;
		}
	}

	public void setTextColor(@ColorInt int val) {
		// Colors the three separators and four part boxes; textField keeps its color.
		for(int i=0;i<3;i++) 
			patternViews[i].setTextColor(val);
		for(int i=0;i<4;i++) 
			partBoxes[i].setTextColor(val);
	}

	public void setTextColor(ColorStateList val) {
		for(int i=0;i<3;i++)
			patternViews[i].setTextColor(val);
		for(int i=0;i<4;i++)
			partBoxes[i].setTextColor(val);
	}
	public void setTextSize(int unit, float size)	{

		for(int i=0;i<4;i++)
			partBoxes[i].setTextSize(unit, size);
		for(int i=0;i<3;i++)
			patternViews[i].setTextSize(unit, size);
		textField.setTextSize(unit, size);
		forceLayout();
	}
	public void setTextSize(float size) {
		for(int i=0;i<4;i++) 
			partBoxes[i].setTextSize(size);
		for(int i=0;i<3;i++) 
			patternViews[i].setTextSize(size);
		textField.setTextSize(size);
		forceLayout();
	}
	public void setTypeface(Typeface typeface) {
		for(int i=0;i<4;i++)
			partBoxes[i].setTypeface(typeface);
		for(int i=0;i<3;i++)
			patternViews[i].setTypeface(typeface);
		textField.setTypeface(typeface);
		forceLayout();
	}


	public boolean isKeyboardVisible() {
		return this.keyboardVisible.get();
	}
	public final void applyStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IPTextBox, defStyle, R.style.IPTextBoxStyle);
		try {
			// Without a fontFamily attribute "futura_medium" is used; if loading fails, the views
			// keep their current font.
			String typeFaceLib = MiscUtil.GetValueOrDefault(a.getNonResourceString(R.styleable.IPTextBox_android_fontFamily), "futura_medium");
			Typeface typeface = null;
			try {
				typeface = loadTypeface(typeFaceLib);
			}
			catch(Throwable ignored) {

			}

			//Wenn wir einen Typeface haben, nutzen wir diesen
			if(typeface != null)
				setTypeface(typeface);

			// A ColorStateList takes precedence; otherwise a single color is used, black by
			// default.
			ColorStateList csl = a.getColorStateList(R.styleable.IPTextBox_android_textColor);
			if(csl == null)
				setTextColor(a.getColor(R.styleable.IPTextBox_android_textColor, Color.BLACK));
			else setTextColor(csl);

			//Textgröße (in Pixeln)
			int textSize = a.getDimensionPixelSize(R.styleable.IPTextBox_android_textSize, -1);
			// Only a positive pixel size is applied, so a missing attribute (-1) keeps the current
			// sizes.
			if(textSize > 0)
				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			String text = a.getString(R.styleable.IPTextBox_android_text);
			if(!StringUtil.IsNullOrEmpty(text)) {
				try {
					// Invalid initial text is printed and ignored, so the boxes stay empty.
					setText(text);
				}
				catch(RuntimeException ex) {
					ex.printStackTrace();
				}
			}
			// Because setEnabled returns early on an unchanged state, the default true does
			// nothing on a freshly enabled view.
			setEnabled(a.getBoolean(R.styleable.IPTextBox_android_enabled, true));

			//Minimale Höhe aus dem Attribut übernehmen
			int minHeight = a.getLayoutDimension(R.styleable.IPTextBox_android_minHeight, -1);
			// Zero is accepted as a minimum height, while the -1 default is skipped.
			if(minHeight >= 0)
				setMinimumHeight(minHeight);

		}
		catch (Throwable th) {
			th.printStackTrace();
		}
		finally {
			// Recycled in finally, so the TypedArray is released even if applying an attribute
			// throws.
			a.recycle();
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);

		View widthField = findViewById(R.id.widthfield);
		ConstraintLayout layout = findViewById(R.id.ipTextBoxcontainer);

		if(widthField == null || layout == null)
			return;

		// The measuring view's width is the reference for every part box; zero or an unchanged
		// width skips the whole pass.
		int measuredWidth = widthField.getWidth();

		if(partBoxes != null && measuredWidth != 0 && measuredWidth != this.lastWidth)
		{
			this.lastWidth = measuredWidth;
			final int length = partBoxes.length;
			for(int i = 0; i < length ; i++)
			{
				final TextBox c = partBoxes[i];
				if(c == null || c.getMeasuredWidth() == measuredWidth)
					continue;
				// The width is set as a minimum, and only boxes whose measured width differs are
				// updated.
				c.setMinimumWidth(measuredWidth);
				c.requestLayout();
			}
			// The container is forced to lay out again so the new minimum widths take effect.
			layout.forceLayout();
		}
	}

	public void selectAll() {
		View v = getFocusedChild();

		// Acts only when the direct focused child is a TextBox; the selection is posted so it runs
		// after pending focus work.
		if(v == null || !(v instanceof TextBox))
			return;

		v.post(() -> selectAllText(v));
	}

	public void addValidationRule(@NonNull ValidationRule... rf) {
		// Rules are appended to any already added and checked in the list's order.
		this.validationRules.addAll(CollectionsUtil.GetList(rf));
	}

	@UiThread
	public void setErrorous(boolean isError) {
		IPTextBox txt = this;
		// Posted to the view's message queue; enabled state is read when the runnable runs, not
		// when it is posted.
		post(() -> updateErrorVisibility(txt, isError));
	}
}
