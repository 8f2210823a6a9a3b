/*
 * Checks the error numbers that both request helpers report for each way a GET can fail.
 * errorCodes starts a JDK HttpServer on a free loopback port that answers each path with a fixed
 * body, then calls codes once per case. codes runs HttpRequestHelper and then NHttpRequestHelper
 * on the same URL, appending each helper's result to one StringBuilder. It waits between the two
 * so their answers always appear in that order. closedPort supplies a port with nothing listening
 * on it.
 */
package com.elrara.apps.carcalc;

import com.elrara.libs.http.HttpRequestHelper;
import com.elrara.libs.http.NHttpRequestHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.elrara.apps.carcalc.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The error codes every network job rests on, from both request helpers: a server that answers an
 * empty body, non-JSON or ret != 0, a reply that doParse can't read, and no server at all.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpErrorsTest {

    @Test
    public void errorCodes() throws Exception {
        // LinkedHashMap maps each request path to the body the server returns for it. A path not
        // in the map makes bodies.get return null inside the handler.
        final Map<String, String> bodies = new LinkedHashMap<String, String>();
        bodies.put("/empty", "");
        bodies.put("/text", "<html>busy</html>");
        bodies.put("/ret", "{\"ret\":7,\"msg\":\"busy\"}");
        bodies.put("/unreadable", "{\"ret\":0}");
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath()).getBytes("UTF-8");
            // For an empty body the length is passed as -1, which HttpServer treats as a reply
            // with no body. The write of zero bytes then adds nothing.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String down = "http://127.0.0.1:" + closedPort() + "/";

        // Each expected string is HttpRequestHelper's code, a space, then NHttpRequestHelper's
        // code. The second helper adds the server's msg when it passes a parsed reply. For /ret
        // both report ret 7, and only the second adds busy.
        assertEquals("-1 -1", codes(base + "/empty"));
        assertEquals("-2 -2", codes(base + "/text"));
        assertEquals("7 7 busy", codes(base + "/ret"));
        // {"ret":0} parses and has ret 0, but it has no data object, so getJSONObject("data") in
        // doParse throws and both helpers give -3.
        assertEquals("-3 -3", codes(base + "/unreadable"));
        // A connection to a port with no server gives -1, the same code as the empty body.
        assertEquals("-1 -1", codes(down));
        server.stop(0);
    }

    /** The codes HttpRequestHelper and NHttpRequestHelper give for the url (and the server's msg). */
    private static String codes(String url) throws Exception {
        final StringBuilder codes = new StringBuilder();
        new HttpRequestHelper(RuntimeEnvironment.getApplication(), new HttpRequestHelper.Callback() {
            @Override
            public Object doParse(JSONObject object) throws JSONException {
                return object.getJSONObject("data");
            }

            @Override
            public void onSuccess(Object data) {
                codes.append("success");
            }

            @Override
            public void onError(int errorNo) {
                codes.append(errorNo);
            }
        }).startGetting(url, null);
        // Polls until the first helper has appended its code. That code never contains a space, so
        // it is always the text before the first space.
        waitUntil("HttpRequestHelper's answer", () -> codes.length() > 0);
        new NHttpRequestHelper<JSONObject>(RuntimeEnvironment.getApplication(), new NHttpRequestHelper.Callback<JSONObject>() {
            @Override
            public JSONObject doParse(JSONObject object) throws JSONException {
                return object.getJSONObject("data");
            }

            @Override
            public void onSuccess(JSONObject data) {
                codes.append(" success");
            }

            @Override
            public void onError(int errorNo, JSONObject response) {
                codes.append(" ").append(errorNo).append(response == null ? "" : " " + response.optString("msg"));
            }
        }).startGetting(url, null);
        // indexOf(" ") > 0 only turns true once the second helper has appended, because each of
        // its branches starts with a space.
        waitUntil("NHttpRequestHelper's answer", () -> codes.indexOf(" ") > 0);
        return codes.toString();
    }

    /**
     * Binding port 0 yields a free port number. Closing the socket leaves nothing listening on
     * that port when codes requests it.
     */
    private static int closedPort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        probe.close();
        return probe.getLocalPort();
    }
}
