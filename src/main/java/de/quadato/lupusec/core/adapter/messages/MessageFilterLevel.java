package de.quadato.lupusec.core.adapter.messages;

/**
 * Lowest message type the messages adapter keeps; rows with a smaller "type" are dropped. Default
 * is 0, so every message is kept.
 */
public enum MessageFilterLevel {
	Default(0);

	private final int value;

	MessageFilterLevel(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
