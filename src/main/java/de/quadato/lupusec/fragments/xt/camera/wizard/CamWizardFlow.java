/*
 * Camera-wizard flow: it starts at page key CamWizardDiscovery and resolves each page key to a
 * fragment through ModuleLoader for the active device type.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import androidx.fragment.app.Fragment;

import de.quadato.common.ModuleLoader;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.wizard.WizardFlow;

class CamWizardFlow extends WizardFlow
{
	public CamWizardFlow()
	{
		super("CamWizardDiscovery");
	}
	
	@Override
	public Fragment getPageFragment(String pageKey)
	{
		return ModuleLoader.RetrieveFragment(ProfilesManager.GetDeviceType(), pageKey);
	}
}
