/*
 * A Page that wraps one page of rows in a PaginationList. The total over all pages comes from that
 * list's total, not its size. The ordering arrays stay null until setOrdering is called.
 */
package com.welvinex.awf.page;

import java.util.List;

public class PageImpl<T> implements Page<T> {

    /**
     * Its size is this page's row count, while getTotal reads the total it was built with.
     */
    private final PaginationList<T> rows;
    private final PageInfo pageInfo;
    private String[] orderBy;
    private boolean[] ascending;

    public PageImpl(PaginationList<T> rows, PageInfo pageInfo) {
        this.rows = rows;
        this.pageInfo = pageInfo;
    }

    @Override
    public List<T> getRows() {
        return rows;
    }

    @Override
    public int getTotal() {
        return rows.getTotal();
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public String[] getOrderBy() {
        return orderBy;
    }

    @Override
    public boolean[] getAscending() {
        return ascending;
    }

    /**
     * Stores the two arrays as given, so callers should pass arrays of matching length, one flag
     * for each column.
     */
    @Override
    public void setOrdering(String[] orderBy, boolean[] ascending) {
        this.orderBy = orderBy;
        this.ascending = ascending;
    }
}
