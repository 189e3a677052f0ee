/*
 * Keeps registered requirements and decides whether a player meets one by asking the collections
 * manager for the player's level in the named collection.
 */
package net.zenvanor.vortexprisoncore.modules.requirement;

import java.util.HashSet;
import java.util.Set;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.api.requirement.Requirement;
import net.zenvanor.vortexprisoncore.api.requirement.RequirementManager;
import net.zenvanor.vortexprisoncore.api.requirement.RequirementType;
import net.zenvanor.vortexprisoncore.modules.collections.CollectionsManagerImpl;

import org.bukkit.entity.Player;

@Component(registerSubclasses = RequirementManager.class)
public class RequirementManagerImpl implements RequirementManager {

    /**
     * Requirement defines no equals, so the set keeps distinct objects even when their fields are
     * equal.
     */
    private final Set<Requirement> requirements = new HashSet<>();
    private final CollectionsManagerImpl collectionsManager;

    public RequirementManagerImpl(CollectionsManagerImpl collectionsManager) {
        this.collectionsManager = collectionsManager;
    }

    @Override
    public void registerRequirement(Requirement requirement) {
        requirements.add(requirement);
    }

    @Override
    public boolean hasRequirement(Player player, Requirement requirement) {
        // Only COLLECTION requirements can be met; any other type returns false without consulting
        // the collections manager.
        return requirement.getType() == RequirementType.COLLECTION
                && collectionsManager.hasCollectionLevel(player.getUniqueId(), requirement.getCollection(), requirement.getLevel());
    }
}
