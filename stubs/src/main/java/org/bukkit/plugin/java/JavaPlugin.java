// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** Base class of a plugin's main class, set up by {@link PluginClassLoader#load}. */
public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private File dataFolder;
    private PluginClassLoader loader;
    private Logger logger;

    final void init(Server server, String name, File dataFolder, PluginClassLoader loader,
                    Iterable<String> commandNames, Logger logger) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
        for (String command : commandNames) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, this));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /** plugins/<name>/ under the server's folder. */
    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    /** A command declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // Only names under commands in plugin.yml are found, lowercased; Bukkit also looks the
        // name up in the server's command map, with the plugin-name prefix.
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A file bundled in the plugin, or null when there is none. */
    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false); // leaves the plugin jar closed again
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a bundled file into the data folder; an existing file is kept unless {@code replace}. */
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The plugin has no resource " + resourcePath);
            }
            // An existing file is kept silently here; Bukkit logs a warning that it already
            // exists.
            if (out.exists() && !replace) {
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Throws here; Bukkit logs the failure as severe and returns.
            throw new IllegalStateException("Could not save " + resourcePath + " to " + out, e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
