package com.pridanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    private BaseRequest recorder(Activity activity) {
        return new BaseRequest(activity) {
            @Override
            public void callbackError(String error) {
                answers.add("error " + error);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                answers.add("success " + json);
            }
        };
    }

    private String answer() throws InterruptedException {
        String answer = answers.poll(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private String serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            lastBody = in.toString("UTF-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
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

        assertNull(HttpUtil.paramsGet(new HashMap<String, Object>(), url));
        HttpUtil.sendGetRequest("https://account.sdk.example/login.php", new HashMap<String, Object>(), recorder(null));
        assertEquals("error MalformedURLException", answer());
        HttpUtil.sendGetRequest("http://127.0.0.1:1/closed", params, recorder(null));
        assertEquals("error IOException", answer());
    }

    @Test
    public void postSendsJsonAndRefusesAnAnswerThatIsNotJson() throws Exception {
        String url = serve("{\"ok\":1}");
        JSONObject body = new JSONObject().put("a", 1);
        HttpUtil.sendPostRequest(url, body, recorder(null));
        assertEquals("success {\"ok\":1}", answer());
        assertEquals("{\"a\":1}", lastBody);
        stop();
        url = serve("plain text");
        HttpUtil.sendPostRequest(url, body, recorder(null));
        assertEquals("error e", answer());
    }
}
