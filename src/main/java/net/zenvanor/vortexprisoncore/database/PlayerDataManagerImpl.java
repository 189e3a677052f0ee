/*
 * Keeps an in-memory map from UUID to player data. On join the map is filled from DataHelper
 * storage, or with a newly created record when none exists. On disconnect the data is saved and
 * then removed from the map. Lookups by UUID check the map first and fall back to storage, caching
 * any record they find. Lookups by name resolve the UUID through DataHelper and then take the UUID
 * path.
 */
package net.zenvanor.vortexprisoncore.database;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.database.PlayerDataManager;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.registry.HookOrder;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;

import org.bukkit.entity.Player;

@Component(registerSubclasses = PlayerDataManager.class)
@RegisterJoinHook(order = HookOrder.FIRST)
@RegisterDisconnectHook
public class PlayerDataManagerImpl implements PlayerDataManager, JoinHook, DisconnectHook {

    /**
     * Lookups only cache non-null records, but load stores whatever DataHelper returns.
     */
    private final Map<UUID, PlayerData> playerDataMap;
    private final VortexPrisonCore plugin;

    public PlayerDataManagerImpl(VortexPrisonCore plugin) {
        this.plugin = plugin;
        this.playerDataMap = new HashMap<>();
    }

    public void load(Player player) {
        // Wall-clock start time, used only for the load duration in the log line.
        long start = System.currentTimeMillis();
        PlayerData playerData = DataHelper.getPlayerData(player.getUniqueId());
        if (playerData == null) {
            playerData = DataHelper.createPlayerData(player);
        }
        playerDataMap.put(player.getUniqueId(), playerData);
        plugin.getLogger().info("Player data loaded for " + player.getName() + " in " + (System.currentTimeMillis() - start) + "ms");
    }

    public void save(Player player) {
        // If the player is not cached, getPlayerData reads the record from storage and caches it
        // before saving.
        PlayerData playerData = getPlayerData(player.getUniqueId());
        DataHelper.savePlayerData(playerData);
    }

    public void unload(Player player) {
        playerDataMap.remove(player.getUniqueId());
    }

    @Override
    public PlayerData getPlayerData(String name) {
        //Get UUID
        UUID uuid = DataHelper.getPlayerUUID(name);
        return getPlayerData(uuid);
    }

    @Override
    public PlayerData getPlayerData(UUID uuid) {
        // The key is checked before get, so a cache miss falls through to storage instead of
        // returning the map's null.
        if (playerDataMap.containsKey(uuid))
            return playerDataMap.get(uuid);

        PlayerData playerData = DataHelper.getPlayerData(uuid);
        // A storage miss is not cached, so the next lookup for this UUID queries storage again.
        if (playerData == null)
            return null;

        playerDataMap.put(uuid, playerData);
        return playerData;
    }

    @Override
    public boolean isPlayerDataLoaded(UUID uuid) {
        return playerDataMap.containsKey(uuid);
    }

    @Override
    public void onJoin(Player player) {
        load(player);
    }

    @Override
    public void onDisconnect(Player player) {
        // Save has to run before unload. save reads through getPlayerData, so after unload it
        // would reload the stored record, write it back unchanged and put the player back in the
        // cache.
        save(player);
        unload(player);
    }
}
