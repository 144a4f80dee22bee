/*
 * Shows a dialog that lists audio files as tappable rows. Tapping a row sends a confirmed
 * `DialogResult` holding that file to the listener, and the dialog is then dismissed. `showDialog`
 * turns an iterable into the array, attaches the listener and a cancel handler, and shows the
 * dialog. `onCreate` inflates one row per file. Each row's button carries its file as its tag and
 * routes clicks back to `onClick`. Between `onStart` and `onStop` the dialog is registered on the
 * default EventBus, so an `ActivityPausedEvent` cancels it.
 */
package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.customscrollview.CustomScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioFilesDialog extends Dialog implements View.OnClickListener {
	/**
	 * Source for the rows built in `onCreate`; it is iterated directly, so it must not be null.
	 */
	public final CamView.AudioFile[] audioFiles;
	/**
	 * Receives finish callbacks; while it is null, both dispatch methods dismiss the dialog
	 * instead.
	 */
	public OnDialogFinishedListener listener;

	public AudioFilesDialog(Context context, CamView.AudioFile[] audioFiles) {
		super(context);
		this.audioFiles = audioFiles;
	}

	/**
	 * Inflates a row with no parent. If the row has a play button, it shows the file name, holds
	 * the file as its tag for `onClick`, and uses the dialog as its click listener.
	 */
	public static View createFileRow(AudioFilesDialog dlg, CamView.AudioFile file) {
		View row = LayoutInflater.from(dlg.getContext()).inflate(R.layout.audiofile_row, null, false);
		AutoSizeImageButton btnPlay = row.findViewById(R.id.btnPlay);
		if (btnPlay != null) {
			btnPlay.setText(file.getName());
			btnPlay.setTag(file);
			btnPlay.setOnClickListener(dlg);
		}
		return row;
	}

	/**
	 * Reports confirmed with the chosen file wrapped in a `DialogResult`, then dismisses whether
	 * or not a listener exists.
	 */
	public final void selectFile(CamView.AudioFile audioFile) {
		dispatchDialogFinished(true, new AudioFilesDialog.DialogResult(audioFile));
		dismiss();
	}

	public void clearFocus() {
		clearFocus(null);
	}

	/**
	 * Same as the two-argument overload with a null result.
	 */
	public final void dispatchDialogFinished(boolean confirmed) {
		OnDialogFinishedListener listener = this.listener;
		if (listener != null) {
			listener.onDialogFinished(this, confirmed, null);
		} else {
			dismiss();
		}
	}

	/**
	 * Tries the owner activity, then the context if it is an `Activity`, then
	 * `ApplicationContextProvider`; the result can still be null.
	 */
	public final Activity getActivity() {
		Activity activity = getOwnerActivity();
		if (activity == null && getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		return activity == null ? ApplicationContextProvider.GetCurrentActivity() : activity;
	}

	@Override
	public void onClick(View view) {
		// Either cancel id reports unconfirmed with no result. Any other clicked view is treated
		// as a file row, and its tag is cast to `AudioFile`.
		if (view.getId() == R.id.btnPresetCancel || view.getId() == R.id.btnAdioFilesCancel) {
			dispatchDialogFinished(false, null);
			dismiss();
		} else {
			selectFile((CamView.AudioFile) view.getTag());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_camera_audiofiles);

		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			View dlgDecorView = dialogWindow.getDecorView();
			if (dlgDecorView != null) {
				// Clears the window's default background so only the layout's own background is
				// drawn.
				dlgDecorView.setBackgroundResource(0);
			}
		}

		CustomScrollView fileListScrollView = findViewById(R.id.fileListScrollView);

		View btnCancel = findViewById(R.id.btnAdioFilesCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(this);
		}

		LinearLayout list = findViewById(R.id.listFiles);
		if (list != null) {
			// One row per file, in array order.
			for (CamView.AudioFile audioFile : audioFiles) {
				View row = createFileRow(this, audioFile);
				list.addView(row, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		// Drops focus and the soft keyboard left over from the activity.
		clearFocus();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check keeps a repeated `onStart` from registering twice; registration ends in
		// `onStop`.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onStop();
	}

	/**
	 * When `view` is null, the activity's currently focused view is used; if nothing has focus,
	 * nothing happens.
	 */
	public void clearFocus(View view) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		if (view == null) {
			view = activity.getWindow() != null ? activity.getWindow().getCurrentFocus() : null;
		}

		if (view != null) {
			// Hides the soft keyboard and clears focus once the view is laid out
			view.post(new SelfDisposingWeakRunnable2<AudioFilesDialog, View>(this, view) {
				@Override
				public void run(@Nullable AudioFilesDialog self, @Nullable View param) {
					// The runnable holds the dialog and view only weakly, so either may be gone by
					// the time it runs.
					if (self == null || param == null) {
						return;
					}

					Activity act = self.getActivity();
					if (act == null || act.getApplicationContext() == null || param.getRootView() == null) {
						return;
					}

					InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(param.getRootView().getWindowToken(), 0);
					}

					param.clearFocus();
				}
			});
		}
	}

	/**
	 * Reads the listener into a local once, then either forwards the outcome or, with no listener,
	 * just dismisses.
	 */
	public final void dispatchDialogFinished(boolean confirmed, @Nullable Object result) {
		OnDialogFinishedListener listener = this.listener;
		if (listener != null) {
			listener.onDialogFinished(this, confirmed, result);
		} else {
			dismiss();
		}
	}

	@Subscribe
	public void handleActivityPausedEvent(@NonNull ActivityPausedEvent e) {
		// `cancel` fires the cancel listener; the one set by `showDialog` only dismisses, and no
		// finish callback is sent.
		cancel();
	}

	public void setOnDialogFinishedListener(@Nullable OnDialogFinishedListener listener) {
		this.listener = listener;
	}

	public interface AudioFilesDialogResult {
		CamView.AudioFile getAudioFile();
	}

	public static void showDialog(
			Activity activity,
			Iterable<? extends CamView.AudioFile> audioFiles,
			OnDialogFinishedListener listener) {
		AudioFilesDialog dlg = new AudioFilesDialog(
				activity,
				CollectionsUtil.GetList(audioFiles).toArray(new CamView.AudioFile[0]));
		dlg.setOnDialogFinishedListener(listener);
		dlg.setOnCancelListener(new AudioFilesDialog.CancelListener());
		dlg.show();
	}

	/**
	 * Carries the chosen file to the listener as the result object.
	 */
	public static class DialogResult implements AudioFilesDialog.AudioFilesDialogResult {
		public final CamView.AudioFile audioFile;

		public DialogResult(CamView.AudioFile audioFile) {
			this.audioFile = audioFile;
		}

		@Override
		public CamView.AudioFile getAudioFile() {
			return audioFile;
		}
	}

	public static class CancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	}
}
