/*
 * An EditText that draws an optional per-side border, applies a custom typeface to its hint, and
 * supports two-way data binding on plain and integer text. Each edit reaches afterTextChanged on a
 * WeakTextWatcher, which posts a TextBoxRunnable to a Handler that exists only while the view is
 * attached. When that runnable runs, it passes the trimmed text to the OnTextChangedListener,
 * writes back any replacement with the invoke flag cleared, and then signals the inverse binding
 * listener. The static peek and setInvoke accessors are how the nested runnable and watcher read
 * and toggle this shared state.
 */
package de.quadato.common.views.textbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.Thickness;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to provide an extended {@link AppCompatEditText}.
 *
 * @see AppCompatEditText
 */
@Keep
public class TextBox extends AppCompatEditText {

    //<editor-fold desc="Inner Classes">
    public static class MinMaxFilterTextChangedListener implements OnTextChangedListener {

        //<editor-fold desc="Members">
        public final int minimum;
        /**
         * Bounds are inclusive and are never checked against each other; if minimum exceeds
         * maximum, every parsed value below minimum clamps up to minimum.
         */
        public final int maximum;
        //</editor-fold>

        //<editor-fold desc="Construction">
        public MinMaxFilterTextChangedListener(final int minimum, final int maximum) {
            this.minimum = minimum;
            this.maximum = maximum;
        }
        //</editor-fold>

        //<editor-fold desc="TextBox.OnTextChangedListener">
        @Override
        @Nullable
        public String onTextChanged(@NonNull final TextBox view, @NonNull final String text) {
            // Clamps numeric input into range, for example with 1 and 10, "15" becomes "10", "0"
            // becomes "1" and "5" is returned unchanged; text that does not parse as an int,
            // including "" and "abc", is returned as is.
            try {
                final int i = Integer.parseInt(text);
                if (i < this.minimum) {
                    return Integer.toString(this.minimum);
                }
                if (i > this.maximum) {
                    return Integer.toString(this.maximum);
                }
            } catch (NumberFormatException ignored) {
            }
            return text;
        }
        //</editor-fold>

    }

    /**
     * Called after the base class has handled every selection change, with the new start and end
     * offsets.
     */
    public interface OnSelectionChangedListener {

        //<editor-fold desc="Methods">
        void onSelectionChanged(@NonNull TextBox view, int selectionStart, int selectionEnd);
        //</editor-fold>

    }

    /**
     * Receives the trimmed text after an edit; returning a different non-null string replaces the
     * box's text, while null or the same string leaves it untouched.
     */
    public interface OnTextChangedListener {

        //<editor-fold desc="Methods">
        @Nullable
        String onTextChanged(@NonNull TextBox view, @NonNull String text);
        //</editor-fold>

    }

    /**
     * One-shot task posted per edit; it holds both the box and the edited Editable weakly, so a
     * queued task does not keep either alive.
     */
    public static class TextBoxRunnable extends WeakRunnable<TextBox> {

        //<editor-fold desc="Members">
        public WeakReference<Editable> editableReference;
        //</editor-fold>

        //<editor-fold desc="Construction">
        public TextBoxRunnable(final TextBox reference, final Editable editable) {
            super(reference);
            editableReference = new WeakReference<>(editable);
        }
        //</editor-fold>

        //<editor-fold desc="DisposableCallback OVERRIDES">
        @Override
        public void dispose() {
            // Clears the reference before the superclass disposal so getEditable returns null from
            // then on.
            if (editableReference != null) {
                editableReference.clear();
                editableReference = null;
            }
            super.dispose();
        }

        @Override
        public void run(@NonNull final TextBox view) {
            // If the Editable has already been collected, the listener and binding are both
            // skipped and the task only disposes itself.
            final Editable editable = getEditable();
            if (view != null && editable != null) {
                // The listener sees trimmed text, so a value typed with surrounding spaces is
                // compared and clamped without them.
                final String current = editable.toString().trim();
                if (TextBox.peekOnTextChangedListener(view) != null) {
                    final String result = TextBox.peekOnTextChangedListener(view).onTextChanged(view, current);
                    if (result != null && !result.equals(current)) {
                        // Clearing and appending each fire afterTextChanged; with invoke false the
                        // watcher posts nothing, so the replacement does not start another round
                        // of posts.
                        TextBox.setInvoke(view, false);
                        view.getText().clear();
                        view.getText().append(result);
                        TextBox.setInvoke(view, true);
                    }
                }

                // The binding listener is notified whether or not the text was replaced, so the
                // bound property receives the final, possibly clamped, value.
                if (TextBox.peekTextInverseBindingListener(view) != null) {
                    TextBox.peekTextInverseBindingListener(view).onChange();
                }
            }
            // Disposal runs even when the view or text was gone, so each task runs its body at
            // most once.
            dispose();
        }
        //</editor-fold>

