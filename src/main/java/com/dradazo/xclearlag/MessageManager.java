/*
 * Builds a chat message from a key under messages in the config, with placeholders filled in, &
 * colour codes translated and the prefix in front.
 */
package com.dradazo.xclearlag;

import org.bukkit.ChatColor;

public class MessageManager {
    private final XClearlag plugin;

    public MessageManager(XClearlag plugin) {
        this.plugin = plugin;
    }

    public String get(String key, String... replacements) {
        String msg = plugin.getConfig().getString("messages." + key, "");
        // A missing or empty message gives an empty string with no prefix, and callers skip
        // sending it.
        if (msg.isEmpty()) return "";
        // Arguments come in pairs: ("%task%", "a") replaces %task% with a, and an unpaired last
        // argument is ignored.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return plugin.getConfigManager().getPrefix() + ChatColor.translateAlternateColorCodes('&', msg);
    }
}
