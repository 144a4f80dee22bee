/*
 * Links a channel key to its connection, matches channel numbers and says whether removal must
 * close asynchronously.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.threading.ICancelableToken;

interface IceConnector extends IceChild, ChannelKeyOwner, CipherProvider, ICancelableToken {

    @NonNull
    IceConnection getConnection();

    boolean matchesChannel(final int channel);

    boolean requiresAsyncClose();

}
