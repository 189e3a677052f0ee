/*
 * Manages the plugin's enchants. When the class loads, it reads custom and vanilla enchant levels
 * from the enchants config into per-id cost and chance tables and registers four custom enchant
 * templates at level zero. Items store their custom enchants as a single string in their
 * persistent data. The add and remove methods decode that string, change it, re-encode it, and
 * then mirror the result into marker-tagged lore lines. Per-player state lives in two maps:
 * activation cooldowns keyed by player, and unlocked-enchant data keyed by UUID, which is loaded
 * on join and dropped on disconnect. Collection progress unlocks enchant levels strictly in order
 * and holds back levels that are reached early.
 */
package net.zenvanor.vortexprisoncore.modules.enchants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.collections.CollectionData;
import net.zenvanor.vortexprisoncore.api.collections.CollectionsManager;
import net.zenvanor.vortexprisoncore.api.enchants.Enchant;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantEntry;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantLevelEntry;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantManager;
import net.zenvanor.vortexprisoncore.api.enchants.UnlockedEnchantData;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.enchants.enchant.DoubleDropEnchant;
import net.zenvanor.vortexprisoncore.modules.enchants.enchant.ExperienceEnchant;
import net.zenvanor.vortexprisoncore.modules.enchants.enchant.ExplodeEnchant;
import net.zenvanor.vortexprisoncore.modules.enchants.enchant.SmeltEnchant;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

@RegisterJoinHook
@RegisterDisconnectHook
@Component(registerSubclasses = {EnchantManager.class})
public class EnchantManagerImpl implements EnchantManager, JoinHook, DisconnectHook {

    // Per-id level tables built once in the static block. Custom and vanilla ids share this map,
    // so a vanilla id equal to a custom id replaces the custom entry, since the vanilla loop runs
    // second.
    private static final Map<String, EnchantEntry> enchantEntries = new HashMap<>();

    @Inject
    private CollectionsManager collectionsManager;

    @Inject
    private static VortexPrisonCore plugin;

    // Template enchants at level zero. Decoding clones them at the stored level, so only ids
    // present here survive a round trip through item data.
    private static final Map<String, Enchant> enchants = new HashMap<>();
    // Last activation time in milliseconds per enchant id, for each player seen by checkCooldown.
    // A player's entry is removed in onDisconnect.
    private static final Map<Player, Map<String, Long>> cooldowns;


