/*
 * Covers the hooks a game wires into its main activity: the exit dialog and its exit event, the
 * floating menu shown after login, lifecycle forwarding to tracking and the ad SDK, and the device
 * info JSON. loggedInMenu starts the demo and registers an account so that the floating view
 * exists. drag feeds touch events straight to that view's onTouch, idling the main looper so
 * posted work runs between events.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridanix.bean.UserParam;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;
import com.tracking.sdk.TrackingEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


/** The exit dialog, the floating menu, lifecycle forwarding and device info, from the start. */
public class SdkHooksTest extends SdkTestBase {

    private FloatView_util loggedInMenu() throws Exception {
        startMain();
        register("secret1");
        // The floating view is found on the main window by its tag 10010.
        return (FloatView_util) main.getWindow().getDecorView().findViewWithTag(10010);
    }

    private int logoResource(FloatView_util floatView) {
        ImageView logo = floatView.findViewById(ResUtil.getId(main, "whale_float_view_icon_imageView"));
        // Reads the resource id the logo's drawable was created from, so it can be compared with
        // ResUtil's drawable ids.
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void exitDialogReportsTheExitAndCallsTheNotifierOnce() throws Exception {
        startMain();
        // exitDialogEnabled is a static switch; while it is false the exit click shows no
        // ExitDialog. It is set back to true for the rest of the test.
        Sdk.exitDialogEnabled = false;
        click(main, "main_exit");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        Sdk.exitDialogEnabled = true;
        click(main, "main_exit");
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(ResUtil.getId(main, "exit_cancel")).performClick();
        assertFalse(exit.isShowing());

        click(main, "main_exit");
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(ResUtil.getId(main, "exit_sure")).performClick();
        // Idling runs the posted work before the checks. The exit event goes to tracking with an
        // exittime, isStop is set, and the game's exit callback fires exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("TrackingEntry", "customEvent  exit {\"exittime\":\""));
        assertFalse(exit.isShowing());
        assertTrue(Sdk.isStop);
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals("exit success")).count());
    }

    @Test
    public void floatingMenuTogglesOpensFeedbackAndHidesByHalves() throws Exception {
        FloatView_util floatView = loggedInMenu();
        View menu = floatView.findViewById(ResUtil.getId(main, "ll_menu"));
        View logo = floatView.findViewById(ResUtil.getId(main, "whale_float_view_icon_imageView"));
        assertEquals(View.VISIBLE, floatView.getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        logo.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // While enableCustom is on, feedback opens the FAQ with the uid and user name. With 0 it
        // toasts the custom_tip string and skips the FAQ call.
        floatView.findViewById(ResUtil.getId(main, "tv_feedback")).performClick();
        assertTrue(logged("CustomEntry", "goToFAQ " + UserParam.getUid() + " " + UserParam.getUserName()));
        UserParam.setEnableCustom(0);
        ShadowLog.clear();
        floatView.findViewById(ResUtil.getId(main, "tv_feedback")).performClick();
        assertEquals(main.getString(ResUtil.getStringId(main, "custom_tip")), toast());
        assertFalse(logged("CustomEntry", "goToFAQ"));

        // An open menu closes itself within 3 s and the full logo shows. After 3 s more the logo
        // switches to its left half image.
        logo.performClick();
        idleSeconds(3);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(ResUtil.getDrawableId(main, "qg_float_view_logo"), logoResource(floatView));
        idleSeconds(3);
        assertEquals(ResUtil.getDrawableId(main, "qg_float_view_logo_half_left"), logoResource(floatView));
    }

    @Test
    public void aReleasedDragSnapsToTheNearerSide() throws Exception {
        FloatView_util floatView = loggedInMenu();
        View logo = floatView.findViewById(ResUtil.getId(main, "whale_float_view_icon_imageView"));
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // Releasing 20 px from the right edge snaps the view to the right, and after 6 s it shows
        // the right half image. Releasing at x 30 snaps it back to the left.
        drag(floatView, logo, width - 20);
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).gravity);
        idleSeconds(6);
        assertEquals(ResUtil.getDrawableId(main, "qg_float_view_logo_half_right"), logoResource(floatView));
        drag(floatView, logo, 30, 10);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).gravity);
    }

    private void drag(FloatView_util floatView, View logo, int toX) {
        drag(floatView, logo, toX, 300);
    }

    /** Grabs the logo 10 px from its corner and moves the finger to (toX, toY). */
    private void drag(FloatView_util floatView, View logo, int toX, int toY) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the finger starts at (10, 10) within the logo.
        floatView.onTouch(logo, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floatView.onTouch(logo, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // Idling after the move and after the release runs whatever each event posts before the
        // next event or assertion.
        shadowOf(Looper.getMainLooper()).idle();
        floatView.onTouch(logo, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lifecycleReachesTrackingAndTheAdSdkAndDestroyEndsTheLogin() throws Exception {
        startMain();
        register("secret1");
        Sdk.getInstance().init(main, "1001", com.pridanix.demo.MainActivity.PRODUCT_KEY, "demo");
        // These flags are set after the init call but before its answer is awaited. The ad SDK log
        // "d" then shows an init with appName demo, the default channel and aid 42.
        UserParam.setToutiao(1);
        UserParam.setTtAppname("demo");
        UserParam.setTtAppid(42);
        ShadowLog.clear();
        waitUntil("init", () -> logged("init success"));
        assertTrue(logged("d", "init appName=demo,channel=default,aid=42"));
        // The pause, stop, start and resume calls reach tracking, pause and resume reach the ad
        // SDK, and the login survives them all.
        mainController.pause().stop().start().resume();
        assertTrue(logged("TrackingEntry", "onPause"));
        assertTrue(logged("TrackingEntry", "onStop"));
        assertTrue(logged("TrackingEntry", "onStart"));
        assertTrue(logged("d", "onPause"));
        assertTrue(logged("d", "onResume"));
        assertTrue(User.getInstance().isHasLogined());
        // Destroying the main activity ends the login but leaves auto-login possible, and forwards
        // onDestroy to CustomEntry.
        mainController.pause().stop().destroy();
        assertFalse(User.getInstance().isHasLogined());
        assertTrue(Sdk.getInstance().isCanAutoLogin());
        assertTrue(logged("CustomEntry", "onDestroy"));
    }

    @Test
    public void deviceInfoAndChannelComeFromTheDeviceConfigAndTracking() throws Exception {
        startMain();
        JSONObject info = new JSONObject(Sdk.getInstance().getInfo(main));
        assertEquals("1001", info.getString("product_code"));
        assertEquals("android", info.getString("os"));
        // The device model and OS version come back Base64-encoded by WhaleUtil, and idfa comes
        // back empty.
        assertEquals(WhaleUtil.getBase64(Build.MODEL), info.getString("equipmentname"));
        assertEquals(WhaleUtil.getBase64(Build.VERSION.RELEASE), info.getString("equipmentos"));
        assertEquals("default", info.getString("package_code"));
        assertEquals("native", info.getString("isNative"));
        assertEquals("", info.getString("idfa"));
        assertTrue(info.has("uniqueid") && info.has("mac"));
        // subPackageChannel and loadType are fields on the TrackingEntry singleton, which outlives
        // this test, so finally restores "default" and "native" even when an assertion fails.
        TrackingEntry.getInstance().subPackageChannel = "ch7";
        TrackingEntry.getInstance().loadType = "h5";
        try {
            assertEquals("ch7", Sdk.getInstance().getChannel(main));
            assertEquals("h5", Sdk.getInstance().getLoadType(main));
        } finally {
            TrackingEntry.getInstance().subPackageChannel = "default";
            TrackingEntry.getInstance().loadType = "native";
        }
    }
}
