package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.dialogs.weak.WeakSimpleYesNoDialogFinishedListener;
import de.quadato.common.events.ActivityPausedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SimpleYesNoDialogView extends Dialog implements View.OnClickListener {
	
	/**
	 * Static SimpleClass Name Constant
	 */
	public static final Object simpleClassName = SimpleYesNoDialogView.class.getSimpleName();
	// ==================================================================//
	// Variables
	// ==================================================================//
	
	// Init Fields  --------------------------------------------------------------------------------
	public final String message;
	
	// Other Fields  -------------------------------------------------------------------------------
	public WeakSimpleYesNoDialogFinishedListener<?> finishedListener;
	
	// ==================================================================//
	// Constructors
	// ==================================================================//
	
	public SimpleYesNoDialogView(Context context, String message) {
		super(context);
		this.message = message;
	}
	
	// ==================================================================//
	// Methods
	// ==================================================================//
	
	/**
	 * Method to Show SimpleYesNoDialog.
	 *
	 * @param parent		the parent Activity
	 * @param message       Message the Dialog Text
	 * @param listener      Listener for Confirm or Cancel Buttons.
	 */
	public static void showDialog(final Activity parent, String message, WeakSimpleYesNoDialogFinishedListener<?> listener) {
		// The parent Activity is the context, so getActivity() can resolve it even without an
		// owner activity.
		SimpleYesNoDialogView dialog = new SimpleYesNoDialogView(parent, message);
		dialog.setOnDialogFinishedListener(listener);
		dialog.show();
	}
	
	// Activity Lookup  ----------------------------------------------------------------------------
	public final Activity getActivity() {
		// The lookup order is the owner activity, then the context if it is an Activity, and last
		// the provider's current activity.
		Activity parent = this.getOwnerActivity();
		if (parent == null && this.getContext() instanceof Activity) {
			parent = (Activity) this.getContext();
		}
		
		if (null == parent)
			parent = ApplicationContextProvider.GetCurrentActivity();
		
		return parent;
	}
	
	// Listeners  ----------------------------------------------------------------------------------
	
	@Override
	public void onClick(View view) {
		// notify the listener and then close the dialog
		int viewId = view.getId();
		// The listener runs before dismiss(), so the dialog is still showing during the callback.
		// Clicks on any other view are ignored.
		if (viewId == R.id.btnYes) {//Button Confirm pressed
			//If Callback provided - call confirm Method
			if (this.finishedListener != null)
				this.finishedListener.confirm(this);
			dismiss();
		} else if (viewId == R.id.btnNo) {//Button Cancel pressed
			//If Callback provided - call cancel Method
			if (this.finishedListener != null)
				this.finishedListener.cancel(this);
			dismiss();
		}
	}
	
	// Lifecycle  ----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle state) {
		// The window feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_yesno);
		
		// remove the background around the dialog box.
		final android.view.Window window = this.getWindow();
		if (window != null) {
			final View decorView = window.getDecorView();
			if (decorView != null) {
				decorView.setBackgroundResource(0);
			}
		}
		
		// Main Text
		TextView txtText = findViewById(R.id.txtText);
		// If the layout lacks a view, that step is skipped; without btnYes or btnNo the dialog
		// cannot end through a button.
		if (txtText != null)
			txtText.setText(message);
		
		// Button Yes
		TextView btnYes = findViewById(R.id.btnYes);
		if (btnYes != null)
			btnYes.setOnClickListener(this);
		
		// Button No
		TextView btnNo = findViewById(R.id.btnNo);
		if (btnNo != null)
			btnNo.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Register Subscriber if not already subscribed
		if (!EventBus.getDefault().isRegistered(this)) {
			// Registering the same subscriber twice makes EventBus throw, so the check guards
			// against repeated onStart calls.
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onStop() {
		// UnRegister Subscriber if Subscribed
		if (EventBus.getDefault().isRegistered(this)) {
			// Unregistering when the dialog stops keeps the default bus from holding this dialog,
			// and no pause event reaches a hidden dialog.
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}
	
	/**
	 * Cancels the dialog when the activity is paused.
	 *
	 * @param event the Event fired on activity paused
	 */
	@Subscribe()
	public void handleActivityPausedEvent(@NonNull ActivityPausedEvent event) {
		// Dialog.cancel() fires only the Dialog's own cancel and dismiss callbacks;
		// finishedListener is not called when the activity pauses.
		this.cancel();//Cancel the Dialog if Activity paused
	}
	
	/**
	 * Set Callback for Confirm or Cancel Buttons.
	 *
	 * @param listener to call.
	 */
	public void setOnDialogFinishedListener(@Nullable WeakSimpleYesNoDialogFinishedListener<?> listener) {
		this.finishedListener = listener;
	}
	
	// Inner Classes  ------------------------------------------------------------------------------
	public interface OnDialogFinishedListener {
		/**
		 * Method called if Yes Button Pressed
		 *
		 * @param dialog the dialog whose button was pressed
		 */
		void confirm(@NonNull SimpleYesNoDialogView dialog);
		
		/**
		 * Method called if No Button Pressed
		 *
		 * @param dialog the dialog whose button was pressed
		 */
		void cancel(@NonNull SimpleYesNoDialogView dialog);
	}
}
