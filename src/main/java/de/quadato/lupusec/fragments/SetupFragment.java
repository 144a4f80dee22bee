/*
 * Runs the first-run setup screen. It requests the app's permissions and leads to new-profile
 * creation. Until the EULA is accepted the view stays hidden and onResume shows the privacy dialog
 * first; the dialog's callback then requests the permissions. The first request is forced and
 * later ones are normal, tracked by a TransientSettings flag. The start button invokes
 * "GotoNewProfile" through a weakly bound listener that onDestroyView disposes.
 */
package de.quadato.lupusec.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusMiniScreenFragment;
import de.quadato.common.TransientSettings;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.datenschutz.DatenschutzFragment;

public class SetupFragment extends LupusMiniScreenFragment {
	/**
	 * The same request code is passed to both permission requests and checked in onActivityResult
	 * to log the result.
	 */
	private static final int PERMISSION_REQUEST_ALL = 1156;
	public StartClickListener startClickListener;

	public static SetupFragment newInstance() {
		SetupFragment s = new SetupFragment();
		s.setArguments(new Bundle());
		return s;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setup_screen, container, false);
	}

	@Override
	public void onDestroyView() {
		// Disposes the listener and drops the reference before the view goes away.
		if (startClickListener != null) {
			startClickListener.dispose();
			startClickListener = null;
		}
		super.onDestroyView();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_ALL) {
		    DebugUtil.LogPermissions("PERMISSIONS");
        }
    }
    @Override
	public void onResume() {
		super.onResume();
		DebugUtil.LogPermissions(null);
		// Without an accepted EULA, permissions are requested only from the dialog's callback.
		if (PersistentSettings.GetAcceptedEula()) {
			requestAppPermissions();
		}
		else {
			DatenschutzFragment.ShowDialog(dialog -> requestAppPermissions());
		}
	}

	public final void requestAppPermissions() {
		// Makes the view visible again, since onViewCreated hides it when the EULA was not yet
		// accepted.
		MiscUtil.UpdateVisibility(getView(), true);
		Activity a = getActivity();
		// Skips the request when the activity is gone or finishing.
		if (a != null && !a.isFinishing()) {
            // Beim ersten Mal die Berechtigungen forciert anfragen
            if (! TransientSettings.GetSuperordered("FORCEDPERMISSIONREQUEST", Boolean.FALSE)){
                // The flag is set before requesting, so every later call takes the normal request
                // path.
                TransientSettings.SetSuperorderd("FORCEDPERMISSIONREQUEST", true);
                AppPermissions.ForcedRequestPermissions(this, PERMISSION_REQUEST_ALL,
                        AppPermissions.GetAppPermissions(this));
            } else {
                AppPermissions.RequestPermissions(this, PERMISSION_REQUEST_ALL,
                        AppPermissions.GetAppPermissions(this));
            }
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button b = findViewById(R.id.startButton);
		if (b != null) {
			// The listener is kept in a field so onDestroyView can dispose it.
			b.setOnClickListener(startClickListener = new StartClickListener(this));
		}
		// Hidden until the EULA is accepted; requestAppPermissions shows it again.
		if (!PersistentSettings.GetAcceptedEula()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the fragment as a nullable parent and does nothing once the parent is gone.
	 */
	public static class StartClickListener extends WeakOnClickListener<SetupFragment> {
		public StartClickListener(SetupFragment parent) {
			super(parent);
		}

		@Override
		public void onClick(@NonNull View v, @Nullable SetupFragment parent) {
			if (parent != null) {
				parent.invokeAction("GotoNewProfile");
			}
		}
	}
}
