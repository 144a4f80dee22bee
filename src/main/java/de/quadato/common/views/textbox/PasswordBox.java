/*
 * Builds a password field by inflating a layout that holds a TextBox and an ImageButton, and
 * passes most text-view settings straight to the inner TextBox. The constructor inflates the
 * views, reads the XML attributes and then derives the button state. updatePasswordState turns the
 * OverrideShowPassword mode into the passwordVisible and showButtonAllowed flags.
 * applyPasswordState then masks the text, enables or hides the button and rebuilds the two weak
 * listeners. PasswordTextChangedListener passes edits on to the user listener and the data-binding
 * listener, and keeps the button in step with the text. ButtonTouchListener unmasks the text while
 * the button is held, using the selection that onSelectionChanged records.
 */
package de.quadato.common.views.textbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.InitialSettings;
import de.quadato.common.R;
import de.quadato.common.threading.weak.view.WeakOnTouchListener;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.weak.WeakOnTextChangedListener;

import java.util.Objects;

/**
 * Password input made of a TextBox and a button that reveals the password while it is pressed.
 */
public class PasswordBox extends LinearLayoutCompat implements View.OnFocusChangeListener, TextBox.OnSelectionChangedListener
{
    public static final String TAG = PasswordBox.class.getSimpleName();
    /**
     * Enabled state reported by isEnabled. setEnabled keeps the container itself enabled, so only
     * this flag, combined with readonly, decides whether the inner text box takes input.
     */
    public boolean enabledFlag = true;
    public Drawable defaultIconDrawable;
    /**
     * Set by updatePasswordState and read together with showButtonAllowed to decide whether the
     * show button is enabled, visible and handling touches. It does not change the masking,
     * because applyPasswordState masks the text each time it runs.
     */
    public boolean passwordVisible = false;
    public TextBox textBox;
    public ImageButton showButton;
    /**
     * Whether the show button may be used. updatePasswordState sets it from the mode, and
     * PasswordTextChangedListener sets it back to true when the field is cleared or shrinks to one
     * character.
     */
    public boolean showButtonAllowed = false;
    public boolean readonly = false;
    /**
     * Mode read from the forceShowButton attribute. Only setForceShowPasswordValue changes it, and
     * that recomputes the state at once.
     */
    public OverrideShowPassword forceShowPassword = OverrideShowPassword.False;
    /**
     * Both listeners belong to this box: applyPasswordState disposes and recreates them, and
     * onDetachedFromWindow disposes them.
     */
    public PasswordTextChangedListener textChangedListener;
    public ButtonTouchListener showButtonTouchListener;
    /**
     * Last selection reported by the text box. ButtonTouchListener restores it after swapping the
     * transformation method.
     */
    public int selectionStart = 0;
    public int selectionEnd = 0;
    /**
     * While true, onSelectionChanged ignores new selections, so the saved range survives the
     * selection changes caused by a transformation swap.
     */
    public boolean selectionLocked = false;
    /**
     * Data-binding callback. setText and PasswordTextChangedListener fire it so the bound property
     * reads the new text back.
     */
    public InverseBindingListener textBindingListener;
    /**
     * User listener that PasswordTextChangedListener calls. It is never registered on the text box
     * directly.
     */
    public TextBox.OnTextChangedListener onTextChangedListener;

    public PasswordBox(Context context)
    {
        this(context, null);
    }

    public PasswordBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PasswordBox(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // initViews must run first because readAttributes and updatePasswordState pass their work
        // to textBox and showButton, which exist only after inflation. updatePasswordState runs
        // last so the state reflects the text and mode taken from the attributes.
        super(context, attrs, defStyleAttr);

        initViews();
        readAttributes(context, attrs, defStyleAttr);
        updatePasswordState();
    }

    @BindingAdapter("android:text")
    public static void SetText(PasswordBox box, String text)
    {
        // Null becomes the empty string. When the box already holds the same text, nothing is
        // called, so there is no state update and no new binding notification.
        final String newText = MiscUtil.GetValueOrDefault(text, "");
        if (box != null && !StringUtil.Equals(MiscUtil.GetText(box), newText))
        {
            box.setText(newText);
        }
    }

