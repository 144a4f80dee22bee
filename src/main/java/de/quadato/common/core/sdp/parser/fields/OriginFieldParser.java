/*
 * Splits an origin line into its six tokens and stores each as a string.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.OriginField;

import java.util.regex.Pattern;

/**
 * Parses "o=username sess-id sess-version nettype addrtype address".
 */
public class OriginFieldParser implements SdpParser<OriginField> {

	/**
	 * Exactly six tokens with single spaces are required.
	 */
	private static final Pattern PATTERN = Pattern.compile("^o=\\S+ \\S+ \\S+ \\S+ \\S+ \\S+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public OriginField parse(String line) throws SdpException {
		OriginField field = new OriginField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(OriginField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			String[] values = line.trim().substring(2).split(" ");
			field.setUsername(values[0]);
			field.setSessionId(values[1]);
			field.setSessionVersion(values[2]);
			field.setNetType(values[3]);
			field.setAddressType(values[4]);
			field.setAddress(values[5]);
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
