// Stand-in for the auth SDK's result codes (com.alipay.sdk.app.q): a() is the code, b() the memo.
package com.alipay.sdk.app;

public enum q {
    SUCCEEDED(9000, "succeeded"),
    FAILED(4000, "failed"),
    CANCELED(6001, "canceled by user"),
    NETWORK_ERROR(6002, "network error"),
    PARAMS_ERROR(4001, "bad parameters");

    private final int code;
    private final String memo;

    q(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public int a() {
        return code;
    }

    public String b() {
        return memo;
    }

    /** The constant for a code; FAILED for an unknown one. */
    public static q a(int code) {
        for (q status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return FAILED;
    }
}
