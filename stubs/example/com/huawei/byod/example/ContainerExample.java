package com.huawei.byod.example;

import android.content.Context;

import com.huawei.byod.sdk.mdm.manage.RequestInfo;
import com.huawei.idesk.mdm.manage.IReponseResult;
import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.idesk.sdk.fsm.IFileServiceProvider;
import com.huawei.idesk.sdk.fsm.IStreamServiceProvider;
import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpServiceProvider;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.idesk.sdk.socket.ISocket;
import com.huawei.idesk.sdk.socket.ISocketServiceProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Does the iDesk container's part: loads each BYOD provider by class name and uses it. The
 * providers need Android (Log, Context), so the example runs under Robolectric:
 * {@code mvn -q test -Dtest=ContainerExample}, or main() with the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerExample {

    public static void main(String[] args) {
        JUnitCore.main(ContainerExample.class.getName());
    }

    @Test
    public void runAsContainer() throws Exception {
        run(RuntimeEnvironment.getApplication());
    }

    static Object provider(String className) throws Exception {
        return Class.forName(className).newInstance();
    }

    public static void run(Context context) throws Exception {
        // Files and streams
        IFileServiceProvider files = (IFileServiceProvider) provider("com.huawei.byod.sdk.fsm.iDeskFileServiceProvider");
        IStreamServiceProvider streams = (IStreamServiceProvider) provider("com.huawei.byod.sdk.fsm.iDeskStreamServiceProvider");
        IFile file = files.iDeskFile(context.getCacheDir().getPath(), "example.txt");
        IFileOutputStream out = streams.getiDeskOutputStream(file);
        out.write("kept in the secure store".getBytes("UTF-8"));
        out.close();
        IFileInputStream in = streams.getiDeskInputStream(file);
        byte[] buffer = new byte[256];
        int n = in.read(buffer);
        in.close();
        System.out.println("file " + file.getName() + ": " + new String(buffer, 0, n, "UTF-8"));

        // Socket: echo one line with a local server
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket client = server.accept()) {
                new PrintWriter(client.getOutputStream(), true).println(
                        new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
            } catch (Exception ignored) {
            }
        }).start();
        ISocketServiceProvider sockets = (ISocketServiceProvider) provider("com.huawei.byod.sdk.socket.iDeskSocketServiceProvider");
        ISocket socket = sockets.iDeskSocket("127.0.0.1", server.getLocalPort());
        socket.getOutputStream().write("hello through the socket provider\n".getBytes("UTF-8"));
        System.out.println("socket echo: " + new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
        socket.close();
        server.close();

        // HTTP through the handle API, against a local server
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/hello", exchange -> {
            byte[] reply = "hello from the local server".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        web.start();
        IHttpServiceProvider http = (IHttpServiceProvider) provider("com.huawei.byod.sdk.http.iDeskHttpServiceProvider");
        IHttpApi api = http.createIHttpApi();
        api.initHttp();
        int handle = api.createHandle("http://127.0.0.1:" + web.getAddress().getPort(), (short) 0);
        api.setStartLine(handle, "GET", "/hello");
        api.addHeadContent(handle, "Accept", "text/plain");
        IResponseData response = http.createIResponseData();
        api.reqsynsend(handle, response);
        api.closehandle(handle);
        web.stop(0);
        System.out.println("http " + response.getUlcode() + ": " + new String(response.getRebody(), "UTF-8"));

        // MDM: build a query and read a reply
        RequestInfo query = new RequestInfo(context, "alice");
        System.out.println("mdm query: " + query.ToQueryJsonStr());
        IReponseResult result = ((IReponseResult) provider("com.huawei.byod.sdk.mdm.manage.ReponseResult")).getReponseResult(
                "{\"msgCode\":\"0\",\"action\":\"queryofmdm\",\"clientVersion\":\"2.0\",\"resultDesc\":\"ok\",\"updateUrl\":\"\","
                        + "\"packageSize\":\"2048\",\"data\":\"allowed\",\"packageName\":\"" + context.getPackageName() + "\","
                        + "\"cnexplain\":\"\",\"enexplain\":\"up to date\"}");
        System.out.println("mdm reply: code " + result.getResultCode() + ", data " + result.getApendData() + ", size " + result.getPackageSize());
    }
}
