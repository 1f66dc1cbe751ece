// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file read with SnakeYAML; a dotted path walks into its sections. */
public class FileConfiguration {
    private final Map<?, ?> root;

    /**
     * Unlike Bukkit's FileConfiguration, which is abstract, this class reads the YAML file itself
     * in its constructor.
     */
    public FileConfiguration(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Map<?, ?> loaded = new Yaml().load(in);
            root = loaded != null ? loaded : Collections.emptyMap();
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
