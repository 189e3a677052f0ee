/*
 * Holds one player's saved settings (rank, auto-block and auto-sell flags, and the auto-sell item
 * set) plus treasure cooldown records, which are fetched from a repository during the full
 * constructor. serialize flattens the settings into an ordered map keyed by player_data column
 * names. deserialize reads those same keys back and builds a new instance through the full
 * constructor, which fetches cooldowns again. getPlayer and getEconomies store nothing and look up
 * live server and economy state by uuid on every call.
 */
package net.zenvanor.vortexprisoncore.database;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.repository.TreasureCoolDownRepository;
import net.zenvanor.vortexprisoncore.repository.data.TreasureCooldownData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDataImpl implements PlayerData {

    private UUID uniqueId;
    private String name;
    private char rank;
    private boolean autoBlockEnabled;
    private boolean autoSellEnabled;
    private Set<ItemStack> autoSellItems;

    /**
     * A concurrent key set, so iterating it through the getter does not throw
     * ConcurrentModificationException while entries are added.
     */
    @Getter
    private Set<TreasureCooldownData> treasureCooldownData = ConcurrentHashMap.newKeySet();

    /**
     * Only the cooldown set is initialized, by its field initializer, so uniqueId, name and
     * autoSellItems stay null.
     */
    public PlayerDataImpl() {}

    public PlayerDataImpl(UUID uniqueId, String name, char rank, boolean autoBlock, boolean autoSell, Set<ItemStack> autoSellItems) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.rank = rank;
        this.autoBlockEnabled = autoBlock;
        this.autoSellEnabled = autoSell;

        // Keep a private mutable copy of the given items
        this.autoSellItems = new HashSet<>(autoSellItems);

        // The repository is fetched from the dependency container on every construction, including
        // every deserialize, and the query uses the uuid string, so a null uniqueId throws here.
        TreasureCoolDownRepository treasureCoolDownRepository = DependencyRepository.getInstance().getDependency(TreasureCoolDownRepository.class);
        Iterable<TreasureCooldownData> treasureCooldownData = treasureCoolDownRepository.findAllByPlayer(uniqueId.toString());
        // A null result means there are no cooldown records, and the set stays empty.
        if (treasureCooldownData != null) {
            treasureCooldownData.iterator().forEachRemaining(data -> this.treasureCooldownData.add(data));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        // Returns null while the player is offline, because Bukkit only resolves online players.
        return Bukkit.getPlayer(uniqueId);
    }

    @Override
    public char getRank() {
        return rank;
    }

    @Override
    public void setRank(char rank) {
        this.rank = rank;
    }

    @Override
    public boolean isAutoBlockEnabled() {
        return autoBlockEnabled;
    }

    @Override
    public void setAutoBlockEnabled(boolean autoBlockEnabled) {
        this.autoBlockEnabled = autoBlockEnabled;
    }

    @Override
    public boolean isAutoSellEnabled() {
        return autoSellEnabled;
    }

    @Override
    public void setAutoSellEnabled(boolean autoSellEnabled) {
        this.autoSellEnabled = autoSellEnabled;
    }

    @Override
    public void addAutoSellItem(ItemStack item) {
        // Set semantics apply, so an item equal to one already held is not added twice.
        autoSellItems.add(item);
    }

    @Override
    public void removeAutoSellItem(ItemStack item) {
        autoSellItems.remove(item);
    }

    @Override
    public Set<ItemStack> getAutoSellItems() {
        // Returns the live set, so a caller's changes alter this object and what serialize writes.
        return autoSellItems;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Set<Economy> getEconomies() {
        // Delegates to the economy manager on every call instead of caching the result.
        return VortexPrisonCoreApi.getEconomyManager().getEconomies(uniqueId);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("uuid", uniqueId.toString());
        map.put("name", name);
        // The char is stored as a one-character string, so 'B' becomes "B", which fits the CHAR(1)
        // rank column.
        map.put("rank", String.valueOf(rank));
        map.put("auto_block", autoBlockEnabled);
        map.put("auto_sell", autoSellEnabled);
        // DataHelper encodes the items, and deserialize expects a byte[] back under the same key.
        map.put("auto_sell_items", DataHelper.serializeItems(autoSellItems));
        return map;
    }

    public PlayerData deserialize(Map<String, Object> map) {
        // Every key must hold the type serialize wrote. The boolean casts unbox, so a missing flag
        // throws NullPointerException. Only the first character of rank is kept.
        return new PlayerDataImpl(UUID.fromString((String) map.get("uuid")),
                (String) map.get("name"),
                ((String) map.get("rank")).charAt(0),
                (boolean) map.get("auto_block"),
                (boolean) map.get("auto_sell"),
                DataHelper.deserializeItems((byte[]) map.get("auto_sell_items")));
    }

    public String getTableName() {
        // This is the unprefixed name, and the migration creates the table as tablePrefix +
        // "player_data".
        return "player_data";
    }
}
