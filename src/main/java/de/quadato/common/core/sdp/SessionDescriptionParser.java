/*
 * Turns SDP text into a SessionDescription in one pass. Parse splits the text into lines, picks a
 * parser from the shared PIPELINE by the line's type letter or, for a= lines, by the attribute
 * name, and hands each parsed field to apply. apply places the field on the session or on the
 * media block opened by the latest m= line. That current block and the latest rtpmap live in the
 * SdpParsingInfo created for each call, so the order of the lines decides where each attribute
 * lands.
 */
package de.quadato.common.core.sdp;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.ConnectionModeAttribute;
import de.quadato.common.core.sdp.attributes.FormatParameterAttribute;
import de.quadato.common.core.sdp.attributes.MaxPacketTimeAttribute;
import de.quadato.common.core.sdp.attributes.PacketTimeAttribute;
import de.quadato.common.core.sdp.attributes.RtpMapAttribute;
import de.quadato.common.core.sdp.attributes.SsrcAttribute;
import de.quadato.common.core.sdp.attributes.dtls.FingerprintAttribute;
import de.quadato.common.core.sdp.attributes.dtls.SetupAttribute;
import de.quadato.common.core.sdp.attributes.fields.AttributeField;
import de.quadato.common.core.sdp.attributes.fields.ConnectionField;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;
import de.quadato.common.core.sdp.attributes.fields.OriginField;
import de.quadato.common.core.sdp.attributes.fields.SessionNameField;
import de.quadato.common.core.sdp.attributes.fields.TimingField;
import de.quadato.common.core.sdp.attributes.fields.VersionField;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceLiteAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceOptionsAttribute;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpAttribute;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpMuxAttribute;

/**
 * Reads SDP text line by line with the parsers of an SdpParserPipeline. Lines before the first
 * "m=" line belong to the session, the others to the media description above them. Lines and
 * attributes without a registered parser are skipped; a line that its parser rejects fails the
 * whole text with an SdpParseException that names the line.
 */
public class SessionDescriptionParser {

	/**
	 * One pipeline shared by every Parse call; the parsers registered in it decide which lines and
	 * attributes are read at all.
	 */
	public static final SdpParserPipeline PIPELINE = new SdpParserPipeline();

