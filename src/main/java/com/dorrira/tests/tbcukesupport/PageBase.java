/*
 * Gives page objects one shared set of browser, element and waiting actions over a single
 * WebDriver. The constructor builds a waiting helper, a browser-interaction helper and an
 * element-interaction helper, and passes the earlier helpers into the later ones, so all three
 * share the same driver and waiting logic. Nearly every public method is a one-line delegation to
 * one of these helpers. Some methods first turn an id, class name or CSS selector into a By
 * locator. The focus-moving methods run only when a global JavaScript flag is set, and subclasses
 * supply page-specific answers such as isRendered.
 */
package com.dorrira.tests.tbcukesupport;

import com.dorrira.tests.tbcukesupport.pages.IPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Abstract base for concrete pages; it holds no page state of its own beyond the driver and the
 * three helpers created once per instance.
 */
public abstract class PageBase implements IPage {

	/**
	 * Protected and not final, so a subclass can replace it. The helpers keep the driver passed to
	 * the constructor, so reassigning this field changes what getDriver returns but not what the
	 * helpers act on.
	 */
	protected WebDriver driver;
	private final WaitingHelper waitingHelper;
	private final BrowserInteractionHelper browserInteractionHelper;
	private final ElementInteractionHelper elementInteractionHelper;

	/**
	 * Construction order matters: the browser helper needs the waiting helper, and the element
	 * helper needs both. Building them in any other order would hand a null helper to a
	 * constructor.
	 */
	public PageBase(WebDriver driver) {
		this.driver = driver;
		waitingHelper = new WaitingHelper(driver);
		browserInteractionHelper = new BrowserInteractionHelper(driver, waitingHelper);
		elementInteractionHelper = new ElementInteractionHelper(driver, browserInteractionHelper, waitingHelper);
	}

	public WebDriver getDriver() {
		return driver;
	}

	@Override
	public Boolean isJsEnabled() {
		// Reads a static flag on DriverFactory rather than per-page state, so every page instance
		// reports the same value at a given moment.
		return DriverFactory.isJsEnabled;
	}

	public void refreshPage() { browserInteractionHelper.refreshPage(); }

	/**
	 * Private pass-through to the browser helper's notion of the currently focused element.
	 */
	private WebElement getActiveElement(){
		return browserInteractionHelper.getActiveElement();
	}

	public void sleepFor(int millisecs) {
		waitingHelper.sleepFor(millisecs);
	}

	/**
	 * Same helper call as getPageUrl, so the two methods always agree.
	 */
	public String getCurrentUrl() {
		return browserInteractionHelper.getPageUrl();
	}

	public void navigateAway() {
		browserInteractionHelper.navigateAway();
	}

	public void navigateBack() {
		browserInteractionHelper.navigateBack();
	}

	public  void closeBrowserWindow() {
		browserInteractionHelper.closeBrowserWindow();
	}

	public boolean isBrowserAvailable() {
		return browserInteractionHelper.isBrowserAvailable();
	}

	/**
	 * Uses the regular alert wait rather than the short one, so a missing alert costs the full
	 * wait before this returns false.
	 */
	public boolean isNavigateAwayAlertShown(){
		return waitForAlert();
	}

	/**
	 * Negates the short alert wait. It returns true when no alert turns up within that shorter
	 * window, not after any longer check.
	 */
	public boolean isAlertDissapeared(){
		return !waitingHelper.shortWaitForAlert();
	}

	public void  acceptAlert() {
		browserInteractionHelper.acceptAlert();
	}

	public  void dismissAlert(){
		browserInteractionHelper.dismissAlert();
	}

	public String getAlertText(){
		return browserInteractionHelper.getAlertText();
	}

	public void selectItemFromDropDownByValue(WebElement inputElement, String itemValue) {
		elementInteractionHelper.selectItemFromDropDownByValue(inputElement, itemValue);
	}

	public void selectItemFromDropDownByText(WebElement inputElement, String itemText){
		elementInteractionHelper.selectItemFromDropDownByText(inputElement, itemText);
	}

