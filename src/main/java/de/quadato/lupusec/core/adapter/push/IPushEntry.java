package de.quadato.lupusec.core.adapter.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.push.PushType;

public interface IPushEntry {
    void clear();

    @NonNull String getFilter();

    /**
     * Held as a string; the adapter parses it as an int when comparing.
     */
    @NonNull String getProfileIndex();

    int getPushLevel();

    /**
     * The URL encodes type and registration id; see PushEntry_2_18N.buildPushUrl.
     */
    @NonNull String getPush_url();

    @NonNull String getRegid();

    /**
     * @return the type of the push connection (e.g. Android/IOS), or null if none has been set
     */
    @Nullable PushType getType();

    void setFilter(String filter);

    void setProfileIndex(String index);

    void setPushLevel(int level);

    void setPush_url(String url);

    void setRegid(String regid);

    void setType(PushType type);
}
