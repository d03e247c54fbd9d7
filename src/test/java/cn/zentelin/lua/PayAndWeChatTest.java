/*
 * Covers the WeChat login and pay paths and both Alipay outcomes. With no WeChat app present, the
 * SDK logs one sendReq failed line for each request it tries to send, so sent() counts sends.
 * WeChat's answers are played through a freshly built WXEntryActivity. Alipay's result is read
 * from the toast, with PaidTask shadowing PayTask to give a paid answer.
 */
package cn.zentelin.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zentelin.sy.AppConstants;
import cn.zentelin.sy.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.alipay.sdk.app.PayTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class PayAndWeChatTest extends AppTestBase {
    /**
     * Left unclosed so that each test can end it with or without a sign field.
     */
    private static final String ORDER = "{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n\",\"timestamp\":1700000000";

    private static long sent() {
        return logs("MicroMsg.SDK.WXApiImplV10").stream().filter(m -> m.startsWith("sendReq failed")).count();
    }

    private static void awaitToast() throws InterruptedException {
        await(() -> {
            // The looper is idled inside the poll so that a toast posted to the main thread from a
            // pay worker is actually shown.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.shownToastCount() > 0;
        });
    }

    private static void answer(BaseResp resp) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginGivesLuaTheCodeOnce() throws InterruptedException {
        start();
        AppActivity.login("WX", 11);
        // The Lua handle waits in AppConstants.wxFuncCallback until WeChat answers, and is reset
        // to 0 once used.
        assertEquals(11, AppConstants.wxFuncCallback);
        assertEquals(1, sent());
        // A pay answer that arrives during a login gives Lua nothing.
        answer(new PayResp());
        assertEquals(0, lua().size());
        // With the GL thread held, nothing can reach Lua before the release below, which shows the
        // call is queued there.
        CountDownLatch held = holdGLThread();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        answer(resp);
        resp.code = "c2";
        // This second auth answer must not reach Lua, because the handle is used once and then
        // released.
        answer(resp);
        // Gives any call made off the GL thread time to appear in the log before the check that it
        // is still empty.
        Thread.sleep(300);
        assertEquals(0, lua().size());
        held.countDown();
        drainGLThread();
        assertEquals(Arrays.asList("call 11: c1", "release 11"), lua());
        assertEquals(0, AppConstants.wxFuncCallback);
    }

    @Test
    public void weChatPaySendsAWholeOrderOnly() throws InterruptedException {
        start();
        AppActivity.doPay("wx", ORDER + ",\"sign\":\"s\"}");
        // An order with a sign is sent and logs nothing under doPay.c.
        await(() -> sent() > 0);
        assertTrue(logs("doPay.c").isEmpty());
        AppActivity.doPay("wx", ORDER + "}");
        // Without a sign, a doPay.c message is logged and nothing more is sent, so the count stays
        // at 1.
        await(() -> !logs("doPay.c").isEmpty());
        assertEquals(1, sent());
    }

    @Test
    public void alipayAnswersUnpaid() throws InterruptedException {
        start();
        // This sends nothing, so the single toast counted below must come from Alipay.
        AppActivity.doPay("WX", ORDER + "}");
        AppActivity.doPay("alipay", "order");
        awaitToast();
        // PayTask answers status 4000 here, which must show the failure toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, sent());
    }

    /** Plays a paid Alipay answer, in the tests alone. */
    @Implements(PayTask.class)
    public static class PaidTask {
        static Thread worker;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // Records the thread payV2 runs on, so the test can wait for it.
            worker = Thread.currentThread();
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test
    @Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayPaidShowsSuccess() throws InterruptedException {
        start();
        AppActivity.doPay("alipay", "order");
        awaitToast();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Had payV2 run on the test thread, join would time out with that thread still alive;
        // passing shows it ran on a worker that has ended.
        PaidTask.worker.join(5000);
        assertFalse(PaidTask.worker.isAlive());
    }
}
