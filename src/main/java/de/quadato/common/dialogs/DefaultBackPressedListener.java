package de.quadato.common.dialogs;

import androidx.appcompat.app.AlertDialog;

import de.quadato.common.dialogs.ChooserDialog.OnBackPressedListener;

import java.lang.ref.WeakReference;

/**
 * This is the default {@link OnBackPressedListener} instance that is used
 * by default if no other listener is explicitly registered.
 */
class DefaultBackPressedListener implements OnBackPressedListener
{
    /**
     * This is the default {@link OnBackPressedListener} to cancel
     * the dialog on a back press on first entry.
     */
    public static final OnBackPressedListener cancelOnBack = dialog -> dialog.cancel();

    /**
     * This is the default {@link OnBackPressedListener} to cancel
     * the dialog on a back press on subsequent (parent) entries.
     */
    public static final OnBackPressedListener cancelOnBackFallback = dialog -> dialog.cancel();

    /**
     * The reference to the parent {@link ChooserDialog} instance.
     */
    public final WeakReference<ChooserDialog> dialogRef;

    /**
     * Instance of {@link OnBackPressedListener} to call if current entry
     * is a subdir of a previous entry.
     */
    public OnBackPressedListener parentBackListener;

    /**
     * Instance of {@link OnBackPressedListener} to call if current entry
     * is the initial entry.
     */
    public OnBackPressedListener listBackListener;

    /**
     * Create a new instance of {@link DefaultBackPressedListener}.
     *
     * @param dialog The {@link ChooserDialog} to refer to.
     */
    public DefaultBackPressedListener(ChooserDialog dialog)
    {
        // The dialog is held weakly so this listener does not keep it alive.
        this.dialogRef = new WeakReference<>(dialog);
    }

    /**
     * A first entry named ".." marks a subdirectory listing, and back then goes to
     * parentBackListener. Otherwise, including an empty list, back goes to listBackListener. An
     * unset listener falls back to cancelling the dialog.
     */
    @Override
    public void onBackPressed(AlertDialog dialog)
    {
        if (this.dialogRef.get().entries.size() > 0 && this.dialogRef.get().entries.get(0)
                .getName().equals(".."))
        {
            if (this.parentBackListener != null)
            {
                this.parentBackListener
                        .onBackPressed(dialog);
            }
            else
            {
                cancelOnBackFallback.onBackPressed(dialog);
            }
        }
        else
        {
            if (this.listBackListener != null)
            {
                this.listBackListener
                        .onBackPressed(dialog);
            }
            else
            {
                cancelOnBack.onBackPressed(dialog);
            }
        }
    }
}
