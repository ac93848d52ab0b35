package com.dorrira.tests.tbcukesupport.pages;

import java.util.Map;

/**
 * Base interface for page classes
 */
public interface IPage {

    // Whether JavaScript is enabled for this page
    Boolean isJsEnabled();

    Map<DocumentType, PageSection> getPageSectionsMap();

    void clickElementByCss(String css);

    /**
     * This method is used to determine if a page is rendered.
     *
     * @return true if rendered
     */
    public abstract boolean isRendered();
}
