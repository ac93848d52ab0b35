/*
 * Adds page-object helpers on top of PageBase for Selenium tests: finding sections by their h2
 * header text, reading validation messages tied to inputs through a data-for attribute, checking
 * radio inputs and drop-down options, switching windows and turning browser cookies into
 * header-style strings. Section and message lookups each build an XPath string and pass it to
 * inherited find or presence checks on the shared driver. Page sections are registered per
 * DocumentType in a map owned by each page instance, and each registered section is linked back to
 * this page.
 */
package com.dorrira.tests.tbcukesupport;

import com.google.common.base.Optional;
import com.dorrira.tests.tbcukesupport.pages.DocumentType;
import com.dorrira.tests.tbcukesupport.pages.PageSection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Abstract base for the site's page objects; subclasses register their sections through
 * addPageSection.
 */
public abstract class DorriRaPageBase extends PageBase {
    public static final String PLEASE_SELECT_TEXT = "Please select...";
    private static final String FOOTER_SUPPLEMENT_XPATH = "html/body/div[@class='footer-supplement']";
    private static final String FOOTER_SUPPLEMENT_CONTENT_XPATH = "html/body/div[@class='footer-supplement']/div/div";
    /**
     * Holds at most one section per document type, and a second put for the same type replaces the
     * earlier one. getPageSectionsMap returns this map itself, so callers can change it.
     */
    private Map<DocumentType, PageSection> documentTypePageSectionMap = new HashMap <DocumentType, PageSection>();

    public DorriRaPageBase(WebDriver driver) {
		super(driver);
	}

    @Override
   	public Map<DocumentType, PageSection> getPageSectionsMap(){
	       return documentTypePageSectionMap;
   	}

	public void navigateAwayFromCCOLA() {
		// Loads a fixed external page in the current window, which leaves the application under
		// test.
		getDriver().get("http://www.google.co.uk/");
	}

	public boolean isSectionPresentByHeaderText(String header){
		String sectionXpath = getSectionXpath(header);
		return isElementPresentByXpath(sectionXpath);
	}

    public boolean isFooterSupplementPresent(){
        return isHiddenElementPresentByXPath(FOOTER_SUPPLEMENT_XPATH);
    }
    
    public boolean footerSupplementContains(String expectedText){
        return hiddenElementTextContains(FOOTER_SUPPLEMENT_CONTENT_XPATH, expectedText);
    }


    public String getErrorTextFor(ByAccessor elementName) {
		// Passes false, so the lookup goes through the inherited findWebElementByXPath and never
		// takes the null branch.
		WebElement errorLabelElement = getError(shortWaitForElement(elementName), false);
		return errorLabelElement.getText();
	}

	/**
	 * Retrieves generic error div that corresponds to the input field (with data-for matching
	 * id or, in case of radio button, to the name of the button)
	 *
	 * @param inputElement input field to find error for
     * @param noWait look the error up once without waiting, returning null if it is absent
	 * @return div containing an error
	 */
	private WebElement getError(WebElement inputElement, boolean noWait) {
		// A radio group shares one name while each button has its own id, so radio errors are
		// keyed by name and all other inputs by id.
		String type = inputElement.getAttribute("type");
		String forValue = inputElement.getAttribute("id");

		if (StringUtils.isNotBlank(type) && type.equalsIgnoreCase("radio")) {
			forValue = inputElement.getAttribute("name");
		}

		// Matches a div bound to the field whose class contains 'error' but not 'valid'.
		String errorLabelXpath = "//div[@data-for='" + forValue + "' and contains(@class,'error') and not(contains(@class,'valid'))]";

		if(!noWait){
			return findWebElementByXPath(errorLabelXpath);
		} else {
			// A single driver lookup with no waiting; an absent error div gives null instead of an
			// exception.
			try {
				return getDriver().findElement(By.xpath(errorLabelXpath));
			} catch(NoSuchElementException ex) {
				return null;
			}
		}
	}

	public boolean isErrorLabelPresentFor(ByAccessor elementName) {
		// The accessor's By is reduced to a bare id, so this overload keys the error by id even
		// for radio inputs.
		String forValue = getIdFromIdentifier(elementName.getIdentifier());
		return isErrorLabelPresentFor(forValue);

	}

	public boolean isErrorLabelPresentFor(WebElement element) {
		String type = element.getAttribute("type");
		// Same id-or-name choice as getError; a null type attribute falls back to the id.
		String forValue = (null != type && type.equalsIgnoreCase("radio")) ? element.getAttribute("name") : element.getAttribute("id");

		return isErrorLabelPresentFor(forValue);
	}

	private boolean isErrorLabelPresentFor(String forValue) {
		String errorLabelXpath = "//div[@data-for='" + forValue + "' and contains(@class,'error') and not(contains(@class,'valid'))]";
		return isXPathDisplayed(errorLabelXpath);
	}

	public boolean isPositiveConfirmationLabelPresentFor(ByAccessor elementName){
		String forValue = getIdFromIdentifier(elementName.getIdentifier());
		// Counterpart of the error XPath: a div for the same field whose class contains 'valid'.
		String positiveConfirmationXpath = "//div[@data-for='" + forValue + "' and contains(@class,'valid')]";
		return isXPathDisplayed(positiveConfirmationXpath);
	}
 
	public String getIdFromIdentifier(By identifier) {
		// Relies on the toString form of By.id, e.g. By.id("email") prints "By.id: email", which
		// becomes "email". Other By kinds come back with their own prefix unchanged.
		return identifier.toString().replaceAll("By.id: ", "");

	}

