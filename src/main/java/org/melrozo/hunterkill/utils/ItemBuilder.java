/*
 * Builds an ItemStack step by step: the constructor takes the stack's meta once, setName and
 * addEnchantment change only that meta and return the builder for chaining, and build writes the
 * meta back onto the stack.
 */
package org.melrozo.hunterkill.utils;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 物品构建器
 */
public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;
    
    public ItemBuilder(Material material) {
        item = new ItemStack(material);
        meta = item.getItemMeta();
    }
    
    public ItemBuilder setName(String name) {
        meta.setDisplayName(name);
        return this;
    }
    
    /**
     * 添加附魔（忽略等级和物品限制，木棍也能带击退）
     */
    public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
        return this;
    }
    
    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
