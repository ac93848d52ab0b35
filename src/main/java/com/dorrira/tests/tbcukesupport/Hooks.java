/*
 * Cucumber hooks that open a browser before each scenario and, after it, count and print the
 * result, save a screenshot on failure and quit the browser. The driver, counters and optional
 * controller client are static, so they are shared across scenarios and with the static run-level
 * methods. setTotalScenarios must run before attachToController and before scenarios start,
 * because getSequence, getRunExitStatus and the controller start notice all read totalScenarios.
 */
package com.dorrira.tests.tbcukesupport;

import cucumber.api.Scenario;
import cucumber.api.java.After;
import cucumber.api.java.Before;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxDriver;

public class Hooks {
    /**
     * Replaced by whichever Before hook runs and quit in after. Other classes reach it through
     * getDriver.
     */
    public static WebDriver driver;

    public static Integer sequence = 1;
    public static Integer totalScenarios;
    public static Integer passed = 0;
    public static Integer failed = 0;

    public static CukesControllerClient controllerClient = null;

    /**
     * Per hook instance. It is set in the Before hook and read when the scenario's duration is
     * reported.
     */
    private long startTime;

    public static WebDriver getDriver() {
        return driver;
    }

    /**
     * The tag expressions are complementary, so each scenario gets exactly one of these two
     * drivers.
     */
    @Before("~@NoJavaScript")
    public void setUp() throws Throwable {
        startTime = System.currentTimeMillis();
        driver = DriverFactory.getDriver();
    }

    @Before("@NoJavaScript")
    public void setupNoJavaScript() throws Throwable {
        startTime = System.currentTimeMillis();
        driver = DriverFactory.getNoJsDriver();
    }

    @After
    public void after(final Scenario scenario) {
        reportScenarioResult(scenario);

        try {
            // Quit failures are printed rather than thrown, so a browser that is already closed
            // does not fail the hook.
            driver.quit();
        } catch (Exception ex) {
            System.out.println("Driver could not quit, browser may already have been closed: " + ex);
        }
    }

    private void reportScenarioResult(Scenario scenario) {
        if (controllerClient != null) {
            controllerClient.notifyScenario(scenario, System.currentTimeMillis() - startTime);
        }

        String timestamp = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());

        if (scenario.isFailed()) {
            failed++;
            System.out.println("\n\n\n" + getSequence() + ": " + timestamp + " Scenario [" + scenario.getName() +"] Failed \n");
            try {
                // Without a controller the name is the scenario name with spaces replaced by
                // underscores. For example, "Log in" becomes "Log_in".
                String snapshotName = controllerClient == null ? scenario.getName().replace(' ', '_') : controllerClient.getSnapshotName();
                captureScreenshot(driver, snapshotName);
                // The cast means embedding works only with a FirefoxDriver. Any failure here,
                // including from captureScreenshot's caller side, ends in the written note.
                scenario.embed(((FirefoxDriver) driver).getScreenshotAs(OutputType.BYTES), "image/png");
            } catch (Exception somePlatformsDontSupportScreenshots) {
                scenario.write("It appears screenshots aren't supported on your driver.");
            }
        } else {
            passed++;
            System.out.println("\n\n\n" + getSequence() + ": " + timestamp + " Scenario [" + scenario.getName() +"] Passed \n");
        }
    }

    private void captureScreenshot(WebDriver driver, String imageName) {
        System.out.println("captureScreenshot");
        if (driver instanceof TakesScreenshot) {
            try {

                File screenshotFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);

                // The file goes into the folder named by the SNAPSHOTS_FOLDER system property.
                // Copy errors are printed, not thrown.
                String snapshotFileName = System.getProperty("SNAPSHOTS_FOLDER", "") + File.separator + imageName;
                System.out.println("captureScreenshot TakesScreenshot " + snapshotFileName);
                FileUtils.copyFile(screenshotFile, new File(snapshotFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getSequence() {
        // Formats, then increments. With sequence 3 and 10 scenarios it prints "0003/0010" and
        // sequence becomes 4.
        return String.format("%04d/%04d", sequence++, totalScenarios);
    }

    public static void setTotalScenarios(int count) {
        totalScenarios = count;
    }

    public static byte getRunExitStatus(byte exitStatus) {
        if (totalScenarios == 0) {
            return exitStatus;
        } else if (totalScenarios == passed) {
            return 0;
        } else {
            // A run where not all scenarios passed can still exit 0. For example, 9 of 10 passed
            // gives 90.0, which passes when the configured threshold is at most 90.
            if (((float)(passed * 100) / totalScenarios) >= ConfigHelper.getPassingThreshold()) {
                return 0;
            } else {
                return exitStatus;
            }
        }
    }

    public static void attachToController() {
        // Attaches only when CONTROLLER_URL is set. RUN_ID defaults to "id" and RETRY_SEQ to "1".
        String controllerUrl = System.getProperty("CONTROLLER_URL",null);
        String runId = System.getProperty("RUN_ID","id");
        String retrySeq = System.getProperty("RETRY_SEQ","1");

        if (controllerUrl != null) {
            System.out.println("Attaching to: "+controllerUrl+" as "+runId+", sequence "+retrySeq);
            controllerClient = new CukesControllerClient(controllerUrl, runId, retrySeq);
            controllerClient.notifyStarted(totalScenarios);
        }
    }

    public static void notifyFinish() {
        // No-op when attachToController found no controller URL.
        if (controllerClient != null) {
            controllerClient.notifyFinished();
        }
    }
}
