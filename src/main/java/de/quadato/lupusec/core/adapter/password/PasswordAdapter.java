package de.quadato.lupusec.core.adapter.password;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.XTPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class PasswordAdapter extends GeneralAdapter {

	public final UserProfile profile = null;

	/**
	 * Slots by policy: 0 Admin, 1 Expert, 2 User. getName, getPolicyOf and both setName overloads
	 * depend on this order.
	 */
	public final String[] names = new String[3];


	public PasswordAdapter() {
		super();
		setGetPath("/action/changePasswdGet");
		setPostPath("/action/changePasswdPost");
	}


	@Nullable
	public String getName(int policyValue) {
		XTPolicy policy = XTPolicy.FromInteger(policyValue);
		switch (policy) {
			case Admin:
				return names[0];
			case Expert:
				return names[1];
			case User:
				return names[2];
			default:
				return null;
		}
	}

	@NonNull
	public XTPolicy getPolicyOf(String name) {
		if (StringUtil.IsNullOrEmpty(name)) {
			return XTPolicy.Unknown;
		}

		final List<String> names = CollectionsUtil.GetList(this.names);
		// Exact equals match. If two slots share a name the lower index wins, and no match (-1)
		// gives Unknown.
		final int index = names.indexOf(name);

		switch (index) {
			case 0:
				return XTPolicy.Admin;
			case 1:
				return XTPolicy.Expert;
			case 2:
				return XTPolicy.User;
			default:
				return XTPolicy.Unknown;
		}
	}

	@Override
	public boolean processData(final JSONObject rootObj) {
		try {
			// "updates" may be an array or a single object, and both are handled the same way.
			// Empty names are skipped. A missing name or policy throws and ends the loop, yet the
			// method still returns true.
			final JSONArray updateArr = rootObj.optJSONArray("updates");
			if (updateArr != null) {
				for (int i = 0; i < updateArr.length(); i++) {
					final JSONObject obj = updateArr.getJSONObject(i);
					if (obj != null) {
						final String name = obj.getString("name");
						final int policy = obj.getInt("policy");
						if (!StringUtil.IsNullOrEmpty(name)) {
							setName(policy, name);
						}
					}
				}
			} else {
				final JSONObject updateObj = rootObj.optJSONObject("updates");
				if (updateObj != null) {
					final String name = updateObj.getString("name");
					final int policy = updateObj.getInt("policy");
					if (!StringUtil.IsNullOrEmpty(name)) {
						setName(policy, name);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** Sends the name and the password for a given policy.
	 @param policyValue
	 The policy value, for which the name and password will be set. See {@link XTPolicy#Admin},
	 {@link XTPolicy#Expert} or {@link XTPolicy#User}.

	 @param name
	 The name to set for the given policy.

	 @param password
	 The password to set for the given policy.
	 **/
	public void send(final int policyValue, final String name, final String password) {
		// Both values are URL-encoded as UTF-8 so '&' or '=' cannot break the form body. The
		// encoded password is sent as both new_pwd and new_pwd1.
		final String encodedPassword = encodeFormValue(password);
		final String data = String.format(Locale.ROOT, "policy=%d&new_name=%s&new_pwd=%s&new_pwd1=%s",
				policyValue, encodeFormValue(name), encodedPassword, encodedPassword);
		sendData(data);
	}

	public static String encodeFormValue(final String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	/** Sets the name for a given policy.
	 @param policyValue
	 The policy, for which the name will be set.

	 @param name
	 The name to set for the given {@link XTPolicy}.

	 @return Returns the passed <b>name</b> or null, if policy is unknown. See {@link XTPolicy#Unknown}.
	 **/
	@Nullable
	public String setName(final int policyValue, final String name) {
		XTPolicy policy = XTPolicy.FromInteger(policyValue);
		switch (policy) {
			case Admin:
				// The assignment expression yields name, which is returned.
				return names[0] = name;
			case Expert:
				return names[1] = name;
			case User:
				return names[2] = name;
			default:
				return null;
		}
	}

	/** Sets the name for a given policy.
	 @param policy
	 The policy, for which the name will be set.

	 @param name
	 The name to set for the given {@link XTPolicy}.

	 @return Returns the passed <b>name</b> or null, if policy is unknown. See {@link XTPolicy#Unknown}.
	 **/
	@Nullable
	public String setName(final XTPolicy policy, final String name) {
		switch (policy) {
			case Admin:
				return names[0] = name;
			case Expert:
				return names[1] = name;
			case User:
				return names[2] = name;
			default:
				return null;
		}
	}

	@Override
	public void onPostProcessData(boolean success) {
		// Only success dispatches a change; a failure dispatches nothing.
		if (success) {
			dispatchOnDataChanged();
		}
	}


}
