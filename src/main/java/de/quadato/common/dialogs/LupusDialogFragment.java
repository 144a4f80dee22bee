/*
 * Base for fragments that act as in-app dialogs. Showing and closing are requested by posting
 * ShowDialogEvent and CloseDialogEvent on the default EventBus, whose subscribers do the fragment
 * work. cancel runs the cancel listener and then dismiss. dismiss runs at most once per instance:
 * it sets dismissed, runs the dismiss listener and posts the close event. Touches on the root view
 * and the back key lead into cancel and dismiss, and the show listener fires when a started
 * fragment becomes visible again.
 */
package de.quadato.common.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.events.CloseDialogEvent;
import de.quadato.common.events.ShowDialogEvent;
import de.quadato.common.threading.weak.view.WeakOnTouchListener;
import de.quadato.common.types.LupusDialogInterface;

import org.greenrobot.eventbus.EventBus;

public abstract class LupusDialogFragment extends LupusFragment
		implements LupusDialogInterface {
	public boolean cancelOnTouchOutside = true;
	/**
	 * Set once by dispatchDismiss and never cleared, so an instance can be dismissed only once.
	 */
	public boolean dismissed = false;
	public boolean cancelable = true;
	public DialogInterface.OnCancelListener cancelListener;
	public boolean started = false;
	public boolean shownAsDialog = false;
	public OutsideTouchListener outsideTouchListener;
	public DialogInterface.OnDismissListener dismissListener;
	public DialogInterface.OnShowListener showListener;

	static public <T extends LupusDialogFragment> T Show (T dialogFragment) {
		if (dialogFragment == null)
			throw new IllegalArgumentException("dialogFragment is null");
		EventBus.getDefault().post(new ShowDialogEvent(dialogFragment));
		// Marks the instance so that onBackKeyPressed treats it as a dialog rather than as a plain
		// fragment.
		dialogFragment.shownAsDialog = true;
		return dialogFragment;
	}

	@Override
	public final void cancel () {
		// When the dialog is not cancelable the call is ignored and no listener runs.
		if (isCancelable())
			dispatchCanceled();
	}

	@Override
	public final void dismiss () {
		if (!dismissed)
			dispatchDismiss();
	}

	public void dispatchCanceled () {
		if (cancelListener != null)
			cancelListener.onCancel(this);
		// The cancel listener runs before dismissal, while dismissed is still false.
		dismiss();
	}

	public void dispatchDismiss () {
		// Set before the listener runs, so a dismiss call made from inside the listener does
		// nothing.
		dismissed = true;
		if (dismissListener != null)
			dismissListener.onDismiss(this);
		// The event carries no reference to this fragment, so subscribers decide which dialog to
		// close.
		EventBus.getDefault().post(new CloseDialogEvent());
	}

	@Override
	public boolean onBackKeyPressed () {
		if (!shownAsDialog)
			return super.onBackKeyPressed();

		if (cancelable) {
			// Back dismisses rather than cancels, so the cancel listener is not called on this
			// path. When the dialog is not cancelable the method returns false.
			dismiss();
			return true;
		} else
			return false;
	}

	@Override
	public void onDestroyView () {
		// Disposed before the superclass tears down the view, which drops the weak listener's hold
		// on this fragment.
		if (outsideTouchListener != null) {
			outsideTouchListener.dispose();
			outsideTouchListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged (boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fires only when the fragment is unhidden between onStart and onStop.
		if (started && !hidden && showListener != null)
			showListener.onShow(this);
	}

	@Override
	public void onStart () {
		// Set before super.onStart and cleared after super.onStop, so it stays true during both
		// superclass calls.
		started = true;
		super.onStart();
	}

	@Override
	public void onStop () {
		super.onStop();
		started = false;
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses may replace this listener on the same view after calling super.
		view.setOnTouchListener(outsideTouchListener = new OutsideTouchListener(this));
	}

	@Override
	public LupusDialogFragment setCancelOnTouchOutside (boolean cancel) {
		cancelOnTouchOutside = cancel;
		return this;
	}

	@Override
	public LupusDialogFragment setCancelable (boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	@Override
	public boolean isCancelOnTouchOutside () {
		return cancelOnTouchOutside;
	}

	@Override
	public boolean isCancelable () {
		return cancelable;
	}

	public final boolean isDialog () {
		return shownAsDialog;
	}

	@Override
	public LupusDialogInterface setOnCancelListener (@Nullable DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	@Override
	public LupusDialogInterface setOnDismissListener (@Nullable DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	@Override
	public LupusDialogInterface setOnShowListener (@Nullable DialogInterface.OnShowListener onShowListener) {
		this.showListener = onShowListener;
		return this;
	}

	public DialogInterface show () {
		LupusDialogFragment.Show(this);
		return this;
	}

	static public class OutsideTouchListener
			extends WeakOnTouchListener<LupusDialogFragment> {
		public OutsideTouchListener (LupusDialogFragment target) {
			super(target);
		}

		@Override
		public boolean onTouch (@NonNull View view, @NonNull MotionEvent event, @Nullable LupusDialogFragment target) {
			// Up, outside and pointer-up actions call cancel, which still checks cancelable. Every
			// touch is consumed, whether or not it leads to a cancel.
			if (target != null && target.cancelOnTouchOutside)
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_POINTER_UP:
						target.cancel();
				}
			return true;
		}
	}
}
