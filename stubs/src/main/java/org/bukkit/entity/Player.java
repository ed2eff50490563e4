// Stand-in for Bukkit's Player (with Paper's sendActionBar): a player of the stand-in server, who
// keeps name, inventory and place between logins. What the player would see is printed with the
// player's name.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final Inventory inventory = new Inventory(null, 36, "Inventory");
    private volatile boolean online;
    private volatile Location location;
    private volatile Inventory openInventory;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Location getLocation() { return location.clone(); }
    public void setLocation(Location location) { this.location = location; }
    public World getWorld() { return location.getWorld(); }
    @Override public Inventory getInventory() { return inventory; }
    /**
     * This gives the open Inventory, or null when none is open, while Bukkit gives an
     * InventoryView that is never null.
     */
    public Inventory getOpenInventory() { return openInventory; }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(name, permission);
    }

    @Override
    public void sendMessage(String message) {
        // This prints to the server output with the name as a prefix, instead of delivering the
        // message to a client.
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public void sendActionBar(String message) {
        Bukkit.getServer().print("[" + name + " action bar] " + message);
    }

    public void sendTitle(String title, String subtitle) {
        Bukkit.getServer().print("[" + name + " title] " + title + (subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        if (inventory.getHolder() instanceof InventoryHolder.Gui) ((InventoryHolder.Gui) inventory.getHolder()).opened(this);
    }

    @Override
    public void closeInventory() {
        Inventory open = openInventory;
        openInventory = null;
        if (open != null && open.getHolder() instanceof InventoryHolder.Gui) ((InventoryHolder.Gui) open.getHolder()).closed(this);
    }
}
