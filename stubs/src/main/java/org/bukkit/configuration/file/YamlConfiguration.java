// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Top-level keys of a YAML document, parsed by SnakeYAML. */
public class YamlConfiguration {

    private Map<?, ?> values = Collections.emptyMap();

    /** Reads a UTF-8 file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    /** Reads a document; one that is not valid YAML gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object root = new Yaml().load(reader);
            if (root instanceof Map) {
                config.values = (Map<?, ?>) root;
            }
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration: " + e);
        }
        return config;
    }

    /** The value under {@code path} as text, or null when there is no plain value there. */
    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        // Bukkit follows dotted paths into sections and returns the toString of any non-null
        // value, lists included. Here only top-level keys are read, and lists or maps give def.
        return value == null || value instanceof Map || value instanceof Iterable ? def : value.toString();
    }
}
