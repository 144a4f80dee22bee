/*
 * Splits an rtpmap line into payload type, codec name, clock rate and optional channel count.
 */
package de.quadato.common.core.sdp.parser;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.RtpMapAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=rtpmap:payload codec/clockrate[/channels]".
 */
public class RtpMapAttributeParser implements SdpParser<RtpMapAttribute> {

	/**
	 * The codec token excludes spaces and slashes, which is what lets the split below yield
	 * exactly three or four parts.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=rtpmap:\\d+ [^/ ]+/\\d+(/\\d+)?$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public RtpMapAttribute parse(String line) throws SdpException {
		RtpMapAttribute field = new RtpMapAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(RtpMapAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "a=rtpmap:111 opus/48000/2" splits into ["111", "opus", "48000", "2"].
			String[] values = line.trim().substring("a=rtpmap:".length()).split("[ /]");
			field.setPayloadType(Integer.parseInt(values[0]));
			field.setCodec(values[1]);
			field.setClockRate(Integer.parseInt(values[2]));
			// Without a third slash part, as in "0 PCMU/8000", the array has three entries and the
			// channel value is set to 0.
			field.setCodecParams(values.length > 3 ? Integer.parseInt(values[3]) : 0);
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
