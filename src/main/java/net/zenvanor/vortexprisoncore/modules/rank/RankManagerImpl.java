/*
 * Keeps rank definitions loaded from the rank config and reads or changes a player's rank in
 * loaded player data. Ranks are single characters, and the next rank is always the current
 * character plus one, so isMaxRank and rankUpPlayer both depend on rank keys forming a run of
 * consecutive characters. Rank changes go both to the in-memory player data and to DataHelper for
 * storage.
 */
package net.zenvanor.vortexprisoncore.modules.rank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.database.PlayerDataManager;
import net.zenvanor.vortexprisoncore.api.rank.RankEntry;
import net.zenvanor.vortexprisoncore.api.rank.RankManager;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.database.DataHelper;

@Component(registerSubclasses = RankManager.class)
public class RankManagerImpl implements RankManager {

    /**
     * Keyed by the first character of each rank's config key.
     */
    private Map<Character, RankEntry> ranks = new HashMap<>();

    @Inject
    private PlayerDataManager playerDataManager;

    @Inject
    private VortexPrisonCore plugin;

    public RankManagerImpl() {
        //Load ranks
        Config.getRankConfig().getConfigurationSection("Ranks").getKeys(false).forEach(rank -> {
           // Only the first character counts, so keys such as "A" and "Abc" collide and the one
           // read later replaces the other.
           char rankChar = rank.charAt(0);
           long money = Config.getRankConfig().getLong("Ranks." + rank + ".Money");
           long token = Config.getRankConfig().getLong("Ranks." + rank + ".Token");
           List<String> unlockCommands = Config.getRankConfig().getStringList("Ranks." + rank + ".Commands When Unlocked");
           RankEntry rankEntry = new RankEntry(rankChar, money, token, unlockCommands);
              ranks.put(rankChar, rankEntry);
        });
    }

    @Override
    public char getPlayerRank(UUID uuid) {
        // Players whose data is not loaded read as rank '0'.
        if (!playerDataManager.isPlayerDataLoaded(uuid)) return '0';
        return playerDataManager.getPlayerData(uuid).getRank();
    }

    @Override
    public void rankUpPlayer(UUID uuid) {
        PlayerData playerData = playerDataManager.getPlayerData(uuid);
        char currentRank = playerData.getRank();
        // From rank 'A' the next is 'B'; if 'B' is not configured, nothing changes and nothing is
        // written.
        if (!ranks.containsKey((char) (currentRank + 1))) return;
        playerData.setRank((char) (currentRank + 1));
        DataHelper.updatePlayerRank(uuid, playerData.getRank());
    }

    @Override
    public boolean isMaxRank(UUID player) {
        return !ranks.containsKey((char) (getPlayerRank(player) + 1));
    }

    @Override
    public void setPlayerRank(UUID uuid, char rank) {
        PlayerData playerData = playerDataManager.getPlayerData(uuid);
        playerData.setRank(rank);
        DataHelper.updatePlayerRank(uuid, rank);
    }

    @Override
    public long getMoneyPrice(char rank) {
        // Asking for an unconfigured rank gives null from the map, and calling on it throws.
        return ranks.get(rank).getMoneyCost();
    }

    @Override
    public long getTokenPrice(char rank) {
        return ranks.get(rank).getTokenCost();
    }

    @Override
    public RankEntry getRank(char rank) {
        return ranks.get(rank);
    }

    @Override
    public List<RankEntry> getRanks() {
        // The copy follows HashMap order, not rank order.
        return List.copyOf(ranks.values());
    }

    public void setPlayerDataManager(PlayerDataManager playerDataManager) {
        this.playerDataManager = playerDataManager;
    }

    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
