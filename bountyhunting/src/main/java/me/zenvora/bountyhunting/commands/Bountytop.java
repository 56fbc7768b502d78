/*
 * Shows the calling player up to ten players with the highest bounties, read from BountyHunting's
 * bounty map, with names resolved through offline-player lookups.
 */
package me.zenvora.bountyhunting.commands;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.zenvora.bountyhunting.BountyHunting;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Bountytop implements CommandExecutor {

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

        // Sort all bounties from highest to lowest
        Map<UUID, Double> sorted = BountyHunting.getAllBounties().entrySet().stream()
                .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                        (e1, e2) -> e2, LinkedHashMap::new));

        // After a descending sort, a top value of 0 means every bounty is 0, which counts as
        // nobody having a bounty.
        if(sorted.isEmpty() || sorted.entrySet().iterator().next().getValue() == 0 || sorted.size() == 0) {
            player.sendMessage("§cNobody on this server currently has a bounty!");
            return true;
        } else {
            // Clear the chat before printing
            for (int i = 0; i < 30; i++) {
                player.sendMessage("");
            }
            // Print a list of the highest bounty players based on getBounty().
            player.sendMessage("§9▬▬§fι§7═══════ﺤ    -═══════§fι§9▬▬");
            player.sendMessage("§eBounty Hunting §6Top §e" + Math.min(sorted.size(), 10) + " §6Bounties");
            player.sendMessage("§9▬▬§fι§7═══════ﺤ    -═══════§fι§9▬▬");
            Iterator<Map.Entry<UUID, Double>> it = sorted.entrySet().iterator();
            int idx = 1;
            while (it.hasNext() && idx <= 10) {
                Map.Entry<UUID, Double> pair = it.next();
                // Because the entries are in descending order, the first zero means all remaining
                // entries are zero, so printing stops here.
                if (pair.getValue() == 0) {
                    return true;
                }
                player.sendMessage("§6" + idx + ": §e" + BountyHunting.getPlugin().getServer().getOfflinePlayer(pair.getKey()).getName() + " §f- §a$" + pair.getValue());
                idx++;
            }
        }

        return true;
    }
}
