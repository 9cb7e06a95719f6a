// Stand-in for Bukkit's ConfigurationSection.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    Object get(String path);

    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    default boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    default String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    default boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    default int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    default double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    default List<Integer> getIntegerList(String path) {
        // Bukkit also parses numeric strings into integers; here they are dropped.
        return getList(path).stream().filter(Number.class::isInstance).map(value -> ((Number) value).intValue()).toList();
    }

    default List<String> getStringList(String path) {
        // Bukkit keeps only strings and primitive wrappers; here every element becomes text.
        return getList(path).stream().map(String::valueOf).toList();
    }

    private List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : List.of();
    }
}
