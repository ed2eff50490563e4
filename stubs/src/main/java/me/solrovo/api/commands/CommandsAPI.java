// Stand-in for the library's CommandsAPI: commands registered in the server at run time.
package me.solrovo.api.commands;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class CommandsAPI {
    public void register(Plugin plugin, String name, CommandIssuer issuer, String... aliases) {
        Bukkit.getServer().registerCommand(plugin, name, issuer);
        for (String alias : aliases) Bukkit.getServer().registerCommand(plugin, alias, issuer);
    }
}
