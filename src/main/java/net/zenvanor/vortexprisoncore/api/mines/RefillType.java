/*
 * The two refill triggers a mine can use, set through MineData.
 */
package net.zenvanor.vortexprisoncore.api.mines;

public enum RefillType {
    TIME,
    PERCENTAGE
}
