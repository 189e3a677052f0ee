/*
 * Builds a new list of locations on each getBlocks call, first snapping the center to its block
 * coordinates.
 */
package net.zenvanor.vortexprisoncore.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * The block locations within a radius of a center
 */
public class Sphere {

    private final Location center;
    private final int radius;

    public Sphere(Location center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    /**
     * Tests every offset in the cube of side 2r + 1 and keeps those with x² + y² + z² ≤ r². Radius
     * 1 keeps the center and its six face neighbours (7 locations), radius 0 keeps only the
     * center, and a negative radius gives an empty list.
     */
    public List<Location> getBlocks() {
        List<Location> blocks = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z <= radius * radius) {
                        blocks.add(new Location(center.getWorld(), center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z));
                    }
                }
            }
        }
        return blocks;
    }
}
