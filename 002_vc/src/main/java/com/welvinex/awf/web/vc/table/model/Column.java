/*
 * Holds one column's header settings: title, resizable and sortable flags, sort link texts, the
 * base URL for sort links, the image root and the sort state. getModel flattens them into a string
 * map for a header template. TableModel.addColumn gives the column its zero-based position and its
 * table link, and Row.addCell later finds columns by their position in that list. getModel reads
 * only the inherited CSS class, not the id or HTML attributes, and builds the sort URLs and icon
 * paths from filterUrl and imgRoot.
 */
package com.welvinex.awf.web.vc.table.model;

import java.util.HashMap;
import java.util.Map;

public class Column extends AbstractTableElement {

    /**
     * Request parameter name added to filterUrl for both sort directions.
     */
    private static final String PARAM_ASCENDING = "ascending";

    private static final String MODEL_CLASS = "class";
    private static final String MODEL_COLUMN_NUMBER = "columnNumber";
    private static final String MODEL_TITLE = "title";
    private static final String MODEL_RESIZABLE = "resizable";
    private static final String MODEL_SORTABLE = "sortable";
    private static final String MODEL_UP_TITLE = "sortUpTitle";
    private static final String MODEL_DOWN_TITLE = "sortDownTitle";
    private static final String MODEL_URL_SORT_UP = "sortUpUrl";
    private static final String MODEL_URL_SORT_DOWN = "sortDownUrl";
    private static final String MODEL_ICON_SORT_UP = "sortUpIcon";
    private static final String MODEL_ICON_SORT_DOWN = "sortDownIcon";
    private static final String MODEL_ICON_SORT_UP_ACTIVE = "sortUpIconActive";
    private static final String MODEL_ICON_SORT_DOWN_ACTIVE = "sortDownIconActive";

    public static final String MODEL_DYNA_ATTRS = "dynaAttrs";


    private String title;
    /**
     * Zero-based; TableModel.addColumn sets it from the column count at insertion, so the first
     * column added is 0.
     */
    private int columnNumber;
    private boolean resizable;
    private boolean sortable;
    private String sortUpText;
    private String sortDownText;

    private String filterUrl;
    private String imgRoot;

    /**
     * Set separately by callers; getModel reads neither flag.
     */
    private boolean sortedAsc = false;
    private boolean sortedDesc = false;

    private String templateName;

    public Column() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public String getSortUpText() {
        return sortUpText;
    }

    public void setSortUpText(String sortUpText) {
        this.sortUpText = sortUpText;
    }

    public String getSortDownText() {
        return sortDownText;
    }

    public void setSortDownText(String sortDownText) {
        this.sortDownText = sortDownText;
    }


    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public String getFilterUrl() {
        return filterUrl;
    }

    public boolean isSortedAsc() {
        return sortedAsc;
    }

    public void setSortedAsc(boolean sortedAsc) {
        this.sortedAsc = sortedAsc;
    }

    public boolean isSortedDesc() {
        return sortedDesc;
    }

    public void setSortedDesc(boolean sortedDesc) {
        this.sortedDesc = sortedDesc;
    }

    public String getImgRoot() {
        return imgRoot;
    }

    public void setImgRoot(String imgRoot) {
        this.imgRoot = imgRoot;
    }

    /**
     * Builds a new map on each call, so a caller can change it without touching the column.
     * Booleans and the column number become text such as "true" and "3".
     */
    public Map<String, String> getModel() {
        Map<String, String> model = new HashMap<String, String>();
        model.put(MODEL_CLASS, getCssClass());
        model.put(MODEL_COLUMN_NUMBER, String.valueOf(getColumnNumber()));
        model.put(MODEL_TITLE, getTitle());
        model.put(MODEL_RESIZABLE, String.valueOf(isResizable()));
        model.put(MODEL_SORTABLE, String.valueOf(isSortable()));
        model.put(MODEL_UP_TITLE, getSortUpText());
        model.put(MODEL_DOWN_TITLE, getSortDownText());
        // Both sort links reuse filterUrl with the ascending flag joined by '&'. A filter URL of
        // "list?page=2" gives "list?page=2&ascending=true" here and "list?page=2&ascending=false"
        // on the next line.
        model.put(MODEL_URL_SORT_UP, getFilterUrl() + "&" + PARAM_ASCENDING + "=true");
        model.put(MODEL_URL_SORT_DOWN, getFilterUrl() + "&" + PARAM_ASCENDING + "=false");
        // imgRoot must be set before getModel because concat is called on it. A root of "/static"
        // gives "/static/icons/sort-asc.gif".
        String root = getImgRoot();
        model.put(MODEL_ICON_SORT_UP, root.concat("/icons/sort-asc.gif"));
        model.put(MODEL_ICON_SORT_DOWN, root.concat("/icons/sort-desc.gif"));
        model.put(MODEL_ICON_SORT_UP_ACTIVE, root.concat("/icons/sort-asc-active.gif"));
        model.put(MODEL_ICON_SORT_DOWN_ACTIVE, root.concat("/icons/sort-desc-active.gif"));
        return model;
    }
}
