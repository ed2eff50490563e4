// Stand-in for the library's own placeholders: keys such as "%gold_keys%" filled per player.
package me.solrovo.api.placeholder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
    private final Map<String, Function<Player, String>> placeholders = new ConcurrentHashMap<>();

    public void registerGamerPlaceholder(String key, Function<Player, String> value) {
        placeholders.put(key, value);
    }

    public String applyAll(Player player, String text) {
        for (Map.Entry<String, Function<Player, String>> placeholder : placeholders.entrySet()) {
            if (text.contains(placeholder.getKey())) text = text.replace(placeholder.getKey(), placeholder.getValue().apply(player));
        }
        return text;
    }
}
