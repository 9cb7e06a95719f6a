/*
 * Reads the plugin's config. load reloads the file and caches the chat prefix with colors applied,
 * and loadTasks turns each enabled entry under tasks into a TaskConfig. The TPS and boss bar
 * getters read the live config, with defaults, on every call.
 */
package com.dradazo.xclearlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class ConfigManager {
    private final XClearlag plugin;
    private String prefix;

    public ConfigManager(XClearlag plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Reloads first so the cached prefix and every later getter see the file's current contents.
     */
    public void load() {
        plugin.reloadConfig();
        prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix", "&8[&bX-ClearLag&8] &7"));
    }

    public String getPrefix() {
        return prefix;
    }

    // --- Tasks ---
    public List<TaskConfig> loadTasks() {
        List<TaskConfig> list = new ArrayList<>();
        ConfigurationSection tasksSection = plugin.getConfig().getConfigurationSection("tasks");
        if (tasksSection == null) return list;

        for (String key : tasksSection.getKeys(false)) {
            ConfigurationSection sec = tasksSection.getConfigurationSection(key);
            if (sec == null) continue;
            if (!sec.getBoolean("enabled", true)) continue;

            TaskConfig tc = new TaskConfig();
            tc.name = key;
            // Defaults when keys are absent: a 300-second interval, drops removed, named and
            // leashed entities protected, not silent and no player minimum.
            tc.interval = sec.getInt("interval", 300);
            tc.countdown = sec.getIntegerList("countdown");
            tc.removeDrops = sec.getBoolean("remove-drops", true);
            tc.protectNamed = sec.getBoolean("protect-named", true);
            tc.protectLeashed = sec.getBoolean("protect-leashed", true);
            // Stored as sets so shouldRemove can test type names directly.
            tc.entitiesToRemove = new HashSet<>(sec.getStringList("entities"));
            tc.protectedEntities = new HashSet<>(sec.getStringList("protected-entities"));
            tc.commands = sec.getStringList("commands");
            tc.silent = sec.getBoolean("silent", false);
            tc.countdownCommands = new HashMap<>();

            if (sec.isConfigurationSection("countdown-commands")) {
                ConfigurationSection cmdSec = sec.getConfigurationSection("countdown-commands");
                // Keys must be whole seconds, e.g. "10" maps to second 10; a key like "ten" is
                // logged and skipped, and keys with empty command lists are dropped.
                for (String keyCmd : cmdSec.getKeys(false)) {
                    try {
                        int second = Integer.parseInt(keyCmd);
                        List<String> cmds = cmdSec.getStringList(keyCmd);
                        if (!cmds.isEmpty()) tc.countdownCommands.put(second, cmds);
                    } catch (NumberFormatException ignored) {
                        plugin.getLogger().warning("Invalid countdown second '" + keyCmd + "' in task '" + key + "'");
                    }
                }
            }

            tc.minPlayers = sec.getInt("min-players", 0);
            list.add(tc);
        }
        return list;
    }

    // --- TPS ---
    public boolean isTpsCheckEnabled() {
        return plugin.getConfig().getBoolean("tps-check.enabled", false);
    }

    public double getTpsThreshold() {
        return plugin.getConfig().getDouble("tps-check.threshold", 16.0);
    }

    public int getTpsCheckInterval() {
        return plugin.getConfig().getInt("tps-check.interval", 60);
    }

    public List<String> getTpsTaskToRun() {
        List<String> tasks = plugin.getConfig().getStringList("tps-check.task-to-run");
        // With no list configured, the single task name clearlag is used.
        if (tasks.isEmpty()) return Collections.singletonList("clearlag");
        return tasks;
    }

    // --- BossBar ---
    public boolean isBossBarEnabled() {
        return plugin.getConfig().getBoolean("bossbar.enabled", false);
    }

    /**
     * Passed to valueOf on the boss bar enums, so it must be an exact constant name.
     */
    public String getBossBarColor() {
        return plugin.getConfig().getString("bossbar.color", "RED");
    }

    public String getBossBarStyle() {
        return plugin.getConfig().getString("bossbar.style", "SOLID");
    }

    public String getBossBarTitle() {
        return plugin.getConfig().getString("bossbar.title", "&c&lCleaning in %time%s");
    }


    /**
     * Plain mutable holder that loadTasks fills and ClearTask reads; none of its values are
     * validated.
     */
    public static class TaskConfig {
        public String name;
        public int interval;
        public int minPlayers;
        public List<Integer> countdown;
        public boolean removeDrops;
        public boolean protectNamed;
        public boolean protectLeashed;
        public Set<String> entitiesToRemove;
        public Set<String> protectedEntities;
        public List<String> commands;
        public boolean silent;
        public Map<Integer, List<String>> countdownCommands;
    }
}
