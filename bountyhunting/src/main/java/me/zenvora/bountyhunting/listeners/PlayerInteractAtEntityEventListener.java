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

/**
 * Tracks handcuffed players. The restrained list and the stored inventories are static, so other
 * classes can check and release players. Cooldowns belong to this listener instance.
 */
public class PlayerInteractAtEntityEventListener implements Listener {

    // List with the players that are restrained
    private static List<UUID> restrainedPlayers = new ArrayList<>();
    // Map with the inventories of restrained players
    private static Map<UUID, ItemStack[]> restrainedInventories = new HashMap<>();
    // Map with the hand cuff cooldown for each player
    private final Map<UUID, Integer> cooldowns = new HashMap<>();
    // default hand cuff cooldown
    private static final int DEFAULT_COOLDOWN = 15;

    /**
     * This handles the cuffing logic
     * @param event the PlayerInteractAtEntityEvent
     */
    @EventHandler
    public void handCuffPlayer(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        // Return if the player that was right clicked was not a player
        if (!event.getRightClicked().getType().equals(EntityType.PLAYER)) {
            return;
        }
        Player cuffedPlayer = (Player) event.getRightClicked();

        // Check if the player is using Hand Cuffs
        if (player.getInventory().getItemInMainHand().getType().equals(Material.TRIPWIRE_HOOK)) {
            // Handcuffs are a tripwire hook whose display name matches exactly, colour code
            // included.
            ItemStack handCuffs = player.getInventory().getItemInMainHand();

            // Check if the item in their hand is named Hand Cuffs
            if (handCuffs.hasItemMeta() && "§6Handcuffs".equals(handCuffs.getItemMeta().getDisplayName())) {
                // The 15 second cooldown starts only when handcuffs are used on a player. While it
                // runs, the handler returns at once.
                int timeLeft = getCooldown(player);

                if (timeLeft == 0) {
                    setCooldown(player, DEFAULT_COOLDOWN);
                    // Counts down once a second (every 20 ticks). setCooldown drops the entry at 0,
                    // so getCooldown returns 0 again afterwards.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            int timeLeft = getCooldown(player);
                            setCooldown(player, --timeLeft);
                            if (timeLeft == 0) this.cancel();
                        }
                    }.runTaskTimer(BountyHunting.getPlugin(), 20, 20);
                } else {
                    return;
                }

                if (BountyHunting.isBountyHunter(player)) {

                    if (isRestrained(cuffedPlayer)) {
                        player.sendMessage("§cThis player is already restrained!");
                        event.setCancelled(true);
                        return;
                    }

                    // The inventory is saved and replaced before the effects are applied.
                    // restrainPlayer then starts the bounty countdown.
                    addRestrainedPlayer(cuffedPlayer);
                    restrainPlayer(cuffedPlayer);

                    player.sendMessage("§aYou have successfully restrained §e" + cuffedPlayer.getPlayerListName() + "§a!");
                    player.sendMessage("§aUse §e/claimbounty §ato claim their bounty, every second you wait reduces the reward by §e$10!");

                    // Remove the item from the players hand
                    if (handCuffs.getAmount() == 1) {
                        player.getInventory().removeItem(handCuffs);
                    } else {
                        handCuffs.setAmount(handCuffs.getAmount() - 1);
                        player.getInventory().setItemInMainHand(handCuffs);
                    }

                    // If the restrained player does not have a bounty on them, fine the Bounty Hunter,
                    // compensate the restrained player and release them
                    if (BountyHunting.getBounty(cuffedPlayer) == 0) {
                        // After one second, the hunter pays the configured fine, the captive
                        // receives the configured compensation, and the captive is released. A
                        // hunter left with a negative balance loses hunter status.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                BountyHunting.getEconomy().withdrawPlayer(player, BountyHunting.getPluginConfig().getDouble("incorrect_restraining_fine"));
                                BountyHunting.getEconomy().depositPlayer(cuffedPlayer, BountyHunting.getPluginConfig().getDouble("incorrect_restraining_compensation"));
                                player.sendMessage("§cThe player you restrained did not have a bounty, you have been fined §6$500 §cfor this!");
                                cuffedPlayer.sendMessage("§cYou have been compensated §6$250 §cfor being incorrectly restrained!");

                                if (BountyHunting.getEconomy().getBalance(player) < 0) {
                                    player.sendMessage("§cYou are broke! Please earn some money to become a Bounty Hunter again");
                                    BountyHunting.removeBountyHunter(player);
                                }

                                removeRestrainedPlayer(cuffedPlayer);

                                this.cancel();
                            }
                        }.runTaskLater(BountyHunting.getPlugin(), 20);
                    }
                } else {
                    player.sendMessage("§cYou are not a Bounty Hunter, please register as a Bounty Hunter to use this item!");
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * This sets the potion effects for the restrained player
     * and sets a timer to decrease the bounty of the restrained player
     * @param player the user getting restrained
     */
    private void restrainPlayer(Player player) {
        player.sendMessage("§cYou have been restrained by a Bounty Hunter!");
        // Effect length in ticks is twice the bounty rounded up, plus 20. For example, a bounty of
        // 100 gives 220 ticks, which is 11 seconds.
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, (int) Math.ceil(BountyHunting.getBounty(player) * 2) + 20, 5));

        Double secondreduction = BountyHunting.getPluginConfig().getDouble("restrain_deduction_per_second");
        // The deduction is at least 1 per second, so the countdown always reaches zero.
        if (secondreduction < 1) {
            secondreduction = 1.0;
        }
        Double finalSecondReduction = secondreduction;

        // Starts after 30 ticks, then lowers the bounty once a second. At 0 or below, the bounty
        // is clamped to 0 and the player is released.
        new BukkitRunnable() {
            @Override
            public void run() {
                BountyHunting.setBounty(player, BountyHunting.getBounty(player) - finalSecondReduction);
                if (BountyHunting.getBounty(player) <= 0) {
                    BountyHunting.setBounty(player, 0.0);
                    removeRestrainedPlayer(player);
                    player.sendMessage("§aYou have been unrestrained due to your bounty now being $0");
                    this.cancel();
                }
            }
        }.runTaskTimer(BountyHunting.getPlugin(), 30, 20);
    }

    /**
     * This removes the restrained player from the restrained players list
     * and sets their inventory back to what it was before they got restrained
     * @param player the player you want to unrestrain
     */
    public static void removeRestrainedPlayer(Player player) {
        if (restrainedPlayers.contains(player.getUniqueId())) {
            restrainedPlayers.remove(player.getUniqueId());
        }

        if (restrainedInventories.containsKey(player.getUniqueId())) {
            player.getInventory().setContents(restrainedInventories.get(player.getUniqueId()));
            restrainedInventories.remove(player.getUniqueId());
        }

        // Removes every active effect, including effects not applied by the restraint.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }

    /**
     * This adds the restrained player to the restrained players list
     * and their inventory gets stored so it can get restored later
     * @param player the player you want to restrain
     */
    private void addRestrainedPlayer(Player player) {
        if (!restrainedPlayers.contains(player.getUniqueId())) {
            restrainedPlayers.add(player.getUniqueId());
        }

        // Only the first call stores the contents, so a repeated call cannot overwrite the saved
        // inventory.
        if (!restrainedInventories.containsKey(player.getUniqueId())) {
            restrainedInventories.put(player.getUniqueId(), player.getInventory().getContents());
            player.getInventory().setContents(new ItemStack[0]);
        }
    }

    /**
     * Check if the given player is restrained or not
     * @param player the player you want to check
     * @return true if the player is restrained, false if the player is not restrained
     */
    public static boolean isRestrained(Player player) {
        return restrainedPlayers.contains(player.getUniqueId());
    }

    private void setCooldown(Player player, int time) {
        // A value below 1 removes the entry instead of storing 0 or a negative number.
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
