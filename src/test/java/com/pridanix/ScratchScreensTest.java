package com.pridanix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.pridanix.activity.*;
import com.pridanix.bean.*;
import com.pridanix.dialog.*;
import com.pridanix.util.FloatView_util;
import com.pridanix.widget.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScratchScreensTest extends SdkTestBase {
    @Test
    public void screensOpen() throws Exception {
        startMain();
        assertTrue(logged("init success"));
        Class<?>[] plain = {LoginActivity.class, RegistActivity.class, ProtocalActivity.class, AgreementActivity.class,
                ModifyActivity.class, SetUsernameActivity.class, UserCenterActivity.class};
        for (Class c : plain) {
            assertNotNull(Robolectric.buildActivity(c, new Intent(main, c)).setup().get());
        }
        Robolectric.buildActivity(IdentifyActivity.class, new Intent(main, IdentifyActivity.class).putExtra("from", "login")).setup();
        Robolectric.buildActivity(IdentifyActivity.class, new Intent(main, IdentifyActivity.class).putExtra("from", "usercenter")).setup();
        Robolectric.buildActivity(WebPayActivity.class, new Intent(main, WebPayActivity.class).putExtra("url", "https://pay.example/x")).setup();
        Bundle r = new Bundle(); r.putParcelable("roleInfo", new GameRoleInfo());
        Bundle o = new Bundle(); OrderInfo oi = new OrderInfo(); oi.setAmount(600); o.putParcelable("orderInfo", oi);
        Robolectric.buildActivity(RechargeActivity.class, new Intent(main, RechargeActivity.class).putExtra("bundle_role", r).putExtra("bundle_order", o)).setup();
        UserInfo2 u = new UserInfo2(); u.accessToken = "abc"; u.authCode = "x";
        new AutoLoginDialog(main, com.pridanix.util.ResUtil.getStyleId(main, "whale_dialog"), u).show();
        new ExitDialog(main, com.pridanix.util.ResUtil.getStyleId(main, "whale_dialog")).show();
        new SaveDialog(main, com.pridanix.util.ResUtil.getStyleId(main, "whale_dialog")).show();
        new LoadingDialog(main, true).show();
        new FloatView_util(main).show();
    }
}
