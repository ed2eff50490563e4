/*
 * Routes player chat through the channels held by ChatManager and screens both public chat and the
 * private messages fired as ChatEvent by MessageCommand. onAsyncChatEvent picks a channel by
 * message prefix, checks its permission, strips the prefix, then fires a ChatEvent whose handler,
 * onChatEvent, applies play-time, caps, allowed-character, blacklist and spam checks and cancels
 * on the first failure. Only after that does the async handler colour the message, build the
 * format and narrow recipients by range. The previousMessages map is shared by both chat paths,
 * and the quit handler clears a sender's entry from it.
 */
package me.fendatro.chat;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import me.fendatro.chat.database.DatabaseManager;
import me.fendatro.chat.database.event.ChatEvent;
import me.fendatro.chat.struct.Chat;
import me.fendatro.chat.struct.ChatPlayer;
import me.fendatro.chat.util.Util;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Lombok builds the constructor from the three final fields without initialisers, in order config,
 * manager, databaseManager; previousMessages is initialised inline and left out.
 */
@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" }) @RequiredArgsConstructor
public class ChatListener implements Listener {

    private final FileConfiguration config;
    private final ChatManager manager;
    // Null when ChatPlugin could not connect to the database, so every lookup goes through
    // getChatPlayer.
    private final DatabaseManager databaseManager;

    @EventHandler public void onPlayerJoin(PlayerLoginEvent event) {
        final Player player = event.getPlayer();
        final ChatPlayer chatPlayer = this.getChatPlayer(player.getName());

        if(chatPlayer != null) chatPlayer.setPlayer(player);

        ChatPlugin.getPlugin().getUpdateSystem().addPlayer(chatPlayer);
    }

    @EventHandler public void onPlayerQuit(PlayerQuitEvent event) {
        final String playerName = event.getPlayer().getName();
        final ChatPlayer chatPlayer = this.getChatPlayer(playerName);

        if(chatPlayer != null) chatPlayer.setPlayer(null);

        // Entries in previousMessages are keyed by the Player object, so they are removed here to
        // stop them outliving the session.
        if(this.databaseManager != null) this.databaseManager.removePlayer(playerName);
        this.previousMessages.remove(event.getPlayer());
    }

    @EventHandler
    public void onAsyncChatEvent(AsyncPlayerChatEvent event) {
        final String message = event.getMessage();
        // Gives the prefixed channel the message starts with, or the channel named "default"; null
        // only when neither exists, and then the chat passes untouched.
        final Chat chat = this.manager.startWith(message);

        if(chat == null) return;

        // A chat with a permission refuses players without it, as its command does.
        if(!chat.getPermission().isEmpty() && !event.getPlayer().hasPermission(chat.getPermission())) {
            // The language key comes from the channel name, e.g. channel "global" sends
            // "GLOBAL_NO_PERM".
            Lang.sendMessage(event.getPlayer(), chat.getName().toUpperCase(Locale.ROOT) + "_NO_PERM");
            event.setCancelled(true); return;
        }

        // The prefix is matched literally, so strip it literally as well
        event.setMessage(chat.getPrefix() != null ? message.replaceFirst(Pattern.quote(chat.getPrefix()), "") : message);
        // A message that was only the prefix is now empty and is dropped without a notice.
        if(event.getMessage().isEmpty()) {
            event.setCancelled(true); return;
        }

        final Player player = event.getPlayer();
        final ChatEvent chatEvent = new ChatEvent(player, event.getMessage());

        // callEvent runs the listeners, onChatEvent among them, before returning, so a
        // cancellation they set is visible just below.
        Bukkit.getPluginManager().callEvent(chatEvent);

        if(chatEvent.isCancelled()) {
            event.setCancelled(true);
            return;
        }

        // Colour codes are translated only after the ChatEvent checks, so those checks saw the raw
        // '&' text.
        if(player.hasPermission("chat.color")) {
            event.setMessage(ChatColor.translateAlternateColorCodes('&', event.getMessage()));
        }
        // Bukkit passes the format to String.format with the name as %1$s and the message as %2$s,
        // so a literal % is doubled before {message} becomes %2$s; the other order would turn %2$s
        // into %%2$s. A trailing newline is dropped and every inner one gets &r to reset colours
        // on the next line.
        event.setFormat(Util.setPlaceholder(player, chat.getFormat())
                .replaceAll("\n$", "")
                .replaceAll("\n", "\n&r")
                .replace("%", "%%")
                .replace("{message}", "%2$s"));

        // Range 0, which is also what an unset "range" loads as, keeps the default recipients; a
        // positive range keeps only players within that many blocks.
        if(chat.getRange() > 0) {
            event.getRecipients().clear();
            event.getRecipients().addAll(player.getLocation().getNearbyPlayers(chat.getRange()));
        }
    }

