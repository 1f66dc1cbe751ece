// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private String displayName;
    private List<String> lore;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    /** Adds the enchantment; no level or item restriction is checked here. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        // Bukkit returns false when the same enchantment and level were already there; this stub
        // always returns true.
        return true;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return enchants;
    }

    @Override
    public String toString() {
        return "\"" + ChatColor.stripColor(displayName) + "\"" + (lore != null && !lore.isEmpty() ? " " + ChatColor.stripColor(lore.toString()) : "") + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
