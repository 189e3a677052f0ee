/*
 * Declares a player's pickaxe state: its enchants, block-break count, the item itself, which may
 * be null, and actions to rename it and open its GUI.
 */
package net.zenvanor.vortexprisoncore.api.pickaxe;

import java.util.Set;

import net.zenvanor.vortexprisoncore.api.enchants.Enchant;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface PlayerPickaxeData {

    Set<Enchant> getEnchants();
    long getBlockBreaks();
    void setBlockBreaks(long blockBreaks);
    void addBlockBreaks(long blockBreaks);

    void updatePickaxeName();

    @Nullable ItemStack getPickaxe();

    void openPickaxeGui();
}
