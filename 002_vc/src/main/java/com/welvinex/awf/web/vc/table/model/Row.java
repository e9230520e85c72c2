/*
 * A table row that wraps one data object, with its 1-based row number and its cells, which are
 * added in column order.
 */
package com.welvinex.awf.web.vc.table.model;

import java.util.ArrayList;
import java.util.List;

public class Row extends AbstractTableElement {

    private final Object rowObject;
    private int rowNumber;

    private final List<Cell> cells = new ArrayList<Cell>();

    public Row(Object rowObject) {
        this.rowObject = rowObject;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public Object getRowObject() {
        return rowObject;
    }

    /**
     * The new cell gets the table column at index cells.size(), so the third cell added gets
     * column 2. TableModel.addRow must set the row's table first, and adding more cells than there
     * are columns makes get throw IndexOutOfBoundsException.
     */
    public void addCell(Cell cell) {
        final int columnNumber = cells.size();

        Column currentColumn = getTable().getColumns().get(columnNumber);
        cell.setColumn(currentColumn);
        cell.setRow(this);
        cells.add(cell);
    }


    public List<Cell> getCells() {
        return cells;
    }
}
