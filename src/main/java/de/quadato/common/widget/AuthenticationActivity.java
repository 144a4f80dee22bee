/*
 * Runs between a widget button press and its action. onResume reads the widget id and button id
 * from the launching intent and looks up the stored WidgetConfig. It then either shows an
 * AuthenticationDialog, or hands the click straight to
 * ArmStateWidgetProviderBase.HandleWidgetClick and finishes. The dialog and its dismiss listener
 * are kept in fields so onStop can tear them down, and the stopping flag lets the listener tell a
 * dismiss caused by onStop from one caused by the user.
 */
package de.quadato.common.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.dialogs.AuthenticationDialog;
import de.quadato.common.dialogs.weak.WeakOnDialogDismissListener;
import de.quadato.common.events.OnConfigurationChangedEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.widget.armstate.ArmStateWidgetProviderBase;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity used for running an Authentication
 */
public class AuthenticationActivity extends AppCompatActivity {

	/**
	 * Non-null while a dialog is open for this activity; onResume checks it so a resume never
	 * opens a second dialog.
	 */
	public AuthenticationDialog dialog = null;
	public AuthenticationDialogDismissListener dismissListener = null;
	public boolean stopping = false;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		if (dialog != null) {
			// Set before dismissing so that the listener, seeing stopping true and a failed
			// result, leaves the activity open; the next onResume then finds dialog null and shows
			// a fresh dialog.
			stopping = true;
			dialog.dismiss();
			dialog = null;
		}
		if (dismissListener != null) {
			dismissListener.dispose();
			dismissListener = null;
		}
		super.onStop();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide action bar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume, so a dialog the user dismisses while the activity is visible
		// finishes it.
		stopping = false;
		if (dialog != null) return;
		try {
			int appWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
			// A launch without a widget id closes at once and runs no action.
			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			} else {
				int buttonId = getIntent().getIntExtra(ArmStateWidgetProviderBase.BUTTON_ID, 0);
				final WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);
				// A missing config, or a press that maps to no arm state, skips the dialog. For
				// example, a FASTLOGIN widget never yields an arm state, so it always takes the
				// else branch.
				if (config != null && config.actionNeedsFingerprint(buttonId)) {
					dialog = new AuthenticationDialog(this, AuthenticationDialog.UsePasswordOrFingerprint.USESETTINGS, true);
					dismissListener = new AuthenticationDialogDismissListener(this, appWidgetId, buttonId);
					dialog.setOnDismissListener(dismissListener);
					dialog.show();
				} else {
					final int finalAppWidgetId = appWidgetId;
					final int finalButtonId = buttonId;
					Async.Start(() -> handleWidgetClick(finalAppWidgetId, finalButtonId));
					finish();
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Called when a configuration change occurred; posts an OnConfigurationChangedEvent.
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EventBus.getDefault().post(new OnConfigurationChangedEvent());
	}

	/**
	 * Used by both paths: the direct click in onResume and the listener after a successful
	 * authentication. It passes the application context rather than this activity, which may
	 * already be finishing.
	 */
	public static void handleWidgetClick(int appWidgetId, int buttonId) {
		ArmStateWidgetProviderBase.HandleWidgetClick(ApplicationContextProvider.GetContext(), appWidgetId, buttonId);
	}

	public static class AuthenticationDialogDismissListener extends WeakOnDialogDismissListener<AuthenticationActivity> {

		public AuthenticationDialogDismissListener(@Nullable AuthenticationActivity obj, int appWidgetId, int buttonId) {
			super(obj);
			this.appWidgetId = appWidgetId;
			this.buttonId = buttonId;
		}

		public final int appWidgetId;
		public final int buttonId;

		@Override
		public void onDismiss(@Nullable AuthenticationActivity obj, @NonNull DialogInterface dialogInterface) {
			// Ignores the dismiss when obj is null or the dialog is not an AuthenticationDialog.
			// On success the click runs and the activity finishes. On failure the activity
			// finishes only if it is not stopping, so a dialog closed by onStop keeps the activity
			// for the next onResume.
			if (obj != null && dialogInterface instanceof AuthenticationDialog) {
				boolean result = ((AuthenticationDialog) dialogInterface).getResult();
				if (result) {
					Async.Start(this::performWidgetClick);
				}
				if (result || !obj.stopping) {
					obj.finish();
				}
			}
		}

		private void performWidgetClick() {
			handleWidgetClick(appWidgetId, buttonId);
		}
	}
}
