/*
 * Splits an ssrc line into its id, attribute name and optional value.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.SsrcAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=ssrc:id name[:value]".
 */
public class SsrcAttributeParser implements SdpParser<SsrcAttribute> {

	/**
	 * The value part after the colon may contain spaces and further colons.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=ssrc:\\d+ [^: ]+(:.*)?$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public SsrcAttribute parse(String line) throws SdpException {
		SsrcAttribute field = new SsrcAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(SsrcAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			String value = line.trim().substring("a=ssrc:".length());
			int space = value.indexOf(" ");
			// The id is kept as a string, so ids above Integer.MAX_VALUE need no numeric parse.
			field.setSsrcId(value.substring(0, space));
			String attribute = value.substring(space + 1);
			// Only the first colon separates name from value: "msid:a:b" gives name "msid" and
			// value "a:b".
			int colon = attribute.indexOf(":");
			field.setAttributeName(colon < 0 ? attribute : attribute.substring(0, colon));
			// With no colon, as in "a=ssrc:1234 foo", the value is set to null.
			field.setAttributeValue(colon < 0 ? null : attribute.substring(colon + 1));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
