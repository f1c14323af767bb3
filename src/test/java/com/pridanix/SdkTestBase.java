package com.pridanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.RegistActivity;

import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;
import com.pridanix.sdk.Payment;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;
import com.pridanix.util.ToastUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once per JVM, routes https to it, and resets the SDK's singletons,
 * which outlive a test in Robolectric's class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    private static Process server;
    private static String serverPort;

    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void resetSdk() throws Exception {
        startServer();
        network(true);
        Sdk.instance = null;
        User.instance = null;
        PridaNix.instance = null;
        Payment.instance = null;
        Sdk.isStop = false;
        Sdk.exitDialogEnabled = true;
        UserParam.setToken(null);
        UserParam.setUid(null);
        UserParam.setIdentity(null);
        UserParam.setIsH5Game(false);
        Field toast = ToastUtil.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        ShadowLog.clear();
    }

    private static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "stubserver.SdkServer", "stubs/stubserver/settings.properties", System.getProperty("stub.keystore"),
                "changeit").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("https.proxyHost", "127.0.0.1");
        serverPort = line.substring("port ".length());
        final Process started = server;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
    }

    /** Sends the SDK's requests to the stand-in server, or to a closed port as a network failure would. */
    protected static void network(boolean up) {
        System.setProperty("https.proxyPort", up ? serverPort : "1");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Runs the main looper's clock on by the given seconds. */
    protected static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the demo game, which inits the SDK, and waits for init's answer. */
    protected MainActivity startMain() throws InterruptedException {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitUntil("init", () -> logged("init "));
        return main;
    }

    /** Opens the login screen through the game's login button. */
    protected LoginActivity openLogin() {
        click(main, "main_login");
        return next(main, LoginActivity.class);
    }

    protected RegistActivity openRegist() {
        LoginActivity login = openLogin();
        click(login, "regist_text");
        return next(login, RegistActivity.class);
    }

    /** Registers a new account through the login and register screens, which logs it in. */
    protected String register(String password) throws InterruptedException {
        String name = "u" + System.nanoTime() % 1000000000000L;
        RegistActivity regist = openRegist();
        fill(regist, "regist_account_edit", name);
        fill(regist, "regist_pwd_edit", password);
        click(regist, "regist_btn");
        waitUntil("login", () -> logged("login success"));
        return name;
    }

    protected void logout() throws InterruptedException {
        User.getInstance().logout(main);
        waitUntil("logout", () -> logged("logout success"));
        ShadowLog.clear();
    }

    protected static void fill(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static boolean logged(String prefix) {
        return logged("MainActivity", prefix);
    }

    protected static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Sets up the activity that was started last, which must be of the given type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(ResUtil.getId(activity, id));
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
