// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** A player on the server. */
public interface Player extends Entity, CommandSender {
}
