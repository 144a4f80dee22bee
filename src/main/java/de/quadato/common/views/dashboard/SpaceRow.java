/*
 * Stores one grid row as an int per column, holding the index of the child covering that cell or
 * -1 when the cell is free; the methods fill, clear and test ranges of columns and search for free
 * runs.
 */
package de.quadato.common.views.dashboard;

import androidx.annotation.NonNull;

class SpaceRow {
    private final int columns;
    /**
     * -1 means empty; any other value is a child index.
     */
    private final int[] cells;

    SpaceRow(int columns) {
        //colsPerRow
        this.columns = columns;
        this.cells = new int[this.columns];
        //init cols
        for (int index = 0; index < this.columns; index++){
            cells[index] = -1;
        }
    }
    /**
     * Copies the cells element by element into a new array, so the copy can change without
     * affecting the source row.
     */
    SpaceRow(SpaceRow copy){
        this.columns = copy.columns;
        cells = new int[columns];
        for (int index = 0; index < columns; index++){
            this.cells[index] = copy.cells[index];
        }
    }
    /**
     * Does nothing when the range passes the right edge.
     */
    void clearRange(int posX, int span) {
            if ((posX + span) <= columns){
                for (int index = 0; index < span; index++) {
                    cells[posX + index] = -1; //-1 = none occupant
                }
            }
        }
    void fillRange(int posX, int span, int fill_with) {
        int end = span + posX;
        for (int index = posX; index <  end; index++) {
            cells[index] = fill_with;
        }
    }
    /**
     * Columns outside 0 to columns-1 read as empty.
     */
    int getCell(int position) {
        if (position >= 0 && position < columns)
            return cells[position];
        else return -1;
    }


    /**
     * Returns the first start column at or after fromBit that begins bitCount free cells, or -1 if
     * none; the bitCount check's exception is caught below, so values under 1 give 0. Example:
     * cells 0,-1,-1,3,-1,-1,-1 with bitCount 3 give a run at 1 ending at 3 (length 2), then free
     * from 4 to the end with 7-4=3, so the result is 4.
     */
    int findFreeSpan(int fromBit, int bitCount) {
        //@param fromBit the index to search the free byte from
        try {
            if (bitCount < 1) {
                throw new IllegalArgumentException("numbits is 1 or lesser.");
            }
            int firstFree = findNextFree(fromBit);
            if (firstFree == -1) {
                return -1;
            }
            int nextOccupied;
            // Each step jumps to the first free cell after the occupied one that ended the
            // previous run.
            for (int i = firstFree; (i != -1) && (i <= columns - bitCount); i = findNextFree(nextOccupied + 1)) {
                nextOccupied = findNextOccupied(i + 1);
                if (nextOccupied == -1) {
                    if (columns - i >= bitCount) {
                        return i;
                    } else continue;
                }
                if (nextOccupied - i >= bitCount) {
                    return i;
                }

            }
            return -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
    boolean isEmpty(){
        for (int cellKey: cells)
            if (cellKey != -1) return false;
        return true;
    }
    /**
     * Returns false when the range passes the right edge.
     */
    boolean isRangeFree(int posX, int span){
        if((span == 1 && posX < columns)) return cells[posX] == -1;
        else  if((posX+span-1) < columns) {
            for (int index = 0; index < span; index++){
                if (cells[posX + index] != -1) return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Works like isRangeFree, but cells already holding allow_numbers count as free, which lets a
     * child overlap its own old cells.
     */
    boolean isRangeAvailable(int posX, int span, int allow_numbers){
        if((span == 1 && posX < columns)) return cells[posX] == -1 || cells[posX] == allow_numbers;
        else  if((posX+span-1) < columns) {
            for (int index = 0; index < span; index++){
                if (cells[posX + index] != -1 && cells[posX + index] != allow_numbers) return false;
            }
            return true;
        }
        return false;
    }
    private int findNextFree(int start) {
        for (int i = start; i < columns; i++) {
            if (cells[i]== -1) {
                return i;
            }
        }
        return -1;
    }
    private int findNextOccupied(int start) {
        for (int i = start; i < columns; i++) {
            if (cells[i] != -1) {
                return i;
            }
        }
        return -1;

    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < columns; index++){
            String lex;
            switch (cells[index]){
                case -1 : lex = ".."; break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    lex = "0" + cells[index];
                    break;
                default:
                    lex = String.valueOf(cells[index]);
            }
            builder.append(lex);
        }
        return builder.toString();
    }
}
