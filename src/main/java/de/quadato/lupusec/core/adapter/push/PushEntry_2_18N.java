/*
 * Holds one push target slot: regid, platform type, level, filter and profile index. The push URL
 * is derived from these fields. setRegid stores ";" as ":", and buildPushUrl turns ":" back into
 * ";" when it writes the URL. A regid parsed from a URL therefore produces the same URL again.
 */
package de.quadato.lupusec.core.adapter.push;

import androidx.annotation.NonNull;

import de.quadato.common.core.push.PushType;
import de.quadato.common.util.MiscUtil;

/**
 * Boundary class to hold key data
 *
 */
public class PushEntry_2_18N implements IPushEntry {

    public String url;
    public int pushLevel;
    public String filter;
    public String profileIndex;
    public PushType type;
    public String regid;
    public boolean appendText;

    /**
     * appendText starts true, and clear() resets it to true; a cleared entry given a regid later
     * builds its URL with "/TEXT".
     */
    public PushEntry_2_18N() {
        url = "";
        pushLevel = 0;
        filter = "";
        profileIndex = "";
        type = null;
        regid = "";
        appendText = true;
    }

    public final void buildPushUrl() {
        String url = "";
        if (regid.isEmpty() || type == null) {
            this.url = url;
            return;
        }
        switch (type) {
            case Android:
                url += "gcm://0@";
                break;
            case IOS:
                url += "apns://0@";
                break;
        }
        url += regid.replace(':', ';');
        if (appendText) {
            url += "/TEXT";
        }
        this.url = url;
    }

    @Override
    public void clear() {
        url = "";
        pushLevel = 0;
        filter = "";
        profileIndex = "";
        type = null;
        regid = "";
        appendText = true;
    }

    @Override
    public @NonNull String getPush_url() {
        // rebuilt from type and regid on every call
        buildPushUrl();
        return url;
    }

    @Override
    public @NonNull String getFilter() {
        return filter;
    }

    @Override
    public @NonNull String getProfileIndex() {
        return profileIndex;
    }

    @Override
    public int getPushLevel() {
        return pushLevel;
    }

    @Override
    public @NonNull String getRegid() {
        return regid;
    }

    @Override
    public PushType getType() {
        return type;
    }

    @Override
    public void setFilter(String filter) {
        this.filter = MiscUtil.GetValueOrDefault(filter, "");
    }

    @Override
    public void setProfileIndex(String profileIndex) {
        this.profileIndex = MiscUtil.GetValueOrDefault(profileIndex, "");
    }

    @Override
    public void setPushLevel(int level) {
        pushLevel = level;
    }

    /**
     * The value is kept only until the next getPush_url call, which rebuilds url from type and
     * regid.
     */
    @Override
    public void setPush_url(String url) {
        this.url = MiscUtil.GetValueOrDefault(url, "");
    }

    @Override
    public void setRegid(String regid) {
        // Null becomes "". Semicolons are stored as colons, so "ab;cd" is kept as "ab:cd".
        this.regid = MiscUtil.GetValueOrDefault(regid, "").replace(';', ':');
    }

    @Override
    public void setType(PushType type) {
        this.type = type;
    }

    @Override
    public @NonNull String toString() {
        // Prints the url field as last built or set, without rebuilding it.
        return "push_url= " + url + " | filter= " + filter + ("regid= " + regid);
    }
}
