/*
 * Pay screen that only hosts a web page. Back and close in the title bar just finish it, and
 * initData turns JavaScript on before loading the address, so the page's scripts can run.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridanix.util.ResUtil;

/**
 * Shows the H5 pay page of its "url" extra.
 */
public class WebPayActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void initLayout() {
        setContentView("whale_webpay_layout");
        titleView.setText(getString(ResUtil.getStringId(this, "ordercomfirn")));
        skipView.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(ResUtil.getId(this, "webpay_webview"));
    }

    @Override
    protected void initListener() {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(close);
        closeButton.setOnClickListener(close);
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
