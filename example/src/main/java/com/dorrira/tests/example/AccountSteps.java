/*
 * Cucumber steps for the account form. The Given step serves the bundled account.html from a local
 * HTTP server and opens it in the shared browser. The When and Then steps act on and check the
 * NAME field, and the After hook stops the server. The page field is set only by the Given step,
 * so the other steps need it to have run first in the same scenario.
 */
package com.dorrira.tests.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrira.tests.tbcukesupport.Hooks;

import cucumber.api.java.After;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import org.apache.commons.io.IOUtils;

public class AccountSteps {

    private AccountPage page;

    @Given("^the account page is open$")
    public void theAccountPageIsOpen() throws Exception {
        page = new AccountPage(Hooks.getDriver());
        // The server has to be started before the next line reads its port to build the URL.
        page.startHttpServer(IOUtils.toString(getClass().getResourceAsStream("/account.html"), "UTF-8"));
        page.openUrl("http://localhost:" + page.getHttpServerPort() + "/");
    }

    @When("^I enter \"([^\"]*)\" as my name$")
    public void iEnterAsMyName(String name) {
        page.enterValueForInputElement(AccountPage.Element.NAME, name);
    }

    @Then("^my name is accepted$")
    public void myNameIsAccepted() {
        assertTrue(page.isPositiveConfirmationLabelPresentFor(AccountPage.Element.NAME));
    }

    @Then("^I see the error \"([^\"]*)\"$")
    public void iSeeTheError(String error) {
        assertEquals(error, page.getErrorTextFor(AccountPage.Element.NAME));
    }

    @Then("^the page asks me to turn on JavaScript$")
    public void thePageAsksMeToTurnOnJavaScript() {
        assertTrue(page.isElementDisplayed(AccountPage.Element.NO_SCRIPT_MESSAGE));
    }

    @After
    public void stopServer() {
        // page stays null when a scenario never ran the Given step, and then there is no server to
        // stop.
        if (page != null) {
            page.stopHttpServer();
        }
    }
}
