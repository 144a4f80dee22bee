/*
 * Shows the text of R.string.datenschutz_text either as a modal dialog with accept and decline
 * buttons or as a full screen with a title-bar back action, chosen by isDialog(). In dialog mode,
 * accepting calls SetAcceptedEula and enables analytics before dismissing, while declining
 * finishes the host activity. Clicks go to small listener classes that receive the fragment as a
 * nullable argument; they are created in onViewCreated and disposed in onDestroyView.
 */
package de.quadato.lupusec.fragments.datenschutz;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public class DatenschutzFragment extends LupusDialogFragment {

	public DialogButtonClickListener dialogButtonListener;
	public TitleBarClickListener titleBarListener;

	// region static 

	public static Fragment newInstance() {

		Bundle bundle = new Bundle();

		Fragment fragment = new DatenschutzFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DialogInterface ShowDialog() {
		// Shows the dialog with no dismiss callback.
		return ShowDialog(null);
	}

	/**
	 * Creates a fresh fragment, attaches the optional dismiss listener and returns the handle from
	 * show(); null means no callback is run on dismiss.
	 */
	public static DialogInterface ShowDialog(@Nullable DialogInterface.OnDismissListener onDismissListener) {

		DatenschutzFragment frag = new DatenschutzFragment();
		frag.setOnDismissListener(onDismissListener);

		return frag.show();
	}

	// endregion

	// region View-Callbacks and -handlers

	@Override
	public boolean onBackKeyPressed() {

		return super.onBackKeyPressed();
	}

	@Override
	public void onDestroyView() {

		// onViewCreated builds new listeners each time it runs, so the old ones are disposed and
		// cleared here before the view goes away.
		if (titleBarListener != null) {
			titleBarListener.dispose();
			titleBarListener = null;
		}

		if (dialogButtonListener != null) {
			dialogButtonListener.dispose();
			dialogButtonListener = null;
		}

		super.onDestroyView();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.datenschutz_screen, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean isDialog = isDialog();

		TitleBarView titleBar = findViewById(R.id.titleBar);
		if(titleBar != null) {
			if (isDialog)
				titleBar.setBackButtonVisible(false);
			else {
				// The back action is wired only in screen mode; the dialog hides the back button
				// so the two buttons are the only way out.
				titleBar.setTitlebarCallback(titleBarListener = new TitleBarClickListener(this));
			}
		}

		final TextView datenschutzText = findViewById(R.id.txtDatenschutz);
		if (datenschutzText != null) {
			datenschutzText.setText(Html.fromHtml(getString(R.string.datenschutz_text)));
			// Makes links inside the HTML text respond to taps.
			datenschutzText.setMovementMethod(LinkMovementMethod.getInstance());

			datenschutzText.setLinkTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
		}

		Button btnAccept = findViewById(R.id.btnAccept);
		Button btnDecline = findViewById(R.id.btnDecline);

		MiscUtil.UpdateVisibility(btnAccept, isDialog);
		MiscUtil.UpdateVisibility(btnDecline, isDialog);

		// Neither the back key nor a touch outside closes the dialog, so the user has to choose
		// accept or decline.
		if (isDialog) {
			setCancelable(false);
			setCancelOnTouchOutside(false);

			btnAccept.setOnClickListener(dialogButtonListener = new DialogButtonClickListener(this));
			// One listener serves both buttons; onClick tells them apart by view id.
			btnDecline.setOnClickListener(dialogButtonListener);
		}
	}

	public static class TitleBarClickListener extends WeakOnTitlebarClickListener<DatenschutzFragment> {

		public TitleBarClickListener(DatenschutzFragment context) {
			super(context);
		}

		@Override
		public void onBackClick(@NonNull View view, @Nullable DatenschutzFragment context) {
			if(context != null)
				context.invokeAction("GoBackwards");
		}
	}

	public static class DialogButtonClickListener extends WeakOnClickListener<DatenschutzFragment> {

		public DialogButtonClickListener(DatenschutzFragment context) {
			super(context);
		}

		public final void acceptEula() {
			PersistentSettings.SetAcceptedEula();
			// also turn on analytics
			PersistentSettings.SetAnalyticsEnabled(true);
		}

		/**
		 * finishAndRemoveTask exists from API 21 (Lollipop) and also removes the task from the
		 * recents list; older versions fall back to finish(). A null activity is ignored.
		 */
		public final void closeApp(Activity activity) {
			if(activity != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					activity.finishAndRemoveTask();
				else
					activity.finish();
			}
		}

		@Override
		public void onClick(@NonNull View view, @Nullable DatenschutzFragment context) {
			int id = view.getId();

			if(id == R.id.btnAccept) {

				// The fragment arrives nullable; with null the click does nothing.
				if(context != null) {
					acceptEula();
					context.dismiss();
				}
				return;
			} else if(id == R.id.btnDecline) {

				if(context != null) {
					closeApp(context.getActivity());
					context.dismiss();
				}
				return;
			}
		}
	}

	// endregion
}
