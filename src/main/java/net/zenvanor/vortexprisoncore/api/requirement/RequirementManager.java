/*
 * Contract for registering requirements and checking whether a player meets one.
 */
package net.zenvanor.vortexprisoncore.api.requirement;

import org.bukkit.entity.Player;

public interface RequirementManager {
    void registerRequirement(Requirement requirement);
    boolean hasRequirement(Player player, Requirement requirement);
}
