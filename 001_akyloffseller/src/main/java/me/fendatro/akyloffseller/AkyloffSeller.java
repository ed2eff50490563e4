/*
 * Plugin entry point: it saves the default config on load, then on enable hooks a Vault economy.
 * Only when that hook succeeds does it build the single GuiSeller that every command opens, and
 * register a PlaceholderAPI expansion if that plugin is installed. setupEconomy returns a
 * three-way Boolean: null when Vault is absent, false when no economy provider is registered, and
 * true once a provider is hooked.
 */
package me.fendatro.akyloffseller;

import lombok.Getter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AkyloffSeller extends JavaPlugin {
    @Getter
    private GuiSeller gui;
    @Getter
    private Economy economy;

    @Override
    public void onLoad() {
        // Runs before onEnable, so the config file exists by the time GuiSeller reads it.
        this.saveDefaultConfig();
    }

    @Override
    public void onEnable() {
        final Boolean economyResult = this.setupEconomy();
        // The null check comes first because unboxing a null Boolean would throw; null and false
        // both reach the disable branch.
        if (economyResult != null && economyResult) {
            this.gui = new GuiSeller(this);

            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                final PlaceholderAPI placeholderAPI = new PlaceholderAPI(this);

                if (placeholderAPI.register()) {
                    this.getLogger().info("PlaceholderAPI hooked by \"" + placeholderAPI.getIdentifier() + "\" identifier.");
                } else this.getLogger().warning("Failed register PlaceholderAPI!");
            }

        } else {
            if (economyResult == null) {
                this.getLogger().severe("Disabled due to no Vault dependency found!");
            } else {
                this.getLogger().severe("Vault is exist but economy not hooked!");
            }
            this.getServer().getPluginManager().disablePlugin(this);
        }

        final String name = JavaPlugin.getProvidingPlugin(this.getClass()).getName();
        Bukkit.getConsoleSender().sendMessage("§r[" + name + "] §rPlugin leaked by §aExampleGroup §f| §ehttps://group.example/§r");
    }

    private Boolean setupEconomy() {
        // null here means Vault is absent, which onEnable reports apart from a missing provider.
        if (this.getServer().getPluginManager().getPlugin("Vault") == null) return null;

        RegisteredServiceProvider<Economy> rsp = this.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        economy = rsp.getProvider();
        return economy != null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Label and args are ignored; open does nothing for senders that are not players.
        this.gui.open(sender);
        return true;
    }
}
