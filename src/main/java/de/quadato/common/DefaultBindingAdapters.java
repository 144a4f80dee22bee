/*
 * Static binding adapters that the data binding library calls for the named layout attributes,
 * each pushing the bound value onto one view. They share no state, and each does nothing when
 * handed a null view. The src attribute has two overloads told apart by view type: one for the
 * custom ImageButton and one for a plain ImageView.
 */
package de.quadato.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.core.observable.ArrayParameter;
import de.quadato.common.types.CustomLinearLayoutManager;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.titlebarview.TitleBarView;

public class DefaultBindingAdapters {
	
	@BindingAdapter("autoMeasure")
	public static void SetAutoMeasure(RecyclerView recyclerView, boolean value)
	{
		// The value is applied only to a layout manager that is already attached; with none set,
		// it is dropped rather than remembered.
		if (recyclerView != null && recyclerView.getLayoutManager() != null)
			recyclerView.getLayoutManager().setAutoMeasureEnabled(value);
	}
	
	@BindingAdapter("allowScrolling")
	public static void SetCanScrollVertically(RecyclerView recyclerView, boolean value)
	{
		// instanceof is also false for a null layout manager, so any other manager, or none,
		// leaves scrolling unchanged.
		if (recyclerView != null && recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)
		{
			CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager)recyclerView.getLayoutManager();
			layoutManager.setScrollingEnabled(value);
		}
	}

	@BindingAdapter("colorValue")
	public static void SetColorValue(CustomImageView imageView, HueColor hueColor)
	{
		if (imageView != null)
		{
			// A null or empty HueColor tints the image black.
			int color = Color.BLACK;
			if (hueColor != null && !hueColor.isEmpty()) {
				color = hueColor.getColor();
			}
			imageView.setColorFilter(color);
		}
	}
	
	@BindingAdapter("profileDescription")
	public static void SetProfileDescription(CustomTextView textView, Profile profile)
	{
		if (textView != null && profile != null) {
			String port;
			// A port of 1 or below on a non-P2P profile becomes 80, and any other non-zero port is
			// used as is. A P2P profile with port 0 yields an empty string. Traced: port 0 without
			// P2P gives "h:80", port 8080 gives "h:8080", and port 0 with P2P gives an empty port
			// string.
			if (profile.getPort() <= 1 && !profile.isP2P())
				port = "80";
			else if (profile.getPort() != 0)
				port = String.valueOf(profile.getPort());
			else
				port = "";
			StringBuilder sb = new StringBuilder();
			sb.append(profile.getHost());
			if (!StringUtil.IsNullOrEmpty(port))
				sb.append(":").append(port);
			MiscUtil.UpdateText(textView, sb.toString());
		}
	}

	@BindingAdapter("setpointColor")
	public static void SetSetpointTextColor(CustomTextView textView, ArrayParameter<?> params)
	{
		if (textView == null || params == null)
		{
			return;
		}
		
		// Positions 0 and 1 must hold Float values, or these casts throw ClassCastException.
		Float setpoint = (Float)params.get(0);
		Float tracking = (Float)params.get(1);		
		int defaultColor = textView.getCurrentTextColor();
		// default_status is the fallback color. Whenever the check below fails, the text is reset
		// to it rather than keeping an earlier blue, red or green.
		int colorToUse = ContextCompat.getColor(textView.getContext(), R.color.default_status);

		// A setpoint of 0 or a tracking of -1 counts as no reading. Traced: setpoint 21 against
		// tracking 19.5 gives blue, 18 against 19.5 gives red, and equal values give green.
		if (params.length() == 2 && setpoint != null && setpoint != 0 && tracking != null && tracking != -1)
		{
			String hexColor = setpoint > tracking ? "#20ABDE" : setpoint < tracking ? "#D8253B" : "#A0F860"; // blue, red, green
			colorToUse = Color.parseColor(hexColor);
		}
		
		// Skips setTextColor when the view already shows this color.
		if (colorToUse != defaultColor)
			textView.setTextColor(colorToUse);
	}
		
	@BindingAdapter("src")
	public static void SetSrc(ImageButton imageButton, @DrawableRes int resourceId)
	{
		if (imageButton != null)
		{
			imageButton.setImageDrawable(ContextCompat.getDrawable(imageButton.getContext(), resourceId));
		}
	}
	
	@BindingAdapter("conditionalSrc2Down")
    public static void SetSrc2Down(ImageButton imageButton, boolean condition)
    {
        if (imageButton != null)
        {
            // true selects the downward drawable and false the circle. The image goes through
            // setImageDrawable2, not the setImageDrawable that the src adapter uses.
            int resource = condition ? 
            		R.drawable.part_dashboard_runterfahren_inaktiv 
                        : R.drawable.dashboard_circle_inaktiv;            

            try
            {
                imageButton.setImageDrawable2(ContextCompat.getDrawable(imageButton.getContext(), resource));
            }
            catch (Resources.NotFoundException e)
            {
            	// a missing drawable leaves the button unchanged
            }
        }
    }
	
	@BindingAdapter("conditionalSrc2Up")
    public static void SetSrc2Up(ImageButton imageButton, boolean condition)
    {
        if (imageButton != null)
        {
        	// Mirrors SetSrc2Down, using the upward drawable for true.
        	int resource = condition ? 
            		R.drawable.part_dashboard_hochfahren_inaktiv 
                        : R.drawable.dashboard_circle_inaktiv;
            try
            {
                imageButton.setImageDrawable2(ContextCompat.getDrawable(imageButton.getContext(), resource));
            }
            catch (Resources.NotFoundException e)
            {
            	// a missing drawable leaves the button unchanged
            }
        }
    }
	
	/**
	 * Overload of src for a plain ImageView; the view's type decides which src adapter applies.
	 */
	@BindingAdapter("src")
	public static void SetSrc(ImageView imageView, @DrawableRes int resourceId)
	{
		if (imageView != null)
		{
			imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), resourceId));
		}
	}
	
	@BindingAdapter("background")
	public static void SetBackground(ImageButton imageButton, @DrawableRes int resourceId)
	{
		if (imageButton != null)
		{
			// Passing 0 as resourceId removes the background, as View.setBackgroundResource
			// defines.
			imageButton.setBackgroundResource(resourceId);
		}
	}
	
	@BindingAdapter("enabled")
	public static void SetEnabled(PasswordBox passwordBox, boolean value)
	{
		if (passwordBox != null)
		{
			// enabled is the inverse of the box's readonly flag, so true makes the box editable.
			passwordBox.setReadonly(!value);
		}
	}
	
	@BindingAdapter("nestedScrollingEnabled")
	public static void SetNestedScrollingEnabled(View view, boolean value)
	{
		if (view != null)
		{
			ViewCompat.setNestedScrollingEnabled(view, value);
		}
	}
	
	@BindingAdapter("showDelete")
	public static void SetShowDelete(TitleBarView titleBarView, boolean value)
	{
		if (titleBarView != null)
		{
			titleBarView.setDeleteButtonVisible(value);
		}
	}
	
	@BindingAdapter("showSave")
	public static void SetShowSave(TitleBarView titleBarView, boolean value)
	{
		if (titleBarView != null)
		{
			titleBarView.setSaveButtonVisible(value);
		}
	}
	
	@BindingAdapter("visibility")
	public static void SetVisibility(View view, boolean value)
	{
		if (view != null)
		{
			// false uses GONE rather than INVISIBLE, so the hidden view also gives up its layout
			// space.
			view.setVisibility(value ? View.VISIBLE : View.GONE);
		}
	}
}
