/*
 * Main plugin: enabling writes the default config if it is absent, creates the config, message and
 * task managers, starts a per-tick TPS monitor and then the tasks. startTasks calls the task
 * manager's startAll and replaces the repeating TPS check, which runs cleanup for the tasks named
 * in task-to-run when TPS falls below the threshold. The clear, time and reload subcommands work
 * on the same managers, and replies go through message keys, so an empty message sends nothing.
 */
package com.dradazo.xclearlag;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class XClearlag extends JavaPlugin {
    private final TPSMonitor tpsMonitor = new TPSMonitor();
    private ConfigManager configManager;
    private MessageManager messageManager;
    private TaskManager taskManager;
    private Object tpsCheck;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        taskManager = new TaskManager(this);
        tpsMonitor.runTaskTimer(this, 1L, 1L);
        startTasks();
    }

    @Override
    public void onDisable() {
        taskManager.stopAll();
        if (tpsCheck != null) SchedulerUtils.cancelTask(tpsCheck);
    }

    private void startTasks() {
        taskManager.startAll();
        // Cancelling before replacing stops a reload from leaving two checks running, and nulling
        // the handle leaves onDisable nothing to cancel when the check is disabled.
        if (tpsCheck != null) SchedulerUtils.cancelTask(tpsCheck);
        tpsCheck = null;
        if (!configManager.isTpsCheckEnabled()) return;
        // The interval counts seconds of 20 ticks, so interval 5 gives 100 ticks for both the
        // delay and the period.
        long period = configManager.getTpsCheckInterval() * 20L;
        tpsCheck = SchedulerUtils.runTimer(this, () -> {
            if (tpsMonitor.getTPS() >= configManager.getTpsThreshold()) return;
            for (ClearTask task : taskManager.getTasks()) {
                if (configManager.getTpsTaskToRun().contains(task.getName())) task.executeCleanup(null);
            }
        }, period, period);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (args.length > 0 ? args[0].toLowerCase() : "") {
            case "clear" -> {
                boolean found = false;
                for (ClearTask task : taskManager.getTasks()) {
                    // With no name every task runs; with a name, each task whose name matches
                    // ignoring case runs.
                    if (args.length > 1 && !task.getName().equalsIgnoreCase(args[1])) continue;
                    task.executeCleanup(sender);
                    found = true;
                }
                // A reply comes only from a named clear that matched no task.
                if (!found && args.length > 1) send(sender, "task-not-found", "%task%", args[1]);
            }
            case "time" -> taskManager.getTasks().forEach(task -> send(sender, "time", "%task%", task.getName(), "%time%", String.valueOf(task.getSecondsLeft())));
            case "reload" -> {
                configManager.load();
                // Must follow load, so the tasks and the TPS check start from the new settings.
                startTasks();
                send(sender, "reloaded");
            }
            default -> send(sender, "usage");
        }
        return true;
    }

    private void send(CommandSender sender, String key, String... replacements) {
        String msg = messageManager.get(key, replacements);
        if (!msg.isEmpty()) sender.sendMessage(msg);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }
}
