/*
 * Immutable configuration record for a booster type, holding its id, multiplier, type, extra data
 * and boss-bar display settings. The nested BossBarData turns bar color and style names into
 * Bukkit enums once, at construction. When a name does not match, it logs a warning through the
 * core plugin's logger and falls back to a default.
 */
package net.zenvanor.vortexprisoncore.api.booster;

import java.util.Map;

import net.zenvanor.vortexprisoncore.core.VortexCore;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;

public class BoosterEntry {

    private final String id;
    private final double multiplier;
    private final BoosterType type;
    private final Map<String, Object> data;
    private final BossBarData bossBarData;


    public BoosterEntry(String id, double multiplier, BoosterType type, Map<String, Object> data, BossBarData bossBarData) {
        this.id = id;
        this.multiplier = multiplier;
        this.type = type;
        // The map reference is kept as passed, so later changes by the caller show through
        // getData.
        this.data = data;
        this.bossBarData = bossBarData;
    }

    public String getId() {
        return id;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public BoosterType getType() {
        return type;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public BossBarData getBossBarData() {
        return bossBarData;
    }

    public static class BossBarData {

        private final boolean enabled;
        private final String format;
        private final BarColor barColor;
        private final BarStyle barStyle;

        /**
         * Takes color and style as names and parses them here, so a bad configured name does not
         * fail construction; the core plugin must be reachable for its logger when a name is
         * invalid.
         */
        public BossBarData(boolean enabled, String format, String barColor, String barStyle) {
            this.enabled = enabled;
            this.format = format;
            BarColor barColorEnum;
            try {
                // Enum valueOf is case-sensitive: "BLUE" yields BLUE, while "blue" or null throws
                // and lands in the RED fallback.
                barColorEnum = BarColor.valueOf(barColor);
            } catch (Exception e) {
                barColorEnum = BarColor.RED;
                VortexCore.getPlugin().getLogger().warning("Bar color not found: " + barColor + ". Defaulting to RED");
            }
            BarStyle barStyleEnum;
            try {
                barStyleEnum = BarStyle.valueOf(barStyle);
            } catch (Exception e) {
                barStyleEnum = BarStyle.SOLID;
                VortexCore.getPlugin().getLogger().warning("Bar style not found: " + barStyle + ". Defaulting to SOLID");
            }
            this.barColor = barColorEnum;
            this.barStyle = barStyleEnum;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getFormat() {
            return format;
        }

        public BarColor getBarColor() {
            return barColor;
        }

        public BarStyle getBarStyle() {
            return barStyle;
        }
    }
}
