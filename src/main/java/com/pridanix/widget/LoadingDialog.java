/*
 * A ProgressDialog whose content is replaced on creation with a layout looked up by name. Building
 * it with showContentView false keeps ProgressDialog's own layout instead.
 */
package com.pridanix.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pridanix.util.ResUtil;

public class LoadingDialog extends ProgressDialog {
    private Context context;
    private boolean showContentView = true;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Pass false to keep ProgressDialog's own layout.
     */
    public LoadingDialog(Context context, boolean showContentView) {
        super(context);
        this.context = context;
        this.showContentView = showContentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the named layout replaces what ProgressDialog set up.
        if (showContentView) {
            setContentView(ResUtil.getLayoutId(context, "whale_dialog_progress"));
        }
    }
}
