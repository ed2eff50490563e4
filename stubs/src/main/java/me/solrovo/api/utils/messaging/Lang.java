// Stand-in for the library's Lang: message templates from lang.yml in this jar, '&' colours
// translated and {0}, {1}... replaced by the arguments.
package me.solrovo.api.utils.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public final class Lang {
    private static final Map<String, Object> MESSAGES;

    static {
        try (InputStream in = Lang.class.getResourceAsStream("/lang.yml")) {
            MESSAGES = new Yaml().load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Lang() {
    }

    public static String getMessage(String key, Object... args) {
        String message = String.valueOf(MESSAGES.getOrDefault(key, key));
        for (int i = 0; i < args.length; i++) message = message.replace("{" + i + "}", String.valueOf(args[i]));
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static void sendMessage(CommandSender sender, String key, Object... args) {
        sender.sendMessage(getMessage(key, args));
    }
}
