// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returning false shows the sender the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
