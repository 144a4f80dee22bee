/*
 * Declares no members; its annotation suppresses two inspection warnings.
 */
package de.quadato.lupusec.core.adapter.pss;

@SuppressWarnings({"BooleanMethodNameMustStartWithQuestion", "unused"})
public interface IPSSEntry_3_3A {
}
