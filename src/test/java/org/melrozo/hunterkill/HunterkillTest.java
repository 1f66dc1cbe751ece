/*
 * Boots the plugin on a fresh Server over a temporary folder before each test, then drives it the
 * way players and the console would. Commands go through dispatch and tabComplete; joins, quits,
 * deaths, chat, item use and menu clicks fire events; tick advances the scheduler by whole ticks
 * at twenty per second. Assertions read what each player or the console last received with colour
 * codes stripped, plus inventories, potion effects, scoreboards and the plugin's team lists. The
 * first group checks each feature working, the second each refusal and edge rule.
 */
package org.melrozo.hunterkill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin as the stand-in server loads it: plugin.yml, onEnable, /hk, listeners, ticks. */
class HunterkillTest {
    /**
     * JUnit gives each test a new empty folder, so the config file is written fresh every time and
     * no state carries between tests.
     */
    @TempDir
    File root;
    private Server server;
    private Hunterkill plugin;

    @BeforeEach
    void load() throws Exception {
        // Constructing the Server also points the static Bukkit accessors at it, so
        // Bukkit.getWorlds and the other static calls in these tests reach this instance.
        server = new Server(root);
        // load reads plugin.yml, registers its commands and calls onEnable; the cast keeps a typed
        // handle for checking game state and team lists directly.
        plugin = (Hunterkill) server.load();
    }

    private String run(CommandSender sender, String line) {
        server.dispatch(sender, line);
        // Reads back the last line the sender received, so the sender must be the console or a
        // Player; any other CommandSender would fail the cast.
        return last(sender == server.getConsoleSender() ? server.getConsoleSender().getReceived() : ((Player) sender).getReceived());
    }

    private String console(String line) {
        return run(server.getConsoleSender(), line);
    }

    private static String last(List<String> received) {
        // Gives an empty string instead of throwing when nothing was received, so a test can still
        // compare the result.
        return received.isEmpty() ? "" : ChatColor.stripColor(received.get(received.size() - 1));
    }

    private static List<String> plain(List<String> received) {
        // Strips colours from every line so contains checks match plain text whatever colour codes
        // the messages carry.
        return received.stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    private Player join(String name, double x) {
        Player player = server.join(name);
        // Players join at the world's spawn; the teleport spreads them along x at height 64 and z
        // 0, which the distance and rejoin tests rely on.
        player.teleport(new Location(Bukkit.getWorlds().get(0), x, 64, 0));
        return player;
    }

    /** Sets the teams, starts and runs the countdown through to game_started. */
    private void startGame(String hunters, String runners) {
        // The count argument must match the number of names, so it is taken from the
        // space-separated list: a list of two names gives 2.
        console("hk hunter set " + hunters.split(" ").length + " " + hunters);
        console("hk run set " + runners.split(" ").length + " " + runners);
        console("hk start");
        // The countdown test sees the five-second line on tick 1, the one-second line on tick 81
        // and the start on tick 101, so 101 ticks is the least that reaches a started game.
        server.tick(101);
    }

    private static String sidebar(Player player) {
        for (Objective objective : player.getScoreboard().getObjectives()) {
            if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
                // Joins the sidebar entries with a bar, so matching the whole result against one
                // pattern also proves there is exactly one entry; null means no sidebar objective
                // is shown.
                return ChatColor.stripColor(String.join("|", objective.getScores().keySet()));
            }
        }
        return null;
    }

    // ==================== jobs ====================

    @Test
    void loadWritesConfigRegistersHkAndStopEndsTheGame() throws Exception {
        File config = new File(root, "plugins/Hunterkill/config.yml");
        // The bundled resource is read by a path relative to the working directory, so this test
        // must run from the project root; the written config must equal it byte for byte.
        byte[] bundled = Files.readAllBytes(new File("src/main/resources/config.yml").toPath());
        assertTrue(Arrays.equals(bundled, Files.readAllBytes(config.toPath())));
        // Server.dispatch answers an unregistered command with an Unknown command line, so this
        // proves plugin.yml registered hk.
        assertFalse(console("hk").startsWith("Unknown command"));
        Player alice = join("Alice", 0);
        join("Bob", 5);
        startGame("Alice", "Bob");
        // stop only calls onDisable, which is expected to end the running game and take off the
        // kit's potion effects.
        server.stop();
        assertFalse(plugin.isGameActive());
        assertTrue(alice.getPotionEffects().isEmpty());
    }

