/*
 * Turns the outcome of an HTTP call into two abstract callbacks. response() takes the raw body,
 * status code and error text and moves onto the Activity's UI thread when there is one.
 * handleResponse() then sends negative codes and error statuses to callbackError, and sends 200
 * through JSON parsing to callbackSuccess. init() stores the Activity and the show flag and may
 * call the progress hook, which subclasses fill in by overriding the empty methods.
 */
package com.pridanix.demo;

import android.app.Activity;
import android.widget.Toast;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCallbackListener {

    public abstract void callbackError(String error);

    public abstract void callbackSuccess(JSONObject model);

    //显示进度圈，默认为空实现
    protected void showProgressDialog(boolean indeterminate,String msg)
    {
    }
    //显示进度圈，默认为空实现
    protected void showProgressDialog()
    {
        // Delegates with indeterminate true and no message, so overriding the two-argument version
        // covers both forms.
        showProgressDialog(true,null);
    }
    //关闭进度圈
    protected void closeProgressDialog()
    {
        if (activity == null || activity.isFinishing()){
            return;
        }
    }

    public HttpCallbackListener(Activity activity) {
        this.init(activity, true);
    }

    public HttpCallbackListener(Activity activity, boolean needShow) {
        this.init(activity, needShow);
    }

    protected void init(Activity activity, boolean needShow) {
        this.activity = activity;
        this.mNeedShow = needShow;
        // No hook call without an Activity to host a dialog, and needShow false suppresses it too.
        if (this.activity != null && needShow) {
            showProgressDialog();
        }
    }

    private void handleResponse(String jsonStr, int code, String errMsg) {
        // A negative code means the call failed before any HTTP status existed, so errMsg is
        // passed on unchanged.
        if (code < 0) {
            callbackError(errMsg);
        } else {
            switch (code) {
                case HttpStatus.SC_OK:
                    handleJson(jsonStr);
                    // Return rather than break, so a 200 skips the network toast below while every
                    // other status reaches it.
                    return;
                case HttpStatus.SC_REQUEST_TIMEOUT:
                    callbackError("client timeout " + code);
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    callbackError("server error " + code);
                    break;
                case HttpStatus.SC_BAD_GATEWAY:
                    callbackError("bad gateway " + code);
                    break;
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    callbackError("unavailable " + code);
                    break;
                case HttpStatus.SC_GATEWAY_TIMEOUT:
                    callbackError("gateway timeout " + code);
                    break;
                default:
                    callbackError(" **unknown response code**.");
                    break;
            }
        }
        if (activity != null && mNeedShow) {
            Toast.makeText(activity, "网络状态不佳，请检查网络！", Toast.LENGTH_LONG).show();
        }
    }

    public void response(final String jsonStr, final int code, final String errMsg) {
        closeProgressDialog();
        if (activity != null) {
            // Callbacks run on the UI thread so subclasses may touch views; without an Activity
            // they run on the calling thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handleResponse(jsonStr, code, errMsg);
                }
            });
        } else {
            handleResponse(jsonStr, code, errMsg);
        }
    }

    private void handleJson(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            callbackSuccess(jo);
        } catch (JSONException e) {
            // A malformed body on a 200 becomes an error callback with a fixed text instead of an
            // exception for the caller.
            callbackError("JSONException");
            e.printStackTrace();
        }
    }

    private Activity activity;

    private boolean mNeedShow;// 是否需要显示进度条
}
