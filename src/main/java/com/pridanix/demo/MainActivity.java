/*
 * Demo game screen that drives the whole SDK from buttons. onCreate registers every notifier with
 * PridaNix, then calls Sdk.init with the product code read from the game's config file. It then
 * binds the login, role, pay, logout and exit buttons to the User, Payment and Sdk singletons.
 * Each lifecycle callback calls super first and then forwards the same event to Sdk. The notifiers
 * only log, so outcomes show up under the tag MainActivity.
 */
package com.pridanix.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.callback.SwitchAccountNotifier;
import com.pridanix.sdk.Payment;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

/**
 * The start: a game screen that registers every notifier, inits the SDK and offers login, role,
 * pay, logout and exit, forwarding its lifecycle to the SDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /** The product's code and key, as the platform hands them to the game. */
    public static final String PRODUCT_KEY = "c0ffee5ecret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "whale_main_layout"));
        // Notifiers are set before init, so whatever init reports already finds its InitNotifier
        // in place.
        registerNotifiers();
        // getProductCode gives an empty string when the config file is missing or unreadable, and
        // null when the file has no product_code element.
        Sdk.getInstance().init(this, WhaleUtil.getProductCode(this), PRODUCT_KEY, "demo");

        findViewById(ResUtil.getId(this, "main_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.getInstance().login(MainActivity.this);
            }
        });
        findViewById(ResUtil.getId(this, "main_role")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true marks a newly created role; the test below shows it tracked as
                // createRole, while false is tracked as roleUpgrade.
                User.getInstance().setGameRoleInfo(MainActivity.this, role(), true);
            }
        });
        findViewById(ResUtil.getId(this, "main_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo order = new OrderInfo();
                order.setGoodsName("60钻石");
                order.setGoodsID("diamond60");
                order.setAmount(600);
                order.setCount(1);
                // The current time in milliseconds makes each click's game order distinct, unless
                // two clicks land in the same millisecond.
                order.setCpOrderInfo("cp" + System.currentTimeMillis());
                order.setExtrasParams("demo");
                // The role is built fresh, as for the role button, so its uid is whatever
                // UserParam holds at the moment of the click.
                Payment.getInstance().pay(MainActivity.this, order, role());
            }
        });
        findViewById(ResUtil.getId(this, "main_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.getInstance().logout(MainActivity.this);
            }
        });
        findViewById(ResUtil.getId(this, "main_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().exit(MainActivity.this);
            }
        });
    }

    /**
     * Builds a new role on every call with fixed demo values; only the uid comes from UserParam,
     * so it reflects the current login, if any.
     */
    private GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleId("1");
        role.setGameRoleName("hero");
        role.setGameUserLevel("1");
        role.setVipLevel("0");
        role.setServerId("1");
        role.setServerName("S1");
        role.setUid(UserParam.getUid());
        return role;
    }

    private void registerNotifiers() {
        PridaNix sdk = PridaNix.getInstance();
        sdk.setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "init success " + result);
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(TAG, "init failed " + msg + " " + trace);
            }
        });
        sdk.setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG, "login success " + userInfo.getUid() + " " + userInfo.getUserName());
            }

            @Override
            public void onH5Success(String data) {
                Log.i(TAG, "login h5 success " + data);
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(TAG, "login failed " + msg);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login cancel");
            }
        });
        sdk.setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "logout success");
            }
        });
        sdk.setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrder, String cpOrder, String extras) {
                Log.i(TAG, "pay success " + sdkOrder + " " + cpOrder);
            }

            @Override
            public void onFailed(String cpOrder, String msg, String trace) {
                Log.i(TAG, "pay failed " + cpOrder + " " + msg);
            }
        });
        sdk.setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "exit success");
            }
        });
        // An empty implementation, since the interface declares no methods.
        sdk.setSwitchAccountNotifier(new SwitchAccountNotifier() {
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }
}
