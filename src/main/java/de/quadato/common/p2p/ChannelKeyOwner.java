/*
 * Lets an object expose the non-null channel key that identifies its channel.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

interface ChannelKeyOwner {
	@NonNull ChannelKey getKey();
}