    @Test
    void helpListsPlayerOnlyCommandsForPlayersOnly() {
        // The console's help ends with a note naming the player-only commands instead of listing
        // them with descriptions.
        assertEquals("(Player-only commands: /hk rejoin, /hk gui)", console("hk"));
        Player alice = join("Alice", 0);
        // A player without op still sees the gui line, with the permission it needs named.
        assertEquals("/hk gui - Open game info GUI (Requires permission hunterkill.gui)", run(alice, "hk help"));
        assertTrue(plain(alice.getReceived()).contains("/hk rejoin - Rejoin the game after a disconnect"));
    }

    @Test
    void teamsAreSetAndCleared() {
        join("Alice", 0);
        join("Bob", 5);
        join("Carol", 9);
        assertEquals("[HunterKill] Hunters set: Alice", console("hk hunter set 1 Alice"));
        assertEquals("[HunterKill] Runners set: Bob, Carol", console("hk run set 2 Bob Carol"));
        assertEquals(2, plugin.getRunners().size());
        assertEquals("[HunterKill] Hunter list cleared.", console("hk hunter re"));
        assertEquals("[HunterKill] Runner list cleared.", console("hk run re"));
        // Clearing is refused only while a game runs, as teamCommandsRefuseBadInput checks; here
        // both lists must end empty.
        assertTrue(plugin.getHunters().isEmpty() && plugin.getRunners().isEmpty());
    }

    @Test
    void startCountsDownThenHandsOutTheKits() {
        Player alice = join("Alice", 0);
        Player bob = join("Bob", 5);
        console("hk hunter set 1 Alice");
        console("hk run set 1 Bob");
        console("hk start");
        // Countdown lines come 20 ticks apart: tick 1 shows five seconds, tick 81 one second, tick
        // 101 the start.
        server.tick(1);
        assertEquals("游戏将在 5 秒后开始！", last(bob.getReceived()));
        server.tick(80);
        assertEquals("游戏将在 1 秒后开始！", last(bob.getReceived()));
        server.tick(20);
        assertEquals("游戏开始！猎人出发！", last(bob.getReceived()));
        // The expected strings spell out type, amount, quoted name and enchantments, pinning the
        // kit: hunter stick in slot 0 and compass in slot 1, runner stick in slot 0.
        assertEquals("STICK x1 \"hunter go\" {KNOCKBACK=1}", alice.getInventory().getItem(0).toString());
        assertEquals("COMPASS x1 \"The_recent_runman\"", alice.getInventory().getItem(1).toString());
        assertTrue(alice.getPotionEffects().containsKey(PotionEffectType.INCREASE_DAMAGE));
        assertEquals("STICK x1 \"run away\" {KNOCKBACK=1}", bob.getInventory().getItem(0).toString());
    }

