/*
 * Closing page of a setup wizard: it reads an optional UserProfile from its arguments, inflates
 * the end layout, sets up the header and navigation through the WizardPage base, and relabels the
 * navigation's next button as a finish button.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

public class WizardPageEnd extends WizardPage {

    public static WizardPageEnd newInstance(){
        return new WizardPageEnd();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if(args!=null){
            // The cast holds the profile put in by the factory methods; with the no-argument
            // factory there is no bundle and the profile field keeps whatever the base page gave
            // it.
            this.profile = (UserProfile)args.get("UserProfile");
        }

        return inflater.inflate(R.layout.wizard_page_end, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.headerLayout);
        initHeader(viewGroup, R.string.profile_set_up, R.string.profile_setup_desc);

        // The variable is reused on purpose: the button lookup below searches only inside the
        // navigation layout, after initNavigation has set it up.
        viewGroup = (ViewGroup) findViewById(R.id.naviLayout);
        initNavigation(viewGroup);

        Button button = viewGroup.findViewById(R.id.btnNext);
        // A navigation layout without a next button is tolerated; the page then simply has no
        // finish label.
        if(button!=null){
            button.setText(R.string.action_finish);
        }

    }

    @Override
    @NonNull
    public String getTitle() {
        return Strings.Get(R.string.wizard_page_end_title);
    }

    /**
     * The profile travels as a Serializable under "UserProfile", the same key onCreateView reads
     * back.
     */
    public static WizardPageEnd newInstance(UserProfile profile){
        WizardPageEnd fragment = new WizardPageEnd();

        Bundle args = new Bundle();

        args.putSerializable("UserProfile", profile);

        fragment.setArguments(args);

        return fragment;
    }

    public static WizardPageEnd newInstance(UserProfile profile, BackStackEntry backStackEntry){
        WizardPageEnd fragment = new WizardPageEnd();

        Bundle args = new Bundle();

        args.putSerializable("UserProfile", profile);

        fragment.setArguments(args);

        return fragment;
    }
}
