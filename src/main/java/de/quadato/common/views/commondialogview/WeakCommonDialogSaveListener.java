package de.quadato.common.views.commondialogview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * An {@link CommonDialogView.OnSaveDialogResultListener} that won't create
 * leaking references to the attached target, but will allow automated removal of the target.
 *
 * @param <T>
 *        the type of the reference
 */
public abstract class WeakCommonDialogSaveListener<T> extends DisposableCallback<T> implements CommonDialogView.OnSaveDialogResultListener
{
	/**
	 * Creates a new instance.
	 *
	 * @param reference
	 *        the reference to hold weakly and to call this instance to while clicking
	 */
	public WeakCommonDialogSaveListener(@Nullable final T reference)
	{
		super(reference);
	}

	/**
	 * This is final, unlike cancel in the delete listener. Override the three-argument cancelSave
	 * to change cancel handling.
	 */
	@Override
	public final void cancelSave(@NonNull final CommonDialogView dialog, @NonNull final CommonDialogView.SavePurpose savePurpose)
	{
		cancelSave(dialog, getReference(), savePurpose);
	}

	/**
	 * The default only hides the save dialog and ignores the reference and purpose.
	 */
	public void cancelSave(@NonNull final CommonDialogView dialog, @Nullable final T reference, @NonNull final CommonDialogView.SavePurpose savePurpose)
	{
		dialog.hideSaveDialog();
	}

	/**
	 * Confirm and decline forward the held reference, which may be null, together with the purpose
	 * the dialog was shown for.
	 */
	@Override
	public final void confirmSave(@NonNull final CommonDialogView dialog, @NonNull final CommonDialogView.SavePurpose savePurpose)
	{
		confirmSave(dialog, getReference(), savePurpose);
	}

	@Override
	public final void declineSave(@NonNull final CommonDialogView dialog, @NonNull final CommonDialogView.SavePurpose savePurpose)
	{
		declineSave(dialog, getReference(), savePurpose);
	}

	public abstract void confirmSave(@NonNull CommonDialogView dialog, @Nullable T reference, @NonNull CommonDialogView.SavePurpose savePurpose);

	public abstract void declineSave(@NonNull CommonDialogView dialog, @Nullable T reference, @NonNull CommonDialogView.SavePurpose savePurpose);
}
