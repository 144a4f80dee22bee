/*
 * Shows a fixed permission summary with a single OK button that dismisses it; ShowDialog creates a
 * new instance and shows it. The OK listener holds the fragment weakly. It is created in
 * onViewCreated and disposed in onDestroyView.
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

import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.lupusec.R;

public class PermissionsSummaryDialogFragment extends LupusDialogFragment
{
	private OkClickListener okClickListener;

	/**
	 * Besides handling clicks, it can act as a touch listener that dismisses the fragment on any
	 * touch event.
	 */
	private static class OkClickListener extends WeakOnClickListener<PermissionsSummaryDialogFragment> implements View.OnTouchListener
	{
		public OkClickListener( PermissionsSummaryDialogFragment permissionsSummaryDialogFragment)
		{
			super( permissionsSummaryDialogFragment);
		}

		@Override
		public void onClick( @NonNull View view, @Nullable PermissionsSummaryDialogFragment reference)
		{
			// The reference is null once the fragment has been collected or the listener disposed,
			// and the click is then dropped.
			if (reference != null)
			{
				reference.dismiss();
			}
		}

		@SuppressLint( "ClickableViewAccessibility")
		@Override
		public boolean onTouch( View view, MotionEvent motionEvent)
		{
			PermissionsSummaryDialogFragment fragment = getReference();
			if (fragment != null)
			{
				fragment.dismiss();
			}
			// Returns true, so every touch is consumed, even when the fragment reference is
			// already gone.
			return true;
		}
	}

	public static PermissionsSummaryDialogFragment ShowDialog()
	{
		return LupusDialogFragment.Show( new PermissionsSummaryDialogFragment());
	}

	public PermissionsSummaryDialogFragment()
	{
		super();
	}

	@Override
	public void onDestroyView()
	{
		if (okClickListener != null)
		{
			okClickListener.dispose();
			okClickListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState);

		// Recreated for each view, because onDestroyView disposes the previous listener.
		okClickListener = new OkClickListener(this);

		Button okButton = findViewById( R.id.dialogOk);
		if (okButton != null)
		{
			okButton.setOnClickListener( okClickListener);
		}
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return layoutInflater.inflate( R.layout.dialog_permissionsummary, null, false);
	}
}
