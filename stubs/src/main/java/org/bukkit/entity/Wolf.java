// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.entity;

public interface Wolf extends Tameable {
}
