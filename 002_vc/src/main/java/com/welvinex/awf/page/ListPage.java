package com.welvinex.awf.page;

import java.util.List;

/**
 * A single page that holds every row.
 */
public class ListPage<T> extends PageImpl<T> {

    public ListPage(List<T> rows) {
        super(new PaginationList<>(rows, rows.size()), new PageInfo(0, rows.size()));
    }
}
