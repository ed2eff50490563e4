/*
 * Runs the seller plug-in end to end on a test server built in a temporary folder. Each server
 * test writes the bundled config.yml, optionally edited, starts the server, joins Steve and drives
 * him with console commands such as chat, give, click and sleep. Offers are looked up by material
 * through slotOf, because the tests do not rely on which sell slot holds which offer. One test
 * reads the refresh placeholder against Moscow time. The last test calls ItemUtil directly on a
 * bare inventory and starts no server.
 */
package me.fendatro.akyloffseller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import me.fendatro.akyloffseller.util.ItemUtil;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AkyloffSellerTest {
    /**
     * JUnit makes a new empty folder for each test, so no config or plug-in data carries over from
     * one test to the next.
     */
    @TempDir
    File folder;
    Server server;

    /** Starts the stand-in server with the plug-in and its default config, less and plus the given text. */
    void start(String remove, String add) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            File config = new File(folder, "plugins/AkyloffSeller/config.yml");
            config.getParentFile().mkdirs();
            // remove is cut out of the whole text before add goes on the end; with both empty, the
            // default config is written unchanged. If remove is not found, replace changes nothing
            // and the test runs on the default value.
            Files.writeString(config.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(remove, "") + add);
        }
        // The config is written first so that the plug-in finds the edited file already in its
        // data folder when it enables.
        server = Server.start(folder, getClass().getClassLoader());
        // Every server test needs Steve online, because the GUI opens through his chat command and
        // the placeholder is parsed for him.
        server.console("join Steve");
    }

    @AfterEach
    void stop() {
        // Null in the ItemUtil test, which never starts a server, and when start threw before
        // Server.start returned.
        if (server != null) server.stop();
    }

    Inventory open() throws Exception {
        // Runs /seller as Steve's chat line and returns the inventory he then has open. Later
        // tests read this same object after clicks and sleeps and expect the new lore in it.
        server.console("chat Steve /seller");
        return Bukkit.getPlayerExact("Steve").getOpenInventory();
    }

    int slotOf(Inventory gui, Material material) {
        // Scans from slot 0 and returns the first slot with that material, whatever its damage
        // value.
        for (int slot = 0; slot < gui.getSize(); slot++) {
            if (gui.getItem(slot) != null && gui.getItem(slot).getType() == material) return slot;
        }
        throw new AssertionError(material + " is not offered");
    }

    @Test
    void startWritesConfigAndHooksVaultAndPlaceholders() throws Exception {
        start("", "");
        assertTrue(new File(folder, "plugins/AkyloffSeller/config.yml").isFile());
        assertTrue(Bukkit.getPluginManager().getPlugin("AkyloffSeller").isEnabled());
        assertTrue(server.lines.contains("[INFO] [AkyloffSeller] PlaceholderAPI hooked by \"akyloffseller\" identifier."));
    }

    @Test
    void sellerOpensLayoutWithShuffledOffersNoneInSpareSlotsAndSkipsUnknownMaterials() throws Exception {
        // Appends an offer whose key is not a Material name. It is indented two spaces, so it
        // joins the mapping that ends the default file; the count of 5 below shows that it adds no
        // offer and stops no other offer from loading.
        start("", "  not_a_material:\n    count: 1\n    price: 1\n    amount: 1\n");
        // From the console, /seller prints nothing.
        assertTrue(server.console("seller").isEmpty());
        Inventory gui = open();
        assertEquals(27, gui.getSize());
        assertEquals(Material.BOOK, gui.getItem(22).getType());
        // Slots 10 to 16 are the sell row. Five hold offers, and the two spare slots hold BARRIER
        // items rather than staying empty.
        List<Integer> sellSlots = List.of(10, 11, 12, 13, 14, 15, 16);
        long offers = sellSlots.stream().filter(slot -> gui.getItem(slot).getType() != Material.BARRIER).count();
        assertEquals(5, offers);
        ItemStack lapis = gui.getItem(slotOf(gui, Material.INK_SACK));
        // The lapis offer keeps data value 4 and is shown as a stack of 8.
        assertEquals(4, lapis.getDurability());
        assertEquals(8, lapis.getAmount());
        assertEquals("§9Лазурит", lapis.getItemMeta().getDisplayName());
        List<String> lore = gui.getItem(slotOf(gui, Material.DIAMOND)).getItemMeta().getLore();
        // Prices are printed without a forced decimal: 12.9 shows as 12.9$, and the iron price
        // shows as 40$ with no .0.
        assertEquals("§7Цена: §a12.9$", lore.get(0));
        assertEquals("§7Цена: §a40$", gui.getItem(slotOf(gui, Material.IRON_INGOT)).getItemMeta().getLore().get(0));
        assertEquals("§7Осталось: §e2", lore.get(1));
        assertTrue(lore.get(2).matches("§7Обновление в §b\\d\\d:\\d\\d"));
    }

    @Test
    void clickSellsAcrossStacksUntilStockRunsOut() throws Exception {
        start("", "");
        // The middle give has an extra 1. The damage-1 check below still finds one diamond, so
        // only damage-0 diamonds are sold.
        server.console("give Steve DIAMOND 1", "give Steve DIAMOND 1 1", "give Steve DIAMOND 1");
        Inventory gui = open();
        int diamond = slotOf(gui, Material.DIAMOND);
        // Each click sells one diamond for 12.9. The third click gets SELLER_NO_AMOUNT although
        // Steve also has no damage-0 diamond left, so the spent stock of 2 is reported ahead of
        // the missing item.
        List<String> printed = server.console("click Steve " + diamond, "click Steve " + diamond, "click Steve " + diamond);
        assertEquals(List.of("[Steve] " + Lang.getMessage("SELLER_SELLED", 1, 12.9), "[Steve] " + Lang.getMessage("SELLER_SELLED", 1, 12.9),
                "[Steve] " + Lang.getMessage("SELLER_NO_AMOUNT")), printed);
        // 2 × 12.9 = 25.8, compared within 1e-9 to allow for floating-point rounding.
        assertEquals(25.8, server.getBalances().get("Steve"), 1e-9);
        assertEquals(1, ItemUtil.getCount(Bukkit.getPlayerExact("Steve").getInventory(), Material.DIAMOND, 1));
        assertEquals("§7Осталось: §e0", gui.getItem(diamond).getItemMeta().getLore().get(1));
        // Steve holds no iron, so that offer answers SELLER_NOT_ENOUGH_ITEM.
        assertEquals(List.of("[Steve] " + Lang.getMessage("SELLER_NOT_ENOUGH_ITEM")), server.console("click Steve " + slotOf(gui, Material.IRON_INGOT)));
    }

    @Test
    void refreshResetsTheStockOnItsTimer() throws Exception {
        // Cuts refresh: 3600 out of the default text and appends refresh: 1, so the stock refills
        // every second.
        start("refresh: 3600", "refresh: 1\n");
        server.console("give Steve DIAMOND 1");
        Inventory gui = open();
        server.console("click Steve " + slotOf(gui, Material.DIAMOND));
        assertEquals("§7Осталось: §e1", gui.getItem(slotOf(gui, Material.DIAMOND)).getItemMeta().getLore().get(1));
        // A sleep of 1.5 s covers at least one refresh of one second, which brings the stock from
        // 1 back to 2 while the GUI stays open.
        server.console("sleep 1.5");
        assertEquals("§7Осталось: §e2", gui.getItem(slotOf(gui, Material.DIAMOND)).getItemMeta().getLore().get(1));
    }

    @Test
    void refreshPlaceholderIsTheNextRefreshInMoscowTime() throws Exception {
        start("", "");
        ZonedDateTime next = ZonedDateTime.now(ZoneId.of("Europe/Moscow")).plusHours(1);
        String shown = server.console("papi parse Steve %akyloffseller_refresh%").get(0);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
        assertTrue(shown.equals(next.format(format)) || shown.equals(next.minusMinutes(1).format(format)), shown);
    }

    @Test
    void itemsAreCountedAndRemovedAcrossStacksOfTheSameDamage() {
        Inventory inventory = new Inventory(null, 9, "test");
        inventory.setItem(0, new ItemStack(Material.WHEAT, 64));
        inventory.setItem(1, new ItemStack(Material.WHEAT, 5, (short) 2));
        inventory.setItem(2, new ItemStack(Material.WHEAT, 10));
        assertEquals(74, ItemUtil.getCount(inventory, Material.WHEAT, 0));
        // Worked case: 70 takes all 64 from slot 0, skips the damage-2 stack in slot 1 and takes 6
        // of the 10 in slot 2, which leaves 4.
        ItemUtil.removeItems(inventory, Material.WHEAT, 0, 70);
        assertNull(inventory.getItem(0));
        assertEquals(5, inventory.getItem(1).getAmount());
        assertEquals(4, inventory.getItem(2).getAmount());
        // Asking for 10 when only 4 match takes those 4 and throws nothing; the damage-2 stack is
        // left untouched.
        ItemUtil.removeItems(inventory, Material.WHEAT, 0, 10);
        assertEquals(0, ItemUtil.getCount(inventory, Material.WHEAT, 0));
        assertEquals(5, ItemUtil.getCount(inventory, Material.WHEAT, 2));
    }
}
