// Stand-in for Bukkit's BossBar, made as StandInServer.Bar.
package org.bukkit.boss;

public interface BossBar {
}
