/*
 * Frame-reading modes chosen between by MjpgStreamReader.read; Auto reads as Full.
 */
package de.quadato.common.types.mjpg;

public enum MjpgParserOption {
    Auto,
    Full,
    Header,
    Raw
}
