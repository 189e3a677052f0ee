/*
 * Gives each matching player an infinite potion effect together with a boss bar for the booster's
 * time left. For every activated player, it also appends an "id:effectKey" entry to a string list
 * kept in the player's persistent data. Joining reapplies the effect and the bar, and
 * disconnecting or deactivation removes both. While the booster is active, EffectListener cancels
 * removals of this effect type that do not have the plugin cause.
 */
package net.zenvanor.vortexprisoncore.modules.booster.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.modules.booster.ActiveBoosterImpl;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

/**
 * EffectBooster is a booster type that applies a potion effect to a player for the duration of the booster.
 */
@Getter
public class EffectBooster extends ActiveBoosterImpl {

    /**
     * Resolved by name from the entry's "Effect" value; getByName returns null for a name it does
     * not know.
     */
    private final PotionEffectType effect;
    /**
     * Cast from the entry's "Level" value and passed as the amplifier, where 0 means level I.
     */
    private final int level;

    private Map<UUID, BossBar> activeBossBars;

    public EffectBooster(@NotNull BoosterData data, @NotNull BoosterEntry boosterEntry, @NotNull String player) {
        super(data, boosterEntry, player);
        this.activeBossBars = new ConcurrentHashMap<>();
        this.effect = PotionEffectType.getByName(boosterEntry.getData().get("Effect").toString());
        this.level = (int) boosterEntry.getData().get("Level");
    }

    /**
     * Does nothing; effects and bars are applied per player.
     */
    @Override
    public void activate() {

    }

    @Override
    public void onJoin(Player player) {
        // Rejoining players get the effect and a fresh bar again, because disconnecting removes
        // both.
        activate(player);
    }

    @Override
    protected void activate(@NotNull Player player) {
        // Personal boosters affect only their owner, compared as UUID strings.
        if (!isGlobal() && !player.getUniqueId().toString().equals(this.player))
            return;

        BoosterEntry.BossBarData bossBarData = boosterEntry.getBossBarData();
        BossBar bossBar = Bukkit.createBossBar(formatBossBarTitle(), bossBarData.getBarColor(), bossBarData.getBarStyle());
        bossBar.setProgress(calculateBossBarProgress());
        bossBar.addPlayer(player);
        activeBossBars.put(player.getUniqueId(), bossBar);

        // A duration of -1 makes the effect infinite; the effect is ambient, shows no particles
        // and shows its icon.
        player.addPotionEffect(new PotionEffect(effect, -1, level, true, false, true));

        List<String> persistentDataEffects = player.getPersistentDataContainer().get(VortexPrisonCore.EFFECT_BOOSTER_KEY, PersistentDataType.LIST.strings());
        // The key is absent for players who have no recorded effect boosters yet, so the list
        // starts empty.
        if (persistentDataEffects == null) {
            persistentDataEffects = new ArrayList<>();
        }

        // Appends to a new list and writes it back whole. There is no duplicate check, so
        // activating the same player twice stores the pair twice.
        List<String> newData = new ArrayList<>(persistentDataEffects);
        // For an id "abc" and the speed effect, the entry is "abc:speed".
        newData.add(this.getId() + ":" + effect.getKey().getKey());

        player.getPersistentDataContainer().set(VortexPrisonCore.EFFECT_BOOSTER_KEY, PersistentDataType.LIST.strings(), newData);
    }

    @Override
    protected void onDisconnect(@NotNull Player player) {
        deactivate(player);
    }

    @Override
    protected void deactivate(@NotNull Player player) {
        // Bukkit requires effect changes on the main thread, so calls from other threads schedule
        // the removal for the next tick. The bar below is still removed right away.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexPrisonCore.getInstance(), () -> {
                player.removePotionEffect(effect);
            });
        } else
            player.removePotionEffect(effect);

        BossBar bossBar = activeBossBars.remove(player.getUniqueId());
        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    @Override
    protected void onRespawn(@NotNull Player player) {}

    @Override
    protected void tick() {
        for (BossBar bossBar : activeBossBars.values()) {
            bossBar.setProgress(calculateBossBarProgress());
            bossBar.setTitle(formatBossBarTitle());
        }
    }

    @Override
    public void deactivate() {
        // Online players are deactivated first, which removes their effects and their map entries.
        // Only the bars of players who are not online then remain for removeAll.
        activeBossBars.keySet().stream().map(Bukkit::getPlayer).filter(Objects::nonNull).forEach(this::deactivate);
        for (BossBar bossBar : activeBossBars.values()) {
            bossBar.removeAll();
        }
        activeBossBars.clear();
    }

    @Override
    public String toString() {
        return "EffectBooster{" +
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

        EffectBooster that = (EffectBooster) o;

        // Equality includes the mutable time left, the level, the data and the entry, with effect
        // types compared by identity.
        if (timeLeftSeconds != that.timeLeftSeconds) return false;
        if (level != that.level) return false;
        if (!data.equals(that.data)) return false;
        if (!boosterEntry.equals(that.boosterEntry)) return false;
        if (!player.equals(that.player)) return false;
        return effect == that.effect;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiply-by-31 scheme.
        int result = data.hashCode();
        result = 31 * result + boosterEntry.hashCode();
        result = 31 * result + Long.hashCode(timeLeftSeconds);
        result = 31 * result + player.hashCode();
        result = 31 * result + effect.hashCode();
        result = 31 * result + level;
        return result;
    }
}
