package com.dorrira.tests.tbcukesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The runner in a JVM of its own, on a feature with a passing and a failing scenario.
 */
public class CukesRunnerTest {

    private static int run(String threshold, RecordingServer controller, File snapshots) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Dwebdriver.gecko.driver=" + System.getProperty("webdriver.gecko.driver"),
                "-DPASSING_THRESHOLD=" + threshold, "-DSNAPSHOTS_FOLDER=" + snapshots, "-DCONTROLLER_URL=" + controller.getUrl(),
                "-DRUN_ID=run" + threshold, CukesRunner.class.getName(), "--glue", "com.dorrira.tests.tbcukesupport", "classpath:runner"));
        File log = new File(snapshots, "run" + threshold + ".log");
        int exitStatus = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
        System.out.println(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        return exitStatus;
    }

    @Test
    public void exitStatusFollowsTheThresholdAndTheControllerHearsTheRun() throws Exception {
        File snapshots = Files.createTempDirectory("snapshots").toFile();
        try (RecordingServer controller = new RecordingServer("ok".getBytes())) {
            assertNotEquals(0, run("100", controller, snapshots));
            assertEquals(0, run("50", controller, snapshots));

            assertEquals(8, controller.bodies.size());
            assertEquals("event=started&runId=run100&retrySeq=1&total=2", controller.bodies.get(0));
            assertTrue(controller.bodies.get(1).contains("&name=Passing&status=passed&duration="));
            assertTrue(controller.bodies.get(2).matches(".*&name=Failing&status=failed&duration=\\d+&snapshot=run100_1_2"));
            assertEquals("event=finished&runId=run100&retrySeq=1", controller.bodies.get(3));
        }
        assertTrue(new File(snapshots, "run100_1_2").length() > 0);
        assertTrue(new File(snapshots, "run50_1_2").length() > 0);
    }
}
