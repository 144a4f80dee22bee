/*
 * Builds one row of the 3-in-1 configuration list: an inflated layout showing the area, grey icons
 * for Arm, Home1 and Disarm, and a fingerprint marker. The outer view stores the area and carries
 * the String tag "ARMSTATE". The inflated inner layout is tagged with the outer view, so a click
 * handler can walk up from the clicked view and recover the area. The click listener goes only on
 * the inner button layout.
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

import androidx.annotation.Nullable;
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
public class WidgetConfig_ArmState3in1RowView extends LinearLayoutCompat
{

	/**
	 * 1-based area number, fixed in the constructor and read through getArea by the click
	 * listener.
	 */
	public final int area;

	public WidgetConfig_ArmState3in1RowView(Context context, int area, View.OnClickListener a_clickListener)
	{
		super(context);
		this.area = area;
		// This tag is a String and never matches the listener's row-view check; the inner layout's
		// tag is what gets matched.
		this.setTag("ARMSTATE");
		this.buildRow(context, area, a_clickListener);
	}

	public final void buildRow(Context context, int a_area, View.OnClickListener a_clickListener)
	{
		// Inflated without a parent, so the XML root's layout params are dropped and replaced by
		// the MATCH_PARENT/WRAP_CONTENT ones given to addView at the end.
		LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_list_row_armstate3in1_clickable, null, false);
		rowLayout.setTag(this);
		CustomTextView text = rowLayout.findViewById(R.id.txtArmState);
		if (text != null)
		{
			// Shows the area label, then " | " and the toString of Arm, Home1 and Disarm separated
			// by commas.
			text.setText(Strings.Get(R.string.area, a_area) + " | " + ArmState.Arm+", "+ArmState.Home1+", "+ArmState.Disarm);
		}

		CustomImageView armStateHomeButton = rowLayout.findViewById(R.id.btnArmState);
		setArmStateIcon(context, armStateHomeButton, ArmState.Arm);

		CustomImageView homeStateHomeButton = rowLayout.findViewById(R.id.btnHome1State);
		setArmStateIcon(context, homeStateHomeButton, ArmState.Home1);

		CustomImageView disarmStateHomeButton = rowLayout.findViewById(R.id.btnDisarmState);
		setArmStateIcon(context, disarmStateHomeButton, ArmState.Disarm);

		LinearButtonLayout btnMainLayout = rowLayout.findViewById(R.id.wid_btnmainLayout);
		if (btnMainLayout != null)
		{
			btnMainLayout.setOnClickListener(a_clickListener);
		}

		ImageView imgFingerprint = rowLayout.findViewById(R.id.imgFingerprint);
		if (imgFingerprint != null)
		{
			// The marker shows if any one of the three states supports fingerprint, since the row
			// stands for all three.
			if (WidgetConfig.ArmStateSupportsFingerprint(ArmState.Arm) || WidgetConfig.ArmStateSupportsFingerprint(ArmState.Disarm) || WidgetConfig.ArmStateSupportsFingerprint(ArmState.Home1))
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

	/**
	 * A null button makes this a no-op; a null drawable clears the button's image.
	 */
	public static void setArmStateIcon(Context context, @Nullable CustomImageView armStateButton, ArmState a_state)
	{
		if (armStateButton != null)
		{
			Drawable drawable = AppCompatResources.getDrawable(context, a_state.toImageResource());
			if (drawable != null)
			{
				// mutate gives this drawable its own state, so the grey tint does not spread to
				// other drawables loaded from the same resource.
				drawable = drawable.mutate();
				DrawableCompat.setTint(drawable, Color.parseColor("#999999"));
			}
			armStateButton.setImageDrawable(drawable);
		}
	}
}
