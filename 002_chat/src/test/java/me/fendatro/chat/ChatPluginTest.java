/*
 * Tests the chat plug-in end to end on a test server in a temporary folder. Setup writes the
 * bundled config with the given playTime and a '#' prefix for the staff chat, joins Steve, Alex
 * and Bob, and moves Bob to x 1000, out of reach of the local chat. The tests send chat lines and
 * commands as players, set permissions and prefixes with lp, and compare the printed lines with
 * Lang messages built by to. Later tests call Util, ChatManager and DatabaseManager directly. One
 * test restarts the server on the same folder to check that played seconds are kept in the SQLite
 * file.
 */
package me.fendatro.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import me.fendatro.chat.database.DatabaseManager;
import me.fendatro.chat.struct.Chat;
import me.fendatro.chat.struct.ChatPlayer;
import me.fendatro.chat.util.Util;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatPluginTest {
    /**
     * JUnit gives each test a new empty folder, so the database and config start fresh for every
     * test.
     */
    @TempDir
    File folder;
    Server server;

    /** The stand-in server with the plug-in, its default config at this playTime (staff chat on prefix '#'), and Steve, Alex and Bob (far away). */
    void start(int playTime) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            File config = new File(folder, "plugins/Chat/config.yml");
            config.getParentFile().mkdirs();
            // Both edits rely on the exact text 'playTime: 60' and a line '  staff:' in the
            // default config; if either text is absent, replace changes nothing. The prefix line
            // is indented four spaces, so it becomes a key of the staff section.
            Files.writeString(config.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("playTime: 60", "playTime: " + playTime).replace("  staff:", "  staff:\n    prefix: '#'"));
        }
        server = Server.start(folder, getClass().getClassLoader());
        // Bob stays online but far away, so a message reaches him only if its chat has no range
        // limit.
        server.console("join Steve", "join Alex", "join Bob", "tp Bob 1000 64 0");
    }

    @AfterEach
    void stop() {
        // Null in the Util tests, which never start a server, and when start threw before
        // Server.start returned.
        if (server != null) server.stop();
    }

    static String to(String player, String key, Object... args) {
        // Builds the line a player receives: the player's name in brackets, then the Lang message.
        return "[" + player + "] " + Lang.getMessage(key, args);
    }

    @Test
    void startLoadsChatsDatabaseHooksAndCommands() throws Exception {
        // With playTime 0 nobody has to wait before chatting.
        start(0);
        assertTrue(server.lines.containsAll(List.of("[INFO] [Chat] Hooked into Vault", "[INFO] [Chat] Hooked into PlaceholderAPI")));
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/Chat/data.sqlite"));
             ResultSet rs = db.createStatement().executeQuery("SELECT played_seconds FROM chat_players WHERE player_name = 'Steve'")) {
            // Steve has a row in chat_players right after he joins, before he has said anything.
            assertTrue(rs.next());
        }
        // /tell with no arguments gives the usage message. /staff with text but without chat.staff
        // gives STAFF_NO_PERM.
        assertEquals(List.of(to("Steve", "CHAT_MESSAGE_USE")), server.console("chat Steve /tell"));
        assertEquals(List.of(to("Steve", "STAFF_NO_PERM")), server.console("chat Steve /staff hi"));
    }

    @Test
    void publicChatPicksChatByPrefixWithFormatRangeAndColours() throws Exception {
        start(0);
        server.console("lp group default meta setprefix &7[Игрок] ");
        // A plain line goes to the local chat, so only Steve and Alex get it. The group prefix is
        // shown with its & code turned into §.
        assertEquals(List.of("[Steve] §7[L] §r§7[Игрок]Steve§7: §fhello there", "[Alex] §7[L] §r§7[Игрок]Steve§7: §fhello there"),
                server.console("chat Steve hello there"));
        // '!' picks the global chat, which reaches all three players, Bob included.
        assertEquals(3, server.console("chat Steve !good morning").stream().filter(line -> line.endsWith("§6[G] §r§7[Игрок]Steve§7: §fgood morning")).count());
        // A prefix with nothing after it prints nothing.
        assertTrue(server.console("chat Steve !").isEmpty());
        // Without chat.color, &a stays as typed.
        assertTrue(server.console("chat Alex &aone").get(0).endsWith("§f&aone"));
        server.console("lp user Alex permission set chat.color");
        // With chat.color the & code becomes §a, and the % in 100% comes through unchanged.
        assertTrue(server.console("chat Alex &atwo 100%").get(0).endsWith("§f§atwo 100%"));
    }

    @Test
    void filtersRefuseWithTheirMessagesUnlessBypassed() throws Exception {
        start(0);
        // A line in capitals, and any symbol outside the allowed set, are refused, even a single ★
        // after Cyrillic text or a run of @. Ordinary punctuation in Latin or Cyrillic passes and
        // reaches both nearby players.
        assertEquals(List.of(to("Steve", "CHAT_CAPS")), server.console("chat Steve HELLO WORLD"));
        assertEquals(List.of(to("Steve", "CHAT_UNALLOWED_SYMBOL")), server.console("chat Steve ★★"));
        assertEquals(List.of(to("Steve", "CHAT_UNALLOWED_SYMBOL")), server.console("chat Steve hello @@@"));
        assertEquals(List.of(to("Steve", "CHAT_UNALLOWED_SYMBOL")), server.console("chat Steve привет ★"));
        assertEquals(2, server.console("chat Steve Hello, world!").size());
        assertEquals(2, server.console("chat Steve Привет, как дела?").size());
        assertEquals(List.of(to("Steve", "CHAT_BLACKWORD")), server.console("chat Steve ты дурак"));
        server.console("chat Steve first words");
        // The same line sent twice in a row is refused as spam.
        assertEquals(List.of(to("Steve", "CHAT_SPAM")), server.console("chat Steve first words"));
        server.console("chat Alex buy cheap gold");
        // The longer line begins with the earlier one and is still refused, so the spam check is
        // not exact equality.
        assertEquals(List.of(to("Alex", "CHAT_SPAM")), server.console("chat Alex buy cheap gold at my shop now"));
        // A private message goes through the caps filter too.
        assertEquals(List.of(to("Steve", "CHAT_CAPS")), server.console("chat Steve /m Alex LOUD TEXT"));
        server.console("lp user Alex permission set chat.bypass");
        // chat.bypass lifts the caps, symbol and blacklist checks together.
        assertEquals(2, server.console("chat Alex HELLO ★ дурак").size());
    }

    @Test
    void privateMessagesAndRepliesWithTheirErrors() throws Exception {
        start(0);
        assertEquals(List.of(to("Steve", "CHAT_REPLY_NONE")), server.console("chat Steve /r hi"));
        assertEquals(List.of(to("Steve", "CHAT_PLAYER_OFFLINE")), server.console("chat Steve /msg Nobody hi"));
        assertEquals(List.of(to("Steve", "CHAT_MESSAGE_SELF")), server.console("chat Steve /t Steve hi"));
        assertEquals(List.of(to("Steve", "CHAT_MESSAGE_USE")), server.console("chat Steve /m Alex"));
        assertEquals(List.of(to("Steve", "CHAT_REPLY_USE")), server.console("chat Steve /reply"));
        // /m, /t and /msg are all accepted. The sender's copy is printed before the receiver's.
        assertEquals(List.of("[Steve] §d[Steve -> Alex] §fhi alex", "[Alex] §d[Steve -> Alex] §fhi alex"), server.console("chat Steve /m Alex hi alex"));
        // Alex's /r goes to Steve, who wrote to him last.
        assertEquals(List.of("[Alex] §d[Alex -> Steve] §fhello steve", "[Steve] §d[Alex -> Steve] §fhello steve"), server.console("chat Alex /r hello steve"));
    }

    @Test
    void channelCommandChecksPermissionAndReachesConsoleAndHolders() throws Exception {
        start(0);
        // '#' is the prefix that start adds for the staff chat. Without chat.staff it is refused
        // just like /staff.
        assertEquals(List.of(to("Alex", "STAFF_NO_PERM")), server.console("chat Alex #secret plan"));
        server.console("lp user Alex permission set chat.staff");
        assertEquals(List.of(to("Alex", "STAFF_USE")), server.console("chat Alex /staff"));
        // The console gets the line first, with no bracketed name, and then Alex does. Steve and
        // Bob lack chat.staff and get nothing.
        assertEquals(List.of("§c[Персонал] §rAlex§7: §fmeeting now", "[Alex] §c[Персонал] §rAlex§7: §fmeeting now"),
                server.console("chat Alex /staff meeting now"));
    }

    @Test
    void newPlayersWaitOutThePlayTimeWhichSurvivesARestart() throws Exception {
        start(2);
        // Public chat and /msg are both held back. The message is matched only up to its empty
        // argument, because the rest of the line gives the time left.
        assertTrue(server.console("chat Steve hello").stream().anyMatch(line -> line.startsWith(to("Steve", "CHAT_PLAY_TIME", ""))));
        assertTrue(server.console("chat Steve /msg Alex hi").stream().anyMatch(line -> line.startsWith(to("Steve", "CHAT_PLAY_TIME", ""))));
        // After 2.5 s the action bar has counted down through 1 секунду and then shown the finish
        // message.
        server.console("sleep 2.5");
        assertTrue(server.lines.contains("[Steve action bar] " + Lang.getMessage("CHAT_PLAY_ACTIONBAR", "1 секунду")));
        assertTrue(server.lines.contains("[Steve action bar] " + Lang.getMessage("CHAT_PLAY_ACTIONBAR_FINISH")));
        server.stop();
        // Restarting on the same folder must bring back Steve's 2 played seconds from the
        // database. His chat then prints only once, since he is the only player online.
        server = Server.start(folder, getClass().getClassLoader());
        server.console("join Steve");
        assertEquals(2L, ChatPlugin.getPlugin().getDatabaseManager().getPlayer("Steve").getPlayedSeconds());
        assertEquals(1, server.console("chat Steve hello again").size());
    }

    @Test
    void capsAndSimilarityShares() {
        // Two capitals out of three letters give 66. The space is not counted, since 2 of 4 would
        // give 50, and the share is cut down rather than rounded. A text with no letters gives 0.
        assertEquals(66, Util.capsPercent("AB c"));
        assertEquals(0, Util.capsPercent(" "));
        assertEquals(100, Util.similarityPercent("hi hi", "hi"));
        // The second pair shares no whole word yet scores 50, so the measure is not a plain count
        // of equal words.
        assertEquals(50, Util.similarityPercent("Cat dog", "concatenate bird"));
    }

    @Test
    void secondsAreWrittenWithRussianEndings() {
        // 90061 s = 86400 + 3600 + 60 + 1, which gives the singular forms. Twelve takes the plural
        // form, and 2, 22, 23 take the paucal forms: the endings follow the last digits of each
        // number.
        assertEquals("1 день 1 час 1 минуту 1 секунду", Util.formatSeconds(90061));
        assertEquals("12 дней 12 часов 12 минут 12 секунд", Util.formatSeconds(12 * 86400 + 12 * 3600 + 12 * 60 + 12));
        assertEquals("2 дня 22 часа 23 минуты 14 секунд", Util.formatSeconds(2 * 86400 + 22 * 3600 + 23 * 60 + 14));
        // Zero units are left out, so 0 s gives an empty string.
        assertEquals("", Util.formatSeconds(0));
    }

    @Test
    void chatIsPickedByTheFirstListedPrefixElseDefault() throws Exception {
        start(0);
        // A new ChatManager has no chats, so startWith gives null.
        ChatManager manager = new ChatManager(ChatPlugin.getPlugin());
        assertNull(manager.startWith("hi"));
        manager.addChat(new Chat("default", null, false, "", null, 0));
        manager.addChat(new Chat("one", "!", false, "", null, 0));
        manager.addChat(new Chat("two", "!!", false, "", null, 0));
        // "!!hi" also begins with "!", and "one" was added first, so the first listed prefix wins
        // over the longer one.
        assertEquals("one", manager.startWith("!!hi").getName());
        // A prefix counts only at the start of the line; otherwise the chat with no prefix is
        // picked.
        assertEquals("default", manager.startWith("hi !").getName());
    }

    @Test
    void databaseStoresAndUpdatesSeconds() throws Exception {
        start(0);
        DatabaseManager database = ChatPlugin.getPlugin().getDatabaseManager();
        ChatPlayer player = new ChatPlayer("Fresh");
        player.setPlayedSeconds(42L);
        database.save(player);
        player.setPlayedSeconds(43L);
        database.save(player);
        // After removePlayer the read gives 43, the value of the second save. A name never saved
        // gives a player with 0 seconds, not null.
        database.removePlayer("Fresh");
        assertEquals(43L, database.getPlayer("Fresh").getPlayedSeconds());
        assertEquals(0L, database.getPlayer("Newcomer").getPlayedSeconds());
    }
}
