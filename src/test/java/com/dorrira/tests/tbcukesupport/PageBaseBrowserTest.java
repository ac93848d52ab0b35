package com.dorrira.tests.tbcukesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * The page jobs in Firefox, through DriverFactory and the stand-in geckodriver.
 */
public class PageBaseBrowserTest {

    enum Element implements ByAccessor {
        NAME("name"), TERMS("terms"), COLOUR("colour"), SPINNER("spinner"), MISSING("missing");

        private final String id;

        Element(String id) {
            this.id = id;
        }

        @Override
        public By getIdentifier() {
            return By.id(id);
        }
    }

    static class TestPage extends DorriRaPageBase {
        TestPage(WebDriver driver) {
            super(driver);
        }
    }

    private static TestPage page;

    @BeforeClass
    public static void openBrowser() {
        page = new TestPage(DriverFactory.getDriver());
    }

    @AfterClass
    public static void closeBrowser() {
        page.getDriver().quit();
    }

    private static String url(String name) {
        return "file://" + new File("src/test/resources/pages/" + name).getAbsolutePath();
    }

    private static TestPage open(TestPage page, String name) {
        page.openUrl(url(name));
        return page;
    }

    @Test
    public void navigatesAndReadsThePage() {
        open(page, "form.html");
        assertEquals("Form page", page.getPageTitle());
        assertEquals(url("form.html"), page.getPageUrl());
        assertTrue(page.getPageSourceContent().contains("Form marker"));
        assertEquals(url("second.html"), page.getLinkMatching("Second"));
        page.clickLinkByLinkText("Second page");
        assertTrue(page.waitForTitleToBe("Second page"));
        page.clickBrowserBackButton();
        assertTrue(page.verifyPageTitle("Form page"));
        page.refreshPage();
        assertEquals("Form page", page.getPageTitle());
    }

    @Test
    public void entersValuesAndSubmitsTheForm() {
        open(page, "form.html");
        page.enterValueForInputElementNotLosingFocus(Element.NAME, "Bo");
        assertTrue(page.isActiveElement(Element.NAME));
        page.enterValueForInputElement(Element.NAME, "Bo");
        assertFalse(page.isActiveElement(Element.NAME));
        page.clickElement(Element.TERMS);
        page.selectRadioButton("collect");
        assertTrue(page.isElementSelected(Element.TERMS) && page.isElementSelected(() -> By.id("collect")));
        page.moveFocus("copyFrom");
        assertTrue(page.isActiveElement(page.findWebElementById("copyFrom")));
        page.copyText("copyFrom");
        page.pasteText("pasteTo");
        assertEquals("copied text", page.getElementValueById("pasteTo"));
        page.submitForm("form");
        assertTrue(page.waitForTitleToBe("Second page"));
        assertTrue(page.getPageUrl().contains("name=Bo"));
    }

    @Test
    public void selectsAndReadsDropdowns() {
        open(page, "form.html");
        page.selectItemFromDropDownByText(Element.COLOUR, "Green");
        assertEquals("Green", page.getTextForSelectedEntryFromDropdown(Element.COLOUR));
        page.selectItemFromDropDownByValue(Element.COLOUR, "b");
        assertEquals("b", page.getValueForSelectedEntryFromDropdown(Element.COLOUR));
        assertEquals(Arrays.asList("Red", "Green", "Blue"), page.getOptionTextAvailableInDropDown(Element.COLOUR));
        assertEquals(3, page.getNumberOfOptions(Element.COLOUR));
        assertTrue(page.isOptionPresentInDropDown(Element.COLOUR, "green"));
        assertFalse(page.isOptionPresentInDropDown(Element.COLOUR, "Purple"));
    }

    @Test
    public void findsElementsAndWaitsForThem() {
        open(page, "form.html");
        assertTrue(page.isElementFound(Element.SPINNER));
        page.waitForElementToDisappear(Element.SPINNER);
        assertFalse(page.isElementFound(Element.SPINNER));
        assertTrue(page.isElementAbsent(Element.MISSING));
        assertFalse(page.isElementAbsent(Element.NAME));
        assertTrue(page.isElementDisplayed(Element.NAME));
        assertTrue(page.waitForTitleToBe("Form page"));
    }

