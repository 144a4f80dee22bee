/*
 * Holds the state shared while a session description is built. The session description is created
 * with the holder, is final, and is never null. The current media description and rtpmap attribute
 * start as null and are replaced through the setters as each media section is built.
 */
package de.quadato.common.core.sdp;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.RtpMapAttribute;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;

class SdpParsingInfo {
	
	public final SessionDescription sessionDescription;
	
	public MediaDescriptionField mediaDescriptionField;
	public RtpMapAttribute rtpMapAttribute;

	public SdpParsingInfo() {
		sessionDescription = new SessionDescription();
	}

	public RtpMapAttribute getRtpMapAttribute() {
		return rtpMapAttribute;
	}

	public MediaDescriptionField getMediaDescriptionField() {
		return mediaDescriptionField;
	}
			
	@NonNull
	public SessionDescription getSessionDescription() {
		return sessionDescription;
	}

	public void setRtpMapAttribute(RtpMapAttribute rtpMapAttribute) {
		this.rtpMapAttribute = rtpMapAttribute;
	}
	
	public void setMediaDescriptionField(MediaDescriptionField mediaDescriptionField) {
		this.mediaDescriptionField = mediaDescriptionField;
	}

}
