// Stand-in for the Paper API (org.bukkit.entity.Entity): an entity of the stand-in world.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A concrete class with a public constructor taking the UUID and location, where Paper's Entity is
 * an interface that only the server implements.
 */
public class Entity {
    private final UUID uuid;
    protected Location location;
    protected PersistentDataContainer data = new PersistentDataContainer();
    private Component customName;
    private boolean customNameVisible;

    public Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void customName(Component name) {
        customName = name;
    }

    public Component customName() {
        return customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void remove() {
        getWorld().removeEntity(this);
    }
}
