/*
 * Declares a running booster: id, multiplier, settable remaining seconds, global flag, type, extra
 * data, a player string, and activation control.
 */
package net.zenvanor.vortexprisoncore.api.booster;

import java.util.Map;

public interface ActiveBooster {
    String getId();
    double getMultiplier();
    void setTimeLeftSeconds(long seconds);
    long getTimeLeftSeconds();
    boolean isGlobal();
    BoosterType getType();
    Map<String, Object> getBoostData();
    String getPlayer();
    void activate();
    void deactivate();
}
