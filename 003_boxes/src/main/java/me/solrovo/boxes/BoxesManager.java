/*
 * Builds the list of boxes at startup from YAML files in the boxes directory of the plugin data
 * folder, and keeps that list for the command and other lookups. For each file, loadBoxes reads
 * the location, resolves the block, and creates the hologram, animation type and rewards. It then
 * adds a Box and registers a per-player placeholder that shows that player's key count for the
 * box. Futures of running animations are collected in a shared list that Box.open appends to.
 */
package me.solrovo.boxes;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.hologram.Hologram;
import me.solrovo.api.utils.StringUtil;
import me.solrovo.api.utils.bukkit.HeadUtil;
import me.solrovo.api.utils.bukkit.LocationUtil;
import me.solrovo.api.utils.collections.ConcurrentList;
import me.solrovo.api.utils.file.FileUtil;
import me.solrovo.boxes.box.Box;
import me.solrovo.boxes.box.BoxAnimation;
import me.solrovo.boxes.box.BoxReward;
import me.solrovo.boxes.database.BoxesDatabase;
import me.solrovo.boxes.utils.BoxUtil;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class BoxesManager {

    private final List<Box> boxes;
    private final BoxesLoader javaPlugin;
    private final List<Future<?>> threads;

    public BoxesManager(BoxesLoader javaPlugin) {
        this.boxes = new ArrayList<>();
        this.threads = new ArrayList<>();
        this.javaPlugin = javaPlugin;
    }

    public void loadBoxes() {
        // The database is set up before any box registers a placeholder that reads key counts from
        // it.
        BoxesDatabase.init();

        FileUtil.getFilesInFolder(new File(javaPlugin.getDataFolder(), "boxes"), "yml", true).forEach(file -> {
            final String boxName = file.getFileName();
            final YamlConfiguration boxFile = FileUtil.loadConfiguration(file.getFile());

            final Location boxLocation = LocationUtil.stringToLocation(boxFile.getString("settings.location"), false);
            final Object boxBlock = BoxUtil.getBoxBlock(boxLocation, boxFile);

            // A file whose block cannot be resolved is skipped with a warning; returning from the
            // lambda only ends this file, and the rest still load.
            if (boxBlock == null) {
                javaPlugin.getLogger().warning("Box: " + boxName + " block not found!");
                return;
            }

            final Hologram boxHologram = BoxUtil.createBoxHologram(boxLocation, boxFile);
            // The configured name is upper-cased to match an enum constant, so a lower-case value
            // still matches; an unknown name makes valueOf throw IllegalArgumentException, which
            // ends the loop before the remaining files.
            final BoxAnimation.AnimationType boxAnimationType = BoxAnimation.AnimationType.valueOf(boxFile.getString("settings.animation_type").toUpperCase());

            final ConcurrentList<BoxReward> boxRewards = BoxUtil.createBoxRewards(boxFile);
            boxes.add(new Box(boxName, boxFile, boxLocation, boxBlock, boxHologram, boxAnimationType, boxRewards));
            // The placeholder reads the count from the database each time it is resolved and
            // formats it with StringUtil.
            AkyloffAPI.getPlaceholderAPI().registerGamerPlaceholder("%" + boxName + "_keys%", player -> {
                return StringUtil.getNumberFormat(BoxesDatabase.getValue(player.getName(), boxName));
            });
        });
    }

    /**
     * Returns three head items, each built by HeadUtil from a fixed encoded texture value.
     */
    public ImmutableList<ItemStack> getHeads() {
        return ImmutableList.of(HeadUtil.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmNlZjlhYTE0ZTg4NDc3M2VhYzEzNGE0ZWU4OTcyMDYzZjQ2NmRlNjc4MzYzY2Y3YjFhMjFhODViNyJ9fX0="),
                HeadUtil.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDA4Y2U3ZGViYTU2YjcyNmE4MzJiNjExMTVjYTE2MzM2MTM1OWMzMDQzNGY3ZDVlM2MzZmFhNmZlNDA1MiJ9fX0="),
                HeadUtil.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDNlMTY1ODU3YzRjMmI3ZDZkOGQ3MGMxMDhjYzZkNDY0ZjdmMzBlMDRkOTE0NzMxYjU5ZTMxZDQyNWEyMSJ9fX0="));
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what the command and
     * other lookups see.
     */
    public List<Box> getBoxes() {
        return this.boxes;
    }

    /**
     * Holds the futures that Box.open submits; nothing in this class removes entries.
     */
    public List<Future<?>> getThreads() {
        return this.threads;
    }
}
