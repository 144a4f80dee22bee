/*
 * Reads the start and stop times from a timing line as ints.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.TimingField;

import java.util.regex.Pattern;

/**
 * Parses "t=start stop".
 */
public class TimingFieldParser implements SdpParser<TimingField> {

	/**
	 * Requires two unsigned digit runs separated by one space.
	 */
	private static final Pattern PATTERN = Pattern.compile("^t=\\d+ \\d+$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public TimingField parse(String line) throws SdpException {
		TimingField field = new TimingField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(TimingField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			String[] values = line.trim().substring(2).split(" ");
			// Example: "t=0 0" sets both to 0. A time above Integer.MAX_VALUE matches the regex
			// but throws here, and the catch turns that into an SdpException.
			field.setStartTime(Integer.parseInt(values[0]));
			field.setStopTime(Integer.parseInt(values[1]));
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
