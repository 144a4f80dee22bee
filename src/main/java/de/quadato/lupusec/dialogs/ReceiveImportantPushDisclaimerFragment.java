/*
 * Disclaimer shown as a plain fragment through the default EventBus. ShowDialog posts a
 * ShowDialogEvent carrying a new instance. dismiss saves the switch state as the important-push
 * setting and then posts a CloseDialogEvent. The OK button and, when cancelOnTouchOutside is set,
 * touches on the root view reach dismiss through one weakly held listener. That listener is
 * disposed after the view is destroyed.
 */
package de.quadato.lupusec.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.events.CloseDialogEvent;
import de.quadato.common.events.ShowDialogEvent;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

public class ReceiveImportantPushDisclaimerFragment extends LupusFragment
{
	private OkClickListener okListener;
	private SwitchButton switchButton;
	/**
	 * Set by dismiss; the touch path checks it so a second touch does not save and close again,
	 * while the OK click does not check it.
	 */
	private boolean dismissed;
	/**
	 * Defaults to false, so touches on the root are consumed but ignored until
	 * setCancelOnTouchOutside(true) is called.
	 */
	private boolean cancelOnTouchOutside;

	private static class OkClickListener extends WeakOnClickListener<ReceiveImportantPushDisclaimerFragment> implements View.OnTouchListener
	{

		public OkClickListener( ReceiveImportantPushDisclaimerFragment receiveImportantPushDisclaimerFragment)
		{
			super( receiveImportantPushDisclaimerFragment);
		}

		@Override
		public void onClick( @NonNull View view, @Nullable ReceiveImportantPushDisclaimerFragment reference)
		{
			if (reference != null)
			{
				reference.dismiss();
			}
		}

		@SuppressLint( "ClickableViewAccessibility")
		@Override
		public boolean onTouch( View view, MotionEvent motionEvent)
		{

			ReceiveImportantPushDisclaimerFragment fragment = getReference();
			if (fragment != null)
			{
				if (!fragment.dismissed && fragment.cancelOnTouchOutside)
				{
					fragment.dismiss();
				}
			}
			// Returns true even when not dismissing, so no touch on the root view reaches its
			// default handling.
			return true;
		}
	}

	public static void ShowDialog()
	{
		ReceiveImportantPushDisclaimerFragment fragment = new ReceiveImportantPushDisclaimerFragment();
		EventBus.getDefault().post( new ShowDialogEvent( fragment));
	}

	public ReceiveImportantPushDisclaimerFragment()
	{
		super();
	}

	public void dismiss()
	{
		dismissed = true;

		// The setting is written only if the view was created and the switch found; otherwise only
		// the close event is posted.
		if (switchButton != null)
		{
			PersistentSettings.SetReceiveImportantPushs( switchButton.isChecked());
		}

		// Closing is delegated to whatever handles CloseDialogEvent; this fragment does not remove
		// itself.
		EventBus.getDefault().post( new CloseDialogEvent());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (okListener != null)
		{
			okListener.dispose();
			okListener = null;
		}
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return layoutInflater.inflate( R.layout.dialog_disclaimer, null, false);
	}

	@Override
	public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState);

		okListener = new OkClickListener( this);
		// The root view gets the listener as its touch handler, so touches outside the inner
		// controls can close the disclaimer.
		view.setOnTouchListener( okListener);

		Button okButton = findViewById( R.id.dialogOk);
		if (okButton != null)
		{
			okButton.setOnClickListener( okListener);
		}

		// Kept so that dismiss can read the switch state.
		this.switchButton = findViewById( R.id.swbReceive);
	}

	/**
	 * Returns this, so the call can be chained on a newly built instance.
	 */
	public ReceiveImportantPushDisclaimerFragment setCancelOnTouchOutside( boolean cancelOnTouchOutside)
	{
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		return this;
	}
}