	/**
	 * ByAccessor overload of the WebElement version above. Resolving the accessor to an element is
	 * left to the element helper.
	 */
	public void selectItemFromDropDownByValue(ByAccessor element, String itemValue){
		elementInteractionHelper.selectItemFromDropDownByValue(element, itemValue);
	}

	public void selectItemFromDropDownByText(ByAccessor element, String itemText){
		elementInteractionHelper.selectItemFromDropDownByText(element, itemText);
	}

	public String getLabelText(ByAccessor element) {
		return elementInteractionHelper.getLabelText(element);
	}

	public String getLabelForText(ByAccessor element){
		return elementInteractionHelper.getLabelForText(element);
	}

	/**
	 * Two overloads let callers pass either a named ByAccessor or a raw Selenium By, and both
	 * reach the same helper method name.
	 */
	public String getTextForElement(ByAccessor elementName) {
		return elementInteractionHelper.getTextForElement(elementName);
	}

	public String getTextForElement(By by) {
		return elementInteractionHelper.getTextForElement(by);
	}

	public String getValueForInputElement(ByAccessor elementName) {
		return elementInteractionHelper.getValueForInputElement(elementName);
	}

	/**
	 * Delegates to a separate helper method from clickElement, so whatever focus change follows
	 * the click happens only on this path.
	 */
	public void clickElementAndLoseFocus(ByAccessor elementName) {
		elementInteractionHelper.clickElementAndLoseFocus(elementName);
	}
	
	public void clickElement(ByAccessor elementName) {
		elementInteractionHelper.clickElement(elementName);
	}

	public void enterValueForInputElement(ByAccessor elementName, String value) {
		elementInteractionHelper.enterValueForInputElement(elementName, value);
	}

	public void enterValueForInputElement(WebElement element, String value) {
		elementInteractionHelper.enterValueForInputElement(element, value);
	}

	/**
	 * Same input path as enterValueForInputElement but through the NotLosingFocus helper method,
	 * for fields whose validation should not fire yet.
	 */
	public void enterValueForInputElementNotLosingFocus(ByAccessor elementName, String value) {
		elementInteractionHelper.enterValueForInputElementNotLosingFocus(elementName, value);
	}

	public void enterValueForInputElementNotLosingFocus(WebElement element, String value) {
		elementInteractionHelper.enterValueForInputElementNotLosingFocus(element, value);
	}

	public boolean isElementSelected(ByAccessor element) {
		return elementInteractionHelper.isElementSelected(element);
	}

	public String getHrefVal(ByAccessor elementName) {
		return elementInteractionHelper.getHrefVal(elementName);
	}

	/**
	 * Visibility checks go to the browser helper, while most other ByAccessor queries go to the
	 * element helper.
	 */
	public boolean isElementDisplayed(ByAccessor elementName) {
		return browserInteractionHelper.isElementDisplayed(elementName);
	}

	public boolean isElementAbsent(ByAccessor elementName) {
		return browserInteractionHelper.isElementAbsent(elementName);
	}

	/**
	 * Wraps the id in By.id and uses the shared By-based display check. The class-name variant
	 * below does the same with By.className.
	 */
	public boolean isElementDisplayedById(String id) {
		return browserInteractionHelper.isElementDisplayedBy(By.id(id));
	}

	public boolean isElementDisplayedByClass(String className) {
		return browserInteractionHelper.isElementDisplayedBy(By.className(className));
	}

	public boolean isElementDisplayed(WebElement element) {
		return browserInteractionHelper.isElementDisplayed(element);
	}

	public boolean isXPathDisplayed(String xpath) {
		return browserInteractionHelper.isXPathDisplayed(xpath);
	}

	/**
	 * Its only action is the document-ready wait. It passes the browser helper so the waiting
	 * helper can query the page state through it.
	 */
	public void loseFocusOnElementToTriggerValidation() {
		waitingHelper.waitForDocumentReady(browserInteractionHelper);
	}

	public void selectEntryInDropdown(ByAccessor elementName, final String text) {
		elementInteractionHelper.selectEntryInDropdown(elementName, text);
	}

