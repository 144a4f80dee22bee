package de.quadato.common.types.cache;

import androidx.annotation.Nullable;

public interface Cache {
    /**
     * Maps a url to the name it is stored under; null means no name can be made.
     */
    @Nullable
    String GetUniqueId(String url);
}
