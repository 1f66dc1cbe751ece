// Replacement of the InventoryGui library bundled under libs, which no registry here serves.
package org.melrozo.hunterkill.libs.inventorygui;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** An item in the slots of one layout character: text[0] is its name, the rest its lore. */
public class StaticGuiElement {
    private final char slotChar;
    private final ItemStack item;
    private Action action;

    public StaticGuiElement(char slotChar, ItemStack item, String... text) {
        this.slotChar = slotChar;
        this.item = item;
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(text[0]);
        meta.setLore(Arrays.asList(Arrays.copyOfRange(text, 1, text.length)));
        item.setItemMeta(meta);
    }

    public char getSlotChar() {
        return slotChar;
    }

    public ItemStack getRawItem() {
        return item;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /** What a click on the element does; true when the click was handled. */
    public interface Action {
        boolean onClick(Click click);
    }

    /**
     * Unlike the library's Click, this one holds only the clicking player.
     */
    public static class Click {
        private final Player whoClicked;

        public Click(Player whoClicked) {
            this.whoClicked = whoClicked;
        }

        public Player getWhoClicked() {
            return whoClicked;
        }
    }
}
