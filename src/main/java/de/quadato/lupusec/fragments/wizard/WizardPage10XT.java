/*
 * Sends the collected setup to a discovered device and shows the progress of each task.
 * submitSetup builds a URL-encoded form body from the shared wizard variables: the new password,
 * optional static network settings and optional DDNS credentials. It also prepares one or two
 * result profiles and posts the body through a SetupPostAdapter aimed at the discovered node's IP.
 * WeakSetupPostListener reaches the page only through a reference that may be gone; on success it
 * marks the page submitted, stores the result profiles and advances the wizard. updateStatusIcons
 * mirrors profileSubmitted and the skip and P2P flags in the task icons and the next button.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.setup.ddns.DdnsEntry;
import de.quadato.lupusec.core.adapter.setup.setuppost.SetupPostAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WizardPage10XT extends WizardPage {

    public final static String              TAG                     = WizardPage10XT.class.getSimpleName();
    @Keep @ContextVariable              private DiscoveryNode           selectedNode;
    @Keep @ContextVariable              private UserProfile[]           profileResultProfile    = null;
    @Keep @ContextVariable              private String                  profileName = "";
    @Keep @ContextVariable              private DdnsEntry               profileDdnsEntry;
    @Keep @ContextVariable              private String                  profileNetworkIpAddress;
    @Keep @ContextVariable              private String                  profileNetworkMask;
    @Keep @ContextVariable              private String                  profileNetworkGateway;
    @Keep @ContextVariable              private String                  profileNetworkDns1;
    @Keep @ContextVariable              private String                  profileNetworkDns2;
    /**
     * profileSubmitted switches the page from sending to navigating, both in onClick and in the
     * next button's label.
     */
    @Keep @ContextVariable              private boolean                 profileSubmitted = false;
    @Keep @ContextVariable              private boolean                 profileNetworkAuto = false;
    @Keep @ContextVariable              private boolean                 profileSkipDdns = false;
    @Keep @ContextVariable              private boolean                 profileEnableP2P = false;

    public Button                       nextButton;
    public ImageView                    passwordTaskImage;
    public ImageView                    networkTaskImage;
    public ImageView                    ddnsTaskImage;
    public ImageView                    p2pTaskImage;
    public ViewGroup                    busyLayout;
    /**
     * setupProfile is the main result profile built by submitSetup; remoteProfile is set only when
     * DDNS is enabled and then points at the DDNS host name with port -1.
     */
    public UserProfile                  setupProfile;
    public UserProfile                  remoteProfile;


    public static WizardPage10XT newInstance() {
        return new WizardPage10XT();
    }


    @SuppressWarnings("deprecation")
    @SuppressLint({"ResourceAsColor", "NewApi"})
    public final void updateStatusIcons() {
        // One button both sends and continues, so its label follows profileSubmitted: send before
        // submission, next afterwards.
        if (nextButton != null) nextButton.setText(profileSubmitted ? R.string.action_next : R.string.wizard_send);

        // After submission, finished tasks get a check mark and skipped tasks a red cross; before
        // it, pending tasks show an empty box and skipped ones a cross in the default text colour.
        if (profileSubmitted) {
            if (passwordTaskImage != null) {
                passwordTaskImage.setImageResource(R.drawable.menu_check);
            }
            if (networkTaskImage != null) {
                // The network task counts as skipped when P2P is enabled, and the P2P task counts
                // as skipped when it is disabled, so exactly one of the two shows a cross.
                if (profileEnableP2P) {
                    networkTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.status_red)));
                } else {
                    if (profileSubmitted) networkTaskImage.setImageResource(R.drawable.menu_check);
                }
            }
            if (ddnsTaskImage != null) {
                if (profileSkipDdns) {
                    ddnsTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.status_red)));
                } else {
                    if (profileSubmitted) ddnsTaskImage.setImageResource(R.drawable.menu_check);
                }
            }
            if (p2pTaskImage != null) {
                if (!profileEnableP2P) {
                    p2pTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.status_red)));
                } else {
                    if (profileSubmitted) p2pTaskImage.setImageResource(R.drawable.menu_check);
                }
            }
        } else {
            if (passwordTaskImage != null) {
                passwordTaskImage.setImageResource(R.drawable.menu_uncheck);
            }
            if (networkTaskImage != null) {
                if (profileEnableP2P) {
                    networkTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.default_textColor)));
                } else {
                    networkTaskImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
            if (ddnsTaskImage != null) {
                if (profileSkipDdns) {
                    ddnsTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.default_textColor)));
                } else {
                    ddnsTaskImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
            if (p2pTaskImage != null) {
                if (!profileEnableP2P) {
                    p2pTaskImage.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.close_x, getResources().getColor(R.color.default_textColor)));
                } else {
                    p2pTaskImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
        }
    }

    public final void submitSetup() {
        // The new password comes from the inherited profilePassword and goes into the form body,
        // into setupProfile and into remoteProfile.
        final String newPassword = this.profilePassword;
        List<String> postData = new ArrayList<>();
        // Local copies are taken because an invalid static configuration switches networkAutomatic
        // to true without changing the stored profileNetworkAuto.
        boolean networkAutomatic = profileNetworkAuto;
        boolean skipDdns = profileSkipDdns;

        // remoteProfile is cleared first so that a repeated submission without DDNS cannot return
        // a remote profile left over from an earlier attempt.
        remoteProfile = null;
        setupProfile = UserProfile.Clone(this.profile);
        setupProfile.setPass(newPassword);

        // check profile settings
        if (setupProfile.isP2P()) {
            // if P2P, reset the port
            setupProfile.setPort(0);
        }

        try {
            // Both password fields carry the same URL-encoded value; for example, the password a&b
            // is sent as new_pwd=a%26b&new_pwd1=a%26b.
            postData.add("new_pwd=" + URLEncoder.encode(newPassword, "UTF-8"));
            postData.add("new_pwd1=" + URLEncoder.encode(newPassword, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 enc. not supported
        }

        // Static settings are sent only when all five addresses parse; if any one yields null, the
        // request falls back to ip_way=2 and sends no ip_, mask_, gw_ or dns fields.
        if (networkAutomatic == false) {
            int[] ip = MiscUtil.TryParseIpString(profileNetworkIpAddress);
            int[] mask = MiscUtil.TryParseIpString(profileNetworkMask);
            int[] gateway = MiscUtil.TryParseIpString(profileNetworkGateway);
            int[] dns1 = MiscUtil.TryParseIpString(profileNetworkDns1);
            int[] dns2 = MiscUtil.TryParseIpString(profileNetworkDns2);

            if (ip == null || mask == null || gateway == null || dns1 == null || dns2 == null) {
                // invalid network configuration detected, fallback to auto
                networkAutomatic = true;
            } else {
                // Each octet becomes its own field, numbered from 1: an address parsed to 192,
                // 168, 0, 10 adds ip_1=192, ip_2=168, ip_3=0 and ip_4=10, interleaved with the
                // matching mask, gateway and DNS octets.
                for (int i = 0; i < 4; ++i) {
                    final int octec = i + 1;
                    postData.add("ip_" + octec + "=" + ip[i]);
                    postData.add("mask_" + octec + "=" + mask[i]);
                    postData.add("gw_" + octec + "=" + gateway[i]);
                    postData.add("dns1_" + octec + "=" + dns1[i]);
                    postData.add("dns2_" + octec + "=" + dns2[i]);
                }
                // With a static address the setup profile's host becomes that address; with
                // automatic addressing it keeps the host cloned from the wizard profile.
                setupProfile.setHost(profileNetworkIpAddress);
            }
        }

        // ip_way
        // 1 == manually
        // 2 == automatically
        postData.add("ip_way=" + (networkAutomatic ? 2 : 1));

        // DDNS fields are sent only when DDNS is not skipped and an entry exists; a P2P profile
        // still sends the credentials but gets no remote profile.
        if (skipDdns == false && profileDdnsEntry != null) {
            boolean ddnsEnabled = !setupProfile.isP2P();

            try {
                postData.add("hostname=" + URLEncoder.encode(profileDdnsEntry.getHostname(), "UTF-8"));
                postData.add("user=" + URLEncoder.encode(profileDdnsEntry.getUser(), "UTF-8"));
                postData.add("passwd=" + URLEncoder.encode(profileDdnsEntry.getPassword(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 enc. not supported
                ddnsEnabled = false;
            }

            // When DDNS is enabled, meaning not P2P and all three fields encoded, the base name is
            // read once: the setup profile gets the xt_wiz_at_home suffix and a second profile
            // gets the xt_wiz_to_go suffix, with the DDNS host name and port -1.
            if (ddnsEnabled) {
                String profileName = setupProfile.getName();
                setupProfile.setName(profileName + Strings.Get(R.string.xt_wiz_at_home));

                remoteProfile = UserProfile.Clone(this.profile);
                remoteProfile.setName(profileName + Strings.Get(R.string.xt_wiz_to_go));
                remoteProfile.setHost(profileDdnsEntry.getHostname());
                remoteProfile.setPort(-1);
                remoteProfile.setPass(newPassword);
            }
        }

        // Fields are joined with & in the order they were added: password fields, optional static
        // network fields, ip_way, then optional DDNS fields. With automatic networking and DDNS
        // skipped, the body is new_pwd=…&new_pwd1=…&ip_way=2.
        final String postDataString = StringUtil.Join("&", postData.toArray(new String[0]));

        ApplicationContextProvider.IsDebugable();

        // The listener gets the page back through getReference, so both hooks must handle a null
        // page; each one calls dispose once it has reported.
        WeakSetupPostListener listener = new WeakSetupPostListener(this) {

            @Override
            public void onSetupFailed(int resultCode, @Nullable WizardPage10XT context) {
                super.onSetupFailed(resultCode, context);

                if (context != null) {
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.connectionFailed));
                }

                dispose();
            }

            @Override
            public void onSetupFinished(int resultCode, String resultData,
                                        @Nullable WizardPage10XT context) {
                super.onSetupFinished(resultCode, resultData, context);

                if (context != null) {
                    context.busyLayout.setVisibility(View.GONE);

                    // A resultCode of 1 is the only success case; any other code shows resultData
                    // as the error, or the generic error text when resultData is empty.
                    if (resultCode == 1) {
                        // success
                        context.profileSubmitted = true;
                        context.updateStatusIcons();
                        // profileResultProfile holds one profile without DDNS, and two with DDNS,
                        // the setup profile first.
                        if (context.remoteProfile == null) {
                            context.profileResultProfile = new UserProfile[] {
                                    context.setupProfile
                            };
                        } else {
                            context.profileResultProfile = new UserProfile[]{
                                    context.setupProfile,
                                    context.remoteProfile
                            };
                        }

                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.wiz_device_setup_success)));

                        if (context.navigation != null) {
                            // proceed automatically to the next page
                            context.navigation.goNext();
                        }
                    } else
                    {// fail
                        EventBus.getDefault().post(ToastEvent.CreateError(StringUtil.IsNullOrEmpty(resultData) ? Strings.Get(R.string.error) : resultData));
                    }
                }

                dispose();
            }
        };

        // connect to the discovered device
        UserProfile profile = UserProfile.Clone(this.profile);
        // The request goes to the discovered node's IP, on the SSL port when the device type
        // supports SSL and on its default port otherwise, whatever the host and port in the result
        // profiles.
        profile.setHost(selectedNode.getIp());
        DeviceType deviceType = profile.getDeviceType();
        profile.setPort(deviceType.hasSsl() ? deviceType.getSslPort() :
                deviceType.getDefaultPort());

        // The token is set statically on JSONAdapter from this connection profile before the
        // adapter for the same profile is created.
        JSONAdapter.SetToken(MiscUtil.RetrieveToken(profile));
        SetupPostAdapter adapter = new SetupPostAdapter(profile);
        adapter.setOnPostListener(listener);
        adapter.setOnErrorListener(listener);
        adapter.setAdditionalTask(new UpdateP2PRunnable(setupProfile, profile.getHost(), profileEnableP2P));

        // The busy overlay is shown before sending; the listener hides it again when the post
        // finishes or fails and when processing fails.
        if (busyLayout != null) {
            busyLayout.setVisibility(View.VISIBLE);
        }

        adapter.sendData(postDataString);
    }

    @Override
    public void onActivated() {
        super.onActivated();
        updateStatusIcons();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // do this at the beginning if there are possible dependencies to applied
        // context-variables that should be adapted by the UIView!
        Bundle args = getArguments();
        if (args != null) {
            // The profile is restored from the arguments before inflating, under the same key that
            // newInstance uses.
            profile = (UserProfile)args.get("UserProfile");
        }


        return inflater.inflate(R.layout.wizard_page_10_xt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.send_settings, R.string.wiz_xt_txt_8_1);
        ViewGroup naviLayout = (ViewGroup)findViewById(R.id.naviLayout);
        initNavigation(naviLayout);

        // The next button belongs to the navigation layout, so it is looked up within naviLayout.
        nextButton = (Button)naviLayout.findViewById(R.id.btnNext);
        passwordTaskImage = (ImageView)findViewById(R.id.imgTaskPassword);
        networkTaskImage = (ImageView)findViewById(R.id.imgTaskNetwork);
        ddnsTaskImage = (ImageView)findViewById(R.id.imgTaskDdns);
        p2pTaskImage = (ImageView)findViewById(R.id.imgTaskP2P);
        busyLayout = (ViewGroup)findViewById(R.id.busyLayout);

        // Refreshing here makes the stored profileSubmitted state visible as soon as the views
        // exist.
        updateStatusIcons();
    }

    public static WizardPage10XT newInstance(UserProfile profile) {
        WizardPage10XT wizardPage = new WizardPage10XT();
        Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        wizardPage.setArguments(args);
        return wizardPage;
    }

    public static WizardPage10XT newInstance(UserProfile profile, BackStackEntry ctx) {
        WizardPage10XT wizardPage = new WizardPage10XT();
        Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        wizardPage.setArguments(args);
        return wizardPage;
    }

    @Override
    public void onClick(View v) {
        // Before submission a click sends the collected settings to the device. After a successful
        // submission it only navigates to the next page.
        if (profileSubmitted) {
            if (navigation != null) navigation.goNext();
        } else {
            submitSetup();
        }
    }

    /**
     * Turns the adapter's error and post callbacks into two hooks, onSetupFailed and
     * onSetupFinished, which submitSetup overrides. Each adapter callback looks up the page, hides
     * its busy overlay if both exist, and calls a hook with the possibly null page.
     */
    public static class WeakSetupPostListener
            extends DisposableCallback<WizardPage10XT>
            implements IAdapter.OnErrorListener, IAdapter.OnPostListener {

        public WeakSetupPostListener(WizardPage10XT listener) {
            super(listener);
        }

        public void onSetupFailed(int errorCode, @Nullable WizardPage10XT context) {

        }

        public void onSetupFinished(int resultCode, String resultData, @Nullable WizardPage10XT context) {

        }

        @Override
        public void onBeforePost() {
            WizardPage10XT context = getReference();
            if (context != null && context.busyLayout != null)
                context.busyLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onGetFailed(int errorCode, @NonNull String cmdResult, @Nullable String cmdArg, @Nullable String response) {

        }

        @Override
        public void onPostFailed(int errorCode, @NonNull String cmdResult, @Nullable String cmdArg, @Nullable String response) {
            WizardPage10XT context = getReference();
            if (context != null && context.busyLayout != null)
                context.busyLayout.setVisibility(View.GONE);

            onSetupFailed(errorCode, context);
        }

        @Override
        public void onPostFinished(int resultCode, String resultData) {
            WizardPage10XT context = getReference();
            if (context != null && context.busyLayout != null)
                context.busyLayout.setVisibility(View.GONE);

            onSetupFinished(resultCode, resultData, context);
        }

        @Override
        public void onProcessingFailed(Exception ex) {
            WizardPage10XT context = getReference();
            if (context != null && context.busyLayout != null)
                context.busyLayout.setVisibility(View.GONE);

            // A processing error has no result code, so the hook receives 0.
            onSetupFailed(0, context);
        }
    }
}
