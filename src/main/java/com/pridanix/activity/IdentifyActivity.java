/*
 * Collects a real name and an ID card number and submits them for real-name verification, along
 * with device identifiers and a signature. onCreate reads the "from" extra before calling super,
 * because initLayout uses it to hide the skip view when the screen was opened from login or
 * payment. On a zero code the identity is stored in UserParam, the need-identify flag is cleared
 * and result code 2 is returned to the caller. Any other code only shows the server's message, and
 * the user stays on the screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyActivity extends BaseActivity {
    private EditText identityEdit, realnameEdit;
    private Button commitButton;
    private TextView tipText;
    String from;

    /**
     * 提交实名认证信息
     */
    private void submit() {
        // Both fields must be non-empty before any request is made. Each missing field shows its
        // own toast and returns.
        String realname = realnameEdit.getText().toString();
        final String identity = identityEdit.getText().toString();
        if (realname == null || realname.equals("")) {
            ToastUtil.showToast(this, "请输入姓名");
            return;
        }
        if (identity == null || identity.equals("")) {
            ToastUtil.showToast(this, "请输入身份证号码");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        String productCode = UserParam.getProductCode();
        String equipmentName = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
        String equipmentOs = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", WhaleUtil.getImei(this));
        params.put("mac", WhaleUtil.getMac());
        params.put("idfa", "");
        params.put("identity", identity);
        params.put("realname", realname);
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("equipmentname", equipmentName);
        params.put("equipmentos", equipmentOs);
        params.put("version", "1.2.4");
        params.put("uuid", WhaleUtil.getUuid(this));
        params.put("imei", WhaleUtil.getImei(this));
        params.put("androidid", WhaleUtil.getAndroidid(this));
        // getSign receives the map with every other field already set, so this must stay the last
        // put. A field added after it would not be part of what getSign was given.
        params.put("sign", WhaleUtil.getSign(params));
        HttpUtil.sendGetRequest("https://account.sdkhost.example/userProfile.php", params, new BaseRequest(this) {
            @Override
            public void callbackSuccess(JSONObject json) {
                try {
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    // A non-zero code is a rejection. Its msg is shown and nothing in UserParam
                    // changes, so the user can correct the input and submit again.
                    if (code != 0) {
                        ToastUtil.showToast(IdentifyActivity.this, msg);
                        return;
                    }
                    UserParam.setIdentity(identity);
                    UserParam.setNeedIdentify(0);
                    ToastUtil.showToast(IdentifyActivity.this, "认证成功");
                    Intent intent = new Intent();
                    // Result code 2 with an empty intent is the only result this screen ever sets.
                    setResult(2, intent);
                    IdentifyActivity.this.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Callers must start this screen with an extras bundle. A missing "from" value defaults to
        // an empty string, which leaves the skip view visible.
        from = getIntent().getExtras().getString("from", "");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView("whale_identify_layout");
        titleView.setText(getString(ResUtil.getStringId(this, "identifytitle")));
        if (from.equals("login")||from.equals("pay")) {
            skipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        //提交实名认证信息
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // Skipping leaves verification undone and replaces this screen with the user center.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IdentifyActivity.this, UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        realnameEdit = (EditText) findViewById(ResUtil.getId(this, "identify_realname_edit"));
        identityEdit = (EditText) findViewById(ResUtil.getId(this, "identify_no_edit"));
        commitButton = (Button) findViewById(ResUtil.getId(this, "commit_btn"));
        tipText = (TextView) findViewById(ResUtil.getId(this, "tv_id"));
    }

    @Override
    protected void initData() {
        // The notice is built as HTML so that the two regulation titles render in red.
        tipText.setText(Html.fromHtml("您好，根据文化部" + "<font color='#ff0000'>" + "《互联网文化管理暂行规定》" + "</font>" + "和"
                + "<font color='#ff0000'>" + "《网络游戏管理暂行办法》" + "</font>"
                + "对于移动网络市场的相关规定及要求，游戏用户需要登记如下个人信息："));
    }
}
