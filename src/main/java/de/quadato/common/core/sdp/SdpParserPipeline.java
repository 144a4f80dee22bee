package de.quadato.common.core.sdp;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;
import de.quadato.common.core.sdp.parser.ConnectionModeAttributeParser;
import de.quadato.common.core.sdp.parser.FormatParameterAttributeParser;
import de.quadato.common.core.sdp.parser.MaxPacketTimeAttributeParser;
import de.quadato.common.core.sdp.parser.PacketTimeAttributeParser;
import de.quadato.common.core.sdp.parser.RtpMapAttributeParser;
import de.quadato.common.core.sdp.parser.SsrcAttributeParser;
import de.quadato.common.core.sdp.parser.dtls.FingerprintAttributeParser;
import de.quadato.common.core.sdp.parser.dtls.SetupAttributeParser;
import de.quadato.common.core.sdp.parser.fields.ConnectionFieldParser;
import de.quadato.common.core.sdp.parser.fields.MediaDescriptionFieldParser;
import de.quadato.common.core.sdp.parser.fields.OriginFieldParser;
import de.quadato.common.core.sdp.parser.fields.SessionNameFieldParser;
import de.quadato.common.core.sdp.parser.fields.TimingFieldParser;
import de.quadato.common.core.sdp.parser.fields.VersionFieldParser;
import de.quadato.common.core.sdp.parser.ice.CandidateAttributeParser;
import de.quadato.common.core.sdp.parser.ice.IceLiteAttributeParser;
import de.quadato.common.core.sdp.parser.ice.IceOptionsAttributeParser;
import de.quadato.common.core.sdp.parser.ice.IcePwdAttributeParser;
import de.quadato.common.core.sdp.parser.ice.IceUfragAttributeParser;
import de.quadato.common.core.sdp.parser.rtcp.RtcpAttributeParser;
import de.quadato.common.core.sdp.parser.rtcp.RtcpMuxAttributeParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of SDP parsers. Field parsers are keyed by the type character before '=', and attribute
 * parsers by attribute name, such as "rtpmap" in "a=rtpmap:...".
 */
public class SdpParserPipeline {
	
	/**
	 * The initial capacity of 6 matches the six default field parsers registered in the
	 * constructor.
	 */
	public final Map<Character, SdpParser<? extends SdpField>> fieldParsers = new HashMap<>(
			6);

	public final Map<String, SdpParser<? extends AttributeField>> attributeParsers = new HashMap<>(
			17);

	/**
	 * Registers the default parsers. Each key maps to one parser, and registering the same key
	 * again replaces the earlier one.
	 */
	public SdpParserPipeline() {
		fieldParsers.put('v', new VersionFieldParser());
		fieldParsers.put('o', new OriginFieldParser());
		fieldParsers.put('s', new SessionNameFieldParser());
		fieldParsers.put('t', new TimingFieldParser());
		fieldParsers.put('c', new ConnectionFieldParser());
		fieldParsers.put('m', new MediaDescriptionFieldParser());

		// The four direction attributes share this one instance, so it must keep no per-attribute
		// state between calls.
		final ConnectionModeAttributeParser connectionModesAttributeParser = new ConnectionModeAttributeParser();
		attributeParsers.put("sendonly", connectionModesAttributeParser);
		attributeParsers.put("recvonly", connectionModesAttributeParser);
		attributeParsers.put("sendrecv", connectionModesAttributeParser);
		attributeParsers.put("inactive", connectionModesAttributeParser);
		
		attributeParsers.put("ptime", new PacketTimeAttributeParser());
		attributeParsers.put("maxptime", new MaxPacketTimeAttributeParser());
		attributeParsers.put("rtpmap", new RtpMapAttributeParser());
		attributeParsers.put("fmtp", new FormatParameterAttributeParser());
		attributeParsers.put("rtcp", new RtcpAttributeParser());
		attributeParsers.put("rtcp-mux", new RtcpMuxAttributeParser());
		attributeParsers.put("ssrc", new SsrcAttributeParser());
		
		// ICE and DTLS attributes
		attributeParsers.put("ice-lite", new IceLiteAttributeParser());
		attributeParsers.put("ice-options", new IceOptionsAttributeParser());
		attributeParsers.put("ice-pwd", new IcePwdAttributeParser());
		attributeParsers.put("ice-ufrag", new IceUfragAttributeParser());
		attributeParsers.put("candidate", new CandidateAttributeParser());
		attributeParsers.put("setup", new SetupAttributeParser());
		attributeParsers.put("fingerprint", new FingerprintAttributeParser());
	}

	/**
	 * Adds an attribute parser to the pipeline.
	 * 
	 * @param attribute
	 *            e.g. 'recvonly'
	 * @param attributeParser
	 *            the parser
	 */
	public void addAttributeParser(
			String attribute,
			SdpParser<? extends AttributeField> attributeParser) {
		// Writes lock on the map object itself. Other code touching the map must lock on the same
		// object to be serialized with these writes. Any parser already under this name is
		// replaced.
		synchronized (attributeParsers) {
			attributeParsers.put(attribute, attributeParser);
		}
	}

	/**
	 * Registers a parser for a specific field type given as a character.
	 * 
	 * @param fieldType
	 *            the field type e.g. 'v'
	 * @param fieldParser
	 *            the parser
	 */
	public void addFieldParser(char fieldType, SdpParser<? extends SdpField> fieldParser) {
		// Same locking as addAttributeParser. An existing parser for this character is replaced.
		synchronized (fieldParsers) {
			fieldParsers.put(fieldType,fieldParser);
		}
	}

	/**
	 * Removes all registered attribute parsers.
	 */
	public void removeAllAttributeParsers() {
		// Afterwards the pipeline has no attribute parsers at all, including the defaults, until
		// new ones are added.
		synchronized (attributeParsers) {
			attributeParsers.clear();
		}
	}

	/**
	 * Removes all registered field parsers.
	 */
	public void removeAllFieldParsers() {
		synchronized (fieldParsers) {
			fieldParsers.clear();
		}
	}

	/**
	 * Remove a registered attribute parser.
	 * 
	 * @param attribute
	 *            the attribute field e.g. 'recvonly'
	 */
	public void removeAttributeParser(String attribute) {
		synchronized (attributeParsers) {
			attributeParsers.remove(attribute);
		}
	}

	/**
	 * Remove a registered field parser.
	 * 
	 * @param fieldType
	 *            the field type e.g. 'v'
	 */
	public void removeFieldParser(char fieldType) {
		// Removing a character that has no parser is a no-op.
		synchronized (fieldParsers) {
			fieldParsers.remove(fieldType);
		}
	}

	/**
	 * Returns the registered field parser for a specific field type e.g 'v'.
	 * 
	 * @param fieldType
	 *            the field type e.g. 'v'
	 * @return the field parser or {@code null} if none is registered
	 */
	public SdpParser<? extends SdpField> getFieldParser(char fieldType) {
		// No lock is taken here. Returns null for an unregistered character.
		return fieldParsers.get(fieldType);
	}

	/**
	 * Returns the registered attribute parser for a specific attribute field
	 * e.g. 'rtcp'.
	 * 
	 * @param attribute
	 *            the attribute field e.g. 'recvonly'
	 * @return the attribute parser or {@code null} if none is registered
	 */
	public SdpParser<? extends AttributeField> getAttributeParser(String attribute) {
		// Lookup is by exact, case-sensitive name. Returns null when none is registered.
		return attributeParsers.get(attribute);
	}
}
