package com.dorrira.tests.tbcukesupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

/**
 * A localhost HTTP server for tests: records each request's body and Cookie header and answers with fixed bytes.
 */
public class RecordingServer implements AutoCloseable {
    public final List<String> bodies = new CopyOnWriteArrayList<String>();
    public final List<String> cookieHeaders = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public RecordingServer(final byte[] response) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
            cookieHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
