package me.zenvora.bountyhunting.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * /registerbh has a per-player cooldown of DEFAULT_COOLDOWN seconds. The cooldown is kept in
 * memory on this executor instance only.
 */
public class RegisterBH implements CommandExecutor {

    /**
     * Maps each player to their remaining seconds. No entry means no cooldown.
     */
    private final Map<UUID, Integer> cooldowns = new HashMap<>();
    private final static int DEFAULT_COOLDOWN = 60;

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {

        if(!(commandSender instanceof Player)) {
            commandSender.sendMessage("§cThis command is only meant for players!");
            return true;
        }

        Player player = (Player) commandSender;

        int timeLeft = getCooldown(player);

        // The cooldown starts before any other check, so every use starts the wait, including one
        // rejected for arguments, status, balance or bounty.
        if(timeLeft == 0) {
            setCooldown(player, DEFAULT_COOLDOWN);
            // After a 20-tick delay, the timer runs every 20 ticks, about one second at 20 ticks
            // per second. Starting from 60, it reaches 0 after about 60 runs. The run that takes it
            // from 1 to 0 cancels, and setCooldown treats 0 as removal.
            new BukkitRunnable() {
                public void run() {
                    int timeLeft = getCooldown(player);
                    if(timeLeft <= 1) {
                        cancel();
                    }
                    setCooldown(player, --timeLeft);
                }
            }.runTaskTimer(BountyHunting.getPlugin(), 20L, 20L);

            // Make sure no arguments were sent
            if(args.length > 0) {
                return false;
            }

            // Check if the player is already a bounty hunter
            if(BountyHunting.isBountyHunter(player)) {
                player.sendMessage("§cYou already are a Bounty Hunter!");
                return true;
            }

            // Check if player has money
            if(BountyHunting.getEconomy().getBalance(player) < 0) {
                player.sendMessage("§cYou are broke! Please earn some money to become a Bounty Hunter again");
                return true;
            }

            // Become a bounty hunter
            if(BountyHunting.getBounty(player) == 0) {
                BountyHunting.addBountyHunter(player);
                player.sendMessage("§aYou have successfully registered as Bounty Hunter!");
            } else {
                player.sendMessage("§cI'm sorry but you have a bounty yourself, you need to get rid of this first!");
                player.sendMessage("§cYou can remove your bounty by using §6/paybail§c!");
            }
        } else {
            player.sendMessage("§cPlease wait " + timeLeft + " seconds to use this command again!");
        }

        return true;
    }

    private void setCooldown(Player player, int time) {
        // Values below 1 remove the entry, so getCooldown returns 0 for that player.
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
