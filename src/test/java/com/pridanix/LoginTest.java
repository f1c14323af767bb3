/*
 * Drives the login, register, guest-play and auto-login flows through real activities and dialogs,
 * checking the toasts, log lines and stored state each one leaves. Accounts are created with
 * register and ended with logout, so later steps find saved accounts in WhaleUtil's list and in
 * the SQLite account table. The order of those calls matters because the login screen prefills the
 * most recent account. Resource ids are looked up by name through ResUtil, and private fields are
 * read by reflection.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.ProtocalActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.bean.UserInfo2;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.AutoLoginDialog;
import com.pridanix.dialog.SaveDialog;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.WhaleUtil;
import com.pridanix.widget.MaxListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The login screen, guest play, register, saved accounts and auto-login. */
public class LoginTest extends SdkTestBase {

    @Test
    public void loginChecksItsFieldsThenAnswersWithTheServersWord() throws Exception {
        startMain();
        String name = register("secret1");
        logout();
        LoginActivity login = openLogin();
        // The login screen is prefilled with the account just registered, so the field is cleared
        // first to reach the empty-account check.
        assertEquals(name, ((EditText) view(login, "login_account_edit")).getText().toString());
        click(login, "account_clear");
        // The field checks come first: an empty account gives "请输入账号", and once the account is
        // filled, an empty password gives "请输入密码".
        click(login, "login_btn");
        assertEquals("请输入账号", toast());
        fill(login, "login_account_edit", name);
        click(login, "pwd_clear");
        click(login, "login_btn");
        assertEquals("请输入密码", toast());

        // A wrong password gets the server's message both logged and toasted, and the screen stays
        // open for another try.
        fill(login, "login_pwd_edit", "wrong1");
        click(login, "login_btn");
        waitUntil("refusal", () -> logged("login failed 密码错误"));
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        // With the network off the failure is reported as IOException and the screen again stays
        // open; the network is switched back on before the real login.
        network(false);
        click(login, "login_btn");
        waitUntil("network failure", () -> logged("login failed IOException"));
        assertFalse(login.isFinishing());
        network(true);

        fill(login, "login_pwd_edit", "secret1");
        click(login, "login_btn");
        // Success closes the screen, marks the user logged in and attaches the floating menu,
        // which is found on the main window by its tag 10010.
        waitUntil("login", () -> logged("login success"));
        assertTrue(login.isFinishing());
        assertTrue(User.getInstance().isHasLogined());
        assertEquals(name, UserParam.getUserName());
        assertTrue(main.getWindow().getDecorView().findViewWithTag(10010) instanceof FloatView_util);
    }

    @Test
    public void anH5GameGetsTheLoginDataAsText() throws Exception {
        startMain();
        // The log is cleared so that the checks below only see this second init and its login.
        ShadowLog.clear();
        Sdk.getInstance().init(main, "1001", com.pridanix.demo.MainActivity.PRODUCT_KEY, "demo", true);
        waitUntil("init", () -> logged("init success"));
        click(openLogin(), "play_btn");
        waitUntil("h5 login", () -> logged("login h5 success {"));
        // In H5 mode the login data is logged as text after "login h5 success", and the plain
        // success line is never written.
        assertFalse(logged("login success"));
    }

