// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml, handed to the executor the plugin sets. */
public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit's executor defaults to the owning plugin, so it never throws here; Bukkit also
        // checks permission first.
        if (executor == null) {
            throw new IllegalStateException("No executor set for /" + getName() + " of " + owner.getName());
        }
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> options = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return options == null ? Collections.<String>emptyList() : options;
    }
}
