package de.quadato.common.types;

import androidx.annotation.Keep;

/**
 * This interface is used by different shrinkers/optimizers (proguard, r8) as hint to leave this class/interface untouched
 */
@Keep
public interface LauncherActivity {
}
