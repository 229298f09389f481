/*
 * Covers the MDM providers, each built by reflection. A manager posts JSON queries and reports to
 * a set web service and answers through callbacks. A parser reads the service's JSON reply, a
 * device check is created, and a certificate helper turns PEM and PKCS#8 text into certificates,
 * keys and key stores. The first test records every posted body in a concurrent list and waits on
 * each callback's latch in turn. It then inspects what was sent and parses the stored query reply.
 * Another test leaves the URL unset and expects the callback to receive -1.
 */
package com.huawei.byod.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.byod.sdk.mdm.manage.RequestInfo;
import com.huawei.idesk.mdm.IMDMCheckProvider;
import com.huawei.idesk.mdm.manage.IMDMManageCallback;
import com.huawei.idesk.mdm.manage.IMDMManager;
import com.huawei.idesk.mdm.manage.IMDMManagerProvider;
import com.huawei.idesk.mdm.manage.IReponseResult;
import com.huawei.idesk.mdm.manage.ca.ICertAuthUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The MDM providers, loaded by class name as the iDesk container does, against a local MDM web service. */
@RunWith(RobolectricTestRunner.class)
public class MdmProvidersTest {
    /**
     * The same JSON reply is sent for every request; its fields feed the parser assertions at the
     * end of the first test.
     */
    private static final String REPLY = "{\"msgCode\":\"0\",\"action\":\"queryofmdm\",\"clientVersion\":\"2.0\",\"resultDesc\":\"ok\","
            + "\"updateUrl\":\"http://mdm.example/app.apk\",\"packageSize\":\"0\",\"data\":\"allowed\","
            + "\"packageName\":\"com.galnotec.phone.huawei\",\"cnexplain\":\"\",\"enexplain\":\"up to date\"}";

    /**
     * Certificate text used by the certificate-helper checks, whose subject the test expects to
     * read as CN=byod-test.
     */
    static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBfzCCASWgAwIBAgIUCtaeX2wBsW48OVcLBsIKSxYkdYkwCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJYnlvZC10ZXN0MCAXDTI2MTIxNzA4NDIzM1oYDzIxMjYxMTIz\n"
            + "MDg0MjMzWjAUMRIwEAYDVQQDDAlieW9kLXRlc3QwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAAR8agX6y/qvRfbB1RjGqVi0d0IggvlH5zaEihr5jJGWfJZMbomVg7QG\n"
            + "cyIlAWVU/Q7sjGcXKROHhkXKd8Hgm3gCo1MwUTAdBgNVHQ4EFgQUKbR6Tw4zmzQw\n"
            + "C8Ntj2rVy5VR0pcwHwYDVR0jBBgwFoAUKbR6Tw4zmzQwC8Ntj2rVy5VR0pcwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiA3vTpnzvqiSykZW4Tix8fL\n"
            + "m6QcNExWSZgH1lQ2YbECUwIhAJtzCzD0u15r/eoUSJSEEcr/E0ICdLDtndJ93L2z\n"
            + "1U/3\n"
            + "-----END CERTIFICATE-----\n";
    /**
     * Base64 PKCS#8 key text without PEM header lines, expected to parse as an EC private key.
     */
    static final String PKCS8_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgz7c0Cgou9CfAvL1b83jrfwylRzQouBY/z2dfZ1efASWhRANCAAR8"
            + "agX6y/qvRfbB1RjGqVi0d0IggvlH5zaEihr5jJGWfJZMbomVg7QGcyIlAWVU/Q7sjGcXKROHhkXKd8Hgm3gC";

    @Test
    public void queriesAndReportsToTheWebService() throws Exception {
        // The list is written on the server's handler thread and read on the test thread, hence a
        // concurrent list; arrival order puts the query at index 0 and the report at index 1.
        final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mdm", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            try {
                received.add(new JSONObject(body.toString("UTF-8")));
            } catch (Exception e) {
                // The handler may throw only IOException, so a body that is not valid JSON is
                // rethrown wrapped in one.
                throw new java.io.IOException(e);
            }
            byte[] reply = REPLY.getBytes("UTF-8");
            // Any method other than POST gets 405 with the same body, so the 200 asserted below
            // shows that the manager posted.
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        IMDMManagerProvider provider = (IMDMManagerProvider) Class.forName("com.huawei.byod.sdk.mdm.manage.iDeskMDMManagerProvider").newInstance();
        IMDMManager manager = provider.iDeskMDMManager(context);
        manager.setWebServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/mdm");
        Reply queryReply = new Reply();
        Reply reportReply = new Reply();
        manager.setQueryCallback(queryReply);
        manager.setReportCallback(reportReply);
        // The report carries its own RequestInfo naming bob, so the name passed to mdmReport is
        // not the one the service receives, as the username check on the report shows.
        RequestInfo reportInfo = new RequestInfo(context, "bob");
        reportInfo.setApp_name("Learning");
        manager.setReportRequestInfo(reportInfo);

