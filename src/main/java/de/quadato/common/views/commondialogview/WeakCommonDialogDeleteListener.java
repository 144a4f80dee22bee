package de.quadato.common.views.commondialogview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * An {@link CommonDialogView.OnDeleteDialogResultListener} that won't create
 * leaking references to the attached target, but will allow automated removal of the target.
 *
 * @param <T>
 *        the type of the reference
 */
public abstract class WeakCommonDialogDeleteListener<T>
		extends DisposableCallback<T>
		implements CommonDialogView.OnDeleteDialogResultListener
{
	/**
	 * Creates a new instance.
	 *
	 * @param reference
	 *        the reference to hold weakly and to call this instance to while clicking
	 */
	public WeakCommonDialogDeleteListener(@Nullable final T reference)
	{
		super(reference);
	}

	/**
	 * The default cancel only hides the delete dialog. Subclasses may override it.
	 */
	@Override
	public void cancelDelete(@NonNull final CommonDialogView dialog)
	{
		dialog.hideDeleteDialog();
	}

	/**
	 * Confirm and decline are final and always forward the held reference, which may be null.
	 * Implement the two-argument versions instead.
	 */
	@Override
	public final void confirmDelete(@NonNull final CommonDialogView dialog)
	{
		confirmDelete(dialog, getReference());
	}

	@Override
	public final void declineDelete(@NonNull final CommonDialogView dialog)
	{
		declineDelete(dialog, getReference());
	}

	public abstract void confirmDelete(@NonNull CommonDialogView dialog, @Nullable T reference);

	public abstract void declineDelete(@NonNull CommonDialogView dialog, @Nullable T reference);
}
