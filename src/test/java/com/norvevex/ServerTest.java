/*
 * Gives each Robolectric test a local HTTP server standing in for the DMR server. The server
 * decodes the posted Request field, records the JSON in requests and answers from replies. Before
 * each test it points AppController.DMR_Url at the server's port and saves the login RT1/pw, so
 * app requests carry those credentials. The server stops after each test. await and lastRequest
 * let a test wait for replies, which reach the app only when the main looper is idled.
 */
package com.norvevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvevex.Controller.AppController;
import com.norvevex.Utils.PrefManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DMR server on 127.0.0.1 that keeps each request and answers it from replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** Reply bodies by MethodName, followed by PageNo where the request has one. */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    protected final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // substring(8) drops the eight characters of Request= before URL-decoding the
                // JSON.
                JSONObject request = new JSONObject(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8").substring(8), "UTF-8"));
                requests.add(request);
                // The key is MethodName followed by PageNo when the request has one, so page 2 of
                // RaiseDisputeSummary looks up RaiseDisputeSummary2.
                byte[] body = replies.get(request.getString("MethodName") + request.optString("PageNo")).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // A missing reply makes get return null and throw, so the app receives a 500 and
                // shows its connection toast.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        AppController.DMR_Url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new PrefManager(RuntimeEnvironment.getApplication()).createLogin("RT1", "pw");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static String reply(String statuscode, String status, String data) {
        // data is inserted as raw text, so callers pass JSON such as an object, an array or null.
        return "{\"statuscode\":\"" + statuscode + "\",\"status\":\"" + status + "\",\"data\":" + data + "}";
    }

    /** Lets the replies reach the main looper until done holds, for five seconds at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the five-second limit. The condition is checked once more after
        // the loop, so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a request of that method to be the last one sent, and returns it. */
    protected JSONObject lastRequest(String methodName) throws Exception {
        // Only the newest request is checked, so a matching request followed by one of another
        // method does not count.
        await(() -> !requests.isEmpty() && requests.get(requests.size() - 1).optString("MethodName").equals(methodName));
        return requests.get(requests.size() - 1);
    }
}
