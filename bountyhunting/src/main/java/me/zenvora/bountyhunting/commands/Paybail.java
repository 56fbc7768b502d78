/*
 * Lets a player clear their own bounty by paying bail through the Vault economy.
 */
package me.zenvora.bountyhunting.commands;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Paybail implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {

        if(!(commandSender instanceof Player)) {
            commandSender.sendMessage("§cThis command is only meant for players!");
            return true;
        }

        Player player = (Player) commandSender;

        // Make sure no arguments were sent
        if(args.length > 0) {
            return false;
        }

        // Remove the bounty and payment will be taken from player
        if(BountyHunting.getBounty(player) == 0) {
            player.sendMessage("§cYou do not have a bounty!");
        } else {
            Double playerBalance = BountyHunting.getEconomy().getBalance(player);
            // Bail is double the bounty: a bounty of 100 costs 200, and with a balance of 150 the
            // player is told they are 50 short.
            Double bail = 2 * BountyHunting.getBounty(player);
            // The balance must cover the whole bail; no partial payment is taken.
            if(playerBalance >= bail) {
                BountyHunting.getEconomy().withdrawPlayer(player, bail);
                // setBounty saves the zero to disk and revokes hunter status if the player has it.
                BountyHunting.setBounty(player, 0);
                player.sendMessage("§aYou have successfully paid your bail!");
            } else {
                player.sendMessage("§cI'm sorry, but you're §6$" + (bail - playerBalance) + " §cshort to pay your bail!");
            }
        }
        return true;
    }
}
