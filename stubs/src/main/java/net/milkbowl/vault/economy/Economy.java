// Stand-in for Vault's economy service, which no registry here serves: the members the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    double getBalance(OfflinePlayer player);

    void depositPlayer(OfflinePlayer player, double amount);

    void withdrawPlayer(OfflinePlayer player, double amount);
}
