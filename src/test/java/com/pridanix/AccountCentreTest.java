/*
 * Robolectric tests that drive the account flows through the demo screen and the SDK's own
 * activities. They use helpers from SdkTestBase to start screens, fill fields, click views and
 * wait for asynchronous answers. Each test starts the demo screen first, and most register an
 * account before reaching the screen under test. Assertions check toasts, the screens started,
 * UserParam state and the rows of the saved-account table.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.ModifyActivity;
import com.pridanix.activity.SetUsernameActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.UserInfo2;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResUtil;
import com.pridanix.util.WhaleUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** After login, real-name, password change, guest binding, logout and role info. */
public class AccountCentreTest extends SdkTestBase {

    private UserCenterActivity openUserCentre() {
        // The floating menu is found on the demo screen's decor view by its tag, and clicking its
        // account entry opens the user centre.
        FloatView_util floatView = (FloatView_util) main.getWindow().getDecorView().findViewWithTag(10010);
        floatView.findViewById(ResUtil.getId(main, "tv_account")).performClick();
        return next(main, UserCenterActivity.class);
    }

    @Test
    public void loginOpensTheRealNameFormAndTheAgreementWhenInitAsks() throws Exception {
        startMain();
        // Both flags are set after start but before register, so the login that follows is what
        // opens the agreement and real-name screens.
        UserParam.setNeedIdentify(1);
        UserParam.setAgreement(1);
        register("secret1");
        AgreementActivity agreement = next(main, AgreementActivity.class);
        IdentifyActivity identify = next(main, IdentifyActivity.class);
        // Opened from login, the real-name form hides skip, unlike the user-centre case below,
        // where skip shows.
        assertEquals(View.GONE, view(identify, "whale_skip").getVisibility());
        click(agreement, "agree_reject");
        assertEquals(main.getString(ResUtil.getStringId(main, "agree_tip")), toast());
        // Rejecting only shows a toast and keeps the agreement open; agreeing finishes it and
        // stores 1 for the current account id.
        assertFalse(agreement.isFinishing());
        click(agreement, "agree_agree");
        assertTrue(agreement.isFinishing());
        assertEquals(1, WhaleUtil.getAgree(main, UserParam.getId()));
    }

    @Test
    public void realNameIsCheckedStoredOnTheServerAndClosesWithResultTwo() throws Exception {
        startMain();
        UserParam.setNeedIdentify(1);
        register("secret1");
        IdentifyActivity identify = next(main, IdentifyActivity.class);
        // Each empty field is refused in turn with its own toast, checked without waiting; only
        // the complete form needs the wait for its answer.
        click(identify, "commit_btn");
        assertEquals("请输入姓名", toast());
        fill(identify, "identify_realname_edit", "张三");
        click(identify, "commit_btn");
        assertEquals("请输入身份证号码", toast());
        fill(identify, "identify_no_edit", "110101199001011234");
        click(identify, "commit_btn");
        waitUntil("real-name", identify::isFinishing);
        // On success the form closes with result code 2 and clears the need-identify flag.
        assertEquals(2, shadowOf(identify).getResultCode());
        assertEquals(0, UserParam.getNeedIdentify());

        logout();
        LoginActivity login = openLogin();
        // Clearing the stored identity before the next login shows that login fills it again with
        // the number entered above.
        UserParam.setIdentity(null);
        click(login, "login_btn");
        waitUntil("login", () -> "110101199001011234".equals(UserParam.getIdentity()));
    }

    @Test
    public void userCentreOffersTheRealNameFormWhichSkipsBack() throws Exception {
        startMain();
        register("secret1");
        UserCenterActivity centre = openUserCentre();
        click(centre, "uc_identify");
        // The user centre finishes as it opens the form, and the form gets the usercenter origin,
        // which shows skip; skip then leads back to a new user centre.
        assertTrue(centre.isFinishing());
        IdentifyActivity identify = next(centre, IdentifyActivity.class);
        assertEquals("usercenter", identify.getIntent().getStringExtra("from"));
        assertEquals(View.VISIBLE, view(identify, "whale_skip").getVisibility());
        click(identify, "whale_skip");
        next(identify, UserCenterActivity.class);
    }

