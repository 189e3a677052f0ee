// Stand-in for the Paper API (org.bukkit.entity.TNTPrimed): primed TNT whose fuse the world counts down.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class TNTPrimed extends Entity {
    private int fuseTicks = 80;

    public TNTPrimed(Location location) {
        super(UUID.randomUUID(), location);
    }

    public void setFuseTicks(int fuseTicks) {
        this.fuseTicks = fuseTicks;
    }

    /** Counts one tick down; true when the fuse has run out. */
    public boolean tickFuse() {
        return --fuseTicks == 0;
    }
}
