/*
 * Adds no members to ISensorAdapter; it serves as a distinct type.
 */
package de.quadato.lupusec.core.adapter.sensor;

public interface ISensorAdapter_3_1Q extends ISensorAdapter {
}
