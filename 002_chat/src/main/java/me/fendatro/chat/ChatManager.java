/*
 * Loads chat channels from the "chats" config section and finds the channel a message belongs to.
 * load must run before startWith; ChatPlugin calls it in onLoad. Every channel is kept by name in
 * allChats, and those with a prefix are also kept by prefix in chatsByPrefix for lookup.
 */
package me.fendatro.chat;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import me.fendatro.chat.struct.Chat;

import org.bukkit.configuration.ConfigurationSection;

@RequiredArgsConstructor
public class ChatManager {

    private final ChatPlugin plugin;

    private final Map<String, Chat> allChats = new LinkedHashMap<>();

    @SuppressWarnings("deprecation")
	public void load() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("chats");
        section.getKeys(false).forEach(name -> {
            ConfigurationSection chatSection = section.getConfigurationSection(name);
            this.addChat(new Chat(name, chatSection.getString("prefix"), chatSection.getBoolean("command"), chatSection.getString("format", ""), chatSection.getString("permission"), chatSection.getInt("range")));
        });
    }

    protected void addChat(Chat chat) {
        if(chat == null) return;

        final String name = chat.getName();
        allChats.put(name, chat);

        // A later channel with the same prefix replaces the earlier one in chatsByPrefix, while
        // both stay in allChats by name.
        if(chat.getPrefix() != null) chatsByPrefix.put(chat.getPrefix(), chat);
    }

    protected Chat startWith(String message) {
        // findFirst keeps the LinkedHashMap's insertion order even on a parallel stream, so the
        // first configured matching prefix wins: with "!" before "!!", "!!hi" resolves to the "!"
        // channel.
        String prefix = chatsByPrefix.keySet().parallelStream().filter(message::startsWith).findFirst().orElse(null);
        return prefix == null ? allChats.get("default") : chatsByPrefix.get(prefix);
    }

    private final Map<String, Chat> chatsByPrefix = new LinkedHashMap<>();
}
