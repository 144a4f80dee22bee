package de.quadato.common.p2p;

/**
 * Receives size bytes of data beginning at offset in the given buffer.
 */
interface ByteSink {
	/**
	 * @param data   data buffer
	 * @param offset start of the data inside the buffer
	 * @param size	actual size of data inside the buffer
	 */
	void send(byte[] data, int offset, int size);
}
