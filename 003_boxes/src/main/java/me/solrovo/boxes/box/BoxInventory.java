/*
 * Builds a box's chest menu from the box's config file, placing items by character according to
 * the inventory.layout lines. Static items come from the inventory.items keys and run their
 * configured click actions, while dynamic items show recent wins from the history file. Opening
 * and closing the menu add and remove the viewer's name in the box's player collection. Clicking a
 * "case:" item spends one key stored in BoxesDatabase and starts the box's animation.
 */
package me.solrovo.boxes.box;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.inventory.GItem;
import me.solrovo.api.inventory.type.GInventory;
import me.solrovo.api.utils.StringUtil;
import me.solrovo.api.utils.bukkit.InventoryUtil;
import me.solrovo.api.utils.bukkit.ItemBuilder;
import me.solrovo.api.utils.bukkit.SoundUtil;
import me.solrovo.api.utils.messaging.Lang;
import me.solrovo.boxes.BoxesLoader;
import me.solrovo.boxes.database.BoxesDatabase;
import me.solrovo.boxes.utils.BoxUtil;
import me.solrovo.commons.gui.types.UpdatableGui;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class BoxInventory extends UpdatableGui<GInventory> {

    private final Box box;

    public BoxInventory(Player player, Box box) {
        super(player);
        this.box = box;

        // Called from the constructor, so box is assigned before it.
        this.createInventory();
    }
    
    @Override
    protected void createInventory() {
        this.inventory = AkyloffAPI.getInventoryAPI().createInventory(player,
                box.getFile().getString("inventory.title"), box.getFile().getStringList("inventory.layout").size());
        {
            this.inventory.setOpenAction(clicker -> {
                this.setOpened(true);
                box.getPlayers().add(clicker.getName());
            });
            this.inventory.setCloseAction(clicker -> {
                this.setOpened(false);
                box.getPlayers().remove(clicker.getName());
            });
        }
    }

    @Override
    protected void setDynamicItems() {
        Map<Character, GItem> dynamicItems = new HashMap<>();
        {
            // History entries fill layout slots '7' down to '1', oldest first
            AtomicInteger position = new AtomicInteger(7);

            // Entries are sorted ascending by the timestamp field (index 2). With seven entries
            // the oldest gets '7' and the newest '1'; with three they get '7', '6' and '5'.
            BoxesLoader.getPlugin().getHistory().getStringList("history").stream()
                    .sorted(Comparator.comparingLong(x -> Long.parseLong(x.split(" \\| ")[2]))).collect(Collectors.toList())
                    .forEach(history -> {
                String[] historyData = history.split(" \\| ");
                {
                    // Field 3 is the icon. The H template's name and lore fill the placeholders,
                    // and %last_reward_time% is the number of seconds since the win, formatted by
                    // StringUtil.getTimeLeft.
                    ItemBuilder itemBuilder = ItemBuilder.builder(historyData[3]);

                    if (box.getFile().getString("inventory.items.H.name") != null) {
                        itemBuilder.setName(box.getFile().getString("inventory.items.H.name").replace("%last_reward_name%", historyData[1]));
                    }
                    if (box.getFile().getStringList("inventory.items.H.lore") != null) {
                        itemBuilder.setLore(box.getFile().getStringList("inventory.items.H.lore").stream().map(x -> x
                                .replace("%last_reward_player%", historyData[0])
                                .replace("%last_reward_time%", StringUtil.getTimeLeft((System.currentTimeMillis() - Long.parseLong(historyData[2])) / 1000L))
                        ).collect(Collectors.toList()));
                    }
                    dynamicItems.put(String.valueOf(position.get()).charAt(0), new GItem(itemBuilder.build()));
                    position.decrementAndGet();
                }
            });
        }
        InventoryUtil.setItemsByLayout(inventory, dynamicItems, box.getFile().getStringList("inventory.layout"));
    }

    @Override
    protected void setStaticItems() {
        Map<Character, GItem> staticItems = new HashMap<>();
        {
            ConfigurationSection itemsSection = box.getFile().getConfigurationSection("inventory.items");

            // Every key except those starting with H, the history template. The first character of
            // each key is its symbol in the layout.
            itemsSection.getKeys(false).stream().filter(key -> key.charAt(0) != 'H').collect(Collectors.toList()).forEach(key -> {
                List<String> actions = itemsSection.getConfigurationSection(key).getStringList("actions"); {

                    ItemBuilder itemBuilder = BoxUtil.createItemStack(player, itemsSection, key);

                    // contains needs the exact string "case:", while the click handler below
                    // compares ignoring case. The stack size shows the player's key count through
                    // getCaseAmount.
                    if (actions != null && actions.contains("case:")) {
                        itemBuilder.setAmount(this.getCaseAmount(BoxesDatabase.getValue(player.getName(), box.getName())));
                    }
                    GItem item = new GItem(itemBuilder.build(), (clicker, clickType, slot) -> {
                        if (clickType.isLeftClick() || clickType.isRightClick()) {
                            if (actions != null) {
                                actions.forEach(action -> {
                                    if (action.equalsIgnoreCase("case:")) {
                                        int keys = BoxesDatabase.getValue(clicker.getName(), box.getName());
                                        {
                                            // A key is spent only when the player has one and the
                                            // box is idle. The lowered count is written before
                                            // box.open starts the animation.
                                            if (keys <= 0) {
                                                Lang.sendMessage(clicker, "BOX_NO_KEYS", box.getName());
                                            } else {
                                                if (!box.isWork()) {
                                                    BoxesDatabase.setValue(clicker.getName(), box.getName(), keys - 1);

                                                    box.open(clicker);
                                                    clicker.closeInventory();
                                                } else {
                                                    Lang.sendMessage(clicker, "BOX_IS_OPEN");
                                                }
                                            }
                                        }
                                    }
                                    if (action.equalsIgnoreCase("close:")) {
                                        clicker.closeInventory();
                                    }

                                    if (action.startsWith("sound:")) {
                                        // The sound name is upper-cased, and an unknown name makes
                                        // valueOf throw.
                                        SoundUtil.play(clicker, Sound.valueOf(action.split(":")[1].toUpperCase()));
                                    }
                                    if (action.startsWith("tell:")) {
                                        // Only the text between the first and second colon is
                                        // sent.
                                        clicker.sendMessage(action.split(":")[1]);
                                    }
                                });
                            }
                        }
                    });
                    staticItems.put(key.charAt(0), item);
                }
            });
        }
        InventoryUtil.setItemsByLayout(inventory, staticItems, box.getFile().getStringList("inventory.layout"));
    }

    /**
     * Clamps the key count to a valid stack size of 1 to 64. For example, 0 becomes 1, 5 stays 5
     * and 100 becomes 64, so the item still shows when the player has no keys.
     */
    public int getCaseAmount(int keys) {
        int amount = Math.min(keys, 64); return amount < 1 ? 1 : amount;
    }
}
