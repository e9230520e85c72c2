package com.welvinex.awf.page;

/**
 * Where a page starts (0-based row index) and how many rows it holds at most.
 */
public class PageInfo {

    private final int firstIndex;
    private final int pageSize;

    public PageInfo(int firstIndex, int pageSize) {
        this.firstIndex = firstIndex;
        this.pageSize = pageSize;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
