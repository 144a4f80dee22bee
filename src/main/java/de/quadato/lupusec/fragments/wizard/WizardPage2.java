/*
 * Lets the user pick a device type and rebuilds the rest of the wizard around it. onViewCreated
 * adds one row per registered type, with the page as click listener. onClick takes the type from
 * the clicked view's tag and writes it and its default port into the shared profile. It then asks
 * the navigation to replace the flow's pages through UpdateByDeviceType and moves on.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

import java.util.List;

public class WizardPage2 extends WizardPage {

    public LinearLayout contentLayout;

    public static WizardPage2 newInstance(UserProfile profile, BackStackEntry ctx) {
        WizardPage2 wizardPage2 = new WizardPage2();
        Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        wizardPage2.setArguments(args);
        return wizardPage2;
    }

    static public WizardPage2 newInstance() {
        return new WizardPage2();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The profile read from the "UserProfile" argument is the one onClick later writes the
            // chosen type and port into.
            profile = (UserProfile)args.get("UserProfile");
        }

        return inflater.inflate(R.layout.wizard_page_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.profileSelection, R.string.wiz_txt2_1);
        contentLayout = (LinearLayout)findViewById(R.id.scrollContent);

        // Rows are appended on every call, so this is the only place they are added, and only
        // after contentLayout has been found.
        addDeviceTypeRows();
    }

    @NonNull
    @Override
    public String getTitle() {
        return Strings.Get(R.string.wizardPage_2_pageTitle);
    }

    // one selectable row per registered device type
    public final void addDeviceTypeRows() {
        final List<DeviceType> devices =  ModuleLoader.GetRegisteredDeviceTypes();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (DeviceType devType : devices) {
            final DeviceTypeRow devicePicker = new DeviceTypeRow(getContext(), devType);
            // The page itself handles clicks on every row, which is how a selection reaches
            // onClick.
            devicePicker.setOnClickListener(this);
            contentLayout.addView(devicePicker, lp);
        }
    }

    /**
     * Carries the chosen device type into the wizard flow. run swaps the flow's page list for the
     * one ModuleLoader returns for that type, and leaves the flow unchanged when either the flow
     * or that list is null.
     */
    public static class UpdateByDeviceType implements SetupWizardFlow.SetupWizardFlowUpdater {

        public final DeviceType deviceType;

        public UpdateByDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        public void run(@Nullable WizardFlow context) {
            if (context != null) {
                List<String> flowPages = ModuleLoader.GetWizardFlow(deviceType);
                if (flowPages != null) {
                    context.replacePages(flowPages.toArray(new String[0]));
                }
            }
        }

        @Override
        public DeviceType getDeviceType() { return deviceType; }
    }

    @Override
    public void onClick(View v) {
        Object devTypeTag = v.getTag();
        // Clicks on views whose tag is not a DeviceType do nothing.
        if (devTypeTag instanceof DeviceType) {
            devType = (DeviceType)devTypeTag;
            profile.setDeviceType(devType);
            // Choosing a type resets the port to that type's default, overwriting any earlier
            // port.
            profile.setPort(devType.getDefaultPort());
            if (navigation != null) {
                // The flow is updated before goNext so that the next page is taken from the new
                // page list.
                navigation.update(new UpdateByDeviceType(devType));

                // navigate to the next page
                navigation.goNext();
            }
        }
    }
}
