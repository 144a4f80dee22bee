/*
 * Adds a ChannelKey and a relayed flag to URL-backed options, with the channel index kept in the
 * URL's cam parameter. create rejects null arguments before constructing.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import de.quadato.common.p2p.ChannelKey;
import de.quadato.common.util.StringUtil;

import java.net.MalformedURLException;

public class P2PMjpgOptionsImplementation extends MjpgOptionsImplementation implements P2PMjpgOptions {

    public final ChannelKey channelKey;
    public final boolean relayed;

    public P2PMjpgOptionsImplementation(MjpgOptions options, ChannelKey channelKey, boolean relayed) throws MalformedURLException {
        // Shares the Uri object of an existing MjpgOptionsImplementation, so setChannelIndex also
        // changes that object's URL. Other MjpgOptions are reparsed from getUrl().
        super(((options instanceof MjpgOptionsImplementation) ? ((MjpgOptionsImplementation) options) : (MjpgOptionsImplementation) MjpgOptionsImplementation.parse(options.getUrl())).uri);
        this.channelKey = channelKey;
        this.relayed = relayed;
    }

    @NonNull
    public static P2PMjpgOptions create(MjpgOptions options, ChannelKey channelKey, boolean relayed) throws MalformedURLException {
        if (options == null) {
            throw  new IllegalArgumentException("options is null");
        }
        if (channelKey == null) {
            throw  new IllegalArgumentException("key is null");
        }

        return new P2PMjpgOptionsImplementation(options, channelKey, relayed);
    }

    @Override
    public void setChannelIndex(@IntRange(from = 1, to= 8) int index) {
        // Rewrites cam only when it differs, removing the old entry before adding the new one; for
        // example, index 5 turns cam=2 into cam=5.
        if (!StringUtil.Equals(uri.getParameters().get("cam"), String.valueOf(index))) {
            uri.getParameters().remove("cam");
            uri.getParameters().add("cam", String.valueOf(index));
        }
    }

    @Override
    @NonNull
    public ChannelKey getChannelKey() {
        return channelKey;
    }

    @Override
    public boolean isRelayed() {
        return  relayed;
    }
}
