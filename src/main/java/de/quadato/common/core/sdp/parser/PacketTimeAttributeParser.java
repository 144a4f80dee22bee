/*
 * Reads the packet time in milliseconds from a ptime line. The line is validated by the regex
 * before the number is parsed.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.PacketTimeAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=ptime:ms".
 */
public class PacketTimeAttributeParser implements SdpParser<PacketTimeAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=ptime:\\d+$");

	@Override
	public boolean canParse(String line) {
		// Requires only digits after the colon, so "a=ptime:20.5" is rejected.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public PacketTimeAttribute parse(String line) throws SdpException {
		PacketTimeAttribute field = new PacketTimeAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(PacketTimeAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "a=ptime:20" stores 20. An over-long digit string passes the regex, but
			// parseInt throws, and the catch reports it as an SdpException.
			field.setTime(Integer.parseInt(line.trim().substring("a=ptime:".length())));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
