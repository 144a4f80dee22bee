/*
 * Accepts files for a listing by hidden state, a directories-only mode, and a full-name regular
 * expression match. Directories skip the pattern check. The String constructors compile the
 * pattern, case-insensitively unless flags are given. A null pattern accepts everything that
 * passes the first two checks.
 */
package de.quadato.common.dialogs.internals;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter {
    public Pattern pattern;
    public boolean includeHidden;
    public boolean directoriesOnly;

    public RegexFileFilter() {
        // The cast selects the Pattern overload, leaving the pattern null so all non-hidden
        // entries pass.
        this((Pattern)null);
    }

    public RegexFileFilter(Pattern pattern) {
        this(false, false, pattern);
    }

    public RegexFileFilter(boolean directoriesOnly, boolean includeHidden, String pattern) {
        this.includeHidden = includeHidden;
        this.directoriesOnly = directoriesOnly;
        // Only this String constructor adds CASE_INSENSITIVE. The flags overload uses exactly the
        // flags passed.
        this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    public RegexFileFilter(boolean directoriesOnly, boolean includeHidden, String pattern, int patternFlags) {
        this.includeHidden = includeHidden;
        this.directoriesOnly = directoriesOnly;
        this.pattern = Pattern.compile(pattern, patternFlags);
    }

    public RegexFileFilter(boolean directoriesOnly, boolean includeHidden, Pattern pattern) {
        this.includeHidden = includeHidden;
        this.directoriesOnly = directoriesOnly;
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File pathname) {
        if (!includeHidden && pathname.isHidden())
            return false;

        if (directoriesOnly && !pathname.isDirectory()) {
            return false;
        }

        if(this.pattern == null){
            return true;
        }

        if (pathname.isDirectory())
            return true;
        String name = pathname.getName();
        // matches() requires the whole file name to fit the pattern. For example, "txt" would not
        // accept "a.txt", but ".*\.txt" would.
        return pattern.matcher(name).matches();
    }
}
