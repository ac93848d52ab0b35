/*
 * Base for page sections. It keeps the owning page given through setPage, and counts a section as
 * present whenever the subclass's getSectionValue returns non-null.
 */
package com.dorrira.tests.tbcukesupport.pages;

public abstract class AbstractPageSection implements PageSection {

    private IPage page;

    @Override
    public void setPage(IPage page) {
        this.page = page;
    }

    @Override
    public boolean isSectionPresent() {
        String sectionValue = getSectionValue();
        return sectionValue != null;
    }

    protected final IPage getPage() {
        return page;
    }

    /**
     * Returns the trimmed text after the second-to-last full stop, so "One. Two. Three." gives
     * "Three."; with one or no full stop the whole trimmed text comes back.
     */
    protected final String getLastSentence(String sectionText) {
        int lastFullStop = sectionText.lastIndexOf('.');
        final int startIndex = sectionText.lastIndexOf(".", lastFullStop-1)+1;
        final int endIndex = sectionText.length();
        return sectionText.substring(startIndex, endIndex).trim();
    }

    protected abstract String getSectionValue();
    protected abstract DocumentType getDocumentType();
}
