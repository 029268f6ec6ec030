// Stand-in for the game's servers, on this machine (127.0.0.1): the order server on 8000
// (createOrderInfo.do, orderDelivery.do) and the sale-event (DC) server on 8057. The hosts file
// in stubs/ points the names the code uses at them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServers {
    enum State { UNPAID, PAID, DELIVERED }

    private static final Map<String, State> orders = new LinkedHashMap<>();
    private static HttpServer orderServer;
    private static HttpServer dcServer;
    private static int nextOrder = 1;

    /** Starts both servers once per JVM. */
    public static synchronized void start() throws IOException {
        if (orderServer != null) return;
        orderServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        orderServer.createContext("/game-pay-mis/json/order/createOrderInfo.do", ex -> {
            String id;
            synchronized (GameServers.class) {
                id = "N" + System.currentTimeMillis() + "-" + nextOrder++;
                orders.put(id, State.UNPAID);
            }
            reply(ex, "{\"result\":\"0\",\"notifyId\":\"" + id + "\"}");
        });
        orderServer.createContext("/game-pay-mis/json/order/orderDelivery.do", ex -> {
            Matcher m = Pattern.compile("\"notifyId\"\\s*:\\s*\"([^\"]*)\"")
                    .matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = m.find() ? m.group(1) : "";
            reply(ex, "{\"result\":\"" + deliver(id) + "\",\"notifyId\":\"" + id + "\"}");
        });
        orderServer.start();
        dcServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8057), 0);
        dcServer.createContext("/PAY/ANDROID/DQ/SkySaleEvent.json",
                ex -> reply(ex, new String(Files.readAllBytes(Paths.get("stubs/SkySaleEvent.json")), StandardCharsets.UTF_8)));
        dcServer.start();
    }

    /** ResultCodes: 11000 unknown, 11001 not paid, 0 once for a paid order, then 11003. */
    private static synchronized String deliver(String id) {
        State state = orders.get(id);
        if (state == null) return "11000";
        if (state == State.UNPAID) return "11001";
        if (state == State.DELIVERED) return "11003";
        orders.put(id, State.DELIVERED);
        return "0";
    }

    /** The player paid this order (a test's or the start run's own call). */
    public static synchronized void markPaid(String notifyId) {
        if (orders.containsKey(notifyId)) orders.put(notifyId, State.PAID);
    }

    /** The notifyId of the newest order, or null. */
    public static synchronized String latestOrder() {
        String last = null;
        for (String id : orders.keySet()) last = id;
        return last;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
