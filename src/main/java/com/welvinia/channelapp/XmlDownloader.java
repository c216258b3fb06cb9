/*
 * Opens an HTTP connection to a URL and returns its response body stream, which the caller must
 * close.
 */
package com.welvinia.channelapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XmlDownloader {
    public static InputStream getStream(String urlString) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        // Waits up to 15 seconds to connect and 10 seconds between reads; either limit raises an
        // IOException.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        return connection.getInputStream();
    }
}
