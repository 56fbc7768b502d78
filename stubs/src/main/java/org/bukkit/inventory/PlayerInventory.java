// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** 36 slots; slot 0 is the main hand. */
public class PlayerInventory {
    private static final int SIZE = 36;
    private ItemStack[] contents = new ItemStack[SIZE];

    public ItemStack getItemInMainHand() {
        return contents[0] != null ? contents[0] : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        contents[0] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        contents = Arrays.copyOf(items, SIZE);
    }

    /** Puts the item in the first empty slot, the main hand first; false when the inventory is full. */
    public boolean addItem(ItemStack item) {
        for (int i = 0; i < SIZE; i++) {
            if (contents[i] == null) {
                contents[i] = item;
                return true;
            }
        }
        return false;
    }

    /** Takes each item's amount from the similar stacks. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < SIZE && left > 0; i++) {
                if (contents[i] != null && contents[i].isSimilar(item)) {
                    int taken = Math.min(left, contents[i].getAmount());
                    contents[i].setAmount(contents[i].getAmount() - taken);
                    left -= taken;
                    if (contents[i].getAmount() == 0) {
                        contents[i] = null;
                    }
                }
            }
        }
    }
}
