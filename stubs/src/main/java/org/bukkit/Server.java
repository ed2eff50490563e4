// Stand-in for the Bukkit/Paper server, doing the host's part and no more: it loads plug-in jars by
// their plugin.yml, ticks 20 times a second on one main thread, hosts stand-in Vault and
// PlaceholderAPI plug-ins, and takes console lines: commands, or the verbs by which the console does
// for a player what a client would (see the README). What a player would see is printed with the
// player's name.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.solrovo.api.commands.CommandIssuer;
import me.solrovo.api.hologram.Hologram;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Every line printed, for whoever drives the server from code. */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    private final File folder;
    private final World world = new World("world");
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object[]> commands = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    private final Map<String, String> groupMeta = new ConcurrentHashMap<>();
    private final Map<String, Double> balances = new ConcurrentHashMap<>();
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Thread mainThread = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        for (String name : new String[]{"Vault", "PlaceholderAPI"}) {
            JavaPlugin standIn = new JavaPlugin() { };
            standIn.init(name, new File(folder, "plugins/" + name), null);
            pluginManager.getPlugins().add(standIn);
            standIn.setEnabled(true);
        }
        servicesManager.register(Economy.class, new Economy());
        servicesManager.register(Chat.class, new Chat());
        servicesManager.register(Permission.class, new Permission());
        mainThread.start();
    }

    public static void main(String[] args) throws Exception {
        ClassLoader[] jars = new ClassLoader[args.length];
        for (int i = 0; i < args.length; i++) jars[i] = new URLClassLoader(new URL[]{new File(args[i]).toURI().toURL()}, Server.class.getClassLoader());
        Server server = start(new File("."), jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) server.run(line.trim());
        }
        server.stop();
        System.exit(0);
    }

    /** A server in this folder with the plug-ins whose plugin.yml these class loaders hold, loaded and enabled. */
    public static Server start(File folder, ClassLoader... plugins) throws Exception {
        Server server = new Server(folder);
        for (ClassLoader plugin : plugins) server.load(plugin);
        server.enableAll();
        // As on a real server, the first ticks pass before anyone can join.
        Thread.sleep(200);
        return server;
    }

    /** Runs console lines one after another and returns what they printed. */
    public List<String> console(String... consoleLines) throws InterruptedException {
        int from = lines.size();
        for (String line : consoleLines) run(line);
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and calls its onLoad. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = JavaPlugin.findResource(loader, "plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), loader);
        pluginManager.getPlugins().add(plugin);
        Map<String, Object> pluginCommands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        pluginCommands.keySet().forEach(command -> registerCommand(plugin, command,
                (sender, label, args) -> plugin.onCommand(sender, new Command(command), label, args)));
        call(plugin::onLoad);
        return plugin;
    }

    public void enableAll() {
        pluginManager.getPlugins().forEach(plugin -> call(() -> pluginManager.enablePlugin(plugin)));
    }

    public void registerCommand(Plugin plugin, String label, CommandIssuer executor) {
        commands.put(label.toLowerCase(), new Object[]{plugin, executor});
    }

    /** A console line, run on the main thread while the caller waits; "sleep <seconds>" waits here. */
    public void run(String line) throws InterruptedException {
        if (line.startsWith("sleep ")) Thread.sleep((long) (Double.parseDouble(line.substring(6).trim()) * 1000));
        else call(() -> dispatch(console, line));
    }

    /** Disables every plug-in, last loaded first, and ends the main thread. */
    public void stop() {
        List<JavaPlugin> reversed = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(reversed);
        call(() -> reversed.forEach(pluginManager::disablePlugin));
        running = false;
        scheduler.shutdown();
    }

    private void call(Runnable task) {
        if (Thread.currentThread() == mainThread || !running) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        queue.add(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        }
    }

    private void loop() {
        while (running) {
            long start = System.nanoTime();
            scheduler.tick();
            try {
                Runnable task;
                while ((task = queue.poll(Math.max(0, 50_000_000 - (System.nanoTime() - start)), TimeUnit.NANOSECONDS)) != null) {
                    task.run();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Object[] command = commands.get(words[0].toLowerCase());
        if (command != null) {
            // A disabled plug-in's command only gets a message here, whereas Bukkit's
            // PluginCommand throws a CommandException.
            if (((Plugin) command[0]).isEnabled()) ((CommandIssuer) command[1]).execute(sender, words[0], args);
            else sender.sendMessage("This command's plug-in is disabled.");
            return true;
        }
        if (sender == console && verb(words[0].toLowerCase(), args, commandLine.trim())) return true;
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    private boolean verb(String verb, String[] args, String line) {
        try {
            switch (verb) {
                case "join": join(args[0]); return true;
                case "quit": quit(player(args[0])); return true;
                case "chat": chat(player(args[0]), line.split("\\s+", 3)[2]); return true;
                case "tp": player(args[0]).setLocation(new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]))); return true;
                case "give": give(player(args[0]), args); return true;
                case "click": click(player(args[0]), Integer.parseInt(args[1]), args.length > 2 && args[2].equalsIgnoreCase("right") ? ClickType.RIGHT : ClickType.LEFT); return true;
                case "close": player(args[0]).closeInventory(); return true;
                case "interact": interact(player(args[0]), new Location(world, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]))); return true;
                case "inv": inv(player(args[0])); return true;
                case "lp": lp(args, line); return true;
                case "papi": print(PlaceholderAPI.setPlaceholders(player(args[1]), line.split("\\s+", 4)[3])); return true;
                default: return false;
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            print("Usage error in \"" + line + "\" (see the README)");
            return true;
        } catch (IllegalArgumentException e) {
            print(e.getMessage());
            return true;
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name) {
        Player player;
        synchronized (players) {
            player = players.computeIfAbsent(name.toLowerCase(), n -> new Player(name, null));
        }
        if (player.isOnline()) throw new IllegalArgumentException(name + " is already online");
        player.setLocation(new Location(world, 0, 64, 0));
        // Only the login event is fired and its result is not read, so no plug-in can refuse the
        // join, and no PlayerJoinEvent follows as on a real server.
        pluginManager.callEvent(new PlayerLoginEvent(player));
        player.setOnline(true);
        print(name + " joined the game");
    }

    private void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) dispatch(player, text.substring(1));
            return;
        }
        // This event is fired on the main thread, whereas a real server fires player chat
        // asynchronously.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            String message = String.format(event.getFormat(), player.getName(), event.getMessage());
            event.getRecipients().forEach(recipient -> recipient.sendMessage(message));
        }
    }

    private void give(Player player, String[] args) {
        int left = player.getInventory().addItem(new ItemStack(Material.valueOf(args[1].toUpperCase()),
                Integer.parseInt(args[2]), args.length > 3 ? Short.parseShort(args[3]) : 0));
        print("Gave " + (Integer.parseInt(args[2]) - left) + " " + args[1].toUpperCase() + " to " + player.getName());
    }

    private void click(Player player, int slot, ClickType type) {
        Inventory open = player.getOpenInventory();
        if (open == null) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        if (slot >= 0 && slot < open.getSize() && open.getHolder() instanceof InventoryHolder.Gui) {
            ((InventoryHolder.Gui) open.getHolder()).clicked(player, type, slot);
        }
    }

    private void interact(Player player, Location location) {
        Block block = location.getBlock();
        Hologram hologram = Hologram.clickableAt(block);
        if (hologram != null) hologram.click(player);
        else pluginManager.callEvent(new PlayerInteractEvent(player, block));
    }

    private void inv(Player player) {
        Inventory open = player.getOpenInventory();
        print("[" + player.getName() + "] open inventory: " + (open == null ? "none" : "\"" + open.getTitle() + "\""));
        if (open != null) printItems(open);
        print("[" + player.getName() + "] own inventory:");
        printItems(player.getInventory());
        print("[" + player.getName() + "] balance: " + balances.getOrDefault(player.getName(), 0D));
    }

    private void printItems(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) print("  slot " + slot + ": " + inventory.getItem(slot));
        }
    }

    private void lp(String[] args, String line) {
        if (args[0].equals("user") && args[2].equals("permission") && args[3].equals("set")) {
            permissions.computeIfAbsent(args[1].toLowerCase(), n -> ConcurrentHashMap.newKeySet()).add(args[4].toLowerCase());
        } else if (args[0].equals("user") && args[2].equals("parent") && args[3].equals("set")) {
            groups.put(args[1].toLowerCase(), args[4]);
        } else if (args[0].equals("group") && args[2].equals("meta") && args[3].matches("setprefix|setsuffix")) {
            groupMeta.put(args[1] + "." + args[3].substring(3), line.split("\\s+", 6)[5]);
        } else {
            throw new IllegalArgumentException("Usage: lp user <player> permission set <node> | lp user <player> parent set <group> | lp group <group> meta setprefix|setsuffix <text>");
        }
        print("[LP] " + line);
    }

    public boolean hasPermission(String player, String permission) {
        return permissions.getOrDefault(player.toLowerCase(), Set.of()).contains(permission.toLowerCase());
    }

    public String getGroup(String player) {
        return groups.getOrDefault(player.toLowerCase(), "default");
    }

    /** A group's "prefix" or "suffix" set by lp, or "" when it has none. */
    public String getGroupMeta(String group, String key) {
        return groupMeta.getOrDefault(group + "." + key, "");
    }

    public Map<String, Double> getBalances() { return balances; }
    /** PlaceholderAPI's expansions by identifier. */
    public Map<String, PlaceholderExpansion> getExpansions() { return expansions; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * There is just one world, named "world", and any other name gives null.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Collection<Player> getOnlinePlayers() {
        synchronized (players) {
            return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
        }
    }
}
