// Stand-in for the gift-code SDK's TWGiftCallback: receives the keys of redeemed gift codes.
package com.skycn.android.request;

public interface TWGiftCallback {
    void send(String[] key);
}
