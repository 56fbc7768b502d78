// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit;

public enum Material {
    AIR, IRON_BARS, IRON_INGOT, LEAD, TRIPWIRE_HOOK
}
