/*
 * Declares lookup of collection definitions by id or by item and access to player progress by
 * player or UUID. It also covers adding amounts to a player's collection, the default collection
 * set, a collections GUI, a player's total collected and unlock checks. The two default methods
 * only forward to their UUID and id overloads.
 */
package net.zenvanor.vortexprisoncore.api.collections;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface CollectionsManager {

    CollectionEntry getCollection(String id);
    CollectionEntry getCollection(ItemStack item);

    Set<CollectionData> getPlayerCollections(Player player);

    /**
     * Delegates to the UUID overload using the player's unique id.
     */
    default CollectionData getPlayerCollection(Player player, String id) {
        return getPlayerCollection(player.getUniqueId(), id);
    }

    CollectionData getPlayerCollection(UUID uuid, String id);

    boolean addToPlayerCollection(Player player, String id, long amount);

    Set<CollectionData> defaultCollections();

    void openCollectionsGui(Player player);

    /**
     * Opens the GUI for the data's collection id through the String overload.
     */
    default void openCollectionsGui(Player player, CollectionData collectionData) {
        openCollectionsGui(player, collectionData.getId());
    }

    void openCollectionsGui(Player player, String id);

    long getCollectedTotal(Player player);

    void checkCollectionUnlocked(Player player, CollectionData collectionData);
}
