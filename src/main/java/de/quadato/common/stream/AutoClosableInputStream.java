/*
 * Abstract InputStream base that also declares AutoCloseable, with no members of its own.
 */
package de.quadato.common.stream;

import java.io.InputStream;

public abstract class AutoClosableInputStream extends InputStream implements AutoCloseable {

}
