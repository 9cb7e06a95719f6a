/*
 * Starts repeating Bukkit scheduler tasks and cancels them through handles typed as plain Object.
 */
package com.dradazo.xclearlag;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class SchedulerUtils {
    public static Object runTimer(Plugin plugin, Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    /**
     * Takes only a handle returned by runTimer; null or any other object throws.
     */
    public static void cancelTask(Object task) {
        ((BukkitTask) task).cancel();
    }
}
