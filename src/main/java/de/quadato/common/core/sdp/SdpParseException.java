package de.quadato.common.core.sdp;

/**
 * Parse failure that records where it happened: the line number and the character offset within
 * it, both stored as given without checks.
 */
public class SdpParseException extends SdpException {

	private final int mLineNumber;

	private final int mCharOffset;

	public SdpParseException(int lineNumber, int charOffset, String message,
			Throwable throwable) {
		super(message, throwable);

		mLineNumber = lineNumber;
		mCharOffset = charOffset;
	}

	public SdpParseException(int lineNumber, int charOffset, String message) {
		super(message);

		mLineNumber = lineNumber;
		mCharOffset = charOffset;
	}

	/**
	 * Returns the character offset passed to the constructor.
	 * 
	 * @return the index of the invalid character.
	 */
	public int getCharOffset() {
		return mCharOffset;
	}

	/**
	 * Returns the line number passed to the constructor.
	 * 
	 * @return the line number where parsing failed.
	 */
	public int getLineNumber() {
		return mLineNumber;
	}

	/**
	 * Only delegates, so the message carries no position. Read the two getters for that.
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
