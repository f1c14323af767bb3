package com.pridanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** BaseRequest's mapping of answers to callbacks, and HttpUtil's GET and POST on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(10);
    private HttpServer server;
    private String lastQuery, lastBody;
    private volatile Thread callbackThread;

    private BaseRequest recorder(Activity activity) {
        return new BaseRequest(activity) {
            @Override
            public void callbackError(String error) {
                answers.add("error " + error);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                callbackThread = Thread.currentThread();
                answers.add("success " + json);
            }
        };
    }

    private com.pridanix.demo.HttpCallbackListener demoRecorder(Activity activity) {
        return new com.pridanix.demo.HttpCallbackListener(activity) {
            @Override
            public void callbackError(String error) {
                answers.add("error " + error);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                callbackThread = Thread.currentThread();
                answers.add("success " + json);
            }
        };
    }

    /** Waits up to ten seconds for the next answer, running the main looper meanwhile. */
    private String answer() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return answer;
            }
        }
        return null;
    }

    private String serve(final String body) throws Exception {
        return serve(200, body);
    }

    private String serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            lastBody = in.toString("UTF-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void statusCodesMapToTheirCallbacksAndErrorsShowTheNetworkToast() throws Exception {
        BaseRequest request = recorder(null);
        int[] codes = {408, 502, 504, 500, 503, 404, -1002};
        String[] errors = {"client timeout 408", "bad gateway 502", "gateway timeout 504", "server error 500",
                "unavailable 503", " **unknown response code**.", "IOException"};
        for (int i = 0; i < codes.length; i++) {
            request.response("", codes[i], "IOException");
            assertEquals("error " + errors[i], answer());
        }
        request.response("not json", 200, "");
        assertEquals("error JSONException", answer());
        request.response("{\"code\":0}", 200, "");
        assertEquals("success {\"code\":0}", answer());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder(activity).response("{}", 200, "");
        answer();
        assertNull(ShadowToast.getTextOfLatestToast());
        recorder(activity).response("", 500, "");
        answer();
        assertEquals("网络状态不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getSendsHttpParametersSortedAndReportsItsErrorCodes() throws Exception {
        String url = serve("{\"code\":0}");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zeta", "z z");
        params.put("alpha", 1);
        params.put("mid", "m");
        assertEquals(url + "?alpha=1&mid=m&zeta=z+z", HttpUtil.paramsGet(WhaleUtil.sortMap(params), url));
        HttpUtil.sendGetRequest(url, params, recorder(null));
        assertEquals("success {\"code\":0}", answer());
        assertEquals("alpha=1&mid=m&zeta=z+z", lastQuery);

        assertEquals(url, HttpUtil.paramsGet(new HashMap<String, Object>(), url));
        HttpUtil.sendGetRequest(url, null, recorder(null));
        assertEquals("success {\"code\":0}", answer());
        assertNull(lastQuery);
        HttpUtil.sendGetRequest("", params, recorder(null));
        assertEquals("error MalformedURLException", answer());
        HttpUtil.sendGetRequest("http://127.0.0.1:1/closed", params, recorder(null));
        assertEquals("error IOException", answer());
    }

    @Test
    public void postSendsJsonAndAnswersOnTheUiThreadThroughTheStatusRules() throws Exception {
        String url = serve("{\"ok\":1}");
        JSONObject body = new JSONObject().put("a", 1);
        BaseRequest request = recorder(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(request.progressDialog.isShowing());
        HttpUtil.sendPostRequest(url, body, request);
        assertEquals("success {\"ok\":1}", answer());
        assertEquals("{\"a\":1}", lastBody);
        assertSame(Thread.currentThread(), callbackThread);
        assertFalse(request.progressDialog.isShowing());
        stop();
        url = serve("plain text");
        HttpUtil.sendPostRequest(url, body, recorder(null));
        assertEquals("error JSONException", answer());
        stop();
        HttpUtil.sendPostRequest(serve(500, ""), body, recorder(null));
        assertEquals("error server error 500", answer());
    }

    @Test
    public void demoHelperSendsAGetWithoutParametersAndAnswersEveryPost() throws Exception {
        String url = serve("{\"code\":0}");
        com.pridanix.demo.HttpUtil.sendGetRequest(url, new HashMap<String, Object>(), demoRecorder(null));
        assertEquals("success {\"code\":0}", answer());
        assertNull(lastQuery);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.pridanix.demo.HttpUtil.sendPostRequest(url, new JSONObject(), demoRecorder(activity));
        assertEquals("success {\"code\":0}", answer());
        assertSame(Thread.currentThread(), callbackThread);
        stop();
        com.pridanix.demo.HttpUtil.sendPostRequest(serve(500, ""), new JSONObject(), demoRecorder(null));
        assertEquals("error server error 500", answer());
    }
}
