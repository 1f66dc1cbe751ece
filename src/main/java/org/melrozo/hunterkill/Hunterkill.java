/*
 * Runs a hunter-versus-runner minigame on a Bukkit server. While no game is active, the /hk
 * command fills two sets of player names, hunters and runners. The start command launches a
 * countdown that hands out items and then starts a scoreboard timer and a runner-victory timer.
 * Event handlers eliminate runners who die, record players who quit so they can rejoin, aim hunter
 * compasses at the nearest runner, and declare a winner. Most state changes happen inside
 * synchronized(gameLock). endGame cancels the tasks and clears every set, including both role
 * lists, so each new game needs fresh set commands.
 */
package org.melrozo.hunterkill;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.melrozo.hunterkill.gui.GameInfoGUI;
import org.melrozo.hunterkill.utils.ItemBuilder;

/**
 * One object serves as plugin, command executor, tab completer and event listener, and onEnable
 * registers it for all of these. The role sets identify players by name string, the disconnect
 * records key on UUID, and the compass cooldowns key on the Player object itself.
 */
public class Hunterkill extends JavaPlugin implements CommandExecutor, TabCompleter, Listener {
    // 游戏状态相关
    private final Set<String> hunters = new HashSet<>();
    /**
     * Holds only runners not yet eliminated: eliminateRunner moves a name from here into
     * eliminatedRunners, so an empty set during a game means no runner is left.
     */
    private final Set<String> runners = new HashSet<>();
    /**
     * Set to true when the countdown begins, so commands treat the countdown as part of the game.
     * The win methods set it to false before their delayed endGame, which makes later win triggers
     * and game commands ignore the game during the title display.
     */
    private boolean gameActive = false;
    /**
     * Each of these three handles is cancelled by endGame when it is non-null.
     */
    private BukkitTask countdownTask;
    private BukkitTask gameTimerTask;
    private BukkitTask runnerWinTask;
    /**
     * Taken when the start command runs, not when the countdown finishes, so the sidebar clock
     * includes the countdown. With the default 5 seconds it reads about 00:05 when items are
     * handed out.
     */
    private long gameStartTime = 0;
    
    // 指南针冷却（上次使用时间）
    private final Map<Player, Long> compassCooldowns = new HashMap<>();
    
    // 被淘汰的玩家列表
    private final Set<String> eliminatedRunners = new HashSet<>();
    
    // 断线玩家记录系统
    private final Map<UUID, String> disconnectedPlayersRole = new HashMap<>();
    /**
     * Written together with disconnectedPlayersRole in onPlayerQuit under the same UUID, and
     * removed together with it in the rejoin command.
     */
    private final Map<UUID, Location> disconnectedPlayersLocation = new HashMap<>();
    
    // GUI系统
    private GameInfoGUI gameInfoGUI;
    
    // 插件实例
    private static Hunterkill instance;
    
    // 游戏状态锁
    private final Object gameLock = new Object();
    
    // 配置文件（单一配置文件）
    private FileConfiguration config; // 直接使用FileConfiguration类型
    private File dataFolder;
    
    @Override
    public void onEnable() {
        // Assigned first so getInstance already returns this plugin while later steps, such as
        // building GameInfoGUI, are running.
        instance = this;
        
        // 确保配置文件存在
        saveDefaultConfig(); // Bukkit会处理config.yml的创建
        // The getters below and getMessage read from this cached configuration reference.
        config = getConfig();
        
        // 插件数据目录
        dataFolder = getDataFolder();
        // Creates the plugin's data folder, with any missing parents, when it is not already on
        // disk.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        
        // 初始化GUI系统
        gameInfoGUI = new GameInfoGUI(this);
        
        // 初始化计分板系统
        setupScoreboards();
        
        // 注册命令和事件
        getCommand("hk").setExecutor(this);
        // getCommand returns null unless "hk" is declared in the plugin descriptor, so both of
        // these calls depend on that declaration.
        getCommand("hk").setTabCompleter(this);
        getServer().getPluginManager().registerEvents(this, this);
        
        getLogger().info("Hunterkill plugin enabled! Compatible with Minecraft 1.12-1.16.");
        getLogger().info("Author: plugin_dev. Configuration loaded.");
    }
    
    @Override
    public void onDisable() {
        synchronized (gameLock) {
            // Calls endGame under the lock so running tasks are cancelled and every online player
            // gets the main scoreboard back before the plugin unloads.
            endGame();
        }
        getLogger().info("Hunterkill plugin disabled!");
    }
    
    /**
     * 获取插件实例
     */
    public static Hunterkill getInstance() {
        return instance;
    }
    
    // ==================== 配置文件处理方法 ====================
    
