/*
 * Moves player data between in-game objects and storage: player profiles, collections, pickaxes,
 * unlocked and pending enchants go through injected repositories, and per-player balances go
 * through hand-written SQL on the prefixed economy table. Reads and most simple updates run on the
 * caller's thread. Collection, pickaxe, block-count, unlocked-enchant and single-balance writes
 * are queued on one shared single-worker pool, so they run one at a time in submission order; the
 * worker stops after 60 idle seconds, and later tasks are queued on the unbounded queue. Auto-sell
 * item sets are stored as GZIP-framed bytes, and enchant lists as "name:level;" strings.
 */
package net.zenvanor.vortexprisoncore.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.collections.CollectionData;
import net.zenvanor.vortexprisoncore.api.collections.CollectionsManager;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantManager;
import net.zenvanor.vortexprisoncore.api.enchants.UnlockedEnchantData;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeTier;
import net.zenvanor.vortexprisoncore.api.util.Pair;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.modules.pickaxe.PlayerPickaxeDataImpl;
import net.zenvanor.vortexprisoncore.repository.CollectionDataRepository;
import net.zenvanor.vortexprisoncore.repository.PendingEnchantRepository;
import net.zenvanor.vortexprisoncore.repository.PlayerDataRepository;
import net.zenvanor.vortexprisoncore.repository.PlayerPickaxeRepository;
import net.zenvanor.vortexprisoncore.repository.data.CollectionDataEntity;
import net.zenvanor.vortexprisoncore.repository.data.PendingEnchantEntity;
import net.zenvanor.vortexprisoncore.repository.data.PlayerDataEntity;
import net.zenvanor.vortexprisoncore.repository.data.PlayerPickaxeEntity;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

@Component
public class DataHelper {

    @Inject
    private static CollectionsManager collectionsManager;
    @Inject
    private static VortexPrisonCore plugin;
    @Inject
    private static PlayerDataRepository playerDataRepository;
    @Inject
    private static CollectionDataRepository collectionDataRepository;
    @Inject
    private static PlayerPickaxeRepository playerPickaxeRepository;
    @Inject
    private static PendingEnchantRepository pendingEnchantRepository;
    @Inject
    private static Database database;

    // One worker, so the saves of a player run in the order they were made
    private static final ExecutorService asyncPool = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Looks the row up by the UUID's string form and returns null when there is none, so callers
     * must check before use; auto-sell bytes are decoded with deserializeItems.
     */
    public static PlayerDataImpl getPlayerData(UUID uuid) {
        PlayerDataEntity entity = playerDataRepository.findById(uuid.toString());
        if (entity == null) return null;
        return new PlayerDataImpl(
                entity.getUuidAsUUID(),
                entity.getName(),
                entity.getRank(),
                entity.getAutoBlock(),
                entity.getAutoSell(),
                deserializeItems(entity.getAutoSellItems())
        );
    }

    /**
     * Returns the stored name, or null when the UUID has no row; no lookup of online players is
     * made.
     */
    public static String getPlayerName(UUID uuid) {
        PlayerDataEntity entity = playerDataRepository.findById(uuid.toString());
        return entity != null ? entity.getName() : null;
    }

    /**
     * Reverse of getPlayerName: looks up by stored name and returns null when no row matches.
     */
    public static UUID getPlayerUUID(String name) {
        PlayerDataEntity entity = playerDataRepository.findByName(name);
        return entity != null ? entity.getUuidAsUUID() : null;
    }

    /**
     * Same mapping as the UUID overload but keyed by name, so it finds a player only under the
     * name last saved through createPlayerData, updatePlayerName or savePlayerData.
     */
    public static PlayerDataImpl getPlayerData(String playerName) {
        PlayerDataEntity entity = playerDataRepository.findByName(playerName);
        if (entity == null) return null;
        return new PlayerDataImpl(
                entity.getUuidAsUUID(),
                entity.getName(),
                entity.getRank(),
                entity.getAutoBlock(),
                entity.getAutoSell(),
                deserializeItems(entity.getAutoSellItems())
        );
    }

    public static PlayerDataImpl createPlayerData(Player player) {
        return createPlayerData(player.getUniqueId(), player.getName());
    }

