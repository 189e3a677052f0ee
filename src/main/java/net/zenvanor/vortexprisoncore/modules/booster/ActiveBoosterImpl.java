package net.zenvanor.vortexprisoncore.modules.booster;

import java.util.Map;

import net.zenvanor.vortexprisoncore.api.booster.ActiveBooster;
import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.modules.booster.types.EconomyBooster;
import net.zenvanor.vortexprisoncore.modules.booster.types.EffectBooster;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Base for a running booster. The owner is a player string or "-GLOBAL", and the remaining time is
 * kept both here and in the backing BoosterData.
 */
public abstract class ActiveBoosterImpl implements ActiveBooster {

    @NotNull
    protected BoosterEntry boosterEntry;

    @NotNull
    protected BoosterData data;

    protected long timeLeftSeconds;

    protected String player;

    public ActiveBoosterImpl(@NotNull BoosterData data, @NotNull BoosterEntry boosterEntry, @NotNull String player) {
        this.data = data;
        this.boosterEntry = boosterEntry;
        this.player = player;
        this.timeLeftSeconds = data.getTimeLeftSeconds();
    }
    /**
     * Calculate progress for boss bar (0.0 to 1.0).
     * @return Progress as float.
     */
    protected float calculateBossBarProgress() {
        long totalTimeInSeconds = data.getTotalTime();
        long remainingTimeInSeconds = timeLeftSeconds;

        // A total time of 0 would divide by zero. The result is clamped to [0, 1], e.g. 90 s left
        // of 120 s gives 0.75, and more time left than total gives 1.0.
        if (totalTimeInSeconds == 0) return 0.0f;

        return Math.max(0.0f, Math.min(1.0f, (float) remainingTimeInSeconds / totalTimeInSeconds));
    }

    /**
     * Get booster data
     * @return Booster data
     */
    public BoosterData getBoosterData() {
        return data;
    }

    /**
     * Return the Booster ID, not Database ID
     *
     * @return BoosterEntry ID
     */
    public String getId() {
        return boosterEntry.getId();
    }

    /**
     * Get the multiplier of the booster
     *
     * @return Booster Multiplier
     */
    public double getMultiplier() {
        return boosterEntry.getMultiplier();
    }

    /**
     * Sets the time left of the active booster
     *
     * @param timeLeftSeconds          Time in seconds
     */
    public void setTimeLeftSeconds(long timeLeftSeconds) {
        // A negative value is never stored; zero is still saved as a valid remaining time.
        if (timeLeftSeconds < 0) {
            //Don't save it, just deactivate it
            deactivate();
            return;
        }
        this.timeLeftSeconds = timeLeftSeconds;
        data.setTimeLeftSeconds(timeLeftSeconds);
    }

    /**
     * Get the time left of the active booster
     *
     * @return Time in seconds
     */
    public long getTimeLeftSeconds() {
        return timeLeftSeconds;
    }

    /**
     * Check if booster is global
     *
     * @return True if global booster
     */
    public boolean isGlobal() {
        // "-GLOBAL" is the owner value that marks a booster shared by all players.
        return player.equals("-GLOBAL");
    }

    /**
     * Get the player that owns the booster,
     * '-GLOBAL' if global booster
     *
     * @return Booster Owner
     */
    public String getPlayer() {
        return player;
    }

    /**
     * Get Booster Type
     *
     * @return BoosterEntry Type
     */
    public BoosterType getType() {
        return boosterEntry.getType();
    }

    /**
     * Get the data of the BoosterEntry
     *
     * @return BoosterEntry Data
     */
    public Map<String, Object> getBoostData() {
        return boosterEntry.getData();
    }

    /**
     * Applies the booster to the player; also called when the player joins
     */
    protected abstract void activate(Player player);

    /**
     * Removes the booster from the player; also called when the player disconnects
     */
    protected abstract void deactivate(Player player);

    protected void onJoin(Player player) {
        activate(player);
    }

    protected void onDisconnect(Player player) {
        deactivate(player);
    }

    /**
     * Called when player respawns
     *
     * @param player Player
     */
    protected abstract void onRespawn(Player player);

    /**
     * Called while the booster is running
     */
    protected abstract void tick();

