package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the Paper server API: offers completions for the last typed argument.
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
