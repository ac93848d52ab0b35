/*
 * Wraps one WebDriver with Selenium waits for elements, page states and alerts. Three
 * WebDriverWait instances (normal, short and absence) are built lazily from ConfigHelper timeouts,
 * share one poll interval and are reused on later calls. Element lookups go through
 * findWebElementBy, which waits for presence and optionally clickability, then finds the element.
 * It returns null instead of throwing when the wait timed out only because the element was
 * missing. Page, title and alert waits delegate to condition objects and return their boolean
 * result.
 */
package com.dorrira.tests.tbcukesupport;

import com.dorrira.tests.tbcukesupport.pages.IPage;
import com.dorrira.tests.tbcukesupport.util.AlertPresentConditionWait;
import com.dorrira.tests.tbcukesupport.util.DocumentReadyConditionWait;
import com.dorrira.tests.tbcukesupport.util.PageRenderedConditionWait;
import com.dorrira.tests.tbcukesupport.util.PageTitleConditionWait;

import org.openqa.selenium.By;
import org.openqa.selenium.InvalidSelectorException;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitingHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(WaitingHelper.class);
  private final WebDriver driver;
  /**
   * Each of these stays null until its getter first runs, so read them only through the getters.
   */
  private WebDriverWait wait;
  private WebDriverWait shortWait;
  private WebDriverWait absenceWait;

  public WaitingHelper(final WebDriver driver) {
    this.driver = driver;
  }

  public WebDriverWait getWait() {
    if (wait == null) {
        wait = new WebDriverWait(driver, ConfigHelper.getWaitTimeoutSeconds(), ConfigHelper.getWaitSleepBetweenPollMillis());
    }

    return wait;
  }

  public WebDriverWait getShortWait() {
    if (shortWait == null) {
      shortWait = new WebDriverWait(driver, ConfigHelper.getShortWaitTimeoutSeconds(), ConfigHelper.getWaitSleepBetweenPollMillis());
    }

    return shortWait;
  }

  public WebDriverWait getAbsenceWait() {
    if (absenceWait == null) {
      absenceWait = new WebDriverWait(driver, ConfigHelper.getAbsenceWaitTimeoutSeconds(), ConfigHelper.getWaitSleepBetweenPollMillis());
    }

    return absenceWait;
  }

  public boolean waitForPageLoad(final IPage page) {
    final PageRenderedConditionWait conditionalWait = new PageRenderedConditionWait(driver, page);
    return conditionalWait.doWait();
  }

  public boolean waitForTitleToBe(final String expectedTitle) {
    final PageTitleConditionWait conditionalWait = new PageTitleConditionWait(driver, expectedTitle);
    return conditionalWait.doWait();
  }

  public boolean waitForAlert() {
    final AlertPresentConditionWait conditionalWait = new AlertPresentConditionWait(driver);
    return conditionalWait.doWait();
  }

  public boolean shortWaitForAlert() {
    final AlertPresentConditionWait conditionalWait = new AlertPresentConditionWait(driver, 2);
    return conditionalWait.doWait();
  }

  /**
   * The document-ready result is ignored, and the page body is always clicked afterwards through
   * the given helper.
   */
  public void waitForDocumentReady(final BrowserInteractionHelper browserInteractionHelper) {
    final DocumentReadyConditionWait conditionalWait = new DocumentReadyConditionWait(driver);
    conditionalWait.doWait();
    browserInteractionHelper.clickBody();
  }

    public WebElement waitForElement(final ByAccessor element) {
    return waitForElement(element.getIdentifier());
  }

  public WebElement waitForElementVisible(final ByAccessor element) {
    return waitForElementVisible(element.getIdentifier());
  }

  public void waitForElementToDisappear(final ByAccessor element) {
    waitForElementToDisappear(element.getIdentifier());
  }

  public WebElement waitForElement(final By by) {
    return findWebElementBy(by, getWait(), false);
  }

  public WebElement waitForElementVisible(final By by) {
    return findWebElementBy(by, getWait(), true);
  }

  public WebElement waitForElementWithin(final WebElement container, final By by) {
    return findWebElementBy(by, container, getWait(), false);
  }

  /**
   * Uses the normal wait, so an element that stays visible ends in a TimeoutException from until
   * instead of a null result.
   */
  public void waitForElementToDisappear(final By by) {
    getWait().until(ExpectedConditions.invisibilityOfElementLocated(by));
  }

  public WebElement shortWaitForElement(final By by) {
    return findWebElementBy(by, getShortWait(), false);
  }

  public WebElement shortWaitForElementVisible(final By by) {
    return findWebElementBy(by, getShortWait(), true);
  }

  /**
   * Waits for presence and clickability under the absence timeout, and returns null if the element
   * does not appear within it.
   */
  public WebElement shortWaitForElementAbsent(final By by) {
    return findWebElementBy(by, getAbsenceWait(), true);
  }

  /**
   * An interrupt ends the sleep early; its stack trace is printed and the method returns normally.
   */
  public void sleepFor(final int millisecs) {
    try {
      Thread.sleep(millisecs);
    } catch (final InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  public WebElement findWebElementBy(final By by, final WebDriverWait webDriverWait, final boolean waitUntilClickable) {
    return findWebElementBy(by, null, webDriverWait, waitUntilClickable);
  }

  /**
   * Returns null on NoSuchElementException, on a timeout caused by NoSuchElementException, and on
   * a timeout with no cause. Any other timeout rethrows its cause when that cause is a
   * RuntimeException, and otherwise rethrows the timeout itself.
   */
  public WebElement findWebElementBy(final By by, final WebElement container, final WebDriverWait webDriverWait, final boolean waitUntilClickable) {
    WebElement webElement = null;

    try {
      // refreshed re-evaluates the condition when the element goes stale between locating and
      // checking, instead of failing at once.
      webDriverWait.until(ExpectedConditions.refreshed(ExpectedConditions.presenceOfElementLocated(by)));

      if (waitUntilClickable) {
        webDriverWait.until(ExpectedConditions.refreshed(ExpectedConditions.elementToBeClickable(by)));
      }

      // The element is located again after the wait, and a container search looks only inside the
      // container, even though the wait checked the whole page.
      webElement = container == null ? driver.findElement(by) : container.findElement(by);
    }
    catch (final NoSuchElementException e) {
      LOGGER.debug("No element found via By: {}", by);
    }
    catch (final TimeoutException e) {
      LOGGER.error("Timed out evaluating By expression {}", by);
      final Throwable cause = e.getCause();

      // Only a plain missing element is tolerated; any other cause, including an invalid selector, is rethrown
      if (cause instanceof InvalidSelectorException || !(cause instanceof NoSuchElementException)) {
        logAndThrowTimeoutExceptionOrCause(e, cause);
      }
    }

    return webElement;
  }

  /**
   * With no cause it returns quietly, so the caller falls through to null. Runtime causes are
   * rethrown as they are; checked causes are replaced by the original timeout.
   */
  private void logAndThrowTimeoutExceptionOrCause(final TimeoutException timeoutException,
                                                         final Throwable cause)  {
    if (cause == null) {
      return;
    }

    LOGGER.error("Root cause is:");
    LOGGER.error(cause.getMessage(), cause);

    if (cause instanceof RuntimeException) {
      throw (RuntimeException) cause;
    } else {
      throw timeoutException;
    }
  }
}
