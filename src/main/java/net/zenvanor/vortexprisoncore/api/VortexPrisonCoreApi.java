/*
 * Static access point for the plugin instance and the core managers. Each private static field
 * carries @Inject and has a matching static getter, so callers reach any subsystem through the
 * class name without holding references. Nothing in the class assigns these fields, so every
 * getter returns null until the injection that fills them has run. Code that uses this class while
 * the plugin is loading has to run after that injection. getVersion returns a fixed string.
 */
package net.zenvanor.vortexprisoncore.api;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.api.autoblock.AutoBlockManager;
import net.zenvanor.vortexprisoncore.api.autosell.AutoSellManager;
import net.zenvanor.vortexprisoncore.api.backpack.BackpackManager;
import net.zenvanor.vortexprisoncore.api.bomb.BombsManager;
import net.zenvanor.vortexprisoncore.api.booster.BoosterManager;
import net.zenvanor.vortexprisoncore.api.collections.CollectionsManager;
import net.zenvanor.vortexprisoncore.api.database.PlayerDataManager;
import net.zenvanor.vortexprisoncore.api.economy.EconomyManager;
import net.zenvanor.vortexprisoncore.api.economy.EconomyTopManager;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantManager;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeManager;
import net.zenvanor.vortexprisoncore.api.rank.RankManager;
import net.zenvanor.vortexprisoncore.api.requirement.RequirementManager;
import net.zenvanor.vortexprisoncore.api.tokens.TokenManager;
import net.zenvanor.vortexprisoncore.api.voucher.VoucherManager;

import org.bukkit.plugin.Plugin;

/**
 * Final with only static members, so its state is one shared set of references for every caller.
 */
@Component
public final class VortexPrisonCoreApi {

    /**
     * Static rather than instance fields, so the injected values are visible to the static getters
     * below without an instance of this class.
     */
    @Inject
    private static Plugin vortexPrisonCorePlugin;
    @Inject
    private static PlayerDataManager playerDataManager;
    @Inject
    private static BombsManager bombsManager;
    @Inject
    private static BackpackManager backpackManager;
    @Inject
    private static AutoSellManager autoSellManager;
    @Inject
    private static AutoBlockManager autoBlockManager;
    @Inject
    private static EnchantManager enchantManager;
    @Inject
    private static MineManager mineManager;
    @Inject
    private static PickaxeManager pickaxeManager;
    @Inject
    private static CollectionsManager collectionsManager;
    @Inject
    private static RequirementManager requirementManager;
    @Inject
    private static TokenManager tokenManager;
    @Inject
    private static RankManager rankManager;
    @Inject
    private static EconomyManager economyManager;
    /**
     * Holds the economy leaderboard manager; its getter is named getTopManager, not
     * getEconomyTopManager.
     */
    @Inject
    private static EconomyTopManager topManager;
    @Inject
    private static BoosterManager boosterManager;
    @Inject
    private static VoucherManager voucherManager;

    /**
     * Like every getter here, returns the field directly with no null check or lazy lookup.
     */
    public static Plugin getPlugin() {
        return vortexPrisonCorePlugin;
    }

    public static PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public static BombsManager getBombsManager() {
        return bombsManager;
    }

    public static BackpackManager getBackpackManager() {
        return backpackManager;
    }

    public static AutoSellManager getAutoSellManager() {
        return autoSellManager;
    }

    public static AutoBlockManager getAutoBlockManager() {
        return autoBlockManager;
    }

    public static EnchantManager getEnchantManager() {
        return enchantManager;
    }

    public static MineManager getMineManager() {
        return mineManager;
    }

    public static PickaxeManager getPickaxeManager() {
        return pickaxeManager;
    }

    public static CollectionsManager getCollectionsManager() {
        return collectionsManager;
    }

    public static RequirementManager getRequirementManager() {
        return requirementManager;
    }

    public static TokenManager getTokenManager() {
        return tokenManager;
    }

    public static RankManager getRankManager() {
        return rankManager;
    }

    public static EconomyManager getEconomyManager() {
        return economyManager;
    }

    public static EconomyTopManager getTopManager() {
        return topManager;
    }

    public static BoosterManager getBoosterManager() {
        return boosterManager;
    }

    public static VoucherManager getVoucherManager() {
        return voucherManager;
    }

    /**
     * Returns a constant literal, not a value read from the plugin's description, so it has to be
     * edited here when the version changes.
     */
    public static String getVersion() {
        return "2.0.0";
    }
}
