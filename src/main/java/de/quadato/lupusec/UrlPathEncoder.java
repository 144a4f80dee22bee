package de.quadato.lupusec;

import android.net.Uri;

import androidx.annotation.Nullable;

import de.quadato.common.types.cache.Cache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlPathEncoder {

    @Nullable
    public static String encodePath(final Cache instance, final String input) {
        try {
            Uri url = Uri.parse(input);
            return URLEncoder.encode(url.getPath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
