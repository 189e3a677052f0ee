/*
 * Serves PlaceholderAPI placeholders under the "vortexprisoncore" identifier. Mine placeholders
 * are resolved without a player. Player placeholders cover rank, rankup costs, collection totals,
 * the held pickaxe and economy balances, and are served only once the player's data is loaded.
 * onPlaceholderRequest tries the mine placeholders first, then the player ones. The join and
 * disconnect hooks registered in the constructor fill and clear a per-player cache of the
 * collected total, which the collections_total placeholder refreshes once it is more than five
 * seconds old.
 */
package net.zenvanor.vortexprisoncore.hooks;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyManager;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeTier;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.registry.HookOrder;
import net.zenvanor.vortexprisoncore.utils.TimeUtils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderHook extends PlaceholderExpansion implements JoinHook, DisconnectHook {

    /**
     * Keyed by player UUID; an entry is added on join or on the first collections_total request,
     * and removed on disconnect.
     */
    private final Map<UUID, TotalCache> collectedTotalCache = new ConcurrentHashMap<>();

    public PlaceholderHook() {
        // Registration happens in the constructor, so creating an instance subscribes it to join
        // and disconnect callbacks for its own cache.
        VortexPrisonCore.getInstance().registerJoinHook(HookOrder.LATE, this);
        VortexPrisonCore.getInstance().registerDisconnectHook(this);
    }

    @Override
    public void onDisconnect(Player player) {
        // Dropping the entry keeps the map limited to online players; a rejoin seeds a fresh one
        // in onJoin.
        collectedTotalCache.remove(player.getUniqueId());
    }

    @Override
    public void onJoin(Player player) {
        // Seeds the cache with the current total, so collections_total requests in the next five
        // seconds need no lookup.
        collectedTotalCache.put(player.getUniqueId(), new TotalCache(VortexPrisonCoreApi.getCollectionsManager().getCollectedTotal(player), System.currentTimeMillis()));
    }

    // Cached collected total of a player, refreshed at most every 5 seconds
    private static final class TotalCache {
        private long collectedTotal;
        /**
         * Epoch milliseconds of the last refresh, compared against the current time in
         * shouldUpdate.
         */
        private long lastUpdate;
        public TotalCache(long collectedTotal, long lastUpdate) {
            this.collectedTotal = collectedTotal;
            this.lastUpdate = lastUpdate;
        }

        public void update(long collectedTotal) {
            this.collectedTotal = collectedTotal;
            // Resetting the timestamp means the next refresh can happen only after another five
            // seconds.
            this.lastUpdate = System.currentTimeMillis();
        }

        public boolean shouldUpdate() {
            // The comparison is strict: an entry updated at 1000 ms is first stale at 6001 ms.
            return System.currentTimeMillis() - lastUpdate > 5000;
        }
    }

    @Override
    public @NotNull String getIdentifier() {
        return "vortexprisoncore";
    }

    @Override
    public @NotNull String getAuthor() {
        return "sample_dev";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // Mine placeholders are checked first so they resolve even when the player is null.
        String nonPlayerPlaceholder = getNonPlayerPlaceholders(identifier);
        if (nonPlayerPlaceholder != null) return nonPlayerPlaceholder;

        // Without a player there is nothing more to resolve, so the result is null.
        return player == null ? null : getPlayerPlaceholders(player, identifier);
    }

    private String getNonPlayerPlaceholders(@NotNull String identifier) {
        if (identifier.startsWith("mine_")) {
            String[] split = identifier.split("_");
            // The mine id may hold underscores: it is all between "mine_" and the last two parts (three with _formatted)
            int end = split.length - (identifier.endsWith("_formatted") ? 3 : 2);
            // An end below 2 leaves no part for the mine id; for example, "mine_refill_time" gives
            // end 1.
            if (end < 2) return null;
            String mineId = String.join("_", Arrays.copyOfRange(split, 1, end));
            Mine mine = VortexPrisonCoreApi.getMineManager().getMine(mineId);
            if (mine == null) return "Mine " + mineId + " not found";

            if (split[end].equals("refill")) {
                long seconds = mine.getRefillTime();
                // A non-positive refill time shows the language file's resetting text for any
                // identifier whose part at end is "refill".
                if (seconds <= 0) return Config.getLang().getString("Mines.Reseting");

                // The parts after "refill" must be exactly "time" or "time_formatted"; anything
                // else falls through and returns null.
                if (split.length == end + 2 && split[end + 1].equals("time")) {
                    return seconds + "";
                } else if (split.length == end + 3 && split[end + 1].equals("time") && split[end + 2].equals("formatted")) {
                    return TimeUtils.formatTime(seconds);
                }
            }

            if (split[end].equals("blocks")) {
                // A "_formatted" suffix moves end one part back, so blocks identifiers with it
                // never match here.
                if (split.length == end + 2 && split[end + 1].equals("broken")) {
                    return mine.getBrokenBlocks() + "";
                } else if (split.length == end + 2 && split[end + 1].equals("total")) {
                    return mine.getTotalBlocks() + "";
                }
            }
        }
        return null;
    }

    private @Nullable String getPlayerPlaceholders(@NotNull Player player, @NotNull String identifier) {
        // Until data loads, every player identifier returns "Loading...", including unknown ones.
        if (!VortexPrisonCoreApi.getPlayerDataManager().isPlayerDataLoaded(player.getUniqueId())) return "Loading...";
        switch (identifier) {
            case "rank":
                return String.valueOf(VortexPrisonCoreApi.getRankManager().getPlayerRank(player.getUniqueId()));
            case "next_rank":
                // The next rank is the current rank plus one, cast to char; it is only returned
                // after the max-rank check fails.
                char c = (char) (VortexPrisonCoreApi.getRankManager().getPlayerRank(player.getUniqueId()) + 1);
                if (VortexPrisonCoreApi.getRankManager().isMaxRank(player.getUniqueId())) return "Max";
                return String.valueOf(c);
            case "rankup_cost_money":
                char nextRank = (char) (VortexPrisonCoreApi.getRankManager().getPlayerRank(player.getUniqueId()) + 1);
                if (VortexPrisonCoreApi.getRankManager().isMaxRank(player.getUniqueId())) return "Max";
                return VortexPrisonCoreApi.getRankManager().getMoneyPrice(nextRank) + "";
            case "rankup_cost_token":
                char nextRank2 = (char) (VortexPrisonCoreApi.getRankManager().getPlayerRank(player.getUniqueId()) + 1);
                if (VortexPrisonCoreApi.getRankManager().isMaxRank(player.getUniqueId())) return "Max";
                return VortexPrisonCoreApi.getRankManager().getTokenPrice(nextRank2) + "";
            case "collections_total":
                // computeIfAbsent covers requests that come before onJoin has seeded an entry, and
                // it stores a fresh total.
                TotalCache totalCache = collectedTotalCache.computeIfAbsent(player.getUniqueId(), uuid -> new TotalCache(VortexPrisonCoreApi.getCollectionsManager().getCollectedTotal(player), System.currentTimeMillis()));
                // A stale entry is refreshed in place, so the total is looked up at most once per
                // five seconds for this placeholder.
                if (totalCache.shouldUpdate()) {
                    totalCache.update(VortexPrisonCoreApi.getCollectionsManager().getCollectedTotal(player));
                }
                return totalCache.collectedTotal + "";
            case "collections_total_formatted":
                // Bypasses the cache and groups digits with the default locale's separator, e.g.
                // 1234567 as 1,234,567.
                return String.format("%,d", VortexPrisonCoreApi.getCollectionsManager().getCollectedTotal(player));
            case "is_pickaxe":
                return VortexPrisonCoreApi.getPickaxeManager().isPickaxe(player.getInventory().getItemInMainHand()) + "";
            case "pickaxe_tier":
                boolean isPickaxe = VortexPrisonCoreApi.getPickaxeManager().isPickaxe(player.getInventory().getItemInMainHand());
                // The value -1 marks a main-hand item that is not a pickaxe, so the tier lookup
                // runs only for pickaxes.
                if (!isPickaxe) return "-1";
                return getTier(player.getInventory().getItemInMainHand()).getTier() + "";
            default:
                if (identifier.startsWith("economy_")) {
                    String[] split = identifier.split("_");
                    // Only the second part names the economy; any third or later part, whatever it
                    // says, selects the grouped form.
                    String economyString = split[1];
                    EconomyManager economyManager = VortexPrisonCoreApi.getEconomyManager();
                    Economy economy = economyManager.getEconomy(economyString, player.getUniqueId());

                    if (economy == null) return "N/A";
                    if (split.length == 2) {
                        return economy.getBalance() + "";
                    } else {
                        // The balance is converted with longValue before grouping, since %,d needs
                        // an integral value.
                        return String.format("%,d", economy.getBalance().longValue());
                    }
                }
        }
        // Identifiers that match no case fall through to null.
        return null;
    }

    private PickaxeTier getTier(ItemStack item) {
        return VortexPrisonCoreApi.getPickaxeManager().getPickaxeTier(item);
    }

    private int getMissingDurability(ItemStack item) {
        Damageable damageable = (Damageable) item.getItemMeta();
        // Returns max durability minus current damage, e.g. a max of 1561 with 61 damage gives
        // 1500.
        return item.getType().getMaxDurability() - damageable.getDamage();
    }
}
