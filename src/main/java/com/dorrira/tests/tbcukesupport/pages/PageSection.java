/*
 * Declares the checks for one section of a page: it is given its page through setPage, then
 * callers ask whether the section is present and whether text appears in it, equals it, or begins
 * or ends a numbered paragraph.
 */
package com.dorrira.tests.tbcukesupport.pages;

public interface PageSection {

    public abstract void setPage(IPage page);
    public abstract boolean isSectionPresent();
    public abstract boolean isTextPresentInSection(String text, String linkText);
    public abstract boolean isTextPresentInSection(String text, String linkText, int occurence);
    public abstract boolean isTextEqualToInSection(String text, String linkText);
    public abstract boolean doesParagraphBeginWithText(String text, String linkText, int paragraph);
    public abstract boolean doesParagraphEndWithText(String text, String linkText, int paragraph);

}