        // The query and the report are awaited one after the other, so the server receives them in
        // that order before it is stopped.
        assertEquals(0, manager.mdmQuery("alice"));
        assertTrue(queryReply.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, manager.mdmReport("ignored"));
        assertTrue(reportReply.done.await(10, TimeUnit.SECONDS));
        server.stop(0);

        JSONObject query = received.get(0);
        assertEquals("queryofmdm", query.getString("action"));
        assertEquals("alice", query.getString("username"));
        assertEquals("android", query.getString("deviceType"));
        // The strategy field holds tag-style text that must include the app's own package name.
        assertTrue(query.getString("strategy").contains("<packagename>" + context.getPackageName() + "</packagename>"));
        JSONObject report = received.get(1);
        assertEquals("appinforofmdm", report.getString("action"));
        assertEquals("bob", report.getString("username"));
        assertTrue(report.getString("strategy").contains("<app_name>Learning</app_name>"));

        assertEquals(200, queryReply.code);
        // The parser is also built by reflection and is given the raw reply string that the query
        // callback kept.
        IReponseResult result = ((IReponseResult) Class.forName("com.huawei.byod.sdk.mdm.manage.ReponseResult").newInstance())
                .getReponseResult(queryReply.response);
        assertEquals(0, result.getResultCode());
        assertEquals("allowed", result.getApendData());
        assertEquals("http://mdm.example/app.apk", result.getUpdateUrl());
        assertEquals(4096.0, result.getPackageSize(), 0.0);
        assertEquals("up to date", result.getEnexplain());
    }

    @Test
    public void noWebServiceReportsFailureToTheCallback() throws Exception {
        IMDMManager manager = ((IMDMManagerProvider) Class.forName("com.huawei.byod.sdk.mdm.manage.iDeskMDMManagerProvider").newInstance())
                .iDeskMDMManager(RuntimeEnvironment.getApplication());
        Reply reply = new Reply();
        manager.setQueryCallback(reply);
        manager.mdmQuery("alice");
        assertTrue(reply.done.await(10, TimeUnit.SECONDS));
        // With no web service URL set, the failure still arrives through the callback, as code -1,
        // rather than as an exception from mdmQuery.
        assertEquals(-1, reply.code);
    }

    @Test
    public void checkAndCertificates() throws Exception {
        IMDMCheckProvider checks = (IMDMCheckProvider) Class.forName("com.huawei.byod.sdk.mdm.iDeskMDMCheckProvider").newInstance();
        assertNotNull(checks.iDeskMDMCheck());

        ICertAuthUtil certs = (ICertAuthUtil) Class.forName("com.huawei.byod.sdk.mdm.ca.iDeskCertAuthUtil").newInstance();
        X509Certificate cert = certs.getAnyOfficeX509Cert(CERT);
        assertEquals("CN=byod-test", cert.getSubjectX500Principal().getName());
        PrivateKey key = certs.getAnyOfficePrivateKey(PKCS8_KEY);
        assertEquals("EC", key.getAlgorithm());
        // The key and its certificate go in under the alias client with the password secret, while
        // the trust store holds only the certificate, under gateway.
        KeyStore keyStore = certs.getKeyStore(CERT, PKCS8_KEY, "secret", "client");
        assertTrue(keyStore.isKeyEntry("client"));
        assertEquals(cert, keyStore.getCertificate("client"));
        KeyStore trustStore = certs.getTrustKeyStore(cert, "secret", "gateway");
        assertTrue(trustStore.isCertificateEntry("gateway"));
    }

    private static class Reply implements IMDMManageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile because onResponse runs on another thread, and the latch
         * countdown after the writes also makes them visible to the thread that awaited it.
         */
        volatile int code;
        volatile String response;

        @Override
        public void onResponse(int code, String response) {
            this.code = code;
            this.response = response;
            done.countDown();
        }
    }
}
