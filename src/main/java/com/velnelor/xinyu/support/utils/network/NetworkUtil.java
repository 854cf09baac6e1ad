/*
 * Checks connectivity and performs blocking HTTP GETs against a base address taken from the
 * "serverUrl" setting, or from the server_url string resource when that setting is absent. Callers
 * must run get off the main thread, as AdDao and AudioDao do.
 */
package com.velnelor.xinyu.support.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnelor.xinyu.App;
import com.velnelor.xinyu.R;
import com.velnelor.xinyu.support.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    /**
     * True only when an active network exists and is connected; no network at all gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gets serverUrl + path and returns the body; any failure or status other than 200 throws.
     */
    public static String get(String path) throws IOException {
        // A stored setting overrides the built-in resource, which lets the tests aim requests at
        // their own server.
        String serverUrl = AppConfig.getInstance().get("serverUrl");
        if (serverUrl == null) {
            serverUrl = App.context.getString(R.string.server_url);
        }
        // The path is appended as is, so the base must end with '/': a base ending in '/' plus
        // "ad/list" gives the ad list endpoint.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // Both timeouts are 5000 ms, so an unresponsive server fails in about five seconds per
        // phase rather than hanging the worker thread.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any status but 200, redirects and 204 included, throws here, and callers treat that
            // like a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream; the body is
            // decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // finally disconnects on both the return and the throw paths.
            connection.disconnect();
        }
    }
}
