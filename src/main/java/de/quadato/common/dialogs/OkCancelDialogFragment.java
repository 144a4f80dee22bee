/*
 * Two-button dialog built on LupusDialogFragment that reports the user's choice through
 * OnOkCancelClickListener rather than through the base's cancel listener. Texts are kept in
 * non-null fields with localized defaults. The setters write them to the views whenever the views
 * exist, so they can be chained before the dialog is shown. A single OkCancelClickListener handles
 * both buttons and touches on the root view, and it is disposed together with the view.
 */
package de.quadato.common.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.util.MiscUtil;

/**
 * Two-button dialog. A button's outcome goes to OnOkCancelClickListener after the dialog is
 * dismissed; a cancel by a tap outside or by back goes to it before.
 */
public class OkCancelDialogFragment extends LupusDialogFragment {
	public Button cancelButton;
	@NonNull
	public String cancelText = Strings.Get(R.string.cancel);
	public Button okButton;
	@NonNull
	public String okText = Strings.Get(R.string.ok);
	public OnOkCancelClickListener okCancelListener;
	public OkCancelClickListener clickListener;
	public TextView textView;
	@NonNull
	public String text = "";
	public TextView titleView;
	@NonNull
	public String title = "";

	@Nullable
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_ok_cancel, null, false);
	}

	public void dispatchCancel () {
		// Only notifies the listener. It neither dismisses nor checks cancelable, so callers pair
		// it with dismiss.
		if (okCancelListener != null)
			okCancelListener.onCancel();
	}

	public void dispatchOk () {
		if (okCancelListener != null)
			okCancelListener.onOk();
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// super runs first and disposes the base's outside-touch listener, which this view no
		// longer uses; this method then disposes the replacement.
		if (clickListener != null) {
			clickListener.dispose();
			clickListener = null;
		}
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = findViewById(R.id.title);
		setTitle(title);

		textView = findViewById(R.id.textView);
		setText(text);

		// One listener serves both buttons and tells them apart by view id, so the two ids must
		// differ. It also takes the touches outside them, in place of the base's listener.
		clickListener = new OkCancelClickListener(this);
		view.setOnTouchListener(clickListener);
		okButton = findViewById(R.id.btnOk);
		// The buttons are used directly, so the layout must contain both btnOk and btnCancel.
		okButton.setOnClickListener(clickListener);
		// Applies again any text that was set before the view existed.
		setOkText(okText);

		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(clickListener);
		setCancelText(cancelText);
	}

	@Override
	public boolean onBackKeyPressed () {
		// Back on a shown, cancelable dialog reports cancel before the base dismisses it.
		if (shownAsDialog && cancelable && !dismissed)
			dispatchCancel();
		return super.onBackKeyPressed();
	}

	@NonNull
	public String getText () {
		return text;
	}

	public OkCancelDialogFragment setText (String text) {
		this.text = MiscUtil.GetValueOrDefault(text, "");
		// Before onViewCreated the view is null and only the field changes.
		if (textView != null)
			textView.setText(this.text);
		return this;
	}

	@NonNull
	public String getTitle () {
		return title;
	}

	public OkCancelDialogFragment setTitle (String title) {
		this.title = MiscUtil.GetValueOrDefault(title, "");
		if (titleView != null)
			titleView.setText(this.title);
		return this;
	}

	public OkCancelDialogFragment setOkCancelListener (@Nullable OnOkCancelClickListener listener) {
		okCancelListener = listener;
		return this;
	}

	public OkCancelDialogFragment setOkText (String Text) {
		// GetValueOrDefault uses the localized OK string as the fallback; setCancelText follows
		// the same pattern with the cancel string.
		okText = MiscUtil.GetValueOrDefault(Text, Strings.Get(R.string.ok));
		if (okButton != null)
			okButton.setText(okText);
		return this;
	}

	public OkCancelDialogFragment setCancelText (String Text) {
		cancelText = MiscUtil.GetValueOrDefault(Text, Strings.Get(R.string.cancel));
		if (cancelButton != null)
			cancelButton.setText(cancelText);
		return this;
	}

	/**
	 * Static accessors that the click listener uses to compare view ids.
	 */
	public static Button getCancelButton (OkCancelDialogFragment fragment) {
		return fragment.cancelButton;
	}

	public static Button getOkButton (OkCancelDialogFragment fragment) {
		return fragment.okButton;
	}

	/**
	 * onCancel comes from the cancel button, from a touch on the root view or from back; onOk
	 * comes only from the OK button.
	 */
	public interface OnOkCancelClickListener {
		void onCancel ();

		void onOk ();
	}

	public static class OkCancelClickListener
			extends WeakOnClickListener<OkCancelDialogFragment>
			implements View.OnTouchListener {
		public OkCancelClickListener (OkCancelDialogFragment dialogInterface) {
			super(dialogInterface);
		}

		@Override
		public void onClick (@NonNull View v, @Nullable OkCancelDialogFragment target) {
			if (target != null) {
				// Both branches call dismiss, not cancel, so the base's OnCancelListener never
				// fires from a button. A view that matches neither id is ignored.
				if (getOkButton(target).getId() == v.getId()) {
					target.dismiss();
					target.dispatchOk();
				} else if (getCancelButton(target).getId() == v.getId()) {
					target.dismiss();
					target.dispatchCancel();
				}
			}
		}

		@Override
		@SuppressLint ("ClickableViewAccessibility")
		public boolean onTouch (View v, MotionEvent event) {
			OkCancelDialogFragment dialogFragment = getReference();
			// Unlike the base listener, this reacts to every action, including ACTION_DOWN, and
			// does not check cancelable. The dismissed check stops a second touch from reporting
			// cancel again.
			if (dialogFragment != null && !dialogFragment.dismissed && dialogFragment.cancelOnTouchOutside) {
				dialogFragment.dispatchCancel();
				dialogFragment.dismiss();
			}
			return true;
		}
	}
}
