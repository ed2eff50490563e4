// Stand-in for the library's HeadUtil: a player head that carries its texture value unread.
package me.solrovo.api.utils.bukkit;

import org.bukkit.inventory.ItemStack;

public final class HeadUtil {
    private HeadUtil() {
    }

    public static ItemStack getHead(String texture) {
        return ItemBuilder.builder("SKULL_ITEM:3").setTexture(texture).build();
    }
}
