/*
 * Starts the plugin and holds its shared objects. onEnable sets the static instance, creates the
 * data folder, and loads the config into the one Settings object. It then loads messages for the
 * configured language, builds a trade handler chosen by probing for classes, and registers the
 * listener, the handler's extra listeners and the command. The order matters: messages need
 * config.lang(), and the listener and command need the handler and messages to exist first.
 */
package com.norlarel.plugin;

import com.norlarel.core.Settings;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NorlaRel plugin entry point. Loads config + messages, creates the
 * platform-appropriate {@link TradeHandler}, and registers the interaction
 * listener, extra listeners, and the {@code /norlarel} command.
 */
public final class NorlaRel extends JavaPlugin {

    private static NorlaRel instance;

    /**
     * Created once and handed to PluginConfig. settings() returns this same instance, so the
     * config, handler and command all share one object.
     */
    private final Settings settings = new Settings();
    private PluginConfig config;
    private Messages messages;
    private TradeHandler handler;

    public static NorlaRel getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        config = new PluginConfig(this, settings);
        config.load();

        messages = new Messages(this);
        messages.load(config.lang());

        // Failure here throws IllegalStateException out of onEnable, so nothing below it gets
        // registered.
        handler = createHandler();

        getServer().getPluginManager().registerEvents(new VillagerListener(handler), this);
        handler.registerExtraListeners(this);

        PluginCommand command = getCommand("norlarel");
        // Bukkit returns null when the command is not declared in plugin.yml; the plugin then runs
        // without /norlarel.
        if (command != null) {
            NorlaRelCommand executor = new NorlaRelCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        getLogger().info("Enabled NorlaRel (" + handler.getName() + " trade handler, server "
                + getServer().getBukkitVersion() + ")");
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabled NorlaRel!");
    }

    private TradeHandler createHandler() {
        // The modern handler is used only when all three classes resolve; if any one is missing,
        // the legacy handler is chosen.
        boolean modern = classExists("org.bukkit.persistence.PersistentDataHolder")
                && classExists("org.bukkit.entity.AbstractVillager")
                && classExists("org.bukkit.inventory.MerchantRecipe");
        String name = modern
                ? "com.norlarel.plugin.ModernTradeHandler"
                : "com.norlarel.plugin.LegacyTradeHandler";
        try {
            // The chosen class needs a public constructor taking a NorlaRel. A missing class or
            // constructor, or a failure inside it, becomes an IllegalStateException.
            return (TradeHandler) Class.forName(name)
                    .getConstructor(NorlaRel.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create trade handler " + name, e);
        }
    }

    static boolean classExists(String name) {
        try {
            // Passing false skips static initialisation, so probing has no side effects. A
            // LinkageError also counts as absent.
            Class.forName(name, false, NorlaRel.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public Settings settings() { return settings; }

    public PluginConfig pluginConfig() { return config; }

    public Messages messages() { return messages; }

    public TradeHandler handler() { return handler; }

    /** Reloads the plugin config and the messages. */
    public void reloadAll() {
        // The config loads first because messages.load reads the language it has just loaded.
        config.load();
        messages.load(config.lang());
    }
}
