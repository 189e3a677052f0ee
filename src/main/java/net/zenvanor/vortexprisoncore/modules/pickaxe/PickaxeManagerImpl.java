/*
 * Tracks each online player's pickaxe and builds pickaxe items from the pickaxe YAML config. The
 * constructor loads tier and throwaway definitions into maps once. Tier lookups and throwaway item
 * building then read only those maps, while getDefaultPickaxe rereads the config on each call. An
 * item counts as a pickaxe when it holds PICKAXE_OWNER_KEY, whose value is the owner's UUID
 * string. Per-player data is cached on join, found by scanning the hands and then the inventory,
 * and is removed from the cache and written through DataHelper on disconnect.
 */
package net.zenvanor.vortexprisoncore.modules.pickaxe;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.enchants.Enchant;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeManager;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeTier;
import net.zenvanor.vortexprisoncore.api.pickaxe.PlayerPickaxeData;
import net.zenvanor.vortexprisoncore.api.pickaxe.throwaway.ThrowawayPickaxe;
import net.zenvanor.vortexprisoncore.api.pickaxe.throwaway.ThrowawayPickaxeData;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.pickaxe.throwaway.ThrowawayPickaxeImpl;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterJoinHook
@RegisterDisconnectHook
@Component(registerSubclasses = PickaxeManager.class)
public class PickaxeManagerImpl implements PickaxeManager, JoinHook, DisconnectHook {

    /**
     * Per-player pickaxe cache keyed by UUID. Either getPlayerPickaxe overload fills it, and
     * onDisconnect empties the entry. Both overloads store PlayerPickaxeDataImpl, which the cast
     * in onDisconnect relies on.
     */
    private Map<UUID, PlayerPickaxeData> playerPickaxes = new ConcurrentHashMap<>();
    /**
     * Tier number to tier. The keys come from the config section keys parsed as integers.
     */
    private Map<Integer, PickaxeTier> pickaxeTiers = new ConcurrentHashMap<>();
    /**
     * Keyed by the section key under Throwaway, and that key is also stored as the data id.
     */
    private Map<String, ThrowawayPickaxeData> throwawayPickaxes = new ConcurrentHashMap<>();

    public PickaxeManagerImpl() {
        YamlConfig config = Config.getPickaxeConfig();
        // A non-numeric tier key makes Integer.parseInt throw, which aborts construction. Keys "1"
        // and "01" both parse to 1, so the later one overwrites the earlier.
        for (String key : config.getConfigurationSection("Tiers").getKeys(false)) {
            PickaxeTier pickaxeTier = new PickaxeTier(
                    Integer.parseInt(key),
                    config.getString("Tiers." + key + ".Material"),
                    config.getString("Tiers." + key + ".Friendly Name"),
                    config.getInt("Tiers." + key + ".Token"),
                    config.getInt("Tiers." + key + ".Money")
            );
            pickaxeTiers.put(pickaxeTier.getTier(), pickaxeTier);
        }

        //Setup throwaway pickaxes
        ConfigurationSection throwawaySection = config.getConfigurationSection("Throwaway");
        // The Throwaway section is optional; without it no throwaway pickaxes exist.
        if (throwawaySection != null) {
            for (String key : throwawaySection.getKeys(false)) {
                ConfigurationSection throwawayConfig = throwawaySection.getConfigurationSection(key);
                // Entries under Throwaway that are plain values rather than sections are skipped.
                if (throwawayConfig == null) continue;

                String name = throwawayConfig.getString("Name");
                String material = throwawayConfig.getString("Material");
                int maxDurability = throwawayConfig.getInt("Durability");
                List<String> lore = throwawayConfig.getStringList("Lore");
                List<String> enchants = throwawayConfig.getStringList("Enchants");

                throwawayPickaxes.put(key, new ThrowawayPickaxeData(key, name, material, maxDurability, lore, enchants));
            }
        }

    }


    /**
     * Search order is the cache, the main hand, the off hand, then every inventory slot by index.
     * The first item whose owner string equals this player's UUID is cached and returned. A cache
     * hit is returned without checking that the item is still held.
     */
    @Override
    @Nullable
    public PlayerPickaxeData getPlayerPickaxe(Player player) {

        //return cached pickaxe if exists
        PlayerPickaxeData playerPickaxeData = playerPickaxes.get(player.getUniqueId());
        if (playerPickaxeData != null)
            return playerPickaxeData;

        //First check main and off hand for pickaxe
        ItemStack mainHandItem = player.getInventory().getItemInMainHand();
        // The AIR test comes before getItemMeta, because Bukkit returns null meta for air.
        if (mainHandItem.getType() != Material.AIR && mainHandItem.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
            String owner = mainHandItem.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
            // A pickaxe owned by another player is ignored, and the search moves on.
            if (owner != null && owner.equals(player.getUniqueId().toString())) {
                PlayerPickaxeDataImpl playerPickaxe = new PlayerPickaxeDataImpl(player, mainHandItem);
                playerPickaxes.put(player.getUniqueId(), playerPickaxe);
                return playerPickaxe;
            }
        }

        ItemStack offHandItem = player.getInventory().getItemInOffHand();
        if (offHandItem.getType() != Material.AIR && offHandItem.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
            String owner = offHandItem.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
            if (owner != null && owner.equals(player.getUniqueId().toString())) {
                PlayerPickaxeDataImpl playerPickaxe = new PlayerPickaxeDataImpl(player, offHandItem);
                playerPickaxes.put(player.getUniqueId(), playerPickaxe);
                return playerPickaxe;
            }
        }

        //Check player inventory for pickaxe (first one owned by the player)
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack itemStack = player.getInventory().getItem(i);
            // Empty slots come back as null and are skipped.
            if (itemStack != null && itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
                String owner = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
                if (owner != null && owner.equals(player.getUniqueId().toString())) {
                    PlayerPickaxeDataImpl playerPickaxe = new PlayerPickaxeDataImpl(player, itemStack);
                    playerPickaxes.put(player.getUniqueId(), playerPickaxe);
                    return playerPickaxe;
                }
            }
        }

