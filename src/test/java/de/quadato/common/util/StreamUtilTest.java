package de.quadato.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class StreamUtilTest {
	/** A tag that follows a repeat of its first byte is found, and the stream is left just after it. */
	@Test
	public void skipUntilTagFindsATagAfterARepeatOfItsFirstByte() throws IOException {
		final ByteArrayInputStream stream = new ByteArrayInputStream("xHHTTP/1.1".getBytes());
		assertEquals(7, StreamUtil.SkipUntilTag(stream, "HTTP/".getBytes()));
		assertEquals('1', stream.read());
	}

	/** A stream that ends without the tag gives -1, not the count of bytes read. */
	@Test
	public void skipUntilTagGivesMinusOneWhenTheStreamEndsWithoutTheTag() throws IOException {
		assertEquals(-1, StreamUtil.SkipUntilTag(new ByteArrayInputStream("xHTTP".getBytes()), "HTTP/".getBytes()));
	}
}
