package com.dorrira.tests.tbcukesupport.pages;

/**
 * Non instantiable class that hold the text that will be used with the PageSectionValidator to identify the start of a
 * document section
 */
public final class PageSectionConstants {

    private PageSectionConstants() {
        // non instantiable class
    }

    public static final String ADEQUATE_EXPLANATION_START_TEXT = "Before you apply, it's important you think about whether a credit card is the right option for you.";

    public static final String SECCI_START_TEXT = "PRE-CONTRACT CREDIT INFORMATION";

    public static final String CREDIT_AGREEMENT_START_TEXT = "Credit Card Agreement regulated by the Consumer Credit Act 1974";

    public static final String GENERAL_CONDITIONS_START_TEXT = "Tesco Credit Card General Conditions";

}
