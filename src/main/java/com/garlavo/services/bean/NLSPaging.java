/*
 * Read-only paging summary of a list result: item count, current page number and total pages.
 * Nothing in the class assigns the fields, so each reads 0 unless filled from outside, as by
 * deserialization.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPaging implements Serializable {
    private static final long serialVersionUID = -3549213905130600113L;

    private int count;
    private int pageNumber;
    private int totalPage;

    public int getCount() {
        return count;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
