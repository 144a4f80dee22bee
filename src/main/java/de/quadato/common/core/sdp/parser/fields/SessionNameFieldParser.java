/*
 * Stores everything after "s=" as the session name.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.SessionNameField;

import java.util.regex.Pattern;

/**
 * Parses "s=name"; the name is the rest of the line and may be empty.
 */
public class SessionNameFieldParser implements SdpParser<SessionNameField> {

	private static final Pattern PATTERN = Pattern.compile("^s=.*$");

	@Override
	public boolean canParse(String line) {
		// Any line starting with "s=" matches, including "s=" alone.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public SessionNameField parse(String line) throws SdpException {
		SessionNameField field = new SessionNameField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(SessionNameField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// "s=" yields an empty name. Trim removes trailing spaces, but a space right after
			// "s=" stays: "s= x" gives " x".
			field.setName(line.trim().substring(2));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
