/*
 * Non-cancelable dialog that shows the current and the offered firmware version and reports the
 * user's choice. ShowDialog builds the fragment with a listener and both version strings.
 * onViewCreated fills the two texts and wires both buttons to one weak click listener. That
 * listener calls onUpdate or onCancel and then dismisses the dialog. Null versions are stored as
 * empty strings, so the formatted texts never receive null. onDestroyView disposes the click
 * listener, and the next onViewCreated creates a fresh one.
 */
package de.quadato.lupusec.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

public class FirmwareUpdateDialogFragment extends LupusDialogFragment
{
	/**
	 * One listener serves both buttons; it holds the fragment only weakly, and onViewCreated
	 * creates a new one for each view.
	 */
	private UpdateClickListener clickListener;

	private String currentVersion = "";
	private String newVersion = "";
	private Button okButton;
	private Button cancelButton;
	/**
	 * May be null; the dispatch methods then do nothing, but the button still dismisses the
	 * dialog.
	 */
	private OnUpdateCancelClickListener okCancelListener;


	private static class UpdateClickListener extends WeakOnClickListener<FirmwareUpdateDialogFragment>
	{
		public UpdateClickListener( FirmwareUpdateDialogFragment firmwareUpdateDialogFragment)
		{
			super( firmwareUpdateDialogFragment);
		}

		@Override
		public void onClick( @NonNull View view, @Nullable FirmwareUpdateDialogFragment reference)
		{
			// Clicks on a dismissed dialog are ignored, so a quick second tap cannot report the
			// choice twice.
			if (reference != null && !reference.dismissed)
			{
				int id =view.getId();

				// The clicked view is matched against the two buttons by id, and the choice is
				// dispatched before dismiss is called.
				if (reference.okButton.getId() == id)
				{
					reference.dispatchOk();
					reference.dismiss();
				}
				else if (reference.cancelButton.getId() == id)
				{
					reference.dispatchCancel();
					reference.dismiss();
				}
			}
		}
	}

	private void dispatchCancel()
	{
		if ( okCancelListener != null)
		{
			okCancelListener.onCancel();
		}
	}

	private void dispatchOk()
	{
		if (okCancelListener != null)
		{
			okCancelListener.onUpdate();
		}
	}


	public interface OnUpdateCancelClickListener
	{
		void onUpdate();
		void onCancel();
	}

	public FirmwareUpdateDialogFragment()
	{
		super();

		// Back presses and outside touches cannot close the dialog, so the user has to pick one of
		// the two buttons.
		setCancelable( false);
	}

	public FirmwareUpdateDialogFragment( OnUpdateCancelClickListener onUpdateCancelClickListener, String currentVersion, String newVersion)
	{
		this();

		// A null version becomes "", which formats as an empty value in the version texts.
		this.currentVersion = MiscUtil.GetValueOrDefault( currentVersion, "");
		this.newVersion = MiscUtil.GetValueOrDefault( newVersion, "");
		setOkCancelClickListener( onUpdateCancelClickListener);
	}

	/**
	 * A null FirmwareVersion is passed on as null and then stored as an empty string; the shown
	 * fragment is returned so the caller can keep a handle to it.
	 */
	public static FirmwareUpdateDialogFragment ShowDialog( OnUpdateCancelClickListener onUpdateCancelClickListener, @Nullable FirmwareVersion currentVersion, @Nullable FirmwareVersion newVersion)
	{
		return LupusDialogFragment.Show( new FirmwareUpdateDialogFragment( onUpdateCancelClickListener,
				currentVersion == null ? null : currentVersion.toString(),
				newVersion == null ? null : newVersion.toString()));
	}

	@Override
	public void onDestroyView()
	{
		// The listener is disposed before the base class tears down the view, and the field is
		// cleared so it is not reused.
		if (clickListener != null)
		{
			clickListener.dispose();
			clickListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState);

		TextView versionInfo = findViewById( R.id.txtCurrentVersion);
		if (versionInfo != null)
		{
			versionInfo.setText( Strings.Get( R.string.current_firmware_vers, currentVersion));
		}

		TextView newVersionInfo = findViewById( R.id.txtNewVersion);
		if (newVersionInfo != null)
		{
			newVersionInfo.setText(Strings.Get( R.string.firmware_update_vers, newVersion));
		}

		// Created before the buttons are looked up, so both buttons share this one instance.
		clickListener = new UpdateClickListener(this);

		okButton = findViewById( R.id.btnOk);
		if (okButton != null)
		{
			okButton.setOnClickListener( clickListener);
		}

		cancelButton = findViewById( R.id.btnCancel);
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener( clickListener);
		}
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated without a parent; the dialog supplies the container.
		return layoutInflater.inflate( R.layout.dialog_firmware_update, null, false);
	}

	public void setOkCancelClickListener( @Nullable OnUpdateCancelClickListener onUpdateCancelClickListener)
	{
		this.okCancelListener = onUpdateCancelClickListener;
	}

}
