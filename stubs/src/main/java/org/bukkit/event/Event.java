// Stand-in for the Paper API (org.bukkit.event.Event): an event handed to the listeners registered for it.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    /** Calls the listeners; false when the event ends up cancelled. */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable && cancellable.isCancelled());
    }
}
