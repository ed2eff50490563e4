// Stand-in for the library's AbstractGui: a player's menu with static and dynamic items.
package me.solrovo.commons.gui.types;

import me.solrovo.api.inventory.type.GInventory;

import org.bukkit.entity.Player;

public abstract class AbstractGui<T extends GInventory> {
    protected final Player player;
    protected T inventory;
    private volatile boolean opened;

    protected AbstractGui(Player player) {
        this.player = player;
    }

    protected abstract void createInventory();

    protected abstract void setStaticItems();

    protected abstract void setDynamicItems();

    public void open() {
        setStaticItems();
        setDynamicItems();
        inventory.openInventory(player);
    }

    public boolean isOpened() { return opened; }
    public void setOpened(boolean opened) { this.opened = opened; }
}
