// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    EntityType getType();

    UUID getUniqueId();
}
