/*
 * Fetches a URL with an HTTP GET through Apache HttpClient and hands back the response body as a
 * stream. Callers optionally set cookies, call getDownload, read the stream, then call close. The
 * client and response are kept in fields because the returned stream stays tied to them, so close
 * must come only after reading is finished.
 */
package com.dorrira.tests.tbcukesupport.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlFileDownloader {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UrlFileDownloader.class); 

    /**
     * Null or empty means no Cookie header is sent.
     */
    private Set<String> cookies = null;
    private String url = null;
    private CloseableHttpClient httpClient = null;
    private CloseableHttpResponse response = null;


    public UrlFileDownloader(final String url) {
        this.url = url;
    }

    public void setCookies(final Set<String> cookies) {
        this.cookies = cookies;
    }

    /**
     * The null checks let this run even when getDownload was never called or failed before a
     * response arrived.
     */
    public void close() {
        try {
            if (response != null) {
                response.close();
            }
            if (httpClient != null) {
                httpClient.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any status is accepted: the body of a 404 page comes back as a stream just as a 200 body
     * does.
     */
    public InputStream getDownload() {
        InputStream inStream = null;
        httpClient = HttpClients.createDefault();
        HttpGet httpGet = new HttpGet(url);

        setCookiesOnHeader(httpGet);
        LOGGER.debug("Executing request " + httpGet.getRequestLine());

        try {
            response = httpClient.execute(httpGet);
            LOGGER.debug(response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                inStream = entity.getContent();
            }
            // Null when the response carries no entity.
            return inStream;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Failure to download the requested url", e);
        }
    }

    @SuppressWarnings({"PMD.UseStringBufferForStringAppends", "PMD.IfStmtsMustUseBraces"})
    private void setCookiesOnHeader(final HttpGet httpget) {
        if ((cookies == null) || cookies.isEmpty())
            return;

        String compositeCookie = "";

        for (String cookie : cookies) {
            // Each cookie is followed by a semicolon: {"a=1", "b=2"} gives "a=1;b=2;", in the
            // set's iteration order.
            compositeCookie += cookie + ";";
        }

        httpget.setHeader("Cookie", compositeCookie);
        LOGGER.debug("Setting cookie header with " + cookies.size() + " cookie(s)");
    }
}
