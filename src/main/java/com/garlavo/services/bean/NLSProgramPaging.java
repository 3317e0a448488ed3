package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Paging of a program list: the page returned and the number of pages.
 */
public class NLSProgramPaging implements Serializable {
    private int pageNumber;
    private int totalPages;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
