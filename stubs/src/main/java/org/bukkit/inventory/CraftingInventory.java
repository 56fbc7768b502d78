// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.inventory;

/** A 3x3 crafting grid, row by row, and the result it offers. */
public class CraftingInventory {
    private final ItemStack[] matrix;
    private ItemStack result;

    public CraftingInventory(ItemStack[] matrix, ItemStack result) {
        this.matrix = matrix;
        this.result = result;
    }

    public ItemStack[] getMatrix() {
        return matrix;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
