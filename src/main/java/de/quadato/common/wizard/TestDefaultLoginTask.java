/*
 * Base for a wizard task that tries a device's factory login. The constructor takes the profile
 * returned by UserProfile.Clone and sets its user and password to ConnectivityChecker's defaults
 * for its device type. The base doInBackground reports false.
 */
package de.quadato.common.wizard;

import de.quadato.common.types.profile.UserProfile;

public abstract class TestDefaultLoginTask extends WizardTask<Void>
{
    public final UserProfile profile;

    public UserProfile getProfile() { return profile; }

    public boolean devicePresent;
    public boolean lockedOut;

    public boolean isDevicePresent()
    {
        return devicePresent;
    }

    public boolean isLockedOut()
    {
        return lockedOut;
    }

    public TestDefaultLoginTask(final UserProfile profile, WizardTask.WizardTaskResultCallback resultCallback)
    {
        super(resultCallback);
        this.profile = UserProfile.Clone(profile);

        this.profile.setUser(ConnectivityChecker.GetDefaultUsername(this.profile.getDeviceType()));
        this.profile.setPass(ConnectivityChecker.GetDefaultPassword(this.profile.getDeviceType()));
    }

    @Override
    public Boolean doInBackground(Void... voids) { return false; }
}
