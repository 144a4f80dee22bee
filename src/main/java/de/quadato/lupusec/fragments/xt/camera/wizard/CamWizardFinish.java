/*
 * Last page of the camera wizard: it shows a read-only summary of the values gathered by earlier
 * pages, and when validated it builds the camera entry and writes it into the camera list.
 * onViewCreated binds the views, onActivated calls refreshSummary each time the page becomes
 * active, and refreshSummary chooses which rows to show from the camera type. The values come from
 * the CamWizardPage getters. For every type other than Other, both refreshSummary and validate
 * rebuild the url with CameraEntry.CreateUrl and store it with setUrl, so the stored url always
 * matches the latest credentials.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.CameraEntry;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.lupusec.R;

import java.util.List;

public class CamWizardFinish extends CamWizardPage
{
    /**
     * The views are bound in onViewCreated and are null before that; refreshSummary and
     * isProxyEnabled then skip the rows they touch.
     */
    public ViewGroup channelLayout;
    public PasswordBox passwordBox;
    public Switch proxySwitch;
    public TextView channelText;
	public TextView nameText;
	public TextView userText;
	public TextView typeText;
	public TextView uriText;

	public ViewGroup userDataLayout;

	@NonNull
	@Override
	public String getTitle()
	{
		return Strings.Get(R.string.camwiz_ended_title);
	}

	
    /**
     * If the switch is not bound yet this returns true, so an entry built before onViewCreated
     * gets the proxy enabled.
     */
    public final boolean isProxyEnabled()
    {
        return proxySwitch != null ? proxySwitch.isChecked() : true;
    }
    
	/**
	 * For Other, the user, password and channel rows are hidden and cleared, and the editable url
	 * row shows the manually entered url. For any other type the url is rebuilt and stored first,
	 * user and password are shown, and the url row is disabled. It shows ip:port plus the channel
	 * row for Hunt, and ip:443 with no channel row for the remaining types.
	 */
	public final void refreshSummary()
	{
		// Get current values
		CamType camType = getCamType();
		String name = getCamName();
		String user = getUsername();
		String pass = getPassword();
        int channel = getChannel();
        boolean isOther = CamType.Other.equals(camType); // Other uses a manually entered url.
        boolean isHunt = CamType.Hunt.equals(camType); // Hunt shows a channel-value.
		
		// Refresh layout
        if (nameText != null && name != null) {
            nameText.setText(name);
        }
        if (typeText != null && camType != null) {
            typeText.setText(camType.toString());
        }
        // Other uses a manual url - user, password and channel are hidden.
        if (isOther) {
            if (userDataLayout != null && userText != null && passwordBox != null) {
                userDataLayout.setVisibility(View.GONE);

                userText.setText("");
                userText.setVisibility(View.GONE);

                passwordBox.setText("");
                passwordBox.setVisibility(View.GONE);
            }
            if (channelLayout != null && channelText != null) {
                channelLayout.setVisibility(View.GONE);

                channelText.setText("");
            }
            // Get manual url from entry because it can't be created automatically.
			String retrievedUri = getUrl();
			if (uriText != null) {
                uriText.setText(retrievedUri);
                uriText.setEnabled(true);
            }
        }
        // Showing user, password, channel.
        else {
            DiscoveryCam selected = getSelectedCam();
			// This runs even when the views are unbound, so the stored url follows credentials
			// changed on earlier pages.
			String retrievedUri = CameraEntry.CreateUrl(selected, user, pass, channel);
			setUrl(retrievedUri);

            // Handling user/password
            if (userDataLayout != null && userText != null && passwordBox != null && selected != null) {
                userDataLayout.setVisibility(View.VISIBLE);

                userText.setText(user);
                userText.setVisibility(View.VISIBLE);

                passwordBox.setText(pass);
                passwordBox.setVisibility(View.VISIBLE);
            }

            // Handling channel
            if (channelLayout != null && channelText != null) {
                if (isHunt) {
                    // Show url
                    if (uriText != null && selected != null) {
                        // Hunt uses the port found by discovery, and the field is disabled because
                        // the value is derived, not typed.
                        String uri = selected.getIp() + ":" + selected.getPort();
                        uriText.setText(uri);
                        uriText.setEnabled(false);
                    }
                    // Show channel
                    channelLayout.setVisibility(View.VISIBLE);

                    channelText.setText(String.valueOf(channel));
                } else {
                    // Show url
                    if (uriText != null && selected != null) {
                        // Non-Hunt types always show port 443 here, whatever the discovered port
                        // is.
                        String uri = selected.getIp() + ":" + 443;
                        uriText.setText(uri);
                        uriText.setEnabled(false);
                    }
                    // Hide channel
                    channelLayout.setVisibility(View.GONE);

                    channelText.setText("");
                }
            }
        }
    }

	/**
	 * Refreshing on every activation picks up edits made on earlier pages when the user pages
	 * forward again.
	 */
	@Override
	public void onActivated()
	{
		super.onActivated();
		refreshSummary();
	}
	
	/**
	 * Builds the final CameraEntry and stores it at camIndex in the list returned by
	 * getCamEntries. Types with a generated url need a non-empty url, username and password; Other
	 * needs only a url. In both cases the entry at camIndex must not be empty. When camIndex is
	 * outside the list the set is skipped and the entry already there is checked instead.
	 */
	@Override
	public boolean validate()
    {
        List<ICameraEntry> camList = getCamEntries();

        CamType type = getCamType();

        String name = getCamName();
        String user = getUsername();
        String pass = getPassword();
        int channel = getChannel();
        String url = getUrl();
        boolean proxy = isProxyEnabled();

        // Generate url for each type other than "other"
        boolean isOther = CamType.Other.equals(type);
        boolean generateUrl = !isOther;
        if (generateUrl) {
            DiscoveryCam cam = getSelectedCam();
            url = CameraEntry.CreateUrl(cam, user, pass, channel);
            setUrl(url);
        }

        // new entry
        CameraEntry entry = new CameraEntry(camIndex, name, url, type.getValue(), generateUrl, proxy);
        if (type == CamType.Dahua)
        {
            entry.setAuthMethod(AuthMethod.Unknown);
        }

        // add/set entry to camera-list
        if (camIndex >= 0 && camIndex < camList.size())
        {
            camList.set(camIndex, entry);
        }

        if (generateUrl) {
            // This re-reads through the getters, so the url stored by setUrl above is the one that
            // gets checked.
            return !(camList.get(camIndex).isEmpty() || StringUtil.IsNullOrEmpty(getUrl()) || StringUtil.IsNullOrEmpty(getUsername()) || StringUtil.IsNullOrEmpty(getPassword()));
        }
        else {
            return !(camList.get(camIndex).isEmpty() || StringUtil.IsNullOrEmpty(getUrl()));
        }
    }
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.camera_finish_screen, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.cam_wiz_finish_header, R.string.cam_wiz_finish_header_text);
		
		ViewGroup navi = (ViewGroup)findViewById(R.id.naviLayout);
		initNavigation(navi);
		Button nextButton = (Button)navi.findViewById(R.id.btnNext);
		
		MiscUtil.UpdateText(navi.findViewById(R.id.btnNext), Strings.Get(R.string.action_finish));

        proxySwitch = (Switch)findViewById(R.id.swiProxy);

        nameText = (TextView)findViewById(R.id.txtName);
		userText = (TextView)findViewById(R.id.txtUser);
		typeText = (TextView)findViewById(R.id.txtType);
		uriText = (TextView)findViewById(R.id.txtUri);
		passwordBox = (PasswordBox)findViewById(R.id.txtPassw);
		channelText = (TextView)findViewById(R.id.txtChannel);
		
		userDataLayout = (ViewGroup)findViewById(R.id.userDataLayout);
		channelLayout = (ViewGroup)findViewById(R.id.channelLayout);
	}

	
	public static CamWizardFinish newInstance()
	{
		return new CamWizardFinish();
	}
}
