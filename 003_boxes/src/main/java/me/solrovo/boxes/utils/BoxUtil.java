/*
 * Builds a reward box's parts from its config file and draws rewards at random by cumulative
 * chance out of 100. The box shows a hologram of text and item lines above its block. When
 * settings.block_hologram is set, a clickable head hologram takes the block's place, and clicking
 * it opens a BoxInventory through getGui. createItemStack turns a config section into an item
 * builder with placeholders applied.
 */
package me.solrovo.boxes.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.hologram.Hologram;
import me.solrovo.api.utils.bukkit.HeadUtil;
import me.solrovo.api.utils.bukkit.ItemBuilder;
import me.solrovo.api.utils.collections.ConcurrentList;
import me.solrovo.api.utils.messaging.Lang;
import me.solrovo.boxes.BoxesLoader;
import me.solrovo.boxes.box.Box;
import me.solrovo.boxes.box.BoxInventory;
import me.solrovo.boxes.box.BoxReward;
import me.solrovo.commons.gui.types.AbstractGui;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public class BoxUtil {
    private static final Random RANDOM = ThreadLocalRandom.current();

    private BoxUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Shuffles the caller's list in place, then draws x from 1 to 100 and walks the cumulative
     * chances. With chances 30 then 50, x = 65 passes the first (65 > 30) and lands in the second
     * (65 <= 80).
     */
    public static BoxReward getWinItem(List<BoxReward> boxRewards) {
        // Shuffling the list to ensure randomness
        Collections.shuffle(boxRewards);

        // Generating a random number
        int x = RANDOM.nextInt(100) + 1;

        // Accumulate probabilities as we iterate
        double l = 0;

        // Iterate through the list to find the element based on the random number
        for (BoxReward reward : boxRewards) {
            // Check if the random number falls within the range of current element's probability
            if (x <= l + reward.getChance()) {
                return reward;
            }

            // Accumulate probabilities
            l += reward.getChance();
        }

        // This is reached when the chances sum to less than x, for example a total of 80 with x =
        // 90. The highest-chance reward is returned instead, or null when the list is empty or the
        // best chance is 0.
        BoxReward reward = boxRewards.stream().max(Comparator.comparingDouble(BoxReward::getChance)).orElse(null);
        return reward != null && reward.getChance() > 0d ? reward : null;
    }

    public static ConcurrentList<BoxReward> createBoxRewards(FileConfiguration boxFile) {
        final ConcurrentList<BoxReward> boxRewards = new ConcurrentList<>();
        // Each map needs name, chance, icon and actions keys. A missing chance becomes the text
        // "null", and parseDouble rejects it with NumberFormatException.
        final List<HashMap<String, Object>> boxRewardList = (List<HashMap<String, Object>>) boxFile.getList("settings.rewards");
        boxRewardList.forEach(data -> boxRewards.add(new BoxReward(
                String.valueOf(data.get("name")),
                Double.parseDouble(String.valueOf(data.get("chance"))),
                String.valueOf(data.get("icon")),
                (List<String>) data.get("actions")))
        );
        return boxRewards;
    }

    public static Hologram createBoxHologram(Location boxLocation, FileConfiguration boxFile) {
        // Subtracting -0.5 adds 0.5 on x and z, so a block at (10, 64, -3) puts the hologram at
        // (10.5, 64.8, -2.5).
        final Hologram boxHologram = AkyloffAPI.getHologramAPI().createHologram(
                BoxesLoader.getPlugin(), boxLocation.clone().add(0, 0.8, 0).subtract(-0.5, 0, -0.5));
        boxFile.getStringList("settings.hologram_lines").forEach(line -> {
            if (line.startsWith("{Item:")) {
                // The id is the text between the first colon and the next closing brace, so
                // {Item:STONE} gives STONE, and an id that contains its own colon is cut at that
                // colon.
                boxHologram.addDropLine(false, ItemBuilder.builder(line.split(":")[1].split("}")[0]).build());
            }
            else if (line.startsWith("{BigItem:")) {
                boxHologram.addBigItemLine(false, ItemBuilder.builder(line.split(":")[1].split("}")[0]).build());
            }
            else { 
                boxHologram.addTextLine(line); 
            }
        });
        boxHologram.setPublic(true);

        return boxHologram;
    }

    /**
     * Returns the plain Block when no head is configured and otherwise the head Hologram, so
     * callers must compare against whichever object comes back.
     */
    public static Object getBoxBlock(Location boxLocation, FileConfiguration boxFile) {
        if (boxFile.getString("settings.block_hologram") == null || boxFile.getString("settings.block_hologram").isEmpty()) return boxLocation.getBlock();
        else if (boxLocation == null || boxLocation.getWorld() == null) return null;
        else {
            final Hologram boxHologram = AkyloffAPI.getHologramAPI().createHologram(
                    BoxesLoader.getPlugin(), boxLocation.clone().subtract(-0.5, 0, -0.5));
            boxHologram.addBigItemLine(true, HeadUtil.getHead(boxFile.getString("settings.block_hologram")));
            boxHologram.setPublic(true);
            // The handler finds its box by matching the box's stored block object against this
            // hologram. A box that is already in use sends BOX_IS_OPEN instead of opening the
            // menu.
            boxHologram.setClickAction((player, action) -> BoxesLoader.getPlugin().getBoxesManager().getBoxes().stream().filter(x -> x.getBlock().equals(boxHologram)).findFirst().ifPresent(
                    box -> {
                        if (box.isWork()) Lang.sendMessage(player, "BOX_IS_OPEN");
                        else getGui(BoxInventory.class, player, box).open();
                    }
            ));
            return boxHologram;
        }
    }

    /**
     * The GUI class needs a public (Player, Box) constructor. If reflection fails, the error is
     * printed and null is returned, which the open() call in getBoxBlock does not allow for.
     */
    public static <T extends AbstractGui<?>> T getGui(Class<T> clazz, Player player, Box box) {
        final var playerName = player.getName();
        final var guis = AkyloffAPI.getGuiManager().getPlayerGuis().computeIfAbsent(playerName, k -> new HashMap<>());
        T gui = null;
        try {
            gui = clazz.getConstructor(Player.class, Box.class).newInstance(player, box);
            guis.remove(clazz.getName());
            guis.remove(clazz.getName(), gui);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gui;

    }

    /**
     * key must name a subsection, because attributes is used without a null check. Enchantments
     * take the form NAME:level, so sharpness:2 becomes SHARPNESS at level 2. Amount is set only
     * when it is above 0. The builder is returned unbuilt.
     */
    public static ItemBuilder createItemStack(Player player, ConfigurationSection section, String key) {
        var attributes = section.getConfigurationSection(key);
        var itemBuilder = ItemBuilder.builder(AkyloffAPI.getPlaceholderAPI().applyAll(player, attributes.getString("id")));
        final List<String> enchantments = attributes.getStringList("enchantments");
        final List<String> flags = attributes.getStringList("flags");
        if (enchantments != null) enchantments.forEach(enchantment -> itemBuilder.addEnchantment(Enchantment.getByName(enchantment.split(":")[0].toUpperCase()), Integer.parseInt(enchantment.split(":")[1])));
        if (flags != null) flags.forEach(flag -> itemBuilder.addFlag(ItemFlag.valueOf(flag.toUpperCase())));
        if (attributes.getInt("amount") > 0) itemBuilder.setAmount(attributes.getInt("amount"));
        if (attributes.getColor("color") != null) itemBuilder.setColor(attributes.getColor("color"));
        if (attributes.getString("name") != null) itemBuilder.setName(AkyloffAPI.getPlaceholderAPI().applyAll(player, attributes.getString("name")));
        if (attributes.getStringList("lore") != null) itemBuilder.setLore(attributes.getStringList("lore").stream().map(x -> AkyloffAPI.getPlaceholderAPI().applyAll(player, x)).collect(Collectors.toList()));
        return itemBuilder;
    }
}
