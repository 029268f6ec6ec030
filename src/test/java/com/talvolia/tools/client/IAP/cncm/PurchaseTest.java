/*
 * Tests purchases through SkyGame on the cm channel. startGame and until come from OrdersTest, and
 * GameServers is used to find and mark orders. GameInterface.setBillingResult and
 * EpsEntry.setPayStatus choose each outcome. Each test waits with until for the buy callbacks or
 * the toast, and the stored orders are expected to be empty afterwards.
 */
package com.talvolia.tools.client.IAP.cncm;

import static com.obvovo.dungeonquest.EngineStandIn.calls;
import static com.talvolia.tools.client.utils.OrdersTest.*;
import static org.junit.Assert.*;

import cn.cmgame.billing.api.GameInterface;
import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.event.RecordEvent;
import com.talvolia.dungeonquest.helper.SkyGame;
import com.talvolia.tools.client.utils.SharedPreferencesUtil;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.GameServers;

/** Purchases on the cm channel and third-party pay for products without a billing code. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() throws Exception {
        startGame();
    }

    @Test
    public void paidPurchaseIsDeliveredByVerification() throws Exception {
        GameInterface.setBillingResult(GameInterface.BILLING_RESULT_SUCCEED);
        // The latest order is noted so the loop below can see when the buy has created a new one,
        // polling up to 500 times at 20 ms, about 10 seconds.
        String before = GameServers.latestOrder();
        SkyGame.buyProduct("com.migu.dq.gem1", true);
        for (int i = 0; i < 500 && Objects.equals(before, GameServers.latestOrder()); i++)
            Thread.sleep(20); // the order exists; its answer waits on the main looper
        // Marking the new order paid lets verification complete the buy. The outcome is callback
        // code 0, a PAY event for the product, and no stored orders.
        GameServers.markPaid(GameServers.latestOrder());
        until(() -> calls("buyCallback").equals(List.of("buyCallback(com.migu.dq.gem1, 0)")));
        assertTrue(new ArrayList<>(RecordEvent.uploaded()).stream()
                .anyMatch(e -> "PAY".equals(e.get("eventName")) && "com.migu.dq.gem1".equals(e.get("str1"))));
        assertNull(SharedPreferencesUtil.GetOrders());
    }

    @Test
    public void unpaidOrCancelledPurchaseIsReportedAndDropsTheOrder() throws Exception {
        // With no billing result set, this buy is expected to end in the failure toast and drop
        // its order.
        SkyGame.buyProduct("com.migu.dq.gem2", true);
        until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesUtil.GetOrders());
        GameInterface.setBillingResult(GameInterface.BILLING_RESULT_CANCELED);
        SkyGame.buyProduct("com.migu.dq.gem2", true);
        until(() -> calls("buyCallback").size() == 2);
        // The earlier failure is expected as code 2 and the cancel as code 1.
        assertEquals(List.of("buyCallback(com.migu.dq.gem2, 2)", "buyCallback(com.migu.dq.gem2, 1)"), calls("buyCallback"));
        assertNull(SharedPreferencesUtil.GetOrders());
    }

    @Test
    public void productWithoutBillingCodeIsPaidThroughThirdPartyPay() throws Exception {
        // gem4 goes through third-party pay. Pay status 102 is expected to give code 0, and 101 to
        // give code 2.
        EpsEntry.setPayStatus(102);
        SkyGame.buyProduct("com.migu.dq.gem4", true);
        until(() -> calls("buyCallback").size() == 1);
        EpsEntry.setPayStatus(101);
        SkyGame.buyProduct("com.migu.dq.gem4", true);
        until(() -> calls("buyCallback").size() == 2);
        assertEquals(List.of("buyCallback(com.migu.dq.gem4, 0)", "buyCallback(com.migu.dq.gem4, 2)"), calls("buyCallback"));
    }
}
