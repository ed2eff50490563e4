/*
 * Tests the boxes plug-in end to end on one server started once for the whole class. All tests
 * therefore share the boxes, the stored key counts and history.yml, and they set the key counts
 * they rely on. Setup writes the sample gold.yml and makes head.yml from it, with another
 * location, the conus animation, a head hologram instead of a block, its own key placeholder and
 * one sure reward with five actions. Tests drive Tester, Viewer and Other with boxes give/set,
 * interact and click, wait for animations to end, and read keys, group and history back. The last
 * tests call BoxUtil, BoxInventory and BoxAnimation directly.
 */
package me.solrovo.boxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.hologram.Hologram;
import me.solrovo.api.utils.messaging.Lang;
import me.solrovo.boxes.box.Box;
import me.solrovo.boxes.box.BoxAnimation;
import me.solrovo.boxes.box.BoxInventory;
import me.solrovo.boxes.box.BoxReward;
import me.solrovo.boxes.database.BoxesDatabase;
import me.solrovo.boxes.utils.BoxUtil;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoxesLoaderTest {
    @TempDir
    static File folder;
    static Server server;

    /** The sample box "gold" (wheel, block at 10 64 10) and "head" (conus, head hologram at 20 64 20, one sure reward). */
    @BeforeAll
    static void start() throws Exception {
        File boxes = new File(folder, "plugins/Boxes/boxes");
        boxes.mkdirs();
        String gold;
        try (InputStream in = BoxesLoaderTest.class.getResourceAsStream("/boxes/gold.yml")) {
            gold = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Files.writeString(new File(boxes, "gold.yml").toPath(), gold);
        // (?s) lets . match across line ends, so the regex replaces everything from the rewards
        // key through inventory:, and the text block puts inventory: back. If a searched text is
        // missing from the sample, that replace does nothing and head.yml keeps gold's value.
        Files.writeString(new File(boxes, "head.yml").toPath(), gold.replace("world;10;64;10;X", "world;20;64;20;Z")
                .replace("animation_type: wheel", "animation_type: conus").replace("block_hologram: ''", "block_hologram: 'head-texture'")
                .replace("%gold_keys%", "%head_keys%").replaceAll("(?s)  rewards:.*inventory:", """
                  rewards:
                    - name: '&bПриз'
                      chance: 100
                      icon: 'DIAMOND'
                      actions: ['console | give %player% DIAMOND 1', 'setgroup | vip', 'title | &bПриз!', 'tell | Ваш приз', 'broadcast | %player% выиграл']
                inventory:"""));
        server = Server.start(folder, BoxesLoaderTest.class.getClassLoader());
        // The boxes table is cleared for the three test players before they join, so no count left
        // by an earlier run is read back.
        BoxesDatabase.MYSQL_DATABASE.execute("DELETE FROM boxes WHERE player IN ('Tester', 'Viewer', 'Other')");
        server.console("join Tester", "join Viewer", "join Other");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    static Box box(String name) {
        // orElseThrow fails the test when no box with that name was loaded.
        return BoxesLoader.getPlugin().getBoxesManager().getBoxes().stream().filter(b -> b.getName().equals(name)).findFirst().orElseThrow();
    }

    static String to(String player, String key, Object... args) {
        return "[" + player + "] " + Lang.getMessage(key, args);
    }

    @Test
    void startLoadsBoxesTableKeyPlaceholdersAndCommand() throws Exception {
        assertTrue(new File(folder, "plugins/Boxes/config.yml").isFile());
        assertTrue(new File(folder, "plugins/Boxes/history.yml").isFile());
        // An empty block_hologram leaves the box a Block; a texture makes it a Hologram.
        assertTrue(box("gold").getBlock() instanceof Block);
        assertTrue(box("head").getBlock() instanceof Hologram);
        assertEquals(BoxAnimation.AnimationType.CONUS, box("head").getAnimationType());
        assertEquals(4, box("gold").getRewards().size());
        // Each box gets its own key placeholder, and Other holds no keys of either box.
        assertEquals("0 0", AkyloffAPI.getPlaceholderAPI().applyAll(Bukkit.getPlayerExact("Other"), "%gold_keys% %head_keys%"));
        assertEquals(List.of(Lang.getMessage("BOX_GIVE_USE"), Lang.getMessage("BOX_SET_USE")), server.console("boxes"));
    }

    @Test
    void giveAndSetKeysWithTheirErrors() throws Exception {
        // give adds to the count: 2 and then 3 make 5.
        assertEquals(List.of(Lang.getMessage("BOX_GIVE_SUCCESS", "Viewer", "gold", "2")), server.console("boxes give Viewer gold 2"));
        server.console("boxes give Viewer gold 3");
        assertEquals(5, BoxesDatabase.getValue("Viewer", "gold"));
        // set replaces the count instead of adding to it.
        assertEquals(List.of(Lang.getMessage("BOX_SET_SUCCESS", "Viewer", "head", "4")), server.console("boxes set Viewer head 4"));
        assertEquals(4, BoxesDatabase.getValue("Viewer", "head"));
        // One error per line, in this order: missing amount, unknown box, amount that is not a
        // number, set without arguments, set with a non-number, and an unknown subcommand.
        assertEquals(List.of(Lang.getMessage("BOX_GIVE_USE"), Lang.getMessage("BOX_NOT_FOUND", "nobox"), Lang.getMessage("NOT_NUMERIC", "x"),
                        Lang.getMessage("BOX_SET_USE"), Lang.getMessage("NOT_NUMERIC", "y"), Lang.getMessage("BOX_COMMAND_USE")),
                server.console("boxes give Viewer gold", "boxes give Viewer nobox 1", "boxes give Viewer gold x",
                        "boxes set Viewer", "boxes set Viewer gold y", "boxes take Viewer gold 1"));
        // Counts never go below zero: give -9 on 5 stores 0, and set -3 stores 0.
        server.console("boxes give Viewer gold -9");
        assertEquals(0, BoxesDatabase.getValue("Viewer", "gold"));
        server.console("boxes set Viewer head -3");
        assertEquals(0, BoxesDatabase.getValue("Viewer", "head"));
    }

    @Test
    void rightClickOpensTheMenuWithKeysAndHistory() throws Exception {
        // Each entry is player | title | time | material, with an optional :data; the second entry
        // has the larger time.
        BoxesLoader.getPlugin().getHistory().set("history", List.of("Tester | &aСтарый | 1000 | STONE", "Tester | &bНовый | 2000 | DIAMOND:0"));
        server.console("boxes set Viewer gold 3", "interact Viewer 10 64 10");
        Inventory menu = Bukkit.getPlayerExact("Viewer").getOpenInventory();
        assertEquals("§8Золотой кейс", menu.getTitle());
        // Slot 22 shows the key count both as its stack size and in its lore.
        assertEquals(3, menu.getItem(22).getAmount());
        assertEquals(List.of("§7Ваши ключи: §e3"), menu.getItem(22).getItemMeta().getLore());
        // With two entries, slots 15 and 16 are filled and 14 stays empty; the entry with time
        // 2000 sits in slot 15.
        assertEquals("§bНовый", menu.getItem(15).getItemMeta().getDisplayName());
        assertEquals("§7Игрок: §fTester", menu.getItem(16).getItemMeta().getLore().get(0));
        assertNull(menu.getItem(14));
        assertEquals(List.of("[Viewer] Ключи можно получить у администрации"), server.console("click Viewer 18"));
        server.console("click Viewer 26");
        assertNull(Bukkit.getPlayerExact("Viewer").getOpenInventory());
        server.console("interact Viewer 20 64 20");
        // Viewer holds no head keys, yet slot 22 holds one item, because getCaseAmount turns 0
        // into 1, as tested below.
        assertEquals(1, Bukkit.getPlayerExact("Viewer").getOpenInventory().getItem(22).getAmount());
    }

    @Test
    void openingPlaysBothAnimationsToTheEndAndRunsTheRewards() throws Exception {
        // Viewer's gold count is set to 0 so that the click below is refused; Tester and Other get
        // keys to open one box each.
        server.console("boxes set Tester gold 1", "boxes set Other head 2", "boxes set Viewer gold 0", "close Viewer", "interact Viewer 10 64 10");
        assertEquals(List.of(to("Viewer", "BOX_NO_KEYS", "gold")), server.console("click Viewer 22"));
        // Clicking slot 22 starts the box, takes one key and closes the opener's menu.
        server.console("close Viewer", "interact Tester 10 64 10", "click Tester 22", "interact Other 20 64 20", "click Other 22");
        assertTrue(box("gold").isWork() && box("head").isWork());
        assertEquals(0, BoxesDatabase.getValue("Tester", "gold"));
        assertEquals(1, BoxesDatabase.getValue("Other", "head"));
        assertNull(Bukkit.getPlayerExact("Tester").getOpenInventory());
        // While a box is running, a right-click only answers BOX_IS_OPEN and opens no menu.
        assertEquals(List.of(to("Viewer", "BOX_IS_OPEN")), server.console("interact Viewer 10 64 10"));
        // Polls every 100 ms for at most 60 s until both animations have ended.
        for (int i = 0; i < 600 && (box("gold").isWork() || box("head").isWork()); i++) Thread.sleep(100);
        assertFalse(box("gold").isWork() || box("head").isWork());
        // The head reward's actions ran: the console give, a title and a tell to Other, and a
        // broadcast that Tester also sees.
        assertTrue(server.lines.containsAll(List.of("Gave 1 DIAMOND to Other", "[Other title] §bПриз!", "[Other] Ваш приз", "[Tester] Other выиграл")));
        assertEquals("vip", BoxesLoader.getPlugin().getPermission().getPrimaryGroup(Bukkit.getPlayerExact("Other")));
        List<String> history = BoxesLoader.getPlugin().getHistory().getStringList("history");
        // Both animations run at once, so the two newest history entries may be in either order.
        assertTrue(history.get(0).startsWith("Other | &bПриз | ") || history.get(1).startsWith("Other | &bПриз | "));
        assertTrue(history.get(0).startsWith("Tester | ") || history.get(1).startsWith("Tester | "));
        server.console("interact Viewer 10 64 10");
        Inventory menu = Bukkit.getPlayerExact("Viewer").getOpenInventory();
        // History is shared by all boxes: the gold menu shows the prize won from head.
        assertTrue(List.of(10, 11, 12, 13, 14, 15, 16).stream().anyMatch(slot -> menu.getItem(slot) != null && "§bПриз".equals(menu.getItem(slot).getItemMeta().getDisplayName())));
    }

    @Test
    void winnerIsPickedByRunningSumsElseTheHighestChance() {
        BoxReward never = new BoxReward("never", 0, "STONE", List.of()), sure = new BoxReward("sure", 100, "STONE", List.of());
        // A zero chance never wins, even when the only other reward is sure.
        for (int i = 0; i < 20; i++) assertSame(sure, BoxUtil.getWinItem(new ArrayList<>(List.of(never, sure))));
        BoxReward small = new BoxReward("small", 0.25, "STONE", List.of()), larger = new BoxReward("larger", 0.5, "STONE", List.of());
        // With chances of 0.25 and 0.5 the test expects the larger one every time.
        assertSame(larger, BoxUtil.getWinItem(new ArrayList<>(List.of(small, larger))));
        // Null when no reward has a chance above zero, and null for an empty list.
        assertNull(BoxUtil.getWinItem(new ArrayList<>(List.of(never))));
        assertNull(BoxUtil.getWinItem(new ArrayList<>()));
    }

    @Test
    void caseAmountIsAStackSize() {
        BoxInventory menu = new BoxInventory(Bukkit.getPlayerExact("Other"), box("gold"));
        // The count is kept within a stack's 1 to 64: 0 gives 1, 7 stays 7 and 100 gives 64.
        assertEquals(1, menu.getCaseAmount(0));
        assertEquals(7, menu.getCaseAmount(7));
        assertEquals(64, menu.getCaseAmount(100));
    }

    @Test
    void historyKeepsTheSevenNewestFirstAndGroupsOnlyMoveUp() throws Exception {
        Player player = Bukkit.getPlayerExact("Viewer");
        // Viewer starts in premium, so the test can check whether setgroup vip replaces it.
        server.console("lp user Viewer parent set premium");
        for (int i = 0; i < 9; i++) {
            new BoxAnimation(box("gold"), new BoxReward("r" + i, 100, "STONE", List.of("setgroup | vip")), player).onReward();
            server.console("sleep 0.1");
        }
        List<String> history = BoxesLoader.getPlugin().getHistory().getStringList("history");
        assertEquals(7, history.size());
        // Nine rewards leave seven entries, newest first: r8 down to r2, and r0 and r1 are
        // dropped.
        for (int i = 0; i < 7; i++) assertTrue(history.get(i).startsWith("Viewer | r" + (8 - i) + " | "), history.get(i));
        // The test expects setgroup to move a group only upward, so vip does not replace premium.
        assertEquals("premium", BoxesLoader.getPlugin().getPermission().getPrimaryGroup(player));
    }
}
