// Stand-in for the Paper API (org.bukkit.event.HandlerList): the listeners themselves live in the PluginManager.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
