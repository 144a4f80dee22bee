/*
 * Adds no members; through ISensorAdapter_3_3A it also carries IAdapter.Notifying.
 */
package de.quadato.lupusec.core.adapter.sensor;

public interface ISensorAdapter_3_4L extends ISensorAdapter_3_3A, ISensorAdapter {
}
