/*
 * Serves one fixed HTTP response to every connection on a local port picked in the constructor.
 * run is meant for its own thread and handles one connection at a time until stopServer closes the
 * socket. isRunning is true from construction until the loop's cleanup ends.
 */
package com.dorrira.tests.tbcukesupport.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class HttpTestServer implements Runnable {
    private volatile boolean run = false;
    private volatile boolean finished = false;
    private String output;
    ServerSocket serverSocket = null;

    public HttpTestServer() {

        try {
            // Port 0 asks the system for any free port, which getPort then reports.
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            throw new RuntimeException("exception when creating ServerSocket", e);
        }
    }

    @Override
    public void run() {
        run = true;
        finished = false;
        startServer();
    }

    public boolean isRunning() {
        return !finished;
    }

    public void stopServer() {

        closeServerSocket();
        // Closing the socket first is what ends a blocked accept; clearing the flag alone would
        // leave the loop waiting for another connection.
        run = false;
    }

    private void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setOutput(String output) {
        this.output = output;
    }

    @SuppressWarnings({"PMD.PreserveStackTrace","PMD.AvoidPrintStackTrace"})
    private void startServer() {

        try {

            while (run) {

                Socket socket = serverSocket.accept();
                BufferedReader inRdr = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line;
                // Reads request lines up to the blank line that ends the headers. Any body is left
                // unread, and the same response goes out whatever was asked.
                while ((line = inRdr.readLine()) != null && !"".equals(line)) {
                    // Do nothing - gobble inputs
                }
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                out.println("HTTP/1.0 200 OK");
                out.println("Content-Type: text/html");
                out.println("");
                // If setOutput was never called, the body is the text null.
                out.println(output);
                out.flush();
                out.close();
                socket.close();
            }
        } catch (SocketException e) {
            // Socket Exception thrown when on closing of serverSocket - caught here
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            closeServerSocket();
            // Set in finally, so isRunning turns false on every way out of the loop, including
            // errors.
            finished = true;
        }
    }
}
