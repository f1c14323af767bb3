/*
 * Drives SDK start-up, device reporting, lifecycle hooks and verification of queued pay orders.
 * init validates its arguments and the config held in UserParam, stores them, then sends a signed
 * device report. The response fills UserParam's switches and pay ways and is reported through the
 * init notifier kept in PridaNix. Orders in channels are checked in rounds against the verify
 * endpoint: onResume schedules the first round, each round schedules the next on the main looper,
 * and results go to the pay notifier. Lifecycle methods forward to the tracking entry and, when
 * UserParam's attribution flag is 1, to the attribution object d.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.ss.android.a.b.d;
import com.ss.android.a.b.g;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.PayOrder;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.pay.AliPayRecharge;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.Logger;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WechatView;
import com.pridanix.util.WhaleUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {

    public static volatile Sdk instance;

    private static byte[] lock = new byte[0];

    private final String TAG = "PridaNix";

    /**
     * Init request maps still waiting for a success reply; sendInitRequest adds one per call and
     * its success callback removes that same map.
     */
    private ArrayList<Map<String, Object>> pendingRequests;
    /**
     * Read by User.login: when true and a saved account exists, the auto-login dialog is shown
     * instead of the login screen. Starts true, a successful logout sets it false, and onDestroy
     * sets it true again.
     */
    private boolean canAutoLogin;

    /**
     * When true, verifyOrders returns at once and schedules no further round.
     */
    public static boolean isStop = false;
    public static boolean exitDialogEnabled = true;

    /**
     * Set only by init after all checks pass, and used as the context of verification requests, so
     * it is null before a successful init.
     */
    private Activity activity;

    /**
     * Pay orders awaiting server confirmation; verifyOrders removes each once it is reported paid
     * or, on the last round, failed.
     */
    public ArrayList<PayOrder> channels;

    public Sdk() {
        pendingRequests = new ArrayList<Map<String, Object>>();
        channels = new ArrayList<PayOrder>();
        count = 0;
        canAutoLogin = true;
    }

    private void sendInitRequest(final Activity activity, final String productCode) {
        String imei = WhaleUtil.getImei(activity);
        String model = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
        String version = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
        // TreeMap iterates keys in ascending order, so anything that walks params, including
        // getSign, sees the same order on every call.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("product_code", productCode);
        params.put("package_code", getChannel(activity));
        params.put("equipmentname", model);
        params.put("equipmentos", version);
        params.put("idfa", "");
        params.put("mac", WhaleUtil.getMac());
        params.put("uniqueid", imei);
        params.put("time", System.currentTimeMillis());
        params.put("os", "android");
        params.put("version", "1.2.4");
        params.put("uuid", WhaleUtil.getUuid(activity));
        params.put("imei", WhaleUtil.getImei(activity));
        params.put("androidid", WhaleUtil.getAndroidid(activity));
        // The sign is computed before its own key is added, so it covers every other entry but not
        // itself.
        params.put("sign", WhaleUtil.getSign(params));

        pendingRequests.add(params);

        HttpUtil.sendGetRequest("https://account.sdk-host.example/appInit.php", params, new BaseRequest(activity, false) {
            @Override
            public void callbackSuccess(JSONObject result) {
                pendingRequests.remove(params);

                Logger.e(TAG, result.toString());

                String msg = result.optString("msg");

                // Only code 0 counts as success; any other code reports msg to onFailed with an
                // empty second argument.
                if (result != null && result.optInt("code") == 0) {
                    TrackingEntry.getInstance().init(activity, productCode);
                    // 信息解析
                    try {
                        JSONObject data = result.getJSONObject("data");
                        // getInt and getJSONArray throw JSONException on a missing or mistyped
                        // key; settings stored before that point stay applied and the catch below
                        // reports the failure.
                        UserParam.setEnableCharge(data.getInt("enable_charge")); // 渠道是否开启充值
                        UserParam.setEnableRegist(data.getInt("enable_register")); // 渠道是否允许注册
                        UserParam.setNeedIdentify(data.getInt("real_name_auth")); // 是否开启实名认证
                        UserParam.setAgreement(data.getInt("enable_agreement"));// 是否开启隐私协议
                        UserParam.setEnableCustom(data.getInt("customer_service"));// 是否开启悬浮客服
                        JSONArray pay_channels = data.getJSONArray("pay_channels"); // 支持的支付方式
                        // Cleared first so a repeated init replaces the list instead of appending
                        // duplicate pay ways.
                        UserParam.getPayWays().clear();
                        for (int i = 0; i < pay_channels.length(); i++) {
                            JSONObject payWay = pay_channels.getJSONObject(i);
                            String payChannel = payWay.getString("pay_channel");
                            String payName = payWay.getString("name");
                            String payType = payWay.getString("payment_method");
                            UserParam.getPayWays().add(new PayWay(payChannel, payName, payType));
                        }
                        // Success is reported before the attribution setup below, so an exception
                        // there is only printed after the game has been told init succeeded.
                        PridaNix.getInstance().getmInitNotifier().onSuccess(result.toString());

                        if (UserParam.getToutiao() == 1) {
                            // 头条标准归因埋点
                            d.init(g.create(activity).setAppName(UserParam.getTtAppname())
                                    .setChannel(Sdk.this.getChannel(activity)).setAid(UserParam.getTtAppid())
                                    .createTeaConfig());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PridaNix.getInstance().getmInitNotifier().onFailed(msg, e.toString());
                    } catch (Exception e) {
                        // Other exceptions are printed and no callback runs.
                        e.printStackTrace();
                    }

                } else {
                    PridaNix.getInstance().getmInitNotifier().onFailed(msg, "");
                }

            }

            @Override
            public void callbackError(String error) {
                // Transport errors go to onFailed with the error text, and params stays in
                // pendingRequests.
                PridaNix.getInstance().getmInitNotifier().onFailed(error, "");
            }

        });

    }

    public static Sdk getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Sdk();
                }
            }
        }
        return instance;
    }

    public void callAli(Activity activity, String order, boolean h5) {
        new AliPayRecharge().aliPayLogic(activity, order, h5);
    }

    public void callWebPay(Activity activity, String orderString) {
        new WechatView(activity, true).showWeiXinView(orderString);
    }

    public void exit(final Activity aty) {
        if (exitDialogEnabled) {
            // Only the dialog is shown here; exit itself does not call the exit notifier.
            new ExitDialog(aty, ResUtil.getStyleId(aty, "whale_dialog")).show();
        }

    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Channel comes from the tracking entry's sub-package lookup; init stores it in UserParam and
     * the init request sends it as package_code.
     */
    public String getChannel(Context context) {
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * Returns device and package data as a JSON string; package_code and product_code here come
     * from WhaleUtil, not from getChannel or UserParam. A JSONException stops filling and the
     * fields added so far are still returned.
     */
    public String getInfo(Activity activity) {
        String imei = WhaleUtil.getImei(activity);
        String model = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
        String version = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
        JSONObject mapExt = new JSONObject();
        try {
            mapExt.put("uniqueid", imei);
            mapExt.put("package_code", WhaleUtil.getChannel(activity));
            mapExt.put("mac", WhaleUtil.getMac());
            mapExt.put("idfa", "");
            mapExt.put("os", "android");
            mapExt.put("equipmentos", version);
            mapExt.put("equipmentname", model);
            mapExt.put("product_code", WhaleUtil.getProductCode(activity));
            mapExt.put("isNative", WhaleUtil.getLoadType(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mapExt.toString();
    }

    public String getLoadType(Context context) {
        return TrackingEntry.getInstance().getLoadType(context);
    }

    public void init(Activity activity, String productCode, String productKey, String game) { // 初始化环境变量

        // Checks run in this order and stop at the first failure, which goes to the init notifier;
        // nothing is stored unless every check passes.
        if (activity == null) { // 判断参数是否合法
            Logger.e("PridaNix", "Activity参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("Activity参数不能为空", "");
        } else if (TextUtils.isEmpty(productCode)) {
            Logger.e("PridaNix", "productCode");
            PridaNix.getInstance().getmInitNotifier().onFailed("productCode参数不能为空", "");
        } else if (TextUtils.isEmpty(productKey)) {
            Logger.e("PridaNix", "productKey");
            PridaNix.getInstance().getmInitNotifier().onFailed("productKey参数不能为空", "");
        } else if (!WhaleUtil.gameInfoExist(activity.getApplication())) { // 判断游戏渠道基本信息是否存在
            Toast.makeText(activity, "初始化失败！读取参数失败！请检查eyugame_config.xml参数是否配置正确!",
                    Toast.LENGTH_LONG).show();
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！初始化配置文件获取错误!", "");
        } else if (TextUtils.isEmpty(UserParam.getProductCode())) {
            Toast.makeText(activity, "初始化失败！productcode参数不能为空!", Toast.LENGTH_LONG).show();
            Logger.e(TAG, "初始化失败！dmappid参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！productcode参数不能为空!", "");
        } else if (TextUtils.isEmpty(UserParam.getGame())) {
            Toast.makeText(activity, "初始化失败！game参数不能为空!", Toast.LENGTH_LONG).show();
            Logger.e(TAG, "初始化失败！game参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！game参数不能为空!", "");
        } else {
            this.activity = activity;
            UserParam.setProductKey(productKey);
            UserParam.setProductCode(productCode);
            UserParam.setChannel(getChannel(this.activity));
            UserParam.setGame(game);

            // 向服务器发送初始化数据
            sendInitRequest(activity, productCode);

            // Runs right after the init request is sent, without waiting for its reply.
            CustomEntry.getInstance(Sdk.this.activity).init(true);

            Log.e(TAG, "1111111111111111111111111");
        }

    }

    public void init(Activity activity, String productCode, String productKey, String game, boolean h5) { // 初始化环境变量
        // The H5 flag is set before validation, so it stays set even when init fails.
        UserParam.setIsH5Game(h5);
        init(activity, productCode, productKey, game);
    }


    /**
     * Rounds run since the verification of the queued WeChat orders last started. After the
     * last round, each order still unpaid is reported as failed and dropped.
     */
    int count;

    /**
     * what code of the round message; onResume checks for it so only one chain of rounds is
     * scheduled at a time.
     */
    private static final int VERIFY_ROUND = 1;
    /**
     * With rounds 3 s apart and the first 3 s after onResume, the last round runs 60 s after
     * onResume (3 s + 19 × 3 s).
     */
    private static final int VERIFY_ROUNDS = 20;

    /**
     * Runs one verification round each time its delayed message arrives on the main looper.
     */
    private final Handler verifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFY_ROUND) {
                verifyOrders();
            }
        }
    };

    /**
     * Asks verify.php once for each queued order. A paid order leaves the queue and is reported
     * as RechargeBase.paySuccess reports one; the next round follows 3 s later while orders wait,
     * until the game exits.
     */
    private void verifyOrders() {
        // Returning here schedules nothing, so an emptied queue or isStop ends the chain until
        // onResume starts another.
        if (isStop || channels.isEmpty()) {
            return;
        }
        count++;
        // Trace: onResume sets count to 0, round 1 makes it 1 and round 20 makes it 20, so only
        // round 20 counts as last and schedules nothing after it.
        final boolean lastRound = count >= VERIFY_ROUNDS;
        // Iterates a copy because the callbacks remove orders from channels.
        for (final PayOrder order : new ArrayList<PayOrder>(channels)) {
            HttpUtil.sendGetRequest("https://pay.example/verify.php", order.getParamsMap(), new BaseRequest(activity, false) {
                @Override
                public void callbackSuccess(JSONObject result) {
                    // A non-zero code is handled as an error with the server msg, so before the
                    // last round an unpaid order just waits for the next round.
                    if (result.optInt("code") != 0) {
                        callbackError(result.optString("msg"));
                    } else if (channels.remove(order)) {
                        PridaNix.getInstance().getPayNotifier().onSuccess(order.getSdkOrderNo(), order.getCpOrderNo(), "");
                        // The amount is divided by 100 for tracking, e.g. 600 becomes "6.0".
                        TrackingEntry.getInstance().charge(activity, UserParam.getUid(), order.getSdkOrderNo(), "" + (order.getAmount() / 100.0));
                    }
                }

                @Override
                public void callbackError(String error) {
                    // Errors before the last round are ignored; on the last round the order leaves
                    // the queue and the pay notifier gets its cp order number and the error.
                    if (lastRound && channels.remove(order)) {
                        PridaNix.getInstance().getPayNotifier().onFailed(order.getCpOrderNo(), error, "");
                    }
                }
            });
        }
        if (!lastRound) {
            verifyHandler.sendEmptyMessageDelayed(VERIFY_ROUND, 3000);
        }
    }

    public boolean isCanAutoLogin() {
        return canAutoLogin;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Context context) {
    }

    public void onDestroy(Context context) {

        Log.e(Sdk.class.getSimpleName(), "-----------------onDestroy called");

        User.getInstance().setHasLogined(false);
        Sdk.getInstance().setCanAutoLogin(true);

        // context must be an Activity here, as in onResume, onStart and onStop, or the cast throws
        // ClassCastException.
        CustomEntry.getInstance((Activity) context).onDestroy();
        if (UserParam.getToutiao() == 1) {
            // Clears the attribution user id, as a successful logout also does.
            d.setUserUniqueID(null);
        }

    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause(Context context) {
        TrackingEntry.getInstance().onPause();
        if (UserParam.getToutiao() == 1) {
            d.onPause(context);
        }

    }

    public void onRestart(Context context) {
    }

    public void onResume(Context context) {
        TrackingEntry.getInstance().onResume((Activity) context);
        if (UserParam.getToutiao() == 1) {
            d.onResume(context);
        }
        // WechatRecharge queues its order and closes the recharge screen, so the game resumes next.
        if (!channels.isEmpty() && !verifyHandler.hasMessages(VERIFY_ROUND)) {
            // Restarts the round count; the hasMessages check keeps a resume during an active
            // chain from starting a second one.
            count = 0;
            verifyHandler.sendEmptyMessageDelayed(VERIFY_ROUND, 3000);
        }
    }

    public void onStart(Context context) {
        TrackingEntry.getInstance().onStart((Activity) context);
    }

    public void onStop(Context context) {
        TrackingEntry.getInstance().onStop((Activity) context);
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

}
