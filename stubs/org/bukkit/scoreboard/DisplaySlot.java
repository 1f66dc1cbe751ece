// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    PLAYER_LIST, SIDEBAR
}
