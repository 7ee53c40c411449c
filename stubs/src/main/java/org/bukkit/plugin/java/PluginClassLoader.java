// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a plugin from its jar or classes folder. The plugin's own classes come from that path
 * first; the names in {@code hidden} are not found at all, as on a server that lacks them.
 */
public final class PluginClassLoader extends URLClassLoader {

    private final Set<String> hidden;

    public PluginClassLoader(File path, ClassLoader parent, Collection<String> hidden) throws IOException {
        super(new URL[] {path.toURI().toURL()}, parent);
        this.hidden = new HashSet<>(hidden);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (hidden.contains(name)) {
            throw new ClassNotFoundException(name);
        }
        // Looks in the plugin's own path before the parent; Bukkit's loader asks the parent first,
        // then other plugins' loaders.
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException notOwn) {
                    c = getParent().loadClass(name);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** Reads plugin.yml, creates the main class and gives it plugins/<name>/ as its data folder. */
    public JavaPlugin load(Server server, File pluginsFolder, Logger logger) throws IOException, ReflectiveOperationException {
        URL descriptor = findResource("plugin.yml");
        if (descriptor == null) {
            throw new IOException("The plugin has no plugin.yml");
        }
        Map<?, ?> yml;
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            yml = new Yaml().load(reader);
        }
        // A missing name becomes the text null; Bukkit rejects a plugin.yml without name or main
        // as an invalid description.
        String name = String.valueOf(yml.get("name"));
        Map<?, ?> commands = yml.get("commands") instanceof Map ? (Map<?, ?>) yml.get("commands") : Collections.emptyMap();
        Set<String> commandNames = new HashSet<>();
        for (Object command : commands.keySet()) {
            commandNames.add(String.valueOf(command));
        }
        JavaPlugin plugin = (JavaPlugin) loadClass(String.valueOf(yml.get("main")), true).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name), this, commandNames, logger);
        return plugin;
    }
}
