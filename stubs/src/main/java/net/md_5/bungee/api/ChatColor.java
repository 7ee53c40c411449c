// Stand-in for the BungeeCord chat API (stubs/), not part of the plugin: only the members the plugin calls.
package net.md_5.bungee.api;

import java.util.regex.Pattern;

/** A chat colour; {@link #of(String)} takes any {@code #RRGGBB} colour. */
public final class ChatColor {

    private static final Pattern HEX = Pattern.compile("#[0-9a-fA-F]{6}");

    private final String name;

    private ChatColor(String name) {
        this.name = name;
    }

    public static ChatColor of(String string) {
        if (string == null || !HEX.matcher(string).matches()) {
            throw new IllegalArgumentException("Not a #RRGGBB colour: " + string);
        }
        return new ChatColor(string);
    }

    /**
     * Returns the #RRGGBB text here, whereas BungeeCord returns section-sign x followed by each
     * digit section-signed.
     */
    @Override
    public String toString() {
        return name;
    }
}
