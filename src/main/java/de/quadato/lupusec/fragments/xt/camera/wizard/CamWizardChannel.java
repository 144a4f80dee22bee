/*
 * Lets the user pick camera channel 1 or 2. The choice is preselected from the channel stored in
 * the wizard and written back when the page is validated.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.lupusec.R;

public class CamWizardChannel extends CamWizardPage {

    public Spinner channelSpinner;

    @NonNull
    public static CamWizardChannel newInstance() {
        return new CamWizardChannel();
    }

    @NonNull
    @Override
    public String getTitle() {
        return Strings.Get(R.string.set_channel_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_channel_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.cam_wiz_channel_header, R.string.cam_wiz_channel_header_text);
        initNavigation((ViewGroup) findViewById(R.id.naviLayout));

        int channel = getChannel();

        channelSpinner = findViewById(R.id.spnChannel);
        if (channelSpinner != null) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(channelSpinner.getContext(), R.layout.simple_spinner_item, CollectionsUtil.GetList("1", "2"));
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            channelSpinner.setAdapter(adapter);
            // Preselect the stored channel, otherwise channel 2
            channelSpinner.setSelection(channel > 0 ? adapter.getPosition(String.valueOf(channel)) : adapter.getPosition("2"));
        }
    }

    @Override
    public boolean validate() {
        // The spinner holds only "1" and "2", so the parse gives 1 or 2. The page always passes
        // validation.
        int channel = Integer.parseInt(channelSpinner.getSelectedItem().toString());
        setChannel(channel);
        return true;
    }
}