    @Test
    public void showsTheValidationLabels() {
        open(page, "form.html");
        page.enterValueForInputElement(Element.NAME, "");
        assertEquals("Name is required", page.getErrorTextFor(Element.NAME));
        assertTrue(page.isErrorLabelPresentFor(Element.NAME));
        page.enterValueForInputElement(Element.NAME, "Ann");
        assertTrue(page.isPositiveConfirmationLabelPresentFor(Element.NAME));
        assertFalse(page.isErrorLabelPresentFor(Element.NAME));
    }

    @Test
    public void findsASectionByItsHeaderWithItsRadioButtons() {
        open(page, "form.html");
        assertTrue(page.isSectionPresentByHeaderText("Delivery"));
        assertTrue(page.sectionHasRadioButtons("Delivery", Arrays.asList("Post", "Collect")));
        assertFalse(page.sectionHasRadioButtons("Delivery", Arrays.asList("Collect", "Post")));
        page.selectRadioButton("collect");
        assertTrue(page.isInputSelectedInSection("Collect", "Delivery"));
        assertFalse(page.isInputSelectedInSection("Post", "Delivery"));
    }

    @Test
    public void readsTheHiddenFooterSupplement() {
        open(page, "form.html");
        assertTrue(page.isFooterSupplementPresent());
        assertTrue(page.footerSupplementContains("APR 18.9%"));
    }

    @Test
    public void handlesAlertsAndTheLeavePagePrompt() {
        TestPage page = open(new TestPage(DriverFactory.getDriver()), "alerts.html");
        try {
            page.clickElement("alert");
            assertTrue(page.waitForAlert());
            assertEquals("Hello alert", page.getAlertText());
            page.acceptAlert();
            assertTrue(page.isAlertDissapeared());
            page.clickElement("alert");
            page.dismissAlert();

            page.populateTextFieldById("field", "unsaved");
            page.navigateAway();
            assertTrue(page.isNavigateAwayAlertShown());
            page.dismissAlert();
            assertEquals("Alerts", page.getPageTitle());
            page.navigateAway();
            assertTrue(page.isNavigateAwayAlertShown());
            page.acceptAlert();
            assertTrue(page.waitForTitleToBe(""));
            assertEquals("about:blank", page.getPageUrl());
        } finally {
            page.getDriver().quit();
        }
    }

    @Test
    public void servesAPageWithTheHttpTestServerAndReadsItsCookies() {
        page.startHttpServer("<html><head><title>Served</title></head><body><script>"
                + "document.cookie = 'basket=3'; document.cookie = 'secure-application-session=s1';</script></body></html>");
        page.openUrl("http://localhost:" + page.getHttpServerPort() + "/");
        page.stopHttpServer();
        assertEquals("Served", page.getPageTitle());
        assertEquals("localhost", page.getHost());
        assertEquals(2, page.getCookies().size());
        Set<String> httpCookies = page.getCookiesAsHttpStrings();
        assertEquals(1, httpCookies.size());
        assertTrue(httpCookies.iterator().next().startsWith("basket=3;Domain=localhost;Path=/;"));
        page.deleteAllCookies();
        assertNull(page.getCookiesAsHttpStrings());
    }

    @Test
    public void opensSwitchesAndClosesWindows() {
        TestPage windows = open(new TestPage(DriverFactory.getDriver()), "form.html");
        WebDriver driver = windows.getDriver();
        try {
            windows.openWindow(url("second.html"));
            windows.switchToOtherWindow();
            assertTrue(windows.waitForTitleToBe("Second page"));
            windows.closeBrowserWindow();
            assertTrue(windows.isBrowserAvailable());
            driver.switchTo().window(driver.getWindowHandles().iterator().next());
            windows.closeBrowserWindow();
            assertFalse(windows.isBrowserAvailable());
        } finally {
            driver.quit();
        }
    }

    @Test
    public void noJsDriverShowsNoscriptAndRunsNoScript() throws Exception {
        TestPage noJs = new TestPage(DriverFactory.getNoJsDriver());
        try {
            open(noJs, "form.html");
            assertFalse(noJs.isJsEnabled());
            assertTrue(noJs.isElementDisplayedById("noscript"));
            assertEquals("static", noJs.getElementTextById("scripted"));
        } finally {
            noJs.getDriver().quit();
            // the shared driver of the other cases runs JavaScript
            DriverFactory.isJsEnabled = true;
        }
    }
}
