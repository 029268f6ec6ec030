/*
 * Tests SkyGame's dialog and helper entry points after init with a plain activity. Most tests call
 * a static SkyGame method and answer the AlertDialog it shows by typing into its EditText and
 * clicking a button. They then idle the main looper and read the engine calls EngineStandIn
 * recorded. Tests that change process-wide state (the music flag, the IAP channel field, the login
 * flag) put it back in finally or @After.
 */
package com.talvolia.dungeonquest.helper;

import static com.obvovo.dungeonquest.EngineStandIn.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import com.obvovo.dungeonquest.EngineStandIn;
import com.obvovo.dungeonquest.R;
import com.skycn.android.request.TWGiftHelper;
import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.IAP.SK_GenAuth;
import com.talvolia.tools.client.IAP.SK_IapMgr;
import com.talvolia.tools.client.login.LoginMgr;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Login, player name, gift codes, exit, more games and music through SkyGame as the engine calls it, read from EngineStandIn. */
@RunWith(RobolectricTestRunner.class)
public class SkyGameDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The recorder is reset after init, so calls that init itself makes are not counted in the
        // tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkyGame.getInstance().init(activity);
        EngineStandIn.reset();
    }

    @After
    public void tearDown() {
        // One test turns music off, so it is turned back on after every test.
        GameInterface.setMusicEnabled(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's EditText (null: type nothing) and clicks its button. */
    private static void answer(String typed, int button) {
        // The idle after the click runs whatever the button handler posted to the main thread.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        // The cast expects the dialog's custom view to be the EditText itself.
        if (typed != null) ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(button).performClick();
        idle();
    }

    private static List<String> named(String typed) {
        // Resetting first makes the returned list hold only this request's callback.
        EngineStandIn.reset();
        SkyGame.requestName();
        answer(typed, AlertDialog.BUTTON_POSITIVE);
        return calls("nameCallback");
    }

    @Test
    public void requestNameChecksTheName() {
        // "Bob" is expected to give 0 with the name. An empty name gives 9000 twice, and "a b!",
        // with a space and '!', gives 9003 twice.
        assertEquals(asList("nameCallback(0, Bob)"), named("Bob"));
        assertEquals(asList("nameCallback(9000, 9000)"), named(""));
        assertEquals(asList("nameCallback(9003, 9003)"), named("a b!"));
    }

    @Test
    public void nameActivitySendsAndReceivesTheName() {
        // This call starts NameActivity instead of showing a dialog, so the test builds that
        // activity from the captured intent.
        SkyGame.showCreateNameDialog();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameActivity.class.getName(), intent.getComponent().getClassName());
        NameActivity screen = Robolectric.buildActivity(NameActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.editText1)).setText("Bob");
        screen.findViewById(R.id.btn_name_ok).performClick();
        assertEquals(asList("sendCreateUserName(Bob)"), calls("sendCreateUserName"));

        // With false, the name is expected in textView1 and the screen stays open. With true, the
        // screen finishes.
        SkyGame.recvCreateUserName("Bob", false);
        idle();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertFalse(screen.isFinishing());
        SkyGame.recvCreateUserName("Bob2", true);
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void giftCodesReachTheEngine() {
        SkyGame.requestGift();
        answer("GIFT-1", AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList("giftCallback(GIFT-1)"), calls("giftCallback"));

        EngineStandIn.reset();
        // Two delivered codes are expected to give two callbacks in the same order.
        TWGiftHelper.deliver("K1", "K2");
        assertEquals(asList("giftCallback(K1)", "giftCallback(K2)"), calls("giftCallback"));
    }

    @Test
    public void exitDialogCancelKeepsAndConfirmEndsTheProcess() {
        assertTrue(SkyGame.hasNativeExitGame());
        // Cancel must leave the process alive, and confirm must kill it, as ShadowProcess records.
        SkyGame.exitGame();
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        SkyGame.exitGame();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void forceExitFinishesTheActivity() {
        SkyGame.forceExitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesAndMusicReachTheBillingSdk() {
        // The count is read first because the views counter may already be non-zero from earlier
        // use.
        int views = GameInterface.getMoreGamesViews();
        SkyGame.moreGame();
        assertEquals(views + 1, GameInterface.getMoreGamesViews());

        GameInterface.setMusicEnabled(false);
        assertFalse(SkyGame.isMusicOn());
        GameInterface.setMusicEnabled(true);
        assertTrue(SkyGame.isMusicOn());

        // useSDKMusic is true by default and false while SK_IapMgr is disabled. The disable is
        // undone in finally.
        assertTrue(SkGameInterface.useSDKMusic());
        SK_IapMgr.getInstance().disable(true);
        try {
            assertFalse(SkGameInterface.useSDKMusic());
        } finally {
            SK_IapMgr.getInstance().disable(false);
        }
    }

    @Test
    public void pauseReachesTheChannel() throws Exception {
        final int[] paused = {0};
        // The private m_iap is swapped by reflection for a subclass that counts PauseGame calls,
        // and the original is restored in finally.
        Field f = SK_IapMgr.class.getDeclaredField("m_iap");
        f.setAccessible(true);
        Object channel = f.get(SK_IapMgr.getInstance());
        f.set(SK_IapMgr.getInstance(), new com.talvolia.tools.client.IAP.cncm.Sk_Iap() {
            @Override public void PauseGame() { paused[0]++; }
        });
        try {
            SkyGame.onGamePauseHandler();
        } finally {
            f.set(SK_IapMgr.getInstance(), channel);
        }
        assertEquals(1, paused[0]);
    }

    @Test
    public void loginWithoutChannelAuthLaunchesNothing() {
        // Without a channel auth, this login call is expected to start no activity.
        SkyGame.showWeiXin("weixin");
        assertNull(shadowOf(activity).getNextStartedActivity());

        boolean enabled = LoginMgr.isEnable();
        try {
            // An unknown channel gives SK_GenAuth and leaves login off, while creating the spthird
            // auth turns it on. The original flag is restored in finally.
            assertTrue(LoginMgr.getInstance().getAuthInstance("nochannel") instanceof SK_GenAuth);
            assertFalse(LoginMgr.isEnable()); // only a channel's own auth turns login on
            LoginMgr.getInstance().createAuthInstance("spthird");
            assertTrue(LoginMgr.isEnable());
        } finally {
            LoginMgr.enable(enabled);
        }
    }
}