    @Test
    public void passwordChangeChecksItsFieldsAndUpdatesTheSavedAccount() throws Exception {
        startMain();
        register("secret1");
        UserCenterActivity centre = openUserCentre();
        // A registered account is not a guest, so the user-name binding entry is hidden.
        assertEquals(View.GONE, view(centre, "uc_set_username").getVisibility());
        click(centre, "uc_modify");
        ModifyActivity modify = next(centre, ModifyActivity.class);
        // Each row fills the old, new and confirm fields and expects the toast in its last column;
        // all are checked without waiting.
        String[][] steps = {
                {"", "", "", "请输入旧密码"}, {"secret1", "", "", "请输入新密码"}, {"secret1", "secret2", "", "请输入确认密码"},
                {"secret1", "secret1", "secret1", "新旧密码不能一致"}, {"secret1", "bad", "bad", "新密码格式不对"}};
        for (String[] step : steps) {
            fill(modify, "old_pwd_edit", step[0]);
            fill(modify, "new_pwd_edit", step[1]);
            fill(modify, "sure_pwd_edit", step[2]);
            click(modify, "modify_commit");
            assertEquals(step[3], toast());
        }
        fill(modify, "old_pwd_edit", "wrong1");
        fill(modify, "new_pwd_edit", "secret2");
        fill(modify, "sure_pwd_edit", "secret2");
        click(modify, "modify_commit");
        // A wrong old password passes those checks and is refused only in an asynchronous answer,
        // so its toast is awaited.
        waitUntil("refusal", () -> "旧密码错误".equals(toast()));

        String oldToken = UserParam.getToken();
        // The new and confirm fields still hold secret2 from above, so only the old password
        // changes.
        fill(modify, "old_pwd_edit", "secret1");
        click(modify, "modify_commit");
        waitUntil("change", modify::isFinishing);
        // The newest saved account now holds the new password and the new token, which UserParam
        // also holds.
        UserInfo2 saved = WhaleUtil.getAccountList(main).get(0);
        assertEquals("secret2", saved.password);
        assertEquals(UserParam.getToken(), saved.token);
        assertNotEquals(oldToken, saved.token);
    }

    @Test
    public void aGuestBindsAUserNameThatReplacesItsSavedAccount() throws Exception {
        startMain();
        // play_btn logs in as a guest, which makes the user centre offer the binding entry.
        click(openLogin(), "play_btn");
        waitUntil("guest login", () -> logged("login success"));
        String guestId = UserParam.getId();
        UserCenterActivity centre = openUserCentre();
        click(centre, "uc_set_username");
        SetUsernameActivity bind = next(centre, SetUsernameActivity.class);
        String[][] steps = {
                {"", "", "", "请输入用户名"}, {"bound1", "", "", "请输入密码"}, {"bound1", "secret1", "", "请再次输入密码"},
                {"bound1", "secret1", "secret2", "两次输入密码不一致"}, {"1bound", "secret1", "secret1", "账号格式不对"},
                {"bound1", "abc", "abc", "密码格式不对"}};
        for (String[] step : steps) {
            fill(bind, "set_account_edit", step[0]);
            fill(bind, "set_pwd_edit", step[1]);
            fill(bind, "set_pwd_edit_sure", step[2]);
            click(bind, "set_commit");
            assertEquals(step[3], toast());
        }
        // nanoTime modulo 10^12 keeps the name distinct per run and at most 13 characters long,
        // starting with a letter as the user-name rule requires.
        String name = "b" + System.nanoTime() % 1000000000000L;
        fill(bind, "set_account_edit", name);
        fill(bind, "set_pwd_edit", "secret1");
        fill(bind, "set_pwd_edit_sure", "secret1");
        click(bind, "set_commit");
        waitUntil("bind", bind::isFinishing);
        List<UserInfo2> saved = WhaleUtil.getAccountList(main);
        assertEquals(1, saved.size());
        // Binding replaces the guest's row instead of adding one; the new row's id is the name
        // with DEFAULT appended.
        assertEquals(name + "DEFAULT", saved.get(0).id);
        assertNotEquals(guestId, saved.get(0).id);
        assertEquals(0, UserParam.getIsGuest());
    }

    @Test
    public void logoutEndsTheLoginUnlessTheServerRefuses() throws Exception {
        startMain();
        register("secret1");
        String token = UserParam.getToken();
        // A made-up token makes the logout be refused, which leaves the login in place.
        UserParam.setToken("ended");
        User.getInstance().logout(main);
        waitUntil("refusal", () -> "登录已失效".equals(toast()));
        assertTrue(User.getInstance().isHasLogined());

        UserParam.setToken(token);
        // With the real token back, the demo's login button ends the current login; afterwards
        // auto-login is off and the floating menu is gone.
        click(main, "main_login");
        waitUntil("logout", () -> logged("logout success"));
        assertFalse(User.getInstance().isHasLogined());
        assertFalse(Sdk.getInstance().isCanAutoLogin());
        assertNull(main.getWindow().getDecorView().findViewWithTag(10010));
    }

    @Test
    public void roleInfoIsStoredAndReportedAsNewOrUpgraded() throws Exception {
        startMain();
        // The demo's role button passes true, which is tracked as createRole; the server id text
        // "1" is stored as the number 1.
        click(main, "main_role");
        assertEquals("hero", UserParam.getRoleName());
        assertEquals(1, UserParam.getServerId());
        assertTrue(logged("TrackingEntry", "createRole"));
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("hero");
        role.setGameUserLevel("2");
        role.setVipLevel("3");
        role.setServerId("4");
        // Passing false reports roleUpgrade, and the level texts become the numbers 2 and 3.
        User.getInstance().setGameRoleInfo(main, role, false);
        assertEquals(2, UserParam.getRoleLevel());
        assertEquals(3, UserParam.getVipLevel());
        assertTrue(logged("TrackingEntry", "customEvent null roleUpgrade"));
    }
}
