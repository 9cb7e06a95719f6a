/*
 * Runs one configured clear-lag task. A repeating timer counts down to a wall-clock deadline,
 * announces countdown marks, runs countdown commands and shows a reflective boss bar in the last
 * minute; at zero it removes matching entities in every world. nextClearTime and lastSecondsLeft
 * are the shared timer state, and every branch resets them together. executeCleanup can also be
 * called directly with a sender for a manual clear.
 */
package com.dradazo.xclearlag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ClearTask {
    private final XClearlag plugin;
    private final ConfigManager.TaskConfig config;
    /**
     * Sorted descending so that when one run crosses several marks, e.g. 60 and 30, the higher
     * mark is announced first; it is a copy, so the config's list keeps its order.
     */
    private final List<Integer> sortedCountdown;
    private Object timerTask; // Uses Scheduler handle
    private long nextClearTime;
    /**
     * Seconds left at the previous timer run; marks fire only when they fall between this value
     * and the current one, so a late run still fires each mark once.
     */
    private int lastSecondsLeft;
    private Object bossBar; // Reflection used
    /**
     * Set to false for good once the class check fails or any reflective call throws;
     * bossBarChecked makes the class lookup happen only once.
     */
    private boolean bossBarEnabled = false;
    private boolean bossBarChecked = false;

    public ClearTask(XClearlag plugin, ConfigManager.TaskConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.sortedCountdown = new ArrayList<>(config.countdown);
        this.sortedCountdown.sort(Collections.reverseOrder());
    }

    public void start() {
        // The deadline is absolute, so late timer runs do not stretch the interval.
        nextClearTime = System.currentTimeMillis() + (config.interval * 1000L);
        lastSecondsLeft = config.interval;

        timerTask = SchedulerUtils.runTimer(plugin, () -> {
            long diff = nextClearTime - System.currentTimeMillis();
            // Truncating division: 30999 ms left gives 30.
            int currentSecondsLeft = (int) (diff / 1000L);

            // Below the player minimum the cycle restarts instead of pausing, so a clear needs a
            // full interval with enough players online.
            if (Bukkit.getOnlinePlayers().size() < config.minPlayers) {
                nextClearTime = System.currentTimeMillis() + (config.interval * 1000L);
                lastSecondsLeft = config.interval;
                return;
            }

            if (diff <= 0) {
                // The bar goes first, then an automatic clear (null sender means broadcast), then
                // a fresh interval; the return skips this run's countdown checks.
                cleanupBossBar();
                executeCleanup(null);
                nextClearTime = System.currentTimeMillis() + (config.interval * 1000L);
                lastSecondsLeft = config.interval;
                return;
            }

            if (currentSecondsLeft <= 60) {
                updateBossBar(currentSecondsLeft);
            } else {
                cleanupBossBar();
            }

            for (int tick : sortedCountdown) {
                // Example: with last 31 and current 30, mark 30 fires; on the next run last is 30,
                // so 30 > 30 fails and the mark does not repeat.
                if (lastSecondsLeft > tick && currentSecondsLeft <= tick && !config.silent) {
                    String msg = plugin.getMessageManager().get("countdown", "%time%", String.valueOf(tick), "%task%", config.name);
                    if (!msg.isEmpty()) {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.hasPermission("xclearlag.notify")) {
                                p.sendMessage(msg);
                            }
                        }
                    }
                }
            }

            // Uses the same crossing test but only with someone online; a failing command is
            // logged and the rest still run.
            if (config.countdownCommands != null && !Bukkit.getOnlinePlayers().isEmpty()) {
                for (Integer cmdTime : config.countdownCommands.keySet()) {
                    if (lastSecondsLeft > cmdTime && currentSecondsLeft <= cmdTime) {
                        List<String> cmds = config.countdownCommands.get(cmdTime);
                        for (String cmd : cmds) {
                            try {
                                Bukkit.dispatchCommand(new SilentCommandSender(), cmd);
                            } catch (Exception e) {
                                plugin.getLogger().severe("Error executing command '" + cmd + "' in task '" + config.name + "': " + e.getMessage());
                            }
                        }
                    }
                }
            }

            // Must stay last so every test above compares against the previous run.
            lastSecondsLeft = currentSecondsLeft;
        }, 20L, 20L);
    }

    public void stop() {
        if (timerTask != null) {
            SchedulerUtils.cancelTask(timerTask);
            timerTask = null;
        }
        cleanupBossBar();
    }

    /**
     * Removes each entity that shouldRemove accepts, runs the task's commands, then reports the
     * count it returns. A given sender alone gets the message, even when the task is silent; with
     * null, notify-permission players get it unless silent. An empty message sends nothing.
     */
    public int executeCleanup(CommandSender sender) {
        int removed = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (shouldRemove(entity)) {
                    entity.remove();
                    removed++;
                }
            }
        }

        for (String cmd : config.commands) {
            Bukkit.dispatchCommand(new SilentCommandSender(), cmd);
        }

        String msg;
        if (removed > 0) {
            msg = plugin.getMessageManager().get("cleared", "%count%", String.valueOf(removed), "%task%", config.name);
        } else {
            msg = plugin.getMessageManager().get("cleared-none", "%task%", config.name);
        }

        if (!msg.isEmpty()) {
            if (sender != null) {
                sender.sendMessage(msg);
            } else {
                if (!config.silent) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.hasPermission("xclearlag.notify")) {
                            p.sendMessage(msg);
                        }
                    }
                }
            }
        }

        return removed;
    }

    /**
     * Protections are checked before removal rules, so players, protected types, and named or
     * leashed entities (when enabled) survive even if their type is listed. Type names must match
     * EntityType constant names exactly.
     */
    private boolean shouldRemove(Entity entity) {
        if (entity instanceof Player) return false;

        EntityType type = entity.getType();
        String typeName = type.name();

        if (config.protectedEntities.contains(typeName)) return false;

        if (config.protectNamed && entity.getCustomName() != null) return false;

        if (config.protectLeashed && entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            if (living.isLeashed()) return false;
        }

        if (config.entitiesToRemove.contains(typeName)) return true;

        // Drops go when removeDrops is set even if their type is not listed.
        if (config.removeDrops && entity instanceof Item) return true;

        return false;
    }

    public String getName() {
        return config.name;
    }

    /**
     * Can read zero or below between the deadline passing and the next run resetting it.
     */
    public int getSecondsLeft() {
        long diff = nextClearTime - System.currentTimeMillis();
        return (int) (diff / 1000L);
    }

    // --- BossBar Logic using Reflection ---

    private void cleanupBossBar() {
        // Errors are swallowed and the reference is cleared anyway, so the next update builds a
        // new bar.
        if (bossBar != null) {
            try {
                // bossBar.removeAll()
                bossBar.getClass().getMethod("removeAll").invoke(bossBar);
                // bossBar.setVisible(false)
                bossBar.getClass().getMethod("setVisible", boolean.class).invoke(bossBar, false);
            } catch (Exception ignored) {}
            bossBar = null;
        }
    }

    private void updateBossBar(int secondsLeft) {
        if (!plugin.getConfigManager().isBossBarEnabled()) return;

        if (!bossBarChecked) {
            try {
                Class.forName("org.bukkit.boss.BossBar");
                bossBarEnabled = true;
            } catch (ClassNotFoundException e) {
                bossBarEnabled = false;
            }
            bossBarChecked = true;
        }

        if (!bossBarEnabled) return;

        try {
            // The bar is built on the first update of the last minute; color and style must be
            // exact BarColor and BarStyle names, or valueOf throws and the bar is disabled.
            if (bossBar == null) {
                // Initialize resources
                String colorStr = plugin.getConfigManager().getBossBarColor();
                String styleStr = plugin.getConfigManager().getBossBarStyle();

                Class<?> barColorClass = Class.forName("org.bukkit.boss.BarColor");
                Class<?> barStyleClass = Class.forName("org.bukkit.boss.BarStyle");

                Object color = barColorClass.getMethod("valueOf", String.class).invoke(null, colorStr);
                Object style = barStyleClass.getMethod("valueOf", String.class).invoke(null, styleStr);

                // Bukkit.createBossBar(title, color, style)
                Object flags = java.lang.reflect.Array.newInstance(Class.forName("org.bukkit.boss.BarFlag"), 0);
                bossBar = Bukkit.class.getMethod("createBossBar", String.class, barColorClass, barStyleClass, flags.getClass())
                        .invoke(null, "", color, style, flags);

                // bossBar.setVisible(true)
                bossBar.getClass().getMethod("setVisible", boolean.class).invoke(bossBar, true);
            }

            // Update Title
            String title = plugin.getConfigManager().getBossBarTitle().replace("%time%", String.valueOf(secondsLeft));
            bossBar.getClass().getMethod("setTitle", String.class).invoke(bossBar, ChatColor.translateAlternateColorCodes('&', title));

            // Update Progress
            double progress = (double) secondsLeft / config.interval;
            bossBar.getClass().getMethod("setProgress", double.class).invoke(bossBar, Math.max(0.0, Math.min(1.0, progress)));

            // Add Players
            Collection<? extends Player> players = Bukkit.getOnlinePlayers();
            Method addPlayer = bossBar.getClass().getMethod("addPlayer", Player.class);
            for (Player p : players) {
                addPlayer.invoke(bossBar, p);
            }

        } catch (Exception e) {
            bossBarEnabled = false; // Disable on error
        }
    }
}
