/*
 * Accepts files for a listing by three checks in order: hidden state, a directories-only mode, and
 * a case-insensitive extension match against a list. Directories pass the extension check.
 */
package de.quadato.common.dialogs.internals;

import java.io.File;
import java.io.FileFilter;

public class ExtFileFilter implements FileFilter {

    public String[] extensions;
    public boolean includeHidden;
    public boolean directoriesOnly;

    /**
     * With an empty extension list, non-hidden directories pass and every plain file fails,
     * because the loop finds no match.
     */
    public ExtFileFilter() {
        this(false, false, new String[0]);
    }

    public ExtFileFilter(String... extensions) {
        this(false, false, extensions);
    }

    public ExtFileFilter(boolean directoriesOnly, boolean includeHidden, String... extensions) {
        this.includeHidden = includeHidden;
        this.directoriesOnly = directoriesOnly;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File pathname) {
        if (!includeHidden && pathname.isHidden())
            return false;

        if (directoriesOnly && !pathname.isDirectory()) {
            return false;
        }

        // A null list, unlike an empty one, accepts every file that passed the checks above.
        if(this.extensions == null){
            return true;
        }

        if (pathname.isDirectory())
            return true;
        String ext = FileUtil.getExtensionWithoutDot(pathname);
        for (String s : extensions) {
            if (ext.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
