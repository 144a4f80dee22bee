/*
 * Holds a parsed stream URL as options. The channel is read from the URL's cam query parameter,
 * and getUrl turns the Uri back into a string.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.web.Uri;
import de.quadato.common.util.StringUtil;

import java.net.MalformedURLException;

class MjpgOptionsImplementation implements MjpgOptions {

    public final Uri uri;

    public MjpgOptionsImplementation(Uri uri) {
        this.uri = uri;
    }

    @Override
    @Nullable
    @IntRange(from = 1, to = 8)
    public Integer getChannel() {
        // A missing or unparsable cam value falls back to -1 and is returned as null; cam=3 gives
        // 3.
        int channel = StringUtil.TryParse(uri.getParameters().get("cam"), -1);
        return channel == -1 ? null : channel;
    }

    @NonNull
    public static MjpgOptions parse(String url) throws IllegalArgumentException, MalformedURLException {
        return new MjpgOptionsImplementation(Uri.Parse(url));
    }

    @Override
    @NonNull
    public String getUrl() {
        return uri.toString();
    }
}
