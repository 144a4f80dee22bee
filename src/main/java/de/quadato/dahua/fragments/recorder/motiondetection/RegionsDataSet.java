/*
 * Holds motion-detection data for a fixed number of regions that share one grid size: a rows ×
 * columns byte mask, a sensitivity and a threshold per region. A selected index lets the Selected
 * getters and setters work on one region at a time. The copy constructor builds a deep copy so an
 * edited set can be compared with its original.
 */
package de.quadato.dahua.fragments.recorder.motiondetection;

class RegionsDataSet {
	public final byte[][][] masks;
	public final int[] sensitivities;
	public final int[] thresholds;
	public final int regionCount;
	public final int rowCount;
	public final int columnCount;
	/**
	 * Starts at 0 and is not range-checked; the Selected accessors throw when it lies outside
	 * 0..regionCount-1, which is always the case when regionCount is zero.
	 */
	public int selectedIndex;

	public RegionsDataSet(final int _regionCount, final int _rowCount, final int _columnCount) {
		this.regionCount = _regionCount;
		this.columnCount = _columnCount;
		this.rowCount = _rowCount;

		this.sensitivities = new int[_regionCount];
		this.thresholds = new int[_regionCount];
		this.masks = new byte[_regionCount][][];

		for (int i = 0; i < _regionCount; ++i) {
			this.masks[i] = new byte[_rowCount][_columnCount];
		}
	}

	/**
	 * Copies values row by row, so later changes to _mask are not seen; _mask needs at least
	 * rowCount rows of at least columnCount bytes, and extra cells are ignored.
	 */
	public void setMask(final int _regionInd, final byte[][] _mask) {
		final byte[][] dest = this.masks[_regionInd];
		for (int i = 0; i < dest.length; ++i) {
			System.arraycopy(_mask[i], 0, dest[i], 0, dest[i].length);
		}
	}

	/**
	 * Mask rows are copied by value, so edits on either set leave the other unchanged;
	 * selectedIndex is not copied and starts at 0.
	 */
	public RegionsDataSet(final RegionsDataSet _cpy) {
		this(_cpy.regionCount, _cpy.rowCount, _cpy.columnCount);
		for (int i = 0; i < this.regionCount; ++i) {
			for (int j = 0; j < this.rowCount; ++j) {
				System.arraycopy(_cpy.masks[i][j], 0, this.masks[i][j], 0, this.columnCount);
			}
			this.setThreshold(i, _cpy.getThreshold(i));
			this.setSensitivity(i, _cpy.getSensitivity(i));
		}
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public int getColumnCount() {
		return this.columnCount;
	}

	public int getRowCount() {
		return this.rowCount;
	}

	/**
	 * Returns the stored array itself, so writes through it change this set.
	 */
	public byte[][] getMask(final int _ind) {
		return this.masks[_ind];
	}

	public int getSelectedSensitivity() {
		return this.sensitivities[this.selectedIndex];
	}

	public int getSensitivity(final int _ind) {
		return this.sensitivities[_ind];
	}

	public int getSelectedThreshold() {
		return this.thresholds[this.selectedIndex];
	}

	public int getThreshold(final int _ind) {
		return this.thresholds[_ind];
	}

	public void setSelectedIndex(final int _ind) {
		this.selectedIndex = _ind;
	}

	public void setSelectedSensitivity(final int _sens) {
		this.sensitivities[this.selectedIndex] = _sens;
	}

	public void setSensitivity(final int _ind, final int _sens) {
		this.sensitivities[_ind] = _sens;
	}

	public void setSelectedThreshold(final int _thres) {
		this.thresholds[this.selectedIndex] = _thres;
	}

	public void setThreshold(final int _ind, final int _thres) {
		this.thresholds[_ind] = _thres;
	}

	public int getRegionCount() {
		return this.regionCount;
	}
}
