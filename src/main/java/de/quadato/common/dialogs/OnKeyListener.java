/*
 * Key handler for a ChooserDialog that gives back, escape and the D-pad a fixed focus route
 * between the dialog's views. Back or escape first hides a visible clear view and otherwise goes
 * to the dialog's back handler. Up moves focus from the filter or the buttons to the top view, the
 * clear view or the list. From the list, left acts as back, right clicks the selected item and
 * down leaves the list. The dialog's focusOnList flag records focus that this listener placed on
 * the list.
 */
package de.quadato.common.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

class OnKeyListener implements DialogInterface.OnKeyListener {
	/**
	 * Held weakly, and every access calls get directly, so the dialog must stay reachable while
	 * keys arrive.
	 */
	public WeakReference<ChooserDialog> dialogRef;

	public OnKeyListener (ChooserDialog chooserDialog) {
		dialogRef = new WeakReference<>(chooserDialog);
	}

	@Override
	public void finalize () throws Throwable {
		dialogRef.clear();
		dialogRef = null;
		super.finalize();
	}

	@Override
	public boolean onKey (DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// Key-up events return false and go on to the default handling.
		if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
			return false;

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			// Back and escape are consumed in both branches, so the platform's own back handling
			// never runs for them.
			if (dialogRef.get().clearView != null && dialogRef.get().clearView.getVisibility() == View.VISIBLE) {
				dialogRef.get().clearView.setVisibility(View.GONE);
				return true;
			} else {
				dialogRef.get().backHandler.onBackPressed(dialogRef.get().backTarget);
				return true;
			}
		}

		// Until the dialog is ready, every other key is consumed and focus does not move.
		if (!dialogRef.get().ready)
			return true;

		if (!dialogRef.get().listView.hasFocus()) {
			if (keyCode != KeyEvent.KEYCODE_DPAD_UP)
				return false;
			if (dialogRef.get().filterView.hasFocus()
				|| dialogRef.get().buttonOk.hasFocus()
				|| dialogRef.get().buttonCancel.hasFocus()) {
				if (dialogRef.get().topView != null && dialogRef.get().topView.getVisibility() == View.VISIBLE) {
					// Requests focus on the top view with a direction hint: right when coming from
					// the filter, left when coming from a button.
					dialogRef.get().topView.requestFocus(dialogRef.get().filterView.hasFocus() ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
					return true;
				} else if (dialogRef.get().clearView != null && dialogRef.get().clearView.getVisibility() == View.VISIBLE) {
					dialogRef.get().clearView.requestFocus(View.FOCUS_LEFT);
					return true;
				} else {
					dialogRef.get().listView.requestFocus();
					dialogRef.get().focusOnList = true;
					return true;
				}
			} else if (dialogRef.get().topView != null
					   && dialogRef.get().topView.hasFocus()) {
				dialogRef.get().listView.requestFocus();
				dialogRef.get().focusOnList = true;
				return true;
			}
		}

		if (dialogRef.get().listView.hasFocus()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					dialogRef.get().backHandler.onBackPressed(dialogRef.get().backTarget);
					dialogRef.get().focusOnList = false;
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Clicks the currently selected row as if it were tapped, passing its position
					// and id.
					dialogRef.get().listView.performItemClick(dialogRef.get().listView, dialogRef.get().listView.getSelectedItemPosition(), dialogRef.get().listView.getSelectedItemId());
					dialogRef.get().focusOnList = false;
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Leaves the list only when this listener put focus there; otherwise it falls
					// through to return false and the list moves its selection as usual.
					if (dialogRef.get().focusOnList) {
						// On listView
						dialogRef.get().focusOnList = false;
						if (dialogRef.get().topView != null && dialogRef.get().topView.getVisibility() == View.VISIBLE) {
							dialogRef.get().topView.requestFocus();
						} else {
							// Without a visible top view, focus goes to the filter if it is
							// visible, otherwise to the OK button.
							if (dialogRef.get().filterView.getVisibility() == View.VISIBLE)
								dialogRef.get().filterView.requestFocus();
							else
								dialogRef.get().buttonOk.requestFocus();
						}
						return true;
					}
			}
		}

		return false;
	}
}
