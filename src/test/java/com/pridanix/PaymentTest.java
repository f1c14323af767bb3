/*
 * Exercises payment from the recharge screen through order creation to each pay way. These are the
 * Alipay app through PayTask, whose next result a test can preset; Alipay H5 in WebPayActivity;
 * and WeChat H5 in a WebView on the recharge window, whose order is then verified in timed rounds.
 * openRecharge logs in and opens the screen with a way already chosen, and payWithWechat, rounds
 * and notifyPaid carry a WeChat order through verification. Sdk's channels list holds the orders
 * awaiting verification, and the tests check it grows and empties. The H5 games' direct pay calls
 * and AlipayResult's parsing are covered as well.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.RechargeActivity;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.alipay.AlipayResult;
import com.pridanix.bean.PayOrder;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Payment: the recharge screen, the order, Alipay app and H5, WeChat H5 and the H5 games' calls. */
public class PaymentTest extends SdkTestBase {

    private ActivityController<RechargeActivity> openRecharge(int payWay) throws Exception {
        // Every call starts the demo afresh and registers a new account, so the recharge screen
        // always belongs to a logged-in user; the log is cleared so checks only see lines from
        // here on.
        startMain();
        register("secret1");
        ShadowLog.clear();
        click(main, "main_pay");
        ActivityController<RechargeActivity> controller = started(main, RechargeActivity.class);
        ListView list = view(controller.get(), "lv_pay");
        // Positions 0, 1 and 2 are used by the tests as WeChat H5, Alipay app and Alipay H5.
        list.performItemClick(null, payWay, payWay);
        return controller;
    }

    private static int shownResource(View item, String id) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // shown icons can be compared with ResUtil's ids.
        ImageView image = item.findViewById(ResUtil.getId(item.getContext(), id));
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static WebView webViewIn(Activity activity) {
        // Only the decor view's last child is inspected; the result is null when that child is not
        // a WebView.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void rechargeScreenShowsTheGoodsAndMarksTheChosenPayWay() throws Exception {
        RechargeActivity recharge = openRecharge(0).get();
        assertEquals("60钻石", ((TextView) view(recharge, "goods_name")).getText().toString());
        assertEquals("¥6.0", ((TextView) view(recharge, "price")).getText().toString());
        ListView list = view(recharge, "lv_pay");
        assertEquals(3, list.getAdapter().getCount());
        View ali = list.getAdapter().getView(1, null, list);
        assertEquals(ResUtil.getDrawableId(recharge, "qg_pay_way_ali"), shownResource(ali, "pay_icon"));
        // The unselected Alipay row shows the empty check mark; after the click, a newly built row
        // for the same position shows the selected one.
        assertEquals(ResUtil.getDrawableId(recharge, "qg_choose_pay_way_null"), shownResource(ali, "pay_check"));
        list.performItemClick(null, 1, 1);
        ali = list.getAdapter().getView(1, null, list);
        assertEquals(ResUtil.getDrawableId(recharge, "qg_choose_pay_way_selected"), shownResource(ali, "pay_check"));
        click(recharge, "whale_back");
        assertTrue(recharge.isFinishing());

        // With needIdentify set to 2, the pay click leads from the recharge screen on to
        // IdentifyActivity, with from=pay and the skip button hidden.
        UserParam.setNeedIdentify(2);
        click(main, "main_pay");
        recharge = next(main, RechargeActivity.class);
        IdentifyActivity identify = next(recharge, IdentifyActivity.class);
        assertEquals("pay", identify.getIntent().getStringExtra("from"));
        assertEquals(View.GONE, view(identify, "whale_skip").getVisibility());
    }

    @Test
    public void anEndedLoginGetsNoOrderAndOtherRefusalsReachTheGame() throws Exception {
        RechargeActivity recharge = openRecharge(1).get();
        // Logging out after the screen is open gets the order refused with the expired-login
        // toast. No payV2 call and no pay-failed callback follow, and the screen stays open.
        logout();
        click(recharge, "recharge_btn");
        waitUntil("refusal", () -> "登录已失效，请重新登录后充值".equals(toast()));
        assertFalse(recharge.isFinishing());
        assertFalse(logged("PayTask", "payV2"));
        assertFalse(logged("pay failed"));

        // An unknown product code gets "产品不存在" from the server, and the network off gives
        // IOException; both reach the game as pay-failed lines.
        UserParam.setProductCode("other");
        click(recharge, "recharge_btn");
        waitUntil("refusal", () -> payFailed(" 产品不存在"));
        network(false);
        click(recharge, "recharge_btn");
        waitUntil("network failure", () -> payFailed(" IOException"));
        assertFalse(logged("PayTask", "payV2"));
    }

