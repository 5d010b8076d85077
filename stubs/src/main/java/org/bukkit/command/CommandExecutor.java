package org.bukkit.command;

/**
 * Stand-in for the Paper server API: runs a typed command.
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