    static {
        // Runs once when the class is initialized, so the enchants config must already be loaded
        // by then. Each custom enchant id becomes an entry whose levels come from its Levels
        // subsection.
        Config.getEnchantsConfig().getConfigurationSection("Custom Enchants").getKeys(false).forEach(enchantId -> {
            List<EnchantLevelEntry> enchantLevelEntries = new LinkedList<>();

            for (String level : Config.getEnchantsConfig().getConfigurationSection("Custom Enchants." + enchantId + ".Levels").getKeys(false)) {
                ConfigurationSection levelSection = Config.getEnchantsConfig().getConfigurationSection("Custom Enchants." + enchantId + ".Levels." + level);
                if (levelSection == null) {
                    VortexPrisonCore.getInstance().getLogger().warning("Custom enchant " + enchantId + " level " + level + " is not defined.");
                    continue;
                }

                // Level keys must be numeric, because a parse failure here throws out of the
                // static initializer.
                int levelNumber = Integer.parseInt(level);
                double activationChance = levelSection.getDouble("Activation Chance");
                double multiplier = levelSection.getDouble("Multiplier", 0);
                int cooldown = levelSection.getInt("Cooldown", 0);
                long moneyCost = levelSection.getLong("Money");
                long tokenCost = levelSection.getLong("Token");

                // A zero value counts as undefined, so a level whose chance, money cost or token
                // cost is zero is left out entirely rather than stored.
                if (activationChance == 0) {
                    VortexPrisonCore.getInstance().getLogger().warning("Custom enchant " + enchantId + " level " + level + " has no activation chance defined.");
                    continue;
                }

                if (moneyCost == 0) {
                    VortexPrisonCore.getInstance().getLogger().warning("Custom enchant " + enchantId + " level " + level + " has no money cost defined.");
                    continue;
                }

                if (tokenCost == 0) {
                    VortexPrisonCore.getInstance().getLogger().warning("Custom enchant " + enchantId + " level " + level + " has no token cost defined.");
                    continue;
                }


                EnchantLevelEntry enchantLevelEntry = new EnchantLevelEntry(
                        levelNumber,
                        activationChance,
                        multiplier,
                        cooldown,
                        moneyCost,
                        tokenCost
                );

                enchantLevelEntries.add(enchantLevelEntry);
            }


            //Sort the list by level
            enchantLevelEntries.sort((o1, o2) -> Integer.compare(o1.getLevel(), o2.getLevel()));


            EnchantEntry enchantEntry = new EnchantEntry(
                    enchantId,
                    Config.getEnchantsConfig().getString("Custom Enchants." + enchantId + ".Name"),
                    enchantLevelEntries
            );

            enchantEntries.put(enchantId, enchantEntry);
        });

        // Vanilla enchants only need money and token costs. Their chance, multiplier and cooldown
        // are fixed at zero, and unlike custom levels the list keeps config key order.
        Config.getEnchantsConfig().getConfigurationSection("Vanilla Enchants").getKeys(false).forEach(enchantId -> {
            List<EnchantLevelEntry> enchantLevelEntries = new ArrayList<>();

            for (String level : Config.getEnchantsConfig().getConfigurationSection("Vanilla Enchants." + enchantId + ".Levels").getKeys(false)) {
                ConfigurationSection levelSection = Config.getEnchantsConfig().getConfigurationSection("Vanilla Enchants." + enchantId + ".Levels." + level);
                if (levelSection == null) {
                    VortexPrisonCore.getInstance().getLogger().warning("Vanilla enchant " + enchantId + " level " + level + " is not defined.");
                    continue;
                }
                long moneyCost = levelSection.getLong("Money");
                long tokenCost = levelSection.getLong("Token");

                if (moneyCost == 0) {
                    VortexPrisonCore.getInstance().getLogger().warning("Vanilla enchant " + enchantId + " level " + level + " has no money cost defined.");
                    continue;
                }

                if (tokenCost == 0) {
                    VortexPrisonCore.getInstance().getLogger().warning("Vanilla enchant " + enchantId + " level " + level + " has no token cost defined.");
                    continue;
                }

                EnchantLevelEntry enchantLevelEntry = new EnchantLevelEntry(
                        Integer.parseInt(level),
                        0,
                        0,
                        0,
                        moneyCost,
                        tokenCost
                );

                enchantLevelEntries.add(enchantLevelEntry);
            }

            EnchantEntry enchantEntry = new EnchantEntry(
                    enchantId,
                    Config.getEnchantsConfig().getString("Vanilla Enchants." + enchantId + ".Name"),
                    enchantLevelEntries
            );

            enchantEntries.put(enchantId, enchantEntry);
        });

        // The constructor argument is the template level; real levels come from clone in
        // decodeEnchants.
        enchants.put("smelt", new SmeltEnchant(0));
        enchants.put("experience", new ExperienceEnchant(0));
        enchants.put("double_drop", new DoubleDropEnchant(0));
        enchants.put("explode", new ExplodeEnchant(0));
        cooldowns = new HashMap<>();
    }

    // Returns null for an id found in neither config section.
    public static EnchantEntry getEnchantEntry(String enchantId) {
        return enchantEntries.get(enchantId);
    }


    @Override
    public boolean checkCooldown(Player player, String enchantId, int cooldown) {
        if (cooldown <= 0) {
            return true;
        }

        Map<String, Long> playerCooldowns = cooldowns.getOrDefault(player, new HashMap<>());

        // Check if the player's cooldown for this enchant has passed
        if (playerCooldowns.containsKey(enchantId)) {
            long lastActivation = playerCooldowns.get(enchantId);
            if (System.currentTimeMillis() - lastActivation < cooldown * 1000L) {
                return false;
            }
        }
        // Update the player's last activation time for this enchant
        playerCooldowns.put(enchantId, System.currentTimeMillis());
        // Needed because, on a player's first activation, getOrDefault returned a fresh map that
        // is not yet stored.
        cooldowns.put(player, playerCooldowns);
        return true;
    }


