package com.lordeTia.dao.filter;

/**
 * The fields to order by, such as "status" or "synchronization.id", each with its direction.
 */
public class LordeTiaOrderedFilter {

    private String[] orderBy;
    private boolean[] ascending;

    public void setOrdering(String[] orderBy, boolean... ascending) {
        this.orderBy = orderBy;
        this.ascending = ascending;
    }

    public String[] getOrderBy() {
        return orderBy;
    }

    public boolean[] getAscending() {
        return ascending;
    }

    /**
     * A field without a direction of its own is ordered ascending.
     */
    public boolean getAscendingAt(int index) {
        return ascending == null || index >= ascending.length || ascending[index];
    }
}
