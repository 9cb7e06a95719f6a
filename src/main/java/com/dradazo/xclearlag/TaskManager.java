/*
 * Owns the running ClearTask instances. startAll stops any existing ones, then builds and starts
 * one for each task from loadTasks and keeps it so stopAll can cancel them all.
 */
package com.dradazo.xclearlag;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
    private final XClearlag plugin;
    private final List<ClearTask> tasks = new ArrayList<>();

    public TaskManager(XClearlag plugin) {
        this.plugin = plugin;
    }

    public void startAll() {
        stopAll();
        for (ConfigManager.TaskConfig config : plugin.getConfigManager().loadTasks()) {
            ClearTask task = new ClearTask(plugin, config);
            task.start();
            tasks.add(task);
        }
        plugin.getLogger().info("Started " + tasks.size() + " task(s).");
    }

    public void stopAll() {
        for (ClearTask task : tasks) {
            task.stop();
        }
        tasks.clear();
    }

    public List<ClearTask> getTasks() {
        // Returns the live list, which startAll and stopAll clear and refill.
        return tasks;
    }
}
