/*
 * Waiting dialog for an XT reboot. onBegin stops the sensor data provider if one exists and shows
 * the rebooting text, onShowEnd shows the finished text, and onExit restarts the provider. The
 * constructor passes 100 * 1000 as a long to WaitingDialogFragment.
 */
package de.quadato.lupusec.dialogs;

import de.quadato.common.Strings;
import de.quadato.common.dialogs.WaitingDialogFragment;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

public class XTRebootDialog extends WaitingDialogFragment {
    public XTRebootDialog() {
        super(  100 * 1000L);
    }

    @Override
    public void onBegin() {
        SensorDataProvider provider = SensorDataProvider.GetInstance();
        if (provider != null)
            provider.stop();

        MiscUtil.UpdateText(this.txtloadingState, Strings.Get(R.string.xt_rebooting));
    }

    @Override
    public void onShowEnd() {
        MiscUtil.UpdateText(this.txtloadingState, Strings.Get(R.string.xt_reboot_finished));
    }

    @Override
    public void onExit() {
        SensorDataProvider.Restart();
    }
}
