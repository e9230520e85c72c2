package com.welvinex.awf.web.vc.table.model;

/**
 * One cell of a row, bound by Row.addCell to the column at its position.
 */
public class Cell {

    private Column column;
    private Row row;

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }
}
