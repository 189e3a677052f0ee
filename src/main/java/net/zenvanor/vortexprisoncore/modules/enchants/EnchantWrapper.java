/*
 * Base for custom enchants that, on construction, builds a table mapping each enchant level to the
 * collection levels it requires, read from config entries keyed by the enchant's id.
 */
package net.zenvanor.vortexprisoncore.modules.enchants;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.api.enchants.Enchant;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantEntry;
import net.zenvanor.vortexprisoncore.config.Config;

public abstract class EnchantWrapper extends Enchant {

    @Getter private final Map<Integer, Map<String, Integer>> requiredCollectionLevels = new HashMap<>();

    public EnchantWrapper(EnchantEntry enchantEntry, int level, Class<?> event) {
        super(enchantEntry, level, event);

        //Load requirement levels from config
        Config.getEnchantsConfig().getConfigurationSection("Custom Enchant Requirements").getKeys(false).forEach(key -> {
            // Keys take the form id_level, so the key for id X at level 2 is X_2; the level is
            // parsed from the text after the last underscore.
            if (!key.startsWith(enchantEntry.getId() + "_")) return;

            int enchantLevel = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1));
            Map<String, Integer> requirements = new HashMap<>();

            Config.getEnchantsConfig().getStringList("Custom Enchant Requirements." + key + ".Requirements").forEach(requirement -> {
                // Each requirement needs at least three colon-separated parts: the second names
                // the collection and the third its required level, while the first part is not
                // read.
                String[] split = requirement.split(":");
                String collection = split[1];
                int collectionLevel = Integer.parseInt(split[2]);
                requirements.put(collection, collectionLevel);
            });

            this.requiredCollectionLevels.put(enchantLevel, requirements);
        });
    }
}
