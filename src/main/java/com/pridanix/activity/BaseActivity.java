/*
 * Template for the SDK's screens: onCreate runs four abstract steps in a fixed order. A subclass's
 * initLayout must call setContentView(String), which inflates the layout by name and binds the
 * five shared title-bar views. initView, initListener and initData then run with those fields
 * already set, so a listener wired in initListener can use backButton or closeButton.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pridanix.util.ResUtil;

/**
 * Base of the SDK's screens: onCreate lays the screen out, binds its views and listeners, then
 * fills in its data. Every screen's layout carries the title bar bound here.
 */
public abstract class BaseActivity extends Activity {
    protected TextView titleView;
    protected TextView backButton;
    protected TextView closeButton;
    protected TextView skipView;
    protected TextView extraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initView();
        initListener();
        initData();
    }

    /**
     * Every lookup is by name at run time, so a layout without one of these ids leaves that field
     * null rather than failing here.
     */
    protected void setContentView(String layoutName) {
        setContentView(ResUtil.getLayoutId(this, layoutName));
        titleView = (TextView) findViewById(ResUtil.getId(this, "whale_title"));
        backButton = (TextView) findViewById(ResUtil.getId(this, "whale_back"));
        closeButton = (TextView) findViewById(ResUtil.getId(this, "whale_close"));
        skipView = (TextView) findViewById(ResUtil.getId(this, "whale_skip"));
        extraView = (TextView) findViewById(ResUtil.getId(this, "whale_extra"));
    }

    protected abstract void initLayout();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
