/*
 * Holds a player's name, played seconds and online Player, and works out how much of the
 * configured playTime remains.
 */
package me.fendatro.chat.struct;

import lombok.Getter;
import lombok.Setter;

import me.fendatro.chat.ChatPlugin;

import org.bukkit.entity.Player;

@Getter
public class ChatPlayer {

    private final String playerName;

    @Setter
    private Long playedSeconds;

    @Setter
    private Player player;

    public Long addSecond() {
        return ++playedSeconds;
    }

    /**
     * Clamped at zero: playTime 600 with 700 played gives 0, which makes isCanWrite true.
     */
    public Long needPlayTime() {
        long needPlay = ChatPlugin.getPlugin().getConfig().getLong("playTime") - getPlayedSeconds();

        return needPlay < 0L ? 0L : needPlay;
    }

    public boolean isCanWrite() {
        return needPlayTime() == 0L;
    }

    public ChatPlayer(String playerName) {
        this.playerName = playerName;
    }
}
