/*
 * Splits a fingerprint line into the hash function name and the fingerprint text, both kept as
 * strings.
 */
package de.quadato.common.core.sdp.parser.dtls;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.dtls.FingerprintAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=fingerprint:hash-function fingerprint".
 */
public class FingerprintAttributeParser implements SdpParser<FingerprintAttribute> {

	/**
	 * Exactly two non-space tokens separated by a single space are allowed, so the split below
	 * always yields two entries.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=fingerprint:\\S+ \\S+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public FingerprintAttribute parse(String line) throws SdpException {
		FingerprintAttribute field = new FingerprintAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(FingerprintAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "a=fingerprint:sha-256 AB:CD" gives hash function "sha-256" and fingerprint
			// "AB:CD".
			String[] values = line.trim().substring("a=fingerprint:".length()).split(" ");
			field.setHashFunction(values[0]);
			field.setFingerprint(values[1]);
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
