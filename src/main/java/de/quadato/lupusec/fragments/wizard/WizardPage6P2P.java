/*
 * Step of the setup wizard that holds a single P2P switch. onActivated loads the stored
 * profileEnableP2P into the switch, and onClick copies the switch back and picks the next step.
 * Turning P2P on also sets profileNetworkAuto and profileSkipDdns, then jumps straight to the page
 * named "WizardPage10XT". Turning it off clears profileSkipDdns and moves on through the normal
 * WizardPage navigation.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

public class WizardPage6P2P extends WizardPage {

    /**
     * Defaults to true, so the switch starts checked until a stored value says otherwise.
     */
    @Keep
    @ContextVariable
    private boolean profileEnableP2P = true;
    @Keep
    @ContextVariable
    private boolean profileSkipDdns;
    /**
     * Set to true only on the P2P path; the off path leaves it at whatever value it already held.
     */
    @Keep
    @ContextVariable
    private boolean profileNetworkAuto = false;

    /**
     * Stays null until onViewCreated looks it up, which is why onActivated and onClick test it
     * first.
     */
    public SwitchButton enableP2PSwitch;

    public static WizardPage6P2P newInstance() {
        return new WizardPage6P2P();
    }

    public static WizardPage6P2P newInstance(UserProfile profile, BackStackEntry entry) {
        final WizardPage6P2P pageDdns = new WizardPage6P2P();

        final Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        pageDdns.setArguments(args);

        return pageDdns;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_page_6_xt_p2p, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.wiz_p2p_title, R.string.wiz_p2p_text);
        initNavigation((ViewGroup) findViewById(R.id.naviLayout));
        enableP2PSwitch = (SwitchButton) findViewById(R.id.swbEnableP2P);
    }

    @Override
    public void onActivated() {
        super.onActivated();

        if (enableP2PSwitch != null) {
            enableP2PSwitch.setChecked(profileEnableP2P);
        }
    }

    /**
     * With no switch found, a click does nothing at all, not even the default navigation.
     */
    @Override
    public void onClick(View view) {
        if (enableP2PSwitch != null) {
            profileEnableP2P = enableP2PSwitch.isChecked();
            if (profileEnableP2P) {
                profileNetworkAuto = true;
                profileSkipDdns = true;
                // Uses skipTo with a page name rather than super.onClick, so the pages between
                // this one and that target are not shown.
                navigation.skipTo("WizardPage10XT");
            } else {
                profileSkipDdns = false;
                super.onClick(view);
            }
        }
    }

    @Override
    @NonNull
    public String getTitle() {
        return Strings.Get(R.string.wiz_p2p_title);
    }
}
