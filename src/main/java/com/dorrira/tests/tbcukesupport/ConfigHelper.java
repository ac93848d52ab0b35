package com.dorrira.tests.tbcukesupport;

/**
 * Settings of a run, read from system properties.
 */
public class ConfigHelper {

    public static String getBasePageUrl() {
        return System.getProperty("BASE_PAGE_URL");
    }

    // The column of cucumber_constants.xls and the suffix of its referenced sheets
    public static String getTestEnvironment() {
        return System.getProperty("TEST_ENVIRONMENT");
    }

    public static long getWaitTimeoutSeconds() {
        return Long.getLong("WAIT_TIMEOUT_SECONDS", 30);
    }

    public static long getShortWaitTimeoutSeconds() {
        return Long.getLong("SHORT_WAIT_TIMEOUT_SECONDS", 5);
    }

    public static long getAbsenceWaitTimeoutSeconds() {
        return Long.getLong("ABSENCE_WAIT_TIMEOUT_SECONDS", 2);
    }

    public static long getWaitSleepBetweenPollMillis() {
        return Long.getLong("WAIT_SLEEP_BETWEEN_POLL_MILLIS", 100);
    }

    // The percentage of scenarios that must pass for the run to pass
    public static float getPassingThreshold() {
        return Float.parseFloat(System.getProperty("PASSING_THRESHOLD", "100"));
    }
}
