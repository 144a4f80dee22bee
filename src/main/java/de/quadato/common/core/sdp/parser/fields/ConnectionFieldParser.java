/*
 * Splits a connection line into network type, address type and address.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.ConnectionField;

import java.util.regex.Pattern;

/**
 * Parses "c=nettype addrtype address".
 */
public class ConnectionFieldParser implements SdpParser<ConnectionField> {

	/**
	 * Exactly three tokens separated by single spaces are required; a double space or a fourth
	 * token fails the match.
	 */
	private static final Pattern PATTERN = Pattern.compile("^c=\\S+ \\S+ \\S+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public ConnectionField parse(String line) throws SdpException {
		ConnectionField field = new ConnectionField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(ConnectionField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			String[] values = line.trim().substring(2).split(" ");
			field.setNetworkType(values[0]);
			field.setAddressType(values[1]);
			field.setAddress(values[2]);
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
