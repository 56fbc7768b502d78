/*
 * Reacts to deaths and damage to run the bounty economy. When a player is killed by another
 * player, a Bounty Hunter who kills someone with a bounty collects a scaled payout that is charged
 * to the victim, with any shortfall kept as debt. A hunter who kills someone without a bounty
 * loses their hunter status and gains a bounty, and killers who are not hunters always gain a
 * bounty. Player kills of the listed passive or tameable mobs add a configured amount to the
 * killer's bounty. Damage is cancelled when either side is on the restrained list kept by
 * PlayerInteractAtEntityEventListener.
 */
package me.zenvora.bountyhunting.listeners;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.entity.Cat;
import org.bukkit.entity.Dolphin;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Horse;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Panda;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Player;
import org.bukkit.entity.PolarBear;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Turtle;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Adjusts bounties when players or certain mobs are killed by a player. It also cancels damage
 * dealt to and by restrained players.
 */
public class KillEventListener implements Listener  {

    /**
     * Which config key sets the bounty change depends on whether the killer is a Bounty Hunter,
     * whether the deceased is one, and whether the deceased had a bounty.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deceased = event.getEntity();
        // getKiller is null for deaths not caused by a player, so those deaths change nothing.
        if (deceased.getKiller() == null) {
            return;
        }
        Player killer = deceased.getKiller();

        // Only a Bounty Hunter killing someone with a positive bounty earns money; every other
        // combination adds to the killer's bounty instead.
        if (BountyHunting.isBountyHunter(killer)) {
            // If the player that was killed had a bounty put on them
            if (BountyHunting.getBounty(deceased) > 0) {
                Double bounty = BountyHunting.getBounty(deceased);

                // The threshold is read as an int and the comparison is inclusive. Example: with a
                // threshold of 500, a bounty of 500 uses below_multiplier and 501 uses
                // above_multiplier.
                if (bounty <= BountyHunting.getPluginConfig().getInt("bounty_threshold")) {
                    Double multiplier = BountyHunting.getPluginConfig().getDouble("below_multiplier");
                    // A negative multiplier in config falls back to 0.9; zero is kept and pays
                    // nothing. Example: bounty 1000 with above_multiplier -1 pays 900.
                    if (multiplier < 0) {
                        bounty = bounty * 0.9;
                    } else {
                        bounty = bounty * multiplier;
                    }
                } else {
                    Double multiplier = BountyHunting.getPluginConfig().getDouble("above_multiplier");
                    if (multiplier < 0) {
                        bounty = bounty * 0.9;
                    } else {
                        bounty = bounty * multiplier;
                    }
                }

                // The hunter is paid the full scaled amount before the victim is charged, so the
                // payout does not depend on what can be taken from the victim.
                killer.sendMessage("§aYou claimed a bounty of §6$" + bounty + "§a!");
                BountyHunting.getEconomy().depositPlayer(killer, bounty);

                // This message still shows the unscaled bounty because the stored value is cleared
                // only on the next line.
                deceased.sendMessage("§cYour bounty of §6$" + BountyHunting.getBounty(deceased) + "§c has been claimed!");
                BountyHunting.setBounty(deceased, 0.0);

                // The charge uses the scaled bounty, and a negative balance counts as 0. Example:
                // a scaled bounty of 900 and a balance of 400 withdraws 400 and adds 500 of debt
                // owed to the killer.
                Double captivebalance = Math.max(BountyHunting.getEconomy().getBalance(deceased), 0);
                if (bounty - captivebalance > 0) {
                    BountyHunting.addPlayerDebt(deceased.getUniqueId());
                    BountyHunting.getEconomy().withdrawPlayer(deceased, captivebalance);
                    BountyHunting.increasePlayerDebt(deceased.getUniqueId(), killer.getUniqueId(), bounty - captivebalance);

                    deceased.sendMessage("§cYou did not have enough money on your account! You're now §6$" + BountyHunting.getPlayerDebt(deceased.getUniqueId()) + " §cin debt!");
                } else {
                    BountyHunting.getEconomy().withdrawPlayer(deceased, bounty);
                }

            }
            // If the player that was killed did not have a bounty on them
            else {

                killer.sendMessage("§cYou killed an innocent player, your Bounty Hunter status has been revoked!");
                // Status is revoked before the deceased is checked; the check looks only at the
                // deceased, so this order does not change which branch runs.
                BountyHunting.removeBountyHunter(killer);

                if (BountyHunting.isBountyHunter(deceased)) {
                    Double bounty = BountyHunting.getPluginConfig().getDouble("bh_kills_bh");
                    // Each bounty key in this method falls back to a fixed amount only when its
                    // config value is negative: 750 here, 500 for an innocent, and 500 and 375 for
                    // non-hunters killing a hunter or an innocent.
                    BountyHunting.addBounty(killer, bounty < 0 ? 750 : bounty);
                    killer.sendMessage("§cYou now have a bounty of §6$" + (bounty < 0 ? 750 : bounty) + " §cfor killing another Bounty Hunter!");
                } else {
                    Double bounty = BountyHunting.getPluginConfig().getDouble("bh_kills_innocent");
                    BountyHunting.addBounty(killer, bounty < 0 ? 500 : bounty);
                    killer.sendMessage("§cYou now have a bounty of §6$" + (bounty < 0 ? 500 : bounty) + " §cfor killing an innocent player!");
                }
            }
        } else {
            // A killer who is not a Bounty Hunter gains a bounty whether or not the deceased had
            // one.
            if (BountyHunting.isBountyHunter(deceased)) {
                Double bounty = BountyHunting.getPluginConfig().getDouble("player_kills_bh");
                BountyHunting.addBounty(killer, bounty < 0 ? 500 : bounty);
                killer.sendMessage("§cYou have increased your bounty by §6$" + (bounty < 0 ? 500 : bounty) + " §cfor killing a Bounty Hunter!");
            } else {
                Double bounty = BountyHunting.getPluginConfig().getDouble("player_kills_innocent");
                BountyHunting.addBounty(killer, bounty < 0 ? 375 : bounty);
                killer.sendMessage("§cYou have increased your bounty by §6$" + (bounty < 0 ? 375 : bounty) + " §cfor killing an innocent player!");
            }
        }
    }

    /**
     * Only player kills of the entity types in this chain change a bounty; any other entity falls
     * through with no effect. Each branch returns early when there is no player killer.
     */
    @EventHandler
    public void entityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Villager) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("villager", "an innocent villager", entity.getKiller());
        } else if (entity instanceof WanderingTrader) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("wandering_trader", "an innocent wandering trader", entity.getKiller());
        } else if (entity instanceof Horse) {
            if (entity.getKiller() == null) {
                return;
            }
            // Tameable animals use separate _tamed and _untamed keys, so owned animals can carry a
            // different bounty from wild ones.
            if (((Horse) entity).isTamed()) {
                calculateBounty("horse_tamed", "a tamed horse", entity.getKiller());
            } else {
                calculateBounty("horse_untamed", "an untamed horse", entity.getKiller());
            }
        } else if (entity instanceof Mule) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Mule) entity).isTamed()) {
                calculateBounty("mule_tamed", "a tamed mule", entity.getKiller());
            } else {
                calculateBounty("mule_untamed", "an untamed mule", entity.getKiller());
            }
        } else if (entity instanceof Donkey) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Donkey) entity).isTamed()) {
                calculateBounty("donkey_tamed", "a tamed donkey", entity.getKiller());
            } else {
                calculateBounty("donkey_untamed", "an untamed donkey", entity.getKiller());
            }
        } else if (entity instanceof Llama) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Llama) entity).isTamed()) {
                calculateBounty("llama_tamed", "a tamed llama", entity.getKiller());
            } else {
                calculateBounty("llama_untamed", "an untamed llama", entity.getKiller());
            }
        } else if (entity instanceof Wolf) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Wolf) entity).isTamed()) {
                calculateBounty("wolf_tamed", "a tamed wolf", entity.getKiller());
            } else {
                calculateBounty("wolf_untamed", "an untamed wolf", entity.getKiller());
            }
        } else if (entity instanceof Parrot) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Parrot) entity).isTamed()) {
                calculateBounty("parrot_tamed", "a tamed parrot", entity.getKiller());
            } else {
                calculateBounty("parrot_untamed", "an untamed parrot", entity.getKiller());
            }
        } else if (entity instanceof Cat) {
            if (entity.getKiller() == null) {
                return;
            }
            if (((Cat) entity).isTamed()) {
                calculateBounty("cat_tamed", "a tamed cat", entity.getKiller());
            } else {
                calculateBounty("cat_untamed", "an untamed cat", entity.getKiller());
            }
        } else if (entity instanceof Fox) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("fox", "a fox", entity.getKiller());
        } else if (entity instanceof Turtle) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("turtle", "a turtle", entity.getKiller());
        } else if (entity instanceof IronGolem) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("iron_golem", "an iron golem", entity.getKiller());
        } else if (entity instanceof Snowman) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("snowman", "a snowman", entity.getKiller());
        } else if (entity instanceof Dolphin) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("dolphin", "a dolphin", entity.getKiller());
        } else if (entity instanceof PolarBear) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("polar_bear", "a polar bear", entity.getKiller());
        } else if (entity instanceof Panda) {
            if (entity.getKiller() == null) {
                return;
            }
            calculateBounty("panda", "a panda", entity.getKiller());
        }
    }

    /**
     * Reads the amount for the given config key and adds it to the killer's bounty; entity is only
     * the wording used in the message.
     */
    private void calculateBounty(String path, String entity, Player killer) {
        Double bounty = BountyHunting.getPluginConfig().getDouble(path);
        // Only positive amounts apply, so a zero or negative value turns off that mob's bounty and
        // sends no message.
        if (bounty > 0) {
            BountyHunting.addBounty(killer, bounty);
            killer.sendMessage("§cYou have increased your bounty by §6$" + bounty + " §cfor killing " + entity + "!");
        }
    }

    /**
     * Blocks hits in both directions for players on the restrained list; cancelling the event
     * means no damage is applied.
     */
    @EventHandler
    public void damageRestrained(EntityDamageByEntityEvent event) {
        // A restrained player cannot damage anything.
        if (event.getDamager().getType().equals(EntityType.PLAYER) && PlayerInteractAtEntityEventListener.isRestrained((Player) event.getDamager())) {
            // The damager's type must be PLAYER, which is what makes the cast in the condition
            // above valid.
            event.getDamager().sendMessage("§cYou are restrained, you cannot damage entities!");
            event.setCancelled(true);
        }
        if (event.getEntity().getType().equals(EntityType.PLAYER)) {
            if (PlayerInteractAtEntityEventListener.isRestrained((Player) event.getEntity())) {
                // Damage to a restrained player is cancelled whatever entity caused it, including
                // mobs; the message below is sent only when the damager is a player.
                event.setCancelled(true);

                // This type check makes both casts below valid.
                if (event.getDamager().getType().equals(EntityType.PLAYER)) {
                    Player restrained = (Player) event.getEntity();
                    Player damager = (Player) event.getDamager();

                    if (PlayerInteractAtEntityEventListener.isRestrained(restrained)) {
                        damager.sendMessage("§cThis player is restrained, you cannot damage them!");
                        event.setCancelled(true);
                    }
                }
            }
        }
    }
}
