/*
 * In beta builds only, starts an SDK found through reflection, passing a token read from string
 * resources. A build without that library still compiles, and at runtime a missing class is only
 * logged.
 */
package de.quadato.lupusec;

import android.content.Context;

import androidx.annotation.NonNull;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.util.MiscUtil;

final class TestFairyInstaller {
    public static void installTestFairy(@NonNull Context context) {
        if (ReleaseConfig.BETA) {
            try {
                String token = context.getResources().getString(R.string.testfairy);
                // Loading the class by name avoids a compile-time dependency; if it is absent, the
                // exception is printed and startup continues.
                Class classRef = Class.forName("com.testfairy.TestFairy");
                // Invokes the static begin(Context, String) through MiscUtil.TryInvoke, with the
                // arguments in that same order.
                MiscUtil.TryInvoke(classRef, "begin", new Class<?>[]{
                                Context.class,
                                String.class},
                        new Object[]{context, token});
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
