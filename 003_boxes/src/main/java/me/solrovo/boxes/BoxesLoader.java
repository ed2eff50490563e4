package me.solrovo.boxes;

import java.io.File;
import java.util.concurrent.Future;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.utils.messaging.Lang;
import me.solrovo.boxes.box.BoxInventory;
import me.solrovo.boxes.utils.BoxUtil;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start. Loads every boxes/*.yml as a box, hooks Vault's permissions for the
 * setgroup action and registers /boxes.
 */
public class BoxesLoader extends JavaPlugin implements Listener {

    private static BoxesLoader plugin;

    private BoxesManager boxesManager;
    private Permission permission;

    @Override
    public void onEnable() {
        plugin = this;
        this.saveDefaultConfig();
        // Writes the default history.yml when it is absent.
        this.getHistory();

        final RegisteredServiceProvider<Permission> provider = this.getServer().getServicesManager().getRegistration(Permission.class);
        if (provider != null) this.permission = provider.getProvider();

        // The sample box is written only on the first start, so a deleted sample stays deleted.
        if (!new File(this.getDataFolder(), "boxes").exists()) this.saveResource("boxes/gold.yml", false);

        this.boxesManager = new BoxesManager(this);
        this.boxesManager.loadBoxes();

        AkyloffAPI.getCommandsAPI().register(this, "boxes", new BoxesCommand());
        this.getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        if (this.boxesManager != null) this.boxesManager.getThreads().forEach(thread -> thread.cancel(true));
    }

    /**
     * A box without block_hologram is its block: a right-click on it does what the head
     * hologram's click action does.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        this.boxesManager.getBoxes().stream().filter(box -> box.getBlock().equals(event.getClickedBlock())).findFirst().ifPresent(box -> {
            event.setCancelled(true);
            if (box.isWork()) Lang.sendMessage(event.getPlayer(), "BOX_IS_OPEN");
            else BoxUtil.getGui(BoxInventory.class, event.getPlayer(), box).open();
        });
    }

    public static BoxesLoader getPlugin() {
        return plugin;
    }

    public BoxesManager getBoxesManager() {
        return this.boxesManager;
    }

    public Permission getPermission() {
        return this.permission;
    }

    /**
     * Read through the config API each time, so it is the copy that BoxAnimation.onReward last
     * saved and reloaded.
     */
    public FileConfiguration getHistory() {
        return AkyloffAPI.getConfigAPI().getConfig(this, "history.yml");
    }
}
