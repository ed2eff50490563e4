// Stand-in for Bukkit's InventoryHolder.
package org.bukkit.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public interface InventoryHolder {
    Inventory getInventory();

    /**
     * Stand-in for the open, click and close events that a GUI library listens to: the stand-in
     * server hands them straight to the holder of the inventory they happen in.
     */
    interface Gui extends InventoryHolder {
        void opened(Player player);

        void clicked(Player player, ClickType clickType, int slot);

        void closed(Player player);
    }
}