    @Test
    public void guestPlayShowsTheNewCredentialsToSave() throws Exception {
        startMain();
        LoginActivity login = openLogin();
        click(login, "play_btn");
        waitUntil("guest login", () -> logged("login success"));
        // Guest play shows a SaveDialog with the generated name and a six-character password, and
        // stores the guest as the first saved account.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveDialog);
        String guest = ((TextView) dialog.findViewById(id("tip_username"))).getText().toString();
        assertEquals(UserParam.getUserName(), guest);
        assertEquals(1, UserParam.getIsGuest());
        assertEquals(6, ((TextView) dialog.findViewById(id("tip_pwd"))).getText().length());
        assertEquals(guest, WhaleUtil.getAccountList(main).get(0).accountName);

        TextView save = dialog.findViewById(id("save"));
        // With external storage unmounted the screenshot cannot be saved: a failure toast appears,
        // and the button stays enabled with its original label so it can be pressed again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save.performClick();
        assertEquals("截屏保存失败", toast());
        assertTrue(save.isEnabled());
        assertEquals("保存截图", save.getText().toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.performClick();
        // toast() is passed as the assertion message so that a failing run shows the actual text.
        assertTrue(toast(), toast().startsWith("截屏文件已保存至"));
        dialog.findViewById(id("protocal")).performClick();
        next(main, ProtocalActivity.class);
    }

    @Test
    public void registerChecksItsRulesAndReportsTheNewAccount() throws Exception {
        startMain();
        RegistActivity regist = openRegist();
        click(regist, "regist_btn");
        assertEquals("账号不能为空", toast());
        // The toasts show the order of the checks: empty account, empty password, account format,
        // then password format. This is why "abc" is reported as an account-format error until the
        // account becomes "abcdefg".
        fill(regist, "regist_account_edit", "1abcdef");
        click(regist, "regist_btn");
        assertEquals("密码不能为空", toast());
        fill(regist, "regist_pwd_edit", "abc");
        click(regist, "regist_btn");
        assertEquals("账号格式不对", toast());
        fill(regist, "regist_account_edit", "abcdefg");
        click(regist, "regist_btn");
        assertEquals("密码格式不对", toast());
        click(regist, "protocal");
        next(regist, ProtocalActivity.class);
        click(regist, "whale_back");
        next(regist, LoginActivity.class);

        String name = register("secret1");
        // Registration reports the new uid to tracking as "regist <uid>".
        assertTrue(logged("TrackingEntry", "regist " + UserParam.getUid()));
        logout();
        regist = openRegist();
        fill(regist, "regist_account_edit", name);
        fill(regist, "regist_pwd_edit", "other12");
        click(regist, "regist_btn");
        // A duplicate name is refused only after the request answers, so the toast is polled
        // rather than asserted at once.
        waitUntil("refusal", () -> "账号已存在".equals(toast()));
        click(regist, "whale_close");
        next(regist, LoginActivity.class);
    }

    @Test
    public void savedAccountsAreListedPickedAndDeleted() throws Exception {
        startMain();
        LoginActivity fresh = openLogin();
        // With no saved accounts, the drop-down click leaves the popupWindow field null.
        click(fresh, "account_drop");
        assertNull(field(fresh, "popupWindow"));
        String first = register("secret1");
        logout();
        String second = register("secret2");
        logout();
        LoginActivity login = openLogin();
        // The account registered last is the one prefilled.
        assertEquals(second, ((EditText) view(login, "login_account_edit")).getText().toString());
        click(login, "account_drop");
        PopupWindow popup = (PopupWindow) field(login, "popupWindow");
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // A separate MaxListView is given the same two-row adapter and measured with AT_MOST 1000
        // px; it must report a positive height.
        MaxListView uncapped = new MaxListView(login);
        uncapped.setAdapter(list.getAdapter());
        uncapped.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertTrue(uncapped.getMeasuredHeight() > 0);
        // Picking row 1 fills in the first account and its stored password, so the list holds the
        // newer account at row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(first, ((EditText) view(login, "login_account_edit")).getText().toString());
        assertEquals("secret1", ((EditText) view(login, "login_pwd_edit")).getText().toString());

        // Row 0's clear button opens a confirmation dialog. After delete_sure, both the adapter
        // and the stored list hold only the first account.
        list.getAdapter().getView(0, null, list).findViewById(id("btn_clear")).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        delete.findViewById(id("delete_sure")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<UserInfo2> saved = WhaleUtil.getAccountList(main);
        assertEquals(1, saved.size());
        assertEquals(first, saved.get(0).accountName);
    }

    @Test
    public void autoLoginCountsDownOrSwitchesOrFallsBackToTheLoginScreen() throws Exception {
        startMain();
        String name = register("secret1");
        // onDestroy ends the login but keeps the saved account, so the next login click shows the
        // AutoLoginDialog instead of the login screen.
        Sdk.getInstance().onDestroy(main);
        ShadowLog.clear();
        click(main, "main_login");
        Dialog auto = ShadowDialog.getLatestDialog();
        assertTrue(auto instanceof AutoLoginDialog);
        assertEquals("账号" + name, ((TextView) auto.findViewById(id("auto_account"))).getText().toString());
        // The countdown runs on the main looper's clock: after 2 s it reads "自动登录1", and after
        // another 2 s the saved credentials are used and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("自动登录1", ((TextView) auto.findViewById(id("auto_count"))).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("auto login", () -> logged("login success"));
        assertFalse(auto.isShowing());

        Sdk.getInstance().onDestroy(main);
        click(main, "main_login");
        // switch_account leaves the countdown and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(id("switch_account")).performClick();
        next(main, LoginActivity.class);

        Sdk.getInstance().onDestroy(main);
        // Every saved password in the account table is overwritten, so the automatic login is
        // refused by the server and falls back to the login screen.
        android.database.sqlite.SQLiteDatabase db = new com.pridanix.db.AccountDbHelper(main).getWritableDatabase();
        db.execSQL("update account_table set password = 'wrong1'");
        db.close();
        click(main, "main_login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("refusal", () -> logged("login failed 密码错误"));
        next(main, LoginActivity.class);
    }

    private int id(String name) {
        // Resolves a view id from its resource name against the main activity.
        return com.pridanix.util.ResUtil.getId(main, name);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the object's own class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
