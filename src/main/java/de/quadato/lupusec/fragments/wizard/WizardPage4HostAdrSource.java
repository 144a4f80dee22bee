/*
 * Wizard page where the user picks how to supply the device address: by QR scan (the button is
 * shown only when there is a camera), by network discovery or by manual entry. The network and
 * manual buttons each remove the other option's page, add their own and advance the wizard. The QR
 * button creates an InternalQRCodeScannerHelper, and activity and permission results are forwarded
 * to it. A valid scan sets the host and the QR-code port, replaces both alternative pages with the
 * login test page and advances. A rejected scan sets noQrCodeDialogPending, which the next
 * onResume turns into an information dialog. The static accessors let the nested helper reach the
 * fragment's fields.
 */
package de.quadato.lupusec.fragments.wizard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.dialogs.InformationDialogFragment;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.wizard.AbstractWizardPage;
import de.quadato.common.wizard.QRScannerHelper;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

public class WizardPage4HostAdrSource extends WizardPage {

  public Button qrCodeButton;

  public Button networkButton;
  public Button manualButton;
  public View descriptionLayout;
  /**
   * A new helper is created on each QR button click. Until the first click it is null, and
   * activity and permission results are ignored.
   */
  public QRScannerHelper<?> qrScannerHelper;
  /**
   * Set by the helper's validate when a scan is rejected and cleared by onResume, which then shows
   * the dialog once.
   */
  public boolean noQrCodeDialogPending = false;

  @SuppressWarnings("unused")
  public WizardPage4HostAdrSource() {}

