/*
 * Sends one form-encoded POST over HttpURLConnection and reads the whole reply as UTF-8 text.
 * Failures are logged through XmLog and returned as null, so a null result cannot tell a network
 * error from a refused request.
 */
package com.nordaren.utils;

import com.nordaren.utils.log.XmLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP(S) calls. Run them off the main thread.
 */
public class HttpUtil {
    /**
     * The same limit applies to connecting and to reading, so a stalled server makes the call fail
     * after about 10 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts params (already in "a=b&c=d" form) as the form body of url.
     *
     * @return the reply text, or null when the request fails or the server answers an error code
     */
    public static String post(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written and closed before getResponseCode, which completes the
            // request and waits for the status line.
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success. Other 2xx codes such as 201 or 204 are logged and return
            // null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                XmLog.error("HttpUtil", "post " + url + " code " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The reply is copied in 4 KB chunks until end of stream, so the whole body is held in
            // memory.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            XmLog.error("HttpUtil", "post " + url + " failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path (success, error code or exception) and releases the
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
