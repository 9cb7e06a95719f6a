/*
 * A command sender that drops every message and passes every permission check.
 */
package com.dradazo.xclearlag;

import org.bukkit.command.CommandSender;

public class SilentCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {}

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
