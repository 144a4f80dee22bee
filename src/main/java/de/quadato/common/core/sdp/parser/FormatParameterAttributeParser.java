/*
 * Splits a format parameter line into its numeric format and the rest of the line. The regex check
 * runs first, so the split below relies on its shape.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.FormatParameterAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=fmtp:format parameters"; the parameters are kept as one string.
 */
public class FormatParameterAttributeParser implements SdpParser<FormatParameterAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=fmtp:\\d+ .+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public FormatParameterAttribute parse(String line) throws SdpException {
		FormatParameterAttribute field = new FormatParameterAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(FormatParameterAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "a=fmtp:111 minptime=10;useinbandfec=1" leaves "111
			// minptime=10;useinbandfec=1" here.
			String value = line.trim().substring("a=fmtp:".length());
			// The first space is the one right after the digits, since the regex allows none
			// before it; later spaces stay inside the params.
			int space = value.indexOf(" ");
			field.setFormat(Integer.parseInt(value.substring(0, space)));
			field.setParams(value.substring(space + 1));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