    @Override
    public Set<Enchant> getEnchantsFromItem(ItemStack item) {
        // Precondition: the item must have item meta. A missing enchant key decodes as an empty
        // set.
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        return new HashSet<>(decodeEnchants(container.getOrDefault(VortexPrisonCore.ENCHANTS_KEY, PersistentDataType.STRING, "")));
    }

    @Override
    public void removeEnchantFromItem(ItemStack item, Enchant enchant) {
        // Matches by id rather than by the whole object, so the enchant is dropped whatever level
        // it was stored at.
        Set<Enchant> enchants = getEnchantsFromItem(item);
        enchants.removeIf(itemEnchant -> itemEnchant.getId().equals(enchant.getId()));

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(VortexPrisonCore.ENCHANTS_KEY, PersistentDataType.STRING, encodeEnchants(enchants));
        // Meta is written back before updateLore because updateLore re-reads the enchant list from
        // the item.
        item.setItemMeta(meta);
        updateLore(item, enchants.toArray(new Enchant[0]));
    }


    @Override
    public void addEnchantToItem(ItemStack item, Enchant enchant) {
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();

        Set<Enchant> itemEnchants = getEnchantsFromItem(item);
        // Removing by id first keeps at most one level per enchant id, so adding level 3 over an
        // existing level 2 replaces it.
        itemEnchants.removeIf(itemEnchant -> itemEnchant.getId().equals(enchant.getId()));
        itemEnchants.add(enchant);

        container.set(VortexPrisonCore.ENCHANTS_KEY, PersistentDataType.STRING, encodeEnchants(itemEnchants));
        item.setItemMeta(meta);

        // Existing lore is rebuilt by updateLore, which keeps non-enchant lines. An item without
        // lore gets fresh lore listing all its enchants.
        if (item.getItemMeta().hasLore()) {
            updateLore(item, enchant);
        } else {
            createLore(item, itemEnchants.toArray(new Enchant[0]));
        }
    }

    @Override
    public void addEnchantsToItem(ItemStack item, Enchant... enchants) {
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();

        Set<Enchant> itemEnchants = getEnchantsFromItem(item);

        // Each incoming enchant replaces any entry with the same id, so a later duplicate in the
        // arguments wins.
        for (Enchant enchant : enchants) {
            itemEnchants.removeIf(itemEnchant -> itemEnchant.getId().equals(enchant.getId()));
            itemEnchants.add(enchant);
        }

        container.set(VortexPrisonCore.ENCHANTS_KEY, PersistentDataType.STRING, encodeEnchants(itemEnchants));
        item.setItemMeta(meta);

        if (item.getItemMeta().hasLore()) {
            updateLore(item, enchants);
        } else {
            createLore(item, itemEnchants.toArray(new Enchant[0]));
        }
    }

