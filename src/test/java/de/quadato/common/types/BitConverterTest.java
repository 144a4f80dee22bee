/*
 * Checks BitConverter's readers and writers used for packet headers: unsigned reads keep the high
 * bit, both byte orders are followed, written values read back, and a null buffer is refused.
 */
package de.quadato.common.types;

import static org.junit.Assert.assertEquals;

import java.nio.ByteOrder;

import org.junit.Test;

/** The P2P packet headers (KcpClient19, DownloadImplementation) are read with these. */
public class BitConverterTest {

	@Test
	public void unsignedReadsKeepTheHighBitAndFollowTheByteOrder() {
		byte[] header = {(byte) 0xff, (byte) 0xfe, 0x01, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
		// Bytes ff fe give 0xfeff read little-endian and 0xfffe read big-endian.
		assertEquals(0xfeff, BitConverter.ToUInt16(header, 0, ByteOrder.LITTLE_ENDIAN));
		assertEquals(0xfffe, BitConverter.ToUInt16(header, 0, ByteOrder.BIG_ENDIAN));
		assertEquals(1, BitConverter.ToUInt16(header, 2, ByteOrder.LITTLE_ENDIAN));
		// Four 0xff bytes are 4294967295 as an unsigned long, but -1 as a signed int below.
		assertEquals(4294967295L, BitConverter.ToUInt32(header, 4, ByteOrder.BIG_ENDIAN));
		assertEquals(-1, BitConverter.ToInt32(header, 4, ByteOrder.LITTLE_ENDIAN));
	}

	@Test
	public void bytesWrittenReadBackInTheSameOrder() {
		byte[] bytes = BitConverter.GetBytes(0x12345678, ByteOrder.LITTLE_ENDIAN);
		// Little-endian puts the least significant byte, 0x78, first.
		assertEquals(0x78, bytes[0]);
		assertEquals(0x12345678, BitConverter.ToInt32(bytes, 0, ByteOrder.LITTLE_ENDIAN));
		assertEquals(2.5d, BitConverter.ToDouble(BitConverter.GetBytes(2.5d, ByteOrder.BIG_ENDIAN), 0, ByteOrder.BIG_ENDIAN), 0d);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMissingBufferIsRefused() {
		BitConverter.ToUInt16(null, 0, ByteOrder.BIG_ENDIAN);
	}
}
