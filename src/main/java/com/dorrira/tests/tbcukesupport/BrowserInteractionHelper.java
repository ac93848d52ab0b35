/*
 * Wraps a WebDriver with the browser actions that page objects need: navigation, windows, alerts,
 * element queries, cookies, JavaScript, and a local HTTP test server. The ByAccessor overloads
 * unwrap to a By locator and pass it to the same checks that take a By. Most element checks go
 * through the WaitingHelper's short waits, so a late element still counts, and a null result from
 * a wait is reported as false rather than thrown. The test server is the only state kept between
 * calls, so startHttpServer must run before the port or stop methods.
 */
package com.dorrira.tests.tbcukesupport;

import com.dorrira.tests.tbcukesupport.util.HttpTestServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Interactive;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;

public class BrowserInteractionHelper {

    private final WebDriver driver;
    private final WaitingHelper waitingHelper;
    /**
     * Set only by startHttpServer, and replaced on each call to it.
     */
    private HttpTestServer httpTestServer;

    public BrowserInteractionHelper(WebDriver driver, WaitingHelper waitingHelper) {
        this.driver = driver;
        this.waitingHelper = waitingHelper;
    }

    // NAVIGATION

    public void openUrl(String url) {
        driver.get(url);
    }

    public String getPageTitle() {
        return driver.getTitle();
    }

    public String getPageUrl() {
        return driver.getCurrentUrl();
    }

    public String getPageSourceContent() {
        return driver.getPageSource();
    }

    public void refreshPage() {
        driver.navigate().refresh();
    }

    public void navigateBack() {
        driver.navigate().back();
    }

    public void clickBrowserBackButton() {
        navigateBack();
    }

    public void clickLinkByLinkText(String linkText) {
        // Waits until the link is visible before clicking, so a link that renders late is not
        // missed.
        waitingHelper.waitForElementVisible(By.linkText(linkText)).click();
    }

    // The href of the first link whose text contains name
    public String getLinkMatching(String name) {
        List<WebElement> links = driver.findElements(By.partialLinkText(name));
        // Gives null when no link matches.
        return links.isEmpty() ? null : links.get(0).getAttribute("href");
    }

    public String getHost() {
        try {
            return new URL(driver.getCurrentUrl()).getHost();
        } catch (MalformedURLException e) {
            throw new RuntimeException("Current url has no host", e);
        }
    }

    // Leaves the page from within it, as a user does, so that a leave-page prompt can show
    public void navigateAway() {
        executeJavaScript("window.location.href = 'about:blank';");
    }

    // WINDOWS

    public void openWindow(String url) {
        // The url is placed inside a single-quoted JavaScript string, so it must not itself
        // contain a single quote.
        executeJavaScript("window.open('" + url + "');");
    }

    public void closeBrowserWindow() {
        driver.close();
    }

    public boolean isBrowserAvailable() {
        try {
            // Listing the window handles is used as a probe, and any WebDriverException it raises
            // means the browser is unavailable.
            driver.getWindowHandles();
            return true;
        } catch (WebDriverException e) {
            return false;
        }
    }

    // ALERTS

    public void acceptAlert() {
        // Each alert method needs an alert to be open, since Selenium's switchTo().alert() throws
        // when none is.
        driver.switchTo().alert().accept();
    }

    public void dismissAlert() {
        driver.switchTo().alert().dismiss();
    }

    public String getAlertText() {
        return driver.switchTo().alert().getText();
    }

    // PAGE

    public WebElement getActiveElement() {
        return driver.switchTo().activeElement();
    }

    // Clicks the top left corner of the page, so that the focused field loses focus
    public void clickBody() {
        PointerInput mouse = new PointerInput(PointerInput.Kind.MOUSE, "mouse");
        // Builds one mouse sequence that moves to point (1, 1) of the viewport and then presses
        // and releases the left button; the driver must support Interactive for the cast.
        Sequence click = new Sequence(mouse, 0)
                .addAction(mouse.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), 1, 1))
                .addAction(mouse.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(mouse.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        ((Interactive) driver).perform(Collections.singletonList(click));
    }

    /**
     * Runs the scripts one by one, in the order given, and discards any value they return.
     */
    public void executeJavaScript(String... scripts) {
        for (String script : scripts) {
            ((JavascriptExecutor) driver).executeScript(script);
        }
    }

    // ELEMENTS

    public boolean isElementDisplayed(ByAccessor element) {
        return isElementDisplayedBy(element.getIdentifier());
    }

    public boolean isElementDisplayed(WebElement element) {
        // A null element, as the short wait can return, counts as not displayed.
        return element != null && element.isDisplayed();
    }

    public boolean isElementDisplayedBy(By by) {
        return isElementDisplayed(waitingHelper.shortWaitForElement(by));
    }

    public boolean isXPathDisplayed(String xpath) {
        return isElementDisplayedBy(By.xpath(xpath));
    }

    public boolean isElementAbsent(ByAccessor element) {
        // The element counts as absent only when the absence wait returns null.
        return waitingHelper.shortWaitForElementAbsent(element.getIdentifier()) == null;
    }

    public boolean isWebElementPresentBy(By by) {
        return waitingHelper.shortWaitForElement(by) != null;
    }

    public boolean isWebElementAlreadyPresentBy(By by) {
        // Unlike isWebElementPresentBy, this checks once without the WaitingHelper's wait, so an
        // element still loading counts as missing.
        return !driver.findElements(by).isEmpty();
    }

    public List<WebElement> findElements(By by) {
        return driver.findElements(by);
    }

    public List<WebElement> getElementsByXpath(String xpath) {
        return findElements(By.xpath(xpath));
    }

    public WebElement findInsideElementByXpath(WebElement element, String xpath) {
        // Searches only inside the given element, using the WaitingHelper's wait.
        return waitingHelper.waitForElementWithin(element, By.xpath(xpath));
    }

    // COOKIES

    public Set<Cookie> getCookies() {
        return driver.manage().getCookies();
    }

    public void deleteAllCookies() {
        driver.manage().deleteAllCookies();
    }

    // HTTP TEST SERVER

    public void startHttpServer(String outputPage) {
        httpTestServer = new HttpTestServer();
        // The output is set before the thread starts, so the server already has the page when it
        // begins running.
        httpTestServer.setOutput(outputPage);
        // The server runs on its own thread, so this method returns without blocking.
        new Thread(httpTestServer).start();
    }

    public int getHttpServerPort() {
        return httpTestServer.getPort();
    }

    public void stopHttpServer() {
        // Needs startHttpServer to have run first.
        httpTestServer.stopServer();
    }
}
