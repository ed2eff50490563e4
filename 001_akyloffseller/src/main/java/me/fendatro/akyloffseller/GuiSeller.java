/*
 * Builds and owns one inventory, shared by all players, whose slots follow a text layout in the
 * config: each 'L' is a sell slot and other characters map to static items. loadConfig has to run
 * before the inventory is created, because the title and the layout's line count come from it.
 * refresh then places the static items, shuffles the configured offers into the L slots and
 * reschedules itself every refresh seconds. Each offer keeps a stock counter in its click handler;
 * a click checks stock and the player's items, removes them, pays through Vault and rewrites the
 * lore. Offers are rebuilt on every refresh, so stock resets then.
 */
package me.fendatro.akyloffseller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import me.fendatro.akyloffseller.util.ItemUtil;
import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.inventory.GItem;
import me.solrovo.api.inventory.type.GInventory;
import me.solrovo.api.utils.bukkit.InventoryUtil;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class GuiSeller {
    private final AkyloffSeller seller;
    private String title;
    private List<String> layout;
    private int countSellItems = 0;
    private ConfigurationSection items;
    private GItem noneItem;
    private Replace<ItemStack, Double, Integer> applyLore;
    /**
     * Refresh period in seconds; loadConfig defaults it to 3600.
     */
    private int refresh = 0;
    /**
     * Epoch millis of the next scheduled refresh, which the lore shows through {refresh}.
     */
    private long nextRefresh = System.currentTimeMillis();
    private BukkitTask refreshTask;
    private final Map<Character, GItem> staticItems = new HashMap<>();
    private final GInventory inventory;

    public GuiSeller(AkyloffSeller seller) {
        this.seller = seller;
        this.loadConfig(seller.getConfig());

        // The title and the layout line count must already be loaded by loadConfig at this point.
        this.inventory = AkyloffAPI.getInventoryAPI().createInventory(this.title, this.layout.size());
        this.refresh();
    }

    public void refresh() {
        // Reset task refresh
        if (this.refreshTask != null && !this.refreshTask.isCancelled()) {
            // Cancelling the pending task first keeps an extra refresh call from leaving two
            // timers running.
            this.refreshTask.cancel();
        }
        // Bukkit delays are in ticks, 20 per second, so 3600 seconds becomes 72000 ticks.
        this.refreshTask = Bukkit.getScheduler().runTaskLater(this.seller, this::refresh, this.refresh*20L);
        // Set before setItems so that lore built there shows the new time.
        this.nextRefresh = System.currentTimeMillis() + this.refresh*1000L;

        // Set static items and sell items
        InventoryUtil.setItemsByLayout(this.inventory, this.staticItems, this.layout);
        this.setItems();
    }

    protected void loadConfig(FileConfiguration config) {
        this.title = config.getString("inventory.title");
        this.layout = config.getStringList("inventory.layout");

        this.countSellItems = 0;
        this.layout.forEach(s -> this.countSellItems += s.chars().filter(ch -> ch == 'L').count());

        final ConfigurationSection itemsSection = config.getConfigurationSection("inventory.items");
        // Keys starting with 'L' are skipped because that letter marks sell slots; only the first
        // character is used, so two keys with the same first character overwrite each other.
        itemsSection.getKeys(false).stream().filter(key -> key.charAt(0) != 'L').forEach(key -> {
            this.staticItems.put(key.charAt(0), new GItem(ItemUtil.createItemStack(itemsSection, key).build()));
        });

        this.items = config.getConfigurationSection("items");
        this.noneItem = new GItem(ItemUtil.createItemStack(config.getConfigurationSection("inventory"), "none").build());
        this.refresh = config.getInt("refresh", 60*60);

        final List<String> lore = config.getStringList("lore");
        // {price} keeps its fraction (12.9) and drops ".0" from a whole price (40). {refresh} shows
        // the next refresh as HH:mm.
        this.applyLore = (itemStack, price, amount) -> {
            final ItemMeta meta = itemStack.getItemMeta();
            meta.setLore(lore.stream()
                    .map(line -> ChatColor.translateAlternateColorCodes('&', line)
                            .replace("{price}", price % 1 == 0 ? price.intValue() + "" : price + "")
                            .replace("{amount}", amount + "")
                            .replace("{refresh}", getNextRefresh("HH:mm"))
                    ).collect(Collectors.toList()));
            itemStack.setItemMeta(meta);
        };
    }

    protected void setItems() {
        final List<GItem> sellerItems = new ArrayList<>();

        // Each key under "items" is a material name; the whole offer is rebuilt on every refresh.
        this.items.getKeys(false).forEach(materialName -> {
            try {
                // An unknown material name throws here; the catch below logs and skips that entry.
                final Material material = Material.valueOf(materialName.toUpperCase(Locale.ROOT));
                final String name = this.items.getString(materialName + ".name", "");
                final int count = this.items.getInt(materialName + ".count", 1);
                // An offer with count zero or below is dropped without a warning.
                if (count <= 0) return;
                final int damage = this.items.getInt(materialName + ".damage", 0);
                final double price = this.items.getDouble(materialName + ".price", 0);
                // One counter per offer per refresh, held in an AtomicInteger so the click lambda
                // can decrement it.
                final AtomicInteger amount = new AtomicInteger(this.items.getInt(materialName + ".amount", 0));

                final ItemStack itemStack = new ItemStack(material, count, (short) damage);
                if (!name.isEmpty()) {
                    final ItemMeta meta = itemStack.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    itemStack.setItemMeta(meta);
                }
                this.applyLore.apply(itemStack, price, amount.get());

                sellerItems.add(new GItem(itemStack, (player, clickType, slot) -> {
                    // Reads the live stack in the clicked slot, because that is the stack whose
                    // lore gets rewritten.
                    final ItemStack item = this.inventory.getInventory().getItem(slot);

                    // The click does nothing if the slot no longer holds this offer's material and
                    // damage.
                    if (item.getType() != material || item.getDurability() != damage) return;

                    if (amount.get() <= 0) {
                        Lang.sendMessage(player, "SELLER_NO_AMOUNT");
                        return;
                    }
                    // Example: with count 16 and 10 matching items in the inventory, the sale is
                    // refused.
                    if (count > ItemUtil.getCount(player.getInventory(), material, damage)) {
                        Lang.sendMessage(player, "SELLER_NOT_ENOUGH_ITEM");
                        return;
                    }
                    ItemUtil.removeItems(player.getInventory(), material, damage, count);
                    // price is paid once per click, for the whole bundle of count items.
                    this.seller.getEconomy().depositPlayer(player, price);
                    Lang.sendMessage(player, "SELLER_SELLED", count, price);

                    // Decrements before writing the lore, so stock 3 shows as 2 after one sale.
                    this.applyLore.apply(item, price, amount.decrementAndGet());
                }));
            } catch (Throwable throwable) {
                // Catches any failure, not only an unknown material, so one bad entry never stops
                // the rest.
                this.seller.getLogger().warning("Skipped item \"" + materialName + "\": " + throwable);
            }
        });
        // When there are more offers than L slots, the extras are not shown; e.g. 10 offers and 6
        // slots shows a random 6 each refresh.
        Collections.shuffle(sellerItems);

        // Установление предметов продажи
        InventoryUtil.setItemsByLayout(this.inventory, this.staticItems, this.layout);
        setItems(this.inventory, sellerItems.iterator(), this.layout,this.noneItem);
    }

    public void open(CommandSender sender) {
        if (sender instanceof Player) {
            this.inventory.openInventory((Player) sender);
        }
    }

    /**
     * Spaces are removed and each remaining character takes the next slot; "LL#" then "#L " gives
     * sell slots 0, 1 and 4, and empty L slots get noneItem.
     */
    private static void setItems(GInventory inventory, Iterator<GItem> items, List<String> layout, GItem noneItem) {
        final AtomicInteger slot = new AtomicInteger();

        layout.stream()
                .map(line -> line.replace(" ", "").chars().mapToObj(c -> (char) c).collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .forEach(item -> {
                    if (item == 'L') {
                        if (items.hasNext()) {
                            inventory.setItem(slot.get(), items.next());
                        } else if (noneItem != null) {
                            inventory.setItem(slot.get(), noneItem);
                        }
                    }
                    slot.incrementAndGet();
                });
    }

    private static final Locale locale = new Locale("ru");
    private static final TimeZone timeZone = TimeZone.getTimeZone("Europe/Moscow");

    /**
     * Formats nextRefresh in the Moscow time zone; a new formatter per call means no
     * SimpleDateFormat instance is shared.
     */
    public String getNextRefresh(String pattern) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(nextRefresh));
    }

    /**
     * A three-argument consumer, used for applyLore with stack, price and stock.
     */
    private interface Replace<T1, T2, T3> {
        void apply(T1 t1, T2 t2, T3 t3);
    }
}
