package com.welvinex.awf.web.vc.table.model;

/**
 * The footer text of a table.
 */
public class Footer extends AbstractTableElement {

    private final String value;

    public Footer(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
