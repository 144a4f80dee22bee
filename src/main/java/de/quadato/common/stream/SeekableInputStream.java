/*
 * Base for input streams that can seek and report their read position.
 */
package de.quadato.common.stream;

import java.io.InputStream;

public abstract class SeekableInputStream extends InputStream implements Seekable {

    abstract public long getPosition();
}
