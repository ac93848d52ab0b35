/*
 * Polls the browser until document.readyState reports complete, with up to 10 retries at the
 * configured polling interval, and treats the condition as met at once when JavaScript is off.
 */
package com.dorrira.tests.tbcukesupport.util;

import com.dorrira.tests.tbcukesupport.ConfigHelper;
import com.dorrira.tests.tbcukesupport.DriverFactory;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * Condition wait for the page document to be ready
 *
 */
public class DocumentReadyConditionWait extends AbstractConditionWait {

    private final WebDriver driver;

    public DocumentReadyConditionWait(final WebDriver driver) {
        this.driver = driver;
        this.pollingTime = ConfigHelper.getWaitSleepBetweenPollMillis();
        this.maxRetries = 10;
        // sleep is called only after pollingTime has been assigned, so it runs with the configured
        // interval.
        sleep();
    }

    @Override
    boolean evaluateCondition() {

        // Without JavaScript the readyState script cannot run, so the wait passes immediately.
        if (!DriverFactory.isJsEnabled) {
            return true;
        }

        JavascriptExecutor js = ((JavascriptExecutor)driver);
        // Any other state, such as "loading" or "interactive", keeps the condition false and the
        // polling going.
        return js.executeScript("return document.readyState").toString().equals("complete");
    }
}
