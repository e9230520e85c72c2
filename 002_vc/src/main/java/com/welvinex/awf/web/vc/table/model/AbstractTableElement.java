/*
 * Adds a link back to the owning TableModel, which TableModel.addColumn and addRow set.
 */
package com.welvinex.awf.web.vc.table.model;

public abstract class AbstractTableElement extends AbstractElement {

    private TableModel table;

    public void setTable(TableModel table) {
        this.table = table;
    }

    public TableModel getTable() {
        return table;
    }
}
