/*
 * Collects a table's columns, rows and optional footer as a page is built row by row, and flattens
 * the table-level settings into a string map for a template. addColumn and addRow number each
 * element and link it back to this table. Row.addCell uses that link to find each cell's column,
 * so all columns must be added before any cells. getCurrentRow, isFirstIteration and the
 * caller-set lastIteration flag describe how far the appended rows have got.
 */
package com.welvinex.awf.web.vc.table.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableModel extends AbstractElement {

    private static final String MODEL_ID = "id";
    private static final String MODEL_CLASS = "class";
    private static final String MODEL_NUM_COLUMNS = "numColumns";
    private static final String MODEL_NUM_ROWS = "numRows";
    private static final String MODEL_NUM_ROWS_TOTAL = "numRowsTotal";
    private static final String MODEL_ALLOW_SELECT_ITEMS_ON_ALL_PAGES = "allowSelectItemsOnAllPages";
    private static final String MODEL_EMPTY_TABLE_TEXT = "emptyTableText";

    public static final String MODEL_DYNA_ATTRS = "dynaAttrs";
    public static final String MODEL_FOOTER_CONTENT = "footerContent";

    private Footer footer;

    private final List<Column> columns = new ArrayList<Column>();
    private final List<Row> rows = new ArrayList<Row>();

    private Integer numRowsTotal;
    private boolean allowSelectItemsOnAllPages = false;

    private boolean lastIteration = false;

    private String templateName;
    private String emptyTableText;

    /**
     * The footer must not be null. It is linked to this table before it is stored.
     */
    public void setFooter(Footer footer) {
        footer.setTable(this);
        this.footer = footer;
    }

    public Footer getFooter() {
        return footer;
    }

    /**
     * Gives an empty string rather than null when no footer is set, so templates can output the
     * value directly.
     */
    public String getFooterContent() {
        if (getFooter() == null) {
            return "";
        }
        else {
            return getFooter().getValue();
        }
    }

    /**
     * Columns are numbered from 0 by the count before insertion, while rows are numbered from 1.
     */
    public void addColumn(Column column) {
        column.setColumnNumber(columns.size());
        column.setTable(this);
        columns.add(column);
    }

    /**
     * Adds a new row to this table.
     * <p>
     * Note: The row number starts with 1.
     * </p>
     * 
     * @param row The row to add.
     */
    public void addRow(Row row) {
        row.setRowNumber(rows.size() + 1);
        row.setTable(this);
        rows.add(row);
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * The most recently added row, or null before any row exists.
     */
    public Row getCurrentRow() {
        if (rows.isEmpty()) {
            return null;
        }
        else {
            return rows.get(rows.size() - 1);
        }
    }

    /**
     * The count of rows added so far, which is also the number of the last row because numbering
     * starts at 1.
     */
    public int getRowNumber() {
        return rows.size();
    }

    public Integer getModelNumRowsTotal() {
        return numRowsTotal;
    }

    public int getColumnNumber() {
        return columns.size();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * True exactly while one row has been added, which is while the first row is being filled.
     */
    public boolean isFirstIteration() {
        return getRowNumber() == 1;
    }

    /**
     * Never derived from the rows. Whoever drives the iteration sets it when the final row is
     * reached.
     */
    public void setLastIteration(boolean lastIteration) {
        this.lastIteration = lastIteration;
    }

    public boolean isLastIteration() {
        return lastIteration;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setEmptyTableText(String emptyTableText) {
        this.emptyTableText = emptyTableText;
    }

    public String getEmptyTableText() {
        return emptyTableText;
    }

    public Integer getNumRowsTotal() {
        return numRowsTotal;
    }

    public void setNumRowsTotal(Integer numRowsTotal) {
        this.numRowsTotal = numRowsTotal;
    }

    public boolean isAllowSelectItemsOnAllPages() {
        return allowSelectItemsOnAllPages;
    }

    public void setAllowSelectItemsOnAllPages(boolean allowSelectItemsOnAllPages) {
        this.allowSelectItemsOnAllPages = allowSelectItemsOnAllPages;
    }

    /**
     * Only table-level values are exported: the footer, columns and rows are not in this map.
     */
    public Map<String, String> getModel() {
        Map<String, String> model = new HashMap<String, String>();
        model.put(MODEL_ID, getId());
        model.put(MODEL_CLASS, getCssClass());
        model.put(MODEL_NUM_COLUMNS, String.valueOf(getColumnNumber()));
        model.put(MODEL_NUM_ROWS, String.valueOf(getRowNumber()));
        // The check keeps a missing total as a real null. Without it, String.valueOf would store
        // the text "null".
        model.put(MODEL_NUM_ROWS_TOTAL, getModelNumRowsTotal() == null ? null : String.valueOf(getModelNumRowsTotal()));
        model.put(MODEL_EMPTY_TABLE_TEXT, getEmptyTableText());
        model.put(MODEL_ALLOW_SELECT_ITEMS_ON_ALL_PAGES, Boolean.toString(allowSelectItemsOnAllPages));
        return model;
    }

}
