// Stand-in for the native engine: SkyGame's native methods (the game's side of the SDK bridge),
// answered by Robolectric (registered in src/test/resources/robolectric.properties). Each call
// only goes into EngineStandIn's record.
package com.talvolia.dungeonquest.helper;

import com.obvovo.dungeonquest.EngineStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talvolia.dungeonquest.helper.SkyGame", isInAndroidSdk = false)
public class ShadowSkyGame {

    @Implementation protected void nativeonHideSocialLogintype(String SocialComp) {
        EngineStandIn.record("nativeonHideSocialLogintype", SocialComp);
    }

    @Implementation protected void nativeRegisterSaleEvent(String strEventName, long nBeginTime, long nEndTime, String strEventDesc) {
        EngineStandIn.record("nativeRegisterSaleEvent", strEventName, nBeginTime, nEndTime, strEventDesc);
    }

    @Implementation protected void nativeRegisterSaleItems(String eventName, String itemData) {
        EngineStandIn.record("nativeRegisterSaleItems", eventName, itemData);
    }

    @Implementation protected void setBGMusic(boolean bOn) { EngineStandIn.record("setBGMusic", bOn); }

    @Implementation protected void requestRegisterData(String channel) { EngineStandIn.record("requestRegisterData", channel); }

    /**
     * This stub only records the call, where SkyGame's native method would pass the purchase
     * result into the engine library. OrdersTest waits on this record to see that an order was
     * delivered.
     */
    @Implementation protected void buyCallback(String strProduct, int result) { EngineStandIn.record("buyCallback", strProduct, result); }

    @Implementation protected void giftCallback(String key) { EngineStandIn.record("giftCallback", key); }

    @Implementation protected void onWXLogin(String openId) { EngineStandIn.record("onWXLogin", openId); }

    @Implementation protected void sendCreateUserName(String name) { EngineStandIn.record("sendCreateUserName", name); }

    @Implementation protected void onUpdateLoginBindID(String channelName, String BindID) {
        EngineStandIn.record("onUpdateLoginBindID", channelName, BindID);
    }

    @Implementation protected void nameCallback(String name, String message) { EngineStandIn.record("nameCallback", name, message); }
}
