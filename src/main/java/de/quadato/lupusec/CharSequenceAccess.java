/*
 * Reads characters, the length and ranges of a Smack DefaultCharSequence by converting it to a
 * String on every call and delegating to String.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.util.DefaultCharSequence;

public final class CharSequenceAccess
{
    public static char charAtOf(DefaultCharSequence value, int index)
    {
        // Index bounds follow String rules, so an out-of-range index throws
        // StringIndexOutOfBoundsException.
        return value.toString().charAt(index);
    }

    public static int lengthOf(DefaultCharSequence value)
    {
        return value.toString().length();
    }

    public static CharSequence subSequenceOf(DefaultCharSequence value, int startIndex, int endIndex)
    {
        return value.toString().subSequence(startIndex, endIndex);
    }
}
