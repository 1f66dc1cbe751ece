// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: loads the plugin that plugin.yml names, keeps the one world "world" and the
 * online players, runs the scheduler tick by tick and does what a player or the console does.
 */
public class Server {
    private final File root;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> opPermissions = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;
    private long currentTick;

    /** A server whose plugins/ folder is under root. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the classpath, registers its commands and permissions, and enables its main class. */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (String name : section(description, "commands").keySet()) {
            commands.put(name.toLowerCase(Locale.ROOT), new Command(name));
        }
        Map<String, Object> permissions = section(description, "permissions");
        for (String permission : permissions.keySet()) {
            if ("op".equals(String.valueOf(section(permissions, permission).get("default")))) {
                opPermissions.add(permission);
            }
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.emptyMap();
    }

    public void stop() {
        // Only calls onDisable; Bukkit's disable also cancels the plugin's tasks and unregisters
        // its listeners, which stay live here.
        plugin.onDisable();
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The online player of that name; an error when there is none. */
    public Player getOnlinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public int broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    /** Whether an op holds the permission: plugin.yml gives it default op. */
    public boolean isOpPermission(String permission) {
        return opPermissions.contains(permission);
    }

    // ==================== scheduler ====================

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Runs that many ticks, each running every task that is due. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.tick(currentTick)) {
                    tasks.remove(task);
                }
            }
        }
    }

    // ==================== what players and the console do ====================

    public Player join(String name) {
        Player player = new Player(name, world.getSpawnLocation(), ops.contains(name.toLowerCase(Locale.ROOT)));
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = getOnlinePlayer(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(name.toLowerCase(Locale.ROOT));
        player.setOnline(false);
    }

    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
        Player player = getPlayerExact(name);
        if (player != null) {
            player.setOp(true);
        }
    }

    /** Runs a command line such as "hk start" as the sender. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a command line; a trailing space gives an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? Collections.<String>emptyList()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void chat(String name, String message) {
        Player player = getOnlinePlayer(name);
        AsyncPlayerChatEvent event = pluginManager.callEvent(new AsyncPlayerChatEvent(player, message));
        // Broadcasts to everyone even if the event was cancelled or its recipients changed; Bukkit
        // then sends nothing, or only to those recipients.
        broadcastMessage(String.format(event.getFormat(), player.getName(), event.getMessage()));
    }

    /** Right-clicks the air holding the first item of that material in the player's inventory. */
    public void use(String name, Material material) {
        Player player = getOnlinePlayer(name);
        Inventory inventory = player.getInventory();
        ItemStack held = null;
        for (int slot = 0; slot < inventory.getSize() && held == null; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() == material) {
                held = item;
            }
        }
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held));
    }

    /** The player dies, then respawns at the spawn with full health. */
    public void die(String name) {
        Player player = getOnlinePlayer(name);
        player.setHealth(0);
        pluginManager.callEvent(new PlayerDeathEvent(player));
        player.setHealth(20);
        player.teleport(world.getSpawnLocation());
    }

    public void dragon() {
        pluginManager.callEvent(new EntityDeathEvent(new EnderDragon(world.getSpawnLocation())));
    }

    /** Clicks a slot of the open inventory; unless the click is cancelled, it takes the item out. */
    public void click(String name, int slot) {
        Player player = getOnlinePlayer(name);
        Inventory inventory = player.getOpenInventory();
        if (inventory == null) {
            throw new IllegalArgumentException(name + " has no inventory open");
        }
        if (!pluginManager.callEvent(new InventoryClickEvent(player, inventory, slot)).isCancelled()) {
            inventory.setItem(slot, null);
        }
    }
}
