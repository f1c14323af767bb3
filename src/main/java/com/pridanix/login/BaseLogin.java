/*
 * Sends an account login or registration request and handles everything that follows a successful
 * response. A subclass's callLogin stores the Activity and calls loginLogic, which strips
 * local-only keys, adds device and product fields, signs the map and sends it. On success the
 * callback notifies the game, fills UserParam, saves the account through AccountDbHelper, shows
 * the floating view and may open the identity, agreement or login screen. password and fromAuto
 * are instance state set in loginLogic and read later in the asynchronous callback, so one
 * instance should carry one request at a time.
 */
package com.pridanix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.SaveDialog;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLogin {
    /**
     * Must be set before loginLogic runs, because the device lookups, Toast and finish calls use
     * it.
     */
    public Activity activity;
    private FloatView_util floatView;
    //密码明文
    private String password = "";

    /**
     * A request containing fromAuto sets this to true, and nothing here resets it, so a reused
     * instance keeps treating later requests as automatic.
     */
    private boolean fromAuto = false;

    public abstract void callLogin(Activity activity, HashMap<String, Object> data);

    public String  getChannel(Context context){
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * Mutates the map in place, removing local keys and adding request fields. The callback later
     * reads the same map for its source value.
     */
    public void loginLogic(String requestUrl, HashMap<String, Object> data) {
        // passwordsee carries the plain password for local use only, in the save dialog and the
        // database. Removing it keeps the password out of the request and the signature.
        if (data.containsKey("passwordsee")) {
            password = (String) data.get("passwordsee");
            data.remove("passwordsee");
        }
        // Only the key's presence matters; its value is ignored.
        if (data.containsKey("fromAuto")) {
            fromAuto = true;
            data.remove("fromAuto");
        }

        //取"游戏标识"
        String gameKey = UserParam.getProductCode();
        String imei = WhaleUtil.getImei(this.activity);
        String equipmentname = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
        String equipmentos = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());

        data.put("product_code", gameKey);
        data.put("time", System.currentTimeMillis());

        data.put("uniqueid", imei);
        data.put("mac", WhaleUtil.getMac());
        data.put("idfa", "");
        data.put("os", "android");
        data.put("equipmentname", equipmentname);
        data.put("equipmentos", equipmentos);

        data.put("package_code", Sdk.getInstance().getChannel(this.activity));

        data.put("version", "1.2.4");

        data.put("uuid", WhaleUtil.getUuid(this.activity));
        data.put("imei", WhaleUtil.getImei(this.activity));
        data.put("androidid",WhaleUtil.getAndroidid(this.activity));
        // The signature covers every field put so far, and sign itself is added last. A field
        // added after this line would be sent unsigned.
        String sign = WhaleUtil.getSign(data);
        data.put("sign", sign);
        // The request is sent asynchronously, and the result arrives in one of the two callbacks
        // below.
        HttpUtil.sendGetRequest(requestUrl, data, new BaseRequest(this.activity) {
            @Override
            public void callbackError(String error) {
                Log.e("TAG", "callbackError-----------error=" + error);
                // A network error only notifies the listener; no Toast is shown and no screen
                // opens.
                PridaNix.getInstance().getLoginNotifier().onFailed(error, "");
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess-----------code=" + result.optInt("code"));
                try {
                    // getInt and getString throw JSONException on a missing key. The catch below
                    // only prints the trace, so a malformed reply notifies no one.
                    int code = result.getInt("code");
                    String msg = result.getString("msg");

                    if (code == 0) {
                        JSONObject dataObject = result.getJSONObject("data");
                        // The game is told of success before the remaining fields are parsed. If a
                        // later key is missing, the account is not saved even though the game
                        // already has the result.
                        notifyLoginSuccess(dataObject);
                        final String uid = dataObject.getString("uid");
                        String token = dataObject.getString("token");
                        String nickname = dataObject.getString("nickname");
                        String normalOpenid = dataObject.getString("open_id");
                        String identity = dataObject.getString("identity");
                        String source = dataObject.getString("source");
                        String realname = dataObject.getString("realname");
                        // For example, open_id "u1" with source "GUEST" gives the id "u1GUEST".
                        String  id = normalOpenid+source;
                        UserParam.setIdentity(identity);
                        UserParam.setOpenid(normalOpenid);
                        UserParam.setSource(source);
                        UserParam.setId(id);
                        int  guest =  dataObject.getInt("is_guest");
                        UserParam.setIsGuest(guest);
                        String userName = normalOpenid;
                        // For guests the nickname is shown and stored as the user name instead of
                        // the open ID.
                        if (guest == 1)
                        {
                            userName = nickname;
                        }

                        //自动注册
                        if (data.get("source").equals("GUEST")) {
                            SaveDialog saveDialog = new SaveDialog(User.getInstance().getActivity(), ResUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"));
                            saveDialog.setData(userName, password);
                            saveDialog.show();
                        }
                        //注册或登录游戏
                        String time = System.currentTimeMillis() + "";
                        UserParam.setUid(uid);
                        UserParam.setUserName(userName);
                        UserParam.setToken(token);
                        // Saved before any follow-up screen opens; the stored password is the
                        // plain one taken from passwordsee, or empty.
                        saveAccount(id, uid, userName, token, nickname, normalOpenid, guest + "", time);
                        floatView = new FloatView_util(User.getInstance().getActivity());
                        floatView.setTag(10010);
                        floatView.show();
                        User.getInstance().setHasLogined(true);
                        Sdk.getInstance().setCanAutoLogin(false);
                        // && binds tighter than ||, so this means needIdentify is 1 and either
                        // identity or realname is empty.
                        if (UserParam.getNeedIdentify() == 1 && identity.equals("") || UserParam.getNeedIdentify() == 1 && realname.equals("")) {
                            Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("from","login");
                            intent.putExtras(bundle);
                            User.getInstance().getActivity().startActivity(intent);
                        }
                        // A freshly inserted account row has agree set to '0'.
                        if (UserParam.getAgreement() == 1 && WhaleUtil.getAgree(User.getInstance().getActivity(),id) !=1){
                            Intent intent = new Intent(User.getInstance().getActivity(), AgreementActivity.class);
                            User.getInstance().getActivity().startActivity(intent);
                        }
                        // Only an action of "register" triggers registration tracking; a plain
                        // login skips it.
                        String action = dataObject.getString("action");
                        if (action.equals("register")){
                            TrackingEntry.getInstance().regist(User.getInstance().getActivity(), uid);
                            if (UserParam.getToutiao()==1){
                                com.ss.android.a.e.b.setRegister(source,true);
                            }
                        }
                        //注册成功和登录成功都上报UID
                        if (UserParam.getToutiao()==1){
                            com.ss.android.a.b.d.setUserUniqueID (uid);
                        }
                        // Login tracking runs on its own thread, so its timing relative to the
                        // activities started above is not fixed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TrackingEntry.getInstance().login(User.getInstance().getActivity(), uid);
                            }
                        }).start();
                    } else {
                        // A non-zero code reports msg to the listener and shows it. An automatic
                        // login that fails falls back to the manual LoginActivity.
                        PridaNix.getInstance().getLoginNotifier().onFailed(msg, "");
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        if(fromAuto){
                            Intent intent = new Intent(User.getInstance().getActivity(), LoginActivity.class);
                            User.getInstance().getActivity().startActivity(intent);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Tries an insert first. If the id already exists, the insert throws and only time, token and
     * password are updated, so uid, username, nickname, isguest, openid and agree keep the values
     * first saved.
     */
    private void saveAccount(String id, String uid, String userName, String token, String nickname, String openid, String isguest, String time) {
        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
        SQLiteDatabase execdb = dbHelper.getReadableDatabase();
        String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid,agree) values(?,?,?,?,?,?,?,?,?,'0')";

        Log.e("Login", "excuteSql:" + sql);
        try {
            execdb.execSQL(sql, new Object[]{id, uid, userName, token, nickname, isguest, time, password, openid});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            //id 已存在时更新时间、token和密码
            Log.e("Login", "excuteSql:fail");
            execdb.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
                    new Object[]{time, token, password, id});
        }
        execdb.close();
    }

    /**
     * The UserInfo gets the open ID as its user name, even when UserParam ends up holding the
     * nickname for a guest.
     */
    private void notifyLoginSuccess(JSONObject data) {
        try {

            String uid = data.getString("uid");
            String token = data.getString("token");
            String openid = data.getString("open_id");
            UserInfo user = new UserInfo();
            user.setUid(uid);
            user.setToken(token);
            user.setUserName(openid);
            if (UserParam.isIsH5Game()) {

                PridaNix.getInstance().getLoginNotifier().onH5Success(data.toString());
            } else {
                PridaNix.getInstance().getLoginNotifier().onSuccess(user);
            }

            // Manual logins finish the current activity here, while automatic logins leave it
            // open.
            if (!fromAuto)
            {
                activity.finish();
                Log.e("Time", " ac.finish() after " + System.currentTimeMillis());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
