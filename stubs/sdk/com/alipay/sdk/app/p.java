// Stand-in for the auth SDK's result holder (com.alipay.sdk.app.p): the result handed to the
// waiting AuthTask, and the result string format.
package com.alipay.sdk.app;

public class p {
    /** The result handed to the waiting AuthTask. */
    public static String a;

    public static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }

    /** The canceled result. */
    public static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    /** The bad-parameters result. */
    public static String b() {
        return a(q.PARAMS_ERROR.a(), q.PARAMS_ERROR.b(), "");
    }
}
