// Stand-in for the library's hologram factory.
package me.solrovo.api.hologram;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class HologramAPI {
    public Hologram createHologram(Plugin plugin, Location location) {
        return new Hologram(location);
    }
}
