// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit;

/** Chat colour codes. */
public final class ChatColor {

    /** The character that starts a colour code in chat. */
    public static final char COLOR_CHAR = '\u00a7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {}

    /** Replaces {@code altColorChar} with the section sign wherever it is followed by a colour code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Null text throws NullPointerException here, whereas Bukkit rejects it first with
        // IllegalArgumentException.
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
