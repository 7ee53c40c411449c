/*
 * Repeats the right-click checks with the legacy flag. A click resets uses and raises every trade.
 * The first originals are saved to originals.properties and never overwritten, and each way of
 * excluding a merchant restores and forgets them.
 */
package com.norlarel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Right-clicking merchants on the stand-in acting as a server before 1.14 (--legacy). */
class LegacyTradeJobsTest {

    @TempDir
    File folder;

    @Test
    void clickRaisesTradesAndKeepsTheFirstOriginals() throws Exception {
        Console console = new Console(folder, true);
        assertTrue(console.run().contains("Enabled NorlaRel (legacy trade handler"));
        // The third word of the spawn reply is the new merchant's UUID. Merchants are numbered 1,
        // 2 in spawn order.
        String uuid = console.run("spawn villager farmer 0 64 0 12 16").trim().split(" ")[2];
        console.run("trade 1 0", "click 1", "spawn trader 5 64 5 4", "click 2");
        // trades before 1.14 have no demand, so the demand that the trade raised stays
        assertEquals("0 uses=0 maxUses=1000000 demand=1\n1 uses=0 maxUses=1000000 demand=0\n", console.run("show 1"));
        // The wandering trader keeps its 4 under this handler.
        assertEquals("0 uses=0 maxUses=4 demand=0\n", console.run("show 2"));
        assertTrue(console.read("originals.properties").contains(uuid + "=12,16"));

        console.run("/norlarel config maxTrades 5", "click 1");
        assertEquals("0 uses=0 maxUses=5 demand=1\n1 uses=0 maxUses=5 demand=0\n", console.run("show 1"));
        // Still 12,16: the later click did not replace the originals with the raised values.
        assertTrue(console.read("originals.properties").contains(uuid + "=12,16"));
    }

    @Test
    void blacklistAndUninstallModeRestoreTheOriginals() throws Exception {
        Console console = new Console(folder, true);
        console.run();
        String uuid = console.run("spawn villager farmer 3 64 -7 12 16").trim().split(" ")[2];
        String[][] exclusions = {{"villagerBlacklist add farmer", "villagerBlacklist remove farmer"},
                {"villagerBlacklist add world,3,64,-7", "villagerBlacklist remove world,3,64,-7"},
                {"uninstallMode true", "uninstallMode false"}};
        for (String[] exclusion : exclusions) {
            // Each round raises and saves, excludes the merchant and clicks again. It then undoes
            // the exclusion, so the next round starts from a raised merchant.
            console.run("click 1", "/norlarel config " + exclusion[0], "click 1");
            assertEquals("0 uses=0 maxUses=12 demand=0\n1 uses=0 maxUses=16 demand=0\n", console.run("show 1"), exclusion[0]);
            assertFalse(console.read("originals.properties").contains(uuid), exclusion[0]);
            console.run("/norlarel config " + exclusion[1]);
        }
    }
}
