/*
 * Lets a cell ask its parent row for its row and column positions.
 */
package de.quadato.common.views.gridlayout;

interface Row
{
    int getIndex();

    int indexOfCell(Cell cell);
}
