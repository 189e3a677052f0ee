// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta): only the members VortexPrisonCore calls
// (standin.ItemMetaImpl holds them).
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    void displayName(Component name);

    boolean hasDisplayName();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... flags);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    void setCustomModelData(Integer customModelData);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
