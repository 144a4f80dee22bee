/*
 * Holds a header and value pair of strings, with null inputs stored as empty strings; a pair with
 * an empty header and a non-empty value counts as a title.
 */
package de.quadato.dahua.fragments.recorder.caps;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

class StringSet
{
    public String first;
    public String second;

    public StringSet()
    {
        first = "";
        second = "";
    }

    public StringSet(String first, String second) {
    	this.first = MiscUtil.GetValueOrDefault(first, "");
        this.second = MiscUtil.GetValueOrDefault(second, "");
    }

    /**
     * The single argument fills second and leaves first empty, so isTitle() is true for any
     * non-empty value.
     */
    public StringSet(String second) {
        this.first = "";
        this.second = MiscUtil.GetValueOrDefault(second, "");
    }

    public String getHeader() {
        return first;
    }

    public String getValue() {
        return second;
    }

    public boolean isTitle() {
    	// The no-argument constructor gives false here because both parts are empty, and any
    	// non-empty first part also gives false.
    	return StringUtil.IsNullOrEmpty(first) && !StringUtil.IsNullOrEmpty(second);
    }
}
