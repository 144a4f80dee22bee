/*
 * Wizard page where the user types the host and port for the profile's device. onViewCreated fills
 * both fields from the profile: a port of 0 becomes the device's default port, and a negative port
 * gives an empty field. onClick checks both fields, writes valid values into the profile and
 * builds a list of the invalid field names. When all input is valid it adds the login test page
 * and hands over to the base click handling. Otherwise it posts an error toast that lists the
 * invalid fields.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class WizardPage4HostAdrManual extends WizardPage {

  /**
   * hostField and portField are both looked up in onViewCreated.
   */
  public TextBox hostField;

  public TextBox portField;

  public WizardPage4HostAdrManual() {}

  public static WizardPage4HostAdrManual newInstance() {
    return new WizardPage4HostAdrManual();
  }

  /**
   * The keyboard is hidden only for whichever field has focus.
   */
  public final void hideKeyboards() {
    if (hostField != null && hostField.isFocused()) {
      hideKeyboard(hostField);
    }

    if (portField != null && portField.isFocused()) {
      hideKeyboard(portField);
    }
  }

  @SuppressLint("ValidFragment")
  public WizardPage4HostAdrManual(UserProfile profile) {
    // The profile is also put into the arguments by newInstance, and onCreateView replaces this
    // field with the copy read from there.
    this();
    this.profile = profile;
  }

  @Override
  public void onClick(View v) {
    String host;
    int port;
    boolean isQrCode;
    boolean isUID;
    boolean isValid;
    // Collects the localized names of the invalid fields for the toast message.
    String error = "";

    hideKeyboards();
    isValid = true;
    if (hostField != null && hostField.getText() != null) {
      host = hostField.getText().toString().trim();
      if (!StringUtil.IsNullOrEmpty(host)) {
        // For device types with a QR-scan option, the entry may be a UID instead of an address.
        isUID = devType.hasQRScanOption();
        if (isUID) {
          isQrCode = false;
          switch (devType) {
            case LE200:
              // Example: for LE200, a 17-character entry counts as a code, while for the listed
              // types only exactly 15 characters count. A 15-character entry for LE201 is stored
              // upper-cased without any IP or domain check.
              isQrCode = host.length() > 16;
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
              isQrCode = host.length() == 15;
              break;
            default:
              break;
          }
        } else {
          isQrCode = false;
        }
        if (isUID) {
          if (isQrCode) {
            profile.setHost(host.toUpperCase());
          } else {
            // A non-code entry must look like an IP address or a domain name.
            if (StringUtil.IsIpString(host) || StringUtil.IsDomainString(host)) {
              profile.setHost(host);
            } else {
              error += Strings.Get(R.string.wiz_host);
              isValid = false;
            }
          }
        } else {
          if (StringUtil.IsIpString(host) || StringUtil.IsDomainString(host)) {
            profile.setHost(host);
          } else {
            error += Strings.Get(R.string.wiz_host);
            isValid = false;
          }
        }
      } else {
        // An empty or whitespace-only host is an error. If the field or its text is null, the host
        // is not checked and isValid stays true.
        error += Strings.Get(R.string.wiz_host);
        isValid = false;
      }
    }
    if (portField != null) {
      // Text that is not a number falls back to -1. Example: "abc" gives -1, which is an error,
      // while "8080" gives 8080, which is stored. A negative number is also rejected.
      port = StringUtil.TryParse(portField.getText().toString().trim(), Integer.valueOf(-1));
      if (port < 0) {
        error +=
            Strings.Get(
                error.isEmpty()
                    ? R.string.wiz_port
                    : R.string.wiz_semicolon_port
                );
        isValid = false;
      } else {
        profile.setPort(port);
      }
    }
    if (isValid) {
      if (navigation != null) {
        // The login test page is added before super.onClick navigates, so it is part of the flow
        // that follows.
        navigation.addPages("WizardPageTestNodeLogin");
      }
      super.onClick(v);
    } else {
      // The error list is inserted into the wiz_needed_fmt template.
      EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.wiz_needed_fmt, error)));
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      profile = (UserProfile) bundle.get("UserProfile");
    }

    return inflater.inflate(R.layout.wizard_page_4_host_adr_manual, container, false);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    initHeader(
        (ViewGroup) findViewById(R.id.headerLayout),
        R.string.wiz_xt_txt3_manual_1,
        R.string.wiz_xt_txt3_manual_2);

    initNavigation((ViewGroup) findViewById(R.id.naviLayout));

    hostField = findViewById(R.id.edtHost);
    if (hostField != null && !StringUtil.IsNullOrEmpty(profile.getHost())) {
      hostField.setText(profile.getHost());
    }
    portField = findViewById(R.id.edtPort);
    if (portField != null && profile != null) {
      if (profile.getPort() > -1) {
        // A stored port of 0 is treated as unset and replaced by the device's default port before
        // it is shown. Negative ports give an empty field.
        if (profile.getPort() == 0) {
          profile.setPort(profile.getDeviceType().getDefaultPort());
        }
        portField.setText(Integer.toString(profile.getPort()));
      } else {
        portField.setText("");
      }
    }
  }

  @Override
  @NonNull
  public String getTitle() {
    return profile.getDeviceType().getDisplayName();
  }

  public static WizardPage4HostAdrManual newInstance(UserProfile profile, @Nullable BackStackEntry backStack) {
    WizardPage4HostAdrManual instance = new WizardPage4HostAdrManual(profile);
    Bundle bundle = new Bundle();
    bundle.putSerializable("UserProfile", profile);
    instance.setArguments(bundle);
    return instance;
  }
}
