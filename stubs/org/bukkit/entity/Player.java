// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/** An online player: what is sent to them is kept and printed. */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private boolean op;
    private final Inventory inventory = new Inventory(null, 36, "Inventory");
    private final Map<PotionEffectType, PotionEffect> potionEffects = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private double health = 20;
    private boolean online = true;
    private Inventory openInventory;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Location compassTarget;

    public Player(String name, Location location, boolean op) {
        super(location);
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * Bukkit shows a title on screen, but this stub sends the title and subtitle as chat lines,
     * skipping empty ones and ignoring the timings.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!title.isEmpty()) {
            sendMessage("[Title] " + title);
        }
        if (!subtitle.isEmpty()) {
            sendMessage("[Subtitle] " + subtitle);
        }
    }

    public List<String> getReceived() {
        return received;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only an op asking for an op permission passes here, while Bukkit also grants permissions
        // from attachments and defaults.
        return op && Bukkit.getServer().isOpPermission(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public void addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public Map<PotionEffectType, PotionEffect> getPotionEffects() {
        return potionEffects;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Location getCompassTarget() {
        return compassTarget;
    }

    public void setCompassTarget(Location compassTarget) {
        this.compassTarget = compassTarget;
    }
}
