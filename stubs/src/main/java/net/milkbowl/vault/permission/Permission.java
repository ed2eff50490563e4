// Stand-in for Vault's Permission: the group set by the stand-in server's "lp" ("default" at first).
package net.milkbowl.vault.permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Permission {
    public String getPrimaryGroup(Player player) {
        return Bukkit.getServer().getGroup(player.getName());
    }
}
