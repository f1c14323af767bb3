/*
 * Holds login state and runs account actions for the game. login either logs the current user out,
 * shows the saved-account dialog, or opens the login screen, remembering the activity it was
 * given. logout sends a signed request and, on success, removes floating views from that
 * remembered activity, notifies the game and turns off auto-login until Sdk.onDestroy turns it
 * back on. setGameRoleInfo copies role data into UserParam and reports a role event to tracking.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.UserInfo2;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.AutoLoginDialog;
import com.pridanix.util.BaseRequest;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Cleared by a successful logout and by Sdk.onDestroy; while true, login logs out instead of
     * logging in.
     */
    private boolean hasLogined;
    /**
     * Stored by login and read by logout's success callback to find the window that holds floating
     * views.
     */
    private Activity activity;

    public static volatile User instance;

    private void showAccountDialog(UserInfo2 userInfo, Activity aty) {
        new AutoLoginDialog(aty, ResUtil.getStyleId(aty, "whale_dialog"), userInfo).show();
    }

    private static byte[] lock = new byte[0];

    public static User getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isHasLogined() {
        return hasLogined;
    }

    public void login(Activity activity) {
        // A login call while logged in only starts a logout; once it succeeds the flag is false,
        // so the next login call proceeds.
        if (getInstance().isHasLogined()) {
            logout(activity);
        } else {
            this.activity = activity;

            ArrayList<UserInfo2> users = WhaleUtil.getAccountList(activity);
            // Auto-login offers only the first saved account; after a successful logout
            // canAutoLogin is false, so the login screen opens until Sdk.onDestroy resets it.
            if (Sdk.getInstance().isCanAutoLogin() && users.size() > 0) {
                UserInfo2 ui = users.get(0);
                showAccountDialog(ui, activity);
            } else {
                if (!activity.isFinishing()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }

        }

    }

    public void logout(Activity activity) {

        // Unlike the init request this is a HashMap, so its iteration order is not fixed; the sign
        // covers every entry added before it.
        HashMap<String, Object> params = new HashMap<String, Object>();

        String productCode = UserParam.getProductCode();
        String model = WhaleUtil.getBase64(WhaleUtil.getDeviceModel());
        String version = WhaleUtil.getBase64(WhaleUtil.getDeviceVersion());
        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", WhaleUtil.getImei(activity));
        params.put("mac", WhaleUtil.getMac());
        params.put("idfa", "");
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("equipmentname", model);
        params.put("equipmentos", version);
        params.put("version", "1.2.4");
        params.put("package_code", WhaleUtil.getChannel(activity));
        params.put("uuid", WhaleUtil.getUuid(activity));
        params.put("imei", WhaleUtil.getImei(activity));
        params.put("androidid", WhaleUtil.getAndroidid(activity));
        params.put("sign", WhaleUtil.getSign(params));
        HttpUtil.sendGetRequest("https://account.sdk-host.example/logout.php", params, new BaseRequest(activity) {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");

                    if (code == 0) {
                        // Uses the activity stored by login, not the one passed in, so login must
                        // have run first; each FloatView_util child of the decor view is
                        // destroyed.
                        FrameLayout rootView = (FrameLayout) User.getInstance().getActivity().getWindow()
                                .getDecorView();
                        for (int i = 0; i < rootView.getChildCount(); i++) {
                            if (rootView.getChildAt(i) instanceof FloatView_util) {
                                ((FloatView_util) rootView.getChildAt(i)).destroy();
                            }
                        }
                        PridaNix.getInstance().getLogoutNotifier().onSuccess();
                        Sdk.getInstance().setCanAutoLogin(false);
                        User.getInstance().setHasLogined(false);

                        if (UserParam.getToutiao() == 1) {
                            com.ss.android.a.b.d.setUserUniqueID(null);
                        }
                    } else {
                        // A non-zero code only shows msg; the game is not notified and login state
                        // is unchanged.
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {

                    // A missing code or msg key ends here: the error is printed and no notifier
                    // runs.
                    e.printStackTrace();
                }

            }

            // Network errors are ignored, so the game gets no logout callback.
            @Override
            public void callbackError(String error) {

            }
        });

    }

    public void onDestroy() {

    }

    public void setGameRoleInfo(Activity activity,GameRoleInfo gameRoleInfo, boolean isCreate) {

        UserParam.setRoleName(gameRoleInfo.getGameRoleName());
        // parseInt throws NumberFormatException for null or non-numeric text, e.g. "12" gives 12
        // but "Lv12" fails, leaving the role name stored and no tracking event sent.
        UserParam.setRoleLevel(Integer.parseInt(gameRoleInfo.getGameUserLevel()));
        UserParam.setVipLevel(Integer.parseInt(gameRoleInfo.getVipLevel()));
        UserParam.setServerId(Integer.parseInt(gameRoleInfo.getServerId()));

        JSONObject mapExt = new JSONObject();
        try {
            mapExt.put("roleid", gameRoleInfo.getGameRoleId());
            mapExt.put("rolename", gameRoleInfo.getGameRoleName());
            mapExt.put("rolelevel", gameRoleInfo.getGameUserLevel());
            mapExt.put("zoneid", gameRoleInfo.getServerId());
            mapExt.put("zonename", gameRoleInfo.getServerName());
            // rolectime is the time of this call, not a value taken from the role info.
            mapExt.put("rolectime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // isCreate picks the role-creation event; otherwise a roleUpgrade custom event is sent
        // with the same JSON.
        if (isCreate) {
            TrackingEntry.getInstance().createRole(activity, gameRoleInfo.getUid(), mapExt.toString());
        } else {
            TrackingEntry.getInstance().customEvent(activity, gameRoleInfo.getUid(), "roleUpgrade", mapExt.toString());
        }

    }

    public void setHasLogined(boolean hasLogined) {

        this.hasLogined = hasLogined;
    }

}
