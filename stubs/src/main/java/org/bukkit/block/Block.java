// Stand-in for the Paper API (org.bukkit.block.Block): a position in the stand-in world.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.type(x, y, z);
    }

    public void setType(Material type) {
        world.type(x, y, z, type);
    }

    public void setType(Material type, boolean applyPhysics) {
        // Ignores applyPhysics, where Paper skips neighbour updates when it is false.
        setType(type);
    }

    public BlockState getState() {
        Material type = getType();
        // Only chests and barrels give a container state here; on Paper furnaces, hoppers, shulker
        // boxes and other containers do too.
        return type == Material.CHEST || type == Material.BARREL ? new ContainerState() : new BlockState();
    }

    /** Drops as if broken by hand-less means (no tool check), as Paper's getDrops() does. */
    public List<ItemStack> getDrops() {
        return getDrops(null);
    }

    /** Drops when broken with the tool: nothing when the block needs a better pickaxe. */
    public List<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Material type = getType();
        if (type == Material.AIR || !canDrop(type, tool)) return drops;
        drops.add(new ItemStack(type.drop()));
        return drops;
    }

    public static boolean canDrop(Material type, ItemStack tool) {
        if (tool == null || type.pickaxeTier() == 0) return true;
        return tool.getType().name().endsWith("_PICKAXE") && tool.getType().pickaxeTier() >= type.pickaxeTier();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    private static class ContainerState extends BlockState implements Container {
    }
}
