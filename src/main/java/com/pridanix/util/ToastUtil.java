package com.pridanix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast = null;

    private static long lastShowTime = 0;
    private static long nowTime = 0;
    private static String lastMessage;

    /**
     * Toast
     * 复用同一个 Toast；相同的 message 仅在距上次记录的时间之后才再次提示
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {


        // The first call creates the toast without setting lastMessage, so the next call always
        // takes the changed-text path.
        if (toast == null) {
            // The application context, since the toast outlives the activity that first shows it.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {

            nowTime = System.currentTimeMillis();

            // A changed message updates the text of the existing toast instead of creating another
            // one.
            if (text.equals(lastMessage)) {
                if (nowTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = text;
                toast.setText(text);
                toast.show();
            }
        }

        lastShowTime = nowTime;

    }


}
