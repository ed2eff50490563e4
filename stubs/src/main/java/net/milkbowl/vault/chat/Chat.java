// Stand-in for Vault's Chat: group prefixes and suffixes set by the stand-in server's "lp"; players
// have none of their own.
package net.milkbowl.vault.chat;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Chat {
    public String getPlayerPrefix(Player player) { return null; }
    public String getPlayerSuffix(Player player) { return null; }
    public String getGroupPrefix(World world, String group) { return Bukkit.getServer().getGroupMeta(group, "prefix"); }
    public String getGroupSuffix(World world, String group) { return Bukkit.getServer().getGroupMeta(group, "suffix"); }

    public String[] getPlayerGroups(Player player) {
        return new String[]{Bukkit.getServer().getGroup(player.getName())};
    }
}
