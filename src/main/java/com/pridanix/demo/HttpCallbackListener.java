package com.pridanix.demo;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCallbackListener {

    public abstract void callbackError(String error);

    public abstract void callbackSuccess(JSONObject model);

    //显示进度圈，默认为空实现
    protected void showProgressDialog(boolean b,String x)
    {
    }
    //显示进度圈，默认为空实现
    protected void showProgressDialog()
    {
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
        if (this.activity != null && needShow) {
            showProgressDialog();
        }
    }

    private void handleResponse(String jsonStr, int code, String errMsg) {
        if (code < 0) {
            callbackError(errMsg);
        } else {
            switch (code) {
                case 200:
                    handleJson(jsonStr);
                    return;
                case 408:
                    callbackError("client timeout " + 408);
                    break;
                case 500:
                    callbackError("server error " + 500);
                    break;
                case 502:
                    callbackError("bad gateway " + 502);
                    break;
                case 503:
                    callbackError("unavailable " + 503);
                    break;
                case 504:
                    callbackError("gateway timeout " + 504);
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
            callbackError("JSONException");
            e.printStackTrace();
        }
    }

    private Activity activity;

    private boolean mNeedShow;// 是否需要显示进度条
}
