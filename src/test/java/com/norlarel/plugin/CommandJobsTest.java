/*
 * Starts the plugin on a fresh ConsoleServer in a temporary folder for each test and drives
 * /norlarel by console lines, some run as a player or as tab completion. The checks read both the
 * printed text and plugins/NorlaRel/config.json on disk, so they show what the plugin saved and
 * not only what it answered. A maxTrades of Integer.MAX_VALUE is the default, so it shows that a
 * change was refused or a default restored.
 */
package com.norlarel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /norlarel jobs, run as console lines on the stand-in server. */
class CommandJobsTest {

    @TempDir
    File folder;

    @Test
    void startWritesFilesAndStopIsLogged() throws Exception {
        Console console = new Console(folder, false);
        // run() with no lines returns the log printed by the start.
        assertTrue(console.run().contains("Enabled NorlaRel (modern trade handler"));
        assertTrue(new File(console.data, "config.json").isFile());
        assertTrue(new File(console.data, "messages.yml").isFile());
        assertTrue(console.stop().contains("Disabled NorlaRel!"));
    }

    @Test
    void configOptionsAreSavedAndWrongValuesRejected() throws Exception {
        Console console = new Console(folder, false);
        console.run();
        String out = console.run("/norlarel config maxTrades 5", "/norlarel config reloadTime 2 seconds",
                "/norlarel config disablePricePenalty false", "/norlarel config allowTravellingMerchants FALSE",
                "/norlarel config uninstallMode true", "/norlarel config villagerBlacklist add farmer",
                "/norlarel config villagerBlacklist add World, 1, 64, -2", "/norlarel config villagerBlacklist remove farmer",
                "/norlarel config lang ru_ru");
        // Splitting with limit -1 keeps the trailing empty piece, so the piece count minus one is
        // the number of matches. Only eight of the nine commands answer in English, because the
        // last one, lang ru_ru, already answers in Russian.
        assertEquals(8, out.split("Config saved\\.", -1).length - 1, out);
        assertTrue(out.endsWith("Настройки сохранены.\n"), out);
        JsonObject json = console.config();
        assertEquals(5, json.get("maxTrades").getAsInt());
        assertEquals("2 seconds", json.get("reloadTime").getAsString());
        assertFalse(json.get("disablePricePenalty").getAsBoolean());
        assertFalse(json.get("allowTravellingMerchants").getAsBoolean());
        assertTrue(json.get("uninstallMode").getAsBoolean());
        // farmer was added and then removed again. The coordinate entry, typed with spaces, was
        // stored lowercased and without them.
        assertEquals("[\"world,1,64,-2\"]", json.get("villagerBlacklist").toString());
        assertEquals("ru_RU", json.get("lang").getAsString());

        console.run("/norlarel config lang en_US");
        // The invalid-argument text quotes the last word typed. For "maxTrades many" that is
        // "many"; for the duplicate add it is the coordinates; for removing the absent farmer it
        // is "farmer"; for the unknown option it is "colour" itself.
        for (String wrong : new String[] {"maxTrades 0", "maxTrades many", "reloadTime soon", "uninstallMode yes",
                "villagerBlacklist add world,1,64,-2", "villagerBlacklist remove farmer", "lang xx_XX", "colour"}) {
            out = console.run("/norlarel config " + wrong);
            assertTrue(out.contains("Invalid argument: \u00a77" + wrong.substring(wrong.lastIndexOf(' ') + 1)), out);
            assertTrue(out.contains("Usage: \u00a77/norlarel config "), out);
        }
        // Rejected commands leave the saved value as it was.
        assertEquals(5, console.config().get("maxTrades").getAsInt());
        out = console.run("/norlarel config maxTrades infinite", "/norlarel config villagerBlacklist list");
        // infinite is stored as Integer.MAX_VALUE, 2147483647.
        assertEquals(Integer.MAX_VALUE, console.config().get("maxTrades").getAsInt());
        assertTrue(out.contains("Villager blacklist: \u00a7fworld,1,64,-2"), out);
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        Console console = new Console(folder, false);
        console.run();
        // Written while the server runs, so only the reload can pick it up. The lowercase entry is
        // then listed as LIBRARIAN.
        Console.write(folder, "config.json", "{\"villagerBlacklist\": [\"librarian\"], \"maxTrades\": 9}");
        String out = console.run("/norlarel reload", "/norlarel config villagerBlacklist list");
        assertTrue(out.contains("Reloading the config and messages...") && out.contains("Reloaded."), out);
        assertTrue(out.contains("Villager blacklist: \u00a7fLIBRARIAN"), out);
        assertEquals(9, console.config().get("maxTrades").getAsInt());
    }

