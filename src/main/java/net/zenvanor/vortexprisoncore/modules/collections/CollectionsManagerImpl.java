/*
 * Reads collection definitions and alias mappings from the collections config once at
 * construction, keeps each online player's collection progress in memory from join to disconnect,
 * and draws the inventory menus that show that progress. The join hook fills the per-player map
 * through DataHelper and the disconnect hook removes the entry; most lookup methods call get() on
 * that map and stream the result, so they expect the player to have joined first. Collected
 * amounts enter through addToPlayerCollection, which resolves aliases and adds to the matching
 * CollectionData. checkCollectionUnlocked then walks the level thresholds, sends a message,
 * unlocks enchants and runs reward commands. Both menus share one slot layout table and one
 * progress bar builder.
 */
package net.zenvanor.vortexprisoncore.modules.collections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.collections.CollectionAlias;
import net.zenvanor.vortexprisoncore.api.collections.CollectionData;
import net.zenvanor.vortexprisoncore.api.collections.CollectionEntry;
import net.zenvanor.vortexprisoncore.api.collections.CollectionLevelEntry;
import net.zenvanor.vortexprisoncore.api.collections.CollectionsManager;
import net.zenvanor.vortexprisoncore.api.enchants.UnlockedEnchantData;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.gui.Gui;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

@RegisterJoinHook
@RegisterDisconnectHook
@Component(registerSubclasses = CollectionsManager.class)
public class CollectionsManagerImpl implements CollectionsManager, JoinHook, DisconnectHook {

    /**
     * Used for its logger and for its server's console sender when reward commands run; the
     * aliases map is keyed by alias name, the collections map by collection id in config order,
     * and the player map by UUID.
     */
    private VortexPrisonCore plugin;

    /** Alias name : Alias */
    private Map<String, CollectionAlias> aliases;
    //The descriptor of the collections
    private final Map<String, CollectionEntryImpl> collections;
    //Stored collections of players loaded on join and unloaded on quit
    private final Map<UUID, Set<CollectionData>> playerCollections;

    /**
     * Aliases are parsed before collections because each collection picks out, from the finished
     * alias map, the aliases that point at it.
     */
    public CollectionsManagerImpl(VortexPrisonCore plugin) {
        aliases = new HashMap<>();
        //Linked map keeps the collections in config order
        this.collections = new LinkedHashMap<>();
        this.playerCollections = new HashMap<>();
        this.plugin = plugin;

        YamlConfig collectionsConfig = Config.getCollectionsConfig();
        // The Aliases section must exist, since its keys are read without a null check.
        for (String alias : collectionsConfig.getConfigurationSection("Aliases").getKeys(false)) {
            String value = collectionsConfig.getString("Aliases." + alias);
            String to = value.split(":")[0];
            // Each alias value has the form target:multiplier, so "B:9" under key A becomes
            // CollectionAlias("A", "B", 9); a value without a colon or with a non-integer
            // multiplier throws here and stops construction.
            int multiplier = Integer.parseInt(value.split(":")[1]);
            aliases.put(alias, new CollectionAlias(alias, to, multiplier));
        }

        // A collection without a Levels section is logged and skipped, so it gets no entry, no
        // default data and no menu slot.
        for (String collectionId : collectionsConfig.getConfigurationSection("Collections").getKeys(false)) {
            ConfigurationSection collectionSection = collectionsConfig.getConfigurationSection("Collections." + collectionId);
            ConfigurationSection levelsSection = collectionSection.getConfigurationSection("Levels");
            if (levelsSection == null) {
                VortexPrisonCore.getInstance().getLogger().warning("No levels found for collection " + collectionId);
                continue;
            }

            List<CollectionLevelEntry> levels = new LinkedList<>();
            // Every level key must parse as an integer, and each level reads its Amount, Rewards
            // and Rewards Lore from beneath that key.
            for (String level : levelsSection.getKeys(false)) {
                levels.add(new CollectionLevelEntryImpl(Integer.parseInt(level), levelsSection.getLong(level + ".Amount"), levelsSection.getStringList(level + ".Rewards"), levelsSection.getStringList(level + ".Rewards Lore")));
            }

            // Only aliases whose target equals this collection id are kept, keyed by their source
            // name.
            Map<String, CollectionAlias> collectionAliasMap = new HashMap<>();
            aliases.forEach((alias, value) -> {
                if (value.getTo().equals(collectionId)) {
                    collectionAliasMap.put(value.getFrom(), value);
                }
            });
            // Sorting by level number makes the list order independent of config key order, so
            // keys 10, 2, 1 end up as 1, 2, 10.
            levels.sort((o1, o2) -> Integer.compare(o1.getLevel(), o2.getLevel()));
            // The display item is parsed from the collection id itself, and the entry is stored
            // under that id.
            CollectionEntryImpl entry = new CollectionEntryImpl(collectionId, collectionSection.getString("Name"), Config.parseItemStack(collectionId), 0, levels, collectionAliasMap);
            collections.put(collectionId, entry);
        }
    }

