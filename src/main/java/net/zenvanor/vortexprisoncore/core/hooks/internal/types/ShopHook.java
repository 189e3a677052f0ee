package net.zenvanor.vortexprisoncore.core.hooks.internal.types;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A shop plug-in that prices items
 */
public interface ShopHook {

    boolean isEnabled();

    boolean canSell(ItemStack item);

    double getPrice(ItemStack item, Player player);
}
