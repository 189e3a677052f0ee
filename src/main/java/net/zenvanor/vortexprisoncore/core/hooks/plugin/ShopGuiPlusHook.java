/*
 * Shop hook backed by ShopGUI+ sell prices, active only when chosen in HookManager and the
 * ShopGUIPlus plug-in is enabled.
 */
package net.zenvanor.vortexprisoncore.core.hooks.plugin;

import net.brcdev.shopgui.ShopGuiPlusApi;
import net.zenvanor.vortexprisoncore.core.hooks.internal.types.ShopHook;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Prices items with ShopGUI+ sell prices
 */
public class ShopGuiPlusHook implements ShopHook {

    private static final String NAME = "ShopGUIPlus";

    @Override
    public boolean isEnabled() {
        return HookManager.isEnabledShopHook(NAME) && Bukkit.getPluginManager().isPluginEnabled(NAME);
    }

    @Override
    public boolean canSell(ItemStack item) {
        // Uses the price with no player; only a price above zero makes the item sellable.
        return getPrice(item, null) > 0;
    }

    @Override
    public double getPrice(ItemStack item, Player player) {
        return ShopGuiPlusApi.getItemStackPriceSell(player, item);
    }
}
