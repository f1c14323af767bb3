/*
 * Base class for payment channels. pay() fills the caller's parameter map with device, user and
 * order fields, signs it and sends it as a GET request. A reply with code 0 stores order_num and
 * passes its data object to the channel's Success(). Other failures go to the pay notifier's
 * onFailed with the CP order info. paySuccess() reports completion to the notifier and to
 * TrackingEntry. Subclasses implement Success plus the Error, onResume and onActivityResult hooks,
 * and read the activity, orderInfo and orderNum fields set here.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关抽象父类
 */
public abstract class RechargeBase {
    protected Activity activity;
    public GameRoleInfo gameRoleInfo;
    public OrderInfo orderInfo;
    public String orderNum;

    //支付的程序入口
    public void pay(final Activity hostActivity, GameRoleInfo roleInfo, OrderInfo orderInfo, HashMap<String, Object> params) {
        // Stored before the request so the callbacks, subclass hooks and paySuccess can reach them
        // later.
        this.activity=hostActivity;
        this.orderInfo = orderInfo;
        this.gameRoleInfo = roleInfo;
        String deviceModel = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());//手机型号
        String osVersion = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());//操作系统版本号
        params.put("product_code", UserParam.getProductCode());
        params.put("time", System.currentTimeMillis());// 时间戳，单位为毫秒（ms）
        params.put("uniqueid", WhaleUtil.getImei(hostActivity));//	用户的唯一标识，例如ios的idfa、android的imei
        params.put("mac", WhaleUtil.getMac());//移动设备MAC地址
        params.put("idfa", "");//iOS系统上的广告id
        params.put("money", orderInfo.getAmount()+"");//商品金额，单位：分
        params.put("product_id", orderInfo.getGoodsID());// CP提供的商品id
        params.put("product_name", orderInfo.getGoodsName());// CP提供的商品名字
        params.put("product_num", orderInfo.getCount());//购买数量
        params.put("cp_order_num", orderInfo.getCpOrderInfo());// CP提供的订单编号
        params.put("role_name", roleInfo.getGameRoleName());//角色名称
        params.put("token", UserParam.getToken());//用户登录标识信息
        params.put("os", "android");//移动设备操作系统，如ios、android等
        params.put("equipmentos", osVersion);//移动设备操作系统版本号
        params.put("equipmentname", deviceModel);//移动设备型号
        params.put("version", "1.2.4");//对应平台sdk版本号
        params.put("package_code", WhaleUtil.getChannel(hostActivity));//渠道包号
        params.put("app_server", roleInfo.getServerId());//游戏服务器id
        params.put("uuid", WhaleUtil.getUuid(hostActivity));//	设备标识
        params.put("imei", WhaleUtil.getImei(hostActivity));//	移动设备国际识别码
        params.put("androidid", WhaleUtil.getAndroidid(hostActivity));//	移动设备在Android系统的ID

        params.put("passthrough_params", orderInfo.getExtrasParams());// 透传参数

        // getSign is given the map as filled so far; anything put after this call is not passed to
        // it, apart from the sign entry itself.
        String sign = WhaleUtil.getSign(params);
        params.put("sign", sign);// 签名，放到最后
        // params is the caller's map and is changed in place, so the caller ends up holding every
        // field added above.
        HttpUtil.sendGetRequest("https://pay.example/order.php", params, new BaseRequest(hostActivity) {
            @Override
            public void callbackSuccess(JSONObject model) {
                Log.e("TAG","Recharge------------"+model.toString());
                try {
                    int code=model.getInt("code");
                    // For -55 only a re-login toast is shown and no notifier method is called, so
                    // the host gets neither onFailed nor onSuccess for that order.
                    if (code== -55) {
                        Toast.makeText(hostActivity, "登录已失效，请重新登录后充值", Toast.LENGTH_LONG).show();
                    } else if (code != 0) {
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), model.optString("msg"), "");
                    } else {
                        JSONObject data=model.getJSONObject("data");
                        // Stored before Success so subclasses and paySuccess can use it; a missing
                        // data or order_num throws JSONException and ends in onFailed below.
                        orderNum=data.getString("order_num");
                        Success(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), e.toString(), "");
                }
            }

            @Override
            public void callbackError(String error) {
                // Transport errors, timeouts and unparsable bodies from the listener all arrive
                // here as one error string.
                PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), error, "");
            }
        });

    }
    //支付成功
    public void paySuccess(String channel){
        // Reports orderNum from the order request, so it is only meaningful after pay() has
        // received a code 0 reply.
        PridaNix.getInstance().getPayNotifier().onSuccess(orderNum,orderInfo.getCpOrderInfo(),"");
        // The money field is in fen, so dividing by 100.0 gives yuan as text; for example 1999
        // becomes "19.99" and 600 becomes "6.0".
        TrackingEntry.getInstance().charge(activity, UserParam.getUid(), orderNum, ""+(orderInfo.getAmount()/100.0));
    }

    //成功拿到下一步的渠道参数
    abstract public void Success(JSONObject data);
    //失败
    abstract public void Error();
    //支付渠道恢复用
    abstract public void onResume();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);


}
