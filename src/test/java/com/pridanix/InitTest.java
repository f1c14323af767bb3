/*
 * Checks SDK initialisation through the demo's main screen. A normal start must leave the server's
 * feature flags, three pay ways and the game name in UserParam. Each empty argument must reach the
 * failure callback with its own message. A wrong product key must be refused by the server. Every
 * test begins with startMain, so the later init calls run on top of an init that has already
 * completed.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;
import com.pridanix.sdk.Sdk;

import org.junit.Test;

/** Init, from the start; with -Drobolectric.logging=stdout it is also the start command. */
public class InitTest extends SdkTestBase {

    @Test
    public void startInitsTheSdkAndStoresFlagsAndPayWays() throws Exception {
        startMain();
        assertTrue(logged("init success"));
        assertEquals(1, UserParam.getEnableCharge());
        assertEquals(1, UserParam.getEnableCustom());
        assertEquals(0, UserParam.getNeedIdentify());
        assertEquals(3, UserParam.getPayWays().size());
        assertEquals("weixin", UserParam.getPayWays().get(0).getType());
        assertEquals("qg_pay_way_ali", UserParam.getPayWays().get(1).getIcon());
        assertEquals("demo", UserParam.getGame());
    }

    @Test
    public void eachBadArgumentReachesOnFailedAndTheH5FormSetsItsFlag() throws Exception {
        startMain();
        Sdk.getInstance().init(null, "1001", "key", "demo");
        assertTrue(logged("init failed Activity参数不能为空"));
        Sdk.getInstance().init(main, "", "key", "demo");
        assertTrue(logged("init failed productCode参数不能为空"));
        // The five-argument form passes true, and the last assertion shows the H5 flag is set even
        // though this call fails on its empty productKey.
        Sdk.getInstance().init(main, "1001", "", "demo", true);
        assertTrue(logged("init failed productKey参数不能为空"));
        assertTrue(UserParam.isIsH5Game());
    }

    @Test
    public void aWrongProductKeyIsRefusedByTheServer() throws Exception {
        startMain();
        Sdk.getInstance().init(main, "1001", "wrong" + MainActivity.PRODUCT_KEY, "demo");
        // The refusal is only checked through waitUntil, not asserted at once.
        waitUntil("refusal", () -> logged("init failed 签名错误"));
    }
}
