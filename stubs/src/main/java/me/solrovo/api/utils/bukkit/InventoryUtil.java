// Stand-in for the library's InventoryUtil.
package me.solrovo.api.utils.bukkit;

import java.util.List;
import java.util.Map;

import me.solrovo.api.inventory.GItem;
import me.solrovo.api.inventory.type.GInventory;

public final class InventoryUtil {
    private InventoryUtil() {
    }

    /**
     * Slots are counted over all layout lines joined, spaces removed; a character with an item in
     * the map gets it, the others are left alone.
     */
    public static void setItemsByLayout(GInventory inventory, Map<Character, GItem> items, List<String> layout) {
        String slots = String.join("", layout).replace(" ", "");
        for (int slot = 0; slot < slots.length(); slot++) {
            GItem item = items.get(slots.charAt(slot));
            if (item != null) inventory.setItem(slot, item);
        }
    }
}
