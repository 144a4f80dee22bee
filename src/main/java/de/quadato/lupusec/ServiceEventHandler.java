/*
 * Declares two callbacks: a configuration change with the new configuration, and a destroyed
 * notification.
 */
package de.quadato.lupusec;

import android.content.res.Configuration;

public interface ServiceEventHandler {
    void onConfigurationChanged(Configuration newConfig);

    void onDestroyed();
}
