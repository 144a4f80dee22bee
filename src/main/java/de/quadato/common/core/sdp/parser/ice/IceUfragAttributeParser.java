/*
 * Reads an SDP ice-ufrag attribute line into an IceUfragAttribute; parse(String) builds a new
 * attribute and fills it via parse(field, line), which rejects lines canParse refuses.
 */
package de.quadato.common.core.sdp.parser.ice;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=ice-ufrag:value".
 */
public class IceUfragAttributeParser implements SdpParser<IceUfragAttribute> {

	private static final Pattern PATTERN = Pattern.compile("^a=ice-ufrag:\\S+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public IceUfragAttribute parse(String line) throws SdpException {
		IceUfragAttribute field = new IceUfragAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(IceUfragAttribute field, String line) throws SdpException {
		// A null line also fails here, since canParse returns false for null.
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Everything after the prefix of the trimmed line, e.g. "a=ice-ufrag:F7gI" gives
			// "F7gI".
			field.setUfrag(line.trim().substring("a=ice-ufrag:".length()));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
