/*
 * Backs the profile edit form through data binding: it holds the connection fields of one device
 * profile and derives what the form shows (P2P, SSL, port, aggregation list) from the device type.
 * Bound views are notified only for properties whose effective value changed. The no-argument
 * constructor builds the list of profiles selectable for an aggregation. The profile constructor
 * then copies an existing profile in and refreshes every binding. The type, P2P and SSL setters
 * snapshot derived values first, compare them afterwards, and keep the port on its default unless
 * the user changed it.
 */
package de.quadato.lupusec.fragments.profileedit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.AggregateDefinition;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfileSelection;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;

import java.util.UUID;

public class ProfileEditFragmentData
            extends BaseObservable
{
	@NonNull public DeviceType type = DeviceType.XT1;
	@NonNull public String name = "";
	@NonNull public String user = "";
	@NonNull public String pass = "";
	@NonNull public String uid = "";
	@NonNull public String host = "";
	@Nullable public UUID uuid;

	public boolean isEdit;

	public boolean p2p = false;
	public boolean auto;
	public boolean ssl = true;
	/**
	 * Field initializers run in order, so computeDefaultPort here sees type XT1, p2p false and ssl
	 * true.
	 */
	public int port = computeDefaultPort();

	@Nullable public ReadOnlyObservableList<ProfileSelection> profiles;
	/**
	 * Selectable profiles for an aggregation; filled once in the constructor and shared with each
	 * ProfileSelection created there.
	 */
	public final ObservableList<ProfileSelection> profileSelections = new ObservableArrayList<>();
	@NonNull public final ItemBinding<ProfileSelection> itemBinding;


	public ProfileEditFragmentData()
	{
		super();
		// Only profiles whose type falls to the default branch, none of the listed types, become
		// selectable.
		for (UserProfile v : ProfilesManager.GetInstance())
		{
			switch (v.getDeviceType())
			{
				case Aggregation:
				case Recorder:
				case XT1:
				case XT1Plus:
				case XT2:
				case XT2Plus:
				case XT3:
				case XT4:
				case Lupusec:
				case Unknown:
					break;

				default:
					profileSelections.add(new ProfileSelection(v, profileSelections));
			}
		}


		// Each row binds its ProfileSelection as item and this object as data.
		this.itemBinding = ItemBinding.<ProfileSelection>of(BR.item, R.layout.list_row_checkable_profile_aggregation).bindExtra(BR.data, this);


		// Debug builds prefill the connection fields.
		if (ReleaseConfig.DEBUG)
		{
			uid = "<device-uid>";
			host = "10" + "." + "0" + "." + 0 + ".";
			user = "admin";
			pass = "<password>";
		}
	}

	public ProfileEditFragmentData(@Nullable UserProfile profile)
	{
		this();
		isEdit = (profile != null);
		if (isEdit)
		{
			uuid = profile.getUId();
			// setType runs while p2p is still false and may change p2p and port; both are
			// overwritten from the profile just below.
			setType(profile.getDeviceType());

			p2p = profile.isP2P();
			if (p2p)
				uid = profile.getHost();
			else
				host = profile.getHost();

			name = profile.getName();
			ssl = profile.isSsl();
			auto = profile.isAutoLogin();
			port = profile.getPort();
			user = profile.getUser();
			pass = profile.getPass();

			profileSelections.remove(profile);

			// For an aggregation, mark each remaining selection that the stored aggregate string
			// contains.
			if (type == DeviceType.Aggregation)
			{
				AggregateDefinition aggregateDef = AggregateDefinition.FromString(profile.getAggregateString());
				for (ProfileSelection s : profileSelections)
				{
					s.setIsSelected(CollectionsUtil.Contains(s, aggregateDef));
				}
			}
		}
		// The fields above were written directly, bypassing the setters, so all bindings are
		// refreshed at once.
		notifyPropertyChanged(BR._all);
	}

	public final int computeDefaultPort()
	{
		if (getP2p())
			return type.getQRCodePort();

		if (getSsl())
			return type.getSslPort();

		return type.getDefaultPort();
	}

	/**
	 * Null means the port still equals the default for the current type, P2P and SSL mode, e.g.
	 * with a default of 80, port 80 gives null and port 8080 gives 8080; the setters move only a
	 * null-override port along with the mode.
	 */
	@Nullable
	public final Integer getPortOverride()
	{
		int defPort = computeDefaultPort();
		return (port != defPort) ? port : null;
	}

	@Bindable
	public boolean getAuto()
	{
		return auto;
	}

	@Bindable
	public boolean getCanP2P()
	{
		return type.hasQRScanOption();
	}

	/**
	 * False only for an alarm panel with the raw p2p flag set while P2P is disallowed in the
	 * settings.
	 */
	@Bindable
	public boolean getEnabled()
	{
		return !type.isAlarmPanel() || !p2p || PersistentSettings.GetAllowP2P();
	}

	@Bindable
	public boolean getHasSsl()
	{
		return type.hasSsl();
	}

	@Bindable
	public boolean getIsEdit()
	{
		return isEdit;
	}

	/**
	 * Needs at least two selectable profiles.
	 */
	@Bindable
	public boolean getIsValid()
	{
		return profileSelections.size() > 1;
	}

	@Bindable
	@NonNull
	public ItemBinding<ProfileSelection> getItemBinding()
	{
		return this.itemBinding;
	}

	@Bindable
	@NonNull
	public String getHost()
	{
		return host;
	}

	@Bindable
	@NonNull
	public String getName()
	{
		return name;
	}

	/**
	 * P2P counts only when the type offers QR scanning; getSsl, getPortNeeded and
	 * computeDefaultPort all read this effective value.
	 */
	@Bindable
	public boolean getP2p()
	{
		return (p2p && getCanP2P());
	}

	@Bindable
	@NonNull
	public String getPass()
	{
		return pass;
	}

	@Bindable
	public int getPort()
	{
		return port;
	}

	/**
	 * getP2p already implies QR scanning, so the port is hidden only when P2P is active and the QR
	 * code port is zero or less.
	 */
	@Bindable
	public boolean getPortNeeded()
	{
		return !getCanP2P() || !getP2p() || (type.hasQRScanOption() && (type.getQRCodePort() > 0));
	}

	/**
	 * Only an aggregation exposes the list; the read-only view is created on the first request and
	 * reused after that.
	 */
	@Bindable
	@Nullable
	public ReadOnlyObservableList<ProfileSelection> getProfiles()
	{
		if (type == DeviceType.Aggregation)
		{
			if (profiles == null) profiles = CollectionsUtil.GetReadOnlyObservableList(profileSelections);
			return profiles;
		}

		return null;
	}

	/**
	 * SSL is in effect only without P2P and on a type that supports it.
	 */
	@Bindable
	public boolean getSsl()
	{
		return ssl && !getP2p() && getHasSsl();
	}

	@Bindable
	@NonNull
	public DeviceType getType()
	{
		return type;
	}

	@Bindable
	@NonNull
	public String getUid()
	{
		return uid;
	}

	@Bindable
	@NonNull
	public String getUser()
	{
		return user;
	}

	@Bindable
	@Nullable
	public UUID getUuid()
	{
		return uuid;
	}


	public void setAuto(boolean value)
	{
		if (value != auto)
		{
			auto = value;
			notifyPropertyChanged(BR.auto);
		}
	}

	public void setHost(@NonNull String value)
	{
		// Null from the binding becomes an empty string, and a notification is sent only on a real
		// change; the other string setters do the same.
		value = MiscUtil.GetValueOrDefault(value, "");
		if (!StringUtil.Equals(value, host))
		{
			host = value;
			notifyPropertyChanged(BR.host);
		}
	}

	public void setName(@NonNull String value)
	{
		value = MiscUtil.GetValueOrDefault(value, "");
		if (!StringUtil.Equals(value, name))
		{
			name = value;
			notifyPropertyChanged(BR.name);
		}
	}

	public void setP2p(boolean value)
	{
		if (value != p2p)
		{
			// Derived values are captured before the change, so only properties that really
			// changed are notified and the port override is judged against the old mode's default.
			boolean oldPortNeeded = getPortNeeded();
			Integer portOverride = getPortOverride();

			boolean hasP2P = getP2p();
			boolean hasSsl = getHasSsl();
			boolean useSSL = getSsl();
			this.p2p = value;

			// If the type cannot do P2P, the flag is stored without any notification.
			if (hasP2P != getP2p())
			{
				notifyPropertyChanged(BR.p2p);
				if (oldPortNeeded != getPortNeeded()) notifyPropertyChanged(BR.portNeeded);
				if (hasSsl != getHasSsl()) notifyPropertyChanged(BR.hasSsl);

				// Leaving P2P on an SSL-capable type forces the ssl flag on.
				if (getHasSsl())
				{
					if (!getSsl() && !getP2p())
						setSsl(true);
					else if (useSSL != getSsl())
						notifyPropertyChanged(BR.ssl);
				}

				// A port left at its default follows the new mode; a custom port is kept.
				if (portOverride == null) setPort(computeDefaultPort());
			}
		}
	}

	public void setPass(@NonNull String value)
	{
		value = MiscUtil.GetValueOrDefault(value, "");
		if (!StringUtil.Equals(value, pass))
		{
			pass = value;
			notifyPropertyChanged(BR.pass);
		}
	}

	public void setPort(int value)
	{
		if (value != this.port)
		{
			this.port = value;
			notifyPropertyChanged(BR.port);
		}
	}

	public void setSsl(boolean value)
	{
		if (value != this.ssl)
		{
		  // Captured before the flag changes, so a port that sat on the old default moves to the
		  // new one.
		  Integer portOverride = getPortOverride();

		  boolean oldSsl = getSsl();
		  this.ssl = value;
		  // Without SSL support, or with P2P active, the flag flips with no notification and the
		  // port stays.
		  if (getSsl() != oldSsl)
		  {
		    notifyPropertyChanged(BR.ssl);

		    if (portOverride == null) setPort(computeDefaultPort());
		  }
		}
	}

	public void setType(@NonNull DeviceType type)
	{
		// Null becomes Unknown.
		type = MiscUtil.GetValueOrDefault(type, DeviceType.Unknown);
		if (type != this.type)
		{
			// True when the list is hidden; it is compared after the switch so that profiles is
			// notified when an aggregation type is entered or left.
			boolean hasProfiles = (getProfiles() == null);
			boolean hasP2P = getP2p();
			boolean canP2P = getCanP2P();
			boolean oldPortNeeded = getPortNeeded();
			boolean hasSsl = getHasSsl();
			boolean useSSL = getSsl();
			Integer portOverride = getPortOverride();

			this.type = type;
			notifyPropertyChanged(BR.type);

			if (hasProfiles != (getProfiles() == null)) notifyPropertyChanged(BR.profiles);
			if (oldPortNeeded != getPortNeeded()) notifyPropertyChanged(BR.portNeeded);
			if (hasP2P != getP2p()) notifyPropertyChanged(BR.p2p);
			if (hasSsl != getHasSsl()) notifyPropertyChanged(BR.hasSsl);

			if (getHasSsl())
			{
				if (!getSsl() && !getP2p())
					setSsl(true);
				else if (useSSL != getSsl())
					notifyPropertyChanged(BR.ssl);
			}

			if (portOverride == null) setPort(computeDefaultPort());

      // A type that newly supports P2P switches P2P on, which in turn may adjust SSL and the port.
      if (canP2P != getCanP2P())
      {
        notifyPropertyChanged(BR.canP2P);
        if (getCanP2P()) setP2p(true);
      }
		}
	}

	public void setUid(@NonNull String value)
	{
		value = MiscUtil.GetValueOrDefault(value, "");
		if (!StringUtil.Equals(value, uid))
		{
			uid = value;
			notifyPropertyChanged(BR.uid);
		}
	}

	public void setUser(@NonNull String value)
	{
		value = MiscUtil.GetValueOrDefault(value, "");
		if (!StringUtil.Equals(value, user))
		{
			user = value;
			notifyPropertyChanged(BR.user);
		}
	}
}
