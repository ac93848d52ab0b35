/*
 * Posts run events to a controller URL as form-encoded bodies: started with the scenario total,
 * one scenario event per finished scenario, and finished. Each body carries the event name, run id
 * and retry sequence. Scenario events add the name, status and duration, plus a snapshot name for
 * failed scenarios. The counter advances on each notifyScenario call, so getSnapshotName names the
 * scenario last reported.
 */
package com.dorrira.tests.tbcukesupport;

import com.dorrira.tests.tbcukesupport.util.HttpUtils;

import cucumber.api.Scenario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports the progress of a run to the run controller, as form posts.
 */
public class CukesControllerClient {

    private final String controllerUrl;
    private final String runId;
    private final String retrySeq;
    private int scenarioNumber = 0;

    public CukesControllerClient(String controllerUrl, String runId, String retrySeq) {
        this.controllerUrl = controllerUrl;
        this.runId = runId;
        this.retrySeq = retrySeq;
    }

    public void notifyStarted(Integer totalScenarios) {
        post("started", "&total=" + totalScenarios);
    }

    public void notifyScenario(Scenario scenario, long durationMillis) {
        // The counter is raised before the fields are built, so the first scenario is number 1;
        // with runId run7 and retrySeq 0 its snapshot is run7_0_1.
        scenarioNumber++;
        String fields = "&name=" + encode(scenario.getName()) + "&status=" + encode(scenario.getStatus())
                + "&duration=" + durationMillis;
        if (scenario.isFailed()) {
            fields += "&snapshot=" + encode(getSnapshotName());
        }
        post("scenario", fields);
    }

    public void notifyFinished() {
        post("finished", "");
    }

    // The name of the screenshot of the scenario last notified
    public String getSnapshotName() {
        return runId + "_" + retrySeq + "_" + scenarioNumber;
    }

    private void post(String event, String fields) {
        HttpUtils.httpPost(controllerUrl, "event=" + event + "&runId=" + encode(runId) + "&retrySeq=" + encode(retrySeq) + fields);
    }

    private static String encode(String value) {
        try {
            // Java requires every platform to support UTF-8, so the catch below only satisfies the
            // checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
