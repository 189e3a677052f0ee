package net.zenvanor.vortexprisoncore.api.mines;

import org.bukkit.Location;

/**
 * The cuboid a mine occupies (inclusive block coordinates)
 */
public interface Bounds {

    String getWorld();

    int getMinX();

    int getMaxX();

    int getMinY();

    int getMaxY();

    int getMinZ();

    int getMaxZ();

    boolean isInside(Location location);

    Location getUpperCorner();
}
