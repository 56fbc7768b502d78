// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Recipe {
    NamespacedKey getKey();

    ItemStack getResult();

    /** Whether a 3x3 grid, row by row with null for an empty slot, makes this recipe. */
    boolean matches(ItemStack[] grid);
}
