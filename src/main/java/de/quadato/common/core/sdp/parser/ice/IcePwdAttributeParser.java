/*
 * Reads an SDP ice-pwd attribute line into an IcePwdAttribute; the one-argument parse creates the
 * attribute and delegates to the two-argument form, which checks canParse first.
 */
package de.quadato.common.core.sdp.parser.ice;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=ice-pwd:value".
 */
public class IcePwdAttributeParser implements SdpParser<IcePwdAttribute> {

	/**
	 * The value must be one non-empty token without whitespace; surrounding spaces are removed by
	 * trim before matching.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=ice-pwd:\\S+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public IcePwdAttribute parse(String line) throws SdpException {
		IcePwdAttribute field = new IcePwdAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(IcePwdAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			field.setPassword(line.trim().substring("a=ice-pwd:".length()));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
