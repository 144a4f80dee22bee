/*
 * Shows a modal dropdown list anchored to a view and reports the tapped item, with optional extra
 * data, to a caller's listener. The static Show overloads fill in defaults, build a Popup, apply
 * settings through the chained setters and call show(). show() pushes color, size and height into
 * the PopupArrayAdapter, sizes the window and displays it. A click passes through OnItemListener,
 * which reads the item from the adapter, calls the listener and dismisses the window. onDismiss
 * then disposes the listeners, clears the data reference and drops the window and adapter, so an
 * instance serves one showing only.
 */
package de.quadato.common.views.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import de.quadato.common.R;
import de.quadato.common.threading.weak.view.WeakAdapterViewOnItemClickedListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class Popup<T> implements AdapterView.OnItemSelectedListener, PopupWindow.OnDismissListener
{
	/**
	 * Receives the chosen item; it is disposed on dismiss when it implements Disposable.
	 */
	public OnItemSelectedListener<T> itemSelectedListener;
	/**
	 * Registered as the window's click listener and disposed on dismiss.
	 */
	public OnItemListener<?> itemListener;
	public PopupArrayAdapter<T> adapter;
	public ListPopupWindow listPopupWindow;
	public int textColor = Color.BLACK;
	public PopUpTextAlignment alignment = PopUpTextAlignment.CENTER;
	public float textSize = -20f;
	public int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	public float itemHeight = 44f;
	public boolean wrapContent = false;
	/**
	 * Holds the caller's extra data weakly, so the popup does not keep it alive; the listener gets
	 * null once it is collected.
	 */
	public WeakReference<Object> dataRef = null;

	public Popup(Context context, List<T> items, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter)
	{
		itemSelectedListener = listener;
		itemListener = new OnItemListener<>(this);

		// A null formatter falls back to one that shows each item's toString().
		formatter = MiscUtil.GetValueOrDefault(formatter, new SimpleAdapterTextFormatter<>());

		listPopupWindow = new ListPopupWindow(context);
		listPopupWindow.setOnItemClickListener(itemListener);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnDismissListener(this);

		// The adapter starts with the default black color and a 20 dp row height; show() later
		// overwrites color, text size and height from the fields.
		setAdapter(new PopupArrayAdapter<T>(items, textColor, R.drawable.popup_selector, formatter, alignment, ViewUtil.DpToPx(context, 20f)));
	}

	public static <T> void Show(View anchor, List<T> items, OnItemSelectedListener<T> listener)
	{
		if (null != anchor)
		{
			// Text size is converted from 16 dp to pixels here, so the size is passed on with the
			// PX unit.
			int sizeDp = ViewUtil.DpToPx(anchor.getContext(), 16);

			Show(anchor, false, listener, null, anchor.getResources().getColor(android.R.color.black), PopUpTextAlignment.CENTER,
					TypedValue.COMPLEX_UNIT_PX, sizeDp, 20f, items, null);
		}
	}

	public static <T> void Show(View anchor, Object data, List<T> items, OnItemSelectedListener<T> listener)
	{
		// Passes a color resource id, not a color value; the overload below resolves it and treats
		// 16 as dp.
		Show(anchor, false, data, 16f, android.R.color.black, items, listener);
	}

	public static <T> void Show(View anchor, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter, List<T> items)
	{
		if (null != anchor)
		{
			int sizeDp = ViewUtil.DpToPx(anchor.getContext(), 16);

			Show(anchor, false, listener, formatter, anchor.getResources().getColor(android.R.color.black), PopUpTextAlignment.CENTER,
					TypedValue.COMPLEX_UNIT_PX, sizeDp, 20f, items, null);
		}
	}

	@SafeVarargs
	public static <T> void Show(View anchor, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter, T... items)
	{
		if (null != anchor)
		{
			List<T> newItems = CollectionsUtil.GetList(items);
			int sizeDp = ViewUtil.DpToPx(anchor.getContext(), 16);
			Show(anchor, false, listener, formatter, anchor.getResources().getColor(android.R.color.black), PopUpTextAlignment.CENTER,
					TypedValue.COMPLEX_UNIT_PX, sizeDp, 20f, newItems, null);
		}
	}

	@SafeVarargs
	public static <T> void Show(View anchor, Object data, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter, T... items)
	{
		if (null != anchor)
		{
			List<T> newItems = CollectionsUtil.GetList(items);
			int sizeDp = ViewUtil.DpToPx(anchor.getContext(), 16);
			Show(anchor, false, listener, formatter, anchor.getResources().getColor(android.R.color.black), PopUpTextAlignment.CENTER,
					TypedValue.COMPLEX_UNIT_PX, sizeDp, 20f, newItems, data);
		}
	}

	public static <T> void Show(View anchor, boolean wrapContent, Object data, float textSize, @ColorRes int textColor,
	                            List<T> items, OnItemSelectedListener<T> listener)
	{
		if (null != anchor)
		{
			// textSize is taken as dp and converted to pixels, then passed on as a PX size.
			int sizeDp = ViewUtil.DpToPx(anchor.getContext(), textSize);
			Show(anchor, wrapContent, listener, null, anchor.getResources()
							.getColor(textColor), PopUpTextAlignment.CENTER, TypedValue.COMPLEX_UNIT_PX,
					sizeDp, 20f, items, data);
		}
	}

	public static <T> void Show(@NonNull View anchor, boolean wrapContent, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter,
	                            @ColorInt int textColor, PopUpTextAlignment alignment, int textSizeUnit, float textSize, float itemHeight,
	                            @NonNull List<T> items, @Nullable Object data)
	{
		if (null != anchor)
		{
			// The 20f row height passed by the overloads becomes 44 dp in setItemHeight, and
			// show() converts that to pixels.
			Popup<T> popup = new Popup<>(anchor.getContext(), items, listener, formatter).setItemHeight(itemHeight)
					.setTextSize(textSizeUnit, textSize).setTextColor(textColor).setWrapContent(wrapContent).setAlignment(alignment);

			// Without data, dataRef stays null and the listener receives null.
			if (null != data)
			{
				popup.dataRef = new WeakReference<>(data);
			}
			popup.show(anchor);
		}
	}

	public static <T> void Show(@NonNull View anchor, boolean wrapContent, OnItemSelectedListener<T> listener, AdapterTextFormatter<T> formatter,
	                            @ColorInt int textColor, PopUpTextAlignment alignment, int textSizeUnit, float textSize, float itemHeight,
	                            @NonNull T[] items, @Nullable Object data)
	{
		if (null != anchor)
		{
			List<T> newItems = CollectionsUtil.GetList(items);
			Popup<T> popup = new Popup<>(anchor.getContext(), newItems, listener, formatter).setItemHeight(itemHeight)
					.setTextColor(textColor).setTextSize(textSizeUnit, textSize).setWrapContent(wrapContent).setAlignment(alignment);

			if (null != data)
			{
				popup.dataRef = new WeakReference<>(data);
			}
			popup.show(anchor);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	/**
	 * An adapter with no items is not installed; the previous adapter field is kept, so a popup
	 * made with no items has none and show() shows nothing.
	 */
	public final void setAdapter(PopupArrayAdapter<T> adapter)
	{
		if (adapter.getCount() > 0)
		{
			this.adapter = adapter;
			listPopupWindow.setAdapter(adapter);
		}
	}

	/**
	 * Returns at once when no adapter is installed, which covers an empty item list and a popup
	 * that was already dismissed.
	 */
	public final void show(View anchor)
	{
		if (null == adapter)
		{
			return;
		}
		listPopupWindow.setAnchorView(anchor);
		adapter.setTextColor(textColor);
		adapter.setTextSize(textSizeUnit, textSize);
		adapter.setItemHeight(ViewUtil.DpToPx(anchor.getContext(), itemHeight));
		listPopupWindow.setOnDismissListener(this);
		listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(anchor.getContext(), R.drawable.popup_background));
		if (wrapContent)
		{
			// The width is the widest item text plus the 12 dp item padding on both sides.
			int width = adapter.measureMaxTextWidth(anchor.getContext()) + adapter.getItemPadding(anchor.getContext()) * 2;
			adapter.setItemWidth(width);
			listPopupWindow.setWidth(width);

			// Centres the popup under the anchor: an anchor 300 px wide and a popup 200 px wide
			// give an offset of 50. A popup wider than the anchor gets a negative offset and
			// extends past both sides.
			listPopupWindow.setHorizontalOffset((anchor.getWidth() - width) / 2);
		}

		listPopupWindow.show();

		// The list view exists only after show(), so its styling has to follow that call.
		ListView listView = listPopupWindow.getListView();
		if (null != listView)
		{
			listView.setBackgroundColor(ContextCompat.getColor(listView.getContext(), R.color.transparent));
			listView.setVerticalScrollBarEnabled(false);
			listView.setHorizontalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setHorizontalFadingEdgeEnabled(false);
		}
	}

	public Popup<T> setTextSize(float textSize)
	{
		this.textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
		this.textSize = textSize;
		return this;
	}

	/**
	 * Only SP, PX and DIP are accepted; any other unit throws and leaves the current size
	 * unchanged.
	 */
	public Popup<T> setTextSize(int unit, float textSize)
	{
		if (unit == TypedValue.COMPLEX_UNIT_SP || unit == TypedValue.COMPLEX_UNIT_PX || unit == TypedValue.COMPLEX_UNIT_DIP)
		{
			this.textSizeUnit = unit;
			this.textSize = textSize;
		}
		else
		{
			throw new IllegalArgumentException("Invalid unit.");
		}
		return this;
	}

	public Popup<T> setTextColor(@ColorInt int color)
	{
		textColor = color;
		return this;
	}

	public Popup<T> setWrapContent(boolean wrap)
	{
		wrapContent = wrap;
		return this;
	}

	public Popup<T> setItemHeight(float dpHeight)
	{
		itemHeight = dpHeight + 24f;    // + 2 * margin (12)
		return this;
	}

	public Popup<T> setAlignment(PopUpTextAlignment alignmentIn)
	{
		alignment = alignmentIn;
		return this;
	}

	/**
	 * Runs on every dismiss, including the one after a click. It releases everything the popup
	 * holds, so the same instance cannot be shown again.
	 */
	@Override
	public void onDismiss()
	{
		if (null != itemListener)
		{
			itemListener.dispose();
			itemListener = null;
		}

		if (itemSelectedListener instanceof Disposable)
		{
			((Disposable) itemSelectedListener).dispose();
			itemSelectedListener = null;
		}

		if (null != dataRef)
		{
			dataRef.clear();
			dataRef = null;
		}

		listPopupWindow = null;
		adapter = null;
	}

	public interface OnItemSelectedListener<T>
	{
		/**
		 * @param item Selected item, immutable.
		 * @param data extra data passed to the Show() method.
		 */
		void onItemSelected(T item, @Nullable Object data);
	}

	/**
	 * The Popup reaches onItemClick as the data argument, which may be null, so each step checks
	 * for null.
	 */
	public static class OnItemListener<T> extends WeakAdapterViewOnItemClickedListener<Popup<T>>
	{
		public OnItemListener(Popup<T> data)
		{
			super(data);
		}

		@Override
		public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id, @Nullable Popup<T> data)
		{
			if (null != data)
			{
				if (Popup.getItemSelectedListener(data) != null)
				{
					if (Popup.getAdapter(data) != null)
					{
						// The listener is called before dismiss() so that the adapter is still
						// set. Dismissing then triggers onDismiss, which clears it.
						Object dataResult = Popup.getAdapter(data).getItem(position);
						Popup.getItemSelectedListener(data).onItemSelected((T) dataResult, getData(data));
					}
				}
				Popup.getListPopupWindow(data).dismiss();
			}
		}

		@Nullable
		public final Object getData(@Nullable Popup<?> data)
		{
			Object result = null;
			if (null != data && null != Popup.getDataRef(data))
			{
				result = Popup.getDataRef(data).get();
			}
			return result;
		}
	}

	/**
	 * These raw-typed accessors let the nested click listener read a popup's state.
	 */
	public static PopupArrayAdapter getAdapter(Popup popup)
	{
		return popup.adapter;
	}

	public static OnItemSelectedListener getItemSelectedListener(Popup popup)
	{
		return popup.itemSelectedListener;
	}

	public static ListPopupWindow getListPopupWindow(Popup popup)
	{
		return popup.listPopupWindow;
	}

	public static WeakReference getDataRef(Popup popup)
	{
		return popup.dataRef;
	}
}
