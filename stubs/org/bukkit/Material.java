// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

public enum Material {
    /**
     * Only four constants, unlike Bukkit's full Material list.
     */
    COMPASS, SKULL_ITEM, STAINED_GLASS_PANE, STICK
}
