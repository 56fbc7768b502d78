// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, SLOW, WEAKNESS
}
