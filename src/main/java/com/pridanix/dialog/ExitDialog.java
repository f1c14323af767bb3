/*
 * Asks the player to confirm leaving the game. On confirmation it reports an exit event carrying
 * the current time to the tracking service, then notifies the game through the exit notifier. The
 * click handler disables the confirm button and shows the loading dialog. Whichever tracking
 * callback arrives sends message 1 or 2 to ExitHandler, sets Sdk.isStop and dismisses this dialog.
 * The handler then hides the loading dialog and calls onSuccess. The handler, buttons and loading
 * dialog are static and are reassigned on each construction, so they always refer to the most
 * recently created dialog.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.tracking.Util.CustomCallback;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResUtil;
import com.pridanix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出对话框
 */

public class ExitDialog extends Dialog {
    private Activity activity;
    private static TextView cancelButton, sureButton;//返回和退出游戏


    /**
     * Runs on the looper of the thread that created the dialog. It holds the activity only weakly,
     * so a message is dropped once that activity has been collected.
     */
    static class ExitHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ExitHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null)
                return;
            int code = msg.what;
            // Message 1 comes from a tracker success with code 1; it re-enables the confirm button
            // and notifies only while the activity is not finishing. Message 2 covers errors and
            // any other success code, and it notifies unconditionally.
            if (code == 1) {
                if (!activityRef.get().isFinishing()) {
                    sureButton.setEnabled(true);
                    progressDialog.dismiss();
                    PridaNix.getInstance().getExitNotifier().onSuccess();
                }
            }
            if (code == 2) {
                progressDialog.dismiss();
                PridaNix.getInstance().getExitNotifier().onSuccess();

            }
        }
    }

    private static ExitHandler exitHandler;

    protected static LoadingDialog progressDialog;

    public ExitDialog(@NonNull Context context) {
        super(context);
    }

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        exitHandler = new ExitHandler(activity);

        setContentView(ResUtil.getLayoutId(context, "whale_exit_layout"));
        setCanceledOnTouchOutside(false);
        cancelButton = (TextView) findViewById(ResUtil.getId(activity, "exit_cancel"));
        sureButton = (TextView) findViewById(ResUtil.getId(activity, "exit_sure"));

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                sureButton.setEnabled(false);
                JSONObject exitObject = new JSONObject();
                try {
                    exitObject.put("exittime", System.currentTimeMillis() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = exitObject.toString();
                progressDialog.show();
                // A null uid is sent as an empty string.
                TrackingEntry.getInstance().customEvent(context, UserParam.getUid() == null ? "" : UserParam.getUid(), "exit", data, new CustomCallback() {
                    @Override
                    public void onError(int code, String message) {
                        exitHandler.sendEmptyMessage(2);
                        Sdk.isStop = true;
                        dismiss();
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        if (code == 1) {
                            exitHandler.sendEmptyMessage(1);
                            Sdk.isStop = true;
                            dismiss();
                        } else {
                            exitHandler.sendEmptyMessage(2);
                            Sdk.isStop = true;
                            dismiss();
                        }
                    }
                });

            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, whether by cancel or after an exit report, sets
                // Sdk.exitDialogEnabled back to true.
                Sdk.exitDialogEnabled = true;
            }
        });

        // The loading dialog is created in the constructor, so it exists before any click can
        // reach progressDialog.show().
        progressDialog = new LoadingDialog(activity, true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式为圆形样式
        progressDialog.setIndeterminate(true);// 设置进度条是否为不明确
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消

    }

}
