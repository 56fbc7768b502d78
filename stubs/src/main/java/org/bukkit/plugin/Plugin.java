// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    String getName();

    boolean isEnabled();
}
