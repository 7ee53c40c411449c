// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.command;

/** Whoever runs a command: the console or a player. */
public interface CommandSender {

    boolean hasPermission(String name);

    void sendMessage(String message);
}
