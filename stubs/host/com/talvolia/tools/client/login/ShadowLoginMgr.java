// Stand-in for the native engine: LoginMgr's native authCallback, answered by Robolectric
// (registered in src/test/resources/robolectric.properties). The call only goes into
// EngineStandIn's record.
package com.talvolia.tools.client.login;

import com.obvovo.dungeonquest.EngineStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talvolia.tools.client.login.LoginMgr", isInAndroidSdk = false)
public class ShadowLoginMgr {

    @Implementation protected void authCallback() { EngineStandIn.record("authCallback"); }
}
