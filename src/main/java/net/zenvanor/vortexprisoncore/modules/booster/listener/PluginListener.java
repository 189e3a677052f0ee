/*
 * Rewrites ShopGUIPlus transaction prices through the booster manager's economy boosters before
 * the transaction completes. The class is declared as depending on ShopPreTransactionEvent, and
 * the manager is injected or set through the setter.
 */
package net.zenvanor.vortexprisoncore.modules.booster.listener;

import java.math.BigDecimal;

import net.brcdev.shopgui.event.ShopPreTransactionEvent;
import net.brcdev.shopgui.shop.ShopManager;
import net.zenvanor.vinject.annotation.DependsOn;
import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.booster.BoosterManager;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

@RegisterListener
@DependsOn(ShopPreTransactionEvent.class)
public class PluginListener implements Listener {

    @Inject
    private BoosterManager boosterManager;

    @EventHandler(ignoreCancelled = true)
    public void onShopGuiPlusSell(ShopPreTransactionEvent event) {
        // Buy prices stay unchanged; every other shop action gets the boosted price.
        if (event.getShopAction() == ShopManager.ShopAction.BUY) return;
        // The price goes into the manager as a BigDecimal and is converted back to a double for
        // the event.
        BigDecimal price = boosterManager.applyEconomyBoosters(event.getPlayer(), BigDecimal.valueOf(event.getPrice()));
        event.setPrice(price.doubleValue());
    }

    /**
     * Lets the manager be set without field injection.
     */
    public void setBoosterManager(BoosterManager boosterManager) {
        this.boosterManager = boosterManager;
    }
}
