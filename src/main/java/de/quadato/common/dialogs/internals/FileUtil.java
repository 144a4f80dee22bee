package de.quadato.common.dialogs.internals;

import androidx.annotation.NonNull;

import java.io.File;

public final class FileUtil {

    /**
     * The part of the name after its last dot, e.g. "a.b.TXT" gives "TXT"; "" without a dot.
     */
    @NonNull
    public static String getExtensionWithoutDot(@NonNull File file) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
