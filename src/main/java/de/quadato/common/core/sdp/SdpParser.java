package de.quadato.common.core.sdp;

/**
 * Parser for one field or attribute type T, producing a new instance or filling an existing one.
 */
public interface SdpParser<T extends SdpField> {

	String PARSE_ERROR = "Could not parse SDP: ";

	/**
	 * Reports whether this parser accepts the line. Unlike parse, it declares no SdpException.
	 */
	boolean canParse(String line);

	/**
	 * Parses the line and returns an instance of T describing the parse result.
	 * 
	 * @param line
	 * @return an instance of T describing the line
	 * @throws SdpException
	 *             when the line is malformed
	 */
	T parse(String line) throws SdpException;

	/**
	 * Populates the input object with the parsed line. If the line
	 * contains unparsable values then an {@link de.quadato.common.core.sdp.SdpException} exception
	 * will be thrown.
	 * 
	 * @param object
	 *            object to parse the line into
	 * @param line
	 *            line to parse
	 * @throws SdpException
	 *             when the line is malformed
	 */
	void parse(T object, String line) throws SdpException;
}
