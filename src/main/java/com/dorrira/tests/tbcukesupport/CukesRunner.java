package com.dorrira.tests.tbcukesupport;

import cucumber.api.cli.Main;
import cucumber.runtime.RuntimeOptions;
import cucumber.runtime.io.MultiLoader;
import cucumber.runtime.model.CucumberExamples;
import cucumber.runtime.model.CucumberFeature;
import cucumber.runtime.model.CucumberScenarioOutline;
import cucumber.runtime.model.CucumberTagStatement;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs Cucumber with its own command-line arguments, reporting the run through Hooks
 * and exiting with the status that the passing threshold decides.
 */
public class CukesRunner {

    public static void main(String[] argv) throws Throwable {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Hooks.setTotalScenarios(countScenarios(argv, classLoader));
        Hooks.attachToController();
        byte exitStatus = Main.run(argv, classLoader);
        Hooks.notifyFinish();
        System.exit(Hooks.getRunExitStatus(exitStatus));
    }

    // The scenarios that the arguments select, each example row of an outline counted
    private static int countScenarios(String[] argv, ClassLoader classLoader) {
        RuntimeOptions runtimeOptions = new RuntimeOptions(new ArrayList<String>(Arrays.asList(argv)));
        int count = 0;
        for (CucumberFeature feature : runtimeOptions.cucumberFeatures(new MultiLoader(classLoader))) {
            for (CucumberTagStatement element : feature.getFeatureElements()) {
                if (element instanceof CucumberScenarioOutline) {
                    for (CucumberExamples examples : ((CucumberScenarioOutline) element).getCucumberExamplesList()) {
                        count += examples.createExampleScenarios().size();
                    }
                } else {
                    count++;
                }
            }
        }
        return count;
    }
}
