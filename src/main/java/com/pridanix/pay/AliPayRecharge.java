/*
 * Runs the PayTask payment step for an order. Success() gets its order from RechargeBase. It opens
 * WebPayActivity for an http start_url, or runs payV2 on a worker thread. aliPayLogic() does the
 * same for a payment string the caller already has. Both post the result map to mHandler, whose
 * handleMessage calls handlePayResult. That method shows a toast and reports to the pay notifier
 * unless silent is set. It then clears the handler queue and finishes the activity. The activity
 * field must be set before either path runs, by pay() or by aliPayLogic().
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.alipay.AlipayResult;
import com.pridanix.alipay.AlipayTask;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付逻辑
 */
public class AliPayRecharge extends RechargeBase{

    /**
     * Message.what values that pick the branch in handlePayResult; only SDK_PAY_FLAG is posted by
     * this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created by the first entry call and reused afterwards; new Handler() with no Looper binds to
     * the calling thread's looper, so the entry methods must be called on a thread that has one,
     * normally the main thread.
     */
    private  Handler mHandler;

    @Override
    public void Success(JSONObject data) {
        try {
            final String startUrl = data.getString("start_url");
            // A web URL goes to WebPayActivity through the "url" extra; any other value is taken
            // as the order string for payV2.
            if (startUrl.startsWith("http") || startUrl.startsWith("https")) {
                Log.e("alipay", "aliOrderInfo="+startUrl);
                Intent intent = new Intent(activity, WebPayActivity.class);
                intent.putExtra("url", startUrl);
                activity.startActivity(intent);
            }else {
                try {
                    if (mHandler==null) {
                        mHandler=new Handler() {
                            public void handleMessage(Message msg) {
                                handlePayResult(msg);
                                super.handleMessage(msg);
                            };
                        };
                    }
                    Runnable payRunnable = new Runnable(){

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // payV2 blocks until the payment screen returns, which is why it runs
                            // on a new Thread and hands the map back through mHandler instead of
                            // touching the UI here.
                            Map<String,String> result = alipay.payV2(startUrl,true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    // This catch covers only the handler and thread setup; exceptions inside run()
                    // happen on the worker thread and do not reach it.
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (PridaNix.getInstance().getPayNotifier()!=null) {
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"Exception","");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("AlipayRecharge", "JSONException");
            if (PridaNix.getInstance().getPayNotifier()!=null) {
                PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"JSONException","");
            }
        }
    }


    /**
     * When true, handlePayResult still shows its toasts but skips the notifier calls and leaves
     * the activity open.
     */
    private boolean silent = false;
    /**
     * Entry for callers that already hold a payment string and skip the order request; it sets
     * activity and silent itself, so it does not rely on pay() for the host.
     */
    public void aliPayLogic(Activity activity,final String payInfo,boolean silent){
        this.activity=activity;
        this.silent=silent;
        if (mHandler==null) {
            mHandler=new Handler() {
                public void handleMessage(Message msg) {
                    handlePayResult(msg);
                    super.handleMessage(msg);
                };
            };
        }
        Runnable payRunnable = new Runnable(){

            @Override
            public void run() {
                // Uses the outer field rather than the parameter, which is the same object because
                // it was assigned above.
                PayTask alipay = new PayTask(AliPayRecharge.this.activity);
                Map<String,String> result = alipay.payV2(payInfo,true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 处理支付宝返回的结果
    private void handlePayResult(Message msg){
        switch (msg.what) {
            case SDK_PAY_FLAG:
                new AlipayTask((Map<String, String>) msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(new AlipayResult((Map<String, String>) msg.obj, true).getResultStatus(), "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    // Success reaches the host through paySuccess, which also reports orderNum, so
                    // the order request must have stored it.
                    if (!silent) {
                        if (PridaNix.getInstance().getPayNotifier()!=null) {
                            paySuccess("alipay");
                        }
                    }
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    if (!silent) {
                        if (PridaNix.getInstance().getPayNotifier()!=null) {
                            PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"支付失败","");
                        }
                    }
                }
                break;
            case SDK_AUTH_FLAG:
            {
                @SuppressWarnings("unchecked")
                AlipayResult authResult = new AlipayResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    Toast.makeText(activity,
                            "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 其他状态值则为授权失败
                    Toast.makeText(activity,
                            "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                }
                break;
            }
            default:
                break;
        }
        // Drops any queued messages so a later entry call starts with an empty queue; the handler
        // object itself is kept.
        mHandler.removeCallbacksAndMessages(null);
        // Outside silent mode the host activity is closed after every result, success or failure.
        if (!silent) {
            activity.finish();
        }
    }

    @Override
    public void Error() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
