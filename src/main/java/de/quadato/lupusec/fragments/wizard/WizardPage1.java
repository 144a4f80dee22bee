/*
 * Shows the first wizard page, where the user enters a name for the profile being set up.
 * onViewCreated wires up the header, the navigation and the name box, and focuses the box. onClick
 * then checks the entered name and, if it is accepted, writes it to the shared profile before
 * passing the click on to the base page.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

public class WizardPage1 extends WizardPage {

    public TextBox                  userNameBox;

    @NonNull
    @Override
    public String getTitle() {
        return Strings.Get(R.string.wizardPage_1_pageTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_1, container, false);
    }

    @Override
    public void onClick(View v) {
        // userNameBox stays null until onViewCreated finds it, and while it is null a click is
        // ignored entirely.
        if (userNameBox != null) {
            profileName = MiscUtil.GetText(userNameBox);
            // An empty or null name stops the page with an error toast, except in debug builds,
            // which accept it and continue.
            if (StringUtil.IsNullOrEmpty(profileName) && !ReleaseConfig.DEBUG) {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.wiz_profilename_needed)));
            } else {
                this.profile.setName(profileName);
                // The base class handles the click only after the name has been stored on the
                // profile.
                super.onClick(v);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.profilname, R.string.wiz_txt1_1);
        initNavigation((ViewGroup)findViewById(R.id.naviLayout));
        userNameBox = (TextBox)findViewById(R.id.edtUser);
        if (userNameBox != null) {
            userNameBox.requestFocus();
        }
    }

    public static WizardPage1 newInstance() {
        return new WizardPage1();
    }

    public static WizardPage1 newInstance(UserProfile profile, BackStackEntry ctx) {
        WizardPage1 wizardPage1 = new WizardPage1();
        Bundle args = new Bundle();
        // The profile travels under the "UserProfile" key, the same key the other wizard pages
        // read back in onCreateView.
        args.putSerializable("UserProfile", profile);
        wizardPage1.setArguments(args);
        return wizardPage1;
    }
}
