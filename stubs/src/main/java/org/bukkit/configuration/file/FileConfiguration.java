// Stand-in for Bukkit's FileConfiguration: a YAML file's maps.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected FileConfiguration(Map<?, ?> values) {
        if (values != null) values.forEach((key, value) -> this.values.put(String.valueOf(key), value));
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }

    public Set<String> getKeys(boolean deep) {
        // Ignores deep; Bukkit also lists nested paths when it is true.
        return values.keySet();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new FileConfiguration(map) {} : null;
    }
}
