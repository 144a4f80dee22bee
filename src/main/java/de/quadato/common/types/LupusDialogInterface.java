/*
 * Extends the platform DialogInterface with getters and setters for the cancel flags and with
 * listener setters. Each setter returns the interface, so calls can be chained.
 */
package de.quadato.common.types;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

public interface LupusDialogInterface extends DialogInterface {

	boolean isCancelable();

	LupusDialogInterface setCancelable(boolean cancelable);

	LupusDialogInterface setCancelOnTouchOutside(boolean cancel);

	boolean isCancelOnTouchOutside();

	LupusDialogInterface setOnDismissListener(@Nullable OnDismissListener onDismissListener);

	LupusDialogInterface setOnShowListener(@Nullable OnShowListener onShowListener);

	LupusDialogInterface setOnCancelListener(@Nullable OnCancelListener onCancelListener);

}
