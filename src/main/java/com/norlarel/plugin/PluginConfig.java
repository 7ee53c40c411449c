package com.norlarel.plugin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norlarel.core.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads and persists {@code config.json} in the plugin's data folder. Unknown keys are
 * ignored and missing keys keep their defaults.
 */
public final class PluginConfig {

    /** Default {@code reloadTime}; also the fallback used when the configured value is invalid. */
    public static final String DEFAULT_RELOAD_TIME = "10 seconds";

    /** Default message locale. */
    public static final String DEFAULT_LANG = "en_US";

    private final NorlaRel plugin;
    private final Settings settings;
    private final File file;

    /**
     * Volatile, so values set through the setters are visible to other threads reading them.
     */
    private volatile String reloadTime = DEFAULT_RELOAD_TIME;
    private volatile String lang = DEFAULT_LANG;

    PluginConfig(NorlaRel plugin, Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
        this.file = new File(plugin.getDataFolder(), "config.json");
    }

    /** Loads the config from disk into {@link Settings}, creating the file with defaults if missing. */
    public void load() {
        JsonObject json = read();

        // Missing or unparseable values mean unlimited trades.
        settings.maxTrades = getInt(json, "maxTrades", Integer.MAX_VALUE);
        // Also sets settings.reloadTimeMillis, falling back to the default on bad input.
        setReloadTime(getString(json, "reloadTime", DEFAULT_RELOAD_TIME));

        List<String> blacklist = new ArrayList<>();
        JsonElement list = json.get("villagerBlacklist");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonPrimitive()) {
                    // Numbers and booleans are kept in their string form. Objects and nested
                    // arrays are skipped.
                    blacklist.add(e.getAsString());
                }
            }
        }
        settings.setBlacklist(blacklist);

        settings.disablePricePenalty = getBoolean(json, "disablePricePenalty", true);
        settings.uninstallMode = getBoolean(json, "uninstallMode", false);
        settings.allowTravellingMerchants = getBoolean(json, "allowTravellingMerchants", true);
        this.lang = getString(json, "lang", DEFAULT_LANG);

        // Rewrites the file so missing keys appear with their defaults
        save();
    }

    /** Writes the current settings to the config file. */
    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("maxTrades", settings.maxTrades);
        json.addProperty("reloadTime", reloadTime);
        JsonArray blacklist = new JsonArray();
        // Sorting a copy gives a stable file order without reordering the settings list.
        List<String> sorted = new ArrayList<>(settings.villagerBlacklist);
        Collections.sort(sorted);
        for (String s : sorted) {
            blacklist.add(new JsonPrimitive(s));
        }
        json.add("villagerBlacklist", blacklist);
        json.addProperty("disablePricePenalty", settings.disablePricePenalty);
        json.addProperty("uninstallMode", settings.uninstallMode);
        json.addProperty("allowTravellingMerchants", settings.allowTravellingMerchants);
        json.addProperty("lang", lang);

        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Without HTML escaping, characters such as '<' and '=' are written as-is instead of
            // as unicode escapes.
            out.write(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json));
            out.write('\n');
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save config.json", e);
        }
    }

    /** The configured {@code reloadTime} as written by the user (defaults to {@value DEFAULT_RELOAD_TIME}). */
    public String reloadTime() {
        return reloadTime;
    }

    /**
     * Validates and applies a {@code reloadTime} value. An invalid value falls back to
     * {@value DEFAULT_RELOAD_TIME} (keeping the current setting if it was already valid).
     *
     * @return true if {@code text} was accepted, false if it was malformed
     */
    public boolean setReloadTime(String text) {
        Long millis = Settings.parseDuration(text);
        if (millis == null) {
            plugin.getLogger().warning("Invalid reloadTime '" + text + "' in config.json; using '"
                    + DEFAULT_RELOAD_TIME + "'. Use e.g. \"30 seconds\", \"5.5 minutes\", \"2 hours\", "
                    + "\"1 day\" or \"instant\".");
            // A previous valid value survives bad input. If the current value is "5 minutes" and
            // the new one is "abc", the value stays "5 minutes".
            if (this.reloadTime == null || Settings.parseDuration(this.reloadTime) == null) {
                this.reloadTime = DEFAULT_RELOAD_TIME;
            }
            settings.reloadTimeMillis = Settings.parseDuration(this.reloadTime);
            return false;
        }
        // Stored trimmed, so the written file has no surrounding spaces.
        this.reloadTime = text.trim();
        settings.reloadTimeMillis = millis;
        return true;
    }

    /** The configured {@code lang}. */
    public String lang() {
        return lang;
    }

    /** Sets {@code lang}, written out by the next {@link #save()}. */
    public void setLang(String lang) {
        this.lang = lang;
    }

    private JsonObject read() {
        if (!file.exists()) {
            return new JsonObject();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement parsed = new JsonParser().parse(in);
            // Valid JSON that is not an object yields defaults without a backup, and load() then
            // overwrites it.
            if (parsed != null && parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (Exception e) {
            // Keep the broken file for inspection and fall back to defaults
            // (load() then rewrites a fresh config.json)
            File broken = new File(file.getParentFile(), "config.broken.json");
            // Any earlier backup is deleted first so the rename can take its place.
            plugin.getLogger().log(Level.SEVERE, "config.json is not valid JSON; it was renamed to "
                    + broken.getName() + " and the defaults are used", e);
            //noinspection ResultOfMethodCallIgnored
            broken.delete();
            //noinspection ResultOfMethodCallIgnored
            file.renameTo(broken);
        }
        return new JsonObject();
    }

    private static int getInt(JsonObject json, String key, int def) {
        try {
            JsonElement e = json.get(key);
            if (e == null || !e.isJsonPrimitive()) {
                return def;
            }
            // getAsString accepts both 5 and "5".
            String s = e.getAsString().trim();
            if (s.equalsIgnoreCase("infinite")) {
                return Integer.MAX_VALUE;
            }
            // Parsed as long and then clamped, so "9999999999" gives 2147483647. Decimals such as
            // "2.5" fail and give the default.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Long.parseLong(s)));
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static boolean getBoolean(JsonObject json, String key, boolean def) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        String s = e.getAsString().trim();
        // Accepts the string "TRUE" as well as the JSON literal true.
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        return def; // Invalid value falls back to the default
    }

    private static String getString(JsonObject json, String key, String def) {
        JsonElement e = json.get(key);
        // Not trimmed here. reloadTime is trimmed later by setReloadTime.
        return (e == null || !e.isJsonPrimitive()) ? def : e.getAsString();
    }
}
