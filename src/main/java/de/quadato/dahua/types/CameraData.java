/*
 * Declares the accessors a serializable camera entry must supply, from channel and IP to stream
 * type and remote flag.
 */
package de.quadato.dahua.types;

import java.io.Serializable;

public interface CameraData extends Serializable {

	int channel();
	String ip();
	String controlId();
	int NET_STREAM_TYPE();
	int NET_LOGIC_CHN_TYPE();
	String deviceId();
	String name();
	String type();
	boolean isRemote();
}
