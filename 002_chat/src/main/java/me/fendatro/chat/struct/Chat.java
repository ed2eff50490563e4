/*
 * Describes a named chat channel with a lowercased prefix, a format, a permission and a range, and
 * can register a command under the channel's name. The command joins the arguments, strips the
 * first occurrence of the prefix and fills placeholders, {sender} and {message} in the format. It
 * then sends the line to the console and to every online player who holds the permission.
 */
package me.fendatro.chat.struct;

import java.util.Locale;
import java.util.regex.Pattern;

import lombok.Getter;

import me.fendatro.chat.ChatPlugin;
import me.fendatro.chat.util.Util;
import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.commands.CommandIssuer;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

@Getter
public class Chat {

    private final String name, prefix, format, permission;

    private final int range;

    private final Command command;



    public Chat(String name, String prefix, boolean command, String format, String permission, int range) {
        // Prefix and permission are lowercased with the root locale, and a null permission becomes
        // an empty string.
        this.prefix = prefix == null ? null : prefix.toLowerCase(Locale.ROOT);

        if(name == null) throw new RuntimeException("Name can't has been null!");

        this.name = name.toLowerCase(Locale.ROOT);

        // The name must already be set here, because Command registers itself under getName() in
        // its constructor.
        this.command = command ? new Command(this) : null;

        this.format = format;

        this.permission = permission == null ? "" : permission.toLowerCase(Locale.ROOT);

        this.range = range;
    }

    public class Command implements CommandIssuer {

        private final Chat chat;

        public Command(Chat chat) {
            this.chat = chat;

            AkyloffAPI.getCommandsAPI().register(ChatPlugin.getPlugin(), chat.getName(), this);
        }

        @Override
        public void execute(CommandSender sender, String label, String[] args) {
            // Message keys come from the uppercased name, so a chat named staff uses STAFF_NO_PERM
            // and STAFF_USE.
            if (!sender.hasPermission(chat.getPermission())) {
                Lang.sendMessage(sender, chat.getName().toUpperCase(Locale.ROOT) + "_NO_PERM");
                return;
            } else if (args.length == 0) {
                Lang.sendMessage(sender, chat.getName().toUpperCase(Locale.ROOT) + "_USE");
                return;
            }

            String message = String.join(" ", args);

            if(message.isEmpty()) return;

            String format = Util.setPlaceholder(sender, getFormat())
                            .replace("{sender}", sender.getName())
                            .replace("{message}", prefix != null ? message.replaceFirst(Pattern.quote(prefix), "") : message);

            Bukkit.getConsoleSender().sendMessage(format);

            Bukkit.getOnlinePlayers().forEach(player -> {
                if(!player.hasPermission(getPermission())) return;

                player.sendMessage(format);
            });
        }
    }
}
