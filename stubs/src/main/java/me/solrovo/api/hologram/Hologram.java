// Stand-in for the library's Hologram: its lines and visibility are client-side and not kept;
// it keeps where it was last put, and the stand-in server's "interact" at its block
// reaches its click action.
package me.solrovo.api.hologram;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import me.solrovo.api.entity.depend.PacketObject;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class Hologram extends PacketObject {
    private static final List<Hologram> HOLOGRAMS = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile BiConsumer<Player, ClickType> clickAction;

    Hologram(Location location) {
        this.location = location.clone();
        HOLOGRAMS.add(this);
    }

    /** The hologram with a click action that stands in this block, if any. */
    public static Hologram clickableAt(Block block) {
        return HOLOGRAMS.stream().filter(h -> h.clickAction != null && h.location.getBlock().equals(block)).findFirst().orElse(null);
    }

    public void click(Player player) {
        clickAction.accept(player, ClickType.RIGHT);
    }

    public void addTextLine(String text) { }
    public void addDropLine(boolean small, ItemStack item) { }
    public void addBigItemLine(boolean small, ItemStack item) { }
    public void setPublic(boolean shown) { }
    public void setClickAction(BiConsumer<Player, ClickType> clickAction) { this.clickAction = clickAction; }
    public void onTeleport(Location location) { this.location = location.clone(); }
    public Location getLocation() { return location.clone(); }

    @Override
    public void remove() {
        HOLOGRAMS.remove(this);
    }
}
