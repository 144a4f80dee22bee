/*
 * Implements a dropdown selector view: a layout inflated into this view holds a single-line text
 * view for the current choice and an arrow image, and a ListPopupWindow shows the items when the
 * view is tapped. Items arrive through setItems or setAdapter. Both wrap the items in a
 * SpinnerBaseAdapter and pass it to setAdapterInternal, which copies the item list, feeds the
 * popup and settles the initial selection. Taps end in onTouchEvent, which opens or closes the
 * popup. A click in the list reaches onItemClicked, which updates selectedIndex, the adapter and
 * the shown text, then notifies listeners and closes the popup. onSaveInstanceState and
 * onRestoreInstanceState carry the selection, item styling and arrow settings across recreation.
 */
package de.quadato.common.views.nicespinner;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.autosizetextview.AutoSizeTextView;
import de.quadato.common.views.popup.PopUpTextAlignment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own popup dismiss listener, so onDismiss can turn the arrow back, re-enable the view
 * and report the close.
 */
public class NiceSpinner extends RelativeLayout implements PopupWindow.OnDismissListener {

    /**
     * Sentinel index meaning no item is selected. The listeners, getSelectedIndex and both
     * selection setters use it, and the IntRange annotations make it the lowest legal index.
     */
    public static final int NOTHING_SELECTED = -1;

    /**
     * Length in milliseconds of each arrow rotation started by animateArrow.
     */
    private static final int DURATION_ARROW_ROTATION = 600;

    /**
     * Tint list for the arrow; when non-null, createArrowDrawable uses it in preference to
     * arrowTintColor.
     */
    public ColorStateList arrowTintColors;

    public interface OnSelectedIndexChangedListener {
        /**
         * Callback method to be invoked when the selected index of this spinner changed.
         *
         * @param spinner This spinner.
         * @param oldIndex Old selected index of item. -1 if nothing was selected.
         * @param newIndex New selected index of item. -1 if nothing is selected.
         */
        void onSelectedIndexChanged(@NonNull NiceSpinner spinner, int oldIndex, int newIndex);
    }

    public interface OnSpinnerOpenChangedListener {
        /**
         * Callback method to be invoked when open state of spinner changed. This spinner may be opened
         * or closed.
         *
         * @param spinner This spinner.
         * @param open boolean value indicating if this spinner was opened or closed.
         */
        void onSpinnerOpenChanged(@NonNull NiceSpinner spinner, boolean open);
    }

    /**
     * Every constructor assigns null here, so nothing animates through this field.
     */
    @Nullable
    public final ObjectAnimator animator;

    /**
     * Copy of the adapter's items, taken in setAdapterInternal. indexOf and getItems read this
     * copy rather than the caller's list.
     */
    public List items;
    /**
     * Holds text given to setText; setTextInternal resets it to null whenever the shown text comes
     * from an item instead.
     */
    public String text;
    public LinearLayout rootLayout;
    public AppCompatImageView arrowView;
    public Drawable arrowDrawable;
    /**
     * Popup showing the dropdown list of items.
     */
    public ListPopupWindow popupWindow;
    /**
     * Height of the spinner items
     */
    public int itemHeight;
    /**
     * Paddings of the list items, passed to the adapters by
     * {@link #setAdapter(ListAdapter)} and {@link #setItems(List)}.
     */
    public int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom;
    /**
     * When true, onMeasure widens the view to fit the widest item text instead of only the current
     * text.
     */
    public boolean measureChildren = true;
    /**
     * Width computed by onMeasure from the widest item; 0 means not yet computed.
     * setAdapterInternal and setMeasureChildren reset it to 0 to force a new measurement.
     */
    public int cachedMaxWidth = 0;
    /**
     * When true, showDropDown sets the popup width to the widest non-selected item text plus the
     * left and right item padding.
     */
    public boolean extendToLargestItem = false;

    /**
     * Resource id of the row background handed to each adapter built by setItems or setAdapter.
     */
    public int itemBackground;
    public int itemTextColor;
    /**
     * Popup background; showDropDown substitutes a white ColorDrawable when this is null.
     */
    public Drawable dropDownBackground;
    /**
     * Extra pixels added below the rows when showDropDown computes the popup's preferred height.
     */
    public int dropDownListPaddingBottom;
    public AutoSizeTextView textView;

    public int drawablePadding;
    public boolean arrowHidden;
    @DrawableRes
    public int arrowDrawableRes;
    @ColorInt
    public int arrowTintColor;
    /**
     * Dataset index of the shown item, or NOTHING_SELECTED. init overwrites this default with the
     * selectedIndex attribute, which itself defaults to 0.
     */
    public int selectedIndex = NOTHING_SELECTED;

    /**
     * Display height in pixels, read once in init. getSpaceBelow subtracts the anchor's bottom
     * edge from it.
     */
    public int screenHeight;
    /**
     * Held weakly so the spinner does not keep an outside anchor view reachable; getAnchorView
     * falls back to this view when the reference is unset or cleared.
     */
    public WeakReference<View> anchorViewRef;
    /**
     * Direction used by the no-argument showDropDown; Auto lets showDropDown choose from the space
     * around the anchor.
     */
    public DropDownDirection dropDownDirection = DropDownDirection.Auto;

    @ColorInt
    public int textColor;

    /**
     * Popup text alignment passed to adapters built after it is set; changing it leaves an
     * existing adapter untouched.
     */
    public PopUpTextAlignment popUpTextAlignment;
    public OnSelectedIndexChangedListener selectedIndexChangedListener;
    public OnSpinnerOpenChangedListener openChangedListener;
    public OnSpinnerItemSelectedListener itemSelectedListener;
    /**
     * Formatter handed to adapters built by setItems and setAdapter for the list rows.
     */
    public SpinnerTextFormatter spinnerTextFormatter = new SimpleSpinnerTextFormatter();

    /**
     * Formatter that formatItem applies to non-String items, both for the shown text and for width
     * measuring.
     */
    public SpinnerTextFormatter selectedTextFormatter = new SimpleSpinnerTextFormatter();
    /**
     * Current adapter, replaced by each setItems or setAdapter call. It stays null until one of
     * them runs, and several methods check for that before acting.
     */
    public SpinnerBaseAdapter adapter;

