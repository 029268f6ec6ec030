/*
 * Checks the spthird Sk_Iap by putting two recording back ends into SK_IapMgr.iapMap under the
 * names the meta-data gives for default_sim and thirdpay. It then buys and exits through that
 * Sk_Iap. It also checks that the spthird auth's init turns login off.
 */
package com.talvolia.tools.client.IAP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import com.talvolia.tools.client.IAP.cnspthird.Sk_Iap;
import com.talvolia.tools.client.IAP.cnspthird.Sk_IapAuth_spthird;
import com.talvolia.tools.client.login.LoginMgr;
import com.talvolia.tools.client.utils.MetaMgr;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spthird channel: free buys to the SIM-type back end, paid ones and exit to the thirdpay one. */
@RunWith(RobolectricTestRunner.class)
public class SpThirdChannelTest {
    /**
     * Records each buy as "id flag" and each exit as "exit". The other members do nothing.
     */
    static class BackEnd extends SK_BaseIAP {
        final List<String> got = new ArrayList<>();
        public void buyProduct(String id, boolean free) { got.add(id + " " + free); }
        public void exitGame() { got.add("exit"); }
        public void init() {}
        public void uninit() {}
        public void moreGame() {}
    }

    @Test
    public void splitsBuysByPriceAndTurnsLoginOffWithoutThirdpayAuth() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("thirdpay", "tp");
        meta.putString("default_sim", "sim");
        // setMetData reads the edited meta-data again, so "sim" and "tp" become the back-end keys
        // used below.
        MetaMgr.setMetData();
        BackEnd sim = new BackEnd(), third = new BackEnd();
        Map<String, SK_BaseIAP> backEnds = SK_IapMgr.getInstance().iapMap;
        backEnds.put("sim", sim);
        backEnds.put("tp", third);
        try {
            Sk_Iap iap = new Sk_Iap();
            // gem1 with true is expected at the sim back end, and gem2 with false at the tp one.
            // Each keeps its flag.
            iap.buyProduct("com.migu.dq.gem1", true);
            iap.buyProduct("com.migu.dq.gem2", false);
            iap.exitGame();
        } finally {
            // The two entries are removed in finally so that later tests use the original map
            // contents.
            backEnds.keySet().removeAll(List.of("sim", "tp"));
        }
        assertEquals(List.of("com.migu.dq.gem1 true"), sim.got);
        assertEquals(List.of("com.migu.dq.gem2 false", "exit"), third.got);
        // Login is turned on first, so the assertion shows that init itself turned it off.
        LoginMgr.enable(true);
        new Sk_IapAuth_spthird().init();
        assertFalse(LoginMgr.isEnable());
    }
}
