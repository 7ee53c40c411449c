/*
 * Checks the modern handler through merchant clicks on a ConsoleServer. By default a click resets
 * uses, raises every trade to Integer.MAX_VALUE and clears demand. Blacklist entries,
 * uninstallMode, or allowTravellingMerchants set to false give the originals back.
 */
package com.norlarel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Right-clicking merchants on the stand-in server, with the modern trade handler. */
class TradeJobsTest {

    /**
     * RAISED is what a raised two-trade merchant shows with default settings. ORIGINAL is the
     * mason spawned with 200 and 12.
     */
    private static final String RAISED = "0 uses=0 maxUses=2147483647 demand=0\n1 uses=0 maxUses=2147483647 demand=0\n";
    private static final String ORIGINAL = "0 uses=0 maxUses=200 demand=0\n1 uses=0 maxUses=12 demand=0\n";

    @TempDir
    File folder;

    @Test
    void clickMakesTradesInfinite() throws Exception {
        Console console = new Console(folder, false);
        console.run("spawn villager farmer 0 64 0 12 16", "trade 1 0", "trade 1 1", "click 1");
        assertEquals(RAISED, console.run("show 1"));
    }

    @Test
    void limitedUsesResetOnlyOnceReloadTimeHasPassed() throws Exception {
        Console console = new Console(folder, false);
        console.run("/norlarel config maxTrades 5", "/norlarel config reloadTime 2 seconds",
                "spawn villager farmer 0 64 0 12", "trade 1 0", "click 1");
        assertEquals("0 uses=0 maxUses=5 demand=0\n", console.run("show 1"));
        // A click within reloadTime of the first one does not reset, so the two uses stay.
        console.run("trade 1 0", "trade 1 0", "click 1");
        assertEquals("0 uses=2 maxUses=5 demand=0\n", console.run("show 1"));
        console.run("trade 1 0", "trade 1 0", "trade 1 0");
        // Five uses reach maxUses 5, so a sixth trade is refused.
        assertEquals("out of stock\n", console.run("trade 1 0"));
        // Just over the 2 seconds of reloadTime, so the next click resets.
        Thread.sleep(2100);
        console.run("click 1");
        assertEquals("0 uses=0 maxUses=5 demand=0\n", console.run("show 1"));
    }

    @Test
    void pricePenaltyIsKeptWhenNotDisabled() throws Exception {
        Console console = new Console(folder, false);
        console.run("/norlarel config disablePricePenalty false", "spawn villager farmer 0 64 0 12",
                "trade 1 0", "trade 1 0", "click 1");
        // With the penalty kept, the two trades leave demand 2, while uses still reset.
        assertEquals("0 uses=0 maxUses=2147483647 demand=2\n", console.run("show 1"));
    }

    @Test
    void excludedMerchantsGetTheirOriginalsBack() throws Exception {
        Console console = new Console(folder, false);
        console.run();
        String uuid = console.run("spawn villager mason 10 64 -20 200 12").trim().split(" ")[2];
        // The entries are a profession, the UUID, coordinates without a world, and coordinates
        // with one. Each round adds the entry, checks the restore, then removes the entry again.
        String[] entries = {"mason", uuid, "10,64,-20", "world,10,64,-20"};
        for (String entry : entries) {
            console.run("click 1");
            assertEquals(RAISED, console.run("show 1"));
            console.run("/norlarel config villagerBlacklist add " + entry, "click 1");
            assertEquals(ORIGINAL, console.run("show 1"), entry);
            console.run("/norlarel config villagerBlacklist remove " + entry);
        }
        // uninstallMode restores the originals in the same way.
        console.run("click 1", "/norlarel config uninstallMode true", "click 1");
        assertEquals(ORIGINAL, console.run("show 1"));

        // the saved data is gone with the restore: a trade learned now is not raised
        console.run("/norlarel config uninstallMode false", "/norlarel config villagerBlacklist add mason",
                "click 1", "click 1");
        assertEquals("2 uses=0 maxUses=3 demand=0\n", console.run("learn 1 3"));

        // The trader is merchant 2, with one trade of 7 uses. It is raised while travelling
        // merchants are allowed.
        console.run("spawn trader 0 64 0 7", "click 2");
        assertEquals("0 uses=0 maxUses=2147483647 demand=0\n", console.run("show 2"));
        console.run("/norlarel config allowTravellingMerchants false", "click 2");
        assertEquals("0 uses=0 maxUses=7 demand=0\n", console.run("show 2"));
    }

    @Test
    void learnedTradeGetsTheConfiguredMaxAndItsOriginalBack() throws Exception {
        Console console = new Console(folder, false);
        // The trade learned after the first click is raised by the second click.
        console.run("spawn villager farmer 0 64 0 12", "click 1", "learn 1 3", "click 1");
        assertEquals(RAISED, console.run("show 1"));
        console.run("/norlarel config uninstallMode true", "click 1");
        // The learned trade returns to its own 3, so its original was saved when it was raised.
        assertEquals("0 uses=0 maxUses=12 demand=0\n1 uses=0 maxUses=3 demand=0\n", console.run("show 1"));
    }
}
