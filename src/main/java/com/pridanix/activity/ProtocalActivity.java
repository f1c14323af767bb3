/*
 * Shows the user agreement page from the account service in a WebView under the shared title bar,
 * and the back button only finishes this activity. initData loads the page into the WebView that
 * initView looks up.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;

import com.pridanix.util.ResUtil;

public class ProtocalActivity extends BaseActivity {

    private WebView webView;


    @Override
    protected void initLayout() {
        setContentView("whale_protocal_layout");
        titleView.setText(getString(ResUtil.getStringId(this,"protocaltitle")));
        // The back listener is set here instead of in initListener, which stays empty.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(ResUtil.getId(this,"protocal_webview"));
    }

    @Override
    protected void initData() {
        webView.loadUrl("https://account.sdk-service.example/agreement.html");
    }
}
