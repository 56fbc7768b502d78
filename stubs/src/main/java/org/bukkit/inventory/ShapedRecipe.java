// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of ingredient keys; a space is an empty slot. The shape may stand anywhere in the grid. */
public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows;

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Bukkit rejects anything but one to three rows of equal length; this stub checks nothing.
     */
    public void shape(String... rows) {
        this.rows = rows;
    }

    public void setIngredient(char key, Material material) {
        ingredients.put(key, material);
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    /**
     * On a server the shape also matches when mirrored left to right; this stub tries only the
     * shape as given.
     */
    @Override
    public boolean matches(ItemStack[] grid) {
        for (int top = 0; top + rows.length <= 3; top++) {
            for (int left = 0; left + rows[0].length() <= 3; left++) {
                if (matchesAt(grid, top, left)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(ItemStack[] grid, int top, int left) {
        for (int slot = 0; slot < 9; slot++) {
            int row = slot / 3 - top;
            int column = slot % 3 - left;
            boolean inShape = row >= 0 && row < rows.length && column >= 0 && column < rows[row].length();
            Material wanted = inShape ? ingredients.get(rows[row].charAt(column)) : null;
            if (wanted != (grid[slot] == null ? null : grid[slot].getType())) {
                return false;
            }
        }
        return true;
    }
}
