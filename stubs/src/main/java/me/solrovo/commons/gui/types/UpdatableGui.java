// Stand-in for the library's UpdatableGui: while opened, its dynamic items are refilled each second.
package me.solrovo.commons.gui.types;

import me.solrovo.api.inventory.type.GInventory;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public abstract class UpdatableGui<T extends GInventory> extends AbstractGui<T> {
    private BukkitTask task;

    protected UpdatableGui(Player player) {
        super(player);
    }

    @Override
    public void setOpened(boolean opened) {
        super.setOpened(opened);
        if (opened && task == null) {
            task = Bukkit.getScheduler().runTaskTimer(JavaPlugin.getProvidingPlugin(getClass()), () -> {
                if (isOpened()) setDynamicItems();
                else {
                    task.cancel();
                    task = null;
                }
            }, 20L, 20L);
        }
    }
}