    /**
     * Paired with the listener registered by the second SetText overload. That listener fires
     * whenever setText or PasswordTextChangedListener reports a change.
     */
    @InverseBindingAdapter(attribute = "android:text", event = "android:textAttrChanged")
    public static String GetText(@NonNull PasswordBox textBox)
    {
        return MiscUtil.GetText(textBox);
    }

    @BindingAdapter("android:textAttrChanged")
    public static void SetText(PasswordBox box, InverseBindingListener bindingListener)
    {
        if (box != null)
        {
            box.setTextInverseBindingListener(bindingListener);
        }
    }

    /**
     * These static accessors let the nested static listener classes read and change the box's
     * state, since those classes reach the box only through the weakly held instance passed to
     * each callback.
     */
    public static boolean isPasswordVisible(PasswordBox passwordBox)
    {
        return passwordBox.passwordVisible;
    }

    public static ImageButton getShowButton(PasswordBox passwordBox)
    {
        return passwordBox.showButton;
    }

    public static TextBox.OnTextChangedListener getOnTextChangedListener(PasswordBox passwordBox)
    {
        return passwordBox.onTextChangedListener;
    }

    public static int getSelectionEnd(PasswordBox passwordBox)
    {
        return passwordBox.selectionEnd;
    }

    public static int getSelectionStart(PasswordBox passwordBox)
    {
        return passwordBox.selectionStart;
    }

    public static boolean isShowButtonAllowed(PasswordBox passwordBox)
    {
        return passwordBox.showButtonAllowed;
    }

    public static InverseBindingListener getTextBindingListener(PasswordBox passwordBox)
    {
        return passwordBox.textBindingListener;
    }

    @Nullable
    public static TextBox getTextBox(PasswordBox passwordBox)
    {
        return passwordBox.textBox;
    }

    public static void setSelectionLocked(PasswordBox passwordBox, boolean selectionLocked)
    {
        passwordBox.selectionLocked = selectionLocked;
    }

    public static void setShowButtonAllowed(PasswordBox passwordBox, boolean showButtonAllowed)
    {
        passwordBox.showButtonAllowed = showButtonAllowed;
    }

    /**
     * Reapplies the current flags without recomputing them from forceShowPassword, so a value set
     * through setShowButtonAllowed stays in effect.
     */
    public static void refreshPasswordState(PasswordBox passwordBox)
    {
        passwordBox.applyPasswordState();
    }

    public void addFilter(InputFilter filter)
    {
        // A null filter throws even when there is no text box.
        Objects.requireNonNull(filter, "filter");

        if (textBox != null)
            textBox.addFilter(filter);
    }

