// Stand-in for the Paper API (org.bukkit.event.Cancellable): only the members VortexPrisonCore calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
