/*
 * Waits for a browser alert by polling the WebDriver. A successful switch to an alert counts as
 * met, and NoAlertPresentException counts as not yet.
 */
package com.dorrira.tests.tbcukesupport.util;

import com.dorrira.tests.tbcukesupport.ConfigHelper;

import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.WebDriver;

public class AlertPresentConditionWait extends AbstractConditionWait {

    private WebDriver driver;

    /**
     * Defaults to 20 retries; doWait evaluates up to retries plus one times.
     */
    public AlertPresentConditionWait(final WebDriver driver) {
        initialise(driver, 20);
    }
    
    public AlertPresentConditionWait(final WebDriver driver, final int retries) {
        initialise(driver, retries);
    }
    
    private void initialise(final WebDriver driver, final int retries) {
        this.driver = driver;
        this.maxRetries = retries;
        this.pollingTime = ConfigHelper.getWaitSleepBetweenPollMillis();
        // Sleeps one configured interval before returning, so the first poll comes at least that
        // long after construction.
        sleep();
    }

    @Override
    boolean evaluateCondition() {
        try {
            return driver.switchTo().alert() != null;
        } catch (NoAlertPresentException nape) {
            return false;
        }
    }
}
