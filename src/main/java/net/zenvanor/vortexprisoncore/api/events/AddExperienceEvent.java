/*
 * Bukkit event carrying a player and an experience amount that listeners may change through
 * setAmount; getHandlerList and getHandlers share one static HandlerList, as Bukkit needs for each
 * event class.
 */
package net.zenvanor.vortexprisoncore.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Called when the plugin gives experience to a player
 */
public class AddExperienceEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Not final, so listeners can replace it through setAmount.
     */
    private int amount;

    public AddExperienceEvent(Player player, int amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
