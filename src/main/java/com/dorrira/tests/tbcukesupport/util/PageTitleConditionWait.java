/*
 * Polls the browser until its page title equals the expected title, at the configured interval
 * with up to 300 retries.
 */
package com.dorrira.tests.tbcukesupport.util;

import com.dorrira.tests.tbcukesupport.ConfigHelper;

import org.openqa.selenium.WebDriver;

/**
 * Wait for the page title to be as we expect
 * 
 *
 */
public class PageTitleConditionWait extends AbstractConditionWait {

    private final String expectedTitle;
    private final WebDriver driver;

    public PageTitleConditionWait(final WebDriver driver, final String expectedTitle) {
        this.driver = driver;
        this.expectedTitle = expectedTitle;
        this.pollingTime = ConfigHelper.getWaitSleepBetweenPollMillis();
        this.maxRetries = 300;
    }

    @Override
    boolean evaluateCondition() {
        // Calling equals on expectedTitle makes a null title from the driver count as no match;
        // the comparison is exact and case-sensitive.
        return expectedTitle.equals(driver.getTitle());
    }
}
