/*
 * Chooses between the register and login endpoints based on a "regist" key, then hands the request
 * map to BaseLogin.loginLogic.
 */
package com.pridanix.login;

import android.app.Activity;

import java.util.HashMap;

public class AccountLogin extends BaseLogin {

    @Override
    public void callLogin(Activity activity, HashMap<String, Object> data) {
        this.activity = activity;
        String requestUrl;
        // The key is only a marker. It is removed so it is neither sent nor included in the
        // signature.
        if (data.containsKey("regist")) {
            data.remove("regist");
            requestUrl = "https://account.sdk.example/register.php";
            loginLogic(requestUrl, data);
        } else {
            requestUrl = "https://account.sdk.example/login.php";
            loginLogic(requestUrl, data);
        }
    }
}
