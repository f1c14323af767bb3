/*
 * Shows a username and password and lets the user save a screenshot of the dialog, confirm, or
 * open the protocol screen. setData fills the two text views after the constructor has looked them
 * up. The save button disables itself and reads as saved before capturing. saveScreenshot renders
 * the dialog window's decor view to a PNG under DCIM on external storage. If anything throws, it
 * restores the button and shows a failure toast.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanix.activity.ProtocalActivity;
import com.pridanix.util.ResUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存账号信息对话框
 */

public class SaveDialog extends Dialog {
    private Button enterButton; //确定
    private TextView saveButton; // 保存截屏  保存
    private TextView pwdText, usernameText;
    private Activity activity;
    private TextView protocolText; //隐私协议
    public SaveDialog(@NonNull Context context) {
        super(context);
    }

    public SaveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;

        setContentView(ResUtil.getLayoutId(context, "whale_save_layout"));
        setCanceledOnTouchOutside(false);
        enterButton = (Button) findViewById(ResUtil.getId(activity, "tip_enter"));
        saveButton = (TextView) findViewById(ResUtil.getId(activity, "save"));
        protocolText = (TextView) findViewById(ResUtil.getId(activity, "protocal"));
        usernameText =(TextView) findViewById(ResUtil.getId(activity, "tip_username"));
        pwdText =(TextView) findViewById(ResUtil.getId(activity, "tip_pwd"));
        enterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dismiss();
            }
        });
        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                saveButton.setEnabled(false);
                saveButton.setText("已保存");
                saveScreenshot();
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ProtocalActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns the root of external storage when the storage state is mounted.
     */
    private String getSdCardPath() {
        File sdCardDir = null;
        boolean exist = Environment.getExternalStorageState()
                .equals(
                        Environment.MEDIA_MOUNTED);
        if (exist) {
            sdCardDir = Environment.getExternalStorageDirectory();
        }
        return sdCardDir.toString();
    }

    /**
     * 保存截屏
     * **/
    private void saveScreenshot() {
        View view = this.getWindow().getDecorView();
        // With the drawing cache enabled, getDrawingCache returns a bitmap of the whole dialog
        // window as currently drawn, credentials included.
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = view.getDrawingCache();
        FileOutputStream fileOutputStream = null;
        try {
            String path = getSdCardPath() + "/DCIM/";
            File file = new File(path);
            // The file is named by the current millisecond count, so each save creates a separate
            // file in the same DCIM folder.
            String filePath = path + System.currentTimeMillis() + ".png";
            File file2 = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file2.exists()){
                file2.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file2);
            if (null != fileOutputStream) {
                // PNG is lossless, so the quality argument of 90 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Toast.makeText(activity, "截屏文件已保存至" + path + "下", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // On any failure the button is re-enabled with its save label, so the user can try
            // again.
            e.printStackTrace();
            saveButton.setEnabled(true);
            saveButton.setText("保存截图");
            Toast.makeText(activity, "截屏保存失败", Toast.LENGTH_LONG).show();
        } finally {
            // On the success path the stream is already closed above; closing it here covers a
            // failure partway through writing.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Both values are shown exactly as passed, so the password appears in plain text and ends up
     * in any screenshot saved afterwards.
     */
    public void setData(String username, String pwd){
        usernameText.setText(username);
        pwdText.setText(pwd);
    }
}
