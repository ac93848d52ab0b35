/*
 * Wraps Selenium element work for step code: choosing dropdown options, reading text, values and
 * attributes, typing into fields, clicking, moving focus and sending clipboard keys. Most lookups
 * go through WaitingHelper, so an element is waited for before use, either until present or until
 * visible, with a short or default wait. The ByAccessor overloads turn the accessor into a By
 * through getIdentifier. BrowserInteractionHelper supplies the page-wide actions: clicking the
 * body to drop focus, reading the active element, running scripts and waiting for document ready.
 * A few id-based methods call driver.findElement directly and do not wait.
 */
package com.dorrira.tests.tbcukesupport;

import com.dorrira.tests.tbcukesupport.util.SeleniumKeys;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own beyond the three collaborators given at construction, which all
 * methods share.
 */
public class ElementInteractionHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ElementInteractionHelper.class);

    private final WebDriver driver;
    private final WaitingHelper waitingHelper;

    private final BrowserInteractionHelper browserInteractionHelper;

    public ElementInteractionHelper(WebDriver driver, BrowserInteractionHelper browserInteractionHelper, WaitingHelper waitingHelper) {
        this.driver = driver;
        this.browserInteractionHelper = browserInteractionHelper;
        this.waitingHelper = waitingHelper;

    }

    // DROP DOWNS

    public void selectItemFromDropDownByValue(WebElement inputElement, String itemValue) {
        Select select = new Select(inputElement);
        List<WebElement> options = select.getOptions();

        // The first option whose value attribute equals itemValue is clicked and the loop stops.
        // If no option matches, or there are none, nothing is selected and no exception is raised.
        // itemValue must not be null, since equals is called on it.
        if (options.size() > 0) {
            for (WebElement option : options) {
                if (itemValue.equals(option.getAttribute("value"))) {
                    option.click();
                    break;
                }
            }
        }
    }

    public void selectItemFromDropDownByText(WebElement inputElement, String itemText) {
        Select select = new Select(inputElement);
        // Selenium's selectByVisibleText throws NoSuchElementException when no option has that
        // text, unlike the by-value variant above.
        select.selectByVisibleText(itemText);
    }

    /**
     * Sets the value through a jQuery-style script built from the element's id, so the page must
     * define $ and the element must have an id. For id "country" and value "GB" the script is
     * $('#country').val('GB');. No option is clicked.
     */
    public void quickSelectItemFromDropDownByValue(WebElement inputElement, String itemValue) {
        ((JavascriptExecutor) driver).executeScript("$('#" + inputElement.getAttribute("id") + "').val('" + itemValue + "');");
    }

    public void selectItemFromDropDownByValue(ByAccessor elementName, String itemValue) {
        selectItemFromDropDownByValue(this.getElementWithName(elementName), itemValue);
    }

    public void selectItemFromDropDownByText(ByAccessor elementName, String itemText) {
        selectItemFromDropDownByText(this.getElementWithName(elementName), itemText);
    }

    public void selectEntryInDropdown(ByAccessor elementName, String text) {
        selectItemFromDropDownByText(this.getElementWithName(elementName), text);
        // Selecting may make the page update, so control returns only once the document reports
        // ready.
        waitingHelper.waitForDocumentReady(browserInteractionHelper);
    }

    public ArrayList<String> getOptionTextAvailableInDropDown(final ByAccessor dropdown) {
        WebElement inputElement = this.getElementWithName(dropdown);

        Select select = new Select(inputElement);
        List<WebElement> options = select.getOptions();
        ArrayList<String> optionsText = new ArrayList<String>();

        for (WebElement option : options) {
            optionsText.add(option.getText());
        }

        return optionsText;
    }

    public String getTextForSelectedEntryFromDropdown(final ByAccessor elementName) {
        WebElement element = this.getElementWithName(elementName);

        Select select = new Select(element);

        // getFirstSelectedOption throws if no option is selected.
        return select.getFirstSelectedOption().getText();
    }

    public String getValueForSelectedEntryFromDropdown(final ByAccessor elementName) {
        // Waits with the default wait, unlike the short wait used by getElementWithName. Returns
        // null when no option is selected.
        Select select = new Select(waitingHelper.waitForElement(elementName));

        for (WebElement option : select.getOptions()) {
            if (option.isSelected()) {
                return option.getAttribute("value");
            }
        }
        return null;
    }

    public int getNumberOfOptions(final ByAccessor elementName) {
        Select select = new Select(waitingHelper.waitForElement(elementName));
        return select.getOptions().size();

    }

    public String getLabelText(final ByAccessor element) {
        return waitingHelper.waitForElement(element).getText();
    }

    public String getLabelForText(final ByAccessor elementName) {
        WebElement element = this.getElementWithName(elementName);

        String forValue = element.getAttribute("id");

        // For id "email" the XPath is //label[@for='email' and not(contains(@class,'valid'))]. The
        // contains test is a substring match on the whole class attribute. The label lookup below
        // does not wait and throws if no label matches.
        String labelXpath = "//label[@for='" + forValue + "' and not(contains(@class,'valid'))]";

        WebElement label = driver.findElement(By.xpath(labelXpath));

        return label.getText();
    }

    public String getTextForElement(final ByAccessor elementName) {
        return waitingHelper.waitForElement(elementName).getText();
    }

    public String getTextForElement(final By by) {
        return waitingHelper.waitForElement(by).getText();
    }

    public String getValueForInputElement(final ByAccessor elementName) {
        // trimToEmpty turns a missing value attribute into "" and strips surrounding whitespace.
        return StringUtils.trimToEmpty(waitingHelper.waitForElement(elementName).getAttribute("value"));
    }

    public Point getLocationFor(final ByAccessor elementName) {
        return waitingHelper.waitForElement(elementName).getLocation();
    }

    // USER INTERACTIONS

    public void clickElementAndLoseFocus(ByAccessor elementName) {
        this.clickElement(elementName);
        // Clicking the body moves focus off the element, so blur-driven page handlers run before
        // the caller continues.
        browserInteractionHelper.clickBody();
    }

    public void clickElement(ByAccessor elementName) {
        waitingHelper.waitForElementVisible(elementName).click();
    }

    public void enterValueForInputElement(ByAccessor elementName, String value) {
        WebElement element = waitingHelper.waitForElementVisible(elementName);
        enterValueForInputElement(element, value);
    }

    public void enterValueForInputElement(WebElement element, String value) {
        populateTextField(element, value);
        // Leaves the field by clicking the body. The NotLosingFocus variants skip this step, so
        // the field stays focused.
        browserInteractionHelper.clickBody();
    }

    public void enterValueForInputElementNotLosingFocus(ByAccessor elementName, String value) {
        WebElement element = waitingHelper.waitForElementVisible(elementName);
        enterValueForInputElementNotLosingFocus(element, value);
    }

    public void enterValueForInputElementNotLosingFocus(WebElement element, String value) {
        populateTextField(element, value);
    }

    // Checks if the element is selected and returns true or false.
    public boolean isElementSelected(final ByAccessor element) {
        return waitingHelper.waitForElement(element).isSelected();
    }

    // Gets the value from the href attribute of a html element
    public String getHrefVal(final ByAccessor elementName) {
        WebElement webElement = this.getElementWithName(elementName);
        return webElement.getAttribute("href");
    }

    public boolean isElementPresentByXpath(final String xpath) {
        try {
            String element = this.getElementStringByXpath(xpath);

            // True only for a visible element with non-empty text. A visible element with empty
            // text gives false, and so does a lookup that fails or times out.
            return (element != null) && element.length() > 0;
        } catch (NoSuchElementException e) {
            return false;
        } catch (TimeoutException e) {
            LOGGER.error("Timed out evaluating XPath expression {}", xpath);
            return false;
        }
    }

    public boolean isActiveElement(ByAccessor elementEnum) {
        return isActiveElement(getElementWithName(elementEnum));
    }

    public boolean isActiveElement(WebElement element) {
        WebElement activeElement = browserInteractionHelper.getActiveElement();

        String activeElementID = activeElement.getAttribute("id");
        String elementForComparisonID = element.getAttribute("id");

        // Elements are compared by id attribute. If either id is blank the result is false, even
        // when both refer to the same element.
        if (StringUtils.isBlank(elementForComparisonID) || StringUtils.isBlank(activeElementID)) {
            return false;
        }

        return StringUtils.equals(activeElementID, elementForComparisonID);
    }

    public boolean isElementEnabled(final ByAccessor element) {
        WebElement webElement = waitingHelper.waitForElement(element);
        return webElement.isEnabled();
    }

    public void pasteText(final String id, final String text) {
        driver.findElement(By.id(id)).sendKeys(text);
    }

    public void moveFocus(final String id) {
        final WebElement focusoutElement = browserInteractionHelper.getActiveElement();
        JavascriptExecutor jse = (JavascriptExecutor) driver;
        // Focuses the target by id. The previously active element then gets a jQuery focusout, so
        // the page's focus-out handlers run.
        jse.executeScript("document.getElementById('" + id+ "').focus();");

        if (focusoutElement != null) {
            jse.executeScript("$('#" + focusoutElement.getAttribute("id") + "').focusout();");
        }
    }

    public void copyText(final String id) {
        moveFocus(id);
        // Each key chord is sent to a fresh lookup of the same id. The chords come from
        // SeleniumKeys and act on the browser's selection and clipboard.
        driver.findElement(By.id(id)).sendKeys(SeleniumKeys.SELECT_ALL.getKeys());
        driver.findElement(By.id(id)).sendKeys(SeleniumKeys.COPY.getKeys());
    }

    public void pasteText(final String id) {
        driver.findElement(By.id(id)).sendKeys(SeleniumKeys.PASTE.getKeys());
    }

    public void populateTextFieldById(final String textFieldId, final String value) {
        WebElement element = findWebElementById(textFieldId);
        element.clear();
        element.sendKeys(value);
        // After typing, a change event is dispatched and the field is refocused, so change
        // handlers run although focus never left the field.
        setChangeEventForFFBug(textFieldId);
    }

    public void populateTextField(final WebElement element, final String value) {
        element.clear();
        element.sendKeys(value);
    }

    public void setChangeEventForFFBug(final String textFieldId) {
        // Passes two scripts: the first dispatches a change event on the element, the second
        // focuses it.
        browserInteractionHelper.executeJavaScript(
                "document.getElementById('" + textFieldId + "').dispatchEvent(new Event('change'));",
                "document.getElementById('" + textFieldId + "').focus()");
    }

    public void submitForm(final String id) {
        WebElement form = findWebElementById(id);
        form.submit();
    }

    public void clickElement(final String id) {
        clickElement(By.id(id));
    }

    public void clickElement(By by) {
        WebElement webElement = waitingHelper.waitForElementVisible(by);

        // If the visible-element wait yields null, this turns it into a TimeoutException that
        // names the lookup.
        if (webElement == null) {
            LOGGER.warn("Can't click element - no WebElement found with lookup {} after default wait !", by.toString());
            throw new TimeoutException("Default wait timed out, waiting to click element with lookup '" + by.toString() + "' !");
        }
        webElement.click();
    }

    public void selectDropdownElement(final String id, final String value) {
        // Waits with the default wait until the element is clickable, then looks it up again by id
        // to build the Select.
        waitingHelper.getWait().until(ExpectedConditions.elementToBeClickable(By.id(id)));

        Select dropList = new Select(driver.findElement(By.id(id)));
        dropList.selectByVisibleText(value);
    }

    public String getElementStringByXpath(final String xpath) {
        WebElement webElement = findWebElementByXPath(xpath);
        // Returns "" when the lookup gives null.
        return webElement != null ? webElement.getText() : "";
    }

    public String getElementTextById(final String id) {
        // Uses the short wait for clickability before reading. getElementAttributeValueById below
        // has no wait at all.
        waitingHelper.getShortWait().until(ExpectedConditions.elementToBeClickable(By.id(id)));
        WebElement element = driver.findElement(By.id(id));
        return element.getText();
    }

    public String getElementAttributeValueById(final String id, final String attribute) {
        WebElement element = driver.findElement(By.id(id));
        return element.getAttribute(attribute);
    }

    public String getElementValueById(final String id) {
        waitingHelper.getShortWait().until(ExpectedConditions.elementToBeClickable(By.id(id)));
        WebElement element = driver.findElement(By.id(id));
        return element.getAttribute("value");
    }

    public void moveFocusTo(String id) {
        // Same steps as moveFocus, but the active element comes straight from the driver and the
        // scripts run through BrowserInteractionHelper.
        final WebElement focusOutElement = driver.switchTo().activeElement();
        browserInteractionHelper.executeJavaScript("document.getElementById('" + id + "').focus();");

        if (focusOutElement != null) {
            browserInteractionHelper.executeJavaScript("$('#" + focusOutElement.getAttribute("id") + "').focusout();");
        }
    }

    public final boolean isHiddenElementPresentByXPath(final String xpath) {
        WebElement webElement = findWebElementPresentByXPath(xpath);
        // Uses the presence wait, so an element in the DOM counts even when it is not displayed.
        return (webElement != null);
    }

    public final boolean hiddenElementTextContains(String xpath, String expectedText) {
        WebElement webElement = findWebElementPresentByXPath(xpath);
        // Reads textContent, which includes text from hidden nodes, whereas getText returns only
        // rendered text. Empty text gives false even for an empty expectedText.
        String text = webElement.getAttribute("textContent");
        return ((text != null) && (text.length() > 0) && text.contains(expectedText));
    }

    public boolean inputHasLabel(WebElement input, String labelText) {
        // Looks in the input's parent for the first label descendant and compares its text for
        // exact equality.
        WebElement parentSpan = input.findElement(By.xpath(".."));
        WebElement labelForInput = parentSpan.findElement(By.tagName("label"));
        return labelForInput.getText().equals(labelText);
    }

    public boolean isRadioType(WebElement input) {
        // The input must have a type attribute. The comparison is case-sensitive.
        return input.getAttribute("type").equals("radio");
    }

    public String getElementTextByXPath(final String xpath) {
        WebElement webElement = findWebElementByXPath(xpath);
        return webElement == null ? "" : webElement.getText();
    }

    public void executeJSOnElement(final ByAccessor element, final String script) {
        // refreshed re-evaluates presence if the element goes stale while waiting. The script
        // receives no element argument; the wait only decides when it runs.
        waitingHelper.getWait().until(ExpectedConditions.refreshed(ExpectedConditions.presenceOfElementLocated(element.getIdentifier())));
        ((JavascriptExecutor) driver).executeScript(script);
    }

    public WebElement findWebElementById(String id) {
        // Short wait for visibility. findWebElementByXPath is the same for XPath, while
        // findWebElementPresentByXPath waits only for presence.
        return waitingHelper.shortWaitForElementVisible(By.id(id));
    }

    public WebElement findWebElementByXPath(String xpath) {
        return waitingHelper.shortWaitForElementVisible(By.xpath(xpath));
    }

    public WebElement findWebElementPresentByXPath(String xpath) {
        return waitingHelper.shortWaitForElement(By.xpath(xpath));
    }

    private WebElement getElementWithName(final ByAccessor element) {
        // Used by most ByAccessor overloads. It waits with the short wait and only for presence,
        // not visibility.
        return waitingHelper.shortWaitForElement(element.getIdentifier());
    }
}
