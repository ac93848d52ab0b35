/*
 * Static helpers that change Firefox preferences by driving the about:config page with keystrokes,
 * and that create a FirefoxDriver with retries. Creation makes up to eleven constructor attempts
 * before the last WebDriverException propagates.
 */
package com.dorrira.tests.tbcukesupport;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class FirefoxDriverUtils {
    public static void setNoJsInFirefox(final WebDriver driver) throws Exception{
        try {
            driver.get("about:config");
            Actions act = new Actions(driver);

            ((FirefoxDriver) driver).findElementById("warningButton").sendKeys(Keys.SPACE);
            // Space on the warning button, then Return and the preference name typed into the
            // page. A pause of 500 ms follows before the next keys. The sequence depends on the
            // page's layout and focus order.
            act.sendKeys(Keys.RETURN).sendKeys("javascript.enabled").perform();
            Thread.sleep(500);
            act.sendKeys(Keys.RETURN).sendKeys(Keys.TAB).sendKeys(Keys.TAB).sendKeys(Keys.RETURN).perform();
        }catch(Exception e){
            // Any failure, including a ClassCastException when the driver is not a FirefoxDriver,
            // is wrapped with the original as its cause.
            throw new Exception("Error: could not set no javascript: ", e);
        }
    }

    public static void setNoDiskInFirefox(final WebDriver driver) throws Exception{
        try {
            driver.get("about:config");
            Actions act = new Actions(driver);

            ((FirefoxDriver) driver).findElementById("warningButton").sendKeys(Keys.SPACE);
            act.sendKeys(Keys.RETURN).sendKeys("browser.cache.disk.enable").perform();
            Thread.sleep(500);
            act.sendKeys(Keys.RETURN).sendKeys(Keys.TAB).sendKeys(Keys.TAB).sendKeys(Keys.RETURN).perform();
        }catch(Exception e){
            throw new Exception("Error: could not set no javascript: ", e);
        }
    }

    public static FirefoxDriver getInitializedFirefoxDriver(DesiredCapabilities capabilities)
    {
        try
        {
            return new FirefoxDriver(capabilities);
        }
        catch (WebDriverException exc)
        {
            // The first attempt failed, so counting starts at retry 1.
            return getRetryInitializedFirefoxDriver(capabilities, 1);
        }
    }

    public static FirefoxDriver getRetryInitializedFirefoxDriver(DesiredCapabilities capabilities, int retry)
    {
        try
        {
            return new FirefoxDriver(capabilities);
        }
        catch (WebDriverException exc)
        {
            // Retries 1 to 10 each make one attempt. With the first attempt that gives eleven in
            // all, and the exception from retry 10 is rethrown.
            if (retry < 10)
            {
                return getRetryInitializedFirefoxDriver(capabilities, retry + 1);
            }
            else
            {
                throw exc;
            }
        }
    }
}
