/*
 * Runs the network-address step of the setup wizard, where the user picks automatic or manual
 * addressing and, for manual, enters an IP address, gateway, mask and two DNS servers.
 * onCreateView reads the UserProfile from the arguments and inflates the layout. onViewCreated
 * binds the views, fills the text boxes from the stored fields and attaches a radio-group listener
 * that turns the inputs on or off through setFieldsEnabled. onActivated brings the radio selection
 * back in line with profileNetworkAuto. onClick copies the typed values into the fields before the
 * base class handles the click, so these fields are the state that every step reads and writes.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.textbox.IPTextBox;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

public class WizardPage7XT extends WizardPage {

	//#region ContextVariables

	@ContextVariable
	@Keep
    private String profileNetworkIpAddress;

	/**
	 * Filled into maskTextBox both when the view is created and again on each setFieldsEnabled
	 * call.
	 */
	@ContextVariable
	@Keep
    private String profileNetworkMask;

    @ContextVariable
    @Keep
    private String profileNetworkGateway;

    /**
     * Starts false, and onClick sets it from radioAuto; onActivated ends by clicking the radio
     * button chosen from this flag.
     */
    @ContextVariable
    @Keep
    private boolean profileNetworkAuto = false;

    @ContextVariable
    @Keep
	private String profileNetworkDns1;

    @ContextVariable
    @Keep
	private String profileNetworkDns2;

	// endregion

	//#region onCheckedChangedListener

	public abstract static class WeakOnCheckedChangeListener extends DisposableCallback<WizardPage7XT> implements RadioGroup.OnCheckedChangeListener {
		public WeakOnCheckedChangeListener(@NonNull WizardPage7XT object) {
            super(object);
        }

        /**
         * The subclass hook runs only while getReference yields a page, so
         * onCheckedChangedWithPage never receives a null page.
         */
        @Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			WizardPage7XT reference = getReference();

			if(reference != null) {
				onCheckedChangedWithPage(group, checkedId, reference);
			}
		}

		/**
		 * Implemented by the anonymous listener in onViewCreated.
		 */
		public abstract void onCheckedChangedWithPage(RadioGroup group, @IdRes int checkedId, @NonNull WizardPage7XT page);
	}

	// endregion

	//#region Fields

	public View wizardPageView;
	public RadioButton radioAuto;
	public RadioButton radioManual;
	public IPTextBox addressTextBox;
	public IPTextBox gatewayTextBox;
	public IPTextBox maskTextBox;
	public View maskContainer;
	public View dns1Container;
	public View dns2Container;
	public IPTextBox dns1TextBox;
	public IPTextBox dns2TextBox;
	/**
	 * Created in onViewCreated; onDestroyView disposes it and clears the field.
	 */
	public WeakOnCheckedChangeListener checkedListener;

	// endregion

	//#region Methods

	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.wizardPage_7_pageTitle);
	}

	public static WizardPage7XT newInstance() {
		return new WizardPage7XT();
	}

	/**
	 * The profile is stored under the key "UserProfile", which onCreateView reads back.
	 */
	public static WizardPage7XT newInstance(final UserProfile aProfile) {
		WizardPage7XT fragment = new WizardPage7XT();

		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);

		return fragment;
	}

	public static WizardPage7XT newInstance(final UserProfile aProfile, final BackStackEntry parentEntry) {
		WizardPage7XT fragment = new WizardPage7XT();

		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);

		return fragment;
	}

	// endregion

	//#region LifeCycle Methods

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A fragment made by the no-argument newInstance has no arguments, so args is null and
		// profile is left as it was.
		Bundle args = getArguments();
		if (args != null)
			profile = (UserProfile) args.get("UserProfile");

		return inflater.inflate(R.layout.wizard_page_7_xt_networkadr, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.network_address, R.string.wiz_xt_txt5_1);

        // Focus goes to the navigation bar rather than to one of the text boxes.
        ViewGroup t = (ViewGroup) findViewById(R.id.naviLayout);
        initNavigation(t);
		t.requestFocus();

		wizardPageView = findViewById(R.id.wizardPage7);
		radioAuto = (RadioButton) findViewById(R.id.radAuto);
		radioManual = (RadioButton) findViewById(R.id.radManual);
        addressTextBox = (IPTextBox)findViewById(R.id.txtAddress);
        gatewayTextBox = (IPTextBox)findViewById(R.id.txtGateway);

		maskContainer = findViewById(R.id.maskContainer);

		maskTextBox = (IPTextBox)findViewById(R.id.txtMask);
        // Mask and DNS boxes get their stored values here; address and gateway are filled by the
        // setFieldsEnabled call at the end of this method.
        maskTextBox.setText(profileNetworkMask);

		dns1Container = findViewById(R.id.dns1Container);
        dns1TextBox = (IPTextBox)findViewById(R.id.txtDns1);
        dns1TextBox.setText(profileNetworkDns1);

		dns2Container = findViewById(R.id.dns2Container);
        dns2TextBox = (IPTextBox)findViewById(R.id.txtDns2);
        dns2TextBox.setText(profileNetworkDns2);

		// On every radio change it hides the soft keyboard for the group's window, then enables
		// the inputs only when radManual is the checked id; for example, a checkedId of radAuto
		// leads to setFieldsEnabled(false).
		checkedListener = new WeakOnCheckedChangeListener(this) {

			@Override
			public void onCheckedChangedWithPage(RadioGroup group, @IdRes int checkedId, @NonNull WizardPage7XT page) {
				InputMethodManager imm = (InputMethodManager)group.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null) {
					imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
				}

				page.setFieldsEnabled(checkedId == R.id.radManual);
			}

		};

		// The listener is attached before check, so a selection change made here already goes
		// through it; the explicit setFieldsEnabled(false) below leaves the inputs disabled
		// whether or not the check fired the listener.
		RadioGroup raGrp = (RadioGroup)findViewById(R.id.rgpAuto);
		if(raGrp != null) {
			raGrp.setOnCheckedChangeListener(checkedListener);
			raGrp.check(radioAuto.getId());
		}

		setFieldsEnabled(false);
	}

	@Override
	public void onActivated() {
		// Applies the stored mode each time the page becomes active: it sets the inputs, selects a
		// button in the group, then calls performClick on the button for the stored mode, which
		// checks it and, through the group listener, calls setFieldsEnabled again. The null checks
		// let this run even when the views are not bound.
		boolean automatic = profileNetworkAuto;
		setFieldsEnabled(!automatic);

		RadioGroup raGrp = (RadioGroup)findViewById(R.id.rgpAuto);
		if((radioManual != null) && (radioAuto != null) && (raGrp != null)) {
			raGrp.check(automatic? radioManual.getId(): radioAuto.getId());
		}

		if(automatic) {
			if(radioAuto != null) {
				radioAuto.performClick();
			}
		} else if(radioManual != null) {
			radioManual.performClick();
		}
	}

	@Override
	public void onDestroyView() {

		// The callback is disposed and dropped before the base class tears down the view; the next
		// onViewCreated builds a new one.
		if(checkedListener != null) {
			checkedListener.dispose();
			checkedListener = null;
		}

		super.onDestroyView();
	}

	@SuppressLint("NewApi")
	public final void setFieldsEnabled(boolean enabled) {
		// Each call reloads every box from its stored field when that field is non-null, so typed
		// text that onClick has not yet saved is replaced by the stored value. Address and gateway
		// stay on screen but lose focusability and become disabled.
		if(addressTextBox != null) {
            if(profileNetworkIpAddress != null) {
                addressTextBox.setText(profileNetworkIpAddress);
            }

            addressTextBox.setFocusable(enabled);
			addressTextBox.setEnabled(enabled);
		}

		if(gatewayTextBox != null) {
            if(profileNetworkGateway != null) {
                gatewayTextBox.setText(profileNetworkGateway);
            }

            gatewayTextBox.setFocusable(enabled);
			gatewayTextBox.setEnabled(enabled);
		}

		if(maskTextBox != null && profileNetworkMask != null) {
			maskTextBox.setText(profileNetworkMask);
        }

		if(dns1TextBox != null && profileNetworkDns1 != null) {
			dns1TextBox.setText(profileNetworkDns1);
        }

		if(dns2TextBox != null && profileNetworkDns2 != null) {
			dns2TextBox.setText(profileNetworkDns2);
        }

		// Manual mode shows the mask and both DNS rows, while automatic mode removes them from the
		// layout entirely.
		int visibility = enabled? View.VISIBLE: View.GONE;
		if(maskContainer != null) {
			maskContainer.setVisibility(visibility);
		}

		if(dns1Container != null) {
			dns1Container.setVisibility(visibility);
		}

		if(dns2Container != null) {
			dns2Container.setVisibility(visibility);
		}

		// Hiding and then re-showing the whole page makes it lay out again after the containers
		// changed visibility.
		if(wizardPageView != null) {
			wizardPageView.setVisibility(View.GONE);
			wizardPageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// radioAuto and the text boxes are used without null checks, so a click requires
		// onViewCreated to have run. In automatic mode the stored manual values are kept rather
		// than cleared, and everything is saved before super.onClick runs.
		profileNetworkAuto = radioAuto.isChecked();
		
		if (!profileNetworkAuto)
		{
            profileNetworkIpAddress = addressTextBox.getText();
            profileNetworkGateway = gatewayTextBox.getText();
            profileNetworkMask = maskTextBox.getText();
            profileNetworkDns1 = dns1TextBox.getText();
            profileNetworkDns2 = dns2TextBox.getText();
		}

		super.onClick(v);
	}

	// endregion
}
