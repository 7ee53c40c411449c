// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.command;

import java.util.List;

/** A command that senders run as {@code /name args...}. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Runs the command; false means it was used wrongly. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions for the last of {@code args}. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
