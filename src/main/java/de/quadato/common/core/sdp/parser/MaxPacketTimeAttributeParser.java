/*
 * Reads the maximum packet time in milliseconds from a maxptime line. The line is validated by the
 * regex before the number is parsed.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.MaxPacketTimeAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=maxptime:ms".
 */
public class MaxPacketTimeAttributeParser implements SdpParser<MaxPacketTimeAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=maxptime:\\d+$");

	@Override
	public boolean canParse(String line) {
		// Requires only digits after the colon, so signs, units and decimals are rejected.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public MaxPacketTimeAttribute parse(String line) throws SdpException {
		MaxPacketTimeAttribute field = new MaxPacketTimeAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(MaxPacketTimeAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "a=maxptime:120" stores 120. A digit string too large for an int still
			// matches the regex, but parseInt throws, and the catch below turns that into an
			// SdpException.
			field.setTime(Integer.parseInt(line.trim().substring("a=maxptime:".length())));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
