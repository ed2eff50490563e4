/*
 * Sends private messages between players and remembers each one's last partner so that /r can
 * answer. Every message is fired as a ChatEvent first, so ChatListener's filters apply to it as to
 * public chat. replyMap links both sides after each delivered message, and the quit handler
 * removes a leaving player from keys and values. The constructor registers the command as a
 * listener, so ChatPlugin.getPlugin must already be set.
 */
package me.fendatro.chat.commands;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import me.fendatro.chat.ChatPlugin;
import me.fendatro.chat.database.event.ChatEvent;
import me.fendatro.chat.util.Util;
import me.solrovo.api.commands.CommandIssuer;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class MessageCommand implements CommandIssuer, Listener {

    private final FileConfiguration config;
    /**
     * Maps each sender to the one they last sent to or received from.
     */
    private final Map<CommandSender, CommandSender> replyMap;

    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        boolean reply = this.isReply(label);

        if(args.length == 0) {
            Lang.sendMessage(sender, "CHAT_" + (reply ? "REPLY" : "MESSAGE") + "_USE");
            return;
        }

        // In reply mode the target comes from the map and every argument is message text;
        // otherwise the first argument is the exact player name.
        CommandSender to = reply ? this.replyMap.get(sender) : Bukkit.getPlayerExact(args[0]);
        // The instanceof test also rejects null, meaning no partner or unknown name, and any
        // non-player such as the console.
        if(!(to instanceof Player) || !((Player) to).isOnline()) {
            Lang.sendMessage(sender, "CHAT_" + (reply ? "REPLY_NONE" : "PLAYER_OFFLINE"));
            return;
        }

        if(to == sender) {
            Lang.sendMessage(sender, "CHAT_MESSAGE_SELF");
            return;
        }

        // "/msg Bob hi there" and "/r hi there" both give "hi there"; "/msg Bob" gives "" and
        // falls to the usage notice.
        String message = String.join(" ", reply ? args : Arrays.copyOfRange(args, 1, args.length));
        if(ChatColor.stripColor(message).isEmpty()) {
            Lang.sendMessage(sender, "CHAT_" + (reply ? "REPLY" : "MESSAGE") + "_USE");
            return;
        }

        ChatEvent chatEvent = new ChatEvent(sender, message);

        Bukkit.getPluginManager().callEvent(chatEvent);
        // Cancellation by ChatListener or any other listener drops the message; those listeners
        // send their own notice.
        if(chatEvent.isCancelled()) return;

        // {message} is filled only after setPlaceholder, so text typed by the sender is not run
        // through placeholder expansion.
        final String format = Util.setPlaceholder(sender, this.config.getString("message", "")
                .replace("{sender}", sender.getName())
                .replace("{to}", to.getName()))
                .replace("{message}", message);

        sender.sendMessage(format);
        to.sendMessage(format);

        // Both directions are stored, so either side's next /r reaches the other.
        if(this.replyMap.containsKey(to)) this.replyMap.replace(to, sender);
        else this.replyMap.put(to, sender);

        if(this.replyMap.containsKey(sender)) this.replyMap.replace(sender, to);
        else this.replyMap.put(sender, to);
    }

    // A player who leaves is dropped from both sides, so no reply goes to the old session.
    @EventHandler public void onQuit(PlayerQuitEvent event) {
        this.replyMap.remove(event.getPlayer());
        this.replyMap.values().removeIf(event.getPlayer()::equals);
    }

    private boolean isReply(String label) {
        return label.equalsIgnoreCase("r") || label.equalsIgnoreCase("reply");
    }

    /**
     * Reads the config and registers the quit handler through the static plugin instance.
     */
    public MessageCommand() {
        this.config = ChatPlugin.getPlugin().getConfig();
        this.replyMap = new LinkedHashMap<>();
        Bukkit.getPluginManager().registerEvents(this, ChatPlugin.getPlugin());
    }
}
