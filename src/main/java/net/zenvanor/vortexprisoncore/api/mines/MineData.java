/*
 * Holds the settings for one mine and is passed to MineManager.createMine. The world and both
 * corners stay as strings, and refillValue is a plain string whose meaning goes with refillType;
 * nothing here parses or checks any of them.
 */
package net.zenvanor.vortexprisoncore.api.mines;

import java.util.Map;

public class MineData {

    private final String id;
    private final String name;

    private final String world;
    private final String lowerCorner;
    private final String upperCorner;

    private final RefillType refillType;
    private final String refillValue;

    /**
     * The map is stored as passed, not copied, so later changes the caller makes to it show
     * through getBlocks.
     */
    private final Map<String, Double> blocks;

    public MineData(String id, String name, String world, String lowerCorner, String upperCorner, RefillType refillType, String refillValue, Map<String, Double> blocks) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.lowerCorner = lowerCorner;
        this.upperCorner = upperCorner;
        this.refillType = refillType;
        this.refillValue = refillValue;
        this.blocks = blocks;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWorld() {
        return world;
    }

    public String getLowerCorner() {
        return lowerCorner;
    }

    public String getUpperCorner() {
        return upperCorner;
    }

    public RefillType getRefillType() {
        return refillType;
    }

    public String getRefillValue() {
        return refillValue;
    }

    public Map<String, Double> getBlocks() {
        return blocks;
    }

}
