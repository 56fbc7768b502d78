/*
 * Reports to the calling player the bounty of the online player named by the single argument.
 */
package me.zenvora.bountyhunting.commands;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Getbounty implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {

		if(!(commandSender instanceof Player)) {
			commandSender.sendMessage("§cThis command is only meant for players!");
			return true;
		}

		Player player = (Player) commandSender;

		// Make sure the right amount of arguments were sent
		if(args.length != 1) {
			return false;
		}

		// Check the bounty of a player
		String lookup = args[0];
		try {
			// getPlayerExact needs the exact name and returns null for offline or unknown players.
			Player lookupPlayer = BountyHunting.getPlugin().getServer().getPlayerExact(lookup);
			// A null player makes getBounty throw NullPointerException, which the catch below
			// turns into the not-found message.
			player.sendMessage("§aThe bounty of §6" + lookup + "§a is §6$" + BountyHunting.getBounty(lookupPlayer) + "§a!");
		} catch (NullPointerException e) {
			player.sendMessage("§cI'm sorry, I couldn't find a player named §6" + lookup + "§c, are they offline or did you make a typo?");
		}
		return true;
	}
}
