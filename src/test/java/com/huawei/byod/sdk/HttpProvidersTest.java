/*
 * Drives the HTTP provider, built by reflection, against a JDK HttpServer on a free loopback port
 * that setUp starts and tearDown stops around every test. The /echo handler returns the request
 * method and body and mirrors one header, so each test can see what the provider really sent. The
 * tests cover a synchronous request assembled step by step through a handle and an asynchronous
 * one answered on a callback. They also cover a connection opened through an Apache scheme
 * registry and a plain URL fetched after the provider's stream handler factory is installed.
 */
package com.huawei.byod.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.idesk.sdk.http.IClientConnectionOperator;
import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpAsyncCallBack;
import com.huawei.idesk.sdk.http.IHttpServiceProvider;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.svn.sdk.http.HttpAsyncCallBack;
import com.huawei.svn.sdk.http.ResponseData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The HTTP provider, loaded by class name as the iDesk container does, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpProvidersTest {
    private HttpServer server;
    private String base;
    private IHttpServiceProvider http;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "<method> <body>" and copies the X-Req header into X-Echo.
        server.createContext("/echo", (HttpExchange exchange) -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The request body is drained to end of stream before replying; a GET carries no body,
            // so its reply is the method followed by a single space.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + body.toString("UTF-8")).getBytes("UTF-8");
            String req = exchange.getRequestHeaders().getFirst("X-Req");
            // A missing X-Req header is echoed as an empty value, so every reply carries X-Echo.
            exchange.getResponseHeaders().add("X-Echo", req == null ? "" : req);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        http = (IHttpServiceProvider) Class.forName("com.huawei.byod.sdk.http.iDeskHttpServiceProvider").newInstance();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpApiSendsStartLineHeadersAndBody() throws Exception {
        IHttpApi api = http.createIHttpApi();
        assertEquals(0, api.initHttp());
        // The handle holds only the base address; the path comes from setStartLine, and each step
        // is expected to return 0 on success.
        int handle = api.createHandle(base, (short) 0);
        assertEquals(0, api.setStartLine(handle, "POST", "/echo"));
        assertEquals(0, api.addHeadContent(handle, "X-Req", "abc"));
        assertEquals(0, api.setBody(handle, "hello".getBytes("UTF-8")));
        IResponseData response = http.createIResponseData();
        assertEquals(0, api.reqsynsend(handle, response));
        assertEquals(200, response.getUlcode());
        assertEquals("POST hello", new String(response.getRebody(), "UTF-8"));
        // The raw header text is matched in lower case because the casing of header names is not
        // fixed; the whole head serves as the failure message.
        assertTrue(response.getHead(), response.getHead().toLowerCase().contains("x-echo: abc"));
        assertEquals(0, api.closehandle(handle));

        AsyncCallBack callBack = new AsyncCallBack();
        // Here the path is part of the address and no start line, header or body is set, so the
        // echoed "GET " shows the request defaults to GET with an empty body.
        int asyncHandle = api.createHandle(base + "/echo", (short) 0);
        api.reqasynsend(callBack, asyncHandle);
        // onResponse counts the latch down on another thread; await returns false after ten
        // seconds without it, which fails the assertion instead of hanging.
        assertTrue(callBack.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, callBack.response.getCode());
        assertEquals("GET ", new String(callBack.response.getRebody(), "UTF-8"));
        api.closehandle(asyncHandle);
        api.cleanup();
    }

    @Test
    public void connectionOperatorOpensThroughTheGivenSchemes() throws Exception {
        SchemeRegistry schemes = new SchemeRegistry();
        // The scheme uses the provider's own socket factory, so the operator opens its connection
        // through it; 80 is only the scheme's default port, and the host below gives the real one.
        schemes.register(new Scheme("http", http.createIHttpSocketFactory().getSocketFactory(), 80));
        IClientConnectionOperator operator = http.createIClientConnectionOperator(schemes);
        OperatedClientConnection conn = operator.iCreateConnection();
        operator.iOpenConnection(conn, new HttpHost("127.0.0.1", server.getAddress().getPort(), "http"), null, new BasicHttpContext(), new BasicHttpParams());
        assertTrue(conn.isOpen());
        BasicHttpRequest request = new BasicHttpRequest("GET", "/echo");
        request.addHeader("Host", "127.0.0.1");
        conn.sendRequestHeader(request);
        conn.flush();
        HttpResponse response = conn.receiveResponseHeader();
        assertEquals(200, response.getStatusLine().getStatusCode());
        conn.close();
    }

    @Test
    public void urlStreamHandlerFactoryKeepsUrlsWorking() throws Exception {
        http.createIURLStreamHandlerFactory().setURLStreamHandlerFactory();
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/echo").openConnection();
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    /** The container's callback is both the iDesk and the SDK callback type. */
    private static class AsyncCallBack implements IHttpAsyncCallBack, HttpAsyncCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        ResponseData response;

        @Override
        public void onResponse(long handle, ResponseData response) {
            this.response = response;
            done.countDown();
        }
    }
}
