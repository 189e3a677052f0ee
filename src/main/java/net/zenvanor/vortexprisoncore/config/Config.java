/*
 * Loads and holds the plugin's YAML settings: one main config, a language file, and one config.yml
 * per feature folder under plugins/VortexPrisonCore. load must run first. It creates missing
 * folders, copies bundled defaults for any missing file, and reads every file into the static
 * YamlConfig fields through reloadConfigs. It then adds keys that lang.yml lacks from the bundled
 * copy. Getters return whatever the last load stored, so they return null before load runs, and
 * helpers build booster entries and collection display items from the loaded files.
 */
package net.zenvanor.vortexprisoncore.config;

import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;
import net.zenvanor.vortexprisoncore.api.collections.CollectionData;
import net.zenvanor.vortexprisoncore.api.collections.CollectionLevelEntry;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class Config {

    /**
     * Relative paths resolve against the process's working directory. Each folder name must match
     * the resource prefix passed to saveResource in load, because saveResource writes under the
     * plugin's data folder and both sides must name the same file.
     */
    private static final File AUTOBLOCK_DIR = new File("plugins/VortexPrisonCore/AutoBlock");
    private static final File AUTOSELL_DIR = new File("plugins/VortexPrisonCore/AutoSell");
    private static final File BACKPACK_DIR = new File("plugins/VortexPrisonCore/Backpacks");
    private static final File BOMBS_DIR = new File("plugins/VortexPrisonCore/Bombs");
    private static final File BOOSTERS_DIR = new File("plugins/VortexPrisonCore/Boosters");
    private static final File ENCHANTS_DIR = new File("plugins/VortexPrisonCore/Enchants");
    private static final File MINES_DIR = new File("plugins/VortexPrisonCore/Mines");
    private static final File PICKAXE_DIR = new File("plugins/VortexPrisonCore/Pickaxe");
    private static final File TREASURES_DIR = new File("plugins/VortexPrisonCore/Treasures");
    private static final File COLLECTIONS_DIR = new File("plugins/VortexPrisonCore/Collections");
    private static final File TOKENS_DIR = new File("plugins/VortexPrisonCore/Tokens");
    private static final File RANK_DIR = new File("plugins/VortexPrisonCore/Rank");
    private static final File ECONOMY_DIR = new File("plugins/VortexPrisonCore/Economy");
    private static final File VOUCHER_ITEMS_DIR = new File("plugins/VortexPrisonCore/Vouchers");

    /**
     * Each file pairs with a bundled resource of the same relative path, which load copies out
     * when the file is absent.
     */
    private static final File CONFIG_FILE = new File("plugins/VortexPrisonCore/config.yml");
    private static final File LANG_FILE = new File("plugins/VortexPrisonCore/lang.yml");
    private static final File AUTOBLOCK_FILE = new File(AUTOBLOCK_DIR, "config.yml");
    private static final File AUTOSELL_FILE = new File(AUTOSELL_DIR, "config.yml");
    private static final File BACKPACK_FILE = new File(BACKPACK_DIR, "config.yml");
    private static final File BOMBS_FILE = new File(BOMBS_DIR, "config.yml");
    private static final File BOOSTERS_FILE = new File(BOOSTERS_DIR, "config.yml");
    private static final File ENCHANTS_FILE = new File(ENCHANTS_DIR, "config.yml");
    private static final File MINES_FILE = new File(MINES_DIR, "config.yml");
    private static final File PICKAXE_FILE = new File(PICKAXE_DIR, "config.yml");
    private static final File TREASURES_FILE = new File(TREASURES_DIR, "config.yml");
    private static final File COLLECTIONS_FILE = new File(COLLECTIONS_DIR, "config.yml");
    private static final File TOKENS_FILE = new File(TOKENS_DIR, "config.yml");
    private static final File RANK_FILE = new File(RANK_DIR, "config.yml");
    private static final File ECONOMY_FILE = new File(ECONOMY_DIR, "config.yml");
    private static final File VOUCHERS_ITEMS_FILE = new File(VOUCHER_ITEMS_DIR, "config.yml");




    /**
     * reloadConfigs replaces these fields with new objects, so a caller that kept an earlier
     * reference keeps reading the old data.
     */
    private static YamlConfig config;
    private static YamlConfig lang;
    private static YamlConfig autoBlockConfig;
    private static YamlConfig autoSellConfig;
    private static YamlConfig backpackConfig;
    private static YamlConfig bombsConfig;
    private static YamlConfig boostersConfig;
    private static YamlConfig enchantsConfig;
    private static YamlConfig minesConfig;
    private static YamlConfig pickaxeConfig;
    private static YamlConfig treasuresConfig;
    private static YamlConfig collectionsConfig;
    private static YamlConfig tokensConfig;
    private static YamlConfig rankConfig;
    private static YamlConfig economyConfig;
    private static YamlConfig vouchersConfig;

    /**
     * Folders come first, then default files, then parsing, then the lang merge, which needs the
     * parsed lang field.
     */
    public static void load(VortexPrisonCore plugin) {
        //Check for directories
        if (!AUTOBLOCK_DIR.exists())
            AUTOBLOCK_DIR.mkdirs();
        // The boolean from mkdirs is not checked, so a folder that cannot be created is not
        // reported at this point.
        if (!AUTOSELL_DIR.exists())
            AUTOSELL_DIR.mkdirs();
        if (!BACKPACK_DIR.exists())
            BACKPACK_DIR.mkdirs();
        if (!BOMBS_DIR.exists())
            BOMBS_DIR.mkdirs();
        if (!BOOSTERS_DIR.exists())
            BOOSTERS_DIR.mkdirs();
        if (!ENCHANTS_DIR.exists())
            ENCHANTS_DIR.mkdirs();
        if (!MINES_DIR.exists())
            MINES_DIR.mkdirs();
        if (!PICKAXE_DIR.exists())
            PICKAXE_DIR.mkdirs();
        if (!TREASURES_DIR.exists())
            TREASURES_DIR.mkdirs();
        if (!COLLECTIONS_DIR.exists())
            COLLECTIONS_DIR.mkdirs();
        if (!TOKENS_DIR.exists())
            TOKENS_DIR.mkdirs();
        if (!RANK_DIR.exists())
            RANK_DIR.mkdirs();
        if (!ECONOMY_DIR.exists())
            ECONOMY_DIR.mkdirs();
        if (!VOUCHER_ITEMS_DIR.exists())
            VOUCHER_ITEMS_DIR.mkdirs();


        //Check for files
        if (!CONFIG_FILE.exists())
            plugin.saveResource("config.yml", false);
        // With replace set to false, saveResource only writes a file that is absent, so files an
        // admin has edited are left as they are.
        if (!LANG_FILE.exists())
            plugin.saveResource("lang.yml", false);
        if (!AUTOBLOCK_FILE.exists())
            plugin.saveResource("AutoBlock/config.yml", false);
        if (!AUTOSELL_FILE.exists())
            plugin.saveResource("AutoSell/config.yml", false);
        if (!BACKPACK_FILE.exists())
            plugin.saveResource("Backpacks/config.yml", false);
        if (!BOMBS_FILE.exists())
            plugin.saveResource("Bombs/config.yml", false);
        if (!BOOSTERS_FILE.exists())
            plugin.saveResource("Boosters/config.yml", false);
        if (!ENCHANTS_FILE.exists())
            plugin.saveResource("Enchants/config.yml", false);
        if (!MINES_FILE.exists())
            plugin.saveResource("Mines/config.yml", false);
        if (!PICKAXE_FILE.exists())
            plugin.saveResource("Pickaxe/config.yml", false);
        if (!TREASURES_FILE.exists())
            plugin.saveResource("Treasures/config.yml", false);
        if (!COLLECTIONS_FILE.exists())
            plugin.saveResource("Collections/config.yml", false);
        if (!TOKENS_FILE.exists())
            plugin.saveResource("Tokens/config.yml", false);
        if (!RANK_FILE.exists())
            plugin.saveResource("Rank/config.yml", false);
        if (!ECONOMY_FILE.exists())
            plugin.saveResource("Economy/config.yml", false);
        if (!VOUCHERS_ITEMS_FILE.exists())
            plugin.saveResource("Vouchers/config.yml", false);

        // Runs before the merge below so that getLang returns the file just read from disk rather
        // than null or stale data.
        reloadConfigs();

        // getResource reads the copy bundled in the jar. If it returns null, the InputStreamReader
        // constructor throws a NullPointerException, which the catch below logs.
        try (InputStreamReader reader = new InputStreamReader(plugin.getResource("lang.yml"))) {
            YamlConfig lang = getLang();
            FileConfiguration defaultLang = YamlConfiguration.loadConfiguration(reader);
            boolean updated = false;
            // getKeys(true) yields nested paths as well as sections. If the defaults hold
            // messages.prefix and the user file has no messages section, the whole messages
            // section is copied in at the key messages. The later key messages.prefix then already
            // exists and is skipped. Values the user already has are never overwritten.
            for (String key : defaultLang.getKeys(true)) {
                if (!lang.contains(key)) {
                    lang.set(key, defaultLang.get(key));
                    updated = true;
                }
            }
            // Saves only when at least one key was added, so an unchanged lang.yml is not
            // rewritten.
            if (updated) {
                lang.save();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            plugin.getLogger().severe("Failed to update lang.yml.");
        }
    }

    public static YamlConfig getConfig() {
        return config;
    }

    public static YamlConfig getLang() {
        return lang;
    }

    public static YamlConfig getAutoSellConfig() {
        return autoSellConfig;
    }

    public static YamlConfig getAutoBlockConfig() {
        return autoBlockConfig;
    }

    public static YamlConfig getBackpackConfig() {
        return backpackConfig;
    }

    public static YamlConfig getBombsConfig() {
        return bombsConfig;
    }

    public static YamlConfig getBoostersConfig() {
        return boostersConfig;
    }

    public static YamlConfig getEnchantsConfig() {
        return enchantsConfig;
    }

    public static YamlConfig getMinesConfig() {
        return minesConfig;
    }

    public static YamlConfig getPickaxeConfig() {
        return pickaxeConfig;
    }

    public static YamlConfig getTokensConfig() {
        return tokensConfig;
    }

    public static YamlConfig getTreasuresConfig() {
        return treasuresConfig;
    }

    public static YamlConfig getCollectionsConfig() {
        return collectionsConfig;
    }

    public static YamlConfig getRankConfig() { return rankConfig; }

    public static YamlConfig getEconomyConfig() {
        return economyConfig;
    }

    public static YamlConfig getVouchersConfig() {
        return vouchersConfig;
    }

    /**
     * Rereads every file from disk. Unlike load, it neither recreates missing files or folders nor
     * fills gaps in lang.yml.
     */
    public static void reloadConfigs() {
        config = YamlConfig.load(CONFIG_FILE);
        lang = YamlConfig.load(LANG_FILE);
        autoSellConfig = YamlConfig.load(AUTOSELL_FILE);
        autoBlockConfig = YamlConfig.load(AUTOBLOCK_FILE);
        backpackConfig = YamlConfig.load(BACKPACK_FILE);
        bombsConfig = YamlConfig.load(BOMBS_FILE);
        boostersConfig = YamlConfig.load(BOOSTERS_FILE);
        enchantsConfig = YamlConfig.load(ENCHANTS_FILE);
        minesConfig = YamlConfig.load(MINES_FILE);
        pickaxeConfig = YamlConfig.load(PICKAXE_FILE);
        treasuresConfig = YamlConfig.load(TREASURES_FILE);
        collectionsConfig = YamlConfig.load(COLLECTIONS_FILE);
        tokensConfig = YamlConfig.load(TOKENS_FILE);
        rankConfig = YamlConfig.load(RANK_FILE);
        economyConfig = YamlConfig.load(ECONOMY_FILE);
        vouchersConfig = YamlConfig.load(VOUCHERS_ITEMS_FILE);
    }

    /**
     * Reads Boosters.<id> from the boosters file and throws IllegalArgumentException when the
     * section, a usable type, or the Boss Bar section is missing.
     */
    public static BoosterEntry getBoosterEntry(String boosterId) {
        ConfigurationSection boosterSection = getBoostersConfig().getConfigurationSection("Boosters." + boosterId);
        if (boosterSection == null) {
            throw new IllegalArgumentException("Booster not found: " + boosterId);
        }

        BoosterType type;
        try {
            // A missing Type falls back to UNKNOWN, which fails the check below. A name that is
            // not an enum constant makes valueOf throw, and that error is rewrapped with the
            // booster id. valueOf matches names case-sensitively.
            type = BoosterType.valueOf(boosterSection.getString("Type", "UNKNOWN"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Booster type is invalid for: " + boosterId, e);
        }
        if (type == BoosterType.UNKNOWN) {
            throw new IllegalArgumentException("Booster type not found for: " + boosterId);
        }

        // The Boss Bar section is required even when its Enabled flag would be false.
        ConfigurationSection bossBarSection = boosterSection.getConfigurationSection("Boss Bar");
        if (bossBarSection == null) {
            throw new IllegalArgumentException("Boss bar section not found for: " + boosterId);
        }

        // Multiplier defaults to 1.0. A missing Data section gives an immutable empty map, and
        // getValues(false) keeps only that section's direct children.
        return new BoosterEntry(
                boosterId,
                boosterSection.getDouble("Multiplier", 1.0),
                type,
                boosterSection.getConfigurationSection("Data") == null ? Map.of() : boosterSection.getConfigurationSection("Data").getValues(false),
                new BoosterEntry.BossBarData(
                        bossBarSection.getBoolean("Enabled"),
                        bossBarSection.getString("Format"),
                        bossBarSection.getString("Bar Color"),
                        bossBarSection.getString("Bar Style")
                )
        );
    }

    /**
     * Uses the collection id as the material name, fills the name's level placeholder, and fills
     * the lore's progress bar and percentage placeholders. It then appends the reward lore of the
     * next level.
     */
    public static ItemStack getCollectionDisplayItem(CollectionData collection) {
        ItemStack item = parseItemStack(collection.getId());
        AdventureUtils.formatItemName(item, AdventureUtils.formatComponent(getCollectionsConfig().getString("Collections." + collection.getId() + ".Name"),
                new MiniMessagePlaceholder("level", String.valueOf(collection.getLevel()))));
        AdventureUtils.formatItemLore(item, AdventureUtils.formatComponent(getCollectionsConfig().getStringList("Collections." + collection.getId() + ".Lore"),
                new MiniMessagePlaceholder("progress_bar", getProgressBar(collection.getCollected(), collection.getRequiredAmount())),
                new MiniMessagePlaceholder("progress_percentage", getPercentage(collection.getCollected(), collection.getRequiredAmount()))));
        AdventureUtils.appendItemLore(item, AdventureUtils.formatComponent(getCollectionUnlockList(collection)));

        return item;
    }

    /**
     * Filled segments equal the truncated percentage divided by 10. For 37 of 100, percent is 37,
     * giving 3 green and 7 gray blocks, while 9 of 100 gives no green at all. Progress over the
     * total fills all ten. With a total of 0, a nonzero progress divides to Infinity, which casts
     * to Integer.MAX_VALUE and fills all ten; 0 of 0 gives NaN, which casts to 0 and fills none.
     */
    private static String getProgressBar(long progress, long total) {
        StringBuilder sb = new StringBuilder();
        int percent = (int) ((double) progress / total * 100);
        for (int i = 0; i < 10; i++) {
            if (i < percent / 10) {
                sb.append("§a█");
            } else {
                sb.append("§7█");
            }
        }
        return sb.toString();
    }

    /**
     * Truncates like getProgressBar, so 99.9 percent shows as 99, and the same casts apply when
     * total is 0.
     */
    private static String getPercentage(long progress, long total) {
        return String.valueOf((int) ((double) progress / total * 100));
    }

    /**
     * Looks up the level after the current one. When there is none, the empty list leaves the lore
     * unchanged, so a collection at its top level shows no rewards.
     */
    private static List<String> getCollectionUnlockList(CollectionData collection) {
        CollectionLevelEntry next = VortexPrisonCoreApi.getCollectionsManager().getCollection(collection.getId()).getLevel(collection.getLevel() + 1);
        return next == null ? List.of() : next.getRewardsLore();
    }

    /**
     * Material.valueOf needs the exact enum constant name, such as STONE, and throws
     * IllegalArgumentException for anything else, including lowercase names. Ids with the prefix
     * checked below are rejected before that lookup.
     */
    public static ItemStack parseItemStack(String s) {
        if (s.startsWith("nexo:")) {
            throw new IllegalArgumentException("Nexo items are not supported yet");
        }
        return new ItemStack(Material.valueOf(s));
    }

    /**
     * Reloads only the bombs file, so the other config fields keep their current objects.
     */
    public static void reloadBombsConfig() {
        bombsConfig = YamlConfig.load(BOMBS_FILE);
    }

    /**
     * Writes the in-memory mines data back to its file. Any exception, including the
     * NullPointerException raised when load has not yet run, is printed and not rethrown, so
     * callers cannot tell that the save failed.
     */
    public static void saveMinesConfig() {
        try {
            minesConfig.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
