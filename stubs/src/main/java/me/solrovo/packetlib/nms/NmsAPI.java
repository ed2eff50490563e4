// Stand-in for the library's NMS access: the chest lid animation is a client effect, so nothing is sent.
package me.solrovo.packetlib.nms;

import org.bukkit.block.Block;

public final class NmsAPI {
    private static final Manager MANAGER = new Manager();

    private NmsAPI() {
    }

    public static Manager getManager() {
        return MANAGER;
    }

    public static class Manager {
        public void playChestAnimation(Block block, boolean open) { }
    }
}
