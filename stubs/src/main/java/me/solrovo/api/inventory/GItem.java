// Stand-in for the library's GItem: an item stack and what a click on its slot does.
package me.solrovo.api.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class GItem {
    private final ItemStack itemStack;
    private final ClickAction action;

    public GItem(ItemStack itemStack) {
        this(itemStack, null);
    }

    public GItem(ItemStack itemStack, ClickAction action) {
        this.itemStack = itemStack;
        this.action = action;
    }

    public ItemStack getItemStack() { return itemStack; }
    public ClickAction getAction() { return action; }

    public interface ClickAction {
        void onClick(Player player, ClickType clickType, int slot);
    }
}
