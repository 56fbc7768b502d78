/*
 * Checks custom cuff items as the crafting grid updates, and clears the result when the crafter
 * may not have it. Handcuffs are a tripwire hook named "§6Handcuffs", and single cuffs are a lead
 * named "§eSingle cuff". The crafter's UUID is looked up in the set from
 * BountyHunting.getBountyHunters(). Handcuffs also need every lead in the grid to be a named
 * single cuff. A result can only be a hook or a lead, so at most one of the two checks applies to
 * an event.
 */
package me.zenvora.bountyhunting.listeners;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Only registered bounty hunters get a result for handcuffs or single cuffs.
 */
public class PrepareItemCraftEventListener implements Listener {

    @EventHandler
    public void onCuffsCraft(PrepareItemCraftEvent event) {
        CraftingInventory craftingInventory = event.getInventory();
        HumanEntity craftingEntity = event.getView().getPlayer();
        if (craftingEntity instanceof Player) {
            // The online Player is fetched again by UUID, and that UUID is the key checked against
            // the bounty-hunter set.
            Player craftingPlayer = Bukkit.getPlayer(craftingEntity.getUniqueId());
            ItemStack craftingResult = craftingInventory.getResult();
            if (craftingResult != null && craftingResult.getType().equals(Material.TRIPWIRE_HOOK) &&
                    craftingResult.hasItemMeta()) {
                // A NullPointerException here is swallowed, and the crafting result stays as it
                // was.
                try {
                    // The name must match exactly, color code included, so a hook with any other
                    // display name is left alone.
                    if (craftingInventory.getResult().getItemMeta().getDisplayName().equals("§6Handcuffs")) {
                        if (!BountyHunting.getBountyHunters().contains(craftingPlayer.getUniqueId())) {
                            nonBountyHunterWarning(craftingPlayer);
                            // With a null result there is nothing to take out, and the return
                            // skips the ingredient scan.
                            craftingInventory.setResult(null);
                            return;
                        }
                        // Every lead in the grid must carry meta named "§eSingle cuff". A plain or
                        // differently named lead clears the result.
                        for (ItemStack itemStack : craftingInventory.getMatrix()) {
                            // Empty slots and non-lead items are skipped, so a grid with no leads
                            // at all keeps its handcuff result.
                            if (itemStack != null && itemStack.getType() == Material.LEAD) {
                                if (!itemStack.hasItemMeta()) {
                                    craftingInventory.setResult(null);
                                    return;
                                } else if (!"§eSingle cuff".equals(itemStack.getItemMeta().getDisplayName())) {
                                    craftingInventory.setResult(null);
                                    return;
                                }
                            }
                        }
                    }
                } catch (NullPointerException ignore) { }
            }
            // A single cuff result only needs the crafter to be a bounty hunter. No check is made
            // on the ingredients.
            if (craftingResult != null && craftingResult.getType().equals(Material.LEAD) &&
                    craftingResult.hasItemMeta()) {
                try {
                    // This if has no braces, so its body is only the membership check below.
                    if (craftingInventory.getResult().getItemMeta().getDisplayName().equals("§eSingle cuff"))
                        if (!BountyHunting.getBountyHunters().contains(craftingPlayer.getUniqueId())) {
                            nonBountyHunterWarning(craftingPlayer);
                            craftingInventory.setResult(null);
                        }
                } catch (NullPointerException ignore) { }
            }
        }
    }

    /**
     * Both lines go to the crafter, and the same handcuff wording is sent when a single cuff is
     * refused.
     */
    private void nonBountyHunterWarning(Player craftingPlayer) {
        craftingPlayer.sendMessage("§cI'm sorry, but you cannot craft handcuffs if you're not a Bounty Hunter");
        craftingPlayer.sendMessage("§cTo register as a Bounty Hunter, please use §6/registerbh§c!");
    }
}
