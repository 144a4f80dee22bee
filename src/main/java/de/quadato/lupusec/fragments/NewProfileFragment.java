/*
 * Shows the first profile page, which offers two ways to create a profile. The expert button
 * invokes "GotoProfileEdit" and the wizard button invokes "StartWizard". The wizard button is
 * hidden when MiscUtil.IsEEsec() is true. The page image is shifted up 70 dp in portrait and left
 * in place in landscape, both when the view is created and when the configuration changes.
 */
package de.quadato.lupusec.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusMiniScreenFragment;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

import java.util.UUID;

public class NewProfileFragment extends LupusMiniScreenFragment implements View.OnClickListener {
	public static final String TAG = NewProfileFragment.class.getSimpleName();
	public View pageImage;

	public static NewProfileFragment newInstance() {
		return newInstance((UUID) null);
	}

	public static NewProfileFragment newInstance(UUID currentProfileId) {
		// A null UUID is stored as an empty string, so the argument is never null.
		return newInstance(currentProfileId == null ? "" : currentProfileId.toString());
	}

	@SuppressWarnings("SameReturnValue")
	public static NewProfileFragment newInstance(@NonNull String currentProfileId) {
		NewProfileFragment fragment = new NewProfileFragment();
		Bundle bundle = new Bundle();
		// The profile id travels to the fragment as a string under the "PROFILEID" argument key.
		bundle.putString("PROFILEID", currentProfileId);
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageImage = findViewById(R.id.imgPage0);
        if(pageImage != null) {
            // The 70 dp shift is converted to pixels for the current density and applied as a
            // negative, upward offset.
            int offset = isLandscape() ? 0 : -ViewUtil.DpToPx(view.getContext(), 70);
            pageImage.setTranslationY(offset);
        }
        Button b = findViewById(R.id.btnExpert);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = findViewById(R.id.btnWizard);
		if (b != null) {
			// In the IsEEsec case the wizard button is removed from the layout rather than left
			// without a listener.
			if (!MiscUtil.IsEEsec()) {
				b.setOnClickListener(this);
			}
			else {
				b.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onConfigurationChanged(@NonNull final Configuration config) {
        super.onConfigurationChanged(config);
        if(pageImage != null) {
            // Orientation may have changed, so the offset is recomputed from the new
            // configuration.
            int offset = isLandscape() ? 0 : -ViewUtil.DpToPx(getContext(), 70);
            pageImage.setTranslationY(offset);
        }
    }

    @Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_page_0, container, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnExpert) {
			invokeAction("GotoProfileEdit", null);
		}
		else if (v.getId() == R.id.btnWizard) {
			invokeAction("StartWizard");
		}
	}
}
