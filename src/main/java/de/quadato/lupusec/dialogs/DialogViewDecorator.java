/*
 * Styles a dialog once it is on screen. The nested OnShowListener recolors the title text and the
 * title divider in an accent color, sets the window background drawable, and lowers the alpha of
 * the decor view's children when translucency is requested. Each public apply method forwards to a
 * private helper. Each helper casts the DialogInterface to Dialog and catches any exception,
 * printing its stack trace, so a missing view or a failed cast leaves that step unstyled instead
 * of crashing. Because the work runs in onShow, all view and window lookups happen after the
 * dialog has been shown.
 */
package de.quadato.lupusec.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

class DialogViewDecorator
{
	public static class OnDecoratedDialogShownListener implements DialogInterface.OnShowListener
	{
		/**
		 * Color used both for the title text and for the title divider's background.
		 */
		final int accentColor;
		final int backgroundResId;
		/**
		 * Not final and never set by the no-argument constructor, so translucency applies only
		 * when the three-argument constructor passes true.
		 */
		boolean translucent;

		OnDecoratedDialogShownListener()
		{
			// Default styling: the app's orange color read from the application context and the
			// view_background drawable, with translucency off.
			this.accentColor = ApplicationContextProvider.GetContext().getResources().getColor( R.color.lupus_orange);
			this.backgroundResId = R.drawable.view_background;
		}

		OnDecoratedDialogShownListener(int accentColor, int backgroundResId, boolean translucent)
		{
			this.accentColor = accentColor;
			this.backgroundResId = backgroundResId;
			this.translucent = translucent;
		}

		@Override
		public void onShow(DialogInterface dialog)
		{
			// Each step is independent: a failure in one helper is caught inside it and does not
			// stop the later steps.
			applyTitleDividerColor( dialog, accentColor);
			applyTitleColor( dialog, accentColor);
			applyWindowBackground( dialog, backgroundResId);
			if (translucent)
			{
				applyTranslucency( dialog);
			}
		}
	}

	private static void makeChildrenTranslucent( DialogInterface parent)
	{
		try
		{
			Window window = ((Dialog)parent).getWindow();
			if (window != null)
			{
				// ViewUtil applies makeTranslucent to the decor view's children, so the dialog
				// content is dimmed to 0.9 alpha, not the window itself.
				ViewUtil.ExecuteForChildren( window.getDecorView(), DialogViewDecorator::makeTranslucent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void setWindowBackground( DialogInterface parent, @DrawableRes int drawableResId)
	{
		try
		{
			Window window = ((Dialog)parent).getWindow();
			if (window != null)
			{
				window.setBackgroundDrawableResource( drawableResId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void setTitleColor( DialogInterface parent, int color)
	{
		try
		{
			Dialog dialog = (Dialog)parent;
			// The platform title view is resolved by its resource name at runtime rather than by a
			// compile-time id; if the dialog has no such view, the null check skips the recolor.
			TextView title = dialog.findViewById( dialog.getContext().getResources().getIdentifier( "android:id/alertTitle", null, null));
			if (title != null)
			{
				title.setTextColor( color);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void setTitleDividerColor( DialogInterface parent, int color)
	{
		try
		{
			Dialog dialog = (Dialog)parent;
			// The divider is tinted by replacing its background with a solid color, looked up the
			// same way as the title.
			View titleDivider = dialog.findViewById( dialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null));
			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor( color);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void applyTranslucency( DialogInterface dialog)
	{
		DialogViewDecorator.makeChildrenTranslucent( dialog);
	}

	public static void applyWindowBackground( DialogInterface dialog, int backgroundResId)
	{
		DialogViewDecorator.setWindowBackground( dialog, backgroundResId);
	}

	public static void applyTitleColor( DialogInterface dialog, int accentColor)
	{
		DialogViewDecorator.setTitleColor( dialog, accentColor);
	}

	public static void applyTitleDividerColor( DialogInterface dialog, int accentColor)
	{
		DialogViewDecorator.setTitleDividerColor( dialog, accentColor);
	}

	/**
	 * Makes a view slightly translucent. Can be applied to views using the Executor {@link ViewUtil#ExecuteForChildren}
	 * @param view The view object.
	 */
	public static void makeTranslucent( View view)
	{
		if (view != null)
		{
			// An alpha of 0.9 keeps the view 90% opaque.
			view.setAlpha( 0.9f);
		}
	}
}
