/*
 * Lets a player leave the bounty hunter roster with a command that takes no arguments.
 */
package me.zenvora.bountyhunting.commands;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DeregisterBH implements CommandExecutor {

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

        // Deregister as bounty hunter
        if(BountyHunting.isBountyHunter(player)) {
            // removeBountyHunter broadcasts to the whole server and saves the roster; the private
            // confirmation below follows that broadcast.
            BountyHunting.removeBountyHunter(player);
            player.sendMessage("§aYou have successfully deregistered as Bounty Hunter!");
        } else {
            player.sendMessage("§cI'm sorry but you are not a Bounty Hunter!");
        }
        return true;
    }
}
