/*
 * Tests how SkyGame.CheckOrders, VarifyTimer, SharedPreferencesUtil's saved orders and OrderUtil
 * handle orders, against GameServers' order server and a local HttpServer. startGame puts every
 * test, and SkyDCManagerTest too, in the same starting state. Answers arrive as main-looper posts,
 * so until and idleFor pump that looper rather than sleeping for a fixed time.
 */
package com.talvolia.tools.client.utils;

import static com.obvovo.dungeonquest.EngineStandIn.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import cn.cmgame.billing.api.GameInterface;
import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.event.RecordEvent;
import com.obvovo.dungeonquest.EngineStandIn;
import com.sun.net.httpserver.HttpServer;
import com.talvolia.dungeonquest.helper.SkyGame;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import standin.GameServers;

/** Pending orders at game start and the order rules: VarifyTimer, the saved list, OrderUtil's answers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /** The game started on an activity for guest g1, servers up, stand-ins at their defaults. */
    public static void startGame() throws Exception {
        // GameServers.start returns at once after its first call, so running this before every
        // test is cheap.
        GameServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SkyGame.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // The payment answers are set back to fixed values so that one test's setting cannot carry
        // into the next; billing fails unless a test changes it.
        GameInterface.setBillingResult(GameInterface.BILLING_RESULT_FAILED);
        EpsEntry.setPayStatus(101);
        EngineStandIn.reset();
        RecordEvent.uploaded().clear();
        SkyGame.setGuestId("g1");
        SkyGame.CheckOrders();
    }

    /** Runs the main looper until c holds (checked first); fails after 10 s. */
    public static void until(BooleanSupplier c) throws InterruptedException {
        // The condition is checked before each pump, so a condition that is already true returns
        // without touching the looper. The sleep gives background threads, such as HTTP answers,
        // time to post.
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    @Before
    public void setUp() throws Exception {
        startGame();
    }

    @Test
    public void savedOrderOfAGuestIsRecheckedAtStartAndDeliveredOncePaid() throws Exception {
        // Creates a real, unpaid order on GameServers' order server, so the delivery check later
        // has an id the server knows.
        String id = new JSONObject(SkyHttpRquest.request("POST",
                "http://gameservice.example:8000/game-pay-mis/json/order/createOrderInfo.do", "{}")).getString("notifyId");
        SharedPreferencesUtil.SaveOrder(id, "com.migu.dq.gem3");
        // The test requires that the saved list reads empty under g2, while switching back to g1
        // still finds the order and delivers it.
        SkyGame.setGuestId("g2");
        SkyGame.CheckOrders();
        assertNull(SharedPreferencesUtil.GetOrders()); // g1's order is not g2's
        // Once the order is paid, orderDelivery.do answers 0 for this id a single time and 11003
        // after that, so exactly one buyCallback with 0 is expected.
        GameServers.markPaid(id);
        SkyGame.setGuestId("g1");
        SkyGame.CheckOrders();
        until(() -> calls("buyCallback").equals(List.of("buyCallback(com.migu.dq.gem3, 0)")));
        assertNull(SharedPreferencesUtil.GetOrders());
    }

    @Test
    public void verifyTimerPollsOrdersInTurnUntilRemovedOrTheGuestIsCleared() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        VarifyTimer.setListener(new VerifyListener() {
            public void VerifyTask(String order) { asked.add(order); }
            public void onVerifyFail(String order) {}
        });
        VarifyTimer.AddTasks("a,b");
        until(() -> asked.size() == 1);
        for (int n = 2; n <= 3; n++) { // each restart polls the next order at once
            VarifyTimer.StartTimer();
            int size = n;
            until(() -> asked.size() == size);
        }
        // Polls alternate between the two orders: the first and third name the same order and the
        // second names the other, whichever came first.
        assertNotEquals(asked.get(0), asked.get(1));
        assertEquals(asked.get(0), asked.get(2));
        VarifyTimer.RemoveTask("a");
        VarifyTimer.StartTimer();
        until(() -> asked.size() == 4);
        assertEquals("b", asked.get(3));
        SkyGame.setGuestId(""); // RemoveTasks: a restart polls nothing
        VarifyTimer.StartTimer();
        idleFor(300);
        assertEquals(4, asked.size());
        VarifyTimer.Destory(); // a later order gets a new timer
        VarifyTimer.AddTasks("c");
        until(() -> asked.size() == 5);
        assertEquals("c", asked.get(4));
    }

    @Test
    public void savedOrderListPrependsAndRemovesOneKeepingTheRest() {
        // Each save goes to the front of the list, so three saves read back newest first.
        SharedPreferencesUtil.SaveOrder("a", "p1");
        SharedPreferencesUtil.SaveOrder("b", "p2");
        SharedPreferencesUtil.SaveOrder("c", "p3");
        assertArrayEquals(new String[] {"c", "b", "a"}, SharedPreferencesUtil.GetOrders());
        SharedPreferencesUtil.RemoveOrder("b");
        assertEquals(Set.of("a", "c"), Set.of(SharedPreferencesUtil.GetOrders()));
        // A removed order's product reads back as the empty string, not null.
        assertEquals("", SharedPreferencesUtil.GetGameID("b"));
        assertEquals("p1", SharedPreferencesUtil.GetGameID("a"));
        SharedPreferencesUtil.RemoveOrder("a");
        SharedPreferencesUtil.RemoveOrder("c");
        assertNull(SharedPreferencesUtil.GetOrders());
    }

    @Test
    public void orderUtilFailsUnlessTheServerGivesAnOrder() throws Exception {
        // Serves one body per request, in this order: empty, result 1, result 0 without a
        // notifyId, result 0 with a notifyId and extInfo, then empty and 11001 for the two
        // verifications.
        Queue<String> bodies = new ConcurrentLinkedQueue<>(List.of("", "{\"result\":\"1\",\"notifyId\":\"n\"}",
                "{\"result\":\"0\"}", "{\"result\":\"0\",\"notifyId\":\"n\",\"extInfo\":{\"k\":\"v\"}}",
                "", "{\"result\":\"11001\",\"notifyId\":\"n\"}"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = bodies.remove().getBytes();
            // For HttpServer, a length of -1 means no body and 0 would mean a chunked one, so an
            // empty answer is sent with -1.
            ex.sendResponseHeaders(200, b.length > 0 ? b.length : -1);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        List<String> got = new ArrayList<>();
        ResultListener answers = new ResultListener() {
            public void onSuccess(Map<String, String> m) { got.add(new TreeMap<>(m).toString()); }
            public void onFail() { got.add("fail"); }
        };
        try {
            // Waiting for each answer before making the next call keeps the requests and the
            // queued bodies in step.
            for (int n = 1; n <= 6; n++) { // 4 orders asked for, then 2 verifications
                if (n <= 4) OrderUtil.GetOrderID(url, 1, "g1", "p", "p", 100, "d", "cm", "", "", answers);
                else OrderUtil.VarifyOrder(url, 1, "n", answers);
                int size = n;
                until(() -> got.size() == size);
            }
        } finally {
            server.stop(0);
        }
        // Only result 0 with a notifyId makes GetOrderID succeed, and it passes on notifyId and
        // the extInfo pairs but not result. VarifyOrder succeeds on 11001 and passes result
        // through. TreeMap sorts the keys so that the text is fixed.
        assertEquals(List.of("fail", "fail", "fail", "{k=v, notifyId=n}", "fail", "{notifyId=n, result=11001}"), got);
    }
}
