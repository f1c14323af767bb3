/*
 * Shows the user agreement page in a web view and records acceptance in the local account
 * database. initView must run before initListener and initData, because both use the views it
 * looks up. Rejecting only shows a tip and leaves the screen open, and the back key is swallowed,
 * so agreeing is the only way to close it.
 */
package com.pridanix.activity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;

public class AgreementActivity extends BaseActivity {
    private WebView webView;
    private Button rejectButton, agreeButton;

    @Override
    protected void initLayout() {
        setContentView("whale_agreement_layout");
        // titleView, skipView and extraView are inherited from BaseActivity. The skip and extra
        // views are hidden so the header offers no way past the agreement.
        titleView.setText(getString(ResUtil.getStringId(this, "protocaltitle")));
        skipView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
    }


    @Override
    protected void initListener() {
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AgreementActivity.this, ResUtil.getStringId(AgreementActivity.this, "agree_tip"), Toast.LENGTH_LONG).show();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets agree to '1' on the account row whose id is UserParam.getId(). If the
                // update throws, the exception is ignored, and the database is still closed and
                // the screen finished.
                SQLiteDatabase db= new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
                String sql = "update account_table set agree = '1' where id = ?";
                try{
                    db.execSQL(sql, new Object[]{String.valueOf(UserParam.getId())});
                    Log.e("Login", "excuteSql:success");
                }catch (Exception e){}
                db.close();
                AgreementActivity.this.finish();
            }
        });

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(ResUtil.getId(this, "agree_webview"));
        rejectButton = (Button) findViewById(ResUtil.getId(this, "agree_reject"));
        agreeButton = (Button) findViewById(ResUtil.getId(this, "agree_agree"));
    }

    @Override
    protected void initData() {
        webView.loadUrl("https://account.sdkhost.example/agreement.html");
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
