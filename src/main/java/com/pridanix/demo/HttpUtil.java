/*
 * Runs HTTP GET and POST requests on a shared pool of eight worker threads and reports each
 * outcome to an HttpCallbackListener as a body string, a status or negative error code, and a
 * message. GET requests get their query string from paramsGet and pick a plain or TLS connection
 * by the url's prefix, while POST requests send a JSON object as the body. Both paths read the
 * whole response into memory, disconnect in finally, and send caught exceptions through
 * exceptionResponse, where codes -1000 to -1004 name the exception. Callers return at once, and
 * the listener is called later from a pool thread.
 */
package com.pridanix.demo;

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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpUtil {

    private static final String TAG = "HttpUtil ===============";
    /**
     * Both timeouts are in milliseconds, as setReadTimeout and setConnectTimeout take them: 10
     * seconds to wait for data and 20 seconds to connect, for every request of either method.
     */
    private static int READ_TIME_OUT = 10000;// 读取超时
    private static int CONNECT_TIME_OUT = 20000;// 链接超时
    /**
     * This is read once, while the class initializes, and it must stay declared above
     * sExecutorService because static fields initialize in textual order. Changing it later does
     * not resize the pool.
     */
    public static int POOL_SIZE = 8;
    /**
     * At most eight requests run at once, and further submissions wait in the fixed pool's
     * unbounded queue.
     */
    private static ExecutorService sExecutorService = Executors
            .newFixedThreadPool(POOL_SIZE);

    public static void sendGetRequest(final String urlString,
                                      final Map<String, Object> map, final HttpCallbackListener listener) {
        // The Thread object serves only as a Runnable: a pool worker calls its run method, and the
        // Thread itself is never started.
        sExecutorService.submit(new Thread(new Runnable() {
            @SuppressWarnings("null")
            public void run() {
                if (urlString.startsWith("http://")){
                    HttpURLConnection httpConnection = null;
                    try {
                        // paramsGet appends the map as a query string, or returns the url
                        // unchanged when the map is null or empty.
                        URL url = new URL(paramsGet(map, urlString));
                        httpConnection = (HttpURLConnection) url
                                .openConnection();
                        httpConnection.setRequestMethod("GET");
                        httpConnection.setConnectTimeout(CONNECT_TIME_OUT);
                        httpConnection.setReadTimeout(READ_TIME_OUT);
                        httpConnection.setDoInput(true);
                        // No body: with output enabled the platform connection would send a POST.
                        httpConnection.setDoOutput(false);
                        // getResponseCode sends the request and reads the status line. For a
                        // status of 400 or above, getInputStream then throws, so such replies end
                        // in the IOException clause as -1002 rather than with their status.
                        int code = httpConnection.getResponseCode();
                        InputStream is = httpConnection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = -1;
                        byte[] bytes = new byte[1024];
                        // The body is copied in 1 KB chunks until read returns -1 at end of
                        // stream.
                        while ((len = bis.read(bytes)) != -1) {
                            baos.write(bytes, 0, len);
                        }
                        bis.close();
                        is.close();
                        // The bytes are decoded with the platform default charset.
                        String outPut = baos.toString();
                        // Any status that gets this far, such as 200 or 204, reaches the listener
                        // with an empty message.
                        listener.response(outPut, code, "");
                    } catch (SocketTimeoutException e) {
                        // SocketTimeoutException and MalformedURLException extend IOException, so
                        // they must be caught before it to keep their own codes. The compiler
                        // rejects them if placed after it.
                        exceptionResponse(listener, -1000,
                                "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        exceptionResponse(listener, -1001,
                                "MalformedURLException");
                    } catch (IOException e) {
                        exceptionResponse(listener, -1002,
                                "IOException");
                    } finally {
                        // httpConnection is still null when building the URL failed before
                        // openConnection.
                        if (httpConnection != null)
                            httpConnection.disconnect();
                    }
                } else {
                    HttpsURLConnection connection = null;
                    try {
                        // A fresh SSLContext is built for every request. Codes -1003 and -1004 can
                        // only come from this branch.
                        SSLContext sslcontext = SSLContext.getInstance("TLS");
                        // 使用系统默认的证书校验
                        sslcontext.init(null, null, null);

                        URL url = new URL(paramsGet(map, urlString));
                        connection = (HttpsURLConnection) url
                                .openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CONNECT_TIME_OUT);
                        connection.setReadTimeout(READ_TIME_OUT);
                        // The factory has to be in place before getResponseCode opens the socket,
                        // since the TLS handshake uses it.
                        connection.setSSLSocketFactory(sslcontext
                                .getSocketFactory());

                        // Only the method is set on this connection, and the default doOutput of
                        // false keeps it a GET with no body.
                        int code = connection.getResponseCode();
                        InputStream is = connection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = -1;
                        byte[] bytes = new byte[1024];
                        while ((len = bis.read(bytes)) != -1) {
                            baos.write(bytes, 0, len);
                        }
                        bis.close();
                        is.close();
                        String outPut = baos.toString();
                        listener.response(outPut, code, "");
                    } catch (SocketTimeoutException e) {
                        exceptionResponse(listener, -1000,
                                "SocketTimeoutException");
                    } catch (MalformedURLException e) {
                        exceptionResponse(listener, -1001,
                                "MalformedURLException");
                    } catch (IOException e) {
                        exceptionResponse(listener, -1002,
                                "IOException");
                    } catch (NoSuchAlgorithmException e) {
                        exceptionResponse(listener, -1003,
                                "NoSuchAlgorithmException");
                    } catch (KeyManagementException e) {
                        exceptionResponse(listener, -1004,
                                "KeyManagementException");
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

            }
        }));
    }

    /**
     * Failures are reported as an empty body, and either a status other than 200 or a negative
     * code with the exception's simple class name. A null listener is ignored.
     */
    private static void exceptionResponse(HttpCallbackListener listener,
                                          int code, String errorMessage) {
        if (listener != null) {
            listener.response("", code, errorMessage);
        }
    }

    @SuppressWarnings("null")
    public static void sendPostRequest(final String urlString,
                                       final JSONObject jsonData, final HttpCallbackListener listener) {
        sExecutorService.submit(new Thread(new Runnable() {
            public void run() {
                HttpURLConnection httpURLConnection = null;
                BufferedInputStream bis = null;
                try {
                    // The url is used as given, without paramsGet, so any query parameters must
                    // already be in it. An https url also works, since HttpsURLConnection extends
                    // HttpURLConnection, and it then uses the default socket factory.
                    URL url = new URL(urlString);
                    httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    // "contentType" goes out as its own header next to Content-Type, which carries
                    // no charset.
                    httpURLConnection.setRequestProperty("contentType",
                            "utf-8");
                    httpURLConnection.setRequestProperty("Content-Type",
                            "application/json");
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setConnectTimeout(CONNECT_TIME_OUT);
                    httpURLConnection.setReadTimeout(READ_TIME_OUT);
                    httpURLConnection.setDoInput(true);
                    // getOutputStream needs doOutput to be true. Otherwise it throws a
                    // ProtocolException, which would be reported as -1002.
                    httpURLConnection
                            .setDoOutput(true);
                    // Every JVM system property is printed to standard output on each POST, before
                    // the body is sent.
                    System.getProperties().list(System.out);
                    // 发送post请求的参数
                    byte[] data = jsonData.toString().getBytes();
                    // The body goes out with the platform default charset, and the stream is
                    // closed before getResponseCode, which then finishes the request and reads the
                    // status.
                    DataOutputStream dos = new DataOutputStream(
                            httpURLConnection.getOutputStream());
                    dos.write(data);
                    dos.flush();
                    dos.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Every status is answered through response, as for GET.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = httpURLConnection.getInputStream();
                        bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = -1;
                        byte[] bytes = new byte[1024];
                        while ((len = bis.read(bytes)) != -1) {
                            baos.write(bytes, 0, len);
                        }
                        is.close();
                        bis.close();
                        String outPut = baos.toString();
                        // response runs the callback on the UI thread when an activity is
                        // attached, and reports a body that is not a JSON object through
                        // callbackError rather than callbackSuccess.
                        if (listener != null) {
                            listener.response(outPut, responseCode, "");
                        }
                    } else {
                        // Any status other than 200 ends here with an empty body and message. For
                        // example, a 404 or a 201 gives response("", 404, "") or response("", 201,
                        // ""), because getResponseCode itself does not throw for error statuses.
                        exceptionResponse(listener, responseCode, "");
                    }
                } catch (SocketTimeoutException e) {
                    // Only the timeout clause prints a stack trace; the others pass just the
                    // exception's name.
                    e.printStackTrace();
                    exceptionResponse(listener, -1000,
                            "SocketTimeoutException");
                } catch (MalformedURLException e) {
                    exceptionResponse(listener, -1001,
                            "MalformedURLException");
                } catch (IOException e) {
                    exceptionResponse(listener, -1002,
                            "IOException");
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // bis is non-null only once a 200 body began to be read, so this close also
                    // covers a read that failed midway.
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }));
    }

    /**
     * 隐式传递参数
     *
     * @return 拼接好参数的 url；参数为空或 url 为空时返回 url 本身
     */
    public synchronized static String paramsGet(
            Map<String, Object> params, String url) {
        // If the map is null or empty, or the url is empty, this returns the url as it is and no
        // query string is built.
        if (params != null && params.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder buf = new StringBuilder(url);
            buf.append("?");
            // Keys are appended as they are; only the values are encoded.
            Iterator<String> iterators = params.keySet().iterator();
            while (iterators.hasNext()) {
                String key = iterators.next();
                try {
                    buf.append(key)
                            .append("=")
                            .append(URLEncoder.encode(params.get(key).toString(),
                                    "UTF-8")).append("&");
                } catch (UnsupportedEncodingException ignored) {

                }
            }
            // Every pair ends with "&", so this drops the last one, leaving no trailing separator.
            buf.deleteCharAt(buf.length() - 1);
            // The finished url is logged at error level under the literal tag "TAG", not the class
            // constant.
            Log.e("TAG", "URL=" + buf.toString());
            return buf.toString();
        } else {
            return url;
        }
    }
}
