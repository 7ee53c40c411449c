/*
 * Calls Settings directly, with no server: the duration parser, the normalising of blacklist
 * entries and the matching that uses them.
 */
package com.norlarel.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules that reloadTime and the villager blacklist rest on. */
class SettingsTest {

    @Test
    void parseDurationReadsUnitsAndRejectsNonsense() {
        // Units ignore case and surrounding spaces. A bare number counts as minutes, so "5" is 5 ×
        // 60,000 = 300,000 ms. Fractions scale, so "1.5 h" is 1.5 × 3,600,000 = 5,400,000 ms.
        assertEquals(30_000L, Settings.parseDuration(" 30 Seconds "));
        assertEquals(30_000L, Settings.parseDuration("30s"));
        assertEquals(300_000L, Settings.parseDuration("5"));
        assertEquals(5_400_000L, Settings.parseDuration("1.5 h"));
        assertEquals(86_400_000L, Settings.parseDuration("1 day"));
        assertEquals(0L, Settings.parseDuration("instant"));
        // Every bad input, including null and negative or non-finite amounts, gives null rather
        // than an exception.
        for (String bad : new String[] {null, "", "soon", "-1 s", "NaN s", "Infinity s", "5 weeks"}) {
            assertNull(Settings.parseDuration(bad), bad);
        }
    }

    @Test
    void blacklistEntriesAreNormalisedAndMatched() {
        UUID id = UUID.randomUUID();
        assertEquals(id.toString(), Settings.normalizeBlacklistEntry(id.toString().toUpperCase()));
        assertEquals("world,10,64,-20", Settings.normalizeBlacklistEntry(" World, 10, 64, -20"));
        assertEquals("FARMER", Settings.normalizeBlacklistEntry("farmer"));
        assertNull(Settings.normalizeBlacklistEntry("farmer2"));
        assertNull(Settings.normalizeBlacklistEntry("1,2"));

        Settings settings = new Settings();
        // The "?" entry is dropped, which leaves four.
        settings.setBlacklist(Arrays.asList("farmer", id.toString(), "1,2,3", "nether,4,5,6", "?"));
        assertEquals(4, settings.villagerBlacklist.size());
        assertTrue(settings.isBlacklisted("Farmer", null, null, 0, 0, 0));
        assertTrue(settings.isBlacklisted("MASON", id, "world", 0, 0, 0));
        // A coordinate entry with no world matches that block in any world, and world names match
        // regardless of case.
        assertTrue(settings.isBlacklisted(null, UUID.randomUUID(), "world", 1, 2, 3));
        assertTrue(settings.isBlacklisted(null, null, "Nether", 4, 5, 6));
        assertFalse(settings.isBlacklisted(null, null, "world", 4, 5, 6));
        assertFalse(settings.isBlacklisted(null));
    }
}
