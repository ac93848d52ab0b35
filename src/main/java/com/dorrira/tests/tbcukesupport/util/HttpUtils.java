/*
 * Sends a form-encoded POST through HttpURLConnection and echoes the exchange to standard output.
 * httpPost writes the params as the body, reads the status code, prints the response body and then
 * any error stream line by line, closes every reader and stream it opened, and returns the status
 * code as a string.
 */
package com.dorrira.tests.tbcukesupport.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {


    public static String httpPost(String strUrl, String params) {
        URL url = null;
        BufferedOutputStream outputStream = null;
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        String code = null;

        try {
            url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Redirects are not followed, so a 3xx status is returned as it is rather than the
            // status of the redirect target.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            // The length counts UTF-8 bytes, not characters: "a=é" is 3 characters but 4 bytes,
            // and the same byte array is written below.
            conn.setRequestProperty("Content-Length", Integer.toString(params.getBytes("UTF-8").length));
            conn.setUseCaches(false);

            System.out.println("Posting params : " + params);
            outputStream = new BufferedOutputStream(conn.getOutputStream());
            outputStream.write(params.getBytes("UTF-8"));
            outputStream.flush();

            // getResponseCode completes the request and reads the status; it is captured before
            // the body is read so it is still returned if reading the body then fails.
            code = String.valueOf(conn.getResponseCode());

            System.out.println("Posted. Response code: " + code);
            // For a 4xx or 5xx status getInputStream throws IOException, which goes to the catch
            // below, so the error-stream block is skipped while code already holds the status.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;
            System.out.println("Getting reponse...");
            while ((line = reader.readLine()) != null)
            {
                System.out.println("Response: " + line);
            }

            InputStream errorStream = conn.getErrorStream();
            if (errorStream != null) {
                errorReader = new BufferedReader(new InputStreamReader(errorStream));
                line = null;
                System.out.println("Getting any error reponses...");
                while ((line = errorReader.readLine()) != null)
                {
                    System.out.println("Error: " + line);
                }
            }
            System.out.println("Finished.");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorReader != null) {
                try {
                    errorReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example "200", or null when the URL was malformed or the connection failed before a
        // status arrived.
        return code;
    }

}
