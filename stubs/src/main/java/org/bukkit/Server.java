/*
 * Unlike Paper, where the server ticks on its own, this class ticks the scheduler once after each
 * input line and again for each tick of a wait line.
 */
package org.bukkit;

import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper server: loads plugins from plugins/, and takes player actions, one a
 * line, from standard input (the README lists the words). Every message that a player or the
 * console gets is printed at once as "[NAME] text" and kept in output.
 */
public class Server {
    /**
     * Every line printed, in order.
     */
    public final List<String> output = new ArrayList<>();
    private final File workDir;
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = message -> print("[console] " + message);

    public Server(File workDir) {
        this.workDir = workDir;
        EcoManager.enable();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.load(jar);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.run(line);
        }
        server.disable();
    }

    /**
     * Loads a plugin jar or class folder through its plugin.yml, gives it the data folder
     * plugins/NAME/ and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File source) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Cannot load the main class of " + name, exception);
        }
        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, info) -> permissionDefaults.put(permission, String.valueOf(info.get("default"))));
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, name, new File(workDir, "plugins/" + name), loader, commands.keySet());
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * A permission's plugin.yml default: "true" grants it; "false", "op" and no default don't,
     * since no player is op.
     */
    public boolean permissionDefault(String permission) {
        return "true".equals(permissionDefaults.get(permission));
    }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    /**
     * Carries out one input line, then runs one tick. Blank lines and # comments are skipped.
     */
    public void run(String line) {
        if (line.isBlank() || line.strip().startsWith("#")) {
            return;
        }
        String[] words = line.strip().split(" +");
        try {
            act(line, words);
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            print("[server] cannot do \"" + line.strip() + "\": " + exception);
        }
        scheduler.tick();
    }

    private void act(String line, String[] words) {
        if (words[0].endsWith(":")) {
            String who = words[0].substring(0, words[0].length() - 1);
            String text = line.strip().substring(words[0].length()).strip();
            if (text.startsWith("/")) {
                dispatch(who.equals("console") ? console : player(who), text.substring(1));
            } else {
                chat(player(who), text);
            }
            return;
        }
        switch (words[0]) {
            case "join" -> players.putIfAbsent(words[1], new Player(this, words[1]));
            case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(player(words[1]).getName())));
            case "hold" -> hold(player(words[1]), line.strip().split(" +", 5));
            case "money" -> {
                EcoData data = EcoManager.getInstance().getByUuid(player(words[1]).getUniqueId());
                if (words[2].equals("coins")) {
                    data.addCoins(Long.parseLong(words[3]));
                } else {
                    data.addPoint(Integer.parseInt(words[3]));
                }
            }
            case "perm" -> player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "click" -> fire(player(words[1]), view -> new InventoryClickEvent(view, Integer.parseInt(words[2]),
                    words[3].equals("right")));
            case "drag" -> {
                Set<Integer> slots = new LinkedHashSet<>();
                for (int index = 2; index < words.length; index++) {
                    slots.add(Integer.parseInt(words[index]));
                }
                fire(player(words[1]), view -> new InventoryDragEvent(view, slots));
            }
            case "tab" -> tab(player(words[1]), line.substring(line.indexOf('/') + 1));
            case "show" -> show(player(words[1]));
            case "wait" -> {
                for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                    scheduler.tick();
                }
            }
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return player;
    }

    private PluginCommand command(String name) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(name);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    private void dispatch(CommandSender sender, String text) {
        String[] words = text.split(" ");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        // Calls the executor directly, with no check of a command permission from plugin.yml,
        // unlike Bukkit's PluginCommand, which tests that permission before running the executor.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(Player player, String text) {
        String[] words = text.split(" ", -1);
        PluginCommand command = command(words[0]);
        List<String> completions = command == null ? List.of() : command.getTabCompleter()
                .onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + player.getName() + "] tab: " + String.join(", ", completions));
    }

    private void chat(Player player, String text) {
        // Fires on the caller's thread and waits for the listeners, whereas Paper fires player
        // chat events off the main thread.
        AsyncChatEvent event = pluginManager.callEvent(new AsyncChatEvent(player, Component.text(text)));
        if (!event.isCancelled()) {
            players.values().forEach(listener -> listener.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    /**
     * Fires a click or drag on the player's open screen and tells when a listener cancelled it.
     */
    private void fire(Player player, Function<InventoryView, Event> action) {
        if (player.getOpenInventory() == null) {
            print("[" + player.getName() + "] no screen open");
        } else if (pluginManager.callEvent(action.apply(player.getOpenInventory())).isCancelled()) {
            print("[" + player.getName() + "] cancelled");
        }
    }

    private void hold(Player player, String[] words) {
        ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), Integer.parseInt(words[3]));
        if (words.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(words[4]);
            item.setItemMeta(meta);
        }
        player.getInventory().setItemInMainHand(item);
    }

    private void show(Player player) {
        String prefix = "[" + player.getName() + "] ";
        InventoryView view = player.getOpenInventory();
        print(prefix + "screen: " + (view == null ? "none" : view.getTopInventory().getTitle()));
        if (view != null) {
            Inventory top = view.getTopInventory();
            for (int slot = 0; slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                if (item != null && !item.getType().isAir()) {
                    ItemMeta meta = item.getItemMeta();
                    StringBuilder line = new StringBuilder(prefix + "slot " + slot + ": " + stack(item));
                    if (meta.hasDisplayName()) {
                        line.append(' ').append(meta.getDisplayName());
                    }
                    if (meta.hasLore()) {
                        meta.getLore().forEach(lore -> line.append(" | ").append(lore));
                    }
                    print(line.toString());
                }
            }
        }
        StringJoiner inventory = new StringJoiner(", ");
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && !item.getType().isAir()) {
                inventory.add(stack(item));
            }
        }
        print(prefix + "inventory: " + (inventory.length() == 0 ? "empty" : inventory));
        EcoData balance = EcoManager.getInstance().getByUuid(player.getUniqueId());
        print(prefix + "balance: coins=" + balance.getCoins() + " point=" + balance.getPoint());
    }

    private static String stack(ItemStack item) {
        return item.getType() + " x" + item.getAmount();
    }
}
