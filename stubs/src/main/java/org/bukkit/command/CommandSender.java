package org.bukkit.command;

/**
 * Stand-in for the Paper server API: whoever types a command, a player or the console.
 */
public interface CommandSender {
    void sendMessage(String message);
}
