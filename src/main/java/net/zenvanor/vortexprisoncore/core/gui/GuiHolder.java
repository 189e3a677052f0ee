package net.zenvanor.vortexprisoncore.core.gui;

import org.bukkit.inventory.InventoryHolder;

/**
 * What the inventory of a menu belongs to: the {@link Gui} itself.
 */
public interface GuiHolder extends InventoryHolder {
}
