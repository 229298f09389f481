// Stand-in for the Huawei AnyOffice SDK's HttpApi (not served by any registry): handle-based HTTP through the VPN; here a direct HttpURLConnection request
// built from the handle's start line, headers and body. Results: 0 done, -1 failed; createHandle gives the handle.
package com.huawei.svn.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpApi {
    private static final Map<Long, Request> requests = new ConcurrentHashMap<Long, Request>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    private static class Request {
        String method;
        String url;
        List<String[]> headers = new ArrayList<String[]>();
        byte[] body;
    }

    public static int initHttp() {
        return 0;
    }

    public static void cleanup() {
        requests.clear();
    }

    /** method: 1 POST, anything else GET; setStartLine may change both. */
    public static int createHandle(String url, short method) {
        Request request = new Request();
        request.url = url;
        request.method = method == 1 ? "POST" : "GET";
        int handle = nextHandle.getAndIncrement();
        requests.put((long) handle, request);
        return handle;
    }

    /** url may be absolute or relative to the handle's URL. */
    public static int setStartLine(long handle, String httpType, String url) {
        Request request = requests.get(handle);
        if (request == null) {
            return -1;
        }
        try {
            request.url = new URL(new URL(request.url), url).toString();
        } catch (IOException e) {
            return -1;
        }
        request.method = httpType;
        return 0;
    }

    public static int addHeadContent(long handle, String head, String content) {
        Request request = requests.get(handle);
        if (request == null) {
            return -1;
        }
        request.headers.add(new String[]{head, content});
        return 0;
    }

    public static int setBody(long handle, byte[] body) {
        Request request = requests.get(handle);
        if (request == null) {
            return -1;
        }
        request.body = body;
        return 0;
    }

    public static int reqsynsend(long handle, ResponseData response) {
        Request request = requests.get(handle);
        if (request == null) {
            return -1;
        }
        try {
            send(request, response);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void reqasynsend(final HttpAsyncCallBack callBack, final long handle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseData response = new ResponseData();
                reqsynsend(handle, response);
                callBack.onResponse(handle, response);
            }
        }).start();
    }

    public static int closehandle(long handle) {
        return requests.remove(handle) == null ? -1 : 0;
    }

    private static void send(Request request, ResponseData response) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod(request.method);
            for (String[] header : request.headers) {
                conn.addRequestProperty(header[0], header[1]);
            }
            if (request.body != null && request.body.length > 0) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.body);
                out.close();
            }
            int code = conn.getResponseCode();
            StringBuilder head = new StringBuilder();
            for (int i = 0; conn.getHeaderField(i) != null; i++) {
                String key = conn.getHeaderFieldKey(i);
                head.append(key == null ? "" : key + ": ").append(conn.getHeaderField(i)).append("\r\n");
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            response.set(code, head.toString(), body.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
