// Stand-in for the gift-code SDK's TWGiftHelper: keeps the game's callback; deliver() plays the
// SDK handing over redeemed keys.
package com.skycn.android.request;

import android.app.Activity;

public final class TWGiftHelper {
    private static TWGiftCallback callback;

    public static synchronized void Init(Activity activity, TWGiftCallback giftCallback) {
        callback = giftCallback;
    }

    /** Test hook: the SDK pushes these redeemed keys to the kept callback, if any. */
    public static void deliver(String... keys) {
        TWGiftCallback target;
        synchronized (TWGiftHelper.class) {
            target = callback;
        }
        if (target != null) {
            target.send(keys);
        }
    }
}
