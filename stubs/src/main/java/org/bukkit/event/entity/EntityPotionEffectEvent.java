// Stand-in for the Paper API (org.bukkit.event.entity.EntityPotionEffectEvent): a potion effect of an entity is
// added, changed or removed, for a cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;

/**
 * Holds four of Paper's many causes; Paper's event also has a CLEARED action and a new effect,
 * absent here.
 */
public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    private final PotionEffect oldEffect;
    private final Cause cause;
    private final Action action;
    private boolean cancelled;

    public EntityPotionEffectEvent(Entity entity, PotionEffect oldEffect, Cause cause, Action action) {
        super(entity);
        this.oldEffect = oldEffect;
        this.cause = cause;
        this.action = action;
    }

    public PotionEffect getOldEffect() {
        return oldEffect;
    }

    public Cause getCause() {
        return cause;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum Action {
        ADDED, CHANGED, REMOVED
    }

    public enum Cause {
        COMMAND, EXPIRATION, MILK, PLUGIN
    }
}
