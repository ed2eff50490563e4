/*
 * Holds one reward: its display name, its chance, an icon string that ItemBuilder turns into an
 * item, and the action lines that BoxAnimation.onReward runs.
 */
package me.solrovo.boxes.box;

import java.util.List;

import me.solrovo.api.utils.bukkit.ItemBuilder;

import org.bukkit.inventory.ItemStack;

public class BoxReward {

    private final String name, icon;
    private final double chance;
    private final List<String> actions;

    public BoxReward(String name, double chance, String icon, List<String> actions) {
        this.name = name;
        this.chance = chance;
        this.icon = icon;
        this.actions = actions;
    }

    /**
     * Builds a new ItemStack from the icon string on each call; getStringIcon returns the raw
     * string that gets stored in history.
     */
    public ItemStack getIcon() { return ItemBuilder.builder(icon).build(); }
    public String getStringIcon() { return icon; }
    public String getName() { return name; }

    public double getChance() { return chance; }
    public List<String> getActions() { return actions; }
}
