// Replacement of the InventoryGui library bundled under libs, which no registry here serves.
package org.melrozo.hunterkill.libs.inventorygui;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A chest menu laid out by rows of nine characters, one slot per character. Elements fill the
 * free slots of their character in order; every other slot shows the filler. Clicks in the menu
 * are cancelled and run the clicked element's action.
 */
public class InventoryGui implements InventoryHolder {
    private static final Set<JavaPlugin> LISTENING = Collections.newSetFromMap(new WeakHashMap<>());

    private final JavaPlugin plugin;
    private final String title;
    private final String layout;
    private final StaticGuiElement[] elements;
    private ItemStack filler;

    public InventoryGui(JavaPlugin plugin, String title, String[] rows) {
        this.plugin = plugin;
        this.title = title;
        this.layout = String.join("", rows);
        this.elements = new StaticGuiElement[layout.length()];
    }

    public void setFiller(ItemStack filler) {
        this.filler = filler;
    }

    /**
     * Unlike the library, which shows one element in every slot of its character, this stub fills
     * only the first free one.
     */
    public void addElement(StaticGuiElement element) {
        for (int slot = 0; slot < elements.length; slot++) {
            if (layout.charAt(slot) == element.getSlotChar() && elements[slot] == null) {
                elements[slot] = element;
                return;
            }
        }
    }

    public void show(Player player) {
        if (LISTENING.add(plugin)) {
            Bukkit.getPluginManager().registerEvents(new ClickListener(), plugin);
        }
        Inventory inventory = Bukkit.createInventory(this, elements.length, title);
        for (int slot = 0; slot < elements.length; slot++) {
            inventory.setItem(slot, elements[slot] != null ? elements[slot].getRawItem() : filler);
        }
        player.openInventory(inventory);
    }

    private void click(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getSlot();
        StaticGuiElement element = slot >= 0 && slot < elements.length ? elements[slot] : null;
        if (element != null && element.getAction() != null) {
            element.getAction().onClick(new StaticGuiElement.Click(event.getWhoClicked()));
        }
    }

    /** Hands a click in any menu's inventory to that menu. */
    private static class ClickListener implements Listener {
        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof InventoryGui) {
                ((InventoryGui) event.getInventory().getHolder()).click(event);
            }
        }
    }
}
