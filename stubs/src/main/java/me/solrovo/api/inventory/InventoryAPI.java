// Stand-in for the library's inventory factory.
package me.solrovo.api.inventory;

import me.solrovo.api.inventory.type.GInventory;

import org.bukkit.entity.Player;

public class InventoryAPI {
    /** One inventory of lines * 9 slots, which every player who opens it shares. */
    public GInventory createInventory(String title, int lines) {
        return new GInventory(title, lines);
    }

    /** An inventory made for one player's menu. */
    public GInventory createInventory(Player player, String title, int lines) {
        return new GInventory(title, lines);
    }
}
