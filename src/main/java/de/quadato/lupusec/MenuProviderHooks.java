/*
 * Static menu hooks taking a MenuProvider and a Menu; both bodies are empty and leave the menu
 * unchanged.
 */
package de.quadato.lupusec;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class MenuProviderHooks {

    public static void prepareMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }

    public static void createMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }
}
