/*
 * Reads an SDP rtcp attribute line into an RtcpAttribute: always the port, and the network type,
 * address type and address only when all three follow.
 */
package de.quadato.common.core.sdp.parser.rtcp;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=rtcp:port [nettype addrtype address]".
 */
public class RtcpAttributeParser implements SdpParser<RtcpAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=rtcp:\\d+( \\S+ \\S+ \\S+)?$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public RtcpAttribute parse(String line) throws SdpException {
		RtcpAttribute field = new RtcpAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(RtcpAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			String[] values = line.trim().substring("a=rtcp:".length()).split(" ");
			// The pattern's \d+ allows any length, so a port beyond int range throws
			// NumberFormatException, which is rewrapped below as SdpException.
			field.setPort(Integer.parseInt(values[0]));
			if (values.length == 4) {
				field.setNetworkType(values[1]);
				field.setAddressType(values[2]);
				field.setAddress(values[3]);
			}
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
