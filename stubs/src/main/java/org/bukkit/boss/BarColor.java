// Stand-in for the Paper API (org.bukkit.boss.BarColor): the colors of a boss bar.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