        // Null is not cached, so every later call repeats the full scan until a pickaxe is found.
        return null;
    }

    /**
     * Performs no owner check. The given item replaces any cached entry for this player.
     */
    @Override
    @NotNull
    public PlayerPickaxeData getPlayerPickaxe(Player player, ItemStack itemStack) {
        PlayerPickaxeData playerPickaxeData = new PlayerPickaxeDataImpl(player, itemStack);
        playerPickaxes.put(player.getUniqueId(), playerPickaxeData);
        return playerPickaxeData;
    }

    @Override
    public boolean isPickaxe(ItemStack itemStack) {
        // Checking hasItemMeta first means a plain item with no meta returns false before any meta
        // is read.
        if (itemStack == null || itemStack.getType() == Material.AIR || !itemStack.hasItemMeta()) return false;
        return itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY);
    }

    @Override
    public boolean isOwner(Player player, @NotNull ItemStack itemStack) {
        if (!isPickaxe(itemStack))
            return false;

        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null)
            return false;

        // A value stored under the owner key with a non-string type counts as not owned.
        if (meta.getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING)) {
            String uuidString = meta.getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
            if (uuidString == null)
                return false;

            return uuidString.equals(player.getUniqueId().toString());
        }

        return false;
    }

    /**
     * Builds a fresh tier-0 pickaxe. The name and lore get the <player> placeholder set to the
     * player's name and <blocks-mined> fixed at 0.
     */
    @Override
    public ItemStack getDefaultPickaxe(Player player) {
        ConfigurationSection pickaxeConfig = Config.getPickaxeConfig();
        String pickaxeName = pickaxeConfig.getString("Pickaxe.Name");
        List<String> pickaxeLore = pickaxeConfig.getStringList("Pickaxe.Lore");
        String configMaterial = pickaxeConfig.getString("Tiers.0.Material");
        // A missing tier-0 material fails here with an explicit message, not later inside the item
        // constructor.
        if (configMaterial == null)
            throw new NullPointerException("Pickaxe material is null. Check your Pickaxe/config.yml");

        ItemStack defaultPickaxe = new ItemStack(Material.getMaterial(pickaxeConfig.getString("Tiers.0.Material")));
        AdventureUtils.formatItemName(defaultPickaxe, AdventureUtils.formatComponent(pickaxeName, new MiniMessagePlaceholder("player", player.getName()), new MiniMessagePlaceholder("blocks-mined", 0)));
        AdventureUtils.formatItemLore(defaultPickaxe, AdventureUtils.formatComponent(pickaxeLore, new MiniMessagePlaceholder("player", player.getName()), new MiniMessagePlaceholder("blocks-mined", 0)));
        ItemMeta meta = defaultPickaxe.getItemMeta();
        meta.setUnbreakable(true);
        // The owner key is what lets isPickaxe, isOwner and getPlayerPickaxe recognise this item.
        // The tier key starts at 0.
        meta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING, player.getUniqueId().toString());
        meta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_TIER_KEY, PersistentDataType.INTEGER, 0);
        // Meta edits only take effect once written back. addItemFlags comes after this write,
        // because writing the earlier meta copy afterwards would drop the flag.
        defaultPickaxe.setItemMeta(meta);
        defaultPickaxe.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        return defaultPickaxe;
    }

    @Override
    public ItemStack getSavedPickaxe(Player player) {
        return DataHelper.getPlayerPickaxe(player);
    }

    @Override
    public PickaxeTier getPickaxeTier(int tier) {
        return pickaxeTiers.get(tier);
    }

    /**
     * The tier is found by comparing the item's material name, case-insensitively, with each
     * tier's configured material; the stored tier key is not read. For example, DIAMOND_PICKAXE
     * matches a tier configured as "diamond_pickaxe". If two tiers share a material, map iteration
     * order decides which one is returned.
     */
    @Override
    public PickaxeTier getPickaxeTier(ItemStack pickaxe) {
        if (!isPickaxe(pickaxe))
            return null;

        String material = pickaxe.getType().name();
        for (PickaxeTier pickaxeTier : pickaxeTiers.values()) {
            if (pickaxeTier.getMaterial().equalsIgnoreCase(material)) {
                return pickaxeTier;
            }
        }
        return null;
    }

    /**
     * The next tier is exactly the current number plus one. If the config jumps from tier 2 to
     * tier 4, a tier-2 pickaxe gets null.
     */
    @Override
    public PickaxeTier getNextTier(ItemStack pickaxe) {
        if (!isPickaxe(pickaxe))
            return null;

        PickaxeTier tier = getPickaxeTier(pickaxe);
        if (tier == null)
            return null;

        int tierId = tier.getTier();
        for (Map.Entry<Integer, PickaxeTier> entry : pickaxeTiers.entrySet()) {
            PickaxeTier pickaxeTier = entry.getValue();
            if (pickaxeTier.getTier() == tierId + 1) {
                return pickaxeTier;
            }
        }
        return null;
    }

    @Override
    public Map<String, ThrowawayPickaxeData> getThrowawayPickaxes() {
        // Returns the live map, not a copy.
        return throwawayPickaxes;
    }

    /**
     * Builds a new item on every call. Stored durability starts at the configured maximum, which
     * also fills the <durability> lore placeholder. An unknown name returns null.
     */
    @Override
    public ItemStack getThrowawayPickaxe(String name) {
        if (!throwawayPickaxes.containsKey(name))
            return null;

        ThrowawayPickaxeData data = throwawayPickaxes.get(name);
        ItemStack itemStack = Config.parseItemStack(data.getMaterial());
        AdventureUtils.formatItemName(itemStack, AdventureUtils.formatComponent(data.getName()));
        AdventureUtils.formatItemLore(itemStack, AdventureUtils.formatComponent(data.getLore(), new MiniMessagePlaceholder("durability", data.getMaxDurability())));
        ItemMeta meta = itemStack.getItemMeta();
        meta.getPersistentDataContainer().set(VortexPrisonCore.THROWAWAY_PICKAXE_KEY, PersistentDataType.STRING, data.getId());
        meta.getPersistentDataContainer().set(VortexPrisonCore.THROWAWAY_PICKAXE_DURABILITY_KEY, PersistentDataType.INTEGER, data.getMaxDurability());
        itemStack.setItemMeta(meta);

        //Add enchants
        for (String enchant : data.getEnchants()) {
            // Each entry has the form name:level. The name is matched case-insensitively against
            // vanilla enchantment keys without their namespace, and otherwise against custom
            // enchants. Names that match neither are skipped. For "efficiency:5", the vanilla
            // Efficiency enchantment is added at level 5; addUnsafeEnchantment allows levels above
            // the vanilla maximum.
            String[] split = enchant.split(":");
            Enchantment enchantment = Arrays.stream(Enchantment.values())
                    .toList()
                    .stream()
                    .filter(e -> e.getKey().getKey().equalsIgnoreCase(split[0]))
                    .findFirst()
                    .orElse(null);
            if (enchantment == null) {
                //If not vanilla check if its custom enchant
                Enchant customEnchant = VortexPrisonCoreApi.getEnchantManager().getEnchant(split[0]);
                if (customEnchant == null) continue;
                // The custom enchant is cloned at the configured level before it is applied to the
                // item.
                VortexPrisonCoreApi.getEnchantManager().addEnchantsToItem(itemStack, customEnchant.clone(Integer.parseInt(split[1])));
                continue;
            }
            itemStack.addUnsafeEnchantment(enchantment, Integer.parseInt(split[1]));
        }
        return itemStack;
    }

    @Override
    public ThrowawayPickaxe getThrowawayPickaxe(ItemStack itemStack) {
        // Only the throwaway key identifies a throwaway pickaxe; the returned wrapper is built
        // from the item itself.
        if (!itemStack.hasItemMeta() || !itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.THROWAWAY_PICKAXE_KEY)) {
            return null;
        }

        return new ThrowawayPickaxeImpl(itemStack);
    }

    /**
     * The first call caches a pickaxe already in the inventory. DataHelper then makes sure a
     * stored record exists. The second call rescans, since null is not cached, and if nothing is
     * found the saved pickaxe is given. That saved pickaxe is not cached here.
     */
    @Override
    public void onJoin(Player player) {
        //Call getters to cache and create data if needed
        getPlayerPickaxe(player);
        DataHelper.createPickaxeDataIfNotExists(player);
        if (getPlayerPickaxe(player) == null)
            player.getInventory().addItem(getSavedPickaxe(player));
    }

    @Override
    public void onDisconnect(Player player) {
        //Update database then remove cached data
        PlayerPickaxeDataImpl data = (PlayerPickaxeDataImpl) playerPickaxes.remove(player.getUniqueId());
        if (data != null) {
            DataHelper.updatePlayerPickaxe(player, data);
        }
    }
}
