/*
 * Maps each listed document kind to the div id string its constant was built with, which getDivId
 * returns.
 */
package com.dorrira.tests.tbcukesupport.pages;

public enum DocumentType {
    ADEQUATE_EXPLANATION("adequate-explanations"), CREDIT_AGREEMENT("credit-agreement"),
    GENERAL_CONDITIONS("general-conditions"), SECCI("SECCI");

    private String divId;
    DocumentType(String divId) {
        this.divId = divId;
    }

    public String getDivId() {
        return divId;
    }

}
