package com.welvinex.awf.page;

import java.util.List;

/**
 * One page of query results: its rows, the total over all pages, how it was cut and how it is
 * ordered.
 */
public interface Page<T> {

    List<T> getRows();

    int getTotal();

    PageInfo getPageInfo();

    String[] getOrderBy();

    boolean[] getAscending();

    void setOrdering(String[] orderBy, boolean[] ascending);
}
