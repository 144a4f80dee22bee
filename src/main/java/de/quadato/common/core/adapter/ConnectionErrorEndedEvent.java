/*
 * Field-less marker event; @Keep stops shrinking tools from removing it.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.Keep;

@Keep
public final class ConnectionErrorEndedEvent { }
