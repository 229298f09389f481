/*
 * Each call reads the current settings, so the URL, callbacks and request infos must be set before
 * appInforQuery or appInforReport. A failure before the thread starts gives the callback -1 and
 * null. Inside the thread, any failure leaves the reply null and keeps the code reached so far: -1
 * when no response arrived, or the received status.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;
import android.util.Log;

import com.huawei.idesk.mdm.manage.IMDMManageCallback;
import com.huawei.idesk.mdm.manage.IRequestInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the MDM query and report JSON to the web service as an HTTP POST on a background thread and
 * hands the reply to the matching callback on that thread. Without a request info set, one is
 * built for the given user from the device.
 */
public class MDMReport {
    private static final String LOG_TAG = "MDMReport";
    /**
     * Used for both the connect timeout and each read, 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    private Context context;
    private String webServiceUrl;
    private IMDMManageCallback queryCallback;
    private IMDMManageCallback reportCallback;
    private IRequestInfo queryRequestInfo;
    private IRequestInfo reportRequestInfo;

    public MDMReport(Context context) {
        this.context = context;
    }

    public void setWebServiceUrl(String wsurl) {
        webServiceUrl = wsurl;
    }

    public void setQueryCallback(IMDMManageCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    public void setReportCallback(IMDMManageCallback reportCallback) {
        this.reportCallback = reportCallback;
    }

    public void setQueryRequestInfo(IRequestInfo queryRequestInfo) {
        this.queryRequestInfo = queryRequestInfo;
    }

    public void setReportRequestInfo(IRequestInfo reportRequestInfo) {
        this.reportRequestInfo = reportRequestInfo;
    }

    public void appInforQuery(String username) {
        try {
            // A request info set beforehand takes precedence, and username is then unused.
            IRequestInfo info = queryRequestInfo != null ? queryRequestInfo : new RequestInfo(context, username);
            post(info.ToQueryJsonStr(), queryCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "query not sent", e);
            if (queryCallback != null) {
                queryCallback.onResponse(-1, null);
            }
        }
    }

    public void appInforReport(String username) {
        try {
            IRequestInfo info = reportRequestInfo != null ? reportRequestInfo : new RequestInfo(context, username);
            post(info.ToReportJsonStr(), reportCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "report not sent", e);
            if (reportCallback != null) {
                reportCallback.onResponse(-1, null);
            }
        }
    }

    private void post(final String body, final IMDMManageCallback callback) {
        // The URL is captured now, so a later setWebServiceUrl does not change a request already
        // started.
        final String url = webServiceUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if the connection or request fails before a status is read.
                int code = -1;
                String reply = null;
                HttpURLConnection conn = null;
                OutputStream out = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    // Closing the output finishes the request body before the response code is
                    // requested.
                    out.close();
                    // Status 400 and above are read from the error stream, which may be null; the
                    // check below covers that case.
                    code = conn.getResponseCode();
                    in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    // A response without a body gives an empty string here, not null.
                    reply = bytes.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "MDM request to " + url + " failed", e);
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The callback runs on this worker thread, not the UI thread, so any UI work must
                // be posted from it.
                if (callback != null) {
                    callback.onResponse(code, reply);
                }
            }
        }).start();
    }

    /**
     * Close errors are ignored so that cleanup cannot replace the result or skip the callback.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
