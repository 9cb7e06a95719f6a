// Stand-in for Bukkit's JavaPlugin; its config is plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private final String name = (String) new Yaml().<Map<?, ?>>load(getClass().getResourceAsStream("/plugin.yml")).get("name");
    private final Path configFile = Path.of("plugins", name, "config.yml");
    private FileConfiguration config;

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public FileConfiguration getConfig() {
        // Returns null until reloadConfig has run, while Bukkit loads the config on the first
        // call.
        return config;
    }

    public void reloadConfig() {
        try {
            // Bukkit also attaches the bundled config.yml as defaults; nothing is attached here.
            config = new FileConfiguration(Files.exists(configFile) ? new Yaml().load(Files.readString(configFile)) : null) {};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        try {
            Files.createDirectories(configFile.getParent());
            if (Files.notExists(configFile)) Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
