package com.pridanix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Loads the WeChat H5 pay page in a WebView laid over the activity. The page ends in a
 * "weixin://" address, which is handed to the system so that the WeChat app opens.
 */
public class WechatView {
    private final Activity activity;
    private final boolean visible;

    public WechatView(Activity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    public void showWeiXinView(String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                if (address.startsWith("weixin://")) {
                    openWeixin(address);
                    return true;
                }
                return false;
            }
        });
        // With visible false the page still loads and runs, just unseen; an INVISIBLE view draws
        // nothing and takes no touches.
        webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The decor view of an Activity window is a FrameLayout, which this cast and the layout
        // params rely on.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (url.startsWith("weixin://")) {
            openWeixin(url);
        } else {
            webView.loadUrl(url);
        }
    }

    private void openWeixin(String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
