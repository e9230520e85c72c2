/*
 * Adds conditions and a page to the inherited ordering; both are set through setters and may stay
 * null.
 */
package com.lordeTia.dao.filter;

import com.welvinex.awf.page.Page;
import com.welvinex.awf.page.PageInfo;

/**
 * Conditions, ordering and the page to cut from the results; without a PageInfo every row is
 * returned.
 */
public class LordeTiaFilter extends LordeTiaOrderedFilter {

    private ConditionGroup filterConditions;
    private PageInfo pageInfo;

    public ConditionGroup getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ConditionGroup filterConditions) {
        this.filterConditions = filterConditions;
    }

    /**
     * A null group and a group without conditions both count as no conditions.
     */
    public boolean hasNonEmptyFilterConditions() {
        return filterConditions != null && !filterConditions.isEmpty();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Copies the ordering arrays onto the page and returns that same page, so the call can be
     * chained.
     */
    public <T> Page<T> applyOrderingTo(Page<T> page) {
        page.setOrdering(getOrderBy(), getAscending());
        return page;
    }
}
