// Stand-in for the auth SDK's AuthTask: only the lock the waiting auth call waits on.
package com.alipay.sdk.app;

public class AuthTask {
    public static final Object a_3 = new Object();
}
