/*
 * Fills a media description from an m= line: media type, port, protocol and the list of numeric
 * formats. The field's format list is rebuilt on every parse.
 */
package de.quadato.common.core.sdp.parser.fields;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;

import java.util.regex.Pattern;

/**
 * Parses "m=media port[/count] proto fmt ...". Formats are RTP payload type numbers.
 */
public class MediaDescriptionFieldParser implements SdpParser<MediaDescriptionField> {

	/**
	 * Zero formats are accepted, and the formats must be non-space tokens; the regex does not
	 * force them to be numeric.
	 */
	private static final Pattern PATTERN = Pattern.compile("^m=\\S+ \\d+(/\\d+)? \\S+( \\S+)*$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public MediaDescriptionField parse(String line) throws SdpException {
		MediaDescriptionField field = new MediaDescriptionField();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(MediaDescriptionField field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Example: "m=audio 9 UDP/TLS/RTP/SAVPF 111 0" splits into media "audio", port "9",
			// the protocol and formats "111" and "0".
			String[] values = line.trim().substring(2).split(" ");
			field.setMedia(values[0]);
			// "port/count" names a range of ports; the first one is the port of the stream
			field.setPort(Integer.parseInt(values[1].split("/")[0]));
			field.setProtocol(values[2]);
			// Clearing first keeps formats from an earlier parse into the same field from piling
			// up.
			field.getFormats().clear();
			for (int i = 3; i < values.length; i++) {
				// A non-numeric format passes the regex but fails here and surfaces as
				// SdpException.
				field.addFormat(Integer.parseInt(values[i]));
			}
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
