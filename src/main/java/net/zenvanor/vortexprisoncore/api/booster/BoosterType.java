/*
 * Lists the three booster kinds: ECONOMY, EFFECT and UNKNOWN.
 */
package net.zenvanor.vortexprisoncore.api.booster;

public enum BoosterType {
    ECONOMY,
    EFFECT,
    UNKNOWN
}
