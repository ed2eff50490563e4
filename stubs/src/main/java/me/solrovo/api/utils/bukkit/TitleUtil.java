// Stand-in for the library's TitleUtil.
package me.solrovo.api.utils.bukkit;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class TitleUtil {
    private TitleUtil() {
    }

    public static void sendTitle(Player player, String title) {
        player.sendTitle(ChatColor.translateAlternateColorCodes('&', title), "");
    }
}
