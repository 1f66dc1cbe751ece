/*
 * Opens a four-row chest menu listing the online hunters and runners of an active game as player
 * heads, each labelled with its role and name. Clicking a head teleports the clicker to that
 * player. The hunter and runner name sets are read from the plugin, resolved to online players,
 * and capped at seven each before the menu is shown.
 */
package org.melrozo.hunterkill.gui;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.melrozo.hunterkill.Hunterkill;
import org.melrozo.hunterkill.libs.inventorygui.InventoryGui;
import org.melrozo.hunterkill.libs.inventorygui.StaticGuiElement;

public class GameInfoGUI {

    private final Hunterkill plugin;
    /**
     * Built once per instance; its character 'x' matches the border cells in the layout, and only
     * its raw item is used as the menu filler.
     */
    private final StaticGuiElement filler;

    public GameInfoGUI(Hunterkill plugin) {
        this.plugin = plugin;
        filler = new StaticGuiElement('x', new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 7), ChatColor.GRAY + "信息");
    }

    public void openGUI(Player player) {
        if (!plugin.isGameActive()) {
            player.sendMessage(ChatColor.RED + "当前没有正在进行的游戏。");
            return;
        }

        // Each row is nine characters wide; the 'h' and 'r' rows each have seven inner cells,
        // matching the cap of seven in each loop below.
        String[] guiSetup = {
                "xxxxxxxxx",
                "xhhhhhhhx",
                "xrrrrrrrx",
                "xxxxxxxxx"
        };
        InventoryGui gui = new InventoryGui(plugin, ChatColor.GOLD + "猎人游戏信息", guiSetup);
        gui.setFiller(filler.getRawItem());

        // 获取猎人和逃跑者列表
        Set<String> hunters;
        Set<String> runners;
        // Both set references are fetched while holding the plugin's monitor, but the loops below
        // iterate them after the block has exited.
        synchronized (plugin) {
            hunters = plugin.getHunters();
            runners = plugin.getRunners();
        }

        // 添加猎人到GUI
        int hunterCount = 0;
        for (String hunterName : hunters) {
            Player hunter = Bukkit.getPlayerExact(hunterName);
            // Names with no exact online match are skipped and do not count toward the limit of
            // seven.
            if (hunter == null) continue;

            StaticGuiElement hunterElement = new StaticGuiElement(
                    'h',
                    new ItemStack(Material.SKULL_ITEM, 1, (short) 3), // 玩家头颅
                    ChatColor.RED + "[猎人] " + hunter.getName(),
                    ChatColor.GRAY + "点击传送到该玩家"
            );
            // The lambda captures the Player found when the menu opened; a clicker who is not a
            // Player gets false.
            hunterElement.setAction(click -> {
                if (click.getWhoClicked() instanceof Player) {
                    Player clicker = (Player) click.getWhoClicked();
                    clicker.teleport(hunter);
                    clicker.sendMessage(ChatColor.GREEN + "已传送到 " + hunter.getName());
                    return true;
                }
                return false;
            });
            gui.addElement(hunterElement);

            hunterCount++;
            // Counting only after an element is added means at most seven hunter heads, e.g. ten
            // online hunters yield seven.
            if (hunterCount >= 7) break;
        }

        // 添加逃跑者到GUI
        int runnerCount = 0;
        for (String runnerName : runners) {
            Player runner = Bukkit.getPlayerExact(runnerName);
            if (runner == null) continue;

            StaticGuiElement runnerElement = new StaticGuiElement(
                    'r',
                    new ItemStack(Material.SKULL_ITEM, 1, (short) 3), // 玩家头颅
                    ChatColor.BLUE + "[逃跑者] " + runner.getName(),
                    ChatColor.GRAY + "点击传送到该玩家"
            );
            runnerElement.setAction(click -> {
                if (click.getWhoClicked() instanceof Player) {
                    Player clicker = (Player) click.getWhoClicked();
                    clicker.teleport(runner);
                    clicker.sendMessage(ChatColor.GREEN + "已传送到 " + runner.getName());
                    return true;
                }
                return false;
            });
            gui.addElement(runnerElement);

            runnerCount++;
            if (runnerCount >= 7) break;
        }

        gui.show(player);
    }
}
