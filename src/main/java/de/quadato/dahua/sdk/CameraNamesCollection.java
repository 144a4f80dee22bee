/*
 * Maps integer keys to camera name strings in insertion order, and clone copies every entry into a
 * new CameraNamesCollection.
 */
package de.quadato.dahua.sdk;

import java.util.LinkedHashMap;

public class CameraNamesCollection extends LinkedHashMap<Integer, String>
{
    @Override
    public Object clone()
    {
        final LinkedHashMap<Integer, String> result = new CameraNamesCollection();

        for (int key : keySet().toArray(new Integer[0]))
            result.put(key, get(key));

        return result;
    }
}
