/*
 * Runs the DDNS host-name step of the wizard: the user types a host name and either registers it
 * or moves on. onCreateView reads the profile, and onViewCreated wires the create and skip/next
 * buttons to onClick and calls refreshView. refreshView shows the stored entry's full host name
 * and restyles the skip button as next once the entry has a host name, user and password.
 * registerHostname sends the name through DdnsAdapter on a background thread and, back on the UI
 * thread, reports the outcome by toast, storing the adapter's entry on success. onClick sends the
 * create button to registerHostname and every other button to navigation.goNext, after setting
 * profileSkipDdns from the button's tag.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.setup.ddns.DdnsAdapter;
import de.quadato.lupusec.core.adapter.setup.ddns.DdnsEntry;
import de.quadato.lupusec.core.adapter.setup.ddns.RegistrationResult;

import org.greenrobot.eventbus.EventBus;

public class WizardPage8XT extends WizardPage {

    //#region ContextVariables

    private static final String ARG_PROFILE = "UserProfile";

    /**
     * refreshView treats the entry as complete only when host name, user and password are all
     * non-empty; registerHostname does nothing while it is null.
     */
    @ContextVariable
    @Keep
    private DdnsEntry profileDdnsEntry;

    /**
     * Set to true by the button tagged as skip, and to false after a successful registration or
     * when the next-tagged button is pressed while an entry exists.
     */
    @ContextVariable
    @Keep
    private boolean profileSkipDdns;

    // endregion

    //#region Fields

    public TextBox ddnsTextBox;
    public Button createButton;
    public Button skipNextButton;

    // endregion

    //#region Methods

    @Override
    @NonNull
    public String getTitle() {
        return Strings.Get(R.string.wizardPage_8_pageTitle);
    }

    public static WizardPage8XT newInstance() {
        return new WizardPage8XT();
    }

    public static WizardPage8XT newInstance(final UserProfile aProfile) {
        WizardPage8XT fragment = new WizardPage8XT();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PROFILE, aProfile);
        fragment.setArguments(args);

        return fragment;
    }

    public static WizardPage8XT newInstance(final UserProfile aProfile, final BackStackEntry parentEntry) {
        WizardPage8XT fragment = new WizardPage8XT();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PROFILE, aProfile);
        fragment.setArguments(args);

        return fragment;
    }

    // endregion

    //#region LifeCycle Methods


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // A fragment made by the no-argument newInstance has no arguments, so profile keeps
            // its current value.
            profile = (UserProfile) args.get(ARG_PROFILE);
        }

        return inflater.inflate(R.layout.wizard_page_8_xt_ext_host, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.wiz_xt_txt6_1, R.string.wiz_xt_txt6_2);

        refreshView();

        createButton = (Button) findViewById(R.id.btnCreate);
        if (createButton != null) {
            createButton.setOnClickListener(this);
        }

        skipNextButton = (Button) findViewById(R.id.btnSkipNext);
        if (skipNextButton != null) {
            skipNextButton.setOnClickListener(this);
        }

        ddnsTextBox = (TextBox) findViewById(R.id.edtDDNS);
    }

    @Override
    public void onActivated() {
        // The base activation runs first, then the text and buttons are redrawn from the stored
        // entry.
        super.onActivated();
        refreshView();
    }

    @Override
    public void onClick(View v) {

        // createButton is compared without a null check, so clicks require onViewCreated to have
        // bound it. Other buttons are told apart by their tag text, compared with the wizard_skip
        // and wizard_next strings; a tag matching neither still moves to the next page without
        // touching profileSkipDdns.
        if (v.getId() == createButton.getId()) {
            registerHostname();
        } else {

            if (v.getTag().toString().equals(getResources().getString(R.string.wizard_skip))) {
                profileSkipDdns = true;
            }

            if (v.getTag().toString().equals(getResources().getString(R.string.wizard_next))) {

                if (profileDdnsEntry != null) {
                    profileSkipDdns = false;
                }
            }

            if (navigation != null) {
                navigation.goNext();
            }
        }

    }

    public final void refreshView() {

        // With no stored entry nothing changes, so the text box keeps whatever the user typed.
        if (profileDdnsEntry != null) {

            boolean nullOrEmpty = (StringUtil.IsNullOrEmpty(profileDdnsEntry.getHostname()) ||
                    StringUtil.IsNullOrEmpty(profileDdnsEntry.getUser()) ||
                    StringUtil.IsNullOrEmpty(profileDdnsEntry.getPassword()));

            String hostname;

            // Requires both buttons to be bound and a complete entry, otherwise the box is
            // cleared. For example, host name " MyHome " becomes " myhome ", lacks the suffix, and
            // is trimmed to "myhome" with the DDNS domain appended; a name that already ends with
            // the suffix is shown as is.
            if (createButton != null && skipNextButton != null && !nullOrEmpty) {
                hostname = profileDdnsEntry.getHostname().toLowerCase();

                // Show the full host name including the DDNS domain
                if (!hostname.endsWith(".ddns-service.example")) {
                    hostname = hostname.trim() + ".ddns-service.example";
                }

                // The retagged button is read by onClick as next, and the two buttons swap their
                // highlight and muted styles.
                skipNextButton.setTag(getResources().getString(R.string.wizard_next));
                skipNextButton.setText(getResources().getString(R.string.action_next));
                skipNextButton.setBackgroundResource(R.drawable.speichern);
                skipNextButton.setTextColor(getResources().getColor(R.color.activity_background));
                createButton.setBackgroundResource(R.drawable.abbrechen);
                createButton.setTextColor(getResources().getColor(R.color.lupus_orange));
            } else {
                hostname = "";
            }

            if (ddnsTextBox != null) {
                ddnsTextBox.setText(hostname);
            }
        }

    }

    public final void registerHostname() {

        // A profile and an entry are both required, because the adapter is built from them; input
        // that is empty after trimming only raises an error toast.
        if (profile != null && profileDdnsEntry != null) {

            String hostname = null;

            if (ddnsTextBox != null) {
                // Trimmed and lowercased before sending, so " Home " is registered as "home".
                hostname = ddnsTextBox.getText().toString().trim().toLowerCase();
            }

            if (hostname != null) {

                if (hostname.length() == 0) {
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.xt_wiz_please_enter_hostname, new Object[0]));
                } else {

                    final DdnsAdapter adapter = new DdnsAdapter(profile, profileDdnsEntry);
                    final String name = hostname;

                    // The registration is a network call: it runs on a background thread, and its
                    // result is shown on the UI thread.
                    Async.Start(() -> {
                        final RegistrationResult result = adapter.register(name);
                        postSafe(() -> {
                            // Only Success changes state: it stores the adapter's entry, which the
                            // following refreshView then displays. Every other result only shows
                            // its matching error toast.
                            switch (result) {

                                case Success:
                                    EventBus.getDefault().post(ToastEvent.Create(R.string.xt_wiz_created_successfully, new Object[0]));
                                    profileDdnsEntry = adapter.getEntry();
                                    profileSkipDdns = false;
                                    break;

                                case Length:
                                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.xt_wiz_ddns_hostname_too_long, new Object[0]));
                                    break;

                                case Invalid:
                                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.xt_wiz_ddns_invalid_hostname, new Object[0]));
                                    break;

                                case NotAvailable:
                                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.xt_wiz_ddns_hostname_not_available, new Object[0]));
                                    break;

                                case Unknown:
                                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.xt_wiz_ddns_error, new Object[0]));
                                    break;

                                default:
                                    break;
                            }
                            refreshView();
                        });
                    });
                }
            }

            // Refreshes after every attempt, and again once a registration's result is in, so the
            // text and button styles match the stored entry.
            refreshView();
        }

    }

    // endregion
}
