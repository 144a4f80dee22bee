/*
 * Shows a message dialog with a title, a body text and one button that dismisses it. Values are
 * stored in fields first and written into the views whenever the views exist, so the setters work
 * both before and after the view is created. onViewCreated looks up the views and applies the
 * stored values again. ShowDialog builds an instance, fills it and hands it to
 * LupusDialogFragment.Show.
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

public class InformationDialogFragment
		extends LupusDialogFragment {
	public Button okButton;
	public String buttonText;
	public String text;
	public TextView textView;
	public String title;
	public TextView titleView;
	public OkClickListener okClickListener;

	@Nullable
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout parameters are not resolved against
		// any container.
		return inflater.inflate(R.layout.dialog_information, null, false);
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		if (okClickListener != null) {
			// Disposed after the view goes away so the weak listener drops its hold on this
			// fragment; a later onViewCreated creates a new one.
			okClickListener.dispose();
			okClickListener = null;
		}
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = findViewById(R.id.title);
		setTitle(title);
		textView = findViewById(R.id.text);
		setText(text);

		okButton = findViewById(R.id.dialogOk);
		if (okButton != null) {
			okClickListener = new OkClickListener(this);
			okButton.setOnClickListener(okClickListener);
		}
		// Runs even when no button was found, so buttonText still receives its default from the OK
		// string.
		setButtonText(buttonText);
	}

	@NonNull
	public String getButtonText () {
		return buttonText;
	}

	public InformationDialogFragment setButtonText (String text) {
		// The localized OK string is the fallback given to GetValueOrDefault.
		buttonText = MiscUtil.GetValueOrDefault(text, Strings.Get(R.string.ok));
		if (okButton != null)
			okButton.setText(buttonText);
		return this;
	}

	@NonNull
	public String getText () {
		return text;
	}

	public InformationDialogFragment setText (String text) {
		this.text = MiscUtil.GetValueOrDefault(text, "");
		MiscUtil.UpdateText(textView, this.text);
		return this;
	}

	@NonNull
	public String getTitle () {
		return title;
	}

	public InformationDialogFragment setTitle (String title) {
		this.title = MiscUtil.GetValueOrDefault(title, "");
		MiscUtil.UpdateText(titleView, this.title);
		return this;
	}

	static public InformationDialogFragment ShowDialog (String title, String text) {
		// The setters run before Show, while no views exist yet; onViewCreated later writes the
		// values into the views.
		return Show(new InformationDialogFragment().setTitle(title).setText(text));
	}

	static public InformationDialogFragment ShowDialog (String title, int stringId) {
		return ShowDialog(title, Strings.Get(stringId));
	}

	public static class OkClickListener
			extends WeakOnClickListener<InformationDialogFragment>
			implements View.OnTouchListener {
		public OkClickListener (InformationDialogFragment dialogInterface) {
			super(dialogInterface);
		}

		@Override
		public void onClick (@NonNull View v, @Nullable InformationDialogFragment target) {
			// The fragment is held weakly; once it has been collected, a click does nothing.
			if (target != null)
				target.dismiss();
		}

		@Override
		@SuppressLint ("ClickableViewAccessibility")
		public boolean onTouch (View v, MotionEvent event) {
			InformationDialogFragment dialog = getReference();
			// Dismisses on any touch event while the dialog is not yet dismissed and
			// cancelOnTouchOutside is set, and consumes every touch.
			if (dialog != null && !dialog.dismissed && dialog.cancelOnTouchOutside)
				dialog.dismiss();
			return true;
		}
	}
}