	public String getTextForSelectedEntryFromDropdown(ByAccessor elementName) {
		return elementInteractionHelper.getTextForSelectedEntryFromDropdown(elementName);
	}

	public String getValueForSelectedEntryFromDropdown(ByAccessor elementName) {
		return elementInteractionHelper.getValueForSelectedEntryFromDropdown(elementName);
	}

	public int getNumberOfOptions(ByAccessor elementName) {
		return elementInteractionHelper.getNumberOfOptions(elementName);
	}

	/**
	 * Returns the helper's concrete ArrayList type, so callers may rely on ArrayList methods.
	 */
	public ArrayList<String> getOptionTextAvailableInDropDown(ByAccessor dropdown){
		return elementInteractionHelper.getOptionTextAvailableInDropDown(dropdown);
	}

	public boolean isActiveElement(ByAccessor element){
		return elementInteractionHelper.isActiveElement(element);
	}

	public boolean isActiveElement(WebElement element){
		return elementInteractionHelper.isActiveElement(element);
	}

	public boolean isElementEnabled(ByAccessor element){
		return elementInteractionHelper.isElementEnabled(element);
	}

	public Point getLocationFor(ByAccessor elementName){
		return elementInteractionHelper.getLocationFor(elementName);
	}

	/**
	 * @param elementName name of the textField to paste text to
	 * @param text the text required to be pasted
	 */
	public void pasteText(final String elementName, String text) {
		elementInteractionHelper.pasteText(elementName, text);
	}

	/**
	 * @param id of the field
	 */
	public void moveFocus(final String id) {
		// When the JavaScript flag is off this returns without doing anything, so callers get no
		// signal that focus did not move.
		if(isJsEnabled())	{
			elementInteractionHelper.moveFocus(id);
		}
	}

    /**
     * Pairs with pasteText(String id), which pastes whatever this copy step or another action left
     * on the clipboard.
     */
    public void copyText(String id) {
        elementInteractionHelper.copyText(id);
    }
	/**
	 * @param id of the textField on which the clipboard text has to be pasted
	 */
	public void pasteText(String id){
		elementInteractionHelper.pasteText(id);
	}

	/**
	 * @param id text box id
	 * @param text text to be entered for the field
	 */
	public void populateTextFieldById(String id, String text) {
		elementInteractionHelper.populateTextFieldById(id, text);
	}

	/**
	 * @param element element to be populated
	 * @param text value of the element
	 */
	public void populateTextField(WebElement element, String text) {
		elementInteractionHelper.populateTextField(element, text);
	}

	/**
	 * @param textFieldId id of the text field
	 */
	public void setChangeEventForFFBug(final String textFieldId) {
		elementInteractionHelper.setChangeEventForFFBug(textFieldId);
	}

	

	public void submitForm(String id) {
		elementInteractionHelper.submitForm(id);
	}

	public void clickElement(By by) {
		elementInteractionHelper.clickElement(by);
	}

	/**
	 * Id convenience overload that feeds By.id into the By-based click, so all id clicks share one
	 * path.
	 */
	public void clickElement(String id) {
		clickElement(By.id(id));
	}


	@Override
	public void clickElementByCss(String css)
	{
		clickElement(By.cssSelector(css));
	}

	/**
	 * Selection is a plain click with no check of the current state, so for a checkbox
	 * (selectCheckBox below) a second call toggles it back.
	 */
	public void selectRadioButton(String id) {
		clickElement(id);
	}

	public void selectCheckBox(String id) {
		clickElement(id);
	}

	public void selectDropdownElement(String id, String value) {
		elementInteractionHelper.selectDropdownElement(id, value);
	}



	/**
	 * Presence by XPath goes to the element helper, while getElementsByXpath below goes to the
	 * browser helper.
	 */
	public boolean isElementPresentByXpath(String xpath) {
		return elementInteractionHelper.isElementPresentByXpath(xpath);
	}

	public String getElementStringByXpath(String xpath) {
		return elementInteractionHelper.getElementStringByXpath(xpath);
	}

