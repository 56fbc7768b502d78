/*
 * Lets a registered Bounty Hunter collect the bounty of every restrained player within 10 blocks
 * in the same world by running the command with no arguments. For each match, the bounty is paid
 * to the hunter, the captive's bounty is cleared and their restraint lifted, and then the captive
 * is charged. Any amount beyond the captive's balance is recorded as debt owed to the hunter.
 */
package me.zenvora.bountyhunting.commands;

import me.zenvora.bountyhunting.BountyHunting;
import me.zenvora.bountyhunting.listeners.PlayerInteractAtEntityEventListener;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Claimbounty implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {
        if (!(commandSender instanceof Player)) {
            commandSender.sendMessage("§cThis command is only meant for players!");
            return true;
        }
        Player player = (Player)commandSender;

        // Returning false makes Bukkit show the command's usage text, so any argument at all is
        // rejected.
        if (args.length > 0) {
            return false;
        }

        if (!BountyHunting.isBountyHunter(player)) {
            player.sendMessage("§cYou are not a Bounty Hunter, please register as a Bounty Hunter to use this command!");
            return true;
        }

        boolean foundPlayer = false;

        for (Player p : BountyHunting.getPlugin().getServer().getOnlinePlayers()) {

            if (p.getUniqueId().equals(player.getUniqueId())) {
                continue;
            }

            // Distances can only be measured within the same world
            if (p.getWorld().equals(player.getWorld()) && p.getLocation().distanceSquared(player.getLocation()) < 100 && PlayerInteractAtEntityEventListener.isRestrained(p)) {
                // A squared distance below 100 means closer than 10 blocks. Every restrained
                // player in range is claimed in one run, not just the first one found.
                foundPlayer = true;

                Double bounty = BountyHunting.getBounty(p);

                BountyHunting.getEconomy().depositPlayer(player, bounty);

                BountyHunting.setBounty(p, 0.0);

                PlayerInteractAtEntityEventListener.removeRestrainedPlayer(p);

                p.sendMessage("§eYour bounty has been claimed by §6" + player.getPlayerListName() + "§e!");
                player.sendMessage("§aYou have claimed §6" + p.getPlayerListName() + "§e's bounty of §6$" + bounty + "§e !");

                // A negative balance counts as 0. Example: bounty 300 and balance 120 withdraws
                // 120 and adds 180 of debt; bounty 300 and balance -50 withdraws 0 and adds all
                // 300 as debt.
                Double captivebalance = Math.max(BountyHunting.getEconomy().getBalance(p), 0);
                if (bounty - captivebalance > 0) {
                    BountyHunting.getEconomy().withdrawPlayer(p, captivebalance);
                    // The debt entry is created first, then increased toward this hunter by the
                    // shortfall.
                    BountyHunting.addPlayerDebt(p.getUniqueId());
                    BountyHunting.increasePlayerDebt(p.getUniqueId(), player.getUniqueId(), bounty - captivebalance);

                    p.sendMessage("§cYou did not have enough money on your account! You're now §6$" + BountyHunting.getPlayerDebt(p.getUniqueId()) + " §cin debt!");
                } else {
                    BountyHunting.getEconomy().withdrawPlayer(p, bounty);
                }
            }
        }

        if (!foundPlayer) {
            player.sendMessage("§cThere are no restrained players in your vicinity!");
        }

        return true;
    }
}
