// Stand-in for the library's SoundUtil: sounds are client effects, so nothing is played.
package me.solrovo.api.utils.bukkit;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class SoundUtil {
    private SoundUtil() {
    }

    public static void play(Player player, Sound sound) { }

    public static void play(Location location, Sound sound) { }
}
