// Stand-in for Bukkit's HumanEntity.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public interface HumanEntity {
    Inventory getInventory();

    /**
     * Returns void here, while Bukkit's returns the opened InventoryView.
     */
    void openInventory(Inventory inventory);

    void closeInventory();
}
