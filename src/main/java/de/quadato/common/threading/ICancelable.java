package de.quadato.common.threading;

/**
 * Work that can be asked to stop.
 */
public interface ICancelable {
	/**
	 * Requests cancellation; the work stops as soon as it checks for it.
	 */
	void cancel();
}