	public List<WebElement> getElementsByXpath(String xpath) {
		return browserInteractionHelper.getElementsByXpath(xpath);
	}

	public String getLinkMatching(String name) {
		return browserInteractionHelper.getLinkMatching(name);
	}

	/**
	 * Id and class lookups both funnel into isWebElementPresentBy with the matching By factory.
	 */
	public boolean isElementPresentById(String id) {
		return isWebElementPresentBy(By.id(id));
	}

	public boolean isElementPresentByClass(String cssClass) {
		return isWebElementPresentBy(By.className(cssClass));
	}
	
	/**
     * Finds an element within the current page. 
     * @param element The identifier of the element on the page to find.
     * @return boolean True if found.
     */
	public boolean isElementFound(ByAccessor element) {
		// Uses isWebElementAlreadyPresentBy on the accessor's identifier, a different helper
		// method from isWebElementPresentBy used by the id and class checks.
		return browserInteractionHelper.isWebElementAlreadyPresentBy(element.getIdentifier());
	}

	public void openWindow(String url) {
		browserInteractionHelper.openWindow(url);
	}
	
	public boolean isWebElementPresentBy(By by) {
		return browserInteractionHelper.isWebElementPresentBy(by);
	}

	/**
	 * Class-name convenience over findElements; the helper decides whether an empty list or an
	 * exception reports no match.
	 */
	public List<WebElement> findElementsByClass(String cssClass) {
		return findElements(By.className(cssClass));
	}

	/** 
     * Returns the elements matching the given locator.
     * @param componentSection Locator for the elements
     * @return the matching elements
     */
	public List<WebElement> findElements(final By componentSection) {
		return browserInteractionHelper.findElements(componentSection);
	}

	public  String getElementTextById(String id){
		return elementInteractionHelper.getElementTextById(id);
	}

	public String getElementAttributeValueById(String id, String attributeName) {
		return elementInteractionHelper.getElementAttributeValueById(id, attributeName);
	}

	public String getElementValueById(String id) {
		return elementInteractionHelper.getElementValueById(id);
	}

	/**
	 * @param id of the textField
	 */
	public void moveFocusTo(final String id) {
		// Gated on the same JavaScript flag as moveFocus, and likewise a silent no-op when the
		// flag is off.
		if ( isJsEnabled() ){
			elementInteractionHelper.moveFocusTo(id);
		}
	}
	
	public void openUrl(String url){
		browserInteractionHelper.openUrl(url);
	}

	public String getPageTitle() {
		return browserInteractionHelper.getPageTitle();
	}

	/**
	 * Same helper call as getCurrentUrl above.
	 */
	public String getPageUrl() {
		return browserInteractionHelper.getPageUrl();
	}

	public void clickLinkByLinkText(String linkText) {
		browserInteractionHelper.clickLinkByLinkText(linkText);
	}

	public String getPageSourceContent() {
		return browserInteractionHelper.getPageSourceContent();
	}

	public void clickBrowserBackButton() {
		browserInteractionHelper.clickBrowserBackButton();
	}

	/**
	 * Cookies come from the browser helper, and deleteAllCookies below clears them through the
	 * same helper.
	 */
	public Set<Cookie> getCookies() {
		return browserInteractionHelper.getCookies();
	}

	public void deleteAllCookies() {
		browserInteractionHelper.deleteAllCookies();
	}

	/**
	 * Hidden-element checks take XPath and go to the element helper, so they can report elements
	 * that the visibility checks above would reject.
	 */
	public boolean isHiddenElementPresentByXPath(String xpath) {
		return elementInteractionHelper.isHiddenElementPresentByXPath(xpath);
	}

	public boolean hiddenElementTextContains(String xpath, String expectedText) {
		return elementInteractionHelper.hiddenElementTextContains(xpath, expectedText);
	}

	public boolean inputHasLabel(WebElement input, String labelText) {
		return elementInteractionHelper.inputHasLabel(input, labelText);
	}

	public boolean isRadioType(WebElement input) {
		return elementInteractionHelper.isRadioType(input);
	}

