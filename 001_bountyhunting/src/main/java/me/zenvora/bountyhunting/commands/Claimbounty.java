/*
 * Handles a no-argument player command that pays out the bounties of restrained players nearby. It
 * scans every online player, checks restraint through PlayerInteractAtEntityEventListener,
 * deposits each bounty into the caller's Vault account, zeroes that bounty and releases the
 * restraint.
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

        if(!(commandSender instanceof Player)) {
            commandSender.sendMessage("§cThis command is only meant for players!");
            return true;
        }

        Player player = (Player) commandSender;

        // Make sure no arguments were sent
        if(args.length > 0) {
            return false;
        }

        // Claim the bounties of restrained players within 10 blocks
        boolean foundPlayer = false;
        for (Player p : BountyHunting.getPlugin().getServer().getOnlinePlayers()){
            // Skips the caller and anyone 10 blocks or more away; comparing the squared distance
            // with 100 avoids a square root. Each skipped player is also logged to the console.
            if (p.getUniqueId().equals(player.getUniqueId()) || p.getLocation().distanceSquared(player.getLocation()) >= 100 ) {
                System.out.println(p.getPlayerListName() + " is too far!");
                continue;
            }
            // Distance reachable
            if (PlayerInteractAtEntityEventListener.isRestrained(p)) {
                foundPlayer = true;
                Double bounty = BountyHunting.getBounty(p);
                BountyHunting.getEconomy().depositPlayer(player, bounty);
                // Zeroing through setBounty saves the file and also revokes the target's hunter
                // status if they have it.
                BountyHunting.setBounty(p, 0);
                PlayerInteractAtEntityEventListener.removeRestrainedPlayer(p);
                p.sendMessage("§eYour bounty has been claimed by §6" + player.getPlayerListName() + "§e!");
                player.sendMessage("§aYou have claimed §6" + p.getPlayerListName() + "§e's bounty of §6" + bounty + "§e !");
            }
        }
        if (!foundPlayer) {
            player.sendMessage("§cThere are no restrained players in your vicinity!");
        }
        return true;
    }
}
