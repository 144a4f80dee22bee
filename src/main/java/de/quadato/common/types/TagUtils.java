/*
 * Static helpers that attach one arbitrary tag object to a Taggable, read it back with or without
 * a fallback, and write every stored pair to the debug log. Every method goes through
 * TagStorage.getInstance(), so a tag set by one caller is visible to all others.
 */
package de.quadato.common.types;

import androidx.annotation.Nullable;

import de.quadato.common.core.log.Log;

import java.util.Map;
import java.util.Set;

public final class TagUtils {

    public static void logTags() {
        Set<? extends Map.Entry<Object, Object>> tagEntries = TagStorage.getInstance().entries();
        Log.d(Taggable.class.getSimpleName(), "Taggable contains %d entries:", tagEntries.size());
        for (Map.Entry<Object, Object> entry : TagStorage.getInstance().entries()) {
            Log.d(Taggable.class.getSimpleName(), "%s: %s", String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    @Nullable
    public static Object getTag(Taggable taggable) {
        return TagStorage.getInstance().get(taggable);
    }

    @Nullable
    public static Object getTag(Taggable taggable, @Nullable Object tag) {
        return TagStorage.getInstance().getOrDefault(taggable, tag);
    }

    /**
     * A null tag takes the remove path rather than put, so null is never stored as a tag.
     */
    @Nullable
    public static Object getOrPutTag(Taggable taggable, @Nullable Object tag) {
        if (tag == null) {
            return TagStorage.getInstance().remove(taggable);
        } else {
            return TagStorage.getInstance().put(taggable, tag);
        }
    }
}
