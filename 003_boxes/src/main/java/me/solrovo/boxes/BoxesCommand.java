/*
 * Handles the give and set subcommands, which change how many keys of a named box a player has in
 * the boxes database, and replies to the sender through language keys. Each subcommand expects a
 * player name, a box name and an integer amount. It checks them in that order and stops at the
 * first failure with its own message. The box name is checked against the boxes the manager
 * loaded.
 */
package me.solrovo.boxes;

import me.solrovo.api.commands.CommandIssuer;
import me.solrovo.api.utils.StringUtil;
import me.solrovo.api.utils.messaging.Lang;
import me.solrovo.boxes.box.Box;
import me.solrovo.boxes.database.BoxesDatabase;

import org.bukkit.command.CommandSender;

public class BoxesCommand implements CommandIssuer {

    public void execute(CommandSender commandSender, String label, String[] args) {
        // With no arguments both usage lines are sent, since the subcommand is not known yet.
        if (args.length == 0) {
            Lang.sendMessage(commandSender, "BOX_GIVE_USE");
            Lang.sendMessage(commandSender, "BOX_SET_USE");
            return;
        }
        switch (args[0].toLowerCase()) {
            case "give":
                // Four arguments are needed: subcommand, player name (args[1]), box name (args[2])
                // and amount (args[3]); for example, give <player> gold 5 adds 5 to that player's
                // gold count.
                if (args.length < 4) {
                    Lang.sendMessage(commandSender, "BOX_GIVE_USE");
                    return;
                } else if (this.isNullBox(args[2])) {
                    Lang.sendMessage(commandSender, "BOX_NOT_FOUND", args[2]);
                    return;
                } else if (!StringUtil.isInteger(args[3])) {
                    Lang.sendMessage(commandSender, "NOT_NUMERIC", args[3]);
                    return;
                } else {
                    // addValue adds to the stored count, while set below replaces it; every branch
                    // of this case returns or breaks, so control never falls through into set.
                    BoxesDatabase.addValue(args[1], args[2], Integer.parseInt(args[3]));
                    Lang.sendMessage(commandSender, "BOX_GIVE_SUCCESS", args[1], args[2], StringUtil.getNumberFormat(Integer.parseInt(args[3])));
                    break;
                }
            case "set":
                if (args.length < 4) {
                    Lang.sendMessage(commandSender, "BOX_SET_USE");
                    return;
                } else if (this.isNullBox(args[2])) {
                    Lang.sendMessage(commandSender, "BOX_NOT_FOUND", args[2]);
                    return;
                } else if (!StringUtil.isInteger(args[3])) {
                    Lang.sendMessage(commandSender, "NOT_NUMERIC", args[3]);
                    return;
                } else {
                    BoxesDatabase.setValue(args[1], args[2], Integer.parseInt(args[3]));
                    // Unlike give, the success message echoes the raw amount text instead of a
                    // formatted number.
                    Lang.sendMessage(commandSender, "BOX_SET_SUCCESS", args[1], args[2], args[3]);
                    break;
                }
            default:
                Lang.sendMessage(commandSender, "BOX_COMMAND_USE");
        }
    }

    /**
     * Returns true when no loaded box has this name, compared case-insensitively, so GOLD matches
     * a box named gold.
     */
    public boolean isNullBox(String boxName) {
        final Box box = BoxesLoader.getPlugin().getBoxesManager().getBoxes().stream().filter(b -> b.getName().equalsIgnoreCase(boxName)).findFirst().orElse(null);
        return box == null;
    }
}
