/*
 * Recognizes the SDP rtcp-mux flag line; the attribute carries no value, so parsing only confirms
 * the line matches and returns a fresh RtcpMuxAttribute.
 */
package de.quadato.common.core.sdp.parser.rtcp;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpMuxAttribute;

import java.util.regex.Pattern;

/**
 * Parses the flag "a=rtcp-mux".
 */
public class RtcpMuxAttributeParser implements SdpParser<RtcpMuxAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=rtcp-mux$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public RtcpMuxAttribute parse(String line) throws SdpException {
		RtcpMuxAttribute field = new RtcpMuxAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(RtcpMuxAttribute field, String line) throws SdpException {
		// Validation is all there is to do: a matching line leaves the given attribute unchanged,
		// and a null or non-matching one throws.
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
	}
}