	public WebElement findInsideElementByXpath(WebElement element, String xpath) {
		return browserInteractionHelper.findInsideElementByXpath(element, xpath);
	}

	public String getElementTextByXPath(String xpath) {
		return elementInteractionHelper.getElementTextByXPath(xpath);
	}

	public WebElement findWebElementById(final String id) {
		return elementInteractionHelper.findWebElementById(id);
	}

	public WebElement findWebElementByXPath(String xpath) {
		return elementInteractionHelper.findWebElementByXPath(xpath);
	}

	public String getHost() {
		return browserInteractionHelper.getHost();
	}

	/**
	 * The page, port and lifecycle of the server are owned by the browser helper. Call
	 * startHttpServer before getHttpServerPort, and stopHttpServer afterwards.
	 */
	public void startHttpServer(String outputPage) {
		browserInteractionHelper.startHttpServer(outputPage);
	}

	public void stopHttpServer() {
		browserInteractionHelper.stopHttpServer();
	}
	
	public int getHttpServerPort() {
		return browserInteractionHelper.getHttpServerPort();
	}
	
	/** Executes some JavaScript on the element.
	 * @param element The element upon which to execute the JavaScript
     * @param script the JavaScript to execute
     */
	public void executeJSOnElement(ByAccessor element, String script){
		elementInteractionHelper.executeJSOnElement(element, script);
	}

	/**
	 * Identical to waitForTitleToBe: it waits for the title instead of comparing it once, and
	 * returns the helper's boolean.
	 */
	public boolean verifyPageTitle(String expectedPageTitle) {
		return waitingHelper.waitForTitleToBe(expectedPageTitle);
	}
	/**
	 * Takes any IPage, so one page object can wait on another page's load conditions through this
	 * page's waiting helper.
	 */
	public void waitForPageLoad(IPage page) {
		waitingHelper.waitForPageLoad(page);
	}
	
	public boolean waitForTitleToBe(String expectedPageTitle){
		return waitingHelper.waitForTitleToBe(expectedPageTitle);
	}
	
	public boolean waitForAlert(){
		return waitingHelper.waitForAlert();
	}
	
	public void waitForDocumentReady() {

		// Passes the browser helper so the waiting helper can read document state through it.
		waitingHelper.waitForDocumentReady(browserInteractionHelper);
	}
	
	/**
	 * The ByAccessor overload hands the accessor itself to the helper, unlike the short and within
	 * variants, which unwrap it with getIdentifier first.
	 */
	public WebElement waitForElement(ByAccessor element){
		return waitingHelper.waitForElement(element);
	}
	public WebElement waitForElement(By by){
		return waitingHelper.waitForElement(by);
	}

	public WebElement shortWaitForElement(By by){return waitingHelper.shortWaitForElement(by);}

	/**
	 * Protected helper for subclasses; it searches only inside the given container, using the
	 * accessor's identifier.
	 */
	protected WebElement waitForElementWithin(WebElement container, ByAccessor element) {
		return waitingHelper.waitForElementWithin(container, element.getIdentifier());
	}

	/**
	 * Unwraps the accessor and reuses the By-based short wait, so both shortWaitForElement
	 * overloads share one timeout.
	 */
	public WebElement shortWaitForElement(ByAccessor element){
		return waitingHelper.shortWaitForElement(element.getIdentifier());
	}

	public WebElement waitForElementVisible (ByAccessor element){
		return waitingHelper.waitForElementVisible(element);
	}

	public WebElement shortWaitForElementVisible(By by){
		return waitingHelper.shortWaitForElementVisible(by);
	}

	/**
	 * Blocks until the helper's disappearance wait finishes and returns nothing, so callers learn
	 * of a timeout only through whatever the helper does.
	 */
	public void waitForElementToDisappear(ByAccessor element){
		waitingHelper.waitForElementToDisappear(element);
	}

	public void clickBody() {
		browserInteractionHelper.clickBody();
	}


	@Override
	public boolean isRendered() {
		return false;
	}
}
