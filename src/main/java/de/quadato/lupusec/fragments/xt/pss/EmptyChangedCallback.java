/*
 * Lets a sensor category tell its owner that its empty state changed.
 */
package de.quadato.lupusec.fragments.xt.pss;

interface EmptyChangedCallback {
	void onEmptyChanged();
}