    /**
     * Loads the collections of the player
     * @param uniqueId the player's unique id
     */
    public void loadPlayerCollections(@NotNull UUID uniqueId) {
        long start = System.currentTimeMillis();
        // Replaces any set already held for this UUID with the freshly loaded one.
        playerCollections.put(uniqueId, DataHelper.loadCollections(uniqueId));
        // The logged name comes from the online player, so this expects the player to be online
        // when it runs.
        plugin.getLogger().info(Bukkit.getPlayer(uniqueId).getName() + " collections loaded in " + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    @Nullable
    public CollectionData getPlayerCollection(UUID player, String collection) {
        // A name matches a player's data either directly by id or, when it is an alias key, by
        // that alias's target id; null is returned when neither matches.
        CollectionAlias alias = aliases.get(collection);
        return playerCollections.get(player).stream()
                .filter(c -> c.getId().equals(collection) ||
                        (alias != null && c.getId().equals(alias.getTo())))
                .findFirst()
                .orElse(null);
    }

    @Override
    public boolean addToPlayerCollection(Player player, String collection, long amount) {
        // The alias is found by comparing each alias's source name with the given name rather than
        // by map key, and the first match in HashMap iteration order wins.
        CollectionAlias alias = aliases.entrySet().stream().filter(entry -> entry.getValue().getFrom().equals(collection)).findFirst().map(Map.Entry::getValue).orElse(null);
        CollectionData collectionData = playerCollections.get(player.getUniqueId()).stream()
                .filter(c -> c.getId().equals(collection) ||
                        (alias != null && c.getId().equals(alias.getTo())))
                .findFirst()
                .orElse(null);
        // False means the player has no data for this id or alias target, and nothing is added.
        if (collectionData == null) return false;
        // The raw amount goes to addCollected together with the alias, which is null when the name
        // was a direct collection id.
        collectionData.addCollected(amount, alias);
        return true;
    }

    @Override
    public Set<CollectionData> defaultCollections() {
        // Builds a new set on each call, with one entry per configured collection at level 0 and 0
        // collected.
        Set<CollectionData> collections = new HashSet<>();
        for (CollectionEntry entry : this.collections.values()) {
            collections.add(new CollectionData(entry.getId(), 0, 0L));
        }
        return collections;
    }

    /**
     * Row n-1 holds the column indexes for n items in a nine-column row, centred and never using
     * columns 0 or 8; the four-item and six-item rows leave the centre column 4 empty. The table
     * is indexed by item count minus one, so a row holds at most seven items.
     */
    private final int[][] slotPositions = new int[][] {
            {4},
            {3, 5},
            {3, 4, 5},
            {2, 3, 5, 6},
            {2, 3, 4, 5, 6},
            {1, 2, 3, 5, 6, 7},
            {1, 2, 3, 4, 5, 6, 7}
    };

    @Override
    public void openCollectionsGui(Player player) {
        // Six rows: rows 1 to 4 hold the items and row 5 is left for the back button in the detail
        // view.
        Gui gui = new Gui(Lang.getString("GUI.Collections Title"), 6);
        gui.setCancelClick(true);
        gui.fillEmpty(Material.BLACK_STAINED_GLASS_PANE);

        // Only rows 1 to 4 are filled, so at most 28 collections are shown; for example, 10
        // collections give seven items in row 1 at columns 1 to 7 and three in row 2 at columns 3,
        // 4 and 5.
        int itemsTotal = collections.size();
        int itemsPlaced = 0;
        CollectionEntry[] entries = collections.values().toArray(new CollectionEntry[0]);
        // This local set shadows the field of the same name for the rest of the method.
        Set<CollectionData> playerCollections = this.playerCollections.get(player.getUniqueId());

        //Place the collections in the inventory... Start from slot 1 and skip the first slot. Make a horizontal line of them from the 1st to the 4th row.
        // Use the position presets for this
        for (int row = 1; row < 5; row++) {
            int itemsInRow = Math.min(itemsTotal - itemsPlaced, 7);
            for (int i = 0; i < itemsInRow; i++) {
                int x = slotPositions[itemsInRow - 1][i];
                int y = row;

                // itemsPlaced counts across rows, so it indexes the entries in config order.
                CollectionEntry entry = entries[itemsPlaced];
                ItemStack item = entry.getItem();
                item.setAmount(1);
                gui.addItem(itemStackBuilder -> {
                    itemStackBuilder.setType(item.getType());
                    itemStackBuilder.modify(itemStack -> {
                        // Each slot starts from a clone of the configured item's meta before lore
                        // and glint are applied.
                        itemStack.setItemMeta(item.getItemMeta().clone());
                        // Without data for this collection the item keeps its configured meta and
                        // gets no progress lore.
                        CollectionData collectionData = playerCollections.stream().filter(c -> c.getId().equals(entry.getId())).findFirst().orElse(null);
                        if (collectionData != null) {
                            long collectedTotal = collectionData.getCollected();
                            long totalNeeded = collectionData.getRequiredTotal();
                            // At max level a hidden Mending enchant is added so the item shows the
                            // enchant glint without any enchant line in its tooltip.
                            if (collectionData.isMaxLevel()) {
                                ItemMeta itemMeta = itemStack.getItemMeta();
                                itemMeta.addEnchant(Enchantment.MENDING, 1, true);
                                itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                itemStack.setItemMeta(itemMeta);
                            }
                            AdventureUtils.formatItemLore(itemStack, Lang.getList("Collections.Main Description"), Lang.createPlaceholders(new MiniMessagePlaceholder("collection", entry.getName()), new MiniMessagePlaceholder("collected", collectedTotal), new MiniMessagePlaceholder("total", totalNeeded), new MiniMessagePlaceholder("level", collectionData.getLevel()), new MiniMessagePlaceholder("progress-bar", buildProgressBar(collectedTotal, totalNeeded))).toArray(new MiniMessagePlaceholder[0]));
                        }
                    });
                }, (event, guiHolder, guiItem) -> {
                    // Clicking an overview item opens the level view for that collection id.
                    openCollectionsGui(player, entry.getId());
                }, x, y);
                itemsPlaced++;
            }
            // Stops early once every collection has a slot, so later rows stay filled with glass.
            if (itemsPlaced >= itemsTotal) {
                break;
            }
        }

        gui.show(player);
    }

    @Override
    public void openCollectionsGui(Player player, String collection) {
        // The collection is looked up by exact id, and aliases are not resolved here, so it must
        // be a configured collection id.
        Gui gui = new Gui(collections.get(collection).getName(), 6);
        gui.setCancelClick(true);
        gui.fillEmpty(Material.BLACK_STAINED_GLASS_PANE);

        int itemsPlaced = 0;
        CollectionEntry entry = collections.get(collection);
        // Player data is matched by exact id only; when none is found, every level slot shows the
        // bare item type.
        CollectionData collectionData = playerCollections.get(player.getUniqueId()).stream().filter(c -> c.getId().equals(collection)).findFirst().orElse(null);
        CollectionLevelEntry[] levels = entry.getLevels().toArray(new CollectionLevelEntry[0]);
        int itemsTotal = levels.length;
        ItemStack item = entry.getItem();
        //Place the levels in the inventory... Start from slot 1 and skip the first slot. Make a horizontal line of them from the 1st to the 4th row.
        for (int row = 1; row < 5; row++) {
            int itemsInRow = Math.min(itemsTotal - itemsPlaced, 7);
            for (int i = 0; i < itemsInRow; i++) {
                int x = slotPositions[itemsInRow - 1][i];
                int y = row;
                // An effectively final copy of the counter is needed because the builder lambda
                // captures it.
                int finalItemsPlaced = itemsPlaced;
                gui.addItem(itemStackBuilder -> {
                    itemStackBuilder.setType(item.getType());
                    itemStackBuilder.modify(itemStack -> {
                        if (collectionData != null) {
                            CollectionLevelEntry currentLevel = levels[finalItemsPlaced];
                            long collected = collectionData.getCollected();
                            // The threshold for this level is taken from the entry through the API
                            // and compared directly with the player's total collected.
                            long needed = VortexPrisonCoreApi.getCollectionsManager().getCollection(collection).getTotalNeededForLevel(currentLevel.getLevel());
                            int dataLevel = collectionData.getLevel();
                            // A level counts as reached when its number is below the player's
                            // level or the total meets its threshold; the shown amount is then
                            // capped, so 800 collected against 500 needed displays 500 of 500 and
                            // a full bar.
                            if (currentLevel.getLevel() < dataLevel || collected >= needed) {
                                collected = needed;
                                ItemMeta itemMeta = itemStack.getItemMeta();
                                itemMeta.addEnchant(Enchantment.MENDING, 1, true);
                                itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                itemStack.setItemMeta(itemMeta);
                            }
                            AdventureUtils.formatItemName(itemStack, AdventureUtils.formatComponent(Lang.getString("Collections.Level Name"), Lang.createPlaceholders(new MiniMessagePlaceholder("level", currentLevel.getLevel()), new MiniMessagePlaceholder("collection", entry.getName()))));
                            // The shared level description comes first, followed by this level's
                            // own reward lore lines.
                            List<String> loreList = Lang.getList("Collections.Level Description");
                            loreList.addAll(currentLevel.getRewardsLore());
                            AdventureUtils.formatItemLore(itemStack, AdventureUtils.formatComponent(loreList, Lang.createPlaceholders(new MiniMessagePlaceholder("level", currentLevel.getLevel()), new MiniMessagePlaceholder("collection", entry.getName()), new MiniMessagePlaceholder("required", needed), new MiniMessagePlaceholder("collected", collected), new MiniMessagePlaceholder("progress-bar", buildProgressBar(collected, needed)))));
                        }
                    });
                }, (event, guiHolder, guiItem) -> {
                }, x, y);
                itemsPlaced++;
            }
            if (itemsPlaced >= itemsTotal) {
                break;
            }
        }

        //In the bottom row, leftmost slot add the back button. openCollectionsGui(player) on click
        ItemStack backItem = new ItemStack(Material.ARROW);
        // Row 5, column 0 holds the arrow that returns to the overview menu.
        AdventureUtils.formatItemName(backItem, Lang.getString("GUI.Back Button Name"));
        gui.addItem(backItem, (event, guiHolder, guiItem) -> {
            openCollectionsGui(player);
        }, 0, 5);

        gui.show(player);
    }

    @Override
    public long getCollectedTotal(Player player) {
        // Sums the collected counts of all of the player's collections into one total.
        return playerCollections.get(player.getUniqueId()).stream().mapToLong(CollectionData::getCollected).sum();
    }

    public boolean hasCollectionLevel(UUID player, String collection, int level) {
        // True only when data with this exact id exists at the given level or higher; aliases are
        // not resolved.
        return playerCollections.get(player).stream().anyMatch(c -> c.getId().equals(collection) && c.getLevel() >= level);
    }

    @Override
    public CollectionEntry getCollection(String id) {
        // An exact id is tried first, then an alias key resolves to its target collection; null is
        // returned when neither exists.
        CollectionEntryImpl collection = collections.get(id);
        if (collection == null) {
            CollectionAlias alias = aliases.get(id);
            if (alias != null) {
                return collections.get(alias.getTo());
            }
        }
        return collection;
    }

    @Override
    public CollectionEntry getCollection(ItemStack itemStack) {
        // The material's enum name is used as the id, so a STONE item looks up "STONE", directly
        // or through an alias.
        return getCollection(itemStack.getType().name());
    }

    @Override
    public Set<CollectionData> getPlayerCollections(Player player) {
        // Returns the same set held in the map, so changes to it change the stored progress; it is
        // null for a player who has not joined.
        return playerCollections.get(player.getUniqueId());
    }

    private String buildProgressBar(long collectedTotal, long needed) {
        // Percent is truncated to an integer, so 333 of 1000 gives 33; any total at or above
        // needed gives 100, which includes 0 of 0.
        int percent = collectedTotal >= needed ? 100 : (int) ((double) collectedTotal / needed * 100);
        ConfigurationSection config = Config.getCollectionsConfig().getConfigurationSection("Progress Bar");
        // Without a custom texture the bar is built from colored characters, and with one from
        // configured glyph pieces.
        boolean useCustomTexture = config.getBoolean("Use Custom Texture", false);
        if (!useCustomTexture) {
            String progressChar = config.getString("Char", "\u2588");
            int length = config.getInt("Length", 20);
            String completedColor = config.getString("Completed Color", "\u00a7a");
            String uncompletedColor = config.getString("Uncompleted Color", "\u00a77");
            String format = config.getString("Format", "\u00a77Progress: \u00a7e<progress_bar> \u00a77<progress>\u00a77%");

            // Filled characters round up, so 33 percent of a 20-character bar gives 6.6 and then
            // 7; any nonzero percent fills at least one.
            int completedChars = (int) Math.ceil((percent / 100.0) * length);
            if (percent > 0 && completedChars == 0) {
                completedChars = 1;
            }
            // Every character is prefixed with its color code, so the bar always shows exactly
            // length characters.
            int remainingChars = length - completedChars;

            StringBuilder progressBar = new StringBuilder();
            for (int i = 0; i < completedChars; i++) {
                progressBar.append(completedColor).append(progressChar);
            }
            for (int i = 0; i < remainingChars; i++) {
                progressBar.append(uncompletedColor).append(progressChar);
            }

            // Both placeholders are replaced in the format, the bar first and then the numeric
            // percent.
            return format.replace("<progress_bar>", progressBar.toString()).replace("<progress>", String.valueOf(percent));
        } else {
            String negShift = config.getString("Negative Shift 1", "");
            String startCharFilled = config.getString("Start Char Filled", "");
            String fillCharFilled = config.getString("Filled Fill Char", "");
            String endCharFilled = config.getString("End Char Filled", "");
            String startCharUnfilled = config.getString("Start Char Unfilled", "");
            String fillCharUnfilled = config.getString("Unfilled Fill Char", "");
            String endCharUnfilled = config.getString("End Char Unfilled", "");
            String customFormat = config.getString("Custom Bar Format", "<neg_shift_1_char><progress_char><neg_shift_1_char>");
            String format = config.getString("Format", "\u00a77Progress: \u00a7e<progress_bar> \u00a77(<progress>%)");

            // The custom bar has 50 segments; completed segments use integer division, so 33
            // percent gives 16.
            int maxSegments = 50;
            int completedSegments = (percent * maxSegments) / 100;
            int remainingSegments = maxSegments - completedSegments;

            StringBuilder progressBar = new StringBuilder();

            // The start piece stands in for the first segment and is drawn filled only when at
            // least one segment is complete.
            if (completedSegments > 0) {
                progressBar.append(applyFormat(customFormat, negShift, startCharFilled));
            } else {
                progressBar.append(applyFormat(customFormat, negShift, startCharUnfilled));
            }

            // Starting at 1 counts the start piece as the first filled segment; for 33 percent
            // this draws the start, 15 filled, 34 unfilled and the end, 51 pieces in total.
            for (int i = 1; i < completedSegments; i++) {
                progressBar.append(applyFormat(customFormat, negShift, fillCharFilled));
            }

            for (int i = 0; i < remainingSegments; i++) {
                progressBar.append(applyFormat(customFormat, negShift, fillCharUnfilled));
            }

            // The filled end piece is used only when all 50 segments are complete, which happens
            // only at 100 percent.
            if (completedSegments >= maxSegments) {
                progressBar.append(applyFormat(customFormat, negShift, endCharFilled));
            } else {
                progressBar.append(applyFormat(customFormat, negShift, endCharUnfilled));
            }

            return format.replace("<progress_bar>", progressBar.toString()).replace("<progress>", String.valueOf(percent));
        }
    }

    private String applyFormat(String format, String negShift, String progressChar) {
        // Each piece is wrapped in the custom bar format, so the shift string is placed around
        // every glyph.
        return format.replace("<neg_shift_1_char>", negShift).replace("<progress_char>", progressChar);
    }

    @Override
    public void checkCollectionUnlocked(Player player, CollectionData collectionData) {
        // Collections already at max level skip both the level-up and the reward handling.
        if (collectionData.isMaxLevel()) {
            return;
        }
        CollectionEntry entry = getCollection(collectionData.getId());
        int currentCollectionLevel = collectionData.getLevel();
        // The level is read before and after levelUp; the loop then starts from the old level and
        // keeps going while it has not passed the new one.
        collectionData.levelUp();
        int levelledUpLevel = collectionData.getLevel();
        while (currentCollectionLevel <= levelledUpLevel) {
            // Each pass checks the threshold of the next level, so a large gain can pay out
            // several levels in one call, each with its own message and rewards.
            if (collectionData.getCollected() >= entry.getTotalNeededForLevel(currentCollectionLevel + 1)) {
                currentCollectionLevel++;
                CollectionLevelEntry nextLevel = entry.getLevel(currentCollectionLevel);
                // Stops when the collection defines no entry for the reached level.
                if (nextLevel == null) {
                    break;
                }
                net.kyori.adventure.text.Component levelUpMessage = Lang.get("Collections.Level Up", new MiniMessagePlaceholder("collection", entry.getName()), new MiniMessagePlaceholder("level", currentCollectionLevel));
                List<String> rewardsList = nextLevel.getRewardsLore();
                for (String reward : rewardsList) {
                    levelUpMessage = levelUpMessage.appendNewline().append(AdventureUtils.formatComponent(reward));
                }
                //Check if rewards has anything for enchants

                List<String> rewards = nextLevel.getRewards();
                EnchantManagerImpl enchantManager = (EnchantManagerImpl) VortexPrisonCoreApi.getEnchantManager();

                // Enchant rewards have the form UNLOCKS:ENCHANT:id:level, so after splitting on
                // colons, index 2 is the enchant id and index 3 is the level.
                List<String> enchants = rewards.stream().filter(s -> s.startsWith("UNLOCKS:ENCHANT"))
                        .toList();

                if (!enchants.isEmpty()) {
                    UnlockedEnchantData unlockedEnchants = enchantManager.getUnlockedEnchants(player);
                    for (String enchant : enchants) {
                        String[] split = enchant.split(":");
                        String enchantId = split[2];
                        int enchantLevel = Integer.parseInt(split[3]);

                        int currentLevel = unlockedEnchants.getEnchantLevel(enchantId);

                        // An unlock is applied only when it is exactly one above the player's
                        // current level; for example, a reward of level 3 for a player at level 1
                        // is stored for later instead.
                        if (currentLevel != enchantLevel - 1) {
                            DataHelper.storeEnchant(player.getUniqueId(), enchantId, enchantLevel);
                            continue;
                        }

                        // After the unlock, stored entries of the form id:level separated by
                        // semicolons are scanned once in stored order; with level 2 now unlocked,
                        // a stored entry for level 3 of the same enchant is unlocked and removed.
                        unlockedEnchants.unlockEnchant(enchantId, enchantLevel);
                        String storedEnchants = DataHelper.getStoredEnchants(player.getUniqueId());
                        String[] splitStored = storedEnchants.split(";");
                        for (String storedEnchant : splitStored) {
                            String[] splitEnchant = storedEnchant.split(":");
                            if (splitEnchant[0].equals(enchantId)) {
                                int storedLevel = Integer.parseInt(splitEnchant[1]);
                                if (storedLevel-1 == unlockedEnchants.getEnchantLevel(enchantId)) {
                                    unlockedEnchants.unlockEnchant(enchantId, storedLevel);
                                    DataHelper.unStoreEnchant(player.getUniqueId(), storedEnchant);
                                }
                            }
                        }
                    }
                    // The unlocked enchants are saved once, after every enchant reward of this
                    // level has been processed.
                    DataHelper.saveUnlockedEnchantsAsync(player.getUniqueId(), unlockedEnchants);
                }

                // Whatever the enchant manager reports as newly unlocked custom enchants is
                // appended to the level-up message.
                net.kyori.adventure.text.Component unlockedList = enchantManager.checkCustomEnchantsUnlocked(player);

                if (unlockedList != net.kyori.adventure.text.Component.empty()) {
                    levelUpMessage = levelUpMessage.append(unlockedList);
                }

                List<String> commands = rewards.stream().filter(s -> s.startsWith("COMMAND:")).toList();
                commands.forEach(s -> {
                    // The eight-character COMMAND: prefix is dropped, <player> becomes the
                    // player's name, and the command runs as the console.
                    String command = s.substring(8);
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("<player>", player.getName()));
                });

                // The message is sent only after all of this level's rewards have been handled.
                AdventureUtils.sendMessage(levelUpMessage, player);
            } else {
                break;
            }
        }
    }

    @Override
    public void onDisconnect(Player player) {
        // Once removed, lookups for this player find no set until the next join loads one again.
        playerCollections.remove(player.getUniqueId());
    }

    @Override
    public void onJoin(Player player) {
        // Loads the player's stored collections so that the lookups above have data to read.
        loadPlayerCollections(player.getUniqueId());
    }
}
