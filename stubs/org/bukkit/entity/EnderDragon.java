// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends Entity {
    public EnderDragon(Location location) {
        super(location);
    }
}
