/*
 * Creates Firefox drivers with JavaScript on or off, and records in the static isJsEnabled flag
 * which kind was created last.
 */
package com.dorrira.tests.tbcukesupport;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

public class DriverFactory {

    /**
     * Shared by all callers, and each factory call overwrites it, so it describes only the most
     * recent driver.
     */
    public static boolean isJsEnabled = true;

    public static WebDriver getDriver() {
        WebDriver driver = FirefoxDriverUtils.getInitializedFirefoxDriver(DesiredCapabilities.firefox());
        isJsEnabled = true;
        return driver;
    }

    public static WebDriver getNoJsDriver() throws Exception {
        FirefoxDriver driver = FirefoxDriverUtils.getInitializedFirefoxDriver(DesiredCapabilities.firefox());
        FirefoxDriverUtils.setNoJsInFirefox(driver);
        isJsEnabled = false;
        return driver;
    }
}
