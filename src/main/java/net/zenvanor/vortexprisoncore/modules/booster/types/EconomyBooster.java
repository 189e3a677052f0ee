/*
 * Tracks one boss bar per player for an economy booster, showing the time left and a formatted
 * title. The class changes no prices itself; it holds the economy identifier from the entry data
 * and manages only the bars. The per-player activate call creates a bar and stores it by UUID, and
 * tick refreshes every stored bar. The per-player deactivate call removes one bar, while the
 * no-argument deactivate clears all of them. A respawn rebuilds the player's bar by removing it
 * and then creating it again.
 */
package net.zenvanor.vortexprisoncore.modules.booster.types;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.modules.booster.ActiveBoosterImpl;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Getter
public class EconomyBooster extends ActiveBoosterImpl {

    /**
     * Cast from the entry's "Economy Identifier" value, which is null if that key is absent and
     * throws ClassCastException if the value is not a String.
     */
    private final String economyIdentifier;

    /**
     * Keyed by player UUID. A ConcurrentHashMap lets tick and deactivate iterate without
     * ConcurrentModificationException while entries are added or removed.
     */
    private Map<UUID, BossBar> activeBossBars;

    public EconomyBooster(@NotNull BoosterData data, @NotNull BoosterEntry boosterEntry, @NotNull String player) {
        super(data, boosterEntry, player);
        this.economyIdentifier = (String) boosterEntry.getData().get("Economy Identifier");
        this.activeBossBars = new ConcurrentHashMap<>();
    }

    /**
     * Does nothing; bars are created per player through the Player overload.
     */
    @Override
    public void activate() {

    }

    @Override
    protected void activate(Player player) {
        // A personal booster shows its bar only to its owner, compared as UUID strings; a global
        // one shows it to every player passed in.
        if (!isGlobal() && !player.getUniqueId().toString().equals(this.player))
            return;

        BoosterEntry.BossBarData bossBarData = boosterEntry.getBossBarData();

        BossBar bossBar = Bukkit.createBossBar(formatBossBarTitle(), bossBarData.getBarColor(), bossBarData.getBarStyle());
        bossBar.setProgress(calculateBossBarProgress());
        bossBar.addPlayer(player);
        activeBossBars.put(player.getUniqueId(), bossBar);
    }

    @Override
    protected void deactivate(Player player) {
        // remove returns null if the player never got a bar, for example because the booster is
        // personal and belongs to someone else.
        BossBar bossBar = activeBossBars.remove(player.getUniqueId());
        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    @Override
    protected void onRespawn(Player player) {
        // Removes the old bar first so the map holds only the newly created bar for this UUID.
        deactivate(player);
        activate(player);
    }

    @Override
    protected void tick() {
        // Progress and title are both recomputed on every tick, so each bar follows the current
        // time left.
        for (BossBar bossBar : activeBossBars.values()) {
            bossBar.setProgress(calculateBossBarProgress());
            bossBar.setTitle(formatBossBarTitle());
        }
    }

    @Override
    public void deactivate() {
        // removeAll detaches every viewer before the map is cleared, so no bar stays on screen
        // after deactivation.
        for (BossBar bossBar : activeBossBars.values()) {
            bossBar.removeAll();
        }
        activeBossBars.clear();
    }

    @Override
    public String toString() {
        return "EconomyBooster{" +
                "id='" + data.getId() + '\'' +
                ", multiplier=" + data.getMultiplier() +
                ", type=" + boosterEntry.getType() +
                ", timeLeftSeconds=" + timeLeftSeconds +
                ", player='" + player + '\'' +
                ", totalTime=" + data.getTotalTime() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EconomyBooster that = (EconomyBooster) o;
        // Equality covers the id, the multiplier, the entry type, the owner, the total time and
        // the mutable timeLeftSeconds.
        return Double.compare(that.data.getMultiplier().doubleValue(), data.getMultiplier().doubleValue()) == 0 &&
                boosterEntry.getType() == that.boosterEntry.getType() &&
                timeLeftSeconds == that.timeLeftSeconds &&
                player.equals(that.player) &&
                data.getId().equals(that.data.getId()) &&
                Double.compare(that.data.getTotalTime().longValue(), data.getTotalTime().longValue()) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares.
        return Objects.hash(data.getId(), data.getMultiplier(), boosterEntry.getType(), timeLeftSeconds, player, data.getTotalTime());
    }
}
