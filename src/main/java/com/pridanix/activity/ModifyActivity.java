/*
 * Lets a logged-in user change the password. The three boxes are checked locally, then a signed
 * request carrying device data, the session token and MD5 hashes of all three passwords is sent to
 * the account service. On code 0 the returned uid, token and open_id are written into UserParam,
 * the local account row gets the new password and token, and the activity finishes with result
 * code 2. Any other code shows the server's msg. Back opens UserCenterActivity instead of just
 * closing.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {

    private EditText oldPwdEdit, newPwdEdit, surePwdEdit;

    private ImageView newPwdSeeButton, surePwdSeeButton,oldPwdSeeButton;

    private Button commitButton;

    /**
     * One visibility flag per password box, each flipped only by its own eye button.
     */
    private boolean newPwdVisible = false;
    private boolean surePwdVisible = false;
    private boolean oldPwdVisible = false;


    /**
     * Checks run in the order old, new, confirm, so only the first empty box is reported. After
     * that, a new password equal to the old one is refused, and the new password must pass
     * WhaleUtil.isPwdCorrect before any request is built.
     */
    private void submitModify() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String surePwd = surePwdEdit.getText().toString();
        if (oldPwd != null && !oldPwd.equals("")) {
            if (newPwd != null && !newPwd.equals("")) {
                if ( surePwd != null && !surePwd.equals("")) {
                    if (oldPwd.equals(newPwd)){
                        ToastUtil.showToast(ModifyActivity.this, "新旧密码不能一致");
                         return;
                    }
                    if (!WhaleUtil.isPwdCorrect(newPwd)){
                        ToastUtil.showToast(ModifyActivity.this, "新密码格式不对");
                        return;
                    }

                    // All other fields are put into the map before sign, so WhaleUtil.getSign is
                    // given the complete map. A field put after the sign entry would not be part
                    // of what getSign received.
                    HashMap<String, Object> requestBean = new HashMap<>();
                    String productCode= UserParam.getProductCode();
                    // Device model and OS version are Base64-encoded before sending.
                    String  modelName = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
                    String  osVersion = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
                    requestBean.put("product_code", productCode);
                    requestBean.put("time", System.currentTimeMillis());
                    requestBean.put("uniqueid", WhaleUtil.getImei(this));
                    requestBean.put("mac", WhaleUtil.getMac());
                    requestBean.put("idfa", "");
                    requestBean.put("password", WhaleUtil.getMD5(oldPwd));
                    requestBean.put("new_password", WhaleUtil.getMD5(newPwd));
                    requestBean.put("re_password", WhaleUtil.getMD5(surePwd));
                    requestBean.put("token", UserParam.getToken());
                    requestBean.put("os", "android");
                    requestBean.put("equipmentname", modelName);
                    requestBean.put("equipmentos", osVersion);
                    requestBean.put("version", "1.2.4");
                    requestBean.put("package_code", WhaleUtil.getChannel(this));
                    requestBean.put("uuid", WhaleUtil.getUuid(this));
                    requestBean.put("imei", WhaleUtil.getImei(this));
                    requestBean.put("androidid", WhaleUtil.getAndroidid(this));
                    requestBean.put("sign", WhaleUtil.getSign(requestBean));

                    // The anonymous BaseRequest gets callbackSuccess with the parsed reply or
                    // callbackError with a message. The error callback is empty, so a failed
                    // request leaves the screen unchanged and shows no toast.
                    HttpUtil.sendGetRequest("https://account.sdk-service.example/password/change.php", requestBean, new BaseRequest(this) {
                        @Override
                        public void callbackSuccess(JSONObject jsonObject) {
                            Log.e("TAG","loginsuccess-----------");
                            try {
                                // A missing code, msg or data field throws JSONException, which is
                                // only printed below, so neither UserParam nor the local row
                                // changes in that case.
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String uid = data.getString("uid");
                                    String token = data.getString("token");
                                    data.getString("nickname");
                                    String openid = data.getString("open_id");
                                    String source = data.getString("source");
                                    // The row id is open_id followed by source, e.g. open_id abc
                                    // with source DEFAULT gives abcDEFAULT; the same value goes to
                                    // UserParam and to updateLocalAccount.
                                    String id = openid+source;
                                    UserParam.setOpenid(openid);
                                    UserParam.setId(id);
                                    UserParam.setSource(source);
                                    String time = System.currentTimeMillis()+"";
                                    UserParam.setUid(uid);
                                    UserParam.setUserName(openid);
                                    UserParam.setToken(token);
                                    // Stores the confirmation text as typed, together with the new
                                    // token and the current time in milliseconds as text.
                                    updateLocalAccount(id,surePwd,token,time);
                                    ToastUtil.showToast(ModifyActivity.this,"修改成功");
                                    Intent intent = new Intent();
                                    // Result code 2 with an empty intent is what the caller
                                    // receives on success.
                                    ModifyActivity.this.setResult(2, intent);
                                    ModifyActivity.this.finish();
                                } else {
                                    ToastUtil.showToast(ModifyActivity.this, msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void callbackError(String errorMsg) {

                        }
                    });

                } else {
                    ToastUtil.showToast(ModifyActivity.this, "请输入确认密码");
                }
            } else {
                ToastUtil.showToast(ModifyActivity.this, "请输入新密码");
            }
        } else {
            ToastUtil.showToast(ModifyActivity.this, "请输入旧密码");
        }
    }


    /**
     * Overwrites time, token and password of the row with the given id. When no row matches, the
     * statement changes nothing and nothing is reported.
     */
    private void  updateLocalAccount(String id, String password ,String token ,String time){
        SQLiteDatabase db = new AccountDbHelper(this).getReadableDatabase();
        String sql = "update account_table set time = ?,token=?,password=? where id = ?";
        db.execSQL(sql, new Object[]{time, token, password, id});
        db.close();
    }
    /**
     * Only the close button is hidden; back stays visible and gets its listener in initListener.
     */
    @Override
    protected void initLayout() {
        setContentView("whale_modify_layout");
        titleView.setText(getString(ResUtil.getStringId(this,"whale_modify_pwd")));
        closeButton.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        Log.e("ModifyActivity","------------setListener");
        // Opens UserCenterActivity and finishes, so back always leads there, whichever screen
        // opened this one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ModifyActivity","------------back onClick");
                Intent intent = new Intent(ModifyActivity.this, UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitModify();
            }
        });
        // Each eye button toggles its own flag and box independently, using the same plain-text
        // versus text-password switch as the login screen.
        newPwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!newPwdVisible) {
                    newPwdVisible = true;
                    newPwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwdVisible = false;
                    newPwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        oldPwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!oldPwdVisible) {
                    oldPwdVisible = true;
                    oldPwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPwdVisible = false;
                    oldPwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        surePwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!surePwdVisible) {
                    surePwdVisible = true;
                    surePwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    surePwdVisible = false;
                    surePwdSeeButton.setImageResource(ResUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Widgets are found by resource name through ResUtil, so each name must exist in
     * whale_modify_layout.
     */
    @Override
    protected void initView() {
        oldPwdEdit = (EditText) findViewById(ResUtil.getId(this,"old_pwd_edit"));
        newPwdEdit = (EditText) findViewById(ResUtil.getId(this,"new_pwd_edit"));
        surePwdEdit = (EditText) findViewById(ResUtil.getId(this,"sure_pwd_edit"));
        newPwdSeeButton = (ImageView) findViewById(ResUtil.getId(this,"new_pwd_see"));
        surePwdSeeButton = (ImageView) findViewById(ResUtil.getId(this,"sure_pwd_see"));
        commitButton = (Button) findViewById(ResUtil.getId(this,"modify_commit"));
        oldPwdSeeButton = (ImageView) findViewById(ResUtil.getId(this,"old_pwd_see"));
    }

    /**
     * Nothing is preloaded; all three boxes start empty.
     */
    @Override
    protected void initData() {

    }
}