    // Replaces the whole lore, discarding any existing lines, with one marked gray line per
    // enchant. An enchant named N at level 4 shows as "N IV".
    public void createLore(ItemStack item, Enchant... enchants) {
        List<String> lore = new LinkedList<>();
        for(Enchant enchant : enchants) {
            lore.add(encode("§7" + enchant.getName() + " " + getRomanNumber(enchant.getLevel())));
        }
        ItemMeta meta = item.getItemMeta();
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    // Rebuilds lore from the enchants stored on the item, not from the argument. Marked enchant
    // lines are stripped, fresh ones are generated for every stored enchant and placed above the
    // remaining lines. The argument only matters when the item stores no enchants; in that case
    // those enchants are written through createLore instead.
    private void updateLore(ItemStack item, Enchant... modifiedEnchants) {
        final List<String> lore = item.getItemMeta().getLore();
        List<String> filteredLore = new LinkedList<>();
        List<String> newLore = new LinkedList<>();

        for (String line : lore) {
            if (isCustomEnchantInLore(line)) continue;
            filteredLore.add(line);
        }

        Set<Enchant> enchants = getEnchantsFromItem(item);

        for (Enchant enchant : enchants) {
            newLore.add(encode("§7" + enchant.getName() + " " + getRomanNumber(enchant.getLevel())));
        }

        if (enchants.isEmpty() && modifiedEnchants.length > 0) {
            createLore(item, modifiedEnchants);
            return;
        }

        newLore.addAll(filteredLore);

        ItemMeta meta = item.getItemMeta();
        meta.setLore(newLore);
        item.setItemMeta(meta);
    }


    // Prefixes a fixed marker so that isCustomEnchantInLore can tell lines written here from other
    // lore.
    private static String encode(final String string) {
        return "§P§P§:§:" + string;
    }

    private static boolean isCustomEnchantInLore(final String string) {
        return string.contains("§P§P§:§:");
    }

    // Serializes as id:level pairs joined by semicolons, in set iteration order. For example,
    // smelt level 2 and explode level 1 give "smelt:2;explode:1" or the reverse order. The
    // trailing semicolon is trimmed, and an empty set gives an empty string.
    private String encodeEnchants(Set<Enchant> enchants) {
        StringBuilder builder = new StringBuilder();
        for (Enchant enchant : enchants) {
            builder.append(enchant.getId()).append(":").append(enchant.getLevel()).append(";");
        }
        if (!builder.isEmpty()) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    // Inverse of encodeEnchants: each id:level pair is looked up among the templates and cloned at
    // the parsed level. Unknown ids are skipped silently, while a pair whose level is not numeric
    // throws.
    private Set<Enchant> decodeEnchants(String string) {
        if (string.isEmpty()) {
            return new HashSet<>();
        }
        Set<Enchant> enchants = new HashSet<>();
        String[] split = string.split(";");
        for (String enchant : split) {
            String[] enchantSplit = enchant.split(":");
            Enchant storedEnchant = EnchantManagerImpl.enchants.get(enchantSplit[0]);

            if (storedEnchant != null) {
                enchants.add(storedEnchant.clone(Integer.parseInt(enchantSplit[1])));
            }
        }
        return enchants;
    }

    // Writes n ones and folds groups from smallest to largest rank. For 9: IIIIIIIII, then IIIII
    // to V gives VIIII, IIII to IV gives VIV, and VIV to IX gives IX. Zero yields an empty string.
    public static String getRomanNumber(int number) {
        return String.join("", Collections.nCopies(number, "I"))
                .replace("IIIII", "V")
                .replace("IIII", "IV")
                .replace("VV", "X")
                .replace("VIV", "IX")
                .replace("XXXXX", "L")
                .replace("XXXX", "XL")
                .replace("LL", "C")
                .replace("LXL", "XC")
                .replace("CCCCC", "D")
                .replace("CCCC", "CD")
                .replace("DD", "M")
                .replace("DCD", "CM");
    }

    @Override
    public Set<String> getEnchantNames() {
        // Returns the live key set of the template map, which holds the four ids registered in the
        // static block.
        return enchants.keySet();
    }

    @Override
    public Enchant getEnchant(String enchant) {
        return enchants.get(enchant);
    }

    // Filled in onJoin and cleared in onDisconnect; a lookup for a player without an entry returns
    // null.
    private Map<UUID, UnlockedEnchantData> unlockedEnchants = new HashMap<>();

    @Override
    public UnlockedEnchantData getUnlockedEnchants(Player player) {
        return unlockedEnchants.get(player.getUniqueId());
    }

    @Override
    public int getVanillaEnchantLevel(ItemStack item, Enchantment enchantment) {
        return item.getEnchantmentLevel(enchantment);
    }

    @Override
    public int getMaxVanillaEnchantLevel(String enchantId) {
        EnchantEntry enchantEntry = enchantEntries.get(enchantId);
        if (enchantEntry == null) {
            VortexPrisonCore.getInstance().getLogger().warning("Enchant entry not found for " + enchantId);
            return 0;
        }
        return enchantEntry.getLevels().size();
    }

    @Override
    public long getEnchantMoneyCost(String enchantId, int level) {
        return getEnchantEntry(enchantId).getLevel(level).getMoneyCost();
    }

    @Override
    public long getEnchantTokenCost(String enchantId, int level) {
        return getEnchantEntry(enchantId).getLevel(level).getTokenCost();
    }

    @Override
    public Set<Enchant> parseEnchants(String enchants) {
        return decodeEnchants(enchants);
    }

    public UnlockedEnchantData getUnlockedEnchants(UUID uuid) {
        return unlockedEnchants.get(uuid);
    }

    @Override
    public void onJoin(Player player) {
        // checkCustomEnchantsUnlocked and both getUnlockedEnchants overloads rely on this entry
        // existing for online players.
        unlockedEnchants.put(player.getUniqueId(), DataHelper.getUnlockedEnchants(player.getUniqueId()));
    }

    @Override
    public void onDisconnect(Player player) {
        unlockedEnchants.remove(player.getUniqueId());
        cooldowns.remove(player);
    }

    // Walks each template's collection requirements level by level and unlocks the levels the
    // player now meets, returning one message line per newly unlocked level. A level unlocks only
    // right after the current one; a level met early is parked through DataHelper.storeEnchant.
    // For example, with level 1 unlocked, level 3 met but level 2 not, level 3 is parked. Later,
    // meeting level 2 unlocks 2, finds the stored 3 is greater than 2, unlocks 3 and removes it
    // from storage.
    public net.kyori.adventure.text.Component checkCustomEnchantsUnlocked(Player player) {
        net.kyori.adventure.text.Component component = net.kyori.adventure.text.Component.empty();

        UnlockedEnchantData unlockedEnchants = getUnlockedEnchants(player);

        for (Enchant enchant : enchants.values()) {
            // Relies on every registered template extending EnchantWrapper, which carries the
            // requirement table.
            EnchantWrapper enchantWrapper = (EnchantWrapper) enchant;
            Map<Integer, Map<String, Integer>> requiredCollectionLevels = enchantWrapper.getRequiredCollectionLevels();
            for(Map.Entry<Integer, Map<String, Integer>> entry : requiredCollectionLevels.entrySet()) {
                int level = entry.getKey();

                // Levels already reached are skipped, so repeated calls do not announce them
                // again.
                if (unlockedEnchants.getEnchantLevel(enchant.getId()) >= level) continue;

                boolean unlocked = true;

                Map<String, Integer> requirements = entry.getValue();
                for (Map.Entry<String, Integer> requirement : requirements.entrySet()) {
                    String collectionId = requirement.getKey();

                    CollectionData collection = collectionsManager.getPlayerCollection(player, collectionId);

                    // A collection the player has no data for counts as unmet.
                    if (collection == null) {
                        unlocked = false;
                        break;
                    }

                    if (collection.getLevel() < requirement.getValue()) {
                        unlocked = false;
                        break;
                    }
                }

                if (!unlocked) continue;

                //Make sure the user is going on order of levels
                int currentLevel = unlockedEnchants.getEnchantLevel(enchant.getId());
                if (currentLevel != level - 1) {
                    DataHelper.storeEnchant(player.getUniqueId(), enchant.getId(), level);
                    continue;
                }

                unlockedEnchants.unlockEnchant(enchant.getId(), level);

                //Check if we can reload the enchant from stored enchants string
                String storedEnchant = DataHelper.getStoredEnchants(player.getUniqueId());
                StringBuilder remove = new StringBuilder();
                // Stored entries use the same id:level pairs separated by semicolons as item data.
                // Only entries for this enchant above the newly unlocked level are promoted and
                // collected for removal.
                String[] split = storedEnchant.split(";");

                for (String enchantSplit : split) {
                    String[] enchantData = enchantSplit.split(":");
                    if (enchantData[0].equals(enchant.getId())) {
                        int storedLevel = Integer.parseInt(enchantData[1]);
                        if (storedLevel > level) {
                            unlockedEnchants.unlockEnchant(enchant.getId(), storedLevel);
                            remove.append(enchantSplit).append(";");
                        }
                    }
                }

                if (!remove.isEmpty()) {
                    DataHelper.unStoreEnchant(player.getUniqueId(), remove.toString());
                }

                // Saved after each unlocked level, before its announcement line is appended on a
                // new line.
                DataHelper.saveUnlockedEnchantsAsync(player.getUniqueId(), unlockedEnchants);

                component = component.appendNewline().append(Lang.get("Enchant.Unlocked Line", new MiniMessagePlaceholder("enchant", enchant.getName()), new MiniMessagePlaceholder("level", getRomanNumber(level))));
            }
        }

        return component;
    }

    // Lets the collections manager be set directly as well as through injection.
    public void setCollectionsManager(CollectionsManager collectionsManager) {
        this.collectionsManager = collectionsManager;
    }
}
