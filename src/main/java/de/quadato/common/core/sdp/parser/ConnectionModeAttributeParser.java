/*
 * Recognises the four direction flag lines and stores the matched word as the mode. canParse trims
 * and full-matches the line; both parse methods validate through it before touching the field.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ConnectionModeAttribute;

import java.util.regex.Pattern;

/**
 * Parses the direction flags "a=sendrecv", "a=sendonly", "a=recvonly" and "a=inactive". It keeps
 * no state, so one instance serves all four.
 */
public class ConnectionModeAttributeParser implements SdpParser<ConnectionModeAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=(sendrecv|sendonly|recvonly|inactive)$");

	@Override
	public boolean canParse(String line) {
		// A null line is rejected here rather than throwing; surrounding whitespace is allowed
		// because of trim.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public ConnectionModeAttribute parse(String line) throws SdpException {
		ConnectionModeAttribute field = new ConnectionModeAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(ConnectionModeAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		// After the match the line is "a=" plus one of the four words, so dropping two characters
		// leaves exactly "sendrecv", "sendonly", "recvonly" or "inactive".
		field.setMode(line.trim().substring(2));
	}
}
