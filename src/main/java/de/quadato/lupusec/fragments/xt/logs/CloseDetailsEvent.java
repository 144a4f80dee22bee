/*
 * Empty event whose type alone is the message; @Keep stops shrinking from removing it.
 */
package de.quadato.lupusec.fragments.xt.logs;

import androidx.annotation.Keep;

@Keep
class CloseDetailsEvent {
    public CloseDetailsEvent()
    {
    }
}
