// Stand-in for the library's CommandIssuer: what runs a command registered through CommandsAPI.
package me.solrovo.api.commands;

import org.bukkit.command.CommandSender;

public interface CommandIssuer {
    void execute(CommandSender sender, String label, String[] args);
}
