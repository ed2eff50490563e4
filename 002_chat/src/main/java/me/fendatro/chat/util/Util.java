package me.fendatro.chat.util;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;
import me.fendatro.chat.ChatPlugin;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Util {

    /**
     * Получаем плагин Vault и его классы
     */
    private static Chat chat;

    /**
     *
     * @return плагин Vault по его классу
     */
    public static Chat getChat() {
        // The provider is cached after the first successful lookup. A missing provider is not
        // cached, so the lookup runs again on the next call.
        if(chat == null) {
            RegisteredServiceProvider<Chat> provider;

            return (provider = Bukkit.getServicesManager().getRegistration(Chat.class)) == null ? null : (chat = provider.getProvider());
        } else {
            return chat;
        }
    }

    /**
     *
     * @param p любой игрок
     * @return возвращает префикс игрока из плагина Vault
     */
    public static String getPlayerPrefix(Player p) {
        // This checks the cached field, not getChat(), so it returns "" until getChat() has filled
        // it.
        if(chat == null)return "";
        String prefix = chat.getPlayerPrefix(p);
        // Falls back to the prefix of the player's first group when the player has none of their
        // own.
        return prefix == null ? chat.getGroupPrefix(p.getWorld(), chat.getPlayerGroups(p)[0]) : prefix;
    }

    /**
     *
     * @param p любой игрок
     * @return возвращает суффикс игрока из плагина Vault
     */
    public static String getPlayerSuffix(Player p) {
        if(chat == null)return "";
        String suffix = chat.getPlayerSuffix(p);
        return suffix == null ? chat.getGroupSuffix(p.getWorld(), chat.getPlayerGroups(p)[0]) : suffix;
    }

    /**
     *
     * @return Возвращает результат включенного плагина PlaceholderAPI
     */
    public static boolean isEnabledPAPI() {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI");

        return plugin != null && plugin.isEnabled();
    }

    /**
     *
     * @param text строка для обработки капсу
     * @return возвращает результат как много заглавных букв
     */
    public static int capsPercent(String text) {
        if(text == null)return 0;

        // Spaces are removed so they do not lower the share. For example, "AB c" becomes "ABc",
        // which gives 2/3, truncated to 66.
        text = text.replace(" ", "");

        int count = 0;

        for(char c : text.toCharArray()) {
            if(Character.isUpperCase(c))
                count = count + 1;
        }

        // For text that is empty after removing spaces, 0/0 gives NaN, which casts to 0.
        return (int)( (float)count / text.length() * 100.0f );
    }

    /**
     *
     * @param previous - предыдушие сообщение игрока
     * @param next - текущее сообщение игрока
     * @return - процент слов предыдущего сообщения, найденных в текущем
     */
    public static int similarityPercent(String previous, String next) {
        if(previous == null || next == null)return 0;

        next = next.toLowerCase(Locale.ROOT);

        // Words of previous are matched as substrings of next, so "cat" matches "concatenate".
        String[] split = previous.toLowerCase(Locale.ROOT).split(" ");
        int count = 0;

        for(String word : split) {
            if(next.contains(word))
                count = count + 1;
        }

        return (int)( (float)count / split.length * 100.0f );
    }

    /**
     *
     * @param sender объект играка или консоли
     * @param message сообщение для рамещения
     * @return сообщение с подставленными плейсхолдерами и цветами
     */
    public static String setPlaceholder(CommandSender sender, String message) {
        // Only players get PlaceholderAPI values, {sender}, {prefix} and {suffix}. Other senders
        // only get colour codes translated.
        if(sender instanceof Player) {
            Player player = (Player)sender;

            if(Util.isEnabledPAPI()) {
                try {
                    // If PlaceholderAPI fails, the error is logged and the message continues
                    // without those placeholders.
                    message = PlaceholderAPI.setPlaceholders(player, message);
                } catch (Exception | Error e) {
                    ChatPlugin.getPlugin().getLogger().severe("Failed set placeholder from PAPI! (Reload this plugin by Plugman)");
                }
            }

            message = message.replace("{sender}", player.getName())
                    .replace("{prefix}", Util.getPlayerPrefix(player))
                    .replace("{suffix}", Util.getPlayerSuffix(player));
        }

        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Форматирует время в строку из дней, часов, минут и секунд.
     * @param seconds количество секунд
     * @return отформатированное время
     */
    public static String formatSeconds(int seconds) {
        // For example, 90061 gives "1 день 1 час 1 минуту 1 секунду". Zero or negative input gives
        // an empty string.
        int minutes = 0;
        int hours = 0;
        int days = 0;

        if(seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        if(minutes >= 60) {
            hours = minutes / 60;
            minutes -= hours * 60;
        }

        if(hours >= 24) {
            days = hours / 24;
            hours -= days * 24;
        }

        StringBuilder sb = new StringBuilder();

        if(days > 0) {
            String msg = "дней";

            // 11-14 always take the genitive plural form
            if(days < 11 || days > 14) {
                switch(days % 10) {
                    case 1: msg = "день"; break;
                    case 2:
                    case 3:
                    case 4: msg = "дня"; break;
                }
            }

            sb.append(days).append(" ").append(msg).append(" ");
        }

        if(hours > 0) {
            String msg = "часов";

            if(hours < 11 || hours > 14) switch(hours % 10) {
                case 1: msg = "час"; break;
                case 2:
                case 3:
                case 4: msg = "часа"; break;
            }

            sb.append(hours).append(" ").append(msg).append(" ");
        }

        if(minutes > 0) {
            String msg = "минут";

            if(minutes < 11 || minutes > 14) switch(minutes % 10) {
                // The ending is appended to the stem, giving "минуту" or "минуты".
                case 1: msg += "у"; break;
                case 2:
                case 3:
                case 4: msg += "ы"; break;
            }

            sb.append(minutes).append(" ").append(msg).append(" ");
        }

        if(seconds > 0) {
            String msg = "секунд";

            if(seconds < 11 || seconds > 14) switch(seconds % 10) {
                case 1: msg += "у"; break;
                case 2:
                case 3:
                case 4: msg += "ы"; break;
            }

            sb.append(seconds).append(" ").append(msg);
        }

        return sb.toString();
    }
}
