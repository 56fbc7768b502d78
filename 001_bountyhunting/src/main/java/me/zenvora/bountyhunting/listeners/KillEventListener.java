/*
 * Adjusts bounties when a player or one of a fixed set of mobs dies, and cancels damage that
 * involves a restrained player. On a player death with a player killer, a bounty hunter who kills
 * someone with a positive bounty is paid a scaled amount through the economy, and the victim's
 * bounty is reset to zero. A hunter who kills someone without a bounty loses hunter status and
 * gains a bounty instead. A killer who is not a hunter gains a bounty from config, chosen by
 * whether the victim was a hunter. Mob deaths map the entity's type, and for some its tamed state,
 * to a config key that calculateBounty reads. Restrained state comes from the static set in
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
 * Changes bounties when players or listed mobs die, and cancels any damage dealt to or by a
 * restrained player.
 */
public class KillEventListener implements Listener {

    /**
     * Deaths with no player killer, such as fall damage or a mob kill, return at the null check,
     * so only player-on-player kills change bounties.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deceased = event.getEntity();
        if (deceased.getKiller() == null) return;
        Player killer = deceased.getKiller();

        // The killer's hunter status decides the branch: a hunter is either paid or penalised,
        // while anyone else always gains a bounty.
        if (BountyHunting.isBountyHunter(killer)) {
            Double bounty = BountyHunting.getBounty(deceased);
            if (bounty > 0) {
                // The threshold is read as an int and compared inclusively, so a bounty equal to
                // it uses below_multiplier. For example, with bounty 300, threshold 500 and
                // below_multiplier 1.5, the hunter receives 450.
                if (bounty <= BountyHunting.getPluginConfig().getInt("bounty_threshold")) {
                    bounty = bounty * BountyHunting.getPluginConfig().getDouble("below_multiplier");
                } else {
                    bounty = bounty * BountyHunting.getPluginConfig().getDouble("above_multiplier");
                }
                // Only the local variable holds the multiplied amount, so the killer sees and
                // receives the scaled value.
                killer.sendMessage("§aYou claimed a bounty of §6$" + bounty + "§a!");
                BountyHunting.getEconomy().depositPlayer(killer, bounty);
                // Reads the stored bounty again, so the victim sees the unscaled amount. The reset
                // to zero must come after this line, or the message would show 0.
                deceased.sendMessage("§cYour bounty of §6$" + BountyHunting.getBounty(deceased) + "§c has been claimed!");
                BountyHunting.setBounty(deceased, (double) 0);
            } else {
                // A bounty of zero or less counts as an innocent kill: the hunter loses status
                // first, and the victim's own hunter status then picks which config penalty is
                // added.
                killer.sendMessage("§cYou killed an innocent player, your Bounty Hunter status has been revoked!");
                BountyHunting.removeBountyHunter(killer);
                if (BountyHunting.isBountyHunter(deceased)) {
                    BountyHunting.addBounty(killer, BountyHunting.getPluginConfig().getDouble("bh_kills_bh"));
                    killer.sendMessage("§cYou now have a bounty of §6$750 §cfor killing another Bounty Hunter!");
                } else {
                    BountyHunting.addBounty(killer, BountyHunting.getPluginConfig().getDouble("bh_kills_innocent"));
                    killer.sendMessage("§cYou now have a bounty of §6$500 §cfor killing an innocent player!");
                }
            }
        } else {
            // A killer who is not a hunter is penalised from the player_kills_* keys, chosen by
            // whether the victim was a hunter.
            if (BountyHunting.isBountyHunter(deceased)) {
                BountyHunting.addBounty(killer, BountyHunting.getPluginConfig().getDouble("player_kills_bh"));
                killer.sendMessage("§cYou have increased your bounty by §6$375 §cfor killing a Bounty Hunter!");
            } else {
                BountyHunting.addBounty(killer, BountyHunting.getPluginConfig().getDouble("player_kills_innocent"));
                killer.sendMessage("§cYou have increased your bounty by §6$500 §cfor killing an innocent player!");
            }
        }
    }

    /**
     * Tests the dead entity against each listed type in order, and only the first match applies.
     * Every branch returns when there is no player killer. Entities of any other type, including
     * players, fall through unchanged. For tameable animals, the tamed state picks the *_tamed or
     * *_untamed config key.
     */
    @EventHandler
    public void entityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Villager) {
            if (((Villager)entity).getKiller() == null) return;
            calculateBounty("villager", "an innocent villager", ((Villager)entity).getKiller());
        } else if (entity instanceof WanderingTrader) {
            if (((WanderingTrader)entity).getKiller() == null) return;
            calculateBounty("wandering_trader", "an innocent wandering trader",
                    ((WanderingTrader)entity).getKiller());
        } else if (entity instanceof Horse) {
            if (((Horse)entity).getKiller() == null) return;
            if (((Horse)entity).isTamed()) calculateBounty("horse_tamed", "a tamed horse", ((Horse)entity).getKiller());
            else calculateBounty("horse_untamed", "an untamed horse", ((Horse)entity).getKiller());
        } else if (entity instanceof Mule) {
            if (((Mule)entity).getKiller() == null) return;
            if (((Mule)entity).isTamed()) calculateBounty("mule_tamed", "a tamed mule", ((Mule)entity).getKiller());
            else calculateBounty("mule_untamed", "an untamed mule", ((Mule)entity).getKiller());
        } else if (entity instanceof Donkey) {
            if (((Donkey)entity).getKiller() == null) return;
            if (((Donkey)entity).isTamed()) calculateBounty("donkey_tamed", "a tamed donkey", ((Donkey)entity).getKiller());
            else calculateBounty("donkey_untamed", "an untamed donkey", ((Donkey)entity).getKiller());
        } else if (entity instanceof Llama) {
            if (((Llama)entity).getKiller() == null) return;
            if (((Llama)entity).isTamed()) calculateBounty("llama_tamed", "a tamed llama", ((Llama)entity).getKiller());
            else calculateBounty("llama_untamed", "an untamed llama", ((Llama)entity).getKiller());
        } else if (entity instanceof Wolf) {
            if (((Wolf)entity).getKiller() == null) return;
            if (((Wolf)entity).isTamed()) calculateBounty("wolf_tamed", "a tamed wolf", ((Wolf)entity).getKiller());
            else calculateBounty("wolf_untamed", "an untamed wolf", ((Wolf)entity).getKiller());
        } else if (entity instanceof Parrot) {
            if (((Parrot)entity).getKiller() == null) return;
            if (((Parrot)entity).isTamed()) calculateBounty("parrot_tamed", "a tamed parrot",
                    ((Parrot)entity).getKiller());
            else calculateBounty("parrot_untamed", "an untamed parrot", ((Parrot)entity).getKiller());
        } else if (entity instanceof Cat) {
            if (((Cat)entity).getKiller() == null) return;
            if (((Cat)entity).isTamed()) calculateBounty("cat_tamed", "a tamed cat", ((Cat)entity).getKiller());
            else calculateBounty("cat_untamed", "an untamed cat", ((Cat)entity).getKiller());
        } else if (entity instanceof Fox) {
            if (((Fox)entity).getKiller() == null) return;
            calculateBounty("fox", "a fox", ((Fox)entity).getKiller());
        } else if (entity instanceof Turtle) {
            if (((Turtle)entity).getKiller() == null) return;
            calculateBounty("turtle", "a turtle", ((Turtle)entity).getKiller());
        } else if (entity instanceof IronGolem) {
            if (((IronGolem)entity).getKiller() == null) return;
            calculateBounty("iron_golem", "an iron golem", ((IronGolem)entity).getKiller());
        } else if (entity instanceof Snowman) {
            if (((Snowman)entity).getKiller() == null) return;
            calculateBounty("snowman", "a snowman", ((Snowman)entity).getKiller());
        } else if (entity instanceof Dolphin) {
            if (((Dolphin)entity).getKiller() == null) return;
            calculateBounty("dolphin", "a dolphin", ((Dolphin)entity).getKiller());
        } else if (entity instanceof PolarBear) {
            if (((PolarBear)entity).getKiller() == null) return;
            calculateBounty("polar_bear", "a polar bear", ((PolarBear)entity).getKiller());
        } else if (entity instanceof Panda) {
            if (((Panda)entity).getKiller() == null) return;
            calculateBounty("panda", "a panda", ((Panda)entity).getKiller());
        }
    }

    /**
     * path is the config key, and entity is only the wording used in the message. Bukkit's
     * getDouble gives 0 for a missing key, so an absent key, or any value of zero or less, adds
     * nothing and sends no message. For example, cat_tamed set to 50 adds 50 to the killer's
     * bounty.
     */
    private void calculateBounty(String path, String entity, Player killer) {
        Double bounty = BountyHunting.getPluginConfig().getDouble(path);
        if (bounty > 0) {
            BountyHunting.addBounty(killer, bounty);
            killer.sendMessage("§cYou have increased your bounty by §6$" + bounty + " §cfor killing " +
                    entity + "!");
        }
    }

    /**
     * getEntity() is the victim. Damage to a restrained player is cancelled whatever the damager
     * is, and a restrained player cannot damage anything.
     */
    @EventHandler
    public void damageRestrained(EntityDamageByEntityEvent event) {
        // The damager's type is checked before the cast, so only player damagers reach
        // isRestrained. A restrained player's hit is cancelled whatever the victim is.
        if (event.getDamager().getType().equals(EntityType.PLAYER) && PlayerInteractAtEntityEventListener.isRestrained((Player) event.getDamager())) {
            event.getDamager().sendMessage("§cYou are restrained, you cannot damage entities!");
            event.setCancelled(true);
        }
        // This is the victim side: a restrained player takes no damage from any entity, but the
        // explanatory message goes only to a damager that is a player.
        if (event.getEntity().getType().equals(EntityType.PLAYER)) {
            if (PlayerInteractAtEntityEventListener.isRestrained((Player) event.getEntity())) {
                event.setCancelled(true);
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
