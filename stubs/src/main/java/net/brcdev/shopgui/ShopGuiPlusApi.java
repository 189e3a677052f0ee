// Stand-in for ShopGUI+ (net.brcdev.shopgui.ShopGuiPlusApi): sell prices of the items listed in the plug-in's
// prices.yml.
package net.brcdev.shopgui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ShopGuiPlusApi {

    static final Map<String, Double> SELL_PRICES = new ConcurrentHashMap<>();

    private ShopGuiPlusApi() {
    }

    /** Sell price of the whole stack, -1 when the item has no sell price. */
    public static double getItemStackPriceSell(Player player, ItemStack item) {
        Double price = SELL_PRICES.get(item.getType().name());
        return price == null ? -1 : price * item.getAmount();
    }
}
