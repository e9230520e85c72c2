package com.welvinex.awf.page;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one page together with the number of rows on all pages.
 */
public class PaginationList<T> extends ArrayList<T> {

    private final int total;

    public PaginationList(List<T> rows, int total) {
        super(rows);
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
