/*
 * Holds motion-detection settings for a fixed number of regions: each region has a rows-by-columns
 * byte mask, a threshold and a sensitivity, and every array is indexed by region. The getters and
 * setters without an index act on the region picked by setCurrentIndex, so callers pick a region
 * first and then read or change its values. The indexed overloads ignore that selection. The copy
 * constructor allocates new masks and arrays, so edits to the copy do not reach the source.
 */
package de.quadato.dahua.fragments.ipc.motiondetection;

class RegionsDataSet {
    public final int regionCount;
    public final byte[][][] regionMasks;
    public final int[] thresholds;
    public final int[] sensitivies;
    public final int rows;
    public final int columns;
    /**
     * Region used by the getters and setters without an index. It starts at 0 and is never
     * range-checked, so a value outside 0..regionCount-1 makes those methods throw
     * ArrayIndexOutOfBoundsException.
     */
    public int currentIndex;

    public RegionsDataSet(final int regionCount, final int rows, final int columns) {
        this.regionCount = regionCount;
        this.columns = columns;
        this.rows = rows;
        this.thresholds = new int[regionCount];
        this.sensitivies = new int[regionCount];
        this.regionMasks = new byte[regionCount][][];
        for (int i = 0; i < this.regionCount; i++) {
            // Every mask is allocated up front, so getMask returns a non-null array for any valid
            // index.
            this.regionMasks[i] = new byte[rows][columns];
        }
    }

    public void setMask(final int regionIndex, final byte[][] mask) {
        // The mask is copied into the existing arrays rather than replacing them, and only rows ×
        // columns bytes are read. A 3×4 store reads mask[0..2][0..3] and ignores anything beyond,
        // so the argument needs at least that many rows and columns.
        final byte[][] maskToSet = this.regionMasks[regionIndex];
        for (int rowIndex = 0; rowIndex < maskToSet.length; rowIndex++) {
            System.arraycopy(mask[rowIndex], 0, maskToSet[rowIndex], 0, maskToSet[rowIndex].length);
        }
    }

    public RegionsDataSet(final RegionsDataSet other) {
        this(other.regionCount, other.rows, other.columns);
        for (int i = 0; i < this.regionCount; i++) {
            for (int j = 0; j < this.rows; j++) {
                System.arraycopy(other.regionMasks[i][j], 0, this.regionMasks[i][j], 0, this.columns);
            }
            this.setSensitivity(i, other.getSensitivity(i));
            this.setThreshold(i, other.getThreshold(i));
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public byte[][] getMask(final int regionIndex) {
        // Returns the live array, so writes to it change this data set directly.
        return this.regionMasks[regionIndex];
    }

    public int getThreshold() {
        return this.thresholds[this.currentIndex];
    }

    public int getThreshold(final int index) {
        return this.thresholds[index];
    }

    public int getSensitivity() {
        return this.sensitivies[this.currentIndex];
    }

    public int getSensitivity(final int index) {
        return this.sensitivies[index];
    }

    public void setCurrentIndex(final int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setThreshold(final int threshold) {
        this.thresholds[this.currentIndex] = threshold;
    }

    public void setThreshold(final int index, final int threshold) {
        this.thresholds[index] = threshold;
    }

    public void setSensitivity(final int sensitivity) {
        this.sensitivies[this.currentIndex] = sensitivity;
    }

    public void setSensitivity(final int index, final int sensitivity) {
        this.sensitivies[index] = sensitivity;
    }

    public int getRegionCount() {
        return this.regionCount;
    }
}