    @Test
    void endCancelsTheGameAndClearsEverything() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        startGame("Alice", "Bob");
        // The cancelling player's last line is the English notice; a second notice naming the same
        // player reached them earlier.
        assertEquals("The game was cancelled by Alice.", run(alice, "hk end"));
        assertTrue(plain(alice.getReceived()).contains("游戏已被 Alice 取消。"));
        assertFalse(plugin.isGameActive());
        assertTrue(plugin.getHunters().isEmpty() && alice.getPotionEffects().isEmpty());
        // Every scoreboard change made for the game must be undone, leaving the player on the main
        // scoreboard.
        assertEquals(Bukkit.getScoreboardManager().getMainScoreboard(), alice.getScoreboard());
    }

    @Test
    void compassPointsAtTheNearestRunner() {
        Player alice = join("Alice", 0);
        Player bob = join("Bob", 0);
        // The runner stands 3 blocks along x and 4 along z from the hunter at the origin, a 3-4-5
        // triangle, so the expected distance is exactly 5.00.
        bob.teleport(new Location(Bukkit.getWorlds().get(0), 3, 64, 4));
        startGame("Alice", "Bob");
        // use fires a right-click-air event holding the first compass found in the inventory.
        server.use("Alice", Material.COMPASS);
        assertEquals("[HunterKill] Nearest runner: Bob 5.00 blocks away, at 3 64 4", last(alice.getReceived()));
        // Location.toString gives world name and coordinates, so this checks the compass target is
        // the runner's exact location.
        assertEquals(bob.getLocation().toString(), alice.getCompassTarget().toString());
    }

    @Test
    void huntersWinWhenTheLastRunnerDies() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        startGame("Alice", "Bob");
        // die sets health to 0, fires the death event, then respawns at spawn with 20 health, so
        // only the event can mark the elimination.
        server.die("Bob");
        // The win is shown as a title and a subtitle, the last two lines the hunter receives.
        assertEquals(Arrays.asList("[Title] 所有逃亡者已被淘汰，猎人获胜！", "[Subtitle] All runners are eliminated, the hunters win!"),
                plain(alice.getReceived().subList(alice.getReceived().size() - 2, alice.getReceived().size())));
        // Effects survive 99 more ticks; the reset lands on the 100th tick, five seconds after the
        // win.
        server.tick(99);
        assertTrue(alice.getPotionEffects().containsKey(PotionEffectType.INCREASE_DAMAGE));
        server.tick(1);
        assertTrue(alice.getPotionEffects().isEmpty() && plugin.getHunters().isEmpty());
    }

    @Test
    void runnersWinByKillingTheDragon() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        startGame("Alice", "Bob");
        // Fires an EntityDeathEvent for an Ender Dragon at spawn; during a game that alone gives
        // the runners the win.
        server.dragon();
        assertEquals("[Subtitle] The runners killed the Ender Dragon and win!", last(alice.getReceived()));
        server.tick(100);
        assertTrue(plugin.getHunters().isEmpty());
    }

    @Test
    void runnersWinBySurvivingTheTime() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        startGame("Alice", "Bob");
        // At 1200 ticks a minute, 30 minutes is 36000 ticks after the start; one tick short must
        // show no win.
        server.tick(30 * 1200 - 1);
        assertFalse(last(alice.getReceived()).startsWith("[Subtitle]"));
        server.tick(1);
        assertEquals("[Subtitle] The runners survived 30 minutes and win!", last(alice.getReceived()));
        // The same 100-tick delay as after the other wins clears the teams.
        server.tick(100);
        assertTrue(plugin.getHunters().isEmpty());
    }

    @Test
    void aDisconnectedRunnerRejoinsWhereTheyLeft() {
        Player alice = join("Alice", 0);
        join("Bob", 7);
        startGame("Alice", "Bob");
        // The quit event fires while the player is still listed, and the hunter is told how the
        // runner can come back.
        server.quit("Bob");
        assertEquals("[HunterKill] Bob disconnected during the game and can use /hk rejoin to come back.", last(alice.getReceived()));
        // Joining again makes a new Player at spawn with full health, so position, health and kit
        // must all come from what the plugin saved.
        Player bob = server.join("Bob");
        assertEquals("[HunterKill] Disconnect penalty: you lost 2 hearts.", run(bob, "hk rejoin"));
        assertTrue(plain(bob.getReceived()).contains("[HunterKill] You rejoined the game as Runner."));
        // The runner is moved back to x 7, where they left, not kept at spawn.
        assertEquals(7, bob.getLocation().getBlockX());
        // Full health 20 minus the penalty of two hearts, four points, gives 16.0.
        assertEquals(16.0, bob.getHealth());
        assertEquals("STICK x1 \"run away\" {KNOCKBACK=1}", bob.getInventory().getItem(0).toString());
    }

    @Test
    void theMenuShowsHeadsThatTeleport() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        join("Carol", 9);
        // Opping before opening the menu grants what the gui command needs;
        // menuRefusesWithoutPermissionOrGame shows an unopped player is refused.
        server.op("Alice");
        startGame("Alice", "Bob Carol");
        server.dispatch(alice, "hk gui");
        Inventory menu = alice.getOpenInventory();
        assertEquals("猎人游戏信息", ChatColor.stripColor(menu.getTitle()));
        // 36 slots is four rows of nine; slot 0 holds a filler pane, slot 10 the hunter's head and
        // slot 19 a runner's.
        assertEquals(36, menu.getSize());
        assertEquals("STAINED_GLASS_PANE:7 x1 \"信息\"", menu.getItem(0).toString());
        assertEquals("SKULL_ITEM:3 x1 \"[猎人] Alice\" [点击传送到该玩家]", menu.getItem(10).toString());
        assertTrue(menu.getItem(19).toString().contains("[逃跑者] "));
        String head = menu.getItem(19).toString();
        // Which runner fills slot 19 is not fixed, so the expected name and x are read from the
        // head itself.
        String runner = head.contains("Bob") ? "Bob" : "Carol";
        server.click("Alice", 19);
        assertEquals("已传送到 " + runner, last(alice.getReceived()));
        assertEquals(runner.equals("Bob") ? 5 : 9, alice.getLocation().getBlockX());
        // Server.click removes the clicked item unless the event is cancelled, so an unchanged
        // slot proves the menu cancels clicks.
        assertEquals(head, menu.getItem(19).toString());
    }

    @Test
    void theSidebarShowsOneTimeLineThatAdvances() throws Exception {
        Player alice = join("Alice", 0);
        Player bob = join("Bob", 5);
        Player carol = join("Carol", 9);
        startGame("Alice", "Bob");
        String first = sidebar(alice);
        assertTrue(first.matches("Time: \\d\\d:\\d\\d"), first);
        // Sleeping over a second and then running 20 ticks moves the shown time on whether it is
        // counted from the wall clock or from ticks.
        Thread.sleep(1100);
        server.tick(20);
        assertTrue(sidebar(alice).matches("Time: \\d\\d:\\d\\d") && !sidebar(alice).equals(first), sidebar(alice));
        Scoreboard main = Bukkit.getScoreboardManager().getMainScoreboard();
        // Each viewer's board has a team per player, named after them, with a prefix by role; the
        // player on neither list gets the spectator prefix.
        assertEquals("[Hunter] ", ChatColor.stripColor(carol.getScoreboard().getTeam("Alice").getPrefix()));
        assertEquals("[Runner] ", ChatColor.stripColor(alice.getScoreboard().getTeam("Bob").getPrefix()));
        assertEquals("[Spec] ", ChatColor.stripColor(bob.getScoreboard().getTeam("Carol").getPrefix()));
        console("hk end");
        for (Player player : Arrays.asList(alice, bob, carol)) {
            assertEquals(main, player.getScoreboard());
        }
        // Ending the game must also leave no teams behind on the main scoreboard.
        assertTrue(main.getTeams().isEmpty());
    }

    @Test
    void tabCompletesEachArgument() {
        Player alice = join("Alice", 0);
        // A trailing space makes an empty last argument, so these are the full first-word lists;
        // the console is not offered rejoin, and gui appears only once the player is opped.
        assertEquals(Arrays.asList("help", "hunter", "run", "start", "end"), server.tabComplete(server.getConsoleSender(), "hk "));
        assertEquals(Arrays.asList("help", "hunter", "run", "start", "end", "rejoin"), server.tabComplete(alice, "hk "));
        server.op("Alice");
        assertEquals(Arrays.asList("gui"), server.tabComplete(alice, "hk g"));
        assertEquals(Arrays.asList("set", "re"), server.tabComplete(alice, "hk run "));
        // After set comes the count placeholder, then one player placeholder per name, numbered by
        // how many names are already typed.
        assertEquals(Arrays.asList("<count>"), server.tabComplete(alice, "hk hunter set "));
        assertEquals(Arrays.asList("<player1>"), server.tabComplete(alice, "hk hunter set 2 "));
        assertEquals(Arrays.asList("<player2>"), server.tabComplete(alice, "hk hunter set 2 Alice "));
    }

    @Test
    void chatCarriesThePrefixAndTheMakerIsAnnounced() {
        Player alice = join("Alice", 0);
        server.chat("Alice", "hi");
        // Server.chat fills the event's format with name and message, so the prefix has to be put
        // into that format.
        assertEquals("[HunterKill] <Alice> hi", last(alice.getReceived()));
        // Joining under this exact name triggers a broadcast announcing the plugin's maker.
        server.join("Maker_Example");
        assertEquals("The plugin maker Maker_Example joined the server!", last(alice.getReceived()));
    }

    // ==================== rules and refusals ====================

    @Test
    void teamCommandsRefuseBadInput() {
        join("Alice", 0);
        join("Bob", 5);
        // The count says 2 but only one name follows.
        assertEquals("[HunterKill] Number of players does not match the specified count.", console("hk hunter set 2 Alice"));
        assertEquals("[HunterKill] Player Zed is not online or does not exist.", console("hk run set 1 Zed"));
        assertEquals("[HunterKill] Invalid number.", console("hk hunter set x Alice"));
        startGame("Alice", "Bob");
        // Once the game runs, set and clear are refused for both lists and the hunter list keeps
        // its single entry.
        assertEquals("[HunterKill] Game is already active, cannot set.", console("hk hunter set 1 Bob"));
        assertEquals("[HunterKill] Game is already active, cannot set.", console("hk run set 1 Alice"));
        assertEquals("[HunterKill] Game is active, cannot clear hunters.", console("hk hunter re"));
        assertEquals("[HunterKill] Game is active, cannot clear runners.", console("hk run re"));
        assertEquals("[Alice]", plugin.getHunters().toString());
    }

    @Test
    void startAndEndRefuse() {
        join("Alice", 0);
        join("Bob", 5);
        assertEquals("[HunterKill] No game is currently running.", console("hk end"));
        console("hk hunter set 1 Alice");
        // Start needs both lists filled.
        assertEquals("[HunterKill] Please set hunters and runners first.", console("hk start"));
        console("hk run set 1 Bob");
        server.quit("Bob");
        // A listed runner who quit makes start refuse; joining again under the same name is enough
        // for the next start to succeed, after which a second start is refused.
        assertEquals("[HunterKill] Some set players are offline, please reset.", console("hk start"));
        assertFalse(plugin.isGameActive());
        server.join("Bob");
        console("hk start");
        assertEquals("[HunterKill] Game is already active.", console("hk start"));
    }

    @Test
    void compassSkipsCooldownsTheFallenAndNonHunters() {
        Player alice = join("Alice", 0);
        Player eve = join("Eve", 0);
        Player bob = join("Bob", 2);
        join("Carol", 4);
        join("Dave", 6);
        join("Finn", 8);
        startGame("Alice Eve", "Bob Carol Dave Finn");
        server.use("Alice", Material.COMPASS);
        // Of the four runners, the nearest is the one 2 blocks away.
        assertTrue(last(alice.getReceived()).startsWith("[HunterKill] Nearest runner: Bob 2.00"));
        int received = alice.getReceived().size();
        server.use("Alice", Material.COMPASS);
        // A second use straight after the first adds no message, so a use cooldown is in force.
        assertEquals(received, alice.getReceived().size());
        server.die("Bob");
        // One runner is eliminated through the death event, the other only has health set to 0
        // with no event; the compass must skip both, sending the other hunter to the runner 6
        // blocks away.
        Bukkit.getPlayerExact("Carol").setHealth(0);
        server.use("Eve", Material.COMPASS);
        assertTrue(last(eve.getReceived()).startsWith("[HunterKill] Nearest runner: Dave 6.00"));
        bob.getInventory().addItem(alice.getInventory().getItem(1));
        received = bob.getReceived().size();
        server.use("Bob", Material.COMPASS);
        // A runner holding a hunter's compass gets no answer from it.
        assertEquals(received, bob.getReceived().size());
    }

    @Test
    void onlyTheLastDeathOrAGameMakesAWinner() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        join("Carol", 9);
        server.dragon();
        // A dragon death with no game running announces nothing.
        assertTrue(alice.getReceived().isEmpty());
        startGame("Alice", "Bob Carol");
        server.die("Bob");
        assertTrue(plugin.isGameActive());
        // With one runner still alive, a death keeps the game going and announces nothing, so the
        // last line is still the start message.
        assertEquals("游戏开始！猎人出发！", last(alice.getReceived()));
        server.die("Carol");
        assertEquals("[Subtitle] All runners are eliminated, the hunters win!", last(alice.getReceived()));
    }

    @Test
    void rejoinRefuses() {
        Player alice = join("Alice", 0);
        join("Bob", 5);
        join("Carol", 9);
        assertEquals("[HunterKill] No game is currently running.", run(alice, "hk rejoin"));
        startGame("Alice", "Bob Carol");
        // A hunter who never left is refused.
        assertEquals("[HunterKill] You did not disconnect during the game, or you are not a hunter/runner.", run(alice, "hk rejoin"));
        server.quit("Bob");
        Player bob = server.join("Bob");
        server.die("Bob");
        // A runner who quit, came back and then died is refused, and no penalty is taken: health
        // stays at the 20 that die restores.
        assertEquals("[HunterKill] You cannot rejoin the game (possibly eliminated or role changed).", run(bob, "hk rejoin"));
        assertEquals(20.0, bob.getHealth());
    }

    @Test
    void menuRefusesWithoutPermissionOrGame() {
        Player alice = join("Alice", 0);
        // Without op the command is refused; with op but no game it is refused too, and no
        // inventory is opened.
        assertEquals("[HunterKill] You don't have permission to open the game info GUI.", run(alice, "hk gui"));
        server.op("Alice");
        assertEquals("[HunterKill] No game is currently running.", run(alice, "hk gui"));
        assertNull(alice.getOpenInventory());
    }

    @Test
    void configMissingKeysAndEditsAreRead() throws Exception {
        // An unknown key gives a placeholder message naming the key rather than null.
        assertEquals("Message not found: nope", ChatColor.stripColor(plugin.getMessage("nope")));
        server.stop();
        File config = new File(root, "plugins/Hunterkill/config.yml");
        String edited = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("'&8[&cHunterKill&8]&r'", "'&a<HK>'");
        Files.write(config.toPath(), edited.getBytes(StandardCharsets.UTF_8));
        server = new Server(root);
        // A new Server on the same folder loads the plugin again from the edited file.
        server.load();
        assertEquals("<HK> Hunter list cleared.", console("hk hunter re"));
        // Loading must not overwrite an existing config, so the file still holds the edited text.
        assertEquals(edited, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    }
}
