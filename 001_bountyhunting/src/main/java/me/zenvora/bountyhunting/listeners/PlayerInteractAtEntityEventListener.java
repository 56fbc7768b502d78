/*
 * Lets a registered bounty hunter restrain another player by right-clicking them while holding a
 * tripwire hook named Handcuffs. Restraining saves and empties the target's inventory, applies
 * blindness, slowness and weakness, and starts a task that lowers their bounty by 10 each second.
 * When the bounty reaches zero, removeRestrainedPlayer releases them and restores their items. The
 * restrained list and the saved inventories are static, so KillEventListener can call
 * isRestrained. A per-instance cooldown map, counted down by a repeating task, limits how often
 * each handcuffing player can act. Restraining a player with no bounty fines the hunter and
 * releases the target after one second.
 */
package me.zenvora.bountyhunting.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerInteractAtEntityEventListener implements Listener {

    /**
     * The cooldown is in seconds, because the countdown task runs every 20 ticks.
     */
    private final static int DEFAULT_COOLDOWN = 15;
    /**
     * Static so that isRestrained and removeRestrainedPlayer work without an instance. Entries are
     * UUIDs, and the add guard keeps each one at most once.
     */
    private static List<UUID> restrainedPlayers = new ArrayList<>();
    /**
     * Holds each restrained player's inventory from the moment it is emptied until
     * removeRestrainedPlayer puts it back.
     */
    private static Map<UUID, ItemStack[]> restrainedInventories = new HashMap<>();
    /**
     * A missing entry means no cooldown, and setCooldown removes entries once they fall below 1.
     */
    private final Map<UUID, Integer> cooldowns = new HashMap<>();

    @EventHandler
    public void handCuffPlayer(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        // Only a right-click on a player with handcuffs starts the 15-second cooldown. During the
        // cooldown the event is ignored and not cancelled.
        int timeLeft = getCooldown(player);
        if (timeLeft == 0) {
            if (!event.getRightClicked().getType().equals(EntityType.PLAYER)) return;
            Player cuffedPlayer = (Player) event.getRightClicked();
            if (player.getInventory().getItemInMainHand().getType().equals(Material.TRIPWIRE_HOOK)) {
                ItemStack handCuffs = player.getInventory().getItemInMainHand();
                if (handCuffs.hasItemMeta()) {
                    if ("§6Handcuffs".equals(handCuffs.getItemMeta().getDisplayName())) {
                        setCooldown(player, DEFAULT_COOLDOWN);
                        // Starts before the hunter and already-restrained checks, so failed
                        // attempts also use up the cooldown. The task first runs after 20 ticks
                        // and then every 20, decrementing each time. Starting from 15, the
                        // fifteenth run reaches 0; setCooldown then drops the entry and the task
                        // cancels.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int timeLeft = getCooldown(player);
                                setCooldown(player, --timeLeft);

                                if (timeLeft == 0) {
                                    cancel();
                                }
                            }
                        }.runTaskTimer(BountyHunting.getPlugin(), 20L, 20L);
                        if (BountyHunting.isBountyHunter(player)) {
                            if (PlayerInteractAtEntityEventListener.isRestrained(cuffedPlayer)) {
                                player.sendMessage("§cThis player is already restrained!");
                                event.setCancelled(true);
                                return;
                            }
                            // The player is marked and their inventory stored before
                            // restrainPlayer reads the bounty to size the effect durations.
                            addRestrainedPlayer(cuffedPlayer);
                            restrainPlayer(cuffedPlayer);
                            player.sendMessage("§aYou have successfully restrained §e" +
                                    cuffedPlayer.getPlayerListName() + "§a!");
                            player.sendMessage("§aUse §e/claimbounty §ato claim their bounty, every second you " +
                                    "wait reduces the reward by §e$10!");
                            // Uses up one handcuff: a single item is removed, while a larger stack
                            // is decremented and written back to the main hand.
                            if (handCuffs.getAmount() == 1) {
                                player.getInventory().removeItem(handCuffs);
                            } else {
                                handCuffs.setAmount(handCuffs.getAmount() - 1);
                                player.getInventory().setItemInMainHand(handCuffs);
                            }
                            // The fine runs once, 20 ticks later. restrainPlayer's timer first
                            // runs at 30 ticks, finds the bounty already at zero, calls
                            // removeRestrainedPlayer again and cancels.
                            if (BountyHunting.getBounty(cuffedPlayer) == 0) {
                                new BukkitRunnable() {
                                    @Override
                                    public void run() {
                                        BountyHunting.getEconomy().withdrawPlayer(player, 500);
                                        BountyHunting.getEconomy().depositPlayer(cuffedPlayer, 250);
                                        player.sendMessage("§cThe player you restrained did not have a bounty," +
                                                " you have been fined §6$500 §cfor this!");
                                        cuffedPlayer.sendMessage("§cYou have been compensated §6$250 §cfor being" +
                                                " incorrectly restrained!");
                                        // The balance is checked after the withdrawal, so a hunter
                                        // left below zero loses hunter status.
                                        if (BountyHunting.getEconomy().getBalance(player) < 0) {
                                            player.sendMessage("§cYou are broke! Please earn some money to become a" +
                                                    " Bounty Hunter again");
                                            BountyHunting.removeBountyHunter(player);
                                        }
                                        removeRestrainedPlayer(cuffedPlayer);
                                        cancel();
                                    }
                                }.runTaskLater(BountyHunting.getPlugin(), 20);
                            }
                        } else {
                            player.sendMessage("§cYou are not a Bounty Hunter, please register as a Bounty Hunter" +
                                    " to use this item!");
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each effect lasts ceil(bounty × 2) + 20 ticks, at amplifier 5. For example, a bounty of 100
     * gives 220 ticks. The timer below reaches zero on its tenth run, at 30 + 9 × 20 = 210 ticks,
     * so the effects last until the release.
     */
    private void restrainPlayer(Player player) {
        player.sendMessage("§cYou have been restrained by a Bounty Hunter!");

        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,
                (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW,
                (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS,
                (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));
        // Each second spent restrained lowers the bounty by $10
        new BukkitRunnable() {
            @Override
            public void run() {
                // The bounty is clamped at zero so it never goes negative, and the player is
                // released on the run where it reaches zero.
                BountyHunting.setBounty(player, Math.max(BountyHunting.getBounty(player) - 10, 0.0));
                if (BountyHunting.getBounty(player) == 0) {
                    removeRestrainedPlayer(player);
                    player.sendMessage("§aYou have been unrestrained due to your bounty now being $0");
                    cancel();
                }
            }
        }.runTaskTimer(BountyHunting.getPlugin(), 30L, 20L);
    }

    /**
     * Calling this again does nothing to the list or the inventory, because each step is guarded.
     * Restoring replaces whatever the player currently holds. Every active potion effect is
     * removed, not just the three that restrainPlayer added.
     */
    public static void removeRestrainedPlayer(Player player) {
        if (restrainedPlayers.contains(player.getUniqueId())) {
            restrainedPlayers.remove(player.getUniqueId());
        }
        if (restrainedInventories.containsKey(player.getUniqueId())) {
            player.getInventory().setContents(restrainedInventories.get(player.getUniqueId()));
            restrainedInventories.remove(player.getUniqueId());
        }
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }

    /**
     * The inventory is saved only when no entry exists, so a repeat call cannot overwrite the
     * stored items with the emptied inventory. Bukkit clears any slot beyond the end of the array,
     * so the empty array leaves the inventory with no items.
     */
    private void addRestrainedPlayer(Player player) {
        if (!restrainedPlayers.contains(player.getUniqueId())) {
            restrainedPlayers.add(player.getUniqueId());
        }
        if (!restrainedInventories.containsKey(player.getUniqueId())) {
            restrainedInventories.put(player.getUniqueId(), player.getInventory().getContents());
            player.getInventory().setContents(new ItemStack[] {});
        }
    }

    public static boolean isRestrained(Player player) {
        return restrainedPlayers.contains(player.getUniqueId());
    }

    /**
     * A time below 1 removes the entry, so getCooldown then reports 0 and the next right-click is
     * handled again.
     */
    private void setCooldown(Player player, int time) {
        if (time < 1) {
            cooldowns.remove(player.getUniqueId());
        } else {
            cooldowns.put(player.getUniqueId(), time);
        }
    }

    private int getCooldown(Player player) {
        return cooldowns.getOrDefault(player.getUniqueId(), 0);
    }
}