    /**
     * Check if the player has the permission to use the booster
     * @param player Player
     * @return True if player has permission
     */
    public boolean hasPermission(Player player) {
        if (player == null) return false;

        // The "Permission" value is cast to String. Without that key every non-null player passes.
        if (boosterEntry.getData().containsKey("Permission")) {
            return player.hasPermission((String) boosterEntry.getData().get("Permission"));
        }

        return true;
    }

    protected String formatBossBarTitle() {
        int[] time = formatTime();

        String configFormat = Config.getBoostersConfig().getString("Settings.Boss Bar.Time Format", "[<months>mo] [<days>d] [<hours>h] [<minutes>m] <seconds>s");
        String[] timePlaceholders = {"months", "days", "hours", "minutes", "seconds"};
        // For a non-zero unit, "[<hours>h]" becomes "2h" and a bare "<hours>" becomes "2". For a
        // zero unit the whole bracketed group is dropped. E.g. 90061 s with the default format
        // gives "1d 1h 1m 1s".
        for (int i = 0; i < time.length; i++) {
            int timeValue = time[i];
            String placeholder = "<" + timePlaceholders[i] + ">";
            if (timeValue != 0) {
                // $1 keeps whatever follows the placeholder inside the brackets, such as the unit
                // letter.
                configFormat = configFormat.replaceAll("\\[" + placeholder + "(.*?)\\]", timeValue + "$1");
                configFormat = configFormat.replace(placeholder, String.valueOf(timeValue)); // Handle the placeholder without brackets
            } else {
                configFormat = configFormat.replaceAll("\\[[^]]*?" + placeholder + ".*?]", "");
                configFormat = configFormat.replace(placeholder, "");
            }
        }

        // Dropped groups leave runs of spaces, which are collapsed to one here.
        configFormat = configFormat.replaceAll("\\s+", " ").trim();

        String timeFormat = AdventureUtils.toLegacy(AdventureUtils.formatComponent(configFormat));
        return AdventureUtils.toLegacy(AdventureUtils.formatComponent(boosterEntry.getBossBarData().getFormat(),
                new MiniMessagePlaceholder("time", timeFormat),
                new MiniMessagePlaceholder("global", AdventureUtils.replaceLegacy(isGlobal()
                        ? Config.getBoostersConfig().getString("Settings.Boss Bar.Global", "")
                        : Config.getBoostersConfig().getString("Settings.Boss Bar.Personal", ""))
                )
        ));
    }

    private int[] formatTime() {
        long time = timeLeftSeconds;

        // Define constants for time conversion
        final int SECONDS_IN_A_MINUTE = 60;
        final int SECONDS_IN_AN_HOUR = 3600;
        final int SECONDS_IN_A_DAY = 86400;
        // A month is a fixed 30 days (2,592,000 s).
        final int SECONDS_IN_A_MONTH = 30 * SECONDS_IN_A_DAY;

        int[] timeArray = new int[5]; //stores months, days, hours, minutes and seconds

        timeArray[0] = (int) (time / SECONDS_IN_A_MONTH); //months
        time %= SECONDS_IN_A_MONTH;

        timeArray[1] = (int) (time / SECONDS_IN_A_DAY); //days
        time %= SECONDS_IN_A_DAY;

        timeArray[2] = (int) (time / SECONDS_IN_AN_HOUR); //hours
        time %= SECONDS_IN_AN_HOUR;

        timeArray[3] = (int) (time / SECONDS_IN_A_MINUTE); //minutes
        time %= SECONDS_IN_A_MINUTE;

        timeArray[4] = (int) time; //seconds

        return timeArray;
    }

    public static ActiveBooster fromData(BoosterData data) {
        BoosterEntry boosterEntry = Config.getBoosterEntry(data.getBoosterId());
        // Only ECONOMY and EFFECT data produce a booster; any other stored type throws.
        return switch (data.getType()) {
            case ECONOMY -> new EconomyBooster(data, boosterEntry, data.getPlayer());
            case EFFECT -> new EffectBooster(data, boosterEntry, data.getPlayer());
            default -> throw new IllegalArgumentException("Unknown booster type: " + data.getType());
        };
    }

    @Override
    public abstract String toString();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