    /**
     * Returns the stored profile unchanged when one exists, even if playerName differs from the
     * stored name; otherwise it inserts a fresh row synchronously.
     */
    public static PlayerDataImpl createPlayerData(UUID uuid, String playerName) {
        PlayerDataEntity existing = playerDataRepository.findById(uuid.toString());
        if (existing != null) {
            return new PlayerDataImpl(
                    existing.getUuidAsUUID(),
                    existing.getName(),
                    existing.getRank(),
                    existing.getAutoBlock(),
                    existing.getAutoSell(),
                    deserializeItems(existing.getAutoSellItems())
            );
        }
        // New rows start at rank 'A' with both toggles off; the single 0 byte is the same
        // empty-set marker serializeItems writes, so deserializeItems reads it back as an empty
        // set.
        PlayerDataEntity entity = new PlayerDataEntity();
        entity.setUuidFromUUID(uuid);
        entity.setName(playerName);
        entity.setRank('A');
        entity.setAutoSell(false);
        entity.setAutoBlock(false);
        entity.setAutoSellItems(new byte[]{0});
        playerDataRepository.save(entity);
        return new PlayerDataImpl(uuid, playerName, 'A', false, false, new HashSet<>());
    }

    /**
     * Returns the one-byte marker {0} for a null or empty set; otherwise it returns GZIP output,
     * whose first byte is the GZIP magic 0x1f and never 0, so deserializeItems can tell the two
     * apart by the first byte.
     */
    public static byte[] serializeItems(Set<ItemStack> items) {
        if (items == null || items.isEmpty()) {
            return new byte[]{0};
        }

        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {

            // Each item is framed as 0, a big-endian int length from ByteBuffer, then its bytes;
            // an item of 300 bytes becomes 00 | 00 00 01 2C | 300 bytes.
            for (ItemStack item : items) {
                byte[] itemBytes = item.serializeAsBytes();
                try {
                    // 0, then the length in four bytes, as one byte holds at most 255
                    gzipOutputStream.write(0);
                    gzipOutputStream.write(ByteBuffer.allocate(4).putInt(itemBytes.length).array());
                    gzipOutputStream.write(itemBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // finish() writes the GZIP trailer before toByteArray() is read; the
            // try-with-resources close only runs after the return value has been taken, so without
            // this call the returned bytes would be incomplete.
            gzipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            throw new RuntimeException("Error while serializing item stacks with GZIP.", e);
        }
    }

    /**
     * Inverse of serializeItems; a null array, an empty array or a leading 0 marker gives a new
     * empty set without opening a GZIP stream.
     */
    public static Set<ItemStack> deserializeItems(byte[] data) {
        if (data == null || data.length == 0 || data[0] == 0) {
            return new HashSet<>();
        }

        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
             GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream)) {

            Set<ItemStack> items = new HashSet<>();
            while (gzipInputStream.available() > 0) {
                int length = gzipInputStream.read();
                // available() may still report data once the stream is exhausted
                if (length < 0) {
                    break;
                }
                // 0 comes before a four-byte length; any other first byte is the length itself (as saved before)
                if (length == 0) {
                    // readNBytes(4) reads the big-endian int written by serializeItems, so 00 00
                    // 01 2C gives 300.
                    length = ByteBuffer.wrap(gzipInputStream.readNBytes(4)).getInt();
                }
                byte[] itemBytes = new byte[length];
                // Reads exactly the framed length, leaving the stream at the start of the next
                // frame.
                gzipInputStream.readNBytes(itemBytes, 0, length);

                // Items go into a HashSet, so entries that are equal under ItemStack.equals
                // collapse into one.
                items.add(ItemStack.deserializeBytes(itemBytes));
            }
            return items;

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new HashSet<>();
    }

    /**
     * Upsert of one collection row keyed by player and collection id, run on the shared worker;
     * the getters are read when the task runs, not when it is queued.
     */
    public static void saveCollectionAsync(UUID player, CollectionData collection) {
        asyncPool.execute(() -> {
            CollectionDataEntity entity = collectionDataRepository.findByUuidAndCollection(player.toString(), collection.getId());
            if (entity == null) {
                entity = new CollectionDataEntity();
                entity.setUuid(player.toString());
                entity.setCollection(collection.getId());
            }
            entity.setLevel(collection.getLevel());
            entity.setCollected((int) collection.getCollected());
            collectionDataRepository.save(entity);
        });
    }

    /**
     * Writes a whole collection set inside one queued task, so no other queued save can run
     * between the reset step and the rewrite step.
     */
    public static void saveCollectionsAsync(UUID player, Set<CollectionData> collections) {
        asyncPool.execute(() -> {
            String uuidStr = player.toString();
            Iterable<CollectionDataEntity> existing = collectionDataRepository.findAllByUuid(uuidStr);
            // Zeroes every stored row first, so a collection missing from the given set ends at
            // level 0 with 0 collected instead of keeping its old values.
            for (CollectionDataEntity entity : existing) {
                entity.setLevel(0);
                entity.setCollected(0);
                collectionDataRepository.save(entity);
            }
            for (CollectionData collection : collections) {
                // Rows zeroed above are found again here and overwritten; ids with no row yet get
                // a new entity.
                CollectionDataEntity entity = collectionDataRepository.findByUuidAndCollection(uuidStr, collection.getId());
                if (entity == null) {
                    entity = new CollectionDataEntity();
                    entity.setUuid(uuidStr);
                    entity.setCollection(collection.getId());
                }
                entity.setLevel(collection.getLevel());
                entity.setCollected((int) collection.getCollected());
                collectionDataRepository.save(entity);
            }
        });
    }

    /**
     * Builds the player's collections from stored rows, falling back to or filling in from the
     * manager's defaults, and queues a save when it had to add anything.
     */
    public static Set<CollectionData> loadCollections(UUID player) {
        String uuidStr = player.toString();
        Iterable<CollectionDataEntity> entities = collectionDataRepository.findAllByUuid(uuidStr);
        Set<CollectionData> collections = new HashSet<>();
        Set<CollectionData> defaultCollections = collectionsManager.defaultCollections();

        for (CollectionDataEntity entity : entities) {
            collections.add(new CollectionData(entity.getCollection(), entity.getLevel(), entity.getCollected()));
        }
        // A player with no rows gets the defaults saved asynchronously, and the set from
        // defaultCollections() is returned directly.
        if (collections.isEmpty()) {
            saveCollectionsAsync(player, defaultCollections);
            return defaultCollections;
        }
        boolean changed = false;
        // Missing defaults are only looked for when the counts differ: with 3 stored and 4
        // defaults, the one default whose id is absent is added and changed becomes true; with
        // equal counts nothing is compared.
        if (defaultCollections.size() != collections.size()) {
            for (CollectionData defaultCollection : defaultCollections) {
                if (collections.stream().noneMatch(c -> c.getId().equals(defaultCollection.getId()))) {
                    collections.add(defaultCollection);
                    changed = true;
                }
            }
        }

        // The merged set is saved only when a default was added, so a plain load writes nothing.
        if (changed) {
            saveCollectionsAsync(player, collections);
        }

        return collections;
    }

    /**
     * Rebuilds the pickaxe item from the stored tier, enchant string and block count; a player
     * with no row gets the manager's default pickaxe with a warning and none of the naming or
     * tagging below.
     */
    public static ItemStack getPlayerPickaxe(Player player) {
        PlayerPickaxeEntity entity = playerPickaxeRepository.findById(player.getUniqueId().toString());

        if (entity == null) {
            plugin.getLogger().warning("Tried to load a pickaxe for player " + player.getName() + " but none was found. Returning default pickaxe.");
            return VortexPrisonCoreApi.getPickaxeManager().getDefaultPickaxe(player);
        }

        int pickaxeTier = entity.getPickaxeTier();
        String enchants = entity.getEnchants();

        PickaxeTier tier = VortexPrisonCoreApi.getPickaxeManager().getPickaxeTier(pickaxeTier);
        EnchantManager enchantManager = VortexPrisonCoreApi.getEnchantManager();
        ItemStack pickaxe = tier.getPickaxe();
        // Custom enchants come from enchantManager's parse of the stored string; the loop below
        // reads the same string again for the three vanilla enchants.
        enchantManager.addEnchantsToItem(pickaxe, enchantManager.parseEnchants(enchants));

        if (enchants != null && !enchants.isEmpty()) {
            // The string is "name:level;" pairs, so "efficiency:5;fortune:3;" gives efficiency 5
            // and fortune 3; names are matched ignoring case, and any other name is left to the
            // enchant manager.
            for (String enchant: enchants.split(";")) {
                String[] split = enchant.split(":");
                String enchantName = split[0];
                int level = Integer.parseInt(split[1]);

                if (split.length == 2) {
                    if (enchantName.equalsIgnoreCase("efficiency")) {
                        // addUnsafeEnchantment is used so levels above the vanilla maximum are
                        // kept.
                        pickaxe.addUnsafeEnchantment(Enchantment.EFFICIENCY, level);
                    } else if (enchantName.equalsIgnoreCase("fortune")) {
                        pickaxe.addUnsafeEnchantment(Enchantment.FORTUNE, level);
                    } else if (enchantName.equalsIgnoreCase("unbreaking")) {
                        pickaxe.addUnsafeEnchantment(Enchantment.UNBREAKING, level);
                    }
                }
            }
        }

        long blocksBroken = entity.getBlocksBroken();

        ConfigurationSection pickaxeConfig = Config.getPickaxeConfig();

        // The configured name is formatted with <player> and <blocks-mined> placeholders filled
        // from the player and the stored count.
        String pickaxeName = pickaxeConfig.getString("Pickaxe.Name");
        AdventureUtils.formatItemName(pickaxe, AdventureUtils.formatComponent(pickaxeName,
            new MiniMessagePlaceholder("player", player.getName()),
            new MiniMessagePlaceholder("blocks-mined", blocksBroken)));

        // getItemMeta returns a copy, so the unbreakable flag and the owner, tier and mined-blocks
        // tags only take effect through setItemMeta below.
        ItemMeta meta = pickaxe.getItemMeta();
        meta.setUnbreakable(true);
        meta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING, player.getUniqueId().toString());
        meta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_TIER_KEY, PersistentDataType.INTEGER, pickaxeTier);
        meta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_MINED_BLOCKS_KEY, PersistentDataType.LONG, blocksBroken);
        pickaxe.setItemMeta(meta);
        // Called after setItemMeta so the flag is added to the meta just stored instead of being
        // overwritten by it.
        pickaxe.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        return pickaxe;
    }

    /**
     * Queued upsert of tier, enchant string and block count; the pickaxe data object is read when
     * the task runs on the worker, so changes made to it before then are what get saved.
     */
    public static void updatePlayerPickaxe(Player player, PlayerPickaxeDataImpl playerPickaxe) {
        asyncPool.execute(() -> {
            PlayerPickaxeEntity entity = playerPickaxeRepository.findById(player.getUniqueId().toString());
            if (entity == null) {
                entity = new PlayerPickaxeEntity();
                entity.setUuid(player.getUniqueId().toString());
            }
            entity.setPickaxeTier(playerPickaxe.getTier());
            entity.setEnchants(playerPickaxe.getEnchantsString());
            entity.setBlocksBroken(playerPickaxe.getBlockBreaks());
            playerPickaxeRepository.save(entity);
        });
    }

    /**
     * With no row or an empty unlocked string, a new empty UnlockedEnchantData is returned instead
     * of parsing.
     */
    public static UnlockedEnchantData getUnlockedEnchants(@NotNull UUID uniqueId) {
        PlayerPickaxeEntity entity = playerPickaxeRepository.findById(uniqueId.toString());
        if (entity == null || entity.getEnchantsUnlocked() == null || entity.getEnchantsUnlocked().isEmpty()) {
            return new UnlockedEnchantData();
        }
        return UnlockedEnchantData.deserialize(entity.getEnchantsUnlocked());
    }

    /**
     * Queued upsert that writes only the unlocked column; on a newly created row, tier, enchants
     * and block count are left unset.
     */
    public static void saveUnlockedEnchantsAsync(@NotNull UUID uniqueId, UnlockedEnchantData unlockedEnchants) {
        asyncPool.execute(() -> {
            PlayerPickaxeEntity entity = playerPickaxeRepository.findById(uniqueId.toString());
            if (entity == null) {
                entity = new PlayerPickaxeEntity();
                entity.setUuid(uniqueId.toString());
            }
            entity.setEnchantsUnlocked(unlockedEnchants.serialize());
            playerPickaxeRepository.save(entity);
        });
    }

    /**
     * Synchronous; does nothing when the UUID has no profile row.
     */
    public static void updatePlayerName(UUID uuid, String newName) {
        PlayerDataEntity entity = playerDataRepository.findById(uuid.toString());
        if (entity != null) {
            entity.setName(newName);
            playerDataRepository.save(entity);
        }
    }

    /**
     * Appends one "enchant:level;" pair to the player's pending string synchronously; with
     * "speed:2;" stored, storeEnchant(id, "haste", 3) leaves "speed:2;haste:3;". Duplicate pairs
     * are appended again, not merged.
     */
    public static void storeEnchant(@NotNull UUID playerUUID, String enchant, int level) {
        PendingEnchantEntity entity = pendingEnchantRepository.findById(playerUUID.toString());
        StringBuilder current = new StringBuilder();
        if (entity != null && entity.getData() != null) {
            current.append(entity.getData());
        }
        current.append(enchant).append(":").append(level).append(";");
        if (entity == null) {
            entity = new PendingEnchantEntity();
            entity.setUuid(playerUUID.toString());
        }
        entity.setData(current.toString());
        pendingEnchantRepository.save(entity);
    }

    /**
     * Removes the given pair text from the pending string; a trailing ";" is added when missing,
     * so "speed:2" removes "speed:2;" and turns "speed:2;haste:3;" into "haste:3;".
     */
    public static void unStoreEnchant(@NotNull UUID playerUUID, String enchantPairs) {
        PendingEnchantEntity entity = pendingEnchantRepository.findById(playerUUID.toString());
        StringBuilder current = new StringBuilder();
        if (entity != null && entity.getData() != null) {
            current.append(entity.getData());
        }
        String toReplace = enchantPairs.endsWith(";") ? enchantPairs : enchantPairs + ";";
        // String.replace removes every occurrence, so a pair stored twice is removed in full.
        StringBuilder updated = new StringBuilder(current.toString().replace(toReplace, ""));
        // A result that is empty or only semicolons deletes the row instead of saving a blank
        // string.
        if (updated.toString().isEmpty() || updated.toString().replaceAll(";", "").isEmpty()) {
            if (entity != null) pendingEnchantRepository.deleteById(playerUUID.toString());
        } else {
            entity.setData(updated.toString());
            pendingEnchantRepository.save(entity);
        }
    }

    /**
     * Returns "" instead of null when nothing is pending, so callers can split the result
     * directly.
     */
    public static String getStoredEnchants(@NotNull UUID playerUUID) {
        PendingEnchantEntity entity = pendingEnchantRepository.findById(playerUUID.toString());
        return entity != null && entity.getData() != null ? entity.getData() : "";
    }

    /**
     * Saves a default pickaxe's data for the player through the asynchronous updatePlayerPickaxe,
     * so the stored row changes only once the queued task runs.
     */
    public static void resetPickaxe(Player target) {
        ItemStack defaultPickaxe = VortexPrisonCoreApi.getPickaxeManager().getDefaultPickaxe(target);
        PlayerPickaxeDataImpl playerPickaxe = new PlayerPickaxeDataImpl(target, defaultPickaxe);
        updatePlayerPickaxe(target, playerPickaxe);
    }

    /**
     * Returns up to limit pairs of uuid string and balance for one economy column, highest first.
     */
    public static LinkedList<Pair<String, Long>> getEconomyTopList(String economy, int limit) {
        return database.connect(connection -> {
            // The economy name is used as a column identifier, so it is backtick-quoted with
            // embedded backticks doubled; only the limit is bound as a parameter.
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT uuid, `" + economy.replace("`", "``") + "` FROM " + Database.getTablePrefix() + "economy ORDER BY `" + economy.replace("`", "``") + "` DESC LIMIT ?");
            preparedStatement.setInt(1, limit);
            ResultSet resultSet = preparedStatement.executeQuery();
            LinkedList<Pair<String, Long>> toplist = new LinkedList<>();
            if (resultSet != null) {
                while (resultSet.next()) {
                    toplist.add(new Pair<>(resultSet.getString(1), resultSet.getLong(2)));
                }
            }
            return toplist;
        });
    }

    /**
     * Adds a DECIMAL column to the economy table for each economy name not already present, using
     * the map value as its default; existing columns are left as they are.
     */
    public static void prepareEconomy(Map<String, BigDecimal> economies) {
        database.connect(connection -> {
            // Collects the table's current column names from information_schema so only missing
            // economies are altered.
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_NAME = ?");
            preparedStatement.setString(1, Database.getTablePrefix() + "economy");
            ResultSet resultSet = preparedStatement.executeQuery();
            Set<String> columns = new HashSet<>();
            while (resultSet.next())
                columns.add(resultSet.getString("COLUMN_NAME"));

            for (Map.Entry<String, BigDecimal> entry : economies.entrySet()) {
                String columnName = entry.getKey();
                if (!columns.contains(columnName)) {
                    PreparedStatement addStatement = connection.prepareStatement("ALTER TABLE " + Database.getTablePrefix() + "economy ADD COLUMN `" + columnName.replace("`", "``") + "` DECIMAL NOT NULL DEFAULT ?");
                    addStatement.setBigDecimal(1, entry.getValue());
                    addStatement.executeUpdate();
                }
            }
        });
    }

    /**
     * Drops an economy's column, returning early when information_schema reports no such column on
     * the table.
     */
    public static void removeEconomyType(String economy) {
        database.connect(connection -> {
            PreparedStatement existStatement = connection.prepareStatement("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?");
            existStatement.setString(1, Database.getTablePrefix() + "economy");
            existStatement.setString(2, economy);
            ResultSet resultSet = existStatement.executeQuery();
            if (resultSet.next() && resultSet.getInt(1) == 0) return;
            PreparedStatement preparedStatement = connection.prepareStatement("ALTER TABLE " + Database.getTablePrefix() + "economy DROP COLUMN `" + economy.replace("`", "``") + "`");
            preparedStatement.executeUpdate();
        });
    }

    /**
     * Reads the player's row into a map of column name to balance, empty when there is no row.
     */
    public static Map<String, BigDecimal> getPlayerEconomy(UUID playerUUID) {
        return database.connect(connection -> {
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + Database.getTablePrefix() + "economy WHERE uuid = ?");
            preparedStatement.setString(1, playerUUID.toString());
            ResultSet resultSet = preparedStatement.executeQuery();
            Map<String, BigDecimal> economy = new ConcurrentHashMap<>();
            if (resultSet != null) {
                while (resultSet.next()) {
                    // Starts at column 2 to skip the first column, read as the uuid key; values
                    // are stored in a ConcurrentHashMap, which rejects nulls, and prepareEconomy
                    // creates its columns NOT NULL.
                    for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++) {
                        economy.put(resultSet.getMetaData().getColumnName(i), resultSet.getBigDecimal(i));
                    }
                }
            }
            return economy;
        });
    }

    /**
     * Queued single-column UPDATE; when the player has no economy row it changes nothing, unlike
     * the map overload, which inserts.
     */
    public static void updatePlayerEconomy(UUID playerUUID, String economy, BigDecimal value) {
        asyncPool.execute(() -> {
            database.connect(connection -> {
                PreparedStatement preparedStatement = connection.prepareStatement("UPDATE " + Database.getTablePrefix() + "economy SET `" + economy.replace("`", "``") + "` = ? WHERE uuid = ?");
                preparedStatement.setBigDecimal(1, value);
                preparedStatement.setString(2, playerUUID.toString());
                preparedStatement.executeUpdate();
            });
        });
    }

    /**
     * Synchronous upsert of several balances in one INSERT ... ON DUPLICATE KEY UPDATE statement.
     */
    public static void updatePlayerEconomy(UUID playerUUID, Map<String, BigDecimal> economies) {
        database.connect(connection -> {
            StringBuilder query = new StringBuilder("INSERT INTO " + Database.getTablePrefix() + "economy (uuid, ");
            StringBuilder valuePlaceholders = new StringBuilder("VALUES (?, ");
            StringBuilder updatePlaceholders = new StringBuilder("ON DUPLICATE KEY UPDATE ");
            // For {coins, gems} this builds "(uuid, `coins`, `gems`) VALUES (?, ?, ?) ON DUPLICATE
            // KEY UPDATE `coins` = VALUES(`coins`), `gems` = VALUES(`gems`)".
            for (Map.Entry<String, BigDecimal> entry : economies.entrySet()) {
                String columnName = entry.getKey().replace("`", "``");
                query.append("`").append(columnName).append("`, ");
                valuePlaceholders.append("?, ");
                updatePlaceholders.append("`").append(columnName).append("` = VALUES(`").append(columnName).append("`), ");
            }

            // Each builder ends with ", " after its last entry, so two characters are cut from
            // each before they are joined.
            query.delete(query.length() - 2, query.length());
            valuePlaceholders.delete(valuePlaceholders.length() - 2, valuePlaceholders.length());
            updatePlaceholders.delete(updatePlaceholders.length() - 2, updatePlaceholders.length());
            query.append(") ").append(valuePlaceholders).append(") ").append(updatePlaceholders);

            PreparedStatement preparedStatement = connection.prepareStatement(query.toString());
            int i = 1;
            preparedStatement.setString(i++, playerUUID.toString());
            // Binding relies on a second pass over the same unmodified map yielding entries in the
            // same order as the pass that built the column list.
            for (Map.Entry<String, BigDecimal> entry : economies.entrySet()) {
                preparedStatement.setBigDecimal(i++, entry.getValue());
            }
            preparedStatement.executeUpdate();
        });
    }

    /**
     * Synchronous insert of a tier 1 row with empty enchant strings and zero blocks; an existing
     * row is left untouched.
     */
    public static void createPickaxeDataIfNotExists(Player player) {
        PlayerPickaxeEntity entity = playerPickaxeRepository.findById(player.getUniqueId().toString());
        if (entity == null) {
            entity = new PlayerPickaxeEntity();
            entity.setUuid(player.getUniqueId().toString());
            entity.setPickaxeTier(1);
            entity.setEnchants("");
            entity.setEnchantsUnlocked("");
            entity.setBlocksBroken(0L);
            playerPickaxeRepository.save(entity);
        }
    }

    /**
     * Queued update of the block count only; when the player has no pickaxe row nothing is
     * created.
     */
    public static void updateBrokenBlocks(Player player, PlayerPickaxeDataImpl playerPickaxeData) {
        asyncPool.execute(() -> {
            PlayerPickaxeEntity entity = playerPickaxeRepository.findById(player.getUniqueId().toString());
            if (entity != null) {
                entity.setBlocksBroken(playerPickaxeData.getBlockBreaks());
                playerPickaxeRepository.save(entity);
            }
        });
    }

    /**
     * Synchronous; does nothing when the UUID has no profile row.
     */
    public static void updatePlayerRank(UUID uuid, char rank) {
        PlayerDataEntity entity = playerDataRepository.findById(uuid.toString());
        if (entity != null) {
            entity.setRank(rank);
            playerDataRepository.save(entity);
        }
    }

    /**
     * Synchronous upsert of the full profile; the argument is cast to PlayerDataImpl, so other
     * PlayerData implementations throw ClassCastException.
     */
    public static void savePlayerData(PlayerData playerData) {
        PlayerDataImpl data = (PlayerDataImpl) playerData;
        PlayerDataEntity entity = playerDataRepository.findById(data.getUniqueId().toString());
        if (entity == null) {
            entity = new PlayerDataEntity();
            entity.setUuidFromUUID(data.getUniqueId());
        }
        entity.setName(data.getName());
        entity.setRank(data.getRank());
        entity.setAutoBlock(data.isAutoBlockEnabled());
        entity.setAutoSell(data.isAutoSellEnabled());
        // Auto-sell items are re-encoded by serializeItems, so an empty set is stored as the {0}
        // marker.
        entity.setAutoSellItems(serializeItems(data.getAutoSellItems()));
        playerDataRepository.save(entity);
    }
}