    /**
     * 获取配置消息（支持中英文）
     */
    public String getMessage(String key) {
        // Looks up messages.<key> and falls back to a red text that names the missing key. The &
        // codes are then turned into colour codes, so "&cHi" becomes red "Hi".
        String msg = config.getString("messages." + key, "&cMessage not found: " + key);
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
    
    /**
     * 获取游戏时长（分钟）
     */
    public int getTaskTimeMinutes() {
        // Defaults to 30 minutes when the key is absent. startGameTimers turns this into the delay
        // of the runner-victory task.
        return config.getInt("tasks.runner_win_time_minutes", 30);
    }
    
    /**
     * 获取指南针冷却时间（秒）
     */
    public int getCompassCooldownSeconds() {
        // Defaults to one second. onCompassUse multiplies it by 1000 to compare it with
        // millisecond timestamps.
        return config.getInt("game.compass_cooldown_seconds", 1);
    }
    
    /**
     * 获取倒计时时间（秒）
     */
    public int getCountdownSeconds() {
        // Defaults to five seconds. The countdown runnable reads it once, when startGame creates
        // the runnable.
        return config.getInt("game.countdown_seconds", 5);
    }
    
    // ==================== 游戏状态获取方法 ====================
    
    public boolean isGameActive() { return gameActive; }
    
    /**
     * This getter and the two below return copies, so callers such as the GUI cannot change the
     * live sets.
     */
    public Set<String> getHunters() { return new HashSet<>(hunters); }
    
    public Set<String> getRunners() { return new HashSet<>(runners); }
    
    public Set<String> getEliminatedRunners() { return new HashSet<>(eliminatedRunners); }
    
    // ==================== 指令处理系统 ====================
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean isPlayer = sender instanceof Player;
        Player player = isPlayer ? (Player) sender : null;
        
        // Returns true here and on every other path, so Bukkit never prints the command's usage
        // text.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(sender);
            return true;
        }
        
