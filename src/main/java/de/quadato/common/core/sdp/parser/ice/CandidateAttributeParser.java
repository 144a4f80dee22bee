/*
 * Fills a CandidateAttribute from a candidate line. The regex check in canParse fixes the layout,
 * so the split below can read fields by position. After the type, any name/value pairs follow;
 * only raddr and rport are kept and every other pair is stepped over. A field that is passed in
 * keeps its earlier related address and port when the line carries none.
 */
package de.quadato.common.core.sdp.parser.ice;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SdpParser;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;

import java.util.regex.Pattern;

/**
 * Parses "a=candidate:foundation component transport priority address port typ type
 * [raddr address] [rport port] *(name value)". Extensions after the type (e.g. "generation 0")
 * other than raddr and rport are skipped.
 */
public class CandidateAttributeParser implements SdpParser<CandidateAttribute> {

	/**
	 * The trailing group only allows whole name/value pairs, so the token count after the type is
	 * always even.
	 */
	private static final Pattern PATTERN = Pattern.compile("^a=candidate:\\S+ \\d+ \\S+ \\d+ \\S+ \\d+ typ \\S+( \\S+ \\S+)*$");

	@Override
	public boolean canParse(String line) {
		return line != null && PATTERN.matcher(line.trim()).matches();
	}

	@Override
	public CandidateAttribute parse(String line) throws SdpException {
		CandidateAttribute field = new CandidateAttribute();
		parse(field, line);
		return field;
	}

	@Override
	public void parse(CandidateAttribute field, String line) throws SdpException {
		if (!canParse(line)) {
			throw new SdpException(PARSE_ERROR + line);
		}
		try {
			// Index 6 is the literal "typ", guaranteed by the regex, which is why the candidate
			// type is read from index 7.
			String[] values = line.trim().substring("a=candidate:".length()).split(" ");
			field.setFoundation(values[0]);
			// The component must fit a short and the priority a long; larger digit strings throw,
			// and the catch turns that into an SdpException.
			field.setComponentId(Short.parseShort(values[1]));
			field.setProtocol(values[2]);
			field.setPriority(Long.parseLong(values[3]));
			field.setAddress(values[4]);
			field.setPort(Integer.parseInt(values[5]));
			field.setCandidateType(values[7]);
			for (int i = 8; i + 1 < values.length; i += 2) {
				if (CandidateAttribute.RADDR.equals(values[i])) {
					field.setRelatedAddress(values[i + 1]);
				} else if (CandidateAttribute.RPORT.equals(values[i])) {
					field.setRelatedPort(Integer.parseInt(values[i + 1]));
				}
			}
		} catch (RuntimeException e) {
			throw new SdpException(PARSE_ERROR + line, e);
		}
	}
}
