// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.inventory;

/** Owner of an inventory: Bukkit.createInventory keeps it, and a click event hands it on. */
public interface InventoryHolder {
}
