package com.dorrira.tests.tbcukesupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrira.tests.tbcukesupport.RecordingServer;

import java.net.Socket;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class HttpUtilsTest {

    @Test(timeout = 10000)
    public void httpTestServerServesItsOutputUntilStopped() throws Exception {
        HttpTestServer server = new HttpTestServer();
        server.setOutput("<html>served page</html>");
        new Thread(server).start();
        // a client that closes before its request ends must not hold the server
        new Socket("localhost", server.getPort()).close();
        assertTrue(IOUtils.toString(new URL("http://localhost:" + server.getPort() + "/any"), "UTF-8").contains("served page"));
        server.stopServer();
        Thread.sleep(200);
        assertFalse(server.isRunning());
    }

    @Test
    public void httpPostSendsTheFormAndReturnsTheCode() throws Exception {
        try (RecordingServer server = new RecordingServer("ok".getBytes())) {
            assertEquals("200", HttpUtils.httpPost(server.getUrl(), "a=1&b=two"));
            assertEquals("a=1&b=two", server.bodies.get(0));
        }
    }
}