  public static WizardPage4HostAdrSource newInstance() {
    return new WizardPage4HostAdrSource();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (qrScannerHelper != null) {
      qrScannerHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View v) {
    if (navigation != null) {
      // Clicks are routed by comparing the view id with each button's id, so all three buttons
      // share this listener.
      if (v.getId() == qrCodeButton.getId()) {
        qrScannerHelper = new InternalQRCodeScannerHelper(this, profile.getDeviceType());
        qrScannerHelper.requestScanner();
      } else {
        if (v.getId() == networkButton.getId()) {
          // Removing the manual page before adding the discovery page keeps only one follow-up
          // page in the flow, and the manual branch does the reverse.
          navigation.removePages("WizardPage4HostAdrManual");
          navigation.addPages("WizardPageDiscoveryNode");
        }

        if (v.getId() == manualButton.getId()) {
          navigation.removePages("WizardPageDiscoveryNode");
          navigation.addPages("WizardPage4HostAdrManual");
        }

        if (navigation != null) {
          navigation.goNext();
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (descriptionLayout != null) {
      // The description is hidden in landscape. onResume applies the same rule, so both a rotation
      // and a return to the page update it.
      descriptionLayout.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      profile = (UserProfile) bundle.get("UserProfile");
    }

    return inflater.inflate(R.layout.wizard_page_4_host_adr_source, container, false);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (qrScannerHelper != null) {
      qrScannerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    if (descriptionLayout != null) {
      descriptionLayout.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
    }
    if (noQrCodeDialogPending) {
      noQrCodeDialogPending = false;
      // The dialog is shown here when the page resumes after a scan was rejected, not from inside
      // validate.
      InformationDialogFragment.ShowDialog(
          Strings.Get(R.string.no_qr_code), R.string.no_qr_code_expanation);
    }
    super.onResume();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    initHeader(
        (ViewGroup) findViewById(R.id.headerLayout), R.string.wiz_fos_txt3_1, R.string.wiz_fos_txt3_2);

    qrCodeButton = findViewById(R.id.btnQRCode);
    if (qrCodeButton != null) {
      // Without a camera the QR option is hidden, but the button still gets the click listener.
      qrCodeButton.setVisibility(MiscUtil.HasCamera(getContext()) ? View.VISIBLE : View.GONE);
      qrCodeButton.setOnClickListener(this);
    }
    networkButton = findViewById(R.id.btnNetwork);
    if (networkButton != null) {
      networkButton.setOnClickListener(this);
    }
    manualButton = findViewById(R.id.btnManual);
    if (manualButton != null) {
      manualButton.setOnClickListener(this);
    }
    descriptionLayout = findViewById(R.id.descriptionLayout);
  }

  @Override
  @NonNull
  public String getTitle() {
    return Strings.Get(R.string.wizardPage_4_pageTitle);
  }

  public static WizardPage4HostAdrSource newInstance(UserProfile profile, BackStackEntry backStack) {
    WizardPage4HostAdrSource instance = new WizardPage4HostAdrSource();
    Bundle bundle = new Bundle();
    bundle.putSerializable("UserProfile", profile);
    instance.setArguments(bundle);
    return instance;
  }

  public static class InternalQRCodeScannerHelper extends QRScannerHelper<WizardPage4HostAdrSource> {

    public InternalQRCodeScannerHelper(WizardPage4HostAdrSource fragment, DeviceType type) {
      super(fragment, type);
    }

    /**
     * Starting the scan again is all a click does.
     */
    @Override
    public void performClick() {
      requestScanner();
    }

    @Override
    public boolean validate(
        @NonNull WizardPage4HostAdrSource reference, @NonNull String result, @NonNull DeviceType type) {
      boolean ret;

      // The same length rules as the manual host page apply. Example: an LE203 result of 14
      // characters fails, and any type not listed always fails.
      switch (type) {
        case LE200:
          ret = result.length() > 16;
          break;
        case LE201:
        case LE202:
        case LE203:
        case LE204:
        case LE221:
        case LE224:
        case LE228:
        case LE232:
        case LE281:
        case LE820:
        case LE821:
        case Recorder:
          ret = result.length() == 15;
          break;
        default:
          ret = false;
          break;
      }
      // The flag is set on failure and cleared on success, so only the result of the last scan
      // counts.
      WizardPage4HostAdrSource.setNoQrCodeDialogPending(reference, !ret);
      return ret;
    }

    @Override
    public void processScanResult(String result) {
      WizardPage4HostAdrSource fragment;

      if ((fragment = getFragment()) != null) {
        // The raw scan result becomes the host, and the port comes from the device type's QR-code
        // port, not from user input.
        getProfileForHost(fragment).setHost(result);
        getProfileForPort(fragment).setPort(getDeviceType(fragment).getQRCodePort());

        if (getNavigationForPages(fragment) != null) {
          // Both the discovery page and the manual page are removed, so after a scan the wizard
          // goes straight to the login test.
          getNavigationForRemove(fragment).removePages("WizardPageDiscoveryNode", "WizardPage4HostAdrManual");
          getNavigationForAdd(fragment).addPages("WizardPageTestNodeLogin");
        }
        if (getNavigationForScanCheck(fragment) != null) {
          getNavigationForGoNext(fragment).goNext();
        }
      }
    }
  }

  /**
   * These static accessors give the nested static helper access to the fragment's fields. Each
   * navigation getter returns the same navigation field.
   */
  public static void setNoQrCodeDialogPending(WizardPage4HostAdrSource value, boolean set) {
    value.noQrCodeDialogPending = set;
  }

  public static UserProfile getProfileForPort(WizardPage4HostAdrSource value) {
    return value.profile;
  }

  public static DeviceType getDeviceType(WizardPage4HostAdrSource value) {
    return value.devType;
  }

  public static UserProfile getProfileForHost(WizardPage4HostAdrSource value) {
    return value.profile;
  }

  public static AbstractWizardPage.WizardPageAdapterListener getNavigationForPages(WizardPage4HostAdrSource value) {
    return value.navigation;
  }

  public static AbstractWizardPage.WizardPageAdapterListener getNavigationForRemove(WizardPage4HostAdrSource value) {
    return value.navigation;
  }

  public static AbstractWizardPage.WizardPageAdapterListener getNavigationForAdd(WizardPage4HostAdrSource value) {
    return value.navigation;
  }

  public static AbstractWizardPage.WizardPageAdapterListener getNavigationForScanCheck(WizardPage4HostAdrSource value) {
    return value.navigation;
  }

  public static AbstractWizardPage.WizardPageAdapterListener getNavigationForGoNext(WizardPage4HostAdrSource value) {
    return value.navigation;
  }
}
