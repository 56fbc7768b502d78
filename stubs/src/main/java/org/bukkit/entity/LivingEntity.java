// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    /** The player who dealt the killing blow, or null. */
    Player getKiller();
}
