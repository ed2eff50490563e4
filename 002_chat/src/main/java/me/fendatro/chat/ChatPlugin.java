/*
 * Bukkit entry point that wires the chat plugin together. onLoad stores the static instance,
 * writes the default config, loads channels and tries to open the database, leaving
 * databaseManager null on failure, a case the other classes check for. onEnable starts the update
 * system, registers the players already online, registers ChatListener and then the message
 * command. The static instance has to be set before registerCommands, because MessageCommand's
 * constructor reads it. onDisable saves all data when a database manager exists.
 */
package me.fendatro.chat;

import lombok.Getter;

import me.fendatro.chat.commands.MessageCommand;
import me.fendatro.chat.database.DatabaseManager;
import me.fendatro.chat.scheduler.UpdateSystem;
import me.fendatro.chat.util.Util;
import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.commands.CommandsAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public class ChatPlugin extends JavaPlugin {

    @Getter private static ChatPlugin plugin;

    private ChatManager chatManager;

    @Getter private DatabaseManager databaseManager;
    @Getter private UpdateSystem updateSystem;

    @Override public void onLoad() {
        plugin = this;

        saveDefaultConfig();

        (chatManager = new ChatManager(this)).load();

        try { databaseManager = new DatabaseManager(this); }
        catch (Exception | Error error) {
            getLogger().severe("Failed connect to database!");
            error.printStackTrace();
        }
    }

    @Override public void onEnable() {
        if(Util.getChat() != null)     getLogger().info("Hooked into Vault");
        if(Util.isEnabledPAPI())   getLogger().info("Hooked into PlaceholderAPI");

        updateSystem = new UpdateSystem(this);
        this.getServer().getScheduler().runTaskAsynchronously(this, () -> {
            // Players already online, as after a reload, fire no login event, so they are added
            // here off the main thread; a null entry is added when there is no database.
            Bukkit.getOnlinePlayers().forEach(player -> updateSystem.addPlayer(databaseManager == null ? null : databaseManager.getPlayer(player.getName())));
        });

        this.getServer().getPluginManager().registerEvents(new ChatListener(this.getConfig(), chatManager, databaseManager), plugin);

        this.registerCommands();

		{
			String name = JavaPlugin.getProvidingPlugin(this.getClass()).getName();
			Bukkit.getConsoleSender().sendMessage("§r[" + name + "] §rPlugin leaked by §aNorthForum §f| §ehttps://northforum.example/§r");
		}
    }

    @Override public void onDisable() {
        if(databaseManager != null) databaseManager.saveAll();
    }

    public void registerCommands() {
        CommandsAPI api = AkyloffAPI.getCommandsAPI();

        // Of these labels, "r" and "reply" put MessageCommand into reply mode.
        api.register(plugin, "message", new MessageCommand(), "m", "msg", "t", "tell", "reply", "r");
    }
}
