/*
 * Reads an SDP ice-options attribute line into an IceOptionsAttribute, keeping all options as one
 * string. Both parse forms run canParse first, so a null or non-matching line becomes an
 * SdpException.
 */
package de.quadato.common.core.sdp.parser.ice;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ice.IceOptionsAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=ice-options:option ...".
 */
public class IceOptionsAttributeParser implements SdpParser<IceOptionsAttribute> {

	/**
	 * Matched against the trimmed line; options must be separated by single spaces, so two spaces
	 * in a row fail the match.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=ice-options:\\S+( \\S+)*$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public IceOptionsAttribute parse(String line) throws SdpException {
		IceOptionsAttribute field = new IceOptionsAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(IceOptionsAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			field.setOptions(line.trim().substring("a=ice-options:".length()));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
