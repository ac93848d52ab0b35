package com.dorrira.tests.tbcukesupport;

import static org.junit.Assert.assertEquals;

import cucumber.api.Scenario;

import java.util.Collection;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class HooksTest {

    @After
    public void clearThreshold() {
        System.clearProperty("PASSING_THRESHOLD");
    }

    private static byte exitStatusFor(int total, int passed, String threshold) {
        Hooks.setTotalScenarios(total);
        Hooks.passed = passed;
        System.setProperty("PASSING_THRESHOLD", threshold);
        return Hooks.getRunExitStatus((byte) 1);
    }

    @Test
    public void exitStatusFollowsThePassingThreshold() {
        assertEquals(1, exitStatusFor(4, 2, "75"));
        assertEquals(0, exitStatusFor(4, 2, "50"));
        assertEquals(0, exitStatusFor(4, 3, "50"));
        assertEquals(0, exitStatusFor(4, 4, "100"));
        assertEquals(1, exitStatusFor(0, 0, "0"));
    }

    @Test
    public void controllerClientPostsTheRunEvents() throws Exception {
        try (RecordingServer server = new RecordingServer("ok".getBytes())) {
            CukesControllerClient client = new CukesControllerClient(server.getUrl(), "run 7", "2");
            client.notifyStarted(3);
            client.notifyScenario(scenario("Pay a bill", "passed"), 1500);
            client.notifyScenario(scenario("Pay & go", "failed"), 20);
            client.notifyFinished();

            assertEquals("event=started&runId=run+7&retrySeq=2&total=3", server.bodies.get(0));
            assertEquals("event=scenario&runId=run+7&retrySeq=2&name=Pay+a+bill&status=passed&duration=1500", server.bodies.get(1));
            assertEquals("event=scenario&runId=run+7&retrySeq=2&name=Pay+%26+go&status=failed&duration=20&snapshot=run+7_2_2",
                    server.bodies.get(2));
            assertEquals("event=finished&runId=run+7&retrySeq=2", server.bodies.get(3));
            assertEquals("run 7_2_2", client.getSnapshotName());
        }
    }

    private static Scenario scenario(final String name, final String status) {
        return new Scenario() {
            public Collection<String> getSourceTagNames() { return Collections.emptyList(); }
            public String getStatus() { return status; }
            public boolean isFailed() { return "failed".equals(status); }
            public void embed(byte[] data, String mimeType) { }
            public void write(String text) { }
            public String getName() { return name; }
            public String getId() { return name; }
        };
    }
}
