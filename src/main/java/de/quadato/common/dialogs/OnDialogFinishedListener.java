/*
 * Callback for a finished Dialog, passing whether it was canceled and an optional result value.
 */
package de.quadato.common.dialogs;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface OnDialogFinishedListener {
	void onDialogFinished (@NonNull Dialog dialog, boolean canceled, @Nullable Object value);
}
