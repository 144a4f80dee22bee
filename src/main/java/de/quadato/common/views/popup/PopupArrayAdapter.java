/*
 * Supplies the rows of a Popup's list: each item passes through an AdapterTextFormatter and is
 * shown in a text view inflated from popup_list_item. Popup sets the color, text size, row height
 * and, for wrap-content popups, the row width through setters before the window is shown. Every
 * row picks those settings up in getOrCreateView. measureMaxTextWidth uses the same view setup to
 * find the width the popup needs.
 */
package de.quadato.common.views.popup;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.R;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.autosizetextview.AutoSizeTextView;

import java.util.List;

public class PopupArrayAdapter<T> extends BaseAdapter
{
	public final List<T> items;
	public final AdapterTextFormatter<T> formatter;
	public final PopUpTextAlignment alignment;

	public int backgroundRes;
	public int textColor;
	public int itemHeight;
	public float textSize = -20f;
	public int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	/**
	 * -1 means no fixed width, so rows keep their layout width.
	 */
	public int width = -1;

	public PopupArrayAdapter(List<T> items, int textColor, int popupBackgroundRes, AdapterTextFormatter<T> formatter, PopUpTextAlignment alignment,
	                         int itemHeight)
	{
		this.items = items;
		this.formatter = formatter;
		this.backgroundRes = popupBackgroundRes;
		this.textColor = textColor;
		this.alignment = alignment;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public T getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A new view gets the background drawable and a ViewHolder. A recycled view reuses its holder.
	 * Either way padding, height, width, alignment, text size and color are reapplied, so settings
	 * changed since the last use take effect.
	 */
	@NonNull
	public final View getOrCreateView(Context context, View convertView)
	{
		View result;
		AutoSizeTextView textView;
		if (null == convertView)
		{
			result = View.inflate(context, R.layout.popup_list_item, null);
			textView = result.findViewById(R.id.text_view_popup);
			textView.setBackground(AppCompatResources.getDrawable(context, backgroundRes));
			result.setTag(new ViewHolder(textView));
		}
		else
		{
			result = convertView;
			textView = ((ViewHolder) result.getTag()).textView;
		}
		int padding = this.getItemPadding(context);
		textView.setPadding(padding, padding, padding, padding);
		textView.setHeight(itemHeight);
		if (width > 0)
		{
			textView.setWidth(width);
		}
		applyTextAlignment(textView);
		textView.setTextSize(textSizeUnit, textSize);
		textView.setTextColor(textColor);
		return result;
	}

	public int measureMaxTextWidth(Context context)
	{
		// A throwaway row is built only so its paint carries the current text size for measuring.
		View view = getOrCreateView(context, null);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		TextView tv = viewHolder.textView;
		TextPaint textPaint = new TextPaint(tv.getPaint());

		// An empty list gives a width of 0.
		int count = items.size();

		//Find the widest text in the array.
		int longestTextLengthPx = 0;

		for (int i = 0; i < count; i++)
		{
			getItem(i);
			String text = getItemText(i);

			// Rounds up. A measured width of 87.2 px gives round(87.7) = 88.
			int textLength = Math.round(textPaint.measureText(text, 0, text.length()) + 0.5f);
			if (textLength > longestTextLengthPx)
			{
				longestTextLengthPx = textLength;
			}
		}

		return longestTextLengthPx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();
		View view = getOrCreateView(context, convertView);

		ViewHolder holder = (ViewHolder) view.getTag();
		// The formatted Spannable is set on the row, so spans from the formatter are shown.
		holder.textView.setText(formatter.format(getItem(position)));

		return view;
	}

	public final void applyTextAlignment(TextView textView)
	{
		switch (alignment)
		{
			case START:
			{
				textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
				break;
			}

			case END:
			{
				textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				break;
			}

			case CENTER:
			{
				textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				break;
			}
		}
	}

	public void setTextSize(int unit, float textSize)
	{
		this.textSizeUnit = unit;
		this.textSize = textSize;
	}


	@NonNull
	public String getItemText(int position)
	{
		return formatter.format(getItem(position)).toString();
	}


	/**
	 * 12 dp, applied to all four sides of each row and counted twice in a wrap-content popup's
	 * width.
	 */
	public int getItemPadding(Context context)
	{
		return ViewUtil.DpToPx(context, 12f);
	}

	public void setItemHeight(int itemHeight)
	{
		this.itemHeight = itemHeight;
	}

	public void setItemWidth(int width)
	{
		this.width = width;
	}

	public void setTextColor(@ColorInt int textColor)
	{
		this.textColor = textColor;
	}

	public static class ViewHolder
	{
		public AutoSizeTextView textView;

		public ViewHolder(AutoSizeTextView textView)
		{
			this.textView = textView;
		}
	}
}
