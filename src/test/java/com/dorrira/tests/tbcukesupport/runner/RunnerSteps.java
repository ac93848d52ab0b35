package com.dorrira.tests.tbcukesupport.runner;

import static org.junit.Assert.assertEquals;

import cucumber.api.java.en.Given;

public class RunnerSteps {

    @Given("^a step that (passes|fails)$")
    public void aStepThat(String outcome) {
        assertEquals("passes", outcome);
    }
}
