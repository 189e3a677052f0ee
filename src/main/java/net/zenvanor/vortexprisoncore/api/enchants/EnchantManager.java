/*
 * Service behind enchants: cooldown checks, reading and writing enchants on items, lookup by id,
 * each player's unlocked enchants, vanilla enchant levels, per-level costs, and parsing enchants
 * from a text line.
 */
package net.zenvanor.vortexprisoncore.api.enchants;

import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface EnchantManager {

    /**
     * Enchant.apply calls this only after a successful chance roll, passing the enchant id and
     * that level's cooldown.
     */
    boolean checkCooldown(Player player, String id, int cooldown);

    Set<Enchant> getEnchantsFromItem(ItemStack item);

    void removeEnchantFromItem(ItemStack item, Enchant enchant);

    void addEnchantToItem(ItemStack item, Enchant enchant);

    void addEnchantsToItem(ItemStack item, Enchant... enchants);

    default void addEnchantsToItem(ItemStack item, Set<Enchant> enchants) {
        // The Set form converts to an array and delegates to the varargs form.
        addEnchantsToItem(item, enchants.toArray(new Enchant[0]));
    }

    Set<String> getEnchantNames();

    Enchant getEnchant(String id);

    UnlockedEnchantData getUnlockedEnchants(Player player);

    int getVanillaEnchantLevel(ItemStack item, Enchantment enchantment);

    int getMaxVanillaEnchantLevel(String enchantId);

    long getEnchantMoneyCost(String enchant, int level);

    long getEnchantTokenCost(String enchant, int level);

    Set<Enchant> parseEnchants(String line);

}
