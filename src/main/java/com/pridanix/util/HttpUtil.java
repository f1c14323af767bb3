package com.pridanix.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * Read timeout in milliseconds: 10 s without data while reading raises SocketTimeoutException,
     * which is reported as -1000.
     */
    private static int readTimeout = 10000;
    /**
     * Connect timeout in milliseconds (20 s); running past it also raises SocketTimeoutException
     * and is reported as -1000.
     */
    private static int connectTimeout = 20000;
    /**
     * Read only once, when the class initialises and builds threadPool, so changing it later does
     * not resize the pool.
     */
    public static int poolSize = 8;
    /**
     * At most eight requests run at once; further submissions wait in the pool's queue in
     * submission order.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(poolSize);

    /**
     * Error path: the body is empty and responseCode is an HTTP status other than 200, or a negative
     * local code from -1000 to -1004, which cannot clash with an HTTP status. A null baseRequest is
     * ignored.
     */
    private static void callResponse(BaseRequest baseRequest, int responseCode, String message) {
        if (baseRequest != null) {
            baseRequest.response("", responseCode, message);
        }
    }

    public static synchronized String paramsGet(Map<String, Object> mapParams, String url) {
        // With no parameters the url is used as it is.
        String realUrl = url;
        if (mapParams != null && mapParams.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder sbRequestUrl = new StringBuilder(url);
            sbRequestUrl.append("?");

            for (String key : mapParams.keySet()) {
                try {
                    sbRequestUrl.append(key).append("=").append(URLEncoder.encode(mapParams.get(key).toString(), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    // A pair whose value fails to encode is dropped, and the rest of the URL is
                    // still built.
                    Logger.d("HttpUtil ===============", e.getLocalizedMessage());
                }
            }

            // Removes the trailing '&' left by the last pair; if every pair was dropped, this
            // removes the '?' instead and leaves the bare url.
            sbRequestUrl.deleteCharAt(sbRequestUrl.length() - 1);
            // Logs the full URL, including every parameter value, at error level under the tag
            // "TAG".
            Log.e("TAG", "URL=" + sbRequestUrl.toString());
            realUrl = sbRequestUrl.toString();
        }

        return realUrl;
    }

    public static void sendGetRequest(final String url, final Map<String, Object> params, final BaseRequest baseRequest) {
        // The Thread object serves only as a Runnable: the pool calls its run method on a pool
        // thread, and the Thread itself is never started.
        HttpUtil.threadPool.submit(new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                HttpsURLConnection httpsConn = null;
                if (url.startsWith("http://")) {
                    try {
                        // An empty or missing url makes new URL throw MalformedURLException, which
                        // is reported as -1001.
                        URL u = new URL(HttpUtil.paramsGet(params == null ? null : WhaleUtil.sortMap(params), url));
                        conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(HttpUtil.connectTimeout);
                        conn.setReadTimeout(HttpUtil.readTimeout);
                        conn.setDoInput(true);
                        // No body: with output enabled the platform connection would send a POST.
                        conn.setDoOutput(false);
                        // Blocks until the status line arrives; the code is passed on unchanged
                        // together with the body, so a status such as 201 reaches
                        // baseRequest.response alongside its body.
                        int responseCode = conn.getResponseCode();
                        // For statuses of 400 and above HttpURLConnection throws here, so such
                        // responses end in the IOException branch as -1002 instead of reporting
                        // their status.
                        InputStream bin = conn.getInputStream();
                        BufferedInputStream in = new BufferedInputStream(bin);
                        ByteArrayOutputStream tmps = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];

                        int len;
                        // Copies the body in 1024-byte chunks until end of stream, so the whole
                        // body is held in memory.
                        while ((len = in.read(buff)) != -1) {
                            tmps.write(buff, 0, len);
                        }

                        in.close();
                        bin.close();
                        // Decodes the bytes with the platform default charset.
                        String result = tmps.toString();
                        baseRequest.response(result, responseCode, "");
                    } catch (SocketTimeoutException e) {
                        HttpUtil.callResponse(baseRequest, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        HttpUtil.callResponse(baseRequest, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        HttpUtil.callResponse(baseRequest, -1002, "IOException");
                    } finally {
                        // Disconnecting in finally releases the connection on success and after
                        // every caught failure.
                        if (conn != null) {
                            conn.disconnect();
                        }

                    }
                } else {
                    // 非 http:// 地址按 HTTPS 请求，参数不排序
                    try {
                        SSLContext sslcontext = SSLContext.getInstance("TLS");
                        // With null arguments, init uses the default key managers, the platform's
                        // default trust managers and a default SecureRandom, so server
                        // certificates are checked against the system trust store.
                        sslcontext.init(null, null, null);
                        URL u = new URL(HttpUtil.paramsGet(params, url));
                        httpsConn = (HttpsURLConnection) u.openConnection();
                        httpsConn.setRequestMethod("GET");
                        httpsConn.setConnectTimeout(HttpUtil.connectTimeout);
                        httpsConn.setReadTimeout(HttpUtil.readTimeout);
                        // This must be set before getResponseCode, because that call opens the
                        // connection.
                        httpsConn.setSSLSocketFactory(sslcontext.getSocketFactory());
                        // Unlike the http branch, setDoInput and setDoOutput stay at their
                        // defaults, which already mean input only.
                        int responseCode = httpsConn.getResponseCode();
                        InputStream bin = httpsConn.getInputStream();
                        BufferedInputStream in = new BufferedInputStream(bin);
                        ByteArrayOutputStream tmps = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];

                        int len;
                        while ((len = in.read(buff)) != -1) {
                            tmps.write(buff, 0, len);
                        }

                        in.close();
                        bin.close();
                        String result = tmps.toString();
                        baseRequest.response(result, responseCode, "");
                    } catch (SocketTimeoutException e) {
                        HttpUtil.callResponse(baseRequest, -1000, "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        HttpUtil.callResponse(baseRequest, -1001, "MalformedURLException");
                    } catch (IOException e) {
                        HttpUtil.callResponse(baseRequest, -1002, "IOException");
                    } catch (NoSuchAlgorithmException e) {
                        // Codes -1003 and -1004 arise only in this branch, from creating and
                        // initialising the SSLContext.
                        HttpUtil.callResponse(baseRequest, -1003, "NoSuchAlgorithmException");
                    } catch (KeyManagementException e) {
                        HttpUtil.callResponse(baseRequest, -1004, "KeyManagementException");
                    } finally {
                        if (httpsConn != null) {
                            httpsConn.disconnect();
                        }

                    }
                }

            }
        }));
    }

    /**
     * Sends params as a JSON body to url on threadPool and returns at once. There is no http/https
     * split here: an https url gets the platform's default TLS settings. Only status 200 has its
     * body read.
     */
    public static void sendPostRequest(final String url, final JSONObject params, final BaseRequest baseRequest) {
        HttpUtil.threadPool.submit(new Thread(new Runnable() {
            public void run() {
                HttpURLConnection con = null;
                BufferedInputStream bin = null;
                InputStream is = null;

                try {
                    URL requestUrl = new URL(url);
                    con = (HttpURLConnection) requestUrl.openConnection();
                    con.setRequestProperty("contentType", "utf-8");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(HttpUtil.connectTimeout);
                    con.setReadTimeout(HttpUtil.readTimeout);
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    // Prints every system property to standard output on each request.
                    System.getProperties().list(System.out);

                    // getBytes uses the platform default charset; params must be non-null.
                    byte[] jsonBytes = params.toString().getBytes();
                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    out.write(jsonBytes);
                    out.flush();
                    // Closing the stream completes the body, so the request has been fully written
                    // by the time getResponseCode runs.
                    out.close();
                    // Any status other than 200 is reported through callResponse, as for GET.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = con.getInputStream();
                        bin = new BufferedInputStream(is);
                        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int len = 0;

                        while ((len = bin.read(data)) != -1) {
                            out1.write(data, 0, len);
                        }

                        is.close();
                        bin.close();
                        String result = out1.toString();

                        // Through BaseRequest.response, like GET: it closes the spinner and runs
                        // the callback on the UI thread, and a body that is not a JSON object goes
                        // to callbackError instead of callbackSuccess.
                        if (baseRequest != null) {
                            baseRequest.response(result, HttpURLConnection.HTTP_OK, "");
                        }
                    } else {
                        // The second getResponseCode call returns the status cached from the first
                        // without another request, and the body is left unread.
                        HttpUtil.callResponse(baseRequest, con.getResponseCode(), "");
                    }
                } catch (SocketTimeoutException timeoutException) {
                    // Only timeouts also print a stack trace; the other failures are just
                    // reported.
                    timeoutException.printStackTrace();
                    HttpUtil.callResponse(baseRequest, -1000, "SocketTimeoutException");
                } catch (MalformedURLException urlException) {
                    HttpUtil.callResponse(baseRequest, -1001, "MalformedURLException");
                } catch (IOException ioException) {
                    HttpUtil.callResponse(baseRequest, -1002, "IOException");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }

                    // bin is already closed on the success path, and closing a BufferedInputStream
                    // again has no effect, so this matters only when an exception is thrown after
                    // bin was created.
                    if (bin != null) {
                        try {
                            bin.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }

            }
        }));
    }
}
