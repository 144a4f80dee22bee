/*
 * Returns -1 as a timeout for any packet handler and ignores the argument.
 */
package de.quadato.lupusec;

import org.ice4j.util.PacketQueue;

public final class PacketHandlerTimeout<T>
{
    public static long forever(PacketQueue.PacketHandler value) { return -1L; }
}
