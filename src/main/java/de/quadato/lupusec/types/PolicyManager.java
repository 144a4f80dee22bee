/*
 * Compares the current profile's policy level against a required threshold. When the level is too
 * low, it posts an error toast on the default EventBus and returns false.
 */
package de.quadato.lupusec.types;

import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import org.greenrobot.eventbus.EventBus;

public class PolicyManager {

    public static final String POLICY_ERROR = "{WEB_ERR_FORBIDDEN}";

    /**
     * A null threshold means there is no requirement, so it passes without reading the profile;
     * e.g. level 1 against threshold 2 shows the error and returns false.
     */
    public static boolean CheckPolicy(Integer threshold) {
        if (threshold == null)
            return true;

        boolean hasError = ProfilesManager.GetPolicy() < threshold;
        if (hasError)
            ShowError();

        return !hasError;
    }

    public static boolean CheckPolicy(XTPolicy threshold) {
        boolean hasError = ProfilesManager.GetPolicy() < threshold.getValue();
        if (hasError)
            ShowError();

        return !hasError;
    }

    public static void ShowError() {
        EventBus.getDefault().post(ToastEvent.CreateError(LanguageAdapter.Parse(POLICY_ERROR)));
    }
}
