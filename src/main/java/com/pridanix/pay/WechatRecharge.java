/*
 * Handles the channel whose order reply carries a start_url. Success() stores the URL, sets
 * pendingVerify and shows it in a WechatView. When the host activity later resumes with
 * pendingVerify set, onResume() builds a signed map for orderNum. It adds the map as a PayOrder to
 * Sdk.getInstance().channels and finishes the activity. No success or failure is reported from
 * this class once the view opens.
 */
package com.pridanix.pay;

import android.content.Intent;
import android.util.Log;

import com.pridanix.bean.PayOrder;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.WechatView;
import com.pridanix.util.WhaleUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信充值逻辑
 */
public class WechatRecharge extends RechargeBase {


    private String startUrl;
    private boolean pendingVerify;//等待验证，一旦等待验证表示刚刚支付过
    public WechatRecharge() {
    }

    @Override
    public void Success(JSONObject data) {
        try {
            startUrl = data.getString("start_url");
            // Set before the view opens, so the next onResume, when the user comes back to the
            // activity, starts the check.
            pendingVerify=true;
            new WechatView(activity, true).showWeiXinView(startUrl);

        } catch (JSONException e) {
            e.printStackTrace();
            PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),e.toString(),"");
        }
    }

    @Override
    public void Error() {
    }

    @Override
    public void onResume() {
        // A resume without a payment started through Success does nothing.
        if(pendingVerify){
            Log.e("WechatNowPay","开始验证==================");
            String imei = WhaleUtil.getImei(activity);
            String  deviceModel = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
            String  osVersion = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
            // A TreeMap keeps its keys sorted, so getSign sees the fields in alphabetical key
            // order whatever order they were put in.
            Map<String, Object> params = new TreeMap<>();
            params.put("product_code", UserParam.getProductCode());
            params.put("token", UserParam.getToken());//用户登录标识信息
            params.put("order_num",orderNum);
            params.put("equipmentname", deviceModel);// 移动设备型号
            params.put("equipmentos", osVersion);//移动设备操作系统版本号
            params.put("idfa","");
            params.put("mac", WhaleUtil.getMac());
            params.put("uniqueid", imei);//用户的唯一标识，例如ios的idfa，Android的imei
            params.put("time", System.currentTimeMillis());//时间戳，单位为毫秒（ms）
            params.put("os","android");
            params.put("version", "1.2.4");// sdk的版本号
            params.put("uuid", WhaleUtil.getUuid(activity));//设备标识
            params.put("imei", WhaleUtil.getImei(activity));//移动设备国际识别码
            params.put("androidid", WhaleUtil.getAndroidid(activity));//移动设备在Android系统的ID
            String sign = WhaleUtil.getSign(params);
            params.put("sign", sign);// 签名，放到最后
            // The PayOrder bundles orderNum, the CP order info, the amount and the signed map for
            // whatever reads that list.
            Sdk.getInstance().channels.add(new PayOrder(orderNum,orderInfo.getCpOrderInfo(),orderInfo.getAmount(),params));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