	@NonNull
	public static SessionDescription Parse(@NonNull String text) throws SdpParseException {
		SdpParsingInfo info = new SdpParsingInfo();
		// Accepts both CRLF and bare LF line ends; each piece is trimmed before the checks below.
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			// Skips blank lines and anything not shaped like "x=...", such as "v 0" or a single
			// letter, without raising an error.
			if (line.length() < 2 || line.charAt(1) != '=') {
				continue;
			}
			try {
				if (line.charAt(0) == AttributeField.FIELD_TYPE) {
					// The attribute name runs from after "a=" up to the first colon, or to the end
					// for flag attributes: "a=rtpmap:0 PCMU/8000" gives "rtpmap", "a=rtcp-mux"
					// gives "rtcp-mux".
					int end = line.indexOf(AttributeField.ATTRIBUTE_SEPARATOR);
					SdpParser<? extends AttributeField> parser = PIPELINE.getAttributeParser(line.substring(2, end < 0 ? line.length() : end));
					if (parser != null) {
						apply(info, parser.parse(line));
					}
				} else {
					SdpParser<? extends SdpField> parser = PIPELINE.getFieldParser(line.charAt(0));
					if (parser != null) {
						apply(info, parser.parse(line));
					}
				}
			} catch (SdpException e) {
				// The line number counts from 1 over the split lines, skipped ones included, so a
				// failure on the third line of the text reports 3; the column is always 0.
				throw new SdpParseException(i + 1, 0, e.getMessage(), e);
			}
		}
		return info.getSessionDescription();
	}

	/**
	 * Routes one field by its runtime type; the first matching branch wins, and a field whose type
	 * no branch names is dropped.
	 */
	static void apply(SdpParsingInfo info, SdpField field) {
		SessionDescription session = info.getSessionDescription();
		MediaDescriptionField media = info.getMediaDescriptionField();
		if (field instanceof VersionField) {
			session.setVersion((VersionField) field);
		} else if (field instanceof OriginField) {
			session.setOrigin((OriginField) field);
		} else if (field instanceof SessionNameField) {
			session.setSessionName((SessionNameField) field);
		} else if (field instanceof TimingField) {
			session.setTiming((TimingField) field);
		} else if (field instanceof ConnectionField) {
			// A c= line after an m= line belongs to that media block; before any m= line it
			// becomes the session connection.
			if (media != null) {
				media.setConnection((ConnectionField) field);
			} else {
				session.setConnection((ConnectionField) field);
			}
		} else if (field instanceof MediaDescriptionField) {
			// An m= line opens a new current block: later lines go to it until the next m= line,
			// and the remembered rtpmap is cleared so nothing carries over from the previous
			// block.
			media = (MediaDescriptionField) field;
			media.setSession(session);
			session.addMediaDescription(media);
			info.setMediaDescriptionField(media);
			info.setRtpMapAttribute(null);
		} else if (field instanceof IceLiteAttribute) {
			// ice-lite and ice-options always go to the session, even when they appear inside a
			// media block.
			session.setIceLite((IceLiteAttribute) field);
		} else if (field instanceof IceOptionsAttribute) {
			session.setIceOptions((IceOptionsAttribute) field);
		} else if (field instanceof IceUfragAttribute) {
			// Each of these attributes goes to the current media block if there is one, else to
			// the session; a repeat in the same scope replaces the earlier value.
			if (media != null) {
				media.setIceUfrag((IceUfragAttribute) field);
			} else {
				session.setIceUfrag((IceUfragAttribute) field);
			}
		} else if (field instanceof IcePwdAttribute) {
			if (media != null) {
				media.setIcePwd((IcePwdAttribute) field);
			} else {
				session.setIcePwd((IcePwdAttribute) field);
			}
		} else if (field instanceof SetupAttribute) {
			if (media != null) {
				media.setSetup((SetupAttribute) field);
			} else {
				session.setSetup((SetupAttribute) field);
			}
		} else if (field instanceof FingerprintAttribute) {
			if (media != null) {
				media.setFingerprint((FingerprintAttribute) field);
			} else {
				session.setFingerprint((FingerprintAttribute) field);
			}
		} else if (field instanceof ConnectionModeAttribute) {
			if (media != null) {
				media.setConnectionMode((ConnectionModeAttribute) field);
			} else {
				session.setConnectionMode((ConnectionModeAttribute) field);
			}
		} else if (media != null) {
			// the remaining attributes exist only inside a media description
			if (field instanceof CandidateAttribute) {
				// Candidates, like ssrc lines, are collected in arrival order; any attribute of
				// this group that comes before the first m= line falls through and is dropped.
				media.addCandidate((CandidateAttribute) field);
			} else if (field instanceof RtpMapAttribute) {
				media.addRtpMap((RtpMapAttribute) field);
				// Remembered until the next m= line resets it.
				info.setRtpMapAttribute((RtpMapAttribute) field);
			} else if (field instanceof FormatParameterAttribute) {
				// The fmtp attaches to the rtpmap already added for the same payload type, so an
				// fmtp line that comes before its rtpmap line is lost.
				media.setFormatParameters((FormatParameterAttribute) field);
			} else if (field instanceof MaxPacketTimeAttribute) {
				// MaxPacketTimeAttribute extends PacketTimeAttribute, so this branch must stay
				// before the ptime branch; swapped, every maxptime would be stored as ptime.
				media.setMaxptime((MaxPacketTimeAttribute) field);
			} else if (field instanceof PacketTimeAttribute) {
				media.setPtime((PacketTimeAttribute) field);
			} else if (field instanceof RtcpAttribute) {
				media.setRtcp((RtcpAttribute) field);
			} else if (field instanceof RtcpMuxAttribute) {
				media.setRtcpMux((RtcpMuxAttribute) field);
			} else if (field instanceof SsrcAttribute) {
				media.addSsrc((SsrcAttribute) field);
			}
		}
	}
}