    @Override
    public void clearFocus()
    {
        // Only the inner text box loses focus, and super is not called. The soft keyboard is
        // hidden through the text box's window token.
        if (textBox != null)
        {
            textBox.clearFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
            }
        }
    }

    public void deselect()
    {
        if (textBox != null)
        {
            // Collapses any selection to a caret at its end: a selection of 2–5 becomes a caret at
            // 5.
            textBox.setSelection(textBox.getSelectionEnd());
        }
    }

    @Override
    public int getBaseline()
    {
        int baseline;

        // In the layout editor the baseline is estimated at 70% of the measured height, so 100 px
        // gives 70. Otherwise the inner text box's baseline is used so baseline-aligned parents
        // line up the text.
        if (isInEditMode())
        {
            baseline = Math.round(getMeasuredHeight() * 0.7f);

            return baseline;
        }

        if (textBox != null)
        {
            baseline = textBox.getBaseline();
        }
        else
        {
            baseline = super.getBaseline();
        }

        return baseline;
    }

    /**
     * @return Liefert die maximale Länge / Anzahl der Zeichen.
     */
    @SuppressWarnings("WeakerAccess")
    public int getMaxLength()
    {
        // Returns 0 when there is no text box.
        int maxLength = 0;

        if (textBox != null)
        {
            maxLength = textBox.getMaxLength();
        }

        return maxLength;
    }

    @Nullable
    public Spannable getText()
    {
        if (textBox != null)
        {
            return textBox.getText();
        }

        return null;
    }

    @Nullable
    private CharSequence getHint()
    {
        if (textBox != null)
        {
            return textBox.getHint();
        }

        return null;
    }

    @NonNull
    public OverrideShowPassword getForceShowPasswordValue()
    {
        return forceShowPassword;
    }

    /**
     * Null is rejected with IllegalArgumentException. Each valid value immediately recomputes the
     * flags and reapplies them.
     */
    public void setForceShowPasswordValue(OverrideShowPassword value)
    {
        if (value == null)
            throw new IllegalArgumentException("value");

        forceShowPassword = value;
        updatePasswordState();
    }

    /**
     * Derives passwordVisible and showButtonAllowed from forceShowPassword, then hands them to
     * applyPasswordState. It is called from the constructor, setForceShowPasswordValue, setText
     * and onAttachedToWindow.
     */
    public final void updatePasswordState()
    {
        switch (forceShowPassword)
        {
            // In Show mode the button is allowed. Debug builds also force passwordVisible, while
            // release builds enable it only when both InitialSettings flags are set.
            case Show:
                //noinspection ConstantConditions
                if (de.quadato.common.ReleaseConfig.DEBUG)
                {
                    passwordVisible = true;
                    showButtonAllowed = true;
                }
                else
                {
                    showButtonAllowed = true;
                    passwordVisible = InitialSettings.GetUseAuth() && InitialSettings.GetShowPasswords();
                }
                break;

            // Hide turns the button off completely, and applyPasswordState then leaves it disabled
            // and GONE.
            case Hide:
                passwordVisible = false;
                showButtonAllowed = false;
                break;

            // The button is allowed only if the trimmed text is empty, so "  " counts as empty. A
            // prefilled password therefore keeps the button off until the field is cleared or
            // shrunk to one character (see PasswordTextChangedListener).
            case False:
                passwordVisible = true;
                showButtonAllowed = getText().toString().trim().length() == 0;
                break;
        }

        applyPasswordState();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void applyPasswordState()
    {
        // Old listeners are disposed before new ones are made. Repeated calls from text changes,
        // attach and setText therefore leave at most one of each attached.
        if (showButtonTouchListener != null)
        {
            showButtonTouchListener.dispose();
            showButtonTouchListener = null;
        }

        if (textChangedListener != null)
        {
            textChangedListener.dispose();
            textChangedListener = null;
        }

        if (textBox != null)
        {
            // Masking is set again on each call, which undoes any reveal that ButtonTouchListener
            // left in place.
            textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
            textBox.setEnabled(enabledFlag && !readonly);

            // The text listener is attached in every mode, so typing reaches both
            // onTextChangedListener and textBindingListener through PasswordTextChangedListener.
            textChangedListener = new PasswordTextChangedListener(this);
            textBox.setOnTextChangedListener(textChangedListener);
        }

        if (showButton != null)
        {
            // The button is enabled when passwordVisible and showButtonAllowed are both true. It
            // is shown only if the trimmed text is also non-empty, so "   " leaves it enabled but
            // GONE.
            showButton.setEnabled(passwordVisible && showButtonAllowed);
            showButton.setVisibility(passwordVisible && (showButtonAllowed && getText().toString().trim().length() != 0) ? VISIBLE : GONE);
            // The touch handler is removed first so that a button that is not allowed reacts to
            // nothing. A new ButtonTouchListener is attached only when the button is allowed.
            showButton.setOnTouchListener(null);

            if (showButtonAllowed)
            {
                showButtonTouchListener = new ButtonTouchListener(this);
                showButton.setOnTouchListener(showButtonTouchListener);
            }
        }
    }

    /**
     * Bindet Views
     */
    public final void initViews()
    {
        // The layout is inflated without a parent, then added as the only child with full width
        // and wrapped height.
        ConstraintLayout passwordboxView = (ConstraintLayout) ViewGroup.inflate(getContext(), R.layout.passwordbox, null);
        textBox = passwordboxView.findViewById(R.id.passwordbox_txtPart);
        showButton = passwordboxView.findViewById(R.id.passwordbox_imbShow);

        // Mit voller Breite einfügen
        addView(passwordboxView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Fokus auf dieses Control verhindern
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusable(false);
        setFocusableInTouchMode(false);

        // Requests a password text type. setInputType also ORs in TYPE_TEXT_FLAG_NO_SUGGESTIONS,
        // so no suggestions are offered.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // On Lollipop and later the button image is tinted through its tint list. On older
        // versions the drawable itself is tinted with DrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showButton != null)
        {
            showButton.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.pressable_gray));
        }
        else
        {
            defaultIconDrawable = showButton.getDrawable();

            if (defaultIconDrawable != null)
            {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // views sharing the same drawable resource.
                final Drawable tintedDrawable = defaultIconDrawable.mutate();
                final ColorStateList tintList = ContextCompat.getColorStateList(getContext(), R.color.pressable_gray);
                if (tintedDrawable != null && tintList != null)
                {
                    DrawableCompat.setTintList(tintedDrawable, tintList);
                    showButton.setImageDrawable(tintedDrawable);
                }
            }
        }

        // This box listens to focus (to show the keyboard) and to selection changes (to fill
        // selectionStart and selectionEnd).
        if (textBox != null)
        {
            textBox.setOnFocusChangeListener(this);
            textBox.setSelectionChangedListener(this);
        }
    }

    @Nullable
    public final Typeface loadFont(String font)
    {
        // Normalises a font name into an asset path: "@futura_medium" becomes
        // "@futura_medium.ttf", then "futura_medium.ttf", then "fonts/futura_medium.ttf". A null
        // name returns null.
        if (font != null)
        {
            if (!font.endsWith(".ttf"))
            {
                font += ".ttf";
            }

            if (font.startsWith("@"))
            {
                // erstmal das @ weg
                font = StringUtil.TrimStart(font, '@');
            }

            if (!font.startsWith("fonts/"))
            {
                font = "fonts/" + font;
            }

            try
            {
                return Typeface.createFromAsset(getResources().getAssets(), font);
            }
            catch (java.util.MissingResourceException x)
            {
                if (ApplicationContextProvider.IsDebugable())
                {
                    x.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onAttachedToWindow()
    {
        // onDetachedFromWindow disposes the listeners and hides the button. Reattaching restores
        // the masking and rebuilds the listeners and button state through updatePasswordState.
        super.onAttachedToWindow();

        if (textBox != null)
        {
            textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        updatePasswordState();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDetachedFromWindow()
    {
        // Detaches the text listener, hides the keyboard and drops both weak listeners before
        // super runs, while the window token is still valid.
        if (textBox != null)
        {
            textBox.setOnTextChangedListener(null);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
            }
        }

        if (showButton != null)
        {
            showButton.setVisibility(View.GONE);
            showButton.setOnTouchListener(null);
        }

        if (textChangedListener != null)
        {
            textChangedListener.dispose();
            textChangedListener = null;
        }

        if (showButtonTouchListener != null)
        {
            showButtonTouchListener.dispose();
            showButtonTouchListener = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Reacts only to the inner text box. It shows the keyboard implicitly, and only when the
        // window has focus.
        if (view == textBox)
        {
            if (hasFocus)
            {
                if (hasWindowFocus())
                {
                    // only when the window is focused
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.showSoftInput(textBox, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(@NonNull TextBox textBox, int selStart, int selEnd)
    {
        // Selections are recorded only while unlocked, so the swaps in ButtonTouchListener leave
        // the saved range unchanged.
        if (!selectionLocked)
        {
            selectionStart = selStart;
            selectionEnd = selEnd;
        }
    }

    /**
     * Copies the XML attributes onto the inner views and falls back to defaults when an attribute
     * is missing.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Wenn nichts konfiguriert wurde, wird der Defaultttyp verwendet ...
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordBox);

        try
        {
            // The font defaults to "futura_medium". A failure to load it is ignored, and the text
            // box keeps its current typeface.
            String font = MiscUtil.GetValueOrDefault(ta.getNonResourceString(R.styleable.PasswordBox_android_fontFamily), "futura_medium");
            Typeface typeface = null;

            try
            {
                typeface = loadFont(font);
            }
            catch (Throwable ignored)
            {
            }

            if (typeface != null)
            {
                setTypeface(typeface);
            }

            // The hint font is loaded the same way, separately from the text font.
            font = MiscUtil.GetValueOrDefault(ta.getNonResourceString(R.styleable.PasswordBox_hintFontFamily), "futura_medium");
            typeface = null;

            try
            {
                typeface = loadFont(font);
            }
            catch (Throwable ignored)
            {
            }

            if (typeface != null)
            {
                setHintTypeface(typeface);
            }

            CharSequence hint = ta.getText(R.styleable.PasswordBox_android_hint);

            if (hint != null && hint.length() > 0)
            {
                final String hintString = MiscUtil.GetValueOrDefault(hint.toString(), "");

                setHint(hintString);
            }

            setEnabled(ta.getBoolean(R.styleable.PasswordBox_android_enabled, true));

            // -1 marks a missing attribute. Only positive sizes are applied, in pixels.
            int textSizePixel = ta.getDimensionPixelSize(R.styleable.PasswordBox_android_textSize, -1);
            if (textSizePixel > 0)
            {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixel);
            }

            final int textColorIndex = R.styleable.PasswordBox_android_textColor;
            // A color state list is preferred. If none is given, a single color is used, with
            // black as the fallback.
            final ColorStateList textColor = ta.getColorStateList(textColorIndex);
            if (textColor == null)
            {
                setTextColor(ta.getColor(textColorIndex, Color.BLACK));
            }
            else
            {
                setTextColor(textColor);
            }

            final int hintColorIndex = R.styleable.PasswordBox_android_textColorHint;
            final ColorStateList hintColor = ta.getColorStateList(hintColorIndex);
            if (hintColor == null)
            {
                setHintTextColor(ta.getColor(hintColorIndex, Color.BLACK));
            }
            else
            {
                setHintTextColor(hintColor);
            }

            // IME options are applied only when the attribute is present.
            final int imeOptions = ta.getInt(R.styleable.PasswordBox_android_imeOptions, -1);
            if (imeOptions != -1)
            {
                setImeOptions(imeOptions);
            }

            setTextIsSelectable(ta.getBoolean(R.styleable.PasswordBox_android_textIsSelectable, true));

            setSelectAllOnFocus(ta.getBoolean(R.styleable.PasswordBox_android_selectAllOnFocus, true));

            setSingleLine(ta.getBoolean(R.styleable.PasswordBox_android_singleLine, true));

            setAllCaps(ta.getBoolean(R.styleable.PasswordBox_android_textAllCaps, false));

            // The length limit defaults to 255 characters.
            setMaxLength(ta.getInt(R.styleable.PasswordBox_android_maxLength, 255));

            // 3 (END) is the default. 1, 2 and 4 map to START, MIDDLE and MARQUEE, and any other
            // number leaves ellipsizing unchanged.
            final int ellipsize = ta.getInt(R.styleable.PasswordBox_android_ellipsize, 3);
            switch (ellipsize)
            {
                case 1:
                    setEllipsize(TextUtils.TruncateAt.START);
                    break;

                case 2:
                    setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;

                case 3:
                    setEllipsize(TextUtils.TruncateAt.END);
                    break;

                case 4:
                    setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    break;
            }

            // A missing attribute reads as -1 and maps to False. The setter recomputes the state
            // before the attribute text is set, and the constructor's later updatePasswordState
            // call catches up.
            setForceShowPasswordValue(OverrideShowPassword.fromValue(ta.getInt(R.styleable.PasswordBox_forceShowButton, -1)));

            setReadonly(ta.getBoolean(R.styleable.PasswordBox_isReadonly, false));

            // Attribute text goes straight to the text box, so setText's state update and binding
            // notification are skipped here.
            final CharSequence text = ta.getText(R.styleable.PasswordBox_android_text);

            if (text != null && text.length() > 0)
            {
                textBox.setText(MiscUtil.GetValueOrDefault(text.toString(), ""));
            }
        }
        catch (Throwable x)
        {
            // Any failure is printed, and the attributes after the failing one are not applied.
            // The TypedArray is recycled in every case.
            x.printStackTrace();
        }
        finally
        {
            ta.recycle();
        }
    }

    public void selectAll()
    {
        if (textBox != null)
        {
            textBox.selectAll();
        }
    }

    public void setAllCaps(boolean value)
    {
        if (textBox != null)
        {
            textBox.setAllCaps(value);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize)
    {
        if (textBox != null)
        {
            textBox.setEllipsize(ellipsize);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The container stays enabled and the requested state lives in enabledFlag. Nothing
        // changes unless the value differs, and then the text box also respects readonly while the
        // button follows enabledFlag alone.
        super.setEnabled(true);

        if (enabledFlag != enabled)
        {
            enabledFlag = enabled;

            if (textBox != null)
            {
                textBox.setEnabled(enabled && !readonly);
            }

            if (showButton != null)
            {
                showButton.setEnabled(enabledFlag);
            }
        }
    }

    @Nullable
    public Typeface getHintTypeface()
    {
        return textBox == null ? null : textBox.getHintTypeface();
    }

    public void setHintTypeface(@Nullable Typeface typeface)
    {
        if (textBox != null)
        {
            textBox.setHintTypeface(typeface);
        }
    }

    public int getImeActionId()
    {
        return textBox != null ? textBox.getImeActionId() : 0;
    }

    @Nullable
    public CharSequence getImeActionLabel()
    {
        return textBox != null ? textBox.getImeActionLabel() : null;
    }

    public int getImeOptions()
    {
        return textBox != null ? textBox.getImeOptions() : 0;
    }

    public void setImeOptions(int imeOptions)
    {
        if (textBox != null)
        {
            textBox.setImeOptions(imeOptions);
        }
    }

    public int getInputType()
    {
        return textBox != null ? textBox.getInputType() : 0;
    }

    public void setInputType(int inputType)
    {
        //noinspection ResourceType
        inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        if (textBox != null)
        {
            textBox.setInputType(inputType);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return enabledFlag;
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    public void setReadonly(boolean value)
    {
        // Applied only on change. Read-only disables the text box but leaves the button's enabled
        // state tied to enabledFlag.
        if (value != readonly)
        {
            readonly = value;

            if (textBox != null)
            {
                textBox.setEnabled(enabledFlag && !readonly);
            }

            if (showButton != null)
            {
                showButton.setEnabled(enabledFlag);
            }
        }
    }

    public boolean isSingleLine()
    {
        return textBox != null && textBox.getMaxLines() == 1;
    }

    public void setMaxLength(int maxLength)
    {
        if (textBox != null)
        {
            textBox.setMaxLength(maxLength);
        }
    }

    public void setOnEditorActionListener(@NonNull TextView.OnEditorActionListener onEditorActionListener)
    {
        if (textBox != null)
        {
            textBox.setOnEditorActionListener(onEditorActionListener);
        }
    }

    /**
     * Sets the text box's focus listener, which replaces this box as that listener, so
     * onFocusChange no longer shows the keyboard.
     */
    @Override
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener listener)
    {
        if (textBox != null)
        {
            textBox.setOnFocusChangeListener(listener);
        }
    }

    /**
     * Only stored here. PasswordTextChangedListener reads it on each change and may use the text
     * it returns.
     */
    public void setOnTextChangedListener(@Nullable TextBox.OnTextChangedListener onTextChangedListener)
    {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus)
    {
        if (textBox != null)
        {
            textBox.setSelectAllOnFocus(selectAllOnFocus);
        }
    }

    /**
     * Switches maxLines between 1 and Integer.MAX_VALUE, only when the current value does not
     * already match. isSingleLine reads it back by checking for 1.
     */
    public void setSingleLine(boolean singleLine)
    {
        if (textBox != null)
        {
            if (singleLine)
            {
                if (textBox.getMaxLines() != 1)
                {
                    textBox.setMaxLines(1);
                }
            }
            else
            {
                if (textBox.getMaxLines() == 1)
                {
                    textBox.setMaxLines(Integer.MAX_VALUE);
                }
            }
        }
    }

    public void setText(String text)
    {
        if (textBox != null)
        {
            // Null becomes empty. Typeface, hint typeface and pixel size are saved before the
            // contents change and restored afterwards.
            final CharSequence newText = MiscUtil.GetValueOrDefault(text, "");
            final Editable currentText = textBox.getText();
            final Typeface typeface = getTypeface();
            final Typeface hintTypeface = getHintTypeface();
            final float textSize = getTextSize();

            // Replaces the contents of the existing Editable in place instead of assigning a new
            // text object.
            currentText.replace(0, currentText.length(), newText);

            setTypeface(typeface);
            setHintTypeface(hintTypeface);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Runs even without a text box. In False mode, for example, setting "" allows the button
        // again.
        updatePasswordState();

        if (textBindingListener != null)
        {
            textBindingListener.onChange();
        }
    }

    private void setTextInverseBindingListener(@Nullable InverseBindingListener value)
    {
        textBindingListener = value;
    }

    /**
     * @param color Liefert das Standard Schrift-Color
     */
    public void setTextColor(@ColorInt int color)
    {
        if (textBox != null)
        {
            textBox.setTextColor(color);
        }
    }

    /**
     * @param color Liefert die Text-Color-ColorStateList
     */
    public void setTextColor(ColorStateList color)
    {
        Objects.requireNonNull(color);

        if (textBox != null)
        {
            textBox.setTextColor(color);
        }
    }

    public float getTextSize()
    {
        return textBox != null ? textBox.getTextSize() : 0f;
    }

    public void setTextSize(int unit, float size)
    {
        if (textBox != null)
        {
            textBox.setTextSize(unit, size);
        }
    }

    public void setTextSize(float size)
    {
        if (textBox != null)
        {
            textBox.setTextSize(size);
        }
    }

    public void setTextIsSelectable(boolean selectable)
    {
        if (textBox != null)
        {
            textBox.setTextIsSelectable(selectable);
        }
    }

    public boolean isTextSelectable()
    {
        return textBox != null && textBox.isTextSelectable();
    }

    @Nullable
    public Typeface getTypeface()
    {
        return textBox != null ? textBox.getTypeface() : null;
    }

    public void setTypeface(Typeface typeface)
    {
        if (textBox != null)
        {
            textBox.setTypeface(typeface);
        }
    }

    public void setTypeface(Typeface typeface, int style)
    {
        if (textBox != null)
        {
            textBox.setTypeface(typeface, style);
        }
    }

    private void setHint(@StringRes int hint)
    {
        if (textBox != null)
        {
            textBox.setHint(hint);
        }
    }

    private void setHint(CharSequence hint)
    {
        if (textBox != null)
        {
            textBox.setHint(hint);
        }
    }

    private void setHintTextColor(@ColorInt int color)
    {
        if (textBox != null)
        {
            textBox.setHintTextColor(color);
        }
    }

    private void setHintTextColor(ColorStateList color)
    {
        if (textBox != null)
        {
            textBox.setHintTextColor(color);
        }
    }

    /**
     * Sets the text on the text box without setText's updatePasswordState call or its explicit
     * binding notification.
     */
    public void setTextSilently(CharSequence text)
    {
        if (textBox != null)
        {
            textBox.setText(text);
        }
    }

    /**
     * Shows the password while the button is held down and hides it again on release.
     */
    public static class ButtonTouchListener extends WeakOnTouchListener<PasswordBox>
    {
        public ButtonTouchListener(PasswordBox referencedObject)
        {
            super(referencedObject);
        }

        /**
         * Unmasks on press and masks again on release. Each time, the selection saved before the
         * press is restored.
         */
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event, @Nullable PasswordBox passwordBox)
        {
            if (passwordBox != null && getTextBox(passwordBox) != null)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Anzeigen
                        getShowButton(passwordBox).setImageDrawable(ImageUtil.GetTintedDrawable(passwordBox.getContext(), R.drawable.view, -1));

                        // Locked so the selection changes caused by setTransformationMethod do not
                        // overwrite selectionStart and selectionEnd.
                        setSelectionLocked(passwordBox, true);

                        try
                        {
                            getTextBox(passwordBox).setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                            // A range is restored with its end capped at the text length: start 2,
                            // end 10 and length 6 give 2–6. An empty range restores a caret at
                            // start.
                            if (getSelectionStart(passwordBox) > -1)
                            {
                                if (getSelectionEnd(passwordBox) > getSelectionStart(passwordBox))
                                {
                                    getTextBox(passwordBox).setSelection(getSelectionStart(passwordBox), Math.min(getTextBox(passwordBox).getText().length(), getSelectionEnd(passwordBox)));
                                }
                                else
                                {
                                    getTextBox(passwordBox).setSelection(getSelectionStart(passwordBox));
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            // Unlocked in finally so that a failed swap does not freeze selection
                            // tracking.
                            setSelectionLocked(passwordBox, false);
                        }

                        // Returning true consumes the press, so the rest of the gesture, including
                        // the release, comes to this listener.
                        return true;

                    // -1 is handled like release, cancel and outside: the icon returns to the
                    // default text color and the text is masked again.
                    case -1:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Verbergen
                        //noinspection deprecation
                        getShowButton(passwordBox).setImageDrawable(ImageUtil.GetTintedDrawable(passwordBox.getContext(), R.drawable.view, passwordBox.getResources().getColor(R.color.default_textColor)));

                        setSelectionLocked(passwordBox, true);

                        try
                        {
                            getTextBox(passwordBox).setTransformationMethod(PasswordTransformationMethod.getInstance());

                            if (getSelectionStart(passwordBox) > -1)
                            {
                                if (getSelectionEnd(passwordBox) > getSelectionStart(passwordBox))
                                {
                                    getTextBox(passwordBox).setSelection(getSelectionStart(passwordBox), Math.min(getTextBox(passwordBox).getText().length(), getSelectionEnd(passwordBox)));
                                }
                                else
                                {
                                    getTextBox(passwordBox).setSelection(getSelectionStart(passwordBox));
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            setSelectionLocked(passwordBox, false);
                        }

                        return true;
                }
            }

            // Other actions, such as moves, and calls without a live box are not consumed.
            return false;
        }
    }

    /**
     * Forwards text changes and keeps the visibility of the show button in sync with the text.
     */
    public static class PasswordTextChangedListener extends WeakOnTextChangedListener<PasswordBox>
    {
        /**
         * Text and length seen on the previous change, used to detect a change and to notice a
         * field that shrank sharply.
         */
        public String text;
        public int textLength;

        public PasswordTextChangedListener(PasswordBox referencedObject)
        {
            super(referencedObject);
            // Starts from the current trimmed text, so the first edit is compared against it.
            text = referencedObject.getText().toString().trim();
            textLength = text.length();
        }

        @Nullable
        @Override
        public String onTextChanged(@NonNull TextBox textBox, @NonNull String text, @Nullable PasswordBox passwordBox)
        {
            if (passwordBox != null)
            {
                // The user listener is called only when the text differs from the last seen value.
                // Non-null text it returns replaces the text for the rest of this call.
                if (getOnTextChangedListener(passwordBox) != null && !StringUtil.Equals(text, this.text))
                {
                    final String txt = getOnTextChangedListener(passwordBox).onTextChanged(textBox, text);
                    if (txt != null)
                    {
                        text = txt;
                    }
                }

                // While the button is allowed, its visibility follows the text: GONE when empty,
                // VISIBLE otherwise, and set only when it differs.
                if (isPasswordVisible(passwordBox))
                {
                    if (isShowButtonAllowed(passwordBox))
                    {
                        // Nur sichtbar wenn nicht leer ...
                        if (getShowButton(passwordBox) != null)
                        {
                            if (text.length() == 0)
                            {
                                if (getShowButton(passwordBox).getVisibility() != View.GONE)
                                {
                                    getShowButton(passwordBox).setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                if (getShowButton(passwordBox).getVisibility() != View.VISIBLE)
                                {
                                    getShowButton(passwordBox).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Feld geleert oder Inhalt ersetzt: Anzeigen-Button wieder erlauben
                        if (text.length() == 0)
                        {
                            setShowButtonAllowed(passwordBox, true);
                            refreshPasswordState(passwordBox);
                        }
                        else
                        {
                            if (text.length() == 1 && textLength > 2)
                            {
                                setShowButtonAllowed(passwordBox, true);
                                refreshPasswordState(passwordBox);
                            }
                        }
                    }
                }

                // The binding listener is told on each callback that has a live box, even when the
                // text is unchanged.
                final InverseBindingListener listeners = getTextBindingListener(passwordBox);

                if (listeners != null)
                {
                    listeners.onChange();
                }
            }

            // Stored after processing, including any replacement text, so the next call compares
            // against it.
            this.text = text;
            textLength = text.length();

            // Returning null leaves the text box's text as it is.
            return null;
        }
    }

    /**
     * Maps the forceShowButton attribute's integers: -1 for False, 0 for Hide and 1 for Show.
     */
    public enum OverrideShowPassword
    {
        False(-1),
        Hide(0),
        Show(1);

        private final int value;

        OverrideShowPassword(int value)
        {
            this.value = value;
        }

        /**
         * Only 0 and 1 are matched. Any other value, -1 or missing alike, gives False.
         */
        public static OverrideShowPassword fromValue(int value)
        {
            switch (value)
            {
                case 0:
                    return Hide;

                case 1:
                    return Show;
            }

            return False;
        }
    }
}
