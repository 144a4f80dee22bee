/*
 * Reads the DTLS setup role from a setup line, accepting only the four listed words.
 */
package de.quadato.common.core.sdp.parser.dtls;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.dtls.SetupAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=setup:active|passive|actpass|holdconn".
 */
public class SetupAttributeParser implements SdpParser<SetupAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=setup:(active|passive|actpass|holdconn)$");

	@Override
	public boolean canParse(String line) {
		// Any other role word, or extra text after it, makes canParse false, and parse then
		// throws.
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public SetupAttribute parse(String line) throws SdpException {
		SetupAttribute field = new SetupAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(SetupAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// The stored value is exactly the matched word, for example "actpass".
			field.setValue(line.trim().substring("a=setup:".length()));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
