// Stand-in for the pay SDK's EpsEntry: checks the order and answers on the caller's handler;
// the payment is unpaid (status 101) unless a test sets another status.
package com.mellario.pay.sdk.normal.zimon;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class EpsEntry {
    private static final int ERROR_NO_PAY_METHOD = 1;
    private static final int ERROR_NO_PRICE = 2;
    /** error_code reported with a status that is not a success. */
    private static final int ERROR_UNPAID = 1001;

    private static final EpsEntry INSTANCE = new EpsEntry();
    private static volatile int payStatus = 101;

    public static EpsEntry getInstance() {
        return INSTANCE;
    }

    /** Returns 0 and posts the result (what=1000) to the handler, or an error code for a bad order. */
    public int startPay(Activity activity, String orderInfo, Handler handler) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : orderInfo == null ? new String[0] : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (isEmpty(order.get("payMethod"))) {
            return ERROR_NO_PAY_METHOD;
        }
        if (isEmpty(order.get("price"))) {
            return ERROR_NO_PRICE;
        }
        int status = payStatus;
        String result = "msg_code=100&3rdpay_status=" + status + "&pay_price=" + order.get("price");
        if (status != 102 && status != 201 && status != 203) {
            result += "&error_code=" + ERROR_UNPAID;
        }
        handler.obtainMessage(1000, result).sendToTarget();
        return 0;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Test hook: the 3rdpay_status the next payments answer (101 failed, 102 paid, 200 canceled). */
    public static void setPayStatus(int status) {
        payStatus = status;
    }
}
