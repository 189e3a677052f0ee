/*
 * Bukkit listener with no event handlers.
 */
package net.zenvanor.vortexprisoncore.modules.autoblock.listener;

import org.bukkit.event.Listener;

public class AutoBlockListener implements Listener {
}
