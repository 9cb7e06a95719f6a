/*
 * Estimates server ticks per second from a ring buffer that stores one timestamp for each of the
 * last 600 runs.
 */
package com.dradazo.xclearlag;

import org.bukkit.scheduler.BukkitRunnable;

public class TPSMonitor extends BukkitRunnable {
    private final long[] ticks = new long[600];
    private int tickIndex = 0;

    @Override
    public void run() {
        ticks[tickIndex % ticks.length] = System.currentTimeMillis();
        tickIndex++;
    }

    public double getTPS() {
        return getTPS(100); // Default 100 ticks
    }

    public double getTPS(int interval) {
        if (tickIndex <= interval) {
            return 20.0;
        }
        int targetIndex = (tickIndex - 1 - interval + ticks.length) % ticks.length;
        long startTime = ticks[targetIndex];

        long currentTime = ticks[(tickIndex - 1) % ticks.length];

        long elapsed = currentTime - startTime;
        if (elapsed <= 0) return 20.0;

        // Example: 100 runs over 5000 ms give 20.0, and over 6250 ms give 16.0. The interval must
        // stay below 600.
        return (interval * 1000.0) / elapsed;
    }
}
