// Stand-in for Bukkit's PlayerInteractEvent: a right-click on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * This carries only the block; Bukkit's also gives the action, item and hand.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Block block;

    public PlayerInteractEvent(Player player, Block block) {
        super(player);
        this.block = block;
    }

    public Block getClickedBlock() {
        return block;
    }
}
