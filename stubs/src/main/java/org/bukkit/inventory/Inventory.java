// Stand-in for Bukkit's Inventory: slots holding item stacks; a stack of amount 0 counts as empty.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return contents.length; }
    public String getTitle() { return title; }

    public synchronized ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public synchronized void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public synchronized void clear(int slot) {
        contents[slot] = null;
    }

    public synchronized HashMap<Integer, ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> found = new HashMap<>();
        for (int i = 0; i < contents.length; i++) {
            if (getItem(i) != null && contents[i].getType() == material) found.put(i, contents[i]);
        }
        return found;
    }

    /** Fills matching stacks up to 64, then empty slots; returns what did not fit. */
    public synchronized int addItem(ItemStack item) {
        // Every stack is capped at 64 whatever the material, and the count left over is returned.
        // Bukkit uses each material's max stack size, such as 16 for ender pearls, and returns a
        // map of leftover stacks.
        int left = item.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < contents.length && left > 0; i++) {
                ItemStack here = getItem(i);
                if (pass == 0 && here != null && here.isSimilar(item)) {
                    int take = Math.max(0, Math.min(64 - here.getAmount(), left));
                    here.setAmount(here.getAmount() + take);
                    left -= take;
                } else if (pass == 1 && here == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(64, left));
                    contents[i] = stack;
                    left -= stack.getAmount();
                }
            }
        }
        return left;
    }
}
