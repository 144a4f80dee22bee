package de.quadato.common.core.sdp;

/**
 * One SDP line type. In "v=0" the type is 'v', and the value follows FIELD_SEPARATOR.
 */
public interface SdpField {

	/**
	 * The '=' separates the field type from the value in the line.
	 */
	String FIELD_SEPARATOR = "=";

	/**
	 * Get the character representation of the field type.
	 * 
	 * @return the type character of field
	 */
	char getFieldType();
}
