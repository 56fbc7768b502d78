// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** Fired when a crafting grid changes; a listener may clear its result. */
public class PrepareItemCraftEvent extends Event {
    private final CraftingInventory inventory;
    private final InventoryView view;

    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        this.inventory = inventory;
        this.view = view;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public InventoryView getView() {
        return view;
    }
}
