// Stand-in for the library's GInventory: a Bukkit inventory whose slots' clicks go to their items.
package me.solrovo.api.inventory.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.solrovo.api.inventory.GItem;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GInventory implements InventoryHolder.Gui {
    private final Inventory inventory;
    private final Map<Integer, GItem> items = new ConcurrentHashMap<>();
    private volatile Consumer<Player> openAction = player -> { };
    private volatile Consumer<Player> closeAction = player -> { };

    public GInventory(String title, int lines) {
        this.inventory = new Inventory(this, lines * 9, ChatColor.translateAlternateColorCodes('&', title == null ? "" : title));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setItem(int slot, GItem item) {
        if (slot < 0 || slot >= inventory.getSize()) return;
        items.put(slot, item);
        inventory.setItem(slot, item.getItemStack());
    }

    public void openInventory(Player player) {
        player.openInventory(inventory);
    }

    public void setOpenAction(Consumer<Player> openAction) { this.openAction = openAction; }
    public void setCloseAction(Consumer<Player> closeAction) { this.closeAction = closeAction; }

    @Override public void opened(Player player) { openAction.accept(player); }
    @Override public void closed(Player player) { closeAction.accept(player); }

    @Override
    public void clicked(Player player, ClickType clickType, int slot) {
        GItem item = items.get(slot);
        if (item != null && item.getAction() != null) item.getAction().onClick(player, clickType, slot);
    }
}
