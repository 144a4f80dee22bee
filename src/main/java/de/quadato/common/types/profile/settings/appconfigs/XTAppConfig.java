/*
 * Holds a separate set of app settings, not derived from the IPC settings, with lock-portrait,
 * auto-delete-messages, show-tutorial and sensor sort mode, each under its own key. The
 * constructor writes all four so the getters find stored values.
 */
package de.quadato.common.types.profile.settings.appconfigs;

import de.quadato.common.types.SensorSortMode;
import de.quadato.common.types.profile.settings.AppConfig;
import de.quadato.common.util.MiscUtil;

import java.util.UUID;

public class XTAppConfig extends AppConfig
{
    public XTAppConfig(UUID conId)
    {
        super(conId);
        this.setLockPortrait(false);
        this.setAutoDeleteMessages(true);
        this.setShowTutorial(true);
        this.setSortMode(SensorSortMode.Smart);
    }

    public boolean getAutoDeleteMessages()
    {
        return this.getValue("AutoDeleteMessages");
    }

    public boolean getLockPortrait()
    {
        return this.getValue("LockPortrait");
    }

    public boolean getShowTutorial()
    {
        return MiscUtil.GetValueOrDefault(this.getValue("ShowTutorial"), Boolean.FALSE);
    }

    public SensorSortMode getSortMode()
    {
        return SensorSortMode.Parse(this.getValue("SortMode"));
    }

    public void setAutoDeleteMessages(boolean autoDeleteMessages)
    {
        this.setValue("AutoDeleteMessages", autoDeleteMessages);
    }

    public void setLockPortrait(boolean lockPortrait)
    {
        this.setValue("LockPortrait", lockPortrait);
    }

    public void setShowTutorial(boolean showTutorial)
    {
        this.setValue("ShowTutorial", showTutorial);
    }

    public void setSortMode(SensorSortMode newValue)
    {
        // The mode is stored as its toString text and getSortMode turns it back with
        // SensorSortMode.Parse, so both must agree on the text form; a null argument goes through
        // MiscUtil.GetValueOrDefault with Smart first.
        this.setValue("SortMode", MiscUtil.GetValueOrDefault(newValue, SensorSortMode.Smart).toString());
    }
}
