/*
 * Adds no members; ISensorAdapter is already inherited through ISensorAdapter_3_1Q.
 */
package de.quadato.lupusec.core.adapter.sensor;

public interface ISensorAdapter_3_2G extends ISensorAdapter_3_1Q, ISensorAdapter {
}
