package de.quadato.lupusec.core.adapter.state;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

/** All additional features to the StateAdapter_2_18N come from the added notifications **/
@MinimumXT2Firmware(value = "0.0.3.5A")
@MinimumXT3Firmware(value = "0.1.3.5A")
@Keep
public class StateAdapter_3_5A extends StateAdapter_2_18N implements IStateAdapter_3_5A
{
    /**
     * Subscribes to pushed panel conditions, with notifications off until data has been loaded
     * once.
     */
    public StateAdapter_3_5A()
    {
        addNotifyGroup("action/panelCondGet");
        setNotifying(false);
    }

    private boolean notRegistered = true;

    @Override
    public void onPostProcessData(boolean success)
    {
        if (success)
        {
            // Notifying is switched on after the first successful processing only. Later results
            // never toggle it, and failures leave it off.
            if (notRegistered)
            {
                notRegistered = false; // Do it only once after first data was processed
                setNotifying(true);
            }
        }
        super.onPostProcessData(success);
    }

    @Nullable
    @Override
    public Boolean processNotifyData(JSONObject obj)
    {
        changed = false; // This is important, otherwise OnDataChanged is also dispatched
        return processData(obj);
    }
}
