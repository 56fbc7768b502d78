// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();

    /** The name, or null for a player this server has never seen. */
    String getName();

    UUID getUniqueId();
}
