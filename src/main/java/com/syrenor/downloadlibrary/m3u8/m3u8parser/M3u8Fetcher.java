/*
 * Downloads a playlist with an HTTP GET and returns its text. fetch builds the connection in
 * openConnection, reads it in readBody and always disconnects in the finally block. The call
 * blocks the calling thread. An empty URL or any failure gives an empty string instead of an
 * exception.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取m3u8信息
 */
public class M3u8Fetcher {
    /**
     * Rejoins the lines with one "\n" each, so CRLF endings come back as LF and a non-empty body
     * always ends in a newline. The bytes are decoded with the platform default charset.
     */
    private String readBody(HttpURLConnection conn) throws IOException {
        String body;

        InputStream in = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();

        String temp;
        while ((temp = reader.readLine()) != null) {
            sb.append(temp + "\n");
        }

        body = sb.toString();
        in.close();

        return body;
    }

    private HttpURLConnection openConnection(@NonNull String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestMethod("GET");
        // Connect and read timeouts are both set, so a stalled server cannot block the
        // calling thread indefinitely.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);

        return conn;
    }

    /**
     * Callers cannot tell an empty response from a failed request, because both return an empty
     * string.
     */
    public String fetch(String url) {
        String body = "";
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection conn = null;
            try {
                conn = openConnection(url);
                conn.connect();
                body = readBody(conn);
            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return body;
    }
}
