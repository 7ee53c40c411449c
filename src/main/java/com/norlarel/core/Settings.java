package com.norlarel.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/** Plain configuration holder, kept free of any loader or Minecraft class so that it can be shared. */
public class Settings {

    /** Known villager profession names. */
    public static final List<String> PROFESSIONS = Collections.unmodifiableList(Arrays.asList(
            "ARMORER", "BUTCHER", "CARTOGRAPHER", "CLERIC", "FARMER", "FISHERMAN",
            "FLETCHER", "LEATHERWORKER", "LIBRARIAN", "MASON", "SHEPHERD",
            "TOOLSMITH", "WEAPONSMITH", "NITWIT", "NONE", "PRIEST", "BLACKSMITH", "NORMAL", "HUSK"));

    /**
     * Canonical 8-4-4-4-12 hex form.
     */
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    /**
     * Three signed integers, optionally behind one prefix without commas, e.g. "world,10,-64,200".
     */
    private static final Pattern COORDS_PATTERN = Pattern.compile("([^,]+,)?-?\\d+,-?\\d+,-?\\d+");

    /**
     * Maximum number of times an offer can be used. 0 or less = unlimited; Integer.MAX_VALUE = unlimited with the
     * uses reset on every interaction.
     */
    public volatile int maxTrades = 0;

    /** Time in milliseconds after which the uses of an offer are reset while a limit is active. -1 = never. */
    public volatile long reloadTimeMillis = -1L;

    /** Entries that the infinite trades are disabled for: profession names (e.g. "FARMER"), UUIDs and coordinates. */
    public final Set<String> villagerBlacklist = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Whether villagers must not get an increased price for trading a lot. */
    public volatile boolean disablePricePenalty = true;

    /** While on, every villager gets its offers back to the original max uses. */
    public volatile boolean uninstallMode = false;

    /** Whether the wandering trader gets infinite trades as well (it is only recognised with modern offers). */
    public volatile boolean allowTravellingMerchants = true;

    /** Whether a use limit is active. */
    public boolean isLimited() {
        // Limited means 1 through Integer.MAX_VALUE - 1.
        return maxTrades > 0 && maxTrades != Integer.MAX_VALUE;
    }

    /** Whether villagers of the given profession are blacklisted. */
    public boolean isBlacklisted(String profession) {
        // Entries are stored upper case by normalizeBlacklistEntry; null is never blacklisted.
        return profession != null && villagerBlacklist.contains(profession.toUpperCase(Locale.ROOT));
    }

    /** Whether the entity is blacklisted, matching UUIDs and coordinates additionally. */
    public boolean isBlacklisted(String profession, UUID uuid, String dimension, int x, int y, int z) {
        if (isBlacklisted(profession)) {
            return true;
        }
        // Skips building the position strings when nothing is blacklisted.
        if (villagerBlacklist.isEmpty()) {
            return false;
        }
        // UUID entries are stored lower case.
        if (uuid != null && villagerBlacklist.contains(uuid.toString().toLowerCase(Locale.ROOT))) {
            return true;
        }
        // Example: x=10, y=64, z=-20 in "World" matches "10,64,-20" or "world,10,64,-20".
        String position = x + "," + y + "," + z;
        if (villagerBlacklist.contains(position)) {
            return true;
        }
        return dimension != null && villagerBlacklist.contains(dimension.toLowerCase(Locale.ROOT) + "," + position);
    }

    /** Replaces the whole blacklist, skipping invalid entries. */
    public void setBlacklist(Iterable<String> entries) {
        // Cleared first, so a null argument empties the blacklist, and concurrent readers may
        // briefly see a partial set.
        villagerBlacklist.clear();
        if (entries == null) {
            return;
        }
        for (String entry : entries) {
            String normalized = normalizeBlacklistEntry(entry);
            if (normalized != null) {
                villagerBlacklist.add(normalized);
            }
        }
    }

    /** Normalizes a blacklist entry to a profession name, a UUID or coordinates, or null if it is none of those. */
    public static String normalizeBlacklistEntry(String entry) {
        if (entry == null) {
            return null;
        }
        String line = entry.trim();
        if (line.isEmpty()) {
            return null;
        }
        // Checked in this order: UUID, then coordinates, then profession name.
        if (UUID_PATTERN.matcher(line).matches()) {
            return line.toLowerCase(Locale.ROOT);
        }
        // Only spaces are removed: "World, 10, 64, -20" becomes "world,10,64,-20".
        String compact = line.replace(" ", "");
        if (COORDS_PATTERN.matcher(compact).matches()) {
            return compact.toLowerCase(Locale.ROOT);
        }
        String upper = line.toUpperCase(Locale.ROOT);
        // Letters and underscores only: "farmer" gives "FARMER", and "farmer2" is dropped.
        return upper.matches("[A-Z_]+") ? upper : null;
    }

    /**
     * Parses a duration like "30 seconds", "5 minutes", "2h" or "instant" into milliseconds.
     * Returns null for an unparsable value, 0 for no delay at all.
     */
    public static Long parseDuration(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) {
            return null;
        }
        if (t.equals("instant") || t.equals("instantly")) {
            return 0L;
        }
        // Words after the unit are ignored. A bare number counts as minutes, so "5" gives 300000.
        String[] parts = t.split("\\s+");
        String number = parts[0];
        String unit = parts.length > 1 ? parts[1] : "minutes";
        if (parts.length == 1 && number.matches("[0-9.]+[smhd]")) { // e.g. "30s"
            unit = number.substring(number.length() - 1);
            number = number.substring(0, number.length() - 1);
        }
        double value;
        try {
            value = Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return null;
        }
        // Double.parseDouble accepts "NaN" and "Infinity", so both are rejected here along with
        // negatives.
        if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return null;
        }
        double factor;
        // Units match by their first letter only, so "min", "minutes" and "m" all mean minutes.
        if (unit.startsWith("s")) {
            factor = 1000.0;
        } else if (unit.startsWith("m")) {
            factor = 60000.0;
        } else if (unit.startsWith("h")) {
            factor = 3600000.0;
        } else if (unit.startsWith("d")) {
            factor = 86400000.0;
        } else {
            return null;
        }
        // The cast truncates toward zero, so "0.0001 s" gives 0, and saturates at Long.MAX_VALUE
        // for huge values. Example: "1.5 h" gives 5400000.
        return (long) (value * factor);
    }
}
