/*
 * Describes the account page for the steps: each Element constant carries the locator of one field
 * or message, and AccountSteps passes these constants to the page's inherited methods.
 */
package com.dorrira.tests.example;

import com.dorrira.tests.tbcukesupport.ByAccessor;
import com.dorrira.tests.tbcukesupport.DorriRaPageBase;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class AccountPage extends DorriRaPageBase {

    public enum Element implements ByAccessor {
        /**
         * Both locators are by id, and each id must match the served account.html.
         */
        NAME(By.id("name")), NO_SCRIPT_MESSAGE(By.id("noscript"));

        private final By identifier;

        Element(By identifier) {
            this.identifier = identifier;
        }

        @Override
        public By getIdentifier() {
            return identifier;
        }
    }

    public AccountPage(WebDriver driver) {
        super(driver);
    }
}
