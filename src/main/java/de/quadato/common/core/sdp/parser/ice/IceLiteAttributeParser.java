/*
 * Recognises the bare ice-lite flag line; it has no value, so parsing only validates the line.
 */
package de.quadato.common.core.sdp.parser.ice;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ice.IceLiteAttribute;

import java.util.regex.Pattern;

/**
 * Parses the flag "a=ice-lite".
 */
public class IceLiteAttributeParser implements SdpParser<IceLiteAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=ice-lite$");

	@Override
	public boolean canParse(String line) {
		// Surrounding whitespace is tolerated, but any text after the flag fails the match.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public IceLiteAttribute parse(String line) throws SdpException {
		IceLiteAttribute field = new IceLiteAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(IceLiteAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			// On a valid line the field is left untouched, since the flag carries no value.
			throw new SdpException(PARSE_ERROR + line);
		}
	}
}
