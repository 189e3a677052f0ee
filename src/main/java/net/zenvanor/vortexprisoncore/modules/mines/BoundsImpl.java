/*
 * Axis-aligned block cuboid in a named world, stored as min and max per axis so containment is a
 * plain inclusive range test.
 */
package net.zenvanor.vortexprisoncore.modules.mines;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.api.mines.Bounds;

import org.bukkit.Bukkit;
import org.bukkit.Location;

@Getter
public class BoundsImpl implements Bounds {

    private final String world;
    private final int minX, maxX, minY, maxY, minZ, maxZ;

    public BoundsImpl(String world, int x1, int x2, int y1, int y2, int z1, int z2) {
        this.world = world;
        // Corners may come in any order: x1 = 10, x2 = -5 store minX -5 and maxX 10.
        this.minX = Math.min(x1, x2);
        this.maxX = Math.max(x1, x2);
        this.minY = Math.min(y1, y2);
        this.maxY = Math.max(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxZ = Math.max(z1, z2);
    }

    @Override
    public boolean isInside(Location location) {
        // Compares world names first, then block coordinates inclusive at both ends.
        return location.getWorld().getName().equals(world)
                && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockY() >= minY && location.getBlockY() <= maxY
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }

    @Override
    public Location getUpperCorner() {
        // Bukkit.getWorld gives null when no world of that name is loaded.
        return new Location(Bukkit.getWorld(world), maxX, maxY, maxZ);
    }
}
