/*
 * Prices and sells items through a shop hook chosen by the "Price Provider" setting. A reload runs
 * the lookup again. When no hook is found or the hook is disabled, nothing counts as sellable and
 * every price is 0. Per-player auto-sell data is built fresh from PlayerData on each request. Sale
 * proceeds go to the player's "money" economy.
 */
package net.zenvanor.vortexprisoncore.modules.autosell;

import java.math.BigDecimal;
import java.util.Set;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.autosell.AutoSellManager;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.economy.EconomyManager;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexprisoncore.core.hooks.internal.types.ShopHook;
import net.zenvanor.vortexprisoncore.core.hooks.plugin.HookManager;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterReloadHook;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@RegisterReloadHook
@Component(registerSubclasses = {AutoSellManager.class})
public class AutoSellManagerImpl implements AutoSellManager, ReloadHook {

    private final EconomyManager economyManager;
    // Null when the configured provider has no matching hook.
    private ShopHook shopHook;

    public AutoSellManagerImpl(EconomyManager economyManager) {
        this.economyManager = economyManager;
        initializeHook();
    }

    // A missing hook only logs a warning and leaves the manager disabled. A found hook is also
    // marked as the enabled shop hook in HookManager.
    private void initializeHook() {
        String priceProvider = Config.getAutoSellConfig().getString("Price Provider");
        shopHook = HookManager.getShopHook(priceProvider);
        if (shopHook == null) {
            VortexPrisonCore.getInstance().getLogger().warning("No price provider found, AutoSell will not work!");
        }else {
            VortexPrisonCore.getInstance().getLogger().info("Using " + priceProvider + " as price provider for AutoSell.");
            HookManager.setEnabledShopHook(priceProvider);
        }
    }

    // Also true when a hook exists but reports itself disabled.
    private boolean isDisabled() {
        return shopHook == null || !shopHook.isEnabled();
    }

    @Override
    public PlayerAutoSellDataImpl getAutoSellData(Player player) {
        PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player.getUniqueId());
        return new PlayerAutoSellDataImpl(player.getUniqueId(), playerData.isAutoSellEnabled(), playerData.getAutoSellItems());
    }

    @Override
    public boolean isSellable(ItemStack item) {
        if (isDisabled())
            return false;
        return shopHook.canSell(item);
    }

    @Override
    public double getPriceForItem(Player player, ItemStack item) {
        if (isDisabled())
            return 0;

        return shopHook.getPrice(item, player);
    }

    @Override
    public void sell(Player player, ItemStack item) {
        PlayerAutoSellDataImpl playerAutoSellData = getAutoSellData(player);
        if (playerAutoSellData.canSell(item)) {
            economyManager.getEconomy("money", player).addBalance(BigDecimal.valueOf(getPriceForItem(player, item)));
        }
    }

    @Override
    public void sellAll(Player player, Set<ItemStack> items) {
        PlayerAutoSellDataImpl playerAutoSellData = getAutoSellData(player);
        double sold = 0;
        for (ItemStack item : items) {
            if (playerAutoSellData.canSell(item)) {
                sold += getPriceForItem(player, item);
            }
        }
        economyManager.getEconomy("money", player).addBalance(BigDecimal.valueOf(sold));
    }

    @Override
    public void onReload() {
        initializeHook();
    }
}
