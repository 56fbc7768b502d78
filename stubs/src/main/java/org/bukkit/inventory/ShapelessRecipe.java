// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Ingredients in any slots, one item a slot. */
public class ShapelessRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public void addIngredient(int count, Material material) {
        for (int i = 0; i < count; i++) {
            ingredients.add(material);
        }
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public boolean matches(ItemStack[] grid) {
        List<Material> left = new ArrayList<>(ingredients);
        for (ItemStack item : grid) {
            if (item != null && !left.remove(item.getType())) {
                return false;
            }
        }
        return left.isEmpty();
    }
}
