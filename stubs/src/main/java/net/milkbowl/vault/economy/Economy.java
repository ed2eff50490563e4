// Stand-in for Vault's Economy: balances kept in memory by the stand-in server.
package net.milkbowl.vault.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Economy {
    public boolean depositPlayer(OfflinePlayer player, double amount) {
        Bukkit.getServer().getBalances().merge(player.getName(), amount, Double::sum);
        return true;
    }
}