    protected Set<String> getCookiesAsHttpStrings() {
    	Set<Cookie> cookies = getCookies();

    	// No cookies gives null rather than an empty set, so callers must check for null.
    	if (cookies == null || cookies.isEmpty()) {
    		return null;
    	}

    	Set<String> httpCookies = new HashSet<String>(cookies.size());
    	for (Cookie cookie : cookies) {
    		// The session cookie is left out
    		if (cookie.getName() != null && cookie.getName().equals("secure-application-session")) {
    			continue;
    		}

    		StringBuilder cookieValue = new StringBuilder();
    		// Builds one Set-Cookie-style string per cookie and adds each attribute only when
    		// present; name lang, value en and path / with nothing else gives "lang=en;Path=/;".
    		// Expiry is printed with Date.toString, and identical strings collapse into one set
    		// entry.
    		cookieValue.append(String.format("%1$s=%2$s;", cookie.getName(), cookie.getValue()));
    		if (cookie.getDomain() != null) {
    			cookieValue.append(String.format("Domain=%1$s;", cookie.getDomain()));
    		}
    		if (cookie.getPath() != null) {
    			cookieValue.append(String.format("Path=%1$s;", cookie.getPath()));
    		}
    		if (cookie.getExpiry() != null) {
    			cookieValue.append(String.format("Expires=%1$s;", cookie.getExpiry()));
    		}
    		if (cookie.isSecure()) {
    			cookieValue.append("Secure;");
    		}
    		httpCookies.add(cookieValue.toString());
    	}

    	return httpCookies;
    }

    protected void addPageSection(DocumentType documentType, PageSection htmlPageSection) {
    	// The section is linked to this page before it is stored under its document type.
    	htmlPageSection.setPage(this);
    	getPageSectionsMap().put(documentType, htmlPageSection);
    }

	public WebElement getSectionByHeaderText(String header){
		String sectionXpath = getSectionXpath(header);
		return findWebElementByXPath(sectionXpath);
	}

	private String getSectionXpath(String header) {
		// Selects a div whose class is exactly component-inner and which has an h2 anywhere below
		// it whose text contains the header, so "Delivery" also matches "Delivery address".
		return "//div[@class='component-inner'][.//h2[contains(text(),'" + header + "')]]";
	}

	public boolean sectionHasRadioButtons(String sectionHeader, List<String> radioButtonLabels){
		WebElement section = getSectionByHeaderText(sectionHeader);
		List<WebElement> inputsInSection = getInputsFromSection(section);

		// Inputs of every type are counted, so any extra non-radio input in the section makes the
		// counts differ and the check fail.
		if (radioButtonLabels.size() != inputsInSection.size()) {
			return false;
		}

		// Labels are paired with inputs by position in document order, so the expected list must
		// follow the page order; two empty lists give true.
		Iterator<String> radioButtonsIterator = radioButtonLabels.iterator();
		for (WebElement input : inputsInSection) {
			if (isRadioType(input) && inputHasLabel(input, radioButtonsIterator.next()) ) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	private List<WebElement> getInputsFromSection(WebElement section) {
		return section.findElements(By.tagName("input"));
	}

	public boolean isInputSelectedInSection(String inputLabel, String sectionHeader){
		WebElement documentsFormatSection = getSectionByHeaderText(sectionHeader);
		Optional<WebElement> selectedInput = findSelectedInput(documentsFormatSection);

		// With no selected input in the section the result is false whatever the label.
		if (selectedInput.isPresent() && inputHasLabel(selectedInput.get(), inputLabel)) {
			return true;
		} else {
			return false;
		}
	}

	private Optional<WebElement> findSelectedInput(WebElement documentsFormatSection) {
		// Returns the first selected input in document order; any later selected inputs are
		// ignored.
		for (WebElement input : getInputsFromSection(documentsFormatSection)) {
			if (input.isSelected()) {
				return Optional.of(input);
			}
		}

		return Optional.absent();
	}


	public boolean isElementReadOnly(ByAccessor element) {
           WebElement webElement = waitForElement(element);
           String tagName = webElement.getTagName();
           // Any element other than input or select, such as a span showing the value, is treated
           // as read-only.
           if(tagName.equalsIgnoreCase("input") || tagName.equalsIgnoreCase("select")){
               return false;
           }
           else{
               return true;
           }
	}

	public void moveFocus() {
		moveFocus("clubcardNumber");
	}

	protected List<WebElement> getAllHeadings() {
		// Collects h1 to h4 headings in document order; h5 and h6 are left out.
		String htmlHeadingTagsXpath = "//*[self::h1 or self::h2 or self::h3 or self::h4]";
		return getElementsByXpath(htmlHeadingTagsXpath);
	}

	protected String getBaseUrl() {
		return ConfigHelper.getBasePageUrl();
	}

	public void switchToOtherWindow(){
		String currentWindow = driver.getWindowHandle();
		// Switches to each handle other than the current one in turn, so with two windows it lands
		// on the other one and with more it ends on whichever the iteration yields last. With one
		// window the driver stays put.
		Iterator it = driver.getWindowHandles().iterator();

		while (it.hasNext()) {
			String winHandle = (String)it.next();
			if (!winHandle.equals(currentWindow)) {
				driver.switchTo().window(winHandle);
			}
		}
	}

	/**
	 * Checks if the dropDown accessed using the accessor has an option whose text equals stringToMatch, ignoring case
	 * @param accessor accessor of the dropDown
	 * @param stringToMatch required option text
	 */
	public boolean isOptionPresentInDropDown(ByAccessor accessor, String stringToMatch) {
		// Compares whole option texts ignoring case and stops at the first match; an empty option
		// list gives false.
		List<String> selectBoxOptions = getOptionTextAvailableInDropDown(accessor);
		for (String option: selectBoxOptions) {
			if (option.equalsIgnoreCase(stringToMatch)) {
				return true;
			}
		}
		return false;
	}
}