    /**
     * Each constructor leaves animator null and runs init. Here attrs is null, so only default
     * values apply.
     */
    public NiceSpinner(Context context) {
        super(context);
        animator = null;
        init(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = null;
        init(context, attrs);
    }

    /**
     * defStyleAttr reaches only the superclass, because init reads the styled attributes without
     * it.
     */
    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = null;
        init(context, attrs);
    }

    /**
     * Maps the clicked list position to a dataset index. When an item is selected and the position
     * is at or past it, the position moves up by one. For example, with selectedIndex 2, position
     * 2 selects item 3 while position 1 stays 1; with nothing selected, the position is used as
     * is.
     */
    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        if (position >= selectedIndex && position < adapter.getCount()) {
            if (selectedIndex != NOTHING_SELECTED) {
                position++;
            }
        }
        // Captured before the update so listeners receive both the old and the new index.
        int oldIndex = selectedIndex;

        // region selected index update
        selectedIndex = position;
        // The adapter and the text are updated before any callback, so listeners already see the
        // new item displayed.
        adapter.setSelectedIndex(selectedIndex);
        setTextInternal(adapter.getItemInDataset(selectedIndex));
        // endregion

        if (itemSelectedListener != null)
            itemSelectedListener.onItemSelected(this, view, selectedIndex, id);

