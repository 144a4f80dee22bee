/*
 * Builds one row of the single-action list for one area and one arm state. The inflated layout
 * shows the area and state text, the state's icon tinted grey, and a fingerprint marker when that
 * state supports it. The row view keeps the area, the state and a combined key. The inner layout
 * is tagged with the row view so a click handler can reach them, while the row itself carries the
 * String tag "ARMSTATE".
 */
package de.quadato.common.widget.armstate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.ArmState;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.widget.WidgetConfig;

@SuppressLint("ViewConstructor")
public class WidgetConfig_ArmStateRowView extends LinearLayoutCompat
{

	public final ArmState	armState;
	public final int		area;
	/**
	 * "AREA" followed by the area number and the state's toString; for area 2 it starts with
	 * "AREA2". Returned by getArmStateId.
	 */
	public final String		areaStateKey;

	public WidgetConfig_ArmStateRowView(Context context, int area, ArmState a_armState, View.OnClickListener a_clickListener)
	{
		super(context);
		areaStateKey = "AREA" + area + a_armState.toString();
		// All fields are assigned before buildRow runs, so the row view is complete when it
		// becomes the inner layout's tag.
		this.armState = a_armState;
		this.area = area;
		this.setTag("ARMSTATE");
		this.buildRow(context, area, a_armState, a_clickListener);
	}

	public final void buildRow(Context context, int a_area, ArmState a_armState, View.OnClickListener a_clickListener)
	{
		// Inflated without a parent, so the XML root's layout params give way to the
		// MATCH_PARENT/WRAP_CONTENT ones passed to addView below.
		LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_list_row_armstate_clickable, null, false);
		rowLayout.setTag(this);
		CustomTextView text = rowLayout.findViewById(R.id.txtArmState);
		if (text != null)
		{
			text.setText(Strings.Get(R.string.area, a_area) + " | " + a_armState.toString());
		}

		CustomImageView armStateButton = rowLayout.findViewById(R.id.btnArmState);
		if (armStateButton != null)
		{
			Drawable drawable = AppCompatResources.getDrawable(context, a_armState.toImageResource());
			if (drawable != null)
			{
				// mutate keeps the grey tint from reaching other drawables loaded from the same
				// resource; a null drawable leaves the button without an image.
				drawable = drawable.mutate();
				DrawableCompat.setTint(drawable, Color.parseColor("#999999"));
			}
			armStateButton.setImageDrawable(drawable);
		}

		LinearButtonLayout btnMainLayout = rowLayout.findViewById(R.id.wid_btnmainLayout);
		if (btnMainLayout != null)
		{
			btnMainLayout.setOnClickListener(a_clickListener);
		}

		ImageView imgFingerprint = rowLayout.findViewById(R.id.imgFingerprint);
		if (imgFingerprint != null)
		{
			// Decided per state, so rows for the same area can differ.
			if (WidgetConfig.ArmStateSupportsFingerprint(a_armState))
			{
				imgFingerprint.setVisibility(View.VISIBLE);
			}
			else
			{
				imgFingerprint.setVisibility(View.GONE);
			}
		}

		this.addView(rowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public int getArea()
	{
		return area;
	}

	public ArmState getArmState()
	{
		return armState;
	}

	public String getArmStateId()
	{
		return areaStateKey;
	}
}
