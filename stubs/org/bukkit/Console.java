// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;

/**
 * The stand-in server's console: starts the server in this folder, runs 20 ticks a second and
 * takes one line at a time from standard input (the verbs are in the README).
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."));
        server.load();
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(50);
                    synchronized (server) {
                        try {
                            server.tick(1);
                        } catch (RuntimeException e) {
                            System.out.println("! " + e);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // stop
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            synchronized (server) {
                try {
                    handle(server, line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
            }
        }
        ticker.interrupt();
        synchronized (server) {
            server.stop();
        }
    }

    private static void handle(Server server, String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "":
                return;
            case "join":
                server.join(words[1]);
                return;
            case "quit":
                server.quit(words[1]);
                return;
            case "op":
                server.op(words[1]);
                return;
            case "as":
                server.dispatch(server.getOnlinePlayer(words[1]), line.split(" ", 3)[2]);
                return;
            case "tab":
                CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : server.getOnlinePlayer(words[1]);
                System.out.println("Tab: " + server.tabComplete(sender, line.split(" ", 3)[2]));
                return;
            case "chat":
                server.chat(words[1], line.split(" ", 3)[2]);
                return;
            case "tp":
                server.getOnlinePlayer(words[1]).teleport(new Location(server.getWorlds().get(0),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                return;
            case "use":
                server.use(words[1], Material.valueOf(words[2].toUpperCase()));
                return;
            case "die":
                server.die(words[1]);
                return;
            case "dragon":
                server.dragon();
                return;
            case "click":
                server.click(words[1], Integer.parseInt(words[2]));
                return;
            case "show":
                show(server.getOnlinePlayer(words[1]));
                return;
            default:
                server.dispatch(server.getConsoleSender(), line);
        }
    }

    private static void show(Player player) {
        System.out.println(player.getName() + ": location " + player.getLocation() + ", health " + player.getHealth()
                + ", effects " + player.getPotionEffects().values() + ", compass target " + player.getCompassTarget());
        print("  item ", player.getInventory());
        Inventory open = player.getOpenInventory();
        if (open != null) {
            System.out.println("  open inventory \"" + ChatColor.stripColor(open.getTitle()) + "\"");
            print("    slot ", open);
        }
        for (Objective objective : player.getScoreboard().getObjectives()) {
            if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
                System.out.println("  sidebar \"" + ChatColor.stripColor(objective.getDisplayName()) + "\"");
                objective.getScores().forEach((entry, score) ->
                        System.out.println("    " + ChatColor.stripColor(entry) + " = " + score.getScore()));
            }
        }
        for (Team team : player.getScoreboard().getTeams()) {
            if (team.hasEntry(player.getName())) {
                System.out.println("  team prefix \"" + ChatColor.stripColor(team.getPrefix()) + "\"");
            }
        }
    }

    private static void print(String label, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println(label + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
