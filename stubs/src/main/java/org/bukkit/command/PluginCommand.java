// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command of a plug-in's plugin.yml. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(Plugin plugin, String usage) {
        this.plugin = plugin;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Bukkit throws a CommandException for a disabled plug-in or a failing executor; this stub
     * messages or prints instead.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
            return;
        }
        try {
            if (!executor.onCommand(sender, this, label, args)) {
                for (String line : usage.replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