        // Closing the popup also triggers onDismiss through the dismiss listener registered in
        // init.
        dispatchSelectedIndexChanged(oldIndex, selectedIndex);
        dismissDropDown();
    }

    /**
     * Shared tail of setItems and setAdapter. With a non-empty adapter and an existing selection,
     * the selection resets to the first item and is reported as a change from NOTHING_SELECTED to
     * 0, whatever the old index was. With no selection, the adapter is told nothing is selected.
     * An empty adapter leaves selectedIndex as it was.
     */
    private <T> void setAdapterInternal(SpinnerBaseAdapter<T> adapter) {
        // Snapshot used by indexOf and getItems.
        items = new ArrayList<>(adapter.getItems());

        popupWindow.setAdapter(adapter);

        if (adapter.getCount() > 0) {
            // region selected index update
            if (selectedIndex != NOTHING_SELECTED) {
                selectedIndex = 0;
                adapter.setSelectedIndex(selectedIndex);
                setTextInternal(adapter.getItemInDataset(selectedIndex));
                dispatchSelectedIndexChanged(NOTHING_SELECTED, 0);
            } else {
                adapter.setSelectedIndex(NOTHING_SELECTED);
            }
            // endregion
        }

        // Forces onMeasure to recompute the widest-item width for the new items.
        cachedMaxWidth = 0;

        postInvalidate();
    }

    /**
     * Shows the given drawable wrapped in a RotationDrawable. When the arrow is hidden or the
     * drawable is null, it clears the arrow view and sets it to GONE instead.
     */
    private void setArrowDrawableOrHide(Drawable drawable) {
        if (!arrowHidden && drawable != null) {
            new RotationDrawable(drawable);
            arrowView.setImageDrawable(new RotationDrawable(drawable));
            MiscUtil.UpdateVisibility(arrowView, VISIBLE);
        } else {
            arrowView.setImageDrawable(null);
            MiscUtil.UpdateVisibility(arrowView, GONE);
        }
    }

    /**
     * Shows a formatted item in the text view; a null item shows an empty string. text is cleared
     * so it only ever holds values given to setText.
     */
    private void setTextInternal(Object item) {
        this.text = null;

        @NonNull
        String value = formatItem(item);
        boolean textUpdated = MiscUtil.UpdateText(textView, value);
        // Requests layout only when MiscUtil.UpdateText reports a change and no layout pass is
        // already pending or running, so no request is issued from inside a layout.
        if (textUpdated && !isLayoutRequested() && !isInLayout())
            textView.requestLayout();

        textView.postInvalidate();
    }

    /**
     * Rotates the arrow view half a turn about its center: 0 to 180 degrees when opening and 180
     * back to 0 when closing. setFillAfter keeps the end angle after the animation ends, so the
     * arrow stays flipped while the popup is open.
     */
    public final void animateArrow(boolean shouldRotateUp) {
        float fromDegrees = shouldRotateUp ? 0.0f : 180.0f;
        float toDegrees = shouldRotateUp ? 180.0f : 0.0f;
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearOutSlowInInterpolator());
        rotate.setDuration(DURATION_ARROW_ROTATION);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    /**
     * Turns an item into shown text. null gives an empty string and a String passes through
     * unchanged. Other objects go through selectedTextFormatter, or through toString when that
     * formatter is null. Both width-measuring methods use this too, so measured widths match the
     * text as shown.
     */
    @NonNull
    public final String formatItem(Object item) {
        String value = "";
        if (item != null) {
            if (item instanceof String)
                value = (String) item;
            else if (selectedTextFormatter != null)
                value = selectedTextFormatter.format(item).toString();
            else
                value = item.toString();
        }
        return value;
    }

    /**
     * Starts the closing arrow animation unless the arrow is hidden, then dismisses the popup; the
     * dismiss listener then runs onDismiss.
     */
    public void dismissDropDown() {
        if (!arrowHidden)
            animateArrow(false);
        popupWindow.dismiss();
    }

    /**
     * Does nothing without a listener. onItemClicked, setAdapterInternal and setSelectedIndex call
     * it; setSelectedIndexSilently and onRestoreInstanceState do not.
     */
    public void dispatchSelectedIndexChanged(int oldIndex, int newIndex) {
        if (selectedIndexChangedListener != null)
            selectedIndexChangedListener.onSelectedIndexChanged(this, oldIndex, newIndex);
    }

    /**
     * Returns the view's top edge in screen coordinates, the second entry filled by
     * getLocationOnScreen.
     */
    public final int getScreenY(@NonNull View view) {
        int[] positions = new int[2];
        view.getLocationOnScreen(positions);
        return positions[1];
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the anchor set through setAnchorView, or this view when none was set or the weak
     * reference was cleared.
     */
    public View getAnchorView() {
        View res = (anchorViewRef == null) ? null : anchorViewRef.get();
        return (res == null) ? this : res;
    }

    @ColorInt
    public int getArrowTintColor() {
        return arrowTintColor;
    }

    public ColorStateList getArrowTintColors() {
        return arrowTintColors;
    }

    @ColorInt
    public int getCurrentTextColor() {
        return textView.getCurrentTextColor();
    }

    public int getDrawablePadding() {
        return drawablePadding;
    }

    public DropDownDirection getDropDownDirection() {
        return dropDownDirection;
    }

    public int getDropDownListPaddingBottom() {
        return dropDownListPaddingBottom;
    }

    public boolean getExtendToLargestItem() {
        return extendToLargestItem;
    }

    /**
     * Gravity and text alignment are read from and written to the inner text view rather than this
     * layout.
     */
    @Override
    public int getGravity() {
        return textView.getGravity();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemPaddingBottom() {
        return itemPaddingBottom;
    }

    public int getItemPaddingLeft() {
        return itemPaddingLeft;
    }

    public int getItemPaddingRight() {
        return itemPaddingRight;
    }

    public int getItemPaddingTop() {
        return itemPaddingTop;
    }

    /**
     * Returns the item snapshot from setAdapterInternal, passed through CollectionsUtil; items
     * stays null until an adapter has been set.
     */
    @Nullable
    public <T> List<T> getItems() {
        return CollectionsUtil.GetReadOnlyList(CollectionsUtil.OfType(items));
    }

    /**
     * Reads from the adapter's dataset, so the index is a dataset index like selectedIndex, not a
     * popup list position.
     */
    public Object getItemAtPosition(int index) {
        return adapter != null ? adapter.getItemInDataset(index) : null;
    }

    /**
     * Looks the item up by equals in the snapshot. Returns -1 for a null item, when no items exist
     * yet, or when the item is absent.
     */
    public int indexOf(Object item) {
        if (item != null && items != null) {
            return items.indexOf(item);
        }
        return -1;
    }

    public boolean getMeasureChildren() {
        return measureChildren;
    }

    @Override
    public int getMinimumHeight() {
        return super.getMinimumHeight();
    }

    public PopUpTextAlignment getPopUpTextAlignment() {
        return popUpTextAlignment;
    }

    @Override
    public int getMinimumWidth() {
        return super.getMinimumWidth();
    }

    /**
     * Returns null when nothing is selected or no adapter exists.
     */
    public Object getSelectedItem() {
        if (selectedIndex == NOTHING_SELECTED || adapter == null) return null;
        return adapter.getItemInDataset(selectedIndex);
    }

    @IntRange(from = NOTHING_SELECTED)
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns what the text view shows, which can be a formatted item rather than the text field.
     */
    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public int getTextAlignment() {
        return textView.getTextAlignment();
    }

    public ColorStateList getTextColors() {
        return textView.getTextColors();
    }

    public boolean isArrowHidden() {
        return arrowHidden;
    }

    /**
     * Builds the view: inflates the layout, reads the styled attributes and creates the popup. Any
     * exception while reading attributes is printed, and the attributes after it are skipped. The
     * padding gathered up to that point is still applied at the end.
     */
    @SuppressLint("RtlHardcoded")
    public final void init(Context context, AttributeSet attrs) {
        // Inflates into this view; the three lookups below depend on ids defined in that layout.
        inflate(context, R.layout.nice_spinner, this);
        rootLayout = findViewById(R.id.custom_spinner_root);
        textView = findViewById(R.id.txtSelection);
        arrowView = findViewById(R.id.imgArrow);


        text = "";
        popUpTextAlignment = PopUpTextAlignment.START;

        // make sure that the spinner is clickable
        setClickable(true);

        final Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        // showDropDown uses this height to measure the space below the anchor.
        screenHeight = dm.heightPixels;

        // default values for padding
        int defaultPadding = ViewUtil.DpToPx(context, 4f);
        int paddingLeft = defaultPadding;
        int paddingTop = 0;
        int paddingRight = defaultPadding;
        int paddingBottom = 0;
        itemPaddingBottom = defaultPadding;
        itemPaddingRight = defaultPadding;
        itemPaddingTop = defaultPadding;
        itemPaddingLeft = defaultPadding;

        // get attributes
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);

        try {
            // padding
            if (typedArray.hasValue(R.styleable.NiceSpinner_android_padding)) {
                // android:padding takes precedence over the per-side attributes; a negative result
                // keeps the defaults.
                int padding = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_padding, -1);
                if (padding >= 0) paddingLeft = paddingTop = paddingRight = paddingBottom = padding;
            } else {
                paddingLeft = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_paddingLeft, defaultPadding);
                paddingTop = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_paddingTop, 0);
                paddingRight = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_paddingRight, defaultPadding);
                paddingBottom = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_paddingBottom, 0);
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_itemPaddingLeft)) {
                itemPaddingLeft = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_itemPaddingLeft, itemPaddingLeft);
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_itemPaddingTop)) {
                itemPaddingTop = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_itemPaddingTop, itemPaddingTop);
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_itemPaddingRight)) {
                itemPaddingRight = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_itemPaddingRight, itemPaddingRight);
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_itemPaddingBottom)) {
                itemPaddingBottom = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_itemPaddingBottom, itemPaddingBottom);
            }
            // Before Lollipop, the drawable is loaded by resource id through AppCompatResources.
            // mutate keeps changes to this background from reaching other users of the same
            // resource.
            if (typedArray.hasValue(R.styleable.NiceSpinner_android_background)) {
                Drawable background;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background = typedArray.getDrawable(R.styleable.NiceSpinner_android_background);
                } else {
                    int backgroundColor = typedArray.getResourceId(R.styleable.NiceSpinner_android_background, 0);
                    background = AppCompatResources.getDrawable(context, backgroundColor);
                }
                setBackground(background == null ? null : background.mutate());
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_dropDownListBackground)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dropDownBackground = typedArray.getDrawable(R.styleable.NiceSpinner_dropDownListBackground);
                } else {
                    int dropDownListBackground = typedArray.getResourceId(R.styleable.NiceSpinner_dropDownListBackground, 0);
                    dropDownBackground = AppCompatResources.getDrawable(context, dropDownListBackground);
                }
                // When no drawable resolves, the attribute is read as a plain color, white by
                // default.
                if (dropDownBackground == null) {
                    int backgroundColor = typedArray.getColor(R.styleable.NiceSpinner_dropDownListBackground, Color.WHITE);
                    dropDownBackground = new ColorDrawable(backgroundColor);
                }
                setDropdownListBackground(dropDownBackground.mutate());
            }
            // When the attributes are absent, the library's selector drawable and default text
            // color are used.
            itemBackground = typedArray.getResourceId(R.styleable.NiceSpinner_android_itemBackground, R.drawable.customspinner_selector);
            itemTextColor = typedArray.getColor(R.styleable.NiceSpinner_itemTextColor, ContextCompat.getColor(context, R.color.default_textColor));

            textView.setTextColor(itemTextColor);
            if (typedArray.hasValue(R.styleable.NiceSpinner_android_textSize)) {
                float size = typedArray.getDimension(R.styleable.NiceSpinner_android_textSize, textView.getTextSize());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            // Text alignment defaults to centered and gravity to vertical center plus left. Both
            // reach the text view through the overrides further down.
            setTextAlignment(typedArray.getInt(R.styleable.NiceSpinner_android_textAlignment, TEXT_ALIGNMENT_CENTER));
            setGravity(typedArray.getInt(R.styleable.NiceSpinner_android_gravity, Gravity.CENTER_VERTICAL | Gravity.LEFT));

            if (!typedArray.hasValue(R.styleable.NiceSpinner_android_textColor)) {
                textColor = typedArray.getColor(R.styleable.NiceSpinner_android_textColor, ContextCompat.getColor(context, R.color.default_textColor));
            } else {
                final ColorStateList textColorStateList;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    textColorStateList = typedArray.getColorStateList(R.styleable.NiceSpinner_android_textColor);
                else {
                    int colorSet = typedArray.getResourceId(R.styleable.NiceSpinner_android_textColor, 0);
                    textColorStateList = ContextCompat.getColorStateList(context, colorSet);
                }
                if (textColorStateList != null) {
                    setTextColor(textColorStateList);
                    textView.setTextColor(textColorStateList);
                } else {
                    textColor = typedArray.getColor(R.styleable.NiceSpinner_android_textColor, textColor);
                    textView.setTextColor(textColor);
                }
            }

            // android:measureWithLargestChild maps onto measureChildren, which switches
            // widest-item measuring on or off.
            if (typedArray.hasValue(R.styleable.NiceSpinner_android_measureWithLargestChild)) {
                setMeasureChildren(typedArray.getBoolean(R.styleable.NiceSpinner_android_measureWithLargestChild, true));
            }
            if (typedArray.hasValue(R.styleable.NiceSpinner_extendToLargestItemWidth)) {
                setExtendToLargestItem(typedArray.getBoolean(R.styleable.NiceSpinner_extendToLargestItemWidth, extendToLargestItem));
            }

            // Only a strictly positive value is applied; 0 or a missing value keeps the current
            // padding.
            if (typedArray.hasValue(R.styleable.NiceSpinner_android_drawablePadding)) {
                int padding = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_android_drawablePadding, -1);
                if (padding > 0)
                    setDrawablePadding(padding);
            }

            Drawable arrowBackgroundDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                arrowBackgroundDrawable = typedArray.getDrawable(R.styleable.NiceSpinner_arrowBackgroundDrawable);
            } else {
                int arrowBackgroundDrawableId = typedArray.getResourceId(R.styleable.NiceSpinner_arrowBackgroundDrawable, 0);
                arrowBackgroundDrawable = arrowBackgroundDrawableId != 0 ? AppCompatResources.getDrawable(context, arrowBackgroundDrawableId) : null;
            }
            // The arrow background is optional; without the attribute it is cleared.
            arrowView.setBackgroundDrawable(arrowBackgroundDrawable != null ? arrowBackgroundDrawable.mutate() : null);

            // The popup must exist before setItems runs below, because setAdapterInternal hands
            // the adapter to it.
            popupWindow = new ListPopupWindow(context);
            popupWindow.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
            popupWindow.setModal(true);
            popupWindow.setOnDismissListener(this);

            // Item height defaults to 44dp. It must be set before setItems, because the adapter
            // takes its row height when it is built.
            setItemHeight(typedArray.getDimensionPixelSize(R.styleable.NiceSpinner_itemHeight, ViewUtil.DpToPx(context, 44f)));
            // Read before the entries are applied so setAdapterInternal sees it. A value of -1
            // keeps nothing selected; any other value ends up as index 0 once items exist.
            selectedIndex = typedArray.getInt(R.styleable.NiceSpinner_selectedIndex, 0);

            boolean showArrow = typedArray.getBoolean(R.styleable.NiceSpinner_showArrow, true);
            // arrowHidden starts false, so only a false value acts here, through hideArrow. The
            // visible arrow drawable itself is built in onVisibilityChanged.
            setShowArrow(showArrow);

            // A color state list is preferred. A single color, black by default, is read only when
            // no list resolves.
            if (typedArray.hasValue(R.styleable.NiceSpinner_arrowTint)) {
                arrowTintColors = typedArray.getColorStateList(R.styleable.NiceSpinner_arrowTint);
                if (arrowTintColors == null) {
                    arrowTintColor = typedArray.getColor(R.styleable.NiceSpinner_arrowTint, getResources().getColor(android.R.color.black));
                }
            }

            // Only stored here; createArrowDrawable turns it into a drawable later.
            arrowDrawableRes = typedArray.getResourceId(R.styleable.NiceSpinner_arrowDrawable, R.drawable.customspinner_arrow);
            dropDownListPaddingBottom = typedArray.getDimensionPixelOffset(R.styleable.NiceSpinner_dropDownListPaddingBottom, 0);
            // Set before setItems so the first adapter receives this alignment.
            setPopUpTextAlignment(PopUpTextAlignment.fromId(typedArray.getInt(R.styleable.NiceSpinner_popupTextAlignment, PopUpTextAlignment.CENTER.ordinal())));
            CharSequence[] items = typedArray.getTextArray(R.styleable.NiceSpinner_entries);

            // Entries from XML become the items. Without them, android:text is shown as free text
            // with no items.
            if (items != null) setItems(Arrays.asList(items));
            else {
                CharSequence text = typedArray.getText(R.styleable.NiceSpinner_android_text);
                setText(text);
            }

            // The integer attribute is parsed into a direction; setDropDownDirection maps null to
            // Auto.
            if (typedArray.hasValue(R.styleable.NiceSpinner_dropDownDirection)) {
                int directionInt = typedArray.getInt(R.styleable.NiceSpinner_dropDownDirection, 0);
                DropDownDirection direction = DropDownDirection.Parse(directionInt);

                setDropDownDirection(direction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in every case, including after an exception.
            typedArray.recycle();
        }
        // Applied last through the override, which moves the padding onto rootLayout.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Builds a fresh arrow from arrowDrawableRes and returns null for resource 0 or when loading
     * fails. The drawable is wrapped and mutated so tinting affects only this copy. A tint list
     * wins over arrowTintColor, and a single color of 0 or Integer.MAX_VALUE leaves the arrow
     * untinted.
     */
    public final Drawable createArrowDrawable() {
        if (arrowDrawableRes == 0) // this shouldn't happen
            return null;

        Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), arrowDrawableRes);
        if (arrowDrawable != null) {
            arrowDrawable = DrawableCompat.wrap(arrowDrawable).mutate();
            if (arrowTintColors != null) {
                DrawableCompat.setTintList(arrowDrawable, arrowTintColors);
            } else if (arrowTintColor != Integer.MAX_VALUE && arrowTintColor != 0) {
                // arrow tint is properly set and requires action
                DrawableCompat.setTint(arrowDrawable, arrowTintColor);
            }
        }

        return arrowDrawable;
    }

    /**
     * Marks the arrow hidden and clears the arrow view. arrowDrawable is kept, so showArrow can
     * restore it.
     */
    public final void hideArrow() {
        arrowHidden = true;
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * Set an adapter. Supports all {@link ListAdapter}
     *
     * @param adapter an adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // Wraps any ListAdapter so the popup gets the same styling as setItems. The row height is
        // itemHeight plus top and bottom item padding, for example 132 + 12 + 12 = 156 px. All
        // values are passed when the wrapper is built, so later changes to height, padding, colors
        // or alignment take effect only after another setAdapter call.
        setAdapterInternal(this.adapter = new SpinnerAdapterWrapper(getContext(), adapter, itemTextColor,
                itemBackground, spinnerTextFormatter, popUpTextAlignment, itemHeight + itemPaddingTop + itemPaddingBottom, itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom));
    }

    /**
     * Clears the old reference before replacing it. Passing null makes getAnchorView return this
     * view.
     */
    public void setAnchorView(View view) {
        if (anchorViewRef != null) {
            anchorViewRef.clear();
        }
        anchorViewRef = new WeakReference<>(view);
    }

    /**
     * Reloads the arrow from the resource with the current tint, then shows it unless it is
     * hidden.
     */
    public void setArrowDrawable(@DrawableRes int resId) {
        arrowDrawableRes = resId;
        arrowDrawable = createArrowDrawable();
        setArrowDrawableOrHide(arrowDrawable);
    }

    /**
     * Uses the drawable as given, with no tinting.
     */
    public void setArrowDrawable(Drawable drawable) {
        this.arrowDrawable = drawable;
        setArrowDrawableOrHide(drawable);
    }

    /**
     * Rebuilds arrowDrawable with the new tint only when an arrow exists and is shown. The rebuilt
     * drawable is stored, and the arrow view shows it at the next setArrowDrawableOrHide call.
     */
    public void setArrowTintColor(@ColorInt int tintColor) {
        arrowTintColor = tintColor;
        if (arrowDrawable != null && !arrowHidden) {
            arrowDrawable = createArrowDrawable();
        }
    }

    public void setArrowTintColors(ColorStateList tintColors) {
        arrowTintColors = tintColors;
        if (arrowDrawable != null && !arrowHidden) {
            arrowDrawable = createArrowDrawable();
        }
    }

    /**
     * Negative values clamp to 0, so -5 becomes 0, and an unchanged value does nothing. The
     * padding becomes the arrow view's left margin, and the cast expects the arrow's layout params
     * to be LinearLayout ones.
     */
    public void setDrawablePadding(int drawablePadding) {
        drawablePadding = Math.max(0, drawablePadding);
        if (drawablePadding != this.drawablePadding) {
            this.drawablePadding = drawablePadding;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowView
                    .getLayoutParams();
            if (lp != null) {
                lp.leftMargin = this.drawablePadding;
                arrowView.setLayoutParams(lp);
            }
        }
    }

    public void setDropDownDirection(DropDownDirection dropDownDirection) {
        this.dropDownDirection = MiscUtil.GetValueOrDefault(dropDownDirection, DropDownDirection.Auto);
    }

    private void setDropdownListBackground(@Nullable Drawable dropDownBackground) {
        this.dropDownBackground = dropDownBackground;
    }

    public void setDropDownListPaddingBottom(int dropDownListPaddingBottom) {
        this.dropDownListPaddingBottom = dropDownListPaddingBottom;
    }

    public void setExtendToLargestItem(boolean extendToLargestItem) {
        this.extendToLargestItem = extendToLargestItem;
    }

    @Override
    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    /**
     * Only stores the height; adapters built later and showDropDown read it.
     */
    public void setItemHeight(int height) {
        itemHeight = height;
    }

    /**
     * Only stores the paddings; list rows receive them at the next setItems or setAdapter call.
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        itemPaddingLeft = left;
        itemPaddingTop = top;
        itemPaddingRight = right;
        itemPaddingBottom = bottom;
    }

    /**
     * Builds a SpinnerAdapter over the list with the current styling and installs it. Rows use the
     * same height rule as setAdapter.
     */
    public <T> void setItems(@NonNull List<T> items) {
        setAdapterInternal(this.adapter = new SpinnerAdapter<>(getContext(), items, itemTextColor,
                itemBackground, spinnerTextFormatter, popUpTextAlignment, itemHeight + itemPaddingTop + itemPaddingBottom, itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom));
    }

    /**
     * A real change resets cachedMaxWidth so onMeasure recomputes it. Layout is requested only
     * when the view has been laid out and no layout is pending or in progress.
     */
    public void setMeasureChildren(boolean measureChildren) {
        if (this.measureChildren != measureChildren) {
            this.measureChildren = measureChildren;
            this.cachedMaxWidth = 0;

            // this view hierarchy is modified already. Don't cause a request layout
            if (isLaidOut() && !isLayoutRequested() && !isInLayout()) {
                requestLayout();
            }

            postInvalidate();
        }
    }

    public void setOnOpenChangedListener(@Nullable OnSpinnerOpenChangedListener listener) {
        this.openChangedListener = listener;
    }

    public void setOnSpinnerItemSelectedListener(@Nullable OnSpinnerItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Forwards the minimum to rootLayout, which onMeasure measures directly, so the inner layout
     * respects it too.
     */
    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        rootLayout.setMinimumHeight(getMinimumHeight());
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        rootLayout.setMinimumWidth(getMinimumWidth());
    }

    /**
     * Keeps this view's own padding at zero and puts the padding on rootLayout, so the spacing
     * lives inside the layout that onMeasure and onLayout size directly.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, 0, 0, 0);
        rootLayout.setPadding(left, top, right, bottom);
        postInvalidate();
        requestLayout();
    }

    public void setPopUpTextAlignment(PopUpTextAlignment popUpTextAlignment) {
        this.popUpTextAlignment = popUpTextAlignment;
    }

    /**
     * Does nothing without an adapter or when the index is already selected. NOTHING_SELECTED
     * clears the text, and indices 0 to the item count minus one show that item. Any other value,
     * such as 5 with five items or -2, throws IllegalArgumentException. Listeners receive the old
     * and new index.
     */
    public void setSelectedIndex(@IntRange(from = NOTHING_SELECTED) int index) {
        if (adapter != null && index != selectedIndex) {
            if (index == NOTHING_SELECTED) {
                int currentIndex = selectedIndex;
                selectedIndex = NOTHING_SELECTED;
                adapter.setSelectedIndex(selectedIndex);
                setTextInternal(null);
                dispatchSelectedIndexChanged(currentIndex, NOTHING_SELECTED);
            } else if (index >= 0 && index < adapter.getItems().size()) {
                int currentIndex = selectedIndex;

                selectedIndex = index;
                adapter.setSelectedIndex(selectedIndex);
                setTextInternal(adapter.getItemInDataset(selectedIndex));
                dispatchSelectedIndexChanged(currentIndex, selectedIndex);
            } else {
                throw new IllegalArgumentException("Position must be lower than adapter count!");
            }
        }
    }

    public void setSelectedIndexChangedListener(@Nullable OnSelectedIndexChangedListener listener) {
        this.selectedIndexChangedListener = listener;
    }

    /**
     * Same rules and exception as setSelectedIndex, but no listener is notified.
     */
    public void setSelectedIndexSilently(@IntRange(from = NOTHING_SELECTED) int index) {
        if (adapter != null && index != selectedIndex) {
            if (index == NOTHING_SELECTED) {
                selectedIndex = NOTHING_SELECTED;
                adapter.setSelectedIndex(selectedIndex);
                setTextInternal(null);
            } else if (index >= 0 && index < adapter.getItems().size()) {
                selectedIndex = index;
                adapter.setSelectedIndex(selectedIndex);
                setTextInternal(adapter.getItemInDataset(selectedIndex));
            } else {
                throw new IllegalArgumentException("Position must be lower than adapter count!");
            }
        }
    }

    /**
     * Takes effect at the next text update; the current text is not reformatted here.
     */
    public void setSelectedTextFormatter(@Nullable SpinnerTextFormatter<?> formatter) {
        this.selectedTextFormatter = formatter;
    }

    /**
     * show equals arrowHidden only when the state actually changes. With the arrow hidden, true
     * calls showArrow and false does nothing.
     */
    public void setShowArrow(boolean show) {
        if (show == arrowHidden) {
            if (show) showArrow();
            else hideArrow();
            postInvalidate();
        }
    }

    /**
     * Stores the formatter for adapters built later and refreshes the shown text. That refresh
     * goes through formatItem, which uses selectedTextFormatter rather than this formatter.
     */
    public void setSpinnerTextFormatter(@Nullable SpinnerTextFormatter<?> spinnerTextFormatter) {
        this.spinnerTextFormatter = spinnerTextFormatter;

        if (selectedIndex != NOTHING_SELECTED && adapter != null) {
            setTextInternal(adapter.getItemInDataset(selectedIndex));
        } else {
            setTextInternal(null);
        }
    }

    /**
     * Shows free text unrelated to the items; null becomes an empty string. forceLayout marks this
     * view for measuring in the next layout pass without requesting one.
     */
    public void setText(CharSequence text) {
        this.text = text == null ? "" : text.toString();
        textView.setText(this.text);
        forceLayout();
        postInvalidate();
    }

    public void setText(CharSequence text, TextView.BufferType bufferType) {
        this.text = text == null ? "" : text.toString();
        textView.setText(this.text, bufferType);
        forceLayout();
        postInvalidate();
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        textView.setTextAlignment(textAlignment);
        postInvalidate();
    }

    public void setTextColor(ColorStateList tint) {
        textView.setTextColor(tint);
        postInvalidate();
    }

    public void setTextColor(@ColorInt int tint) {
        textView.setTextColor(tint);
        postInvalidate();
    }

    /**
     * Opens the popup in the configured dropDownDirection.
     */
    public void showDropDown() {
        showDropDown(dropDownDirection);
    }

    /**
     * Does nothing without an adapter. The popup is sized from the anchor's screen position.
     * preferredHeight is itemHeight times the item count plus dropDownListPaddingBottom, capped by
     * the larger free space. For example, 5 items of 132 px give 660: with 820 px below, Auto
     * picks Down at full height; with 400 below and 900 above, it picks Up at 660.
     */
    public void showDropDown(DropDownDirection direction) {
        if (adapter != null) {
            // Rows take the text view's current text size.
            adapter.setTextSize(textView.getTextSize());
            View anchorView = getAnchorView();

            // compute available space below
            int spaceBelow = getSpaceBelow(anchorView);

            // compute available space above
            int spaceAbove = getSpaceAbove(anchorView);

            // compute maximum height allowed by the ListView
            int preferredHeight = (itemHeight * adapter.getCount()) + dropDownListPaddingBottom;
            int popMaxHeight = Math.min(preferredHeight, Math.max(spaceBelow, spaceAbove));

            int contentWidth = 0;
            if (extendToLargestItem) {
                contentWidth = measureMaxTextWidthExcludingSelected() + itemPaddingLeft + itemPaddingRight;
                popupWindow.setContentWidth(contentWidth);
            }

            // Auto picks Down when everything fits below, otherwise the side with more room, and
            // Up on a tie.
            if (direction == null || direction == DropDownDirection.Auto) {
                if (preferredHeight < spaceBelow) {
                    direction = DropDownDirection.Down;
                    popMaxHeight = preferredHeight;
                } else if (spaceBelow > spaceAbove) {
                    direction = DropDownDirection.Down;
                } else {
                    direction = DropDownDirection.Up;
                }
            }

            popupWindow.setAnchorView(anchorView);
            // Down aligns the popup to the anchor's end edge; Up aligns it to the start edge.
            popupWindow.setDropDownGravity(direction == DropDownDirection.Down ? Gravity.END : Gravity.START);

            popupWindow.setHeight(popMaxHeight);

            // A white fallback is used when no background is configured.
            Drawable notNullDrop = MiscUtil.GetValueOrDefault(dropDownBackground, new ColorDrawable(Color.WHITE));
            popupWindow.setBackgroundDrawable(notNullDrop);
            popupWindow.show();

            // The list is set up only after show, because the popup may not have created it before
            // then; the null check covers that.
            ListView listView = popupWindow.getListView();
            if (listView != null) {
                listView.setAdapter(getAdapter());
                // The minimum height is the full preferred height; the popup height set above
                // still limits how much is visible.
                listView.setMinimumHeight(preferredHeight);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);
                listView.setVerticalFadingEdgeEnabled(false);
                listView.setHorizontalFadingEdgeEnabled(false);
            }
            if (!arrowHidden)
                animateArrow(true);
            // Reports the open state once the popup is showing.
            if (openChangedListener != null)
                openChangedListener.onSpinnerOpenChanged(this, true);
        }
    }

    /**
     * The space above is the anchor's top screen coordinate.
     */
    public final int getSpaceAbove(@NonNull View anchorView) {
        return getScreenY(anchorView);
    }

    /**
     * The space below is screenHeight minus the anchor's bottom edge, for example 1920 - 1000 -
     * 100 = 820 px.
     */
    public final int getSpaceBelow(@NonNull View anchorView) {
        int[] positions = new int[2];
        anchorView.getLocationOnScreen(positions);
        int anchorY = positions[1];
        return screenHeight - anchorY - anchorView.getHeight();
    }

    /**
     * Clears the hidden flag and shows arrowDrawable. The arrow stays GONE while that drawable is
     * still null, until onVisibilityChanged or setArrowDrawable supplies one.
     */
    public final void showArrow() {
        arrowHidden = false;
        setArrowDrawableOrHide(arrowDrawable);
        postInvalidate();
    }

    /**
     * On KitKat and older, replays the visibility callback so the arrow drawable is built after
     * attachment.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // re-evaluate the arrow on older platform versions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            onVisibilityChanged(this, getVisibility());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Runs each time the popup closes. It turns the arrow back, re-enables the view that
     * onTouchEvent disabled while the popup was open, and reports the closed state.
     */
    @Override
    public void onDismiss() {
        if (!arrowHidden) {
            animateArrow(false);
        }

        setEnabled(true);
        if (openChangedListener != null) {
            openChangedListener.onSpinnerOpenChanged(this, false);
        }

        this.postInvalidate();
    }

    /**
     * Places rootLayout over this view's whole area, relative to its own origin: bounds 10..250 by
     * 0..60 give rootLayout 0..240 by 0..60. The child layout is skipped when the size is
     * unchanged and rootLayout is already laid out.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || !rootLayout.isLaidOut()) {
            rootLayout.layout(0, 0, r - l, b - t);
        }
        this.postInvalidate();
    }

    /**
     * Measures rootLayout, optionally widens the result to fit the widest item text, applies the
     * parent's constraints, then measures rootLayout again at the final exact size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(rootLayout, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int width = rootLayout.getMeasuredWidth();
        int height = rootLayout.getMeasuredHeight();

        if (measureChildren) {
            if (adapter != null && adapter.getCount() > 0 && cachedMaxWidth == 0 && textView.getTextSize() >= 0) {
                // Swaps the current text's width for the widest item's: root 200, text 120 and
                // widest item 150 give 230. The value stays cached until it is reset.
                cachedMaxWidth = width - textView.getMeasuredWidth() + measureMaxItemTextWidth();
            }
            if (cachedMaxWidth > width) width = cachedMaxWidth;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minimumWidth;
        int minimumHeight;
        // EXACTLY uses the given size. AT_MOST takes the larger of content and minimum width,
        // capped by the limit, for example min(max(0, 230), 180) = 180. UNSPECIFIED takes that
        // larger value with no cap.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                minimumWidth = Math.min(Math.max(getMinimumWidth(), width), widthSize);
            } else {
                minimumWidth = Math.max(getMinimumWidth(), width);
            }
        } else {
            minimumWidth = widthSize;
        }

        // Height follows the same three rules as width.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                minimumHeight = Math.min(Math.max(getMinimumHeight(), height), heightSize);
            } else {
                minimumHeight = Math.max(getMinimumHeight(), height);
            }
        } else {
            minimumHeight = heightSize;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(minimumWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(minimumHeight, MeasureSpec.EXACTLY);
        // Fixing rootLayout at the final size keeps its children consistent with this view's
        // measured size.
        rootLayout.measure(widthSpec, heightSpec);
        setMeasuredDimension(minimumWidth, minimumHeight);
    }

    /**
     * Returns the widest formatted item text in pixels, or 0 without an adapter or items. Each
     * width is rounded after adding 0.5, so 99.3 and 99.0 both give 100.
     */
    public final int measureMaxItemTextWidth() {
        if (adapter != null) {
            List values = adapter.getItems();

            // measure with a copy of the text view's paint
            TextPaint paint = new TextPaint(textView.getPaint());

            int measuredWidth = 0;
            for (Object item : values) {
                String content = formatItem(item);

                measuredWidth = Math.max(measuredWidth, Math.round(paint.measureText(content, 0, content.length()) + 0.5f));
            }
            return measuredWidth;
        } else return 0;
    }

    /**
     * Measures like measureMaxItemTextWidth but skips the selected index. It reads the adapter
     * without a null check, so callers need an adapter set, as showDropDown ensures.
     */
    public final int measureMaxTextWidthExcludingSelected() {
        int measuredWidth = 0;
        List values = adapter.getItems();

        TextPaint paint = new TextPaint(textView.getPaint());
        int count = values.size();
        for (int i = 0; i < count; i++) {
            if (i != selectedIndex) {
                String content = formatItem(adapter.getItemInDataset(i));

                measuredWidth = Math.max(measuredWidth, Math.round(paint.measureText(content, 0, content.length()) + 0.5f));
            }
        }
        return measuredWidth;
    }

    /**
     * Handles only a Bundle; any other state goes straight to the superclass. The selection is
     * applied to the current adapter before the styling fields are read back, so restored styling
     * reaches only adapters built afterwards. No listener is notified.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("selected_index");

            if (selectedIndex == NOTHING_SELECTED) {
                setTextInternal(null);
            } else if (adapter != null) {
                adapter.setSelectedIndex(selectedIndex);

                setTextInternal(adapter.getItemInDataset(selectedIndex));
            }

            // Each key must match the one written in onSaveInstanceState exactly, spelling
            // included.
            itemHeight = bundle.getInt("item_height");
            itemPaddingLeft = bundle.getInt("item_padding_left");
            itemPaddingTop = bundle.getInt("item_padding_top");
            itemPaddingRight = bundle.getInt("item_padding_right");
            itemPaddingBottom = bundle.getInt("item_padding_pottom");
            itemBackground = bundle.getInt("item_background");
            itemTextColor = bundle.getInt("item_textcolor");
            dropDownListPaddingBottom = bundle.getInt("list_padding_bottom");

            arrowHidden = bundle.getBoolean("is_arrow_hidden", false);
            arrowDrawableRes = bundle.getInt("arrow_drawable_res_id");
            arrowTintColor = bundle.getInt("arrow_drawable_tint_color");
            arrowTintColors = bundle.getParcelable("arrow_drawable_tint_colors");

            // reopen the dropdown if it was showing
            if (bundle.getBoolean("is_popup_showing") && popupWindow != null) {
                // Posted so the popup reopens after restoration finishes; the runnable receives
                // the spinner as the argument of run.
                post(new SelfDisposingWeakRunnable<NiceSpinner>(this) {
                    @Override
                    public void run(@NonNull NiceSpinner spinner) {
                        spinner.showDropDown();
                    }
                });
            }

            // Unwraps the superclass state stored under instance_state before passing it on.
            state = bundle.getParcelable("instance_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the superclass state in a Bundle together with the selection, item styling and arrow
     * settings. The popup's open flag is saved so restore can reopen it.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable instanceState = super.onSaveInstanceState();
        bundle.putParcelable("instance_state", instanceState);
        bundle.putInt("selected_index", selectedIndex);
        bundle.putInt("item_height", itemHeight);
        bundle.putInt("item_padding_left", itemPaddingLeft);
        bundle.putInt("item_padding_top", itemPaddingTop);
        bundle.putInt("item_padding_right", itemPaddingRight);
        bundle.putInt("item_padding_pottom", itemPaddingBottom);
        bundle.putInt("item_background", itemBackground);
        bundle.putInt("item_textcolor", itemTextColor);
        bundle.putInt("list_padding_bottom", dropDownListPaddingBottom);

        bundle.putBoolean("is_arrow_hidden", arrowHidden);
        bundle.putInt("arrow_drawable_res_id", arrowDrawableRes);
        bundle.putInt("arrow_drawable_tint_color", arrowTintColor);
        bundle.putParcelable("arrow_drawable_tint_colors", arrowTintColors);

        if (popupWindow != null)
            bundle.putBoolean("is_popup_showing", popupWindow.isShowing());

        return bundle;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Acts when the finger lifts. When enabled, it opens a closed popup, first disabling the
        // view if an adapter exists so further taps are ignored until onDismiss re-enables it, or
        // it closes an open one. The event still goes to the superclass for normal click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isEnabled()) {
                    if (!popupWindow.isShowing()) {
                        if (adapter != null)
                            setEnabled(false);
                        showDropDown();
                    } else {
                        dismissDropDown();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rebuilds the arrow from arrowDrawableRes with the current tint whenever this view or the
     * arrow view changes visibility. This replaces any drawable given through
     * setArrowDrawable(Drawable).
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // re-create the arrow drawable when the visibility of this view or the arrow changes
        if (changedView == arrowView || changedView == this) {
            arrowDrawable = createArrowDrawable();
            setArrowDrawableOrHide(arrowDrawable);
        }
    }

    /**
     * Opens the popup, then clicks the given list position, which reaches onItemClicked through
     * the popup's listener. position is a list position and is adjusted there like a tap.
     */
    public void performItemClick(View itemView, int position, int id) {
        showDropDown();
        ListView listPopupWindow = popupWindow.getListView();
        if (listPopupWindow != null) {
            listPopupWindow.performItemClick(itemView, position, id);
        }
    }

    /**
     * Layer drawable around a single drawable that rotates it by its level at draw time, about the
     * center of its bounds.
     */
    public static class RotationDrawable extends LayerDrawable {

        @NonNull
        public final Drawable wrappedDrawable;
        /**
         * Degrees per level unit: a level of 1000 gives -180 degrees, a counter-clockwise half
         * turn.
         */
        public final float degreesPerLevel = -0.18f;

        public RotationDrawable(@NonNull Drawable drawable) {
            super(new Drawable[]{drawable});
            wrappedDrawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            // save and restore keep the rotation from carrying over into later drawing on the same
            // canvas.
            canvas.save();
            canvas.rotate(degreesPerLevel * wrappedDrawable.getLevel(), wrappedDrawable.getBounds().exactCenterX(), wrappedDrawable.getBounds().exactCenterY());
            wrappedDrawable.draw(canvas);
            canvas.restore();
        }

        /**
         * Keeps the wrapped drawable's bounds equal to the layer's, so the rotation center used in
         * draw matches the drawn area.
         */
        @Override
        public void setBounds(@NonNull Rect bounds) {
            super.setBounds(bounds);
            wrappedDrawable.setBounds(bounds);
        }
    }

}