    private static boolean payFailed(String ending) {
        // The middle of the message varies, so only its prefix "pay failed cp" and the given
        // ending are matched.
        return ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.startsWith("pay failed cp") && l.msg.endsWith(ending));
    }

    @Test
    public void alipayAppOrderIsUnpaidUnlessTheTestSetsItPaid() throws Exception {
        RechargeActivity recharge = openRecharge(1).get();
        click(recharge, "recharge_btn");
        waitUntil("unpaid", () -> logged("pay failed"));
        // The string handed to payV2 carries an SDK order number starting with SO. With no preset
        // result the payment counts as failed: the screen closes and no charge is tracked.
        assertTrue(logged("PayTask", "payV2 app_id=stub&method=alipay.trade.app.pay&order_num=SO"));
        assertEquals("支付失败", toast());
        assertTrue(recharge.isFinishing());
        assertFalse(logged("TrackingEntry", "charge"));

        // A resultStatus of 9000 with an empty result text counts as paid, and the charge is
        // tracked exactly once with amount 6.0.
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        PayTask.setNextResult(paid);
        click(main, "main_pay");
        recharge = next(main, RechargeActivity.class);
        ((ListView) view(recharge, "lv_pay")).performItemClick(null, 1, 1);
        click(recharge, "recharge_btn");
        waitUntil("paid", () -> logged("pay success SO"));
        assertEquals("支付成功", toast());
        assertEquals(1, ShadowLog.getLogsForTag("TrackingEntry").stream().filter(l -> l.msg.startsWith("charge")
                && l.msg.endsWith(" 6.0")).count());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void alipayH5PageOpensInWebPayActivity() throws Exception {
        RechargeActivity recharge = openRecharge(2).get();
        click(recharge, "recharge_btn");
        waitUntil("order", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        WebPayActivity page = next(recharge, WebPayActivity.class);
        String url = page.getIntent().getStringExtra("url");
        // The URL carries the order number and money=600, which is 6.0 times 100. The WebView in
        // WebPayActivity loads exactly that URL.
        assertTrue(url, url.startsWith("https://pay.example/h5/ali_h5?order_num=SO") && url.contains("money=600"));
        assertEquals(url, shadowOf((WebView) view(page, "webpay_webview")).getLastLoadedUrl());
        click(page, "whale_back");
        assertTrue(page.isFinishing());
    }

    /**
     * Pays 6.0 with WeChat H5 on a recharge screen: the page loads, the screen resumes and closes,
     * and the game's screen resumes. Returns the order that waits for verification.
     */
    private PayOrder payWithWechat(ActivityController<RechargeActivity> controller) throws Exception {
        RechargeActivity recharge = controller.get();
        click(recharge, "recharge_btn");
        // The page is polled for because it only appears once the order request has answered.
        waitUntil("page", () -> webViewIn(recharge) != null);
        String url = shadowOf(webViewIn(recharge)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://pay.example/h5/wx_h5?order_num=SO"));
        // Pausing and resuming the recharge screen after the page has loaded finishes it; the main
        // screen is then paused and resumed in turn.
        controller.pause().resume();
        assertTrue(recharge.isFinishing());
        mainController.pause().resume();
        // The newest entry in channels is taken as this order; the trailing "&" stops an order
        // number that is only a prefix of the URL's from matching.
        PayOrder order = Sdk.getInstance().channels.get(Sdk.getInstance().channels.size() - 1);
        assertTrue(url.contains("order_num=" + order.getSdkOrderNo() + "&"));
        return order;
    }

    /**
     * Runs the main looper's clock on by the given seconds, then lets the answers arrive for a
     * second, so that what is not reported by then can be checked.
     */
    private static void rounds(int seconds) throws InterruptedException {
        idleSeconds(seconds);
        // After the clock jump, one second of wall time with the main looper idled every 20 ms
        // lets answers from background requests be handled before the caller checks what was not
        // reported.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The payment provider's notification to the stand-in server, which marks the order paid. */
    private static void notifyPaid(PayOrder order) throws Exception {
        try (InputStream in = new URL("https://pay.example/notify.php?order_num=" + order.getSdkOrderNo()).openStream()) {
            // The server must answer with code 0 for the order to be marked paid.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"code\":0"));
        }
    }

    private static long charges() {
        return ShadowLog.getLogsForTag("TrackingEntry").stream().filter(l -> l.msg.startsWith("charge")).count();
    }

    @Test
    public void wechatH5OrderIsVerifiedInRoundsUntilPaidAndNotAfterExit() throws Exception {
        PayOrder order = payWithWechat(openRecharge(0));
        // Three seconds of rounds with no notification leave the order waiting and report nothing.
        rounds(3);
        assertEquals(1, Sdk.getInstance().channels.size());
        assertFalse(logged("pay "));

        notifyPaid(order);
        // After the notification, a further 3 s brings a round that sees the order paid. Success
        // is reported with both order numbers, one charge is tracked, and channels empties.
        idleSeconds(3);
        final String paid = "pay success " + order.getSdkOrderNo() + " " + order.getCpOrderNo();
        waitUntil("paid", () -> logged(paid));
        assertEquals(1, charges());
        assertTrue(logged("TrackingEntry", "charge " + UserParam.getUid() + " " + order.getSdkOrderNo() + " 6.0"));
        assertTrue(Sdk.getInstance().channels.isEmpty());

        click(main, "main_pay");
        order = payWithWechat(started(main, RechargeActivity.class));
        // Exiting through the exit dialog stops verification. Even with the order paid and 90 s of
        // rounds, no verify request is logged, nothing is reported, and the order stays in
        // channels.
        click(main, "main_exit");
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(main, "exit_sure")).performClick();
        notifyPaid(order);
        ShadowLog.clear();
        rounds(90);
        assertFalse(logged("TAG", "URL=https://pay.example/verify.php"));
        assertFalse(logged("pay "));
        assertEquals(1, Sdk.getInstance().channels.size());
    }

    @Test
    public void wechatH5OrderStillUnpaidAfterTheLastRoundIsReportedFailed() throws Exception {
        PayOrder order = payWithWechat(openRecharge(0));
        // 57 s of rounds report nothing. The next 3 s bring the round that reports the order
        // failed with "未支付", removes it from channels and tracks no charge. A further 30 s sends
        // no verify request.
        rounds(57);
        assertEquals(1, Sdk.getInstance().channels.size());
        assertFalse(logged("pay "));
        idleSeconds(3);
        waitUntil("failed", () -> logged("pay failed " + order.getCpOrderNo() + " 未支付"));
        assertFalse(logged("pay success"));
        assertEquals(0, charges());
        assertTrue(Sdk.getInstance().channels.isEmpty());
        ShadowLog.clear();
        rounds(30);
        assertFalse(logged("TAG", "URL=https://pay.example/verify.php"));
    }

    @Test
    public void h5GamesPayDirectlyWithoutThePayNotifier() throws Exception {
        startMain();
        // The H5 call goes straight to payV2. Its failure shows a toast but no pay-failed
        // callback, and the main screen stays open with no WebView.
        Sdk.getInstance().callAli(main, "app_id=h5order", true);
        waitUntil("unpaid", () -> "支付失败".equals(toast()));
        assertTrue(logged("PayTask", "payV2 app_id=h5order"));
        assertFalse(logged("pay failed"));
        assertFalse(main.isFinishing());
        assertNull(webViewIn(main));
        // callWebPay loads the given URL unchanged into a WebView on the calling activity.
        Sdk.getInstance().callWebPay(main, "https://pay.example/h5/wx_h5?order_num=1");
        assertEquals("https://pay.example/h5/wx_h5?order_num=1", shadowOf(webViewIn(main)).getLastLoadedUrl());
    }

    @Test
    public void alipayResultReadsStatusAndTheCodesOfItsResultText() {
        Map<String, String> raw = new HashMap<String, String>();
        raw.put("resultStatus", "9000");
        raw.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        // With true, the codes inside the result text come back without their quotes; with false,
        // result_code keeps them. An empty result text gives a null code.
        AlipayResult result = new AlipayResult(raw, true);
        assertEquals("9000", result.getResultStatus());
        assertEquals("200", result.getResultCode());
        assertEquals("A1", result.getAuthCode());
        assertEquals("\"200\"", new AlipayResult(raw, false).getResultCode());
        raw.put("result", "");
        assertNull(new AlipayResult(raw, true).getResultCode());
    }
}
