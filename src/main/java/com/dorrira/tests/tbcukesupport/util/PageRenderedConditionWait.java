/*
 * Waits for a page object to report itself rendered, polling page.isRendered at the configured
 * interval with up to 100 retries.
 */
package com.dorrira.tests.tbcukesupport.util;

import com.dorrira.tests.tbcukesupport.ConfigHelper;
import com.dorrira.tests.tbcukesupport.pages.IPage;

import org.openqa.selenium.WebDriver;

public class PageRenderedConditionWait extends AbstractConditionWait {

    private final IPage page;
    private final WebDriver driver;

    public PageRenderedConditionWait(final WebDriver driver, final IPage page) {
        this.driver = driver;
        this.page = page;
        this.pollingTime = ConfigHelper.getWaitSleepBetweenPollMillis();
        this.maxRetries = 100;

    }

    @Override
    boolean evaluateCondition() {

        // The page's own isRendered alone decides when the wait ends.
        return page.isRendered();
    }

}