    // The chat.bypass permission skips every check below and also leaves the sender's spam history
    // unchanged.
    @EventHandler
    public void onChatEvent(ChatEvent event) {
        final CommandSender sender = event.getSender();
        if(sender.hasPermission("chat.bypass")) return;

        final ChatPlayer chatPlayer = this.getChatPlayer(sender.getName());
        // Players who still lack play time are told how long remains, formatted from needPlayTime
        // seconds.
        if(chatPlayer != null && !chatPlayer.isCanWrite()) {
            Lang.sendMessage(sender, "CHAT_PLAY_TIME", Util.formatSeconds(chatPlayer.needPlayTime().intValue()));
            event.setCancelled(true);
            return;
        }

        // All checks below run on this colour-stripped text.
        final String nextMessage = ChatColor.stripColor(event.getMessage());

        // A value at or above the configured "caps" threshold cancels; with the key unset the
        // threshold is 101.
        if(Util.capsPercent(nextMessage) >= this.config.getDouble("caps", 101)) {
            Lang.sendMessage(sender, "CHAT_CAPS"); event.setCancelled(true);
            return;
        }

        String allowedText = this.config.getString("allowedText", "");
        // If the pattern matches the whole message, it passes. Otherwise each character left after
        // removing matches (without those flags) must be listed in allowedSymbols as a
        // one-character string. An empty pattern disables the check.
        if(!allowedText.isEmpty() && !Pattern.compile(allowedText, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS).matcher(nextMessage).matches()) {
            List<String> allowedSymbols = this.config.getStringList("allowedSymbols");

            // Worked case: with allowedText "[a-z ]+", "Hi!" fails the full match because of "!",
            // and the case-sensitive replaceAll removes only "i", so both "H" and "!" must appear
            // in allowedSymbols.
            for(char currentChar : nextMessage.replaceAll(allowedText, "").toCharArray()) {
                // Appending "" turns the char into a one-character String so it can be compared
                // with the list entries.
                if(!allowedSymbols.contains(currentChar + "")) {
                    Lang.sendMessage(sender, "CHAT_UNALLOWED_SYMBOL"); event.setCancelled(true);
                    return;
                }
            }
        }

        // Blacklist entries are matched as case-sensitive substrings of the stripped message.
        for(String blackWord : this.config.getStringList("blackList")) {
            if(nextMessage.contains(blackWord)) {
                Lang.sendMessage(sender, "CHAT_BLACKWORD"); event.setCancelled(true);
                return;
            }
        }

        PreviousData previousData = this.previousMessages.get(sender);
        if(previousData != null) {
            int similarityPercent = Util.similarityPercent(previousData.previousMessage, nextMessage);

            // Blocks when similar enough and sent too soon: with spam.time 3 and the previous
            // message 2000 ms ago, 2.0 < 3 blocks; with spam.time unset it is 0 and never blocks.
            if(similarityPercent >= this.config.getDouble("spam.percent", 101) && this.config.getDouble("spam.time") > (System.currentTimeMillis() - previousData.unixTime) / 1000d) {
                Lang.sendMessage(sender, "CHAT_SPAM");
                event.setCancelled(true);
                return;
            }
            // Only accepted messages reach here, so a blocked message does not restart the spam
            // window.
            this.previousMessages.replace(sender, new PreviousData(System.currentTimeMillis(), nextMessage));
        } else this.previousMessages.put(sender, new PreviousData(System.currentTimeMillis(), nextMessage));
    }

    @EventHandler public void onCommand(PlayerCommandPreprocessEvent event) {
        final Player player = event.getPlayer();
        final ChatPlayer chatPlayer = this.getChatPlayer(player.getName());

        // Command blocking applies only to stored players who cannot yet write.
        if(chatPlayer == null || chatPlayer.isCanWrite()) return;

        // Takes the first word without its leading slash, lowercased: "/MSG bob hi" gives "msg",
        // so each alias must be listed in blockedCommands on its own.
        String currentCommand = event.getMessage().split(" ")[0].replaceFirst("/", "").toLowerCase(Locale.ROOT);

        if(this.config.getStringList("blockedCommands").contains(currentCommand)) {
            Lang.sendMessage(player, "CHAT_PLAY_TIME", Util.formatSeconds(chatPlayer.needPlayTime().intValue()));
            event.setCancelled(true);
        }
    }

    // Null when there is no database manager or it has no record for that name.
    private ChatPlayer getChatPlayer(String playerName) {
        return this.databaseManager == null ? null : this.databaseManager.getPlayer(playerName);
    }

    // Time in epoch milliseconds and stripped text of a sender's last accepted message; a new
    // instance replaces it after each one.
    @RequiredArgsConstructor
    static class PreviousData {
        private final long unixTime;
        private final String previousMessage;
    }

    // Public chat arrives on async threads and private messages on the main thread.
    private final Map<CommandSender, PreviousData> previousMessages = new ConcurrentHashMap<>();
}
