/*
 * Dahua discovery wizard page that appends each Dahua node's UID in brackets to the device type
 * text the base page shows.
 */
package de.quadato.dahua.fragments.ipc.wizard;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.wizard.WizardPageDiscoveryNode;
import de.quadato.dahua.discovery.DahuaDiscoveryNode;

@SuppressLint("ValidFragment")
public class WizardPageDiscoveryNodeDahua extends WizardPageDiscoveryNode
{
    public WizardPageDiscoveryNodeDahua()
    {
    }

    public static WizardPageDiscoveryNodeDahua newInstance()
    {
        return new WizardPageDiscoveryNodeDahua();
    }

    @NonNull
    @Override
    public String getDeviceType(@NonNull DiscoveryNode node)
    {
        if (node instanceof DahuaDiscoveryNode)
            return String.format("%s   [%s]", super.getDeviceType(node), ((DahuaDiscoveryNode)node).getUid());
        return super.getDeviceType(node);
    }
}
