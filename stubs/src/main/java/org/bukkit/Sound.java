// Stand-in for Bukkit's 1.12 Sound: the names the plug-ins play.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP, ENTITY_FIREWORK_LAUNCH, ENTITY_FIREWORK_BLAST_FAR, BLOCK_CHEST_OPEN,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