    @Test
    void permissionsAndUsage() throws Exception {
        Console console = new Console(folder, false);
        console.run();
        // A player line runs as a player without permission. The reply is printed after that
        // player's bracketed name and carries the plugin's coloured prefix.
        assertEquals("[Steve] \u00a78[\u00a76NorlaRel\u00a78] \u00a7r\u00a7cYou do not have permission to do that.\n",
                console.run("player /norlarel reload"));
        assertTrue(console.run("player /norlarel config maxTrades 5").contains("[Steve]"));
        assertEquals(Integer.MAX_VALUE, console.config().get("maxTrades").getAsInt());
        assertTrue(console.run("/norlarel").contains("Usage: \u00a77/norlarel <config|reload>"));
    }

    @Test
    void tabCompletesOptionsAndBrokenConfigIsKept() throws Exception {
        // Written before the start, so the plugin's first load meets truncated JSON.
        Console.write(folder, "config.json", "{ \"maxTrades\": 5,");
        Console console = new Console(folder, false);
        assertTrue(console.run().contains("config.json is not valid JSON"));
        // The broken text is kept in config.broken.json, while config.json holds the defaults
        // again.
        assertEquals("{ \"maxTrades\": 5,", console.read("config.broken.json"));
        assertEquals(Integer.MAX_VALUE, console.config().get("maxTrades").getAsInt());
        // The trailing space asks for completions of an empty next argument, and the results print
        // joined by commas.
        assertEquals("maxTrades, reloadTime, disablePricePenalty, allowTravellingMerchants, uninstallMode, "
                + "villagerBlacklist, lang\n", console.run("tab /norlarel config "));
        assertEquals("true, false\n", console.run("tab /norlarel config uninstallMode "));
    }

    @Test
    void languagesOverridesAndHexColours() throws Exception {
        Console console = new Console(folder, false);
        console.run();
        String[][] expected = {{"de_DE", "Neu geladen."}, {"hi_IN", "फिर से लोड हो गया।"},
                {"ru_RU", "Перезагружено."}, {"tr_TR", "Yeniden yüklendi."}, {"en_US", "Reloaded."}};
        for (String[] language : expected) {
            console.run("/norlarel config lang " + language[0]);
            String out = console.run("/norlarel reload");
            assertTrue(out.contains(language[1]), out);
        }
        // messages.yml is read again on reload. The &#FF8800 form becomes a section sign and x,
        // followed by each hex digit behind a section sign, with case kept.
        Console.write(folder, "messages.yml", console.read("messages.yml") + "\nreloaded: \"&#FF8800Done\"\n");
        assertTrue(console.run("/norlarel reload").contains("\u00a7x\u00a7F\u00a7F\u00a78\u00a78\u00a70\u00a70Done"));
    }

    @Test
    void configValuesAreReadLeniently() throws Exception {
        // Values of the wrong type or range are coerced or replaced. "9999999999" exceeds int and
        // becomes Integer.MAX_VALUE. "soon" is logged and falls back to 10 seconds. "FALSE" and
        // "maybe" read as false. The number, the object and the two-part "1,2" leave the
        // blacklist, and "de_de" selects German.
        Console.write(folder, "config.json", "{\"maxTrades\": \"9999999999\", \"reloadTime\": \"soon\","
                + " \"disablePricePenalty\": \"FALSE\", \"uninstallMode\": \"maybe\","
                + " \"villagerBlacklist\": [\"farmer\", 5, {\"x\": 1}, \"1,2\"], \"lang\": \"de_de\"}");
        Console console = new Console(folder, false);
        assertTrue(console.run().contains("Invalid reloadTime 'soon'"));
        // config.json now holds the corrected values, so loading wrote them back.
        JsonObject json = console.config();
        assertEquals(Integer.MAX_VALUE, json.get("maxTrades").getAsInt());
        assertEquals("10 seconds", json.get("reloadTime").getAsString());
        assertFalse(json.get("disablePricePenalty").getAsBoolean());
        assertFalse(json.get("uninstallMode").getAsBoolean());
        assertEquals("[\"FARMER\"]", json.get("villagerBlacklist").toString());
        assertTrue(console.run("/norlarel reload").contains("Neu geladen."));
    }
}
