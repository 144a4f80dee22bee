/*
 * Defines the two light modes and gives each a localized label through toString, so the mode
 * spinner shows translated text.
 */
package de.quadato.dahua.fragments.ipc.motiondetection;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.dahua.R;

enum LightMode {
    On,
    Blinking;

    @NonNull
    @Override
    public String toString() {
        switch (this) {
            case Blinking:
                return Strings.Get(R.string.light_mode_blinking);
            case On:
                return Strings.Get(R.string.light_mode_on);
            default:
                return super.toString();
        }
    }
}
