// Stand-in for the Paper API (org.bukkit.World): one in-memory world of blocks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<Long, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The stand-in's block storage, used by Block. */
    public Material type(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void type(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), type);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = new Item(location.clone(), item.clone());
        addEntity(drop);
        return drop;
    }

    /** Drops the item in the middle of the block. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Paper adds a small random offset within the block instead.
        return dropItem(new Location(this, location.getBlockX() + 0.5, location.getBlockY() + 0.5, location.getBlockZ() + 0.5), item);
    }

    /**
     * Only primed TNT can be spawned here, whereas Paper spawns any spawnable entity type.
     */
    public Entity spawnEntity(Location location, EntityType type) {
        if (type != EntityType.TNT) throw new UnsupportedOperationException("Can't spawn " + type);
        TNTPrimed tnt = new TNTPrimed(location.clone());
        addEntity(tnt);
        return tnt;
    }

    /**
     * These particle and sound methods do nothing, whereas Paper sends them to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count, double dx, double dy, double dz, double extra) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** One tick of the world: primed TNT counts down its fuse and explodes. */
    public void tick() {
        for (Entity entity : entities) {
            if (entity instanceof TNTPrimed tnt && tnt.tickFuse()) explode(tnt);
        }
    }

    /**
     * The blast takes every non-air block within radius 3 of the TNT's block, whereas Paper casts
     * rays weighed against each block's blast resistance.
     */
    private void explode(TNTPrimed tnt) {
        Location c = tnt.getLocation();
        List<Block> list = new ArrayList<>();
        for (int x = -3; x <= 3; x++)
            for (int y = -3; y <= 3; y++)
                for (int z = -3; z <= 3; z++) {
                    Block block = getBlockAt(c.getBlockX() + x, c.getBlockY() + y, c.getBlockZ() + z);
                    if (x * x + y * y + z * z <= 9 && block.getType() != Material.AIR) list.add(block);
                }
        tnt.remove();
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, c, list, 0.25f);
        if (!event.callEvent()) return;
        for (Block block : event.blockList()) {
            if (random.nextFloat() < event.getYield()) block.getDrops().forEach(drop -> dropItemNaturally(block.getLocation(), drop));
            block.setType(Material.AIR);
        }
    }
}
