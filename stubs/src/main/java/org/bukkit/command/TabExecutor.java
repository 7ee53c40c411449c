// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.command;

/** Both runs and completes a command. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