        //<editor-fold desc="Methods">
        public final Editable getEditable() {
            if (editableReference != null) {
                return editableReference.get();
            }

            return null;
        }
        //</editor-fold>

    }

    /**
     * Holds the box through DisposableCallback rather than directly; only afterTextChanged does
     * work, and the before and on callbacks are empty.
     */
    public static class WeakTextWatcher extends DisposableCallback<TextBox> implements TextWatcher {

        //<editor-fold desc="Construction">
        public WeakTextWatcher(@NonNull final TextBox reference) {
            super(reference);
        }
        //</editor-fold>

        //<editor-fold desc="Interface FUNCTIONS">
        @Override
        public void afterTextChanged(final Editable edt) {
            // A null reference means the box is gone or the watcher was disposed; the edit is then
            // ignored.
            final TextBox parent = getReference();
            if (parent != null) {
                final Handler handler = TextBox.peekHandler(parent);
                // No task is posted before attachment or after detachment, because the handler is
                // null then, nor while a runnable is writing back a replacement.
                if (TextBox.peekInvoke(parent) && handler != null) {
                    handler.post(new TextBoxRunnable(parent, edt));
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Members">
    private final Rect bounds = new Rect();
    /**
     * Atomic so that isAttached can be read from any thread.
     */
    private final AtomicBoolean isAttached;
    private final Paint pLeft;
    private final Paint pRight;
    private final Paint pTop;
    private final Paint pBottom;
    /**
     * Mutated in place by the setters and copied out by the getter; needsUpdate tells onDraw to
     * copy its sides into the stroke widths.
     */
    private final Thickness borderThickness;
    private OnSelectionChangedListener selectionChangeListener;
    private boolean showBorder;
    private int borderColor;
    /**
     * Starts true so the first bordered draw applies the initial one-pixel strokes.
     */
    private boolean needsUpdate;
    /**
     * Recreated on every attach and cleared on detach; null means edits are not forwarded to the
     * text listener.
     */
    private Handler handler;
    private int maxLength;
    private Typeface hintTypeface;
    private OnTextChangedListener onTextChangedListener;
    /**
     * Gate read by the watcher; true by default and false only while TextBoxRunnable writes back a
     * replacement.
     */
    private boolean invoke;
    private WeakTextWatcher textWatcher;
    /**
     * Single slot shared by the android:text and integerText bindings, so whichever event adapter
     * ran last receives the change callbacks.
     */
    private InverseBindingListener textInverseBindingListener;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public TextBox(final Context context, final AttributeSet attrs) {
        // The three constructors set the same field defaults; only the two that receive attributes
        // also read the hint font.
        super(context, attrs);
        needsUpdate = true;
        pLeft = new Paint();
        pRight = new Paint();
        pTop = new Paint();
        pBottom = new Paint();
        borderThickness = new Thickness(1.0F);
        isAttached = new AtomicBoolean(false);
        maxLength = Integer.MAX_VALUE;
        invoke = true;
        // The watcher is added before attributes are read, and again on each attach, replacing and
        // disposing the previous one.
        prepareListener();
        setAttributes(context, attrs, 0);
    }

    /**
     * Used when the view is created in code, so no styled attributes exist and the hint keeps the
     * normal typeface.
     */
    public TextBox(final Context context) {
        super(context);
        needsUpdate = true;
        pLeft = new Paint();
        pRight = new Paint();
        pTop = new Paint();
        pBottom = new Paint();
        borderThickness = new Thickness(1.0F);
        isAttached = new AtomicBoolean(false);
        maxLength = Integer.MAX_VALUE;
        invoke = true;
        prepareListener();
    }

    public TextBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        needsUpdate = true;
        pLeft = new Paint();
        pRight = new Paint();
        pTop = new Paint();
        pBottom = new Paint();
        borderThickness = new Thickness(1.0F);
        isAttached = new AtomicBoolean(false);
        maxLength = Integer.MAX_VALUE;
        invoke = true;
        prepareListener();
        setAttributes(context, attrs, defStyle);
    }
    //</editor-fold>

    //<editor-fold desc="OVERRIDES">
    @Override
    public void invalidate() {
        // Off the UI thread, and also before attachment when isOnUiThread returns false, the
        // redraw is requested through postInvalidate instead.
        if (isOnUiThread()) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Drops tasks queued by an earlier attach so stale runnables never run against the new
        // session.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The no-argument Handler binds to the calling thread's looper, which is the UI thread for
        // attachment, so posted tasks run there.
        handler = new Handler();
        super.onAttachedToWindow();
        prepareListener();
        isAttached.set(true);
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes any pending text tasks before the view leaves the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.removeCallbacks(null);
        removeListener();
        super.onDetachedFromWindow();
        isAttached.set(false);
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas) {
        // The border is painted before super.onDraw, so text and hint are drawn over it.
        if (showBorder) {
            canvas.getClipBounds(bounds);
            // Stroke widths are copied from borderThickness only after a setter marks them dirty,
            // not on every frame.
            if (needsUpdate) {
                needsUpdate = false;

                pLeft.setStrokeWidth(borderThickness.getLeft());
                pTop.setStrokeWidth(borderThickness.getTop());
                pRight.setStrokeWidth(borderThickness.getRight());
                pBottom.setStrokeWidth(borderThickness.getBottom());
            }

            // Left
            if (borderThickness.getLeft() > 0) {
                // Lines are drawn at half the thickness from the edge because the stroke is
                // centred; with a left thickness of 4, x is 2 and the stroke covers 0 to 4, fully
                // inside the view.
                final float x = borderThickness.getLeft() / 2;
                canvas.drawLine(x, bounds.top, x, bounds.bottom, pLeft);
            }

            if (borderThickness.getTop() > 0) {
                final float y = borderThickness.getTop() / 2;
                canvas.drawLine(bounds.left, y, bounds.right, y, pTop);
            }

            if (borderThickness.getRight() > 0) {
                // Mirrors the left side: with a right bound of 100 and thickness 4, x is 98 and
                // the stroke covers 96 to 100.
                final float x = bounds.right - borderThickness.getRight() / 2;
                canvas.drawLine(x, bounds.top, x, bounds.bottom, pRight);
            }

            if (borderThickness.getBottom() > 0) {
                final float y = bounds.bottom - borderThickness.getBottom() / 2;
                canvas.drawLine(bounds.left, y, bounds.right, y, pBottom);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The listener is optional; with none set only the base behaviour runs.
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    @Override
    public void setRawInputType(final int type) {
        super.setRawInputType(type);
    }

    @Override
    public void setTypeface(@Nullable final Typeface tf) {
        super.setTypeface(tf);
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    public void addFilter(@NonNull final InputFilter filter) {
        // Only one filter per exact class is kept: a filter whose class equals an existing entry
        // replaces it in place, otherwise it is appended at the end.
        Objects.requireNonNull(filter, "filter");
        final InputFilter[] filters = getFilters();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] != null) {
                    // Exact class equality is used here, unlike setMaxLength's instanceof check,
                    // so a subclass of an existing filter is appended rather than replacing it.
                    if (filters[i].getClass().equals(filter.getClass())) {
                        filters[i] = filter;
                        setFilters(filters);
                        return;
                    }
                }
            }

            // Copies into a longer array because the existing array's length is fixed.
            final InputFilter[] copy = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, copy, 0, filters.length);
            copy[filters.length] = filter;
            setFilters(copy);
        } else {
            setFilters(new InputFilter[]{filter});
        }
    }

    @Nullable
    public Typeface loadFont(final String name) {
        // A null name yields null without touching assets.
        if (name != null) {
            String target = name;
            // The extension is added first, so "@roboto" becomes "@roboto.ttf", then "roboto.ttf"
            // after the '@' is trimmed, then "fonts/roboto.ttf".
            if (!target.endsWith(".ttf")) {
                target += ".ttf";
            }

            if (target.startsWith("@")) {
                target = StringUtil.TrimStart(target, '@');
            }

            final String path;
            // A name that already starts with "fonts/" is used as given and is not prefixed again.
            if (!target.startsWith("fonts/")) {
                path = "fonts/" + target;
            } else {
                path = target;
            }

            // Only MissingResourceException is caught here, and its trace is printed only in
            // debuggable builds.
            try {
                return Typeface.createFromAsset(getResources().getAssets(), path);
            } catch (MissingResourceException e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        return null;
    }

    private void prepareListener() {
        // Disposes any earlier watcher before adding the new one and storing it in textWatcher.
        removeListener();
        addTextChangedListener(textWatcher = new WeakTextWatcher(this));
    }

    private void removeListener() {
        if (textWatcher != null) {
            textWatcher.dispose();
            textWatcher = null;
        }
    }

    private void setAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        // The attributes are read from the TextBox styleable only; defStyle is accepted but is not
        // passed on.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextBox);
        try {
            // A missing attribute becomes "", which the following emptiness check skips.
            String fontName = MiscUtil.GetValueOrDefault(array.getNonResourceString(R.styleable.TextBox_hintFontFamily), "");
            if (!StringUtil.IsNullOrEmpty(fontName)) {
                Typeface typeface = null;
                // Any failure while loading the font is swallowed, and the hint keeps its current
                // typeface.
                try {
                    typeface = loadFont(fontName);
                } catch (Throwable e) {
                }

                if (typeface != null) {
                    setHintTypeface(typeface);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    /**
     * Private; set only through the two textAttrChanged and integerTextAttrChanged binding
     * adapters.
     */
    private void setTextInverseBindingListener(@Nullable final InverseBindingListener inverseBindingListener) {
        this.textInverseBindingListener = inverseBindingListener;
    }

    public final boolean isOnUiThread() {
        // Compares the current thread with the looper thread of the view's handler; when the view
        // is detached and no handler exists, the answer is false.
        if (getHandler() != null && getHandler().getLooper() != null) {
            return Thread.currentThread().getId() == getHandler().getLooper().getThread().getId();
        }

        return false;
    }

    public boolean isAttached() {
        return isAttached.get();
    }

    /**
     * These accessors expose private state to the nested watcher and runnable through the box they
     * hold.
     */
    public static Handler peekHandler(final TextBox box) {
        return box.handler;
    }

    public static boolean peekInvoke(final TextBox box) {
        return box.invoke;
    }

    public static OnTextChangedListener peekOnTextChangedListener(final TextBox box) {
        return box.onTextChangedListener;
    }

    public static InverseBindingListener peekTextInverseBindingListener(final TextBox box) {
        return box.textInverseBindingListener;
    }

    /**
     * Toggled by TextBoxRunnable around its own write-back; leaving it false would stop all later
     * edits from reaching the text listener.
     */
    public static void setInvoke(final TextBox box, final boolean invoke) {
        box.invoke = invoke;
    }
    //</editor-fold>

    //<editor-fold desc="Properties">
    public void setBorderColor(@ColorInt final int value) {
        // All four sides share a single colour.
        borderColor = value;
        pLeft.setColor(borderColor);
        pTop.setColor(borderColor);
        pRight.setColor(borderColor);
        pBottom.setColor(borderColor);
        invalidate();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderThickness(final float value) {
        // Thickness.set takes a single value for the border.
        borderThickness.set(value);
        needsUpdate = true;
        invalidate();
    }

    public void setBorderThickness(final float left, final float top, final float right, final float bottom) {
        borderThickness.setLeft(left);
        borderThickness.setTop(top);
        borderThickness.setRight(right);
        borderThickness.setBottom(bottom);
        needsUpdate = true;
        invalidate();
    }

    public void setBorderThickness(@NonNull final Thickness value) {
        borderThickness.setLeft(value.getLeft());
        borderThickness.setTop(value.getTop());
        borderThickness.setRight(value.getRight());
        borderThickness.setBottom(value.getBottom());
        needsUpdate = true;
        invalidate();
    }

    public Thickness getBorderThickness() {
        // Returns a separate instance, so changing it does not alter the border until it is passed
        // back to a setter.
        return new Thickness(borderThickness);
    }

    public boolean isBorderVisible() {
        return this.showBorder;
    }

    public void setBorderVisible(final boolean visible) {
        showBorder = visible;
        // Drawing stays enabled: onDraw paints the text and hint as well as the border.
        setWillNotDraw(false);
        needsUpdate = true;
        invalidate();
    }

    public void setSelectionChangedListener(@Nullable final OnSelectionChangedListener value) {
        selectionChangeListener = value;
    }

    public void setHintText(final CharSequence text) {
        // Falls back to the view's current typeface when no hint typeface has been set.
        final Typeface finalHintTypeface = hintTypeface == null ? getTypeface() : hintTypeface;
        final CustomTypefaceSpan span = new CustomTypefaceSpan(finalHintTypeface);
        final SpannableString str = new SpannableString(text);
        // The span covers the whole hint text.
        str.setSpan(span, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setHint(str);
    }

    public void setHintTypeface(@Nullable final Typeface tf) {
        this.hintTypeface = tf;
        // The current hint is trimmed before re-applying, so leading and trailing spaces are
        // dropped whenever the typeface changes.
        final CharSequence hint = getHint();
        if (hint != null) {
            // re-apply the current hint so it picks up the new typeface
            setHintText(hint.toString().trim());
        }
    }

    @Nullable
    public Typeface getHintTypeface() {
        return this.hintTypeface;
    }

    public void setMaxLength(final int value) {
        maxLength = value;
        // A new LengthFilter replaces the first existing LengthFilter or is appended, so only one
        // length limit is active at a time.
        final InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
        final InputFilter[] filters = getFilters();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof InputFilter.LengthFilter) {
                    filters[i] = filter;
                    setFilters(filters);
                    return;
                }
            }

            // Appends when no length filter exists, keeping the other filters in their order.
            final InputFilter[] copy = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, copy, 0, filters.length);
            copy[filters.length] = filter;
            setFilters(copy);
        } else {
            setFilters(new InputFilter[]{filter});
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setOnTextChangedListener(final OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setText(final String value) {
        // Null becomes "", so setting null on a box that holds only spaces changes nothing.
        final String safe = MiscUtil.GetValueOrDefault(value, "");
        // The current text is compared after trimming, so "5 " followed by setText("5") is
        // skipped; this also keeps binding updates from echoing back.
        if (!StringUtil.Equals(getText().toString().trim(), safe)) {
            // On the UI thread the text is replaced and the binding notified at once; the watcher
            // still posts its own task, which notifies the binding again after the text listener
            // has run.
            if (isOnUiThread()) {
                super.setText(safe);
                if (textInverseBindingListener != null) {
                    textInverseBindingListener.onChange();
                }
            } else {
                // From another thread the call is reposted to the view and repeats this check on
                // the UI thread, holding the box only weakly while queued.
                post(new WeakRunnable<TextBox>(this) {
                    @Override
                    public void run(@NonNull TextBox reference) {
                        reference.setText(safe);
                    }
                });
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="BINDINGS">
    //region TEXT
    @InverseBindingAdapter(attribute = "android:text", event = "android:textAttrChanged")
    public static String GetText(@NonNull final TextBox editText) {
        // MiscUtil.GetText reads the text for both getters and for the equality check in SetText.
        return MiscUtil.GetText(editText);
    }

    @BindingAdapter("android:textAttrChanged")
    public static void SetText(final TextBox editText, final InverseBindingListener inverseBindingListener) {
        if (editText != null) {
            // Shares the slot with the integer binding, so binding both attributes on one box
            // leaves only the later listener registered.
            editText.setTextInverseBindingListener(inverseBindingListener);
        }
    }

    @BindingAdapter("android:text")
    public static void SetText(final TextBox editText, final String text) {
        // Skipping equal values prevents the box from rewriting its own text when the bound
        // property echoes the text it just reported.
        final String safe = MiscUtil.GetValueOrDefault(text, "");
        if (editText != null && !StringUtil.Equals(MiscUtil.GetText(editText), safe)) {
            editText.setText(safe);
        }
    }
    //endregion
    //region INTEGER_TEXT
    @InverseBindingAdapter(attribute = "integerText", event = "integerTextAttrChanged")
    public static int GetNumericText(@NonNull final TextBox editText) {
        // Text that TryParse cannot read yields 0, so "" and "abc" both report 0 to the binding.
        return StringUtil.TryParse(MiscUtil.GetText(editText), Integer.valueOf(0)).intValue();
    }

    @BindingAdapter("integerTextAttrChanged")
    public static void SetNumericText(final TextBox editText, final InverseBindingListener inverseBindingListener) {
        if (editText != null) {
            editText.setTextInverseBindingListener(inverseBindingListener);
        }
    }

    @BindingAdapter("integerText")
    public static void SetNumericText(final TextBox editText, final int value) {
        // Compares parsed values, not strings, so with "abc" displayed a bound 0 is treated as
        // unchanged and the text is left as is.
        if (editText != null && value != GetNumericText(editText)) {
            editText.setText(String.valueOf(value));
        }
    }
    //endregion
    //</editor-fold>
}
