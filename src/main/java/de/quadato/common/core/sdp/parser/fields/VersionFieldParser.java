/*
 * Reads the protocol version number from a v= line into a short.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.VersionField;

import java.util.regex.Pattern;

/**
 * Parses "v=0".
 */
public class VersionFieldParser implements SdpParser<VersionField> {

	private static final Pattern PATTERN = Pattern.compile("^v=\\d+$");

	@Override
	public boolean canParse(String line) {
		// Only digits may follow "v=", so "v=-1" or "v= 0" is rejected.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public VersionField parse(String line) throws SdpException {
		VersionField field = new VersionField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(VersionField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "v=0" stores 0. A value above 32767 passes the regex but Short.parseShort
			// throws, and the catch reports that as an SdpException.
			field.setVersion(Short.parseShort(line.trim().substring(2)));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
