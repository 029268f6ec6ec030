/*
 * Drives SkyDCManager's sale-event download against GameServers' DC server and the day's cache
 * file ban.tga, and judges each run by the nativeRegisterSale calls in EngineStandIn's record. It
 * reuses OrdersTest's startGame, until and idleFor for setup and waiting.
 */
package com.talvolia.tools.client.dc;

import static com.talvolia.tools.client.utils.OrdersTest.*;
import static org.junit.Assert.*;

import com.obvovo.dungeonquest.EngineStandIn;
import com.talvolia.dungeonquest.helper.SkyGame;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sale events: fetched from the DC server once a day, then read from the day's cache file. */
@RunWith(RobolectricTestRunner.class)
public class SkyDCManagerTest {
    static List<String> registered() {
        return EngineStandIn.calls().stream().filter(c -> c.startsWith("nativeRegisterSale")).collect(Collectors.toList());
    }

    /**
     * Gives epoch seconds of a local date-time in the JVM's default zone, which is the form the
     * registered begin and end times are expected in.
     */
    static long seconds(int... t) {
        return LocalDateTime.of(t[0], t[1], t[2], t[3], t[4], t[5]).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Downloads with a fresh record; the cached path answers before downloadDC returns. */
    static List<String> download() {
        EngineStandIn.reset();
        SkyDCManager.getInstance().downloadDC(SkyGame.getInstance());
        return registered();
    }

    @Test
    public void eventsAreFetchedOnceADayThenReadFromTheCacheFile() throws Exception {
        startGame();
        SkyDCManager.getInstance().cache.clear();
        download();
        // The fetch from the server answers later through the main looper, so the looper is pumped
        // until all three registrations arrive.
        until(() -> registered().size() == 3);
        assertEquals(List.of("nativeRegisterSaleEvent(newyear, " + seconds(2026, 12, 1, 0, 0, 0) + ", "
                + seconds(2027, 1, 31, 23, 59, 59) + ", Gems at half price)",
                "nativeRegisterSaleItems(newyear, com.migu.dq.gem1,3)",
                "nativeRegisterSaleItems(newyear, com.migu.dq.gem2,6)"), registered());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ban.tga");
        // The file's text is expected to hold dc=<today in yyyy-MM-dd>=. The rewrite below keeps
        // that stamp, so the next download reads the file instead of fetching.
        String day = "dc=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "=";
        assertTrue(Files.readString(file.toPath()).contains(day)); // the day it was fetched
        Files.writeString(file.toPath(), day + "event={\"cached\":{\"desc\":\"from file\"}}=");
        assertEquals(List.of("nativeRegisterSaleEvent(cached, 0, 0, from file)"), download());
        // Saves an event whose name and description contain '='. With the memory cache cleared,
        // the next download is expected to read it back intact from the file, where '=' also
        // separates the fields.
        SkyDCManager.getInstance().downloadDCSuccess("{\"a=b\":{\"desc\":\"x=y\"}}");
        SkyDCManager.getInstance().cache.clear();
        assertEquals(List.of("nativeRegisterSaleEvent(a=b, 0, 0, x=y)"), download()); // '=' in the cached JSON
        // A cut-off JSON body in today's file must register nothing, neither at once nor after
        // half a second of looper work.
        Files.writeString(file.toPath(), day + "event={\"broken\":=");
        assertEquals(List.of(), download());
        idleFor(500);
        assertEquals(List.of(), registered());
    }
}
