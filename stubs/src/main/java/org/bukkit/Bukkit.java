// Stand-in for Bukkit's static API, served by StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.current.players;
    }

    public static List<World> getWorlds() {
        return List.of(StandInServer.current.world);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.current.dispatch(sender, commandLine);
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.current;
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Color, style and flags are ignored here, unlike Bukkit, whose bar shows them.
        return new StandInServer.Bar(title);
    }
}
