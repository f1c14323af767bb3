/*
 * Shows a saved account with a short countdown, then logs that account in automatically unless the
 * user switches accounts first. The constructor posts CountdownTask once, and the task then
 * reposts itself every second through the shared handler, decrementing countdown. When countdown
 * reaches zero, the task dismisses the dialog and calls autoLogin. Both the switch button and
 * dismissal remove the pending task, so no further tick runs after the dialog closes.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.UserInfo2;
import com.pridanix.login.AccountLogin;
import com.pridanix.login.BaseLogin;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

import java.util.HashMap;

/**
 * 自动登录dialog
 */

public class AutoLoginDialog extends Dialog {
    private TextView accountText, countText;
    private Button switchButton;
    private Handler handler = new Handler();
    private Activity activity;
    private UserInfo2 account;
    /**
     * Seconds left on the countdown. The text shows 3, then 2, 1 and 0 one second apart, and the
     * login starts on the following tick, about four seconds after construction.
     */
    int countdown = 3;

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
    }

    public AutoLoginDialog(@NonNull Context context, int themeResId, UserInfo2 account) {
        super(context, themeResId);
        activity = (Activity) context;
        this.account = account;
        setContentView(ResUtil.getLayoutId(context, "whale_auto_layout"));
        setCanceledOnTouchOutside(false);
        accountText = (TextView) findViewById(ResUtil.getId(context, "auto_account"));
        countText = (TextView) findViewById(ResUtil.getId(context, "auto_count"));
        switchButton = (Button) findViewById(ResUtil.getId(context, "switch_account"));

        accountText.setText("账号" + account.accountName);
        countText.setText("自动登录" + countdown);
        // The dialog is not cancelable, so the back key cannot stop the countdown; the switch
        // button is the user's way to stop it.
        setCancelable(false);
        final CountdownTask countdownTask = new CountdownTask();
        handler.postDelayed(countdownTask, 1000);
        switchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handler.removeCallbacks(countdownTask);
                Intent intent = new Intent(AutoLoginDialog.this.activity, LoginActivity.class);
                AutoLoginDialog.this.activity.startActivity(intent);
                AutoLoginDialog.this.dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(countdownTask);

            }
        });
    }

    private void autoLogin() {
        BaseLogin login = new AccountLogin();
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "DEFAULT");
        params.put("open_id", account.accountName);
        // The request carries the stored password both as an MD5 digest and as plain text,
        // together with the source and fromAuto entries.
        params.put("password", WhaleUtil.getMD5(account.password));
        params.put("passwordsee", account.password);
        params.put("fromAuto", "fromAuto");
        login.callLogin(activity, params);
    }

    class CountdownTask implements Runnable {
        @Override
        public void run() {
            if (countdown > 0) {
                countdown--;
                countText.setText("自动登录" + countdown);
                handler.postDelayed(this, 1000);
            } else {
                // If the host activity is finishing, neither the dismissal nor the login happens
                // and the task stops reposting.
                if (!activity.isFinishing()) {
                    dismiss();
                    autoLogin();
                }
            }
        }
    }
}
