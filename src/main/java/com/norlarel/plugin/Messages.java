package com.norlarel.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * All user-facing strings, looked up key by key in three layers:
 *
 * <ol>
 *   <li>{@code messages.yml} in the plugin's data folder;</li>
 *   <li>the bundled file for the configured {@code lang} (e.g. {@code de_DE});</li>
 *   <li>{@code langs/en_US.yml} bundled in the jar (the built-in fallback).</li>
 * </ol>
 *
 * <p>A key missing from one layer falls back to the next. Available languages
 * are listed in {@link #LANGUAGES}.
 *
 * <p>Placeholders are written {@code {name}}. Colours are the usual {@code &}
 * codes (converted to section signs), plus {@code &#RRGGBB} hex colours, which
 * become the {@code §x§R§R…} sequence where hex colours are supported and the
 * nearest classic colour otherwise.
 */
public final class Messages {

    /**
     * Each code must have a matching langs/<code>.yml in the jar; a missing one loads empty and
     * falls through to English.
     */
    public static final List<String> LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            "en_US", "de_DE", "hi_IN", "ru_RU", "tr_TR"));

    /**
     * Exactly six hex digits after &#; anything else is left for the & pass.
     */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final char SECTION = '\u00a7';
    /**
     * Probed once, when the class loads.
     */
    private static final boolean HEX_SUPPORTED = hexSupported();

    private final NorlaRel plugin;
    private YamlConfiguration overrides = new YamlConfiguration();
    private YamlConfiguration language = new YamlConfiguration();
    private YamlConfiguration english = new YamlConfiguration();

    Messages(NorlaRel plugin) {
        this.plugin = plugin;
    }

    /** (Re)loads messages.yml and the bundled files for the given language code. */
    void load(String lang) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            // Copies the bundled default only when no file exists, so edits are kept.
            plugin.saveResource("messages.yml", false);
        }
        overrides = YamlConfiguration.loadConfiguration(file);
        english = bundled("en_US");

        // A null lang means en_US.
        String code = lang == null ? "en_US" : lang.trim();
        // Match case-insensitively and normalise, so "de_de" still finds de_DE.
        for (String known : LANGUAGES) {
            // Replaced by the canonical spelling, e.g. "de_de" becomes "de_DE".
            if (known.equalsIgnoreCase(code)) code = known;
        }
        if (!LANGUAGES.contains(code)) {
            plugin.getLogger().warning("Unknown lang '" + lang + "'; using en_US. Available: " + LANGUAGES);
            code = "en_US";
        }
        language = bundled(code);
    }

    private YamlConfiguration bundled(String code) {
        // A missing resource makes getResource return null; the resulting exception is caught and
        // an empty config is used.
        try (Reader reader = new InputStreamReader(
                plugin.getResource("langs/" + code + ".yml"), StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception ignored) {
            return new YamlConfiguration();
        }
    }

    private String raw(String key) {
        // Missing values fall back down the chain.
        String value = overrides.getString(key);
        if (value == null) value = language.getString(key);
        // The key itself is the last fallback, so missing text shows up as its key.
        if (value == null) value = english.getString(key, key);
        return value;
    }

    /** Returns a colorized message with {@code {name}} placeholders replaced by the given name/value pairs. */
    public String get(String key, String... replacements) {
        String raw = raw(key);
        // Reads name/value pairs; an unpaired trailing name is ignored. Values are substituted
        // before colorizing, so & codes inside them are converted too.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        return colorize(raw);
    }

    public void send(CommandSender sender, String key, String... replacements) {
        // The prefix is colorized on its own and gets no placeholders.
        sender.sendMessage(colorize(raw("prefix")) + get(key, replacements));
    }

    /** Colorizes {@code &} codes and {@code &#RRGGBB} hex for the running server. */
    public static String colorize(String raw) {
        // 1) Expand &#RRGGBB into real hex or the nearest classic colour.
        Matcher m = HEX.matcher(raw);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String hex = m.group(1);
            String replacement;
            if (HEX_SUPPORTED) {
                // E.g. &#FF8800 becomes §x§F§F§8§8§0§0.
                StringBuilder b = new StringBuilder().append(SECTION).append('x');
                for (char c : hex.toCharArray()) b.append(SECTION).append(c);
                replacement = b.toString();
            } else {
                // Left as an & code for the ChatColor pass below to convert.
                replacement = "&" + nearestClassic(hex);
            }
            // Quoted so the replacement is inserted literally, not read as group references.
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);

        // 2) Ordinary &codes.
        return ChatColor.translateAlternateColorCodes('&', out.toString());
    }

    /** Nearest of a set of classic colours for a 6-digit hex (used when hex is unsupported). */
    private static char nearestClassic(String hex) {
        // Squared RGB distance. E.g. FF8800 to FFAA00 is 34² = 1156, and to FF5555 is 51² + 85² =
        // 9826, so FF8800 gives '6'.
        int rgb = Integer.parseInt(hex, 16);
        // {colour, the code char that maps to it}
        int[][] palette = {
                {0x0000AA, '1'}, {0x00AAAA, '3'}, {0x5555FF, '9'}, {0x55FFFF, 'b'},
                {0xFFFFFF, 'f'}, {0xAAAAAA, '7'}, {0x55FF55, 'a'}, {0xFF5555, 'c'},
                {0xFFFF55, 'e'}, {0xFFAA00, '6'}, {0x000000, '0'}, {0x00AA00, '2'}, {0xAA0000, '4'},
                {0xAA00AA, '5'}, {0x555555, '8'}, {0xFF55FF, 'd'}
        };
        int best = 0;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int p = palette[i][0];
            long dr = ((rgb >> 16) & 0xFF) - ((p >> 16) & 0xFF);
            long dg = ((rgb >> 8) & 0xFF) - ((p >> 8) & 0xFF);
            long db = (rgb & 0xFF) - (p & 0xFF);
            long d = dr * dr + dg * dg + db * db;
            // Strict < keeps the earlier palette entry on ties.
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return (char) palette[best][1];
    }

    private static boolean hexSupported() {
        try {
            // Hex is treated as supported only if ChatColor.of(String) exists; any failure means
            // no.
            Class.forName("net.md_5.bungee.api.ChatColor").getMethod("of", String.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