        // 以下为游戏管理指令（任何人可执行）
        // hunter 子命令
        if (args[0].equalsIgnoreCase("hunter")) {
            // hunter set <数量> <玩家名字>...
            if (args.length >= 2 && args[1].equalsIgnoreCase("set") && args.length >= 4) {
                // The role lists can only be changed while gameActive is false, and this check
                // runs under the same lock that start uses.
                synchronized (gameLock) {
                    if (gameActive) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Game is already active, cannot set.");
                        return true;
                    }
                    
                    try {
                        // The count must equal the number of names after it. "/hk hunter set 2 A
                        // B" has 5 arguments, and 5 - 3 = 2 matches. A set with fewer than four
                        // arguments skips this block and ends at the unknown-command message.
                        int count = Integer.parseInt(args[2]);
                        if (args.length - 3 != count) {
                            sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Number of players does not match the specified count.");
                            return true;
                        }
                        
                        // Duplicate names pass the count check but collapse in the set, so "set 2
                        // A A" leaves a single hunter.
                        List<String> huntersList = Arrays.asList(Arrays.copyOfRange(args, 3, args.length));
                        for (String name : huntersList) {
                            // Every name is checked before the set is cleared, so one offline name
                            // leaves the previous hunter list untouched.
                            if (Bukkit.getPlayerExact(name) == null) {
                                sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Player " + name + " is not online or does not exist.");
                                return true;
                            }
                        }
                        
                        // Replaces the whole list rather than adding to it.
                        hunters.clear();
                        hunters.addAll(huntersList);
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.GREEN + "Hunters set: " + String.join(", ", huntersList));
                        return true;
                    } catch (NumberFormatException e) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Invalid number.");
                        return true;
                    }
                }
            }
            
            // hunter re
            if (args.length == 2 && args[1].equalsIgnoreCase("re")) {
                // Only the exact two-argument form "hunter re" clears the list. Any other second
                // argument falls through to the unknown-command message.
                synchronized (gameLock) {
                    if (gameActive) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Game is active, cannot clear hunters.");
                        return true;
                    }
                    hunters.clear();
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.GREEN + "Hunter list cleared.");
                    return true;
                }
            }
        }
        
        // run 子命令
        if (args[0].equalsIgnoreCase("run")) {
            // run set <数量> <玩家名字>...
            if (args.length >= 2 && args[1].equalsIgnoreCase("set") && args.length >= 4) {
                synchronized (gameLock) {
                    if (gameActive) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Game is already active, cannot set.");
                        return true;
                    }
                    
                    try {
                        // Same parsing and count rule as hunter set, applied to the runner list.
                        int count = Integer.parseInt(args[2]);
                        if (args.length - 3 != count) {
                            sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Number of players does not match the specified count.");
                            return true;
                        }
                        
                        List<String> runnersList = Arrays.asList(Arrays.copyOfRange(args, 3, args.length));
                        for (String name : runnersList) {
                            if (Bukkit.getPlayerExact(name) == null) {
                                sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Player " + name + " is not online or does not exist.");
                                return true;
                            }
                        }
                        
                        // As with hunters, the list is replaced only after every name has been
                        // found online.
                        runners.clear();
                        runners.addAll(runnersList);
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.GREEN + "Runners set: " + String.join(", ", runnersList));
                        return true;
                    } catch (NumberFormatException e) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Invalid number.");
                        return true;
                    }
                }
            }
            
            // run re
            if (args.length == 2 && args[1].equalsIgnoreCase("re")) {
                synchronized (gameLock) {
                    if (gameActive) {
                        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Game is active, cannot clear runners.");
                        return true;
                    }
                    runners.clear();
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.GREEN + "Runner list cleared.");
                    return true;
                }
            }
        }
        
        // start 指令：所有人都可以执行
        if (args[0].equalsIgnoreCase("start")) {
            // The list checks and startGame share one lock hold, so no set or re command can
            // change the lists between the checks and the start.
            synchronized (gameLock) {
                if (gameActive) {
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Game is already active.");
                    return true;
                }
                
                if (hunters.isEmpty() || runners.isEmpty()) {
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Please set hunters and runners first.");
                    return true;
                }
                
                // 检查被选中的玩家是否都在线
                boolean allHuntersOnline = hunters.stream().allMatch(name -> Bukkit.getPlayerExact(name) != null);
                // Names were checked only when they were set, so they are checked again here
                // because players may have left since then.
                boolean allRunnersOnline = runners.stream().allMatch(name -> Bukkit.getPlayerExact(name) != null);
                
                if (!allHuntersOnline || !allRunnersOnline) {
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Some set players are offline, please reset.");
                    return true;
                }
                
                // Returns right after scheduling the countdown. Items and timers come from the
                // countdown task on later ticks.
                startGame();
                return true;
            }
        }
        
        // end 指令：所有人都可以执行
        if (args[0].equalsIgnoreCase("end")) {
            synchronized (gameLock) {
                if (!gameActive) {
                    sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "No game is currently running.");
                    return true;
                }
                
                // 结束游戏并广播取消消息
                endGame();
                // A console sender is named "Console" in the cancellation broadcast.
                String playerName = isPlayer ? player.getName() : "Console";
                // endGame clears game state but does not touch the configuration, so the messages
                // can still be built after it.
                String message = getMessage("game_cancelled").replace("{player}", playerName);
                String messageEn = getMessage("game_cancelled_en").replace("{player}", playerName);
                Bukkit.broadcastMessage(message);
                Bukkit.broadcastMessage(messageEn);
                return true;
            }
        }
        
        // 以下指令仅限玩家使用
        if (isPlayer) {
            // rejoin 指令
            if (args[0].equalsIgnoreCase("rejoin")) {
                // Only players reach this branch, because player is non-null only when the sender
                // is a Player.
                synchronized (gameLock) {
                    if (!gameActive) {
                        player.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "No game is currently running.");
                        return true;
                    }
                    
                    UUID uuid = player.getUniqueId();
                    // A role is present only for a hunter or runner who quit while gameActive was
                    // true. startGame and endGame both clear these records.
                    String role = disconnectedPlayersRole.get(uuid);
                    if (role == null) {
                        player.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "You did not disconnect during the game, or you are not a hunter/runner.");
                        return true;
                    }
                    
                    Location loc = disconnectedPlayersLocation.get(uuid);
                    // Uses the location saved at quit time. Otherwise the player goes to the spawn
                    // point of the first loaded world.
                    if (loc != null) {
                        player.teleport(loc);
                    } else {
                        // 如果没有保存位置，传送到世界出生点
                        player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
                    }
                    
                    // 重新领取装备
                    if ("hunter".equals(role) && hunters.contains(player.getName())) {
                        giveHunterItems(player);
                        player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, Integer.MAX_VALUE, 0, false, false));
                        String msg = getMessage("rejoin_success").replace("{role}", ChatColor.RED + "Hunter");
                        String msgEn = getMessage("rejoin_success_en").replace("{role}", ChatColor.RED + "Hunter");
                        player.sendMessage(getMessage("prefix") + " " + msg);
                        player.sendMessage(getMessage("prefix") + " " + msgEn);
                    } else if ("runner".equals(role) && runners.contains(player.getName()) && !eliminatedRunners.contains(player.getName())) {
                        giveRunnerItems(player);
                        String msg = getMessage("rejoin_success").replace("{role}", ChatColor.BLUE + "Runner");
                        String msgEn = getMessage("rejoin_success_en").replace("{role}", ChatColor.BLUE + "Runner");
                        player.sendMessage(getMessage("prefix") + " " + msg);
                        player.sendMessage(getMessage("prefix") + " " + msgEn);
                    } else {
                        // The record is dropped here, so a second rejoin attempt gets the "did not
                        // disconnect" message instead.
                        player.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "You cannot rejoin the game (possibly eliminated or role changed).");
                        disconnectedPlayersRole.remove(uuid);
                        disconnectedPlayersLocation.remove(uuid);
                        return true;
                    }
                    
                    // 扣除生命值 (2颗心 = 4滴血)
                    player.setHealth(Math.max(0, player.getHealth() - 4));
                    // The 4-point health cut above is clamped at zero, so a player with 3.0 health
                    // is set to 0. A player with 20.0 health drops to 16.0.
                    player.sendMessage(getMessage("prefix") + " " + getMessage("rejoin_penalty"));
                    player.sendMessage(getMessage("prefix") + " " + getMessage("rejoin_penalty_en"));
                    
                    // 移除记录
                    disconnectedPlayersRole.remove(uuid);
                    // Removes both records only after a successful rejoin, so each disconnect
                    // allows one return.
                    disconnectedPlayersLocation.remove(uuid);
                    
                    // 更新计分板
                    updatePlayerScoreboards();
                    
                    // The scoreboard refresh just before this line shows the returning player's
                    // role prefix at once instead of on the next timer tick.
                    return true;
                }
            }
            
            // GUI 指令（需要权限hunterkill.gui）
            if (args[0].equalsIgnoreCase("gui")) {
                // Checks the permission before taking the lock. Only then does the game-state
                // check run under the lock.
                if (!player.hasPermission("hunterkill.gui")) {
                    player.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "You don't have permission to open the game info GUI.");
                    return true;
                }
                
                synchronized (gameLock) {
                    if (!gameActive) {
                        player.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "No game is currently running.");
                        return true;
                    }
                    
                    // 打开GUI
                    gameInfoGUI.openGUI(player);
                    // The GUI opens only while gameActive is true. That includes the countdown and
                    // excludes the title display after a win.
                    return true;
                }
            }
        } else {
            // Has no return, so a console sender that gets here sees both this message and the
            // unknown-command message below. This happens for rejoin, gui and any other unmatched
            // word.
            sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "This command can only be used by players.");
        }
        
        // 未知指令
        sender.sendMessage(getMessage("prefix") + " " + ChatColor.RED + "Unknown command. Use " + ChatColor.YELLOW + "/hk help" + ChatColor.RED + " for help.");
        // Reached by any player input that matched no block above, including malformed hunter or
        // run forms.
        return true;
    }
    
    /**
     * 发送帮助信息
     */
    private void sendHelpMessage(CommandSender sender) {
        // Chooses which player-only lines to show: rejoin and gui for players, a single note for
        // the console.
        boolean isPlayer = sender instanceof Player;
        
        sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== HunterKill Help ===");
        sender.sendMessage(ChatColor.AQUA + "/hk help - " + ChatColor.GRAY + "Show this help");
        sender.sendMessage(ChatColor.AQUA + "/hk hunter set <count> <player1> <player2> ... - " + ChatColor.GRAY + "Set hunters");
        sender.sendMessage(ChatColor.AQUA + "/hk hunter re - " + ChatColor.GRAY + "Clear selected hunters");
        sender.sendMessage(ChatColor.AQUA + "/hk run set <count> <player1> <player2> ... - " + ChatColor.GRAY + "Set runners");
        sender.sendMessage(ChatColor.AQUA + "/hk run re - " + ChatColor.GRAY + "Clear selected runners");
        sender.sendMessage(ChatColor.AQUA + "/hk start - " + ChatColor.GRAY + "Start the game in 5 seconds (Anyone can use)");
        sender.sendMessage(ChatColor.AQUA + "/hk end - " + ChatColor.GRAY + "End the current game");
        
        if (isPlayer) {
            sender.sendMessage(ChatColor.AQUA + "/hk rejoin - " + ChatColor.GRAY + "Rejoin the game after a disconnect");
            sender.sendMessage(ChatColor.AQUA + "/hk gui - " + ChatColor.GRAY + "Open game info GUI (Requires permission hunterkill.gui)");
        } else {
            sender.sendMessage(ChatColor.GRAY + "(Player-only commands: /hk rejoin, /hk gui)");
        }
    }
    
    /**
     * Tab补全
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Answers only for the hk command and returns an empty list for any other command routed
        // here.
        if (!command.getName().equalsIgnoreCase("hk")) {
            return Collections.emptyList();
        }
        
        // All candidates are filtered at the end by a case-insensitive prefix match against the
        // last argument. An empty last argument matches every candidate.
        List<String> completions = new ArrayList<>();
        
        // rejoin is offered only to players, and gui only to players who also hold hunterkill.gui.
        if (args.length == 1) {
            completions.add("help");
            completions.add("hunter");
            completions.add("run");
            completions.add("start");
            completions.add("end");
            if (sender instanceof Player) {
                completions.add("rejoin");
                if (sender.hasPermission("hunterkill.gui")) {
                    completions.add("gui");
                }
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("hunter") || args[0].equalsIgnoreCase("run"))) {
            completions.add("set");
            completions.add("re");
        } else if (args.length >= 3 && (args[0].equalsIgnoreCase("hunter") || args[0].equalsIgnoreCase("run")) && args[1].equalsIgnoreCase("set")) {
            // 提示输入数字或者玩家名
            if (args.length == 3) {
                // Placeholders, not real names. "/hk run set 3 A " has 5 arguments, so the
                // suggestion is "<player2>".
                completions.add("<count>");
            } else {
                // 提示玩家名占位符
                completions.add("<player" + (args.length - 3) + ">");
            }
        }
        
        // 过滤匹配当前输入的选项
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
    
    // ==================== 游戏启动系统 ====================
    
    /**
     * 开始游戏
     */
    private void startGame() {
        // Repeats the caller's check so a second call cannot create a second countdown.
        if (gameActive) return;
        
        // Set before any tick runs, so set, re and start are refused during the countdown.
        gameActive = true;
        gameStartTime = System.currentTimeMillis();
        // Clears leftovers from the previous game, which endGame also clears.
        eliminatedRunners.clear();
        disconnectedPlayersRole.clear();
        disconnectedPlayersLocation.clear();
        
        // 倒计时任务
        countdownTask = new BukkitRunnable() {
            // Read once when the runnable is built, so a configuration change takes effect only at
            // the next start.
            int count = getCountdownSeconds();
            
            @Override
            public void run() {
                // With count 5, ticks at 0 to 4 seconds broadcast 5 down to 1. The tick at 5
                // seconds finds 0, hands out items and starts the timers.
                if (count > 0) {
                    String message = getMessage("game_start").replace("{time}", String.valueOf(count));
                    Bukkit.broadcastMessage(message);
                    count--;
                } else {
                    Bukkit.broadcastMessage(getMessage("game_started"));
                    giveItemsToAll();
                    startGameTimers();
                    updatePlayerScoreboards();
                    // Stops this repeating task after its final run. runTaskTimer with delay 0 and
                    // period 20 runs once right away and then about once per second.
                    cancel();
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }
    
    /**
     * 分发物品给所有玩家
     */
    private void giveItemsToAll() {
        // 给猎人分发物品
        for (String hunterName : hunters) {
            // Skips anyone offline. A role player who quit during the countdown has a disconnect
            // record, so /hk rejoin can give them these items later.
            Player hunter = Bukkit.getPlayerExact(hunterName);
            if (hunter != null && hunter.isOnline()) {
                giveHunterItems(hunter);
                // 猎人增伤buff
                hunter.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, Integer.MAX_VALUE, 0, false, false));
            }
        }
        
        // 给逃亡者分发物品
        for (String runnerName : runners) {
            Player runner = Bukkit.getPlayerExact(runnerName);
            if (runner != null && runner.isOnline()) {
                giveRunnerItems(runner);
            }
        }
    }
    
    /**
     * 给猎人分发物品
     */
    private void giveHunterItems(Player hunter) {
        // 木棍（击退1）
        ItemStack hunterStick = new ItemBuilder(Material.STICK)
                .setName(ChatColor.RED + "hunter go")
                .addEnchantment(Enchantment.KNOCKBACK, 1)
                .build();
        
        // 指南针
        ItemStack compass = new ItemStack(Material.COMPASS);
        // getItemMeta can return null, and the name is set only when meta exists.
        ItemMeta compassMeta = compass.getItemMeta();
        if (compassMeta != null) {
            // onCompassUse recognises the tracker by this display name with colours stripped, so
            // changing the text here also stops tracking.
            compassMeta.setDisplayName(ChatColor.GOLD + "The_recent_runman");
            compass.setItemMeta(compassMeta);
        }
        
        // Anything that does not fit is returned by addItem and not used here.
        hunter.getInventory().addItem(hunterStick, compass);
    }
    
    /**
     * 给逃亡者分发物品
     */
    private void giveRunnerItems(Player runner) {
        // 木棍（击退1）
        ItemStack runnerStick = new ItemBuilder(Material.STICK)
                .setName(ChatColor.BLUE + "run away")
                .addEnchantment(Enchantment.KNOCKBACK, 1)
                .build();
        
        // Runners get only the stick: no compass and no potion effect.
        runner.getInventory().addItem(runnerStick);
    }
    
    /**
     * 启动游戏定时器
     */
    private void startGameTimers() {
        // 每秒更新计分板
        gameTimerTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Starts one second after the countdown ends and refreshes every player's sidebar
                // and role prefixes about once per second.
                updatePlayerScoreboards();
            }
        }.runTaskTimer(this, 20L, 20L);
        
        // 逃亡者胜利时间触发器
        long runnerWinTimeSeconds = getTaskTimeMinutes() * 60L;
        // Minutes become ticks: the default 30 gives 1800 seconds, or 36000 ticks. The delay
        // starts after the countdown, so with a 5-second countdown the sidebar reads about 30:05
        // when runners win.
        runnerWinTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Rechecks the flag under the lock, because a dragon or hunter win sets gameActive
                // to false without cancelling this task until their delayed endGame runs.
                synchronized (gameLock) {
                    if (gameActive) {
                        onRunnerWinByTime();
                    }
                }
            }
        }.runTaskLater(this, runnerWinTimeSeconds * 20L);
    }
    
    // ==================== 游戏结束与胜利条件 ====================
    
    /**
     * 结束游戏（清理所有状态）
     */
    private void endGame() {
        // Cancels whichever tasks exist, so ending during the countdown stops the countdown before
        // it hands out items.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (gameTimerTask != null) {
            gameTimerTask.cancel();
        }
        if (runnerWinTask != null) {
            runnerWinTask.cancel();
        }
        
        // Clears both role lists together with the flag, so a new game always needs new set
        // commands.
        gameActive = false;
        hunters.clear();
        runners.clear();
        eliminatedRunners.clear();
        gameStartTime = 0;
        disconnectedPlayersRole.clear();
        disconnectedPlayersLocation.clear();
        // Cooldowns are keyed by Player objects, so clearing them also drops references to players
        // from the finished game.
        compassCooldowns.clear();
        
        // 移除猎人的增伤buff并清理计分板
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Removes Strength from every online player, not only hunters. Each player is then put
            // back on the main scoreboard.
            p.removePotionEffect(PotionEffectType.INCREASE_DAMAGE);
            // 移除游戏计分板，回到主计分板
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
        
        // 更新计分板显示
        updatePlayerScoreboards();
    }
    
    /**
     * 逃亡者胜利条件1：杀死末影龙
     */
    private void onRunnerWinByDragon() {
        // The flag check and flip make the first win trigger the only one. Later triggers see
        // false and return.
        if (!gameActive) return;
        
        gameActive = false;
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Fade in 10, stay 70 and fade out 20 ticks add up to 100 ticks, the same delay given
            // to the endGame task below.
            p.sendTitle(getMessage("runner_win_dragon"), getMessage("runner_win_dragon_en"), 10, 70, 20);
        }
        getLogger().info("[GAME RESULT] Runners won by killing the Ender Dragon.");
        
        // endGame is delayed so the title can show. The role lists stay filled until it runs.
        new BukkitRunnable() {
            @Override
            public void run() {
                synchronized (gameLock) {
                    endGame();
                }
            }
        }.runTaskLater(this, 100L);
    }
    
    /**
     * 逃亡者胜利条件2：存活指定时间
     */
    private void onRunnerWinByTime() {
        if (!gameActive) return;
        
        gameActive = false;
        
        // The minutes are read from the configuration again when the message is built.
        String timeMsg = getMessage("runner_win_time").replace("{time}", String.valueOf(getTaskTimeMinutes()));
        String timeMsgEn = getMessage("runner_win_time_en").replace("{time}", String.valueOf(getTaskTimeMinutes()));
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendTitle(timeMsg, timeMsgEn, 10, 70, 20);
        }
        getLogger().info("[GAME RESULT] Runners won by surviving for " + getTaskTimeMinutes() + " minutes.");
        
        new BukkitRunnable() {
            @Override
            public void run() {
                synchronized (gameLock) {
                    endGame();
                }
            }
        }.runTaskLater(this, 100L);
    }
    
    /**
     * 猎人胜利条件：消灭所有逃亡者
     */
    private void onHunterWin() {
        if (!gameActive) return;
        
        gameActive = false;
        
        // A runner counts as alive only if not eliminated and currently online, so an offline
        // runner counts as dead.
        boolean allRunnersDead = true;
        for (String runnerName : runners) {
            if (!eliminatedRunners.contains(runnerName)) {
                Player runner = Bukkit.getPlayerExact(runnerName);
                if (runner != null && runner.isOnline()) {
                    allRunnersDead = false;
                    break;
                }
            }
        }
        
        // eliminateRunner calls this only once runners is empty, so the loop above has nothing to
        // scan and this branch is taken.
        if (allRunnersDead) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendTitle(getMessage("hunter_win"), getMessage("hunter_win_en"), 10, 70, 20);
            }
            getLogger().info("[GAME RESULT] Hunters won by eliminating all runners.");
            
            new BukkitRunnable() {
                @Override
                public void run() {
                    synchronized (gameLock) {
                        endGame();
                    }
                }
            }.runTaskLater(this, 100L);
        }
    }
    
    /**
     * 玩家死亡淘汰方法
     */
    public void eliminateRunner(String playerName) {
        // Acquires gameLock even when the caller already holds it, as onPlayerDeath does. Java
        // monitors are reentrant, so this does not block.
        synchronized (gameLock) {
            if (!gameActive) return;
            
            // Moving the name between the two sets is what makes the role prefix change from
            // Runner to Elim.
            eliminatedRunners.add(playerName);
            runners.remove(playerName);
            
            // When the last runner is removed, onHunterWin sets gameActive to false before the
            // scoreboard update below.
            if (runners.isEmpty()) {
                onHunterWin();
            }
            
            // In the last-runner case, gameActive is already false, so this update puts every
            // online player back on the main scoreboard.
            Player player = Bukkit.getPlayerExact(playerName);
            if (player != null && player.isOnline()) {
                updatePlayerScoreboards();
            }
        }
    }
    
    // ==================== 计分板系统（整合玩家状态显示） ====================
    
    private void setupScoreboards() {
        // 保留空实现（计分板系统由 updatePlayerScoreboards 管理）
    }
    
    private void updatePlayerScoreboards() {
        // When no game is running, the method only restores the main scoreboard for everyone and
        // builds nothing.
        if (!gameActive) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
            return;
        }
        
        // The minutes field wraps every hour: 3725 seconds gives (3725 % 3600) / 60 = 2 and 3725 %
        // 60 = 5, shown as "02:05".
        long currentTimeSeconds = (System.currentTimeMillis() - gameStartTime) / 1000;
        String formattedTime = String.format("%02d:%02d", (currentTimeSeconds % 3600) / 60, currentTimeSeconds % 60);
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard mainScoreboard = manager.getMainScoreboard();
        
        // Registered on the main scoreboard once, on first use, and shown in the tab list slot. It
        // is not recreated on later calls.
        Objective identityObjective = mainScoreboard.getObjective("hk_identity");
        if (identityObjective == null) {
            identityObjective = mainScoreboard.registerNewObjective("hk_identity", "dummy");
            identityObjective.setDisplayName("Role");
            identityObjective.setDisplaySlot(DisplaySlot.PLAYER_LIST); // 角色放到 Tab 列表
        }
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            // 为每个玩家创建独立的计分板（游戏时间和角色前缀）
            Scoreboard playerBoard = player.getScoreboard();
            // A player still on the main board gets a new board of their own, which is reused on
            // every later tick until endGame restores the main board.
            if (playerBoard == null || playerBoard.equals(manager.getMainScoreboard())) {
                playerBoard = manager.getNewScoreboard();
                player.setScoreboard(playerBoard);
            }
            
            Objective timeObjective = playerBoard.getObjective("hk_time");
            if (timeObjective == null) {
                timeObjective = playerBoard.registerNewObjective("hk_time", "dummy");
                timeObjective.setDisplayName(ChatColor.GOLD + "HunterKill");
                timeObjective.setDisplaySlot(DisplaySlot.SIDEBAR);
            }
            
            // 移除上一秒的时间行，侧边栏只保留一行
            String timeEntry = ChatColor.GREEN + "Time: " + formattedTime;
            // Resets the scores of every entry except the current time text, so the previous
            // second's line such as "Time: 00:04" disappears and the sidebar keeps one line.
            for (String entry : playerBoard.getEntries()) {
                if (!entry.equals(timeEntry)) {
                    playerBoard.resetScores(entry);
                }
            }
            // The line's text carries the formatted time, and its score value is the raw elapsed
            // seconds.
            timeObjective.getScore(timeEntry).setScore((int) currentTimeSeconds);
            
            // 角色前缀设在该玩家正在看的计分板上，每个在线玩家一个队伍
            for (Player other : Bukkit.getOnlinePlayers()) {
                // Team names are cut to the first 16 characters of the player's name.
                String teamName = other.getName().length() > 16 ? other.getName().substring(0, 16) : other.getName();
                Team playerTeam = playerBoard.getTeam(teamName);
                
                if (playerTeam == null) {
                    playerTeam = playerBoard.registerNewTeam(teamName);
                    // The player is added only when the team is first created. The prefix below is
                    // reapplied on every call, so role changes show within a second.
                    playerTeam.addEntry(other.getName());
                }
                
                // Checks run in order: hunter, then runner, then eliminated. Anyone in none of the
                // three sets is shown as a spectator.
                if (hunters.contains(other.getName())) {
                    playerTeam.setPrefix(ChatColor.RED + "[Hunter] ");
                } else if (runners.contains(other.getName())) {
                    playerTeam.setPrefix(ChatColor.BLUE + "[Runner] ");
                } else if (eliminatedRunners.contains(other.getName())) {
                    playerTeam.setPrefix(ChatColor.GRAY + "[Elim] ");
                } else {
                    playerTeam.setPrefix(ChatColor.WHITE + "[Spec] ");
                }
            }
        }
    }
    
    // ==================== 事件监听 ====================
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCompassUse(PlayerInteractEvent event) {
        // getItem can be null for a bare-hand interaction, which the condition below checks before
        // using it.
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        // Matches any right-clicked compass whose display name, with colours stripped, equals the
        // name set in giveHunterItems.
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) &&
            item != null && item.getType() == Material.COMPASS && item.hasItemMeta() &&
            ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals("The_recent_runman")) {
            
            synchronized (gameLock) {
                // Returns silently for non-hunters and when no game is running, even though the
                // item matched.
                if (!hunters.contains(player.getName()) || !gameActive) return;
                
                // 检查指南针冷却
                long currentTime = System.currentTimeMillis();
                // Cooldown example: a successful use at t=1000 ms with the default 1 second means
                // a click at 1800 ms (800 < 1000) is ignored silently.
                Long lastUse = compassCooldowns.get(player);
                if (lastUse != null) {
                    long cooldownTime = getCompassCooldownSeconds() * 1000L;
                    if (currentTime - lastUse < cooldownTime) {
                        // 不提示冷却，直接忽略
                        return;
                    }
                }
                
                Player nearestRunner = null;
                double shortestDistance = Double.MAX_VALUE;
                Location hunterLoc = player.getLocation();
                
                // Only online, living, non-eliminated runners in the hunter's world are
                // candidates, because Location.distance requires both points to be in one world.
                for (String runnerName : runners) {
                    if (eliminatedRunners.contains(runnerName)) continue;
                    
                    Player runner = Bukkit.getPlayerExact(runnerName);
                    if (runner != null && runner.isOnline() && !runner.isDead() && runner.getWorld().equals(player.getWorld())) {
                        Location runnerLoc = runner.getLocation();
                        double distance = hunterLoc.distance(runnerLoc);
                        
                        if (distance < shortestDistance) {
                            shortestDistance = distance;
                            nearestRunner = runner;
                        }
                    }
                }
                
                if (nearestRunner != null) {
                    // Points the compass at the runner's position at the moment of the click. The
                    // target does not move with the runner.
                    player.setCompassTarget(nearestRunner.getLocation());
                    
                    // 发送中英文结果信息
                    String msg = getMessage("compass_nearest")
                            .replace("{name}", nearestRunner.getName())
                            .replace("{distance}", String.format("%.2f", shortestDistance))
                            .replace("{x}", String.valueOf(nearestRunner.getLocation().getBlockX()))
                            .replace("{y}", String.valueOf(nearestRunner.getLocation().getBlockY()))
                            .replace("{z}", String.valueOf(nearestRunner.getLocation().getBlockZ()));
                    
                    String msgEn = getMessage("compass_nearest_en")
                            .replace("{name}", nearestRunner.getName())
                            .replace("{distance}", String.format("%.2f", shortestDistance))
                            .replace("{x}", String.valueOf(nearestRunner.getLocation().getBlockX()))
                            .replace("{y}", String.valueOf(nearestRunner.getLocation().getBlockY()))
                            .replace("{z}", String.valueOf(nearestRunner.getLocation().getBlockZ()));
                    
                    // Messages and the cooldown come only from a successful lookup, so a click
                    // with no runner in range can be repeated at once.
                    player.sendMessage(getMessage("prefix") + " " + msg);
                    player.sendMessage(getMessage("prefix") + " " + msgEn);
                    
                    // 设置冷却
                    compassCooldowns.put(player, currentTime);
                }
                // 不显示"没有可追踪的逃亡者"消息
            }
        }
    }
    
    /**
     * MONITOR priority runs after other listeners have handled the death.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deadPlayer = event.getEntity();
        
        synchronized (gameLock) {
            // Only runner deaths count. A hunter who dies stays a hunter.
            if (runners.contains(deadPlayer.getName())) {
                eliminateRunner(deadPlayer.getName());
            }
        }
    }
    
    @EventHandler
    public void onEnderDragonDeath(EntityDeathEvent event) {
        // Any Ender Dragon death, whoever caused it, gives runners the win while a game is active
        // and at least one runner is left.
        if (event.getEntity() instanceof EnderDragon) {
            synchronized (gameLock) {
                if (gameActive && !runners.isEmpty()) {
                    onRunnerWinByDragon();
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        synchronized (gameLock) {
            if (gameActive) {
                // A player joining mid-game gets their own board at once, and everyone's team
                // prefixes now include them.
                updatePlayerScoreboards();
            }
            
            // A fixed player name triggers two broadcast messages from the configuration.
            if ("Maker_Example".equals(player.getName())) {
                Bukkit.broadcastMessage(getMessage("maker_join"));
                Bukkit.broadcastMessage(getMessage("maker_join_en"));
            }
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        synchronized (gameLock) {
            // Removed on every quit, whether or not a game is running.
            compassCooldowns.remove(player);
            
            if (gameActive) {
                String playerName = player.getName();
                UUID uuid = player.getUniqueId();
                
                // 记录断线玩家角色和位置（猎人或逃亡者）
                if (hunters.contains(playerName)) {
                    // The role is keyed by UUID together with the quit location, which /hk rejoin
                    // later restores.
                    disconnectedPlayersRole.put(uuid, "hunter");
                    disconnectedPlayersLocation.put(uuid, player.getLocation());
                } else if (runners.contains(playerName)) {
                    disconnectedPlayersRole.put(uuid, "runner");
                    disconnectedPlayersLocation.put(uuid, player.getLocation());
                }
                
                // Broadcast for anyone who leaves during a game, spectators included.
                String msg = getMessage("player_left").replace("{name}", playerName);
                String msgEn = getMessage("player_left_en").replace("{name}", playerName);
                Bukkit.broadcastMessage(getMessage("prefix") + " " + msg);
                Bukkit.broadcastMessage(getMessage("prefix") + " " + msgEn);
            }
        }
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // LOWEST priority runs first, so the configured prefix goes on the chat format before
        // other listeners change it.
        event.setFormat(getMessage("prefix") + " " + event.getFormat());
    }
}
