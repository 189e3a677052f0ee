/*
 * Holds one configured treasure and runs it for a player. The constructor reads chance, daily
 * flag, daily limit and commands from the treasures config path it is given. On each run the entry
 * first checks the daily limit, then rolls against the chance; on a hit it counts the hit and
 * schedules the commands on the main server thread. Daily counts live as TreasureCooldownData in
 * the player's cached data and are saved through TreasureCoolDownRepository. A record dated on an
 * earlier local day is cleared before the limit is checked.
 */
package net.zenvanor.vortexprisoncore.modules.treasures;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.database.PlayerDataImpl;
import net.zenvanor.vortexprisoncore.repository.TreasureCoolDownRepository;
import net.zenvanor.vortexprisoncore.repository.data.TreasureCooldownData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Getter
public class TreasureEntry {

    /**
     * Percent from 0 to 100, compared against a roll in [0, 100).
     */
    private double chance;
    private boolean daily;
    private int dailyLimit;
    private List<String> commands;
    private String id;

    public TreasureEntry(String id) {
        // The raw path is kept for the config lookup below, while the stored id is normalised,
        // e.g. "Mines.A.Treasures.Gold" becomes "mines_a_treasures_gold"; cooldown records are
        // matched by this id.
        this.id = id.toLowerCase().replace(".", "_");
        ConfigurationSection section = Config.getTreasuresConfig().getConfigurationSection(id);
        this.chance = section.getDouble("Chance");
        this.daily = section.getBoolean("Daily");
        this.dailyLimit = section.getInt("Daily Limit");
        this.commands = section.getStringList("Commands");
    }

    public boolean isGlobal() {
        // id is stored lower-cased
        return id.startsWith("global");
    }

    public void runTreasure(Player player) {
        if(isLimitReached(player))
            return;
        // With chance 25, a roll of 24.9 hits and 25.0 misses, so about a quarter of runs hit;
        // chance 100 or more always hits.
        double roll = Math.random() * 100.0;
        if(roll < chance || chance >= 100) {
            // The hit is counted before the commands run, so the next run on this thread already
            // sees the new count.
            addToLimit(player);
            // Callers may be on an async task, so commands and messages are scheduled onto the
            // main server thread.
            Bukkit.getScheduler().runTask(VortexPrisonCore.getInstance(), () -> runCommands(player));
        }
    }

    private void runCommands(Player player) {
        for(String command : commands) {
            // The placeholder is filled first, so it also works inside message lines.
            command = command.replace("<player>", player.getName());
            // Lines starting with "[MESSAGE]" are sent to the player as formatted text, with the
            // tag removed, instead of being run.
            if(command.startsWith("[MESSAGE]")) {
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(command.replace("[MESSAGE]", "")), player);
                continue;
            }
            // Every other line runs as the console.
            player.getServer().dispatchCommand(player.getServer().getConsoleSender(), command);
        }
    }

    boolean isLimitReached(Player player) {
        // Non-daily treasures have no limit.
        if(!daily) return false;
        PlayerDataImpl playerData = (PlayerDataImpl) VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
        // The record's time is set only when it is created, so the daily window starts with the
        // first hit of the day; a record from an earlier date is deleted, which resets the count
        // to zero.
        if(playerData.getTreasureCooldownData().stream().anyMatch(cooldown -> cooldown.getTreasure().equals(id) && isPreviousDay(cooldown.getTime())))
            clearLimit(player);
        // With a daily limit of 3, counts 0 to 2 allow a roll and 3 blocks it; a limit of 0 blocks
        // every roll of a daily treasure.
        return getLimit(player) >= dailyLimit;
    }

    /**
     * Returns this treasure's hit count from the cached data, or 0 if there is no record.
     */
    public int getLimit(Player player) {
        PlayerDataImpl playerData = (PlayerDataImpl) VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
        return playerData.getTreasureCooldownData().stream()
                .filter(cooldown -> cooldown.getTreasure().equals(id))
                .findFirst()
                .map(TreasureCooldownData::getAmount)
                .orElse(0);
    }

    public void addToLimit(Player player) {
        // Only daily treasures keep a count.
        if(!daily) return;
        PlayerDataImpl playerData = (PlayerDataImpl) VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
        Set<TreasureCooldownData> cooldowns = playerData.getTreasureCooldownData();
        TreasureCooldownData data = cooldowns.stream()
                .filter(cooldown -> cooldown.getTreasure().equals(id))
                .findFirst()
                .orElse(null);
        if(data == null) {
            // A first hit creates a record with count 1, stamped with the current time.
            data = new TreasureCooldownData(null, player.getUniqueId().toString(), id, 1, System.currentTimeMillis());
            cooldowns.add(data);
        } else {
            data.setAmount(data.getAmount() + 1);
        }
        TreasureCoolDownRepository treasureCoolDownRepository = DependencyRepository.getInstance().getDependency(TreasureCoolDownRepository.class);
        // Every hit saves the record, so stored counts follow the cache.
        treasureCoolDownRepository.save(data);
    }

    /**
     * Removes the record both from the cache and from the repository, so a later load does not
     * bring the old count back.
     */
    public void clearLimit(Player player) {
        PlayerDataImpl playerData = (PlayerDataImpl) VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
        playerData.getTreasureCooldownData().removeIf(cooldown -> cooldown.getTreasure().equals(id));
        TreasureCoolDownRepository treasureCoolDownRepository = DependencyRepository.getInstance().getDependency(TreasureCoolDownRepository.class);
        treasureCoolDownRepository.deleteByPlayerAndTreasure(player.getUniqueId().toString(), id);
    }

    /**
     * Compares calendar dates in the JVM default time zone: a record stamped at 23:59 counts as
     * the previous day one minute later.
     */
    private boolean isPreviousDay(long timestamp) {
        long currentTimeMillis = System.currentTimeMillis();

        // Convert timestamps to LocalDate for comparison
        LocalDate timestampDate = Instant.ofEpochMilli(timestamp)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();

        LocalDate currentDate = Instant.ofEpochMilli(currentTimeMillis)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();

        // Check if the timestamp date is an earlier day
        return timestampDate.isBefore(currentDate);
    }

    /**
     * Each iteration is an independent run with its own limit check and roll; an amount of zero or
     * less does nothing.
     */
    public void bulkRunTreasure(Player player, int amount) {
        for(int i = 0; i < amount; i++) {
            runTreasure(player);
        }
    }

}
