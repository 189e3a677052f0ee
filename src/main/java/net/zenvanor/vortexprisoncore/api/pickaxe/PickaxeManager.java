package net.zenvanor.vortexprisoncore.api.pickaxe;

import java.util.Map;

import net.zenvanor.vortexprisoncore.api.pickaxe.throwaway.ThrowawayPickaxe;
import net.zenvanor.vortexprisoncore.api.pickaxe.throwaway.ThrowawayPickaxeData;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access point for personal pickaxes, pickaxe tiers and throwaway pickaxes.
 */
public interface PickaxeManager {

    /**
     * Returns player's personal pickaxe data.
     * @param player to get the data for
     * @return player's pickaxe data, or null if none is found
     */
    @Nullable
    PlayerPickaxeData getPlayerPickaxe(Player player);

    /**
     * Returns player's personal pickaxe data for the given item.
     * @param player to get the data for
     * @param item pickaxe to look up
     * @return player's pickaxe data, or null if none is found
     */
    @Nullable
    PlayerPickaxeData getPlayerPickaxe(Player player, ItemStack item);

    /**
     * Checks if the given item is a pickaxe.
     * @param item to check
     * @return whether the item is a pickaxe
     */
    boolean isPickaxe(ItemStack item);

    /**
     * Checks if the player is the owner of the pickaxe
     * @param player to check
     * @param itemStack pickaxe to check
     * @return whether the player is the owner of the pickaxe
     */
    boolean isOwner(Player player, @NotNull ItemStack itemStack);

    /**
     * Checks if the player is the owner of the pickaxe
     * @param player to check
     * @param playerPickaxeData pickaxe to check
     * @return whether the player is the owner of the pickaxe
     */
    default boolean isOwner(Player player, @NotNull PlayerPickaxeData playerPickaxeData) {
        return playerPickaxeData.getPickaxe() != null;
    }


    //Pickaxe stuff
    ItemStack getDefaultPickaxe(Player player);
    /**
     * Unlike getDefaultPickaxe, this returns the pickaxe kept for the player.
     */
    ItemStack getSavedPickaxe(Player player);


    //Tier stuff
    PickaxeTier getPickaxeTier(int tier);
    /**
     * Looks up by the item itself, where the overload above looks up by tier number.
     */
    PickaxeTier getPickaxeTier(ItemStack item);
    PickaxeTier getNextTier(ItemStack item);


    //Throwaway pickaxes
    Map<String, ThrowawayPickaxeData> getThrowawayPickaxes();

    /**
     * Null when no throwaway pickaxe is registered under this id.
     */
    @Nullable
    ItemStack getThrowawayPickaxe(String id);

    /**
     * Reads the pickaxe state from an existing item, unlike the id overload, which gives an item.
     */
    ThrowawayPickaxe getThrowawayPickaxe(ItemStack item);

}
