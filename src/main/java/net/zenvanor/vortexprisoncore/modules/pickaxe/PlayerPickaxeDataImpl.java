/*
 * Holds one player's pickaxe state (custom enchants, block-break count and tier), reads it from
 * the pickaxe item's persistent data container when constructed, and writes changes back to that
 * item and to the database. getPickaxe resolves which item is meant: the stored snapshot when the
 * data came from the database, otherwise the first stack in main hand, off hand, then inventory
 * whose owner key matches the player's UUID. Most other methods go through it. Block-break changes
 * write the count into the item, re-render its name from that stored count, then call DataHelper.
 * openPickaxeGui builds a config-driven menu whose items show tier and enchant upgrade lore and
 * whose clicks spend money and tokens to apply upgrades.
 */
package net.zenvanor.vortexprisoncore.modules.pickaxe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.enchants.Enchant;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantEntry;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantManager;
import net.zenvanor.vortexprisoncore.api.enchants.UnlockedEnchantData;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeTier;
import net.zenvanor.vortexprisoncore.api.pickaxe.PlayerPickaxeData;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.gui.Gui;
import net.zenvanor.vortexprisoncore.core.gui.GuiHolder;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages player-specific pickaxe data
 */
public class PlayerPickaxeDataImpl implements PlayerPickaxeData {

    /**
     * Custom enchants only; vanilla enchants stay on the item itself. The set is filled from the
     * item at construction, empty when no item is given, and changed in place by an enchant
     * upgrade click.
     */
    private final Set<Enchant> enchants;
    /**
     * Kept equal to the value stored under PICKAXE_MINED_BLOCKS_KEY by the two block-break
     * mutators; it stays 0 when constructed without an item.
     */
    private long blockBreaks;
    private final Player player;
    /**
     * Read from PICKAXE_TIER_KEY, 0 when absent or when no item is given; raised by a tier upgrade
     * click together with the item's stored tier.
     */
    @Getter
    private int tier;
    /**
     * Read once when the class loads, from the "Name" entry of the "Pickaxe" config section;
     * compileName fills its <player> and <blocks-mined> tokens.
     */
    private static String nameFormat = Config.getPickaxeConfig().getConfigurationSection("Pickaxe").getString("Name");
    /**
     * Only the three-argument constructor assigns this, and getPickaxe returns it only when
     * fromDatabase is true.
     */
    private ItemStack pickaxe;
    //If fromDatabase is true, the pickaxe is not in the player's inventory, but instead the last itemstack saved to the database
    private boolean fromDatabase;

    /**
     * Constructor for PlayerPickaxeDataImpl.
     *
     * @param player The player associated with this pickaxe.
     * @param pickaxe The player's pickaxe item.
     */
    public PlayerPickaxeDataImpl(@NotNull Player player, ItemStack pickaxe) {
        // The check matches on the material name, so DIAMOND_PICKAXE passes and DIAMOND_SHOVEL
        // throws; a null item skips the check.
        if (pickaxe != null && !pickaxe.getType().name().contains("PICKAXE")) {
            throw new IllegalArgumentException("ItemStack must be a pickaxe");
        }
        this.player = player;
        // With no item, enchants becomes an empty set while blockBreaks and tier keep their
        // default 0.
        if (pickaxe == null) {
            this.enchants = new HashSet<>();
            return;
        }
        // Assumes the item has item meta; the enchants, block-break count and tier are all read
        // from that item.
        PersistentDataContainer dataContainer = pickaxe.getItemMeta().getPersistentDataContainer();
        this.enchants = getEnchantsFromItemStack(pickaxe);
        this.blockBreaks = getBlockBreaksFromItemStack(pickaxe);
        // A pickaxe without a stored tier is treated as tier 0.
        this.tier = dataContainer.getOrDefault(VortexPrisonCore.PICKAXE_TIER_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Constructor for PlayerPickaxeDataImpl.
     *
     * @param player The player associated with this pickaxe.
     * @param pickaxe The player's pickaxe item.
     * @param fromDatabase Whether this pickaxe data was created from a database entry.
     */
    public PlayerPickaxeDataImpl(@NotNull Player player, ItemStack pickaxe, boolean fromDatabase) {
        // Same material-name check as the two-argument constructor; null is allowed.
        if (pickaxe != null && !pickaxe.getType().name().contains("PICKAXE")) {
            throw new IllegalArgumentException("ItemStack must be a pickaxe");
        }
        // Assigned before the null return, so a null item with fromDatabase true makes getPickaxe
        // return null rather than search the inventory.
        this.fromDatabase = fromDatabase;
        this.player = player;
        if (pickaxe == null) {
            this.enchants = new HashSet<>();
            return;
        }
        PersistentDataContainer dataContainer = pickaxe.getItemMeta().getPersistentDataContainer();
        this.enchants = getEnchantsFromItemStack(pickaxe);
        this.blockBreaks = getBlockBreaksFromItemStack(pickaxe);
        this.tier = dataContainer.getOrDefault(VortexPrisonCore.PICKAXE_TIER_KEY, PersistentDataType.INTEGER, 0);
        // Keeps the item so getPickaxe can hand back this snapshot in database mode.
        this.pickaxe = pickaxe;
    }

    /**
     * Builds "id:level" entries joined by ';': custom enchants first in the set's iteration order,
     * then efficiency, fortune and unbreaking if the item has them. For example, a custom enchant
     * "laser" at 2 plus efficiency 5 gives "laser:2;efficiency:5"; with no enchants at all the
     * result is "".
     */
    public String getEnchantsString() {
        StringBuilder enchantsString = new StringBuilder();
        for (Enchant enchant : enchants) {
            enchantsString.append(enchant.getId()).append(":").append(enchant.getLevel()).append(";");
        }
        // Resolved through getPickaxe, which may scan the inventory; a null result skips the
        // vanilla part and leaves only the custom entries.
        ItemStack pickaxe = getPickaxe();
        //Add the vanilla enchants on the pickaxe to the string
        if (pickaxe != null) {
            if (pickaxe.getEnchantments().containsKey(Enchantment.EFFICIENCY)) {
                enchantsString.append("efficiency:").append(pickaxe.getEnchantmentLevel(Enchantment.EFFICIENCY)).append(";");
            }
            if (pickaxe.getEnchantments().containsKey(Enchantment.FORTUNE)) {
                enchantsString.append("fortune:").append(pickaxe.getEnchantmentLevel(Enchantment.FORTUNE)).append(";");
            }
            if (pickaxe.getEnchantments().containsKey(Enchantment.UNBREAKING)) {
                enchantsString.append("unbreaking:").append(pickaxe.getEnchantmentLevel(Enchantment.UNBREAKING)).append(";");
            }
        }
        //Remove the last semicolon
        if (!enchantsString.isEmpty()) {
            // Each entry ends with ';', so dropping the last character removes the trailing
            // separator; the guard keeps an empty builder untouched.
            enchantsString.deleteCharAt(enchantsString.length() - 1);
        }
        return enchantsString.toString();
    }

    /**
     * Gets the enchants for the player's pickaxe.
     *
     * @return The enchants for the player's pickaxe.
     */
    @Override
    public Set<Enchant> getEnchants() {
        // Returns the field itself, the same set the upgrade click edits.
        return enchants;
    }

    /**
     * Gets the number of blocks broken by the player.
     *
     * @return The number of blocks broken by the player.
     */
    @Override
    public long getBlockBreaks() {
        return blockBreaks;
    }

    /**
     * Sets the number of blocks broken by the player.
     *
     * @param blockBreaks The number of blocks broken by the player.
     */
    @Override
    public void setBlockBreaks(long blockBreaks) {
        // Rejected before anything is written, so a negative value leaves the field, item and
        // database unchanged.
        if (blockBreaks < 0) {
            throw new IllegalArgumentException("Block breaks cannot be negative");
        }
        this.blockBreaks = blockBreaks;
        // Item first, then database; this needs a pickaxe that getPickaxe can find, since
        // saveBlockBreaksToItemStack reads meta from the item it is given.
        saveBlockBreaksToItemStack(getPickaxe());
        DataHelper.updateBrokenBlocks(player,this);
    }

    /**
     * Adds block breaks to the player's pickaxe.
     *
     * @param blockBreaks The number of blocks broken by the player.
     */
    @Override
    public void addBlockBreaks(long blockBreaks) {
        if (blockBreaks < 0) {
            throw new IllegalArgumentException("Block breaks cannot be negative");
        }
        // Adds to the running total, e.g. 100 existing plus 5 gives 105, then stores it the same
        // way setBlockBreaks does.
        this.blockBreaks += blockBreaks;
        saveBlockBreaksToItemStack(getPickaxe());
        DataHelper.updateBrokenBlocks(player,this);
    }

    /**
     * compileName throws IllegalStateException when no pickaxe is found, and it reads the count
     * from the item's data rather than the field, so the count must be written to the item before
     * this runs.
     */
    @Override
    public void updatePickaxeName() {
        AdventureUtils.formatItemName(getPickaxe(), compileName(player));
    }

    /**
     * Gets the player's pickaxe item.
     *
     * @return The player's pickaxe item, or null if the player does not have one.
     */
    @Override
    public @Nullable ItemStack getPickaxe() throws IllegalStateException {
        // In database mode the inventory is never looked at; the stored snapshot, possibly null,
        // is returned.
        if (fromDatabase) return pickaxe;
        //Check if the player has a custom pickaxe in main, offhand or inventory, prioritize main hand

        //Main hand
        ItemStack mainHandItem = player.getInventory().getItemInMainHand();
        // An item counts only when it carries the owner key and that string equals the player's
        // UUID string, so another player's pickaxe in hand is passed over.
        if (mainHandItem.getType() != Material.AIR && mainHandItem.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
            String owner = mainHandItem.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
            if (owner != null && owner.equals(player.getUniqueId().toString())) {
                return mainHandItem;
            }
        }

        //Offhand
        ItemStack offHandItem = player.getInventory().getItemInOffHand();
        if (offHandItem.getType() != Material.AIR && offHandItem.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
            String owner = offHandItem.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
            if (owner != null && owner.equals(player.getUniqueId().toString())) {
                return offHandItem;
            }
        }
        //Inventory (search through all slots even hotbar)
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack itemStack = player.getInventory().getItem(i);
            // Empty slots come back as null and are skipped.
            if (itemStack != null && itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.PICKAXE_OWNER_KEY)) {
                String owner = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.PICKAXE_OWNER_KEY, PersistentDataType.STRING);
                if (owner != null && owner.equals(player.getUniqueId().toString())) {
                    return itemStack;
                }
            }
        }
        // No owned pickaxe anywhere; callers that read item meta from this result need a non-null
        // item.
        return null;
    }

    /**
     * Returns silently if the player already has one of these GUIs open. Otherwise it validates
     * the "GUI" config, turns each entry under "Items" into a slot with a render lambda and a
     * click lambda, and shows the result. The pickaxe and unlocked-enchant data are captured once,
     * so every slot renders and acts on that same item stack and that snapshot of unlocks.
     */
    @Override
    public void openPickaxeGui() {
        //Check to make sure the player isn't already in a gui
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof GuiHolder) {
            return;
        }
        // Fetched once; both lambdas below use this reference, so upgrades change this exact
        // stack.
        ItemStack pickaxe = this.getPickaxe();


        // The cast is needed for getUnlockedEnchants and the per-level cost lookups, which are
        // called on the implementation type.
        EnchantManagerImpl enchantManager = (EnchantManagerImpl) VortexPrisonCoreApi.getEnchantManager();
        UnlockedEnchantData unlockedEnchants = enchantManager.getUnlockedEnchants(player);
        Set<Enchant> enchants = this.getEnchants();
        // Rows must be 1 to 6 and the title non-empty; a bad config throws
        // IllegalArgumentException before any GUI is built.
        ConfigurationSection guiConfig = Config.getPickaxeConfig().getConfigurationSection("GUI");
        String title = guiConfig.getString("Title");
        int rows = guiConfig.getInt("Rows");
        if (rows > 6) {
            throw new IllegalArgumentException("[Pickaxe/config.yml] GUI rows cannot be greater than 6");
        } else if (rows < 1) {
            throw new IllegalArgumentException("[Pickaxe/config.yml] GUI rows cannot be less than 1");
        }
        if (title == null || title.isEmpty()) {
            throw new IllegalArgumentException("[Pickaxe/config.yml] GUI title cannot be empty");
        }

        //Replace all placeholders in the title
        for (MiniMessagePlaceholder placeholder : Lang.staticPlaceholders) {
            // Plain text substitution of each static placeholder token with its value's string
            // form.
            title = title.replace(placeholder.getPlaceholder(), placeholder.getValue().toString());
        }
        Gui gui = new Gui(title, rows);
        gui.cancelClick();
        gui.fetchFills(guiConfig);
        ConfigurationSection guiItemsSection = guiConfig.getConfigurationSection("Items");
        // Only direct children of "Items" are read; each key becomes one slot.
        for (String guiItem : guiItemsSection.getKeys(false)) {
            ConfigurationSection itemSection = guiItemsSection.getConfigurationSection(guiItem);
            // Missing values fall back to "ERROR LOADING NAME", BARRIER, amount 1 and an empty
            // action; an empty action marks a display-only item.
            String name = Lang.replaceStaticPlaceholders(itemSection.getString("Name", "ERROR LOADING NAME"));
            String materialString = itemSection.getString("Material", "BARRIER");
            int amount = itemSection.getInt("Amount", 1);
            List<String> lore = Lang.replaceStaticPlaceholders(itemSection.getStringList("Lore"));
            List<String> upgradeLore = Lang.replaceStaticPlaceholders(itemSection.getStringList("Upgrade Lore"));
            List<String> notUnlockedLore = Lang.replaceStaticPlaceholders(itemSection.getStringList("Not Unlocked Lore"));
            List<String> maxLevelLore = Lang.replaceStaticPlaceholders(itemSection.getStringList("Max Level Lore"));
            int x = itemSection.getInt("X");
            int y = itemSection.getInt("Y");
            String action = itemSection.getString("Action", "");
            // X is a column from 0 to 8 and Y a row from 0 to rows minus 1, so with 3 rows Y may
            // be 0, 1 or 2 and Y = 3 throws.
            if (x < 0 || x > 8) {
                throw new IllegalArgumentException("[Pickaxe/config.yml] Invalid X coordinate in pickaxe GUI: " + x + " for Item: " + guiItem);
            } else if (y < 0 || y >= rows) {
                throw new IllegalArgumentException("[Pickaxe/config.yml] Invalid Y coordinate in pickaxe GUI: " + y + " for Item: " + guiItem);
            }
            Material material;
            try {
                // Needs the exact enum constant name; the failure is rethrown with the offending
                // item key.
                material = Material.valueOf(materialString);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("[Pickaxe/config.yml] Invalid material in pickaxe GUI: " + materialString + " for Item: " + guiItem);
            }

            // The first lambda sets type, name and amount, then picks one of the lore lists from
            // the action and the player's state; the second lambda handles clicks; both capture
            // this item's config values.
            gui.addItem(
                    (itemStackBuilder) -> {
                        itemStackBuilder.setType(material);
                        itemStackBuilder.setDisplayName(name);
                        itemStackBuilder.setAmount(amount);
                        // A display-only item gets its static lore, is built and placed at its
                        // position, and the rest of the render logic is skipped.
                        if (action.isEmpty()) {
                            itemStackBuilder.modify(
                                    (itemStack -> {
                                        AdventureUtils.formatItemLore(itemStack, lore, Lang.staticPlaceholders.toArray(new MiniMessagePlaceholder[0]));
                                    })
                            );
                            gui.addItem(itemStackBuilder.build(), x, y);
                            return;
                        }
                        // Tier rendering looks up tier + 1: no such tier means the top tier, which
                        // shows maxLevelLore; otherwise upgradeLore gets money-cost, token-cost
                        // and next-tier from that next tier.
                        if (action.equals("UPGRADE_PICKAXE_TIER")) {
                            PickaxeTier nextTier = VortexPrisonCoreApi.getPickaxeManager().getPickaxeTier(this.tier + 1);
                            if (nextTier == null) {
                                //List maxLevelLore and stop the method
                                itemStackBuilder.modify((itemStack) -> AdventureUtils.formatItemLore(itemStack, maxLevelLore, Lang.staticPlaceholders.toArray(new MiniMessagePlaceholder[0])));
                                return;
                            }
                            //Next tier exists, format the upgradeLore
                            itemStackBuilder.modify((itemStack) -> AdventureUtils.formatItemLore(itemStack, upgradeLore, Lang.createPlaceholders(
                                    new MiniMessagePlaceholder("money-cost", nextTier.getMoney()),
                                    new MiniMessagePlaceholder("token-cost", nextTier.getTokens()),
                                    new MiniMessagePlaceholder("next-tier", nextTier.getFriendlyName())
                            ).toArray(new MiniMessagePlaceholder[0])));
                            return;
                        }
                        //Format the enchant level information
                        String enchantId = action.split(":")[1];
                        // Any action other than the tier one must contain a colon; the text
                        // between the first and second colon is the enchant id. "unbreakable" has
                        // no levels: an unbreakable pickaxe shows maxLevelLore, otherwise the
                        // permission alone picks upgradeLore or notUnlockedLore.
                        if (enchantId.equals("unbreakable")) {
                            //Special case, unbreackable with no levels
                            ItemMeta meta = pickaxe.getItemMeta();
                            if (meta.isUnbreakable()) {
                                //Pick maxLevelLore
                                itemStackBuilder.modify((itemStack -> {
                                    AdventureUtils.formatItemLore(itemStack, maxLevelLore, Lang.staticPlaceholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                                return;
                            }
                            if (player.hasPermission("vortexprisoncore.enchant.unbreakable")) {
                                //Player can buy the enchant
                                itemStackBuilder.modify((itemStack -> {
                                    AdventureUtils.formatItemLore(itemStack, upgradeLore, Lang.staticPlaceholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                            } else {
                                //Player cannot buy the enchant
                                itemStackBuilder.modify((itemStack -> {
                                    AdventureUtils.formatItemLore(itemStack, notUnlockedLore, Lang.staticPlaceholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                            }
                            return;
                        }
                        // A copy, so the level and cost entries added below do not alter the
                        // shared static list.
                        List<MiniMessagePlaceholder> placeholders = new ArrayList<>(Lang.staticPlaceholders);
                        EnchantEntry enchantEntry = EnchantManagerImpl.getEnchantEntry(enchantId);
                        // An id in the config that names no enchant entry throws as soon as the
                        // GUI is opened.
                        if (enchantEntry == null) {
                            throw new IllegalArgumentException("Invalid enchantment id: " + enchantId);
                        }
                        // The highest level the player has unlocked, which caps how far the
                        // upgrade click may go.
                        int enchantLevelUnlocked = unlockedEnchants.getEnchantLevel(enchantId);
                        // Vanilla levels come from the item's enchantments, custom ones from the
                        // in-memory set; both are 0 when absent.
                        int enchantLevel = isVanillaEnchant(enchantId)
                                ? getVanillaEnchantLevel(pickaxe, enchantId)
                                : getCustomEnchantLevel(enchantId);

                        // The max level is the number of configured levels, so with 5 entries a
                        // current level of 5 is max.
                        int enchantMaxLevel = enchantEntry.getLevels().size();
                        boolean isMaxLevel = enchantLevel >= enchantMaxLevel;
                        placeholders.add(new MiniMessagePlaceholder("current-level", String.valueOf(enchantLevel)));
                        placeholders.add(new MiniMessagePlaceholder("max-level", String.valueOf(enchantMaxLevel)));
                        if (!isVanillaEnchant(enchantId)) {
                            // At level 0 there is no level entry to read, so chance and cooldown
                            // show 0; vanilla enchants get neither placeholder.
                            if (enchantLevel == 0) {
                                placeholders.add(new MiniMessagePlaceholder("chance", 0));
                                placeholders.add(new MiniMessagePlaceholder("cooldown", 0));
                            } else {
                                placeholders.add(new MiniMessagePlaceholder("chance", String.valueOf(enchantEntry.getLevel(enchantLevel).getActivationChance())));
                                placeholders.add(new MiniMessagePlaceholder("cooldown", String.valueOf(enchantEntry.getLevel(enchantLevel).getCooldown())));
                            }
                        }
                        // Costs are those of the next level and are added only below max, because
                        // a level past the configured list has no entry.
                        if (!isMaxLevel) {
                            placeholders.add(new MiniMessagePlaceholder("money-cost", String.valueOf(enchantEntry.getLevel(enchantLevel + 1).getMoneyCost())));
                            placeholders.add(new MiniMessagePlaceholder("token-cost", String.valueOf(enchantEntry.getLevel(enchantLevel + 1).getTokenCost())));
                        }
                        // Not unlocked shows notUnlockedLore; at max, maxLevelLore; below the
                        // unlocked cap, upgradeLore; otherwise notUnlockedLore. For example, with
                        // 5 levels and 3 unlocked, current 2 shows upgradeLore and current 3 shows
                        // notUnlockedLore.
                        if (unlockedEnchants.isEnchantUnlocked(enchantId)) {
                            if (isMaxLevel) {
                                //Pick maxLevelLore
                                itemStackBuilder.modify((itemStack -> {
                                    AdventureUtils.formatItemLore(itemStack, maxLevelLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                            } else if (enchantLevel < enchantLevelUnlocked) {
                                //Enchant just needs to be upgraded
                                itemStackBuilder.modify((itemStack -> {AdventureUtils.formatItemLore(itemStack, upgradeLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                            } else {
                                //Pick notUnlockedLore
                                itemStackBuilder.modify((itemStack -> {AdventureUtils.formatItemLore(itemStack, notUnlockedLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
                                }));
                            }
                        } else {
                            //Pick notUnlockedLore
                            itemStackBuilder.modify((itemStack -> {AdventureUtils.formatItemLore(itemStack, notUnlockedLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
                            }));
                        }
                    },
                    (inventoryClickEvent, guiHolder, clickedItem) -> {
                        // Display-only items ignore clicks. Every other path checks its limits and
                        // balances first, sends a message when a check fails, and changes nothing
                        // in that case.
                        if (action.isEmpty()) {
                            return;
                        }
                        //Pickaxe upgrade
                        if (action.equalsIgnoreCase("UPGRADE_PICKAXE_TIER")) {
                            VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
                            // Balances are looked up under the economy names "money" and "token"
                            // for this player.
                            Economy playerMoneyEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("money", player);
                            Economy playerTokenEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player);
                            // The next tier comes from the manager, based on the captured pickaxe;
                            // null means the top tier is reached.
                            PickaxeTier nextTier = VortexPrisonCoreApi.getPickaxeManager().getNextTier(pickaxe);
                            if (nextTier == null) {
                                Lang.send(player, "Pickaxe.Max Tier");
                                return;
                            }
                            long moneyCost = nextTier.getMoney();
                            long tokenCost = nextTier.getTokens();

                            //Check if player has enough money
                            if (!playerMoneyEconomy.hasBalance(BigDecimal.valueOf(moneyCost))) {
                                // Money and then tokens are both checked before anything changes,
                                // so failing the token check leaves money untouched.
                                Lang.send(player, "Money.Not Enough Money");
                                return;
                            }

                            //Check if player has enough tokens
                            if (!playerTokenEconomy.hasBalance(BigDecimal.valueOf(tokenCost))) {
                                Lang.send(player, "Tokens.Not Enough Tokens");
                                return;
                            }

                            //Upgrade the pickaxe
                            String pickaxeMaterial = nextTier.getMaterial();
                            // A material with the "nexo:" prefix throws IllegalArgumentException
                            // here, before the tier or balances change; any other value must be an
                            // exact Material name.
                            if (pickaxeMaterial.startsWith("nexo:")) {
                                String[] split = pickaxeMaterial.split(":");
                                String id = split[1];

                                //TODO: Nexo support
                                throw new IllegalArgumentException("Nexo item not supported yet");
                            } else {
                                pickaxe.setType(Material.valueOf(pickaxeMaterial));
                            }
                            // The field and the item's stored tier are both set, so a later
                            // constructor call on this item reads the new tier.
                            this.tier = nextTier.getTier();
                            //Update the pickaxe tier in the PDC of the pickaxe
                            ItemMeta itemMeta = pickaxe.getItemMeta();
                            // getItemMeta returns a copy, so the edited meta must be set back onto
                            // the item for the tier to stick.
                            itemMeta.getPersistentDataContainer().set(VortexPrisonCore.PICKAXE_TIER_KEY, PersistentDataType.INTEGER, nextTier.getTier());
                            //Save the itemmeta
                            pickaxe.setItemMeta(itemMeta);
                            // The database is updated, then the message is sent, then both costs
                            // are taken from the balances checked above, and finally the clicked
                            // slot is updated.
                            DataHelper.updatePlayerPickaxe(player, this);

                            Lang.send(player, "Pickaxe.Upgraded", new MiniMessagePlaceholder("tier", nextTier.getFriendlyName()));
                            //Remove the money and tokens from the player
                            playerMoneyEconomy.removeBalance(BigDecimal.valueOf(moneyCost));
                            playerTokenEconomy.removeBalance(BigDecimal.valueOf(tokenCost));
                            clickedItem.update();
                            return;
                        }
                        //Enchant upgrade
                        String enchantId = action.split(":")[1];
                        // Unbreakable needs only the permission: no cost is charged, and the
                        // slot's configured name is used in the messages.
                        if (enchantId.equals("unbreakable")) {
                            //Special case, unbreakable with no levels: the permission buys it
                            ItemMeta meta = pickaxe.getItemMeta();
                            // Meta is a copy, edited and set back onto the item below; an already
                            // unbreakable pickaxe just gets the max-level message.
                            if (meta.isUnbreakable()) {
                                Lang.send(player, "Enchant.Max Level", new MiniMessagePlaceholder("enchant", name));
                                return;
                            }
                            if (!player.hasPermission("vortexprisoncore.enchant.unbreakable")) {
                                Lang.send(player, "Enchant.Not Unlocked");
                                return;
                            }
                            meta.setUnbreakable(true);
                            pickaxe.setItemMeta(meta);
                            Lang.send(player, "Enchant.Upgraded", new MiniMessagePlaceholder("enchant", name), new MiniMessagePlaceholder("level", 1));
                            clickedItem.update();
                            return;
                        }
                        //Upgrade the enchant
                        VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player);
                        Economy playerMoneyEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("money", player);
                        Economy playerTokenEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player);
                        // Assumes a known id; opening the GUI already throws for unknown ids, so
                        // only known ones reach this handler.
                        EnchantEntry enchantEntry = EnchantManagerImpl.getEnchantEntry(enchantId);
                        boolean isVanillaEnchant = isVanillaEnchant(enchantId);
                        int currentLevel = isVanillaEnchant
                                ? getVanillaEnchantLevel(pickaxe, enchantId)
                                : getCustomEnchantLevel(enchantId);

                        int maxLevel = enchantEntry.getLevels().size();
                        // Stops at the configured level count before any cost is looked up.
                        if (currentLevel >= maxLevel) {
                            Lang.send(player, "Enchant.Max Level", new MiniMessagePlaceholder("enchant", enchantEntry.getName()));
                            return; // Enchant is already at max level
                        }

                        // The next level may not exceed the unlocked level: with 3 unlocked,
                        // current 2 may go to 3, but current 3 is refused.
                        if (currentLevel + 1 > unlockedEnchants.getEnchantLevel(enchantId)) {
                            Lang.send(player, "Enchant.Not Unlocked");
                            return; // Enchant is not unlocked to this level
                        }

                        int nextLevel = currentLevel + 1;
                        // Costs belong to the level being bought, e.g. level 3 when the current
                        // level is 2.
                        long moneyCost = enchantManager.getEnchantMoneyCost(enchantId, nextLevel);
                        long tokenCost = enchantManager.getEnchantTokenCost(enchantId, nextLevel);

                        // Check if the player has enough money
                        if (!playerMoneyEconomy.hasBalance(BigDecimal.valueOf(moneyCost))) {
                            Lang.send(player, "Money.Not Enough Money");
                            return;
                        }

                        // Check if the player has enough tokens
                        if (!playerTokenEconomy.hasBalance(BigDecimal.valueOf(tokenCost))) {
                            Lang.send(player, "Tokens.Not Enough Tokens");
                            return;
                        }

                        // Remove the cost from the player's balance
                        playerMoneyEconomy.removeBalance(BigDecimal.valueOf(moneyCost));
                        // Both costs are taken before the enchant is applied; from here the only
                        // failures left are the unknown-enchant throws below.
                        playerTokenEconomy.removeBalance(BigDecimal.valueOf(tokenCost));

                        if (isVanillaEnchant) {
                            Enchantment enchantment = getVanillaEnchant(enchantId);
                            if (enchantment == null) {
                                throw new IllegalArgumentException("Invalid vanilla enchantment: " + enchantId);
                            }
                            // addUnsafeEnchantment allows levels beyond the vanilla cap, e.g.
                            // efficiency 6.
                            pickaxe.addUnsafeEnchantment(enchantment, nextLevel);
                        } else {
                            // A copy of the registered enchant at the new level is written to the
                            // item. The in-memory set is then changed to match, raising the
                            // existing entry's level or adding the copy, so getCustomEnchantLevel
                            // agrees with the item.
                            Enchant customEnchant = enchantManager.getEnchant(enchantId).clone(nextLevel);
                            if (customEnchant == null) {
                                throw new IllegalArgumentException("Invalid custom enchantment: " + enchantId);
                            }
                            enchantManager.addEnchantsToItem(pickaxe, customEnchant);

                            //Apply the enchant to the enchants set
                            enchants.stream()
                                    .filter(enchant -> enchant.getId().equals(enchantId))
                                    .findFirst()
                                    .ifPresentOrElse(
                                            enchant -> enchant.setLevel(nextLevel), // Increase its level
                                            () -> enchants.add(customEnchant)       // Add the new enchant
                                    );
                        }

                        //Update pickaxe in database
                        DataHelper.updatePlayerPickaxe(player, this);
                        // The database is updated before the message, using this object's fields,
                        // which now include the new level.
                        Lang.send(player, "Enchant.Upgraded", new MiniMessagePlaceholder("enchant", enchantEntry.getName()), new MiniMessagePlaceholder("level", String.valueOf(nextLevel)));
                        // Trigger GUI update
                        clickedItem.update();
                    },
                    x, y
            );
        }
        // Shown only after every configured item has passed validation; any config error above
        // throws before the player sees anything.
        gui.show(player);
    }

    /**
     * Checks if the given enchant ID is a vanilla enchant.
     *
     * @param enchantId The enchant ID to check.
     * @return True if the enchant ID is a vanilla enchant, false otherwise
     */
    private boolean isVanillaEnchant(String enchantId) {
        // Only these three ids count as vanilla; "unbreakable" is deliberately absent and is
        // handled separately by the GUI.
        return enchantId.equals("efficiency") || enchantId.equals("fortune") || enchantId.equals("unbreaking");
    }

    private int getCustomEnchantLevel(String enchantId) {
        // The first entry with a matching id gives the level; a missing enchant yields 0.
        return enchants.stream()
                .filter(enchant -> enchant.getId().equals(enchantId))
                .findFirst()
                .map(Enchant::getLevel)
                .orElse(0);
    }

    private int getVanillaEnchantLevel(ItemStack item, String enchantId) {
        // A null item counts as level 0 for every id.
        if (item == null) {
            return 0;
        }
        return switch (enchantId) {
            case "efficiency" -> item.getEnchantmentLevel(Enchantment.EFFICIENCY);
            case "fortune" -> item.getEnchantmentLevel(Enchantment.FORTUNE);
            case "unbreaking" -> item.getEnchantmentLevel(Enchantment.UNBREAKING);
            // Unbreakable is read as a pseudo-level, 1 or 0, from the meta flag.
            case "unbreakable" -> item.getItemMeta().isUnbreakable() ? 1 : 0;
            default -> 0;
        };
    }

    private Enchantment getVanillaEnchant(String enchantId) {
        // Ids that are not vanilla enchantments, "unbreakable" included, give null, which the
        // caller turns into an exception.
        return switch (enchantId) {
            case "efficiency" -> Enchantment.EFFICIENCY;
            case "fortune" -> Enchantment.FORTUNE;
            case "unbreaking" -> Enchantment.UNBREAKING;
            default -> null;
        };
    }

    /**
     * Throws when no pickaxe is found. Otherwise the count stored on the item, 0 if absent, goes
     * into the name template.
     */
    private String compileName(Player player) {
        ItemStack pickaxe = getPickaxe();
        if (pickaxe == null) {
            throw new IllegalStateException("Player does not have a pickaxe in their inventory");
        }
        PersistentDataContainer dataContainer = pickaxe.getItemMeta().getPersistentDataContainer();
        long currentBreaks = dataContainer.getOrDefault(VortexPrisonCore.PICKAXE_MINED_BLOCKS_KEY, PersistentDataType.LONG, 0L);

        // Simple token replacement: with template "<player>'s Pickaxe (<blocks-mined>)", player
        // Steve and 1200 stored, the result is "Steve's Pickaxe (1200)".
        return nameFormat.replace("<player>", player.getName()).replace("<blocks-mined>", String.valueOf(currentBreaks));
    }

    /**
     * Gets the enchants from the item meta.
     *
     * @param itemStack The item to read the enchants from.
     * @return The enchants from the item meta.
     */
    private Set<Enchant> getEnchantsFromItemStack(ItemStack itemStack) {
        // Delegates to the enchant manager, which decides how enchants are stored on the item.
        return VortexPrisonCoreApi.getEnchantManager().getEnchantsFromItem(itemStack);
    }

    /**
     * Saves the enchants to the item meta.
     *
     * @param itemStack The item to save the enchants to.
     */
    private void saveEnchantsToItemStack(ItemStack itemStack) {
        EnchantManager enchantManager = VortexPrisonCoreApi.getEnchantManager();
        // One manager call per enchant in the set, writing each onto the given item.
        for (Enchant enchant : enchants) {
            enchantManager.addEnchantsToItem(itemStack, enchant);
        }
    }

    private void saveBlockBreaksToItemStack(ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Without meta, only a warning is logged; the count then lives only in the field, and the
        // name is not refreshed.
        if (itemMeta == null) {
            //Log
            VortexPrisonCore.getInstance().getLogger().warning("ItemMeta is null for item: " + itemStack.getType());
            return;
        }
        PersistentDataContainer dataContainer = itemMeta.getPersistentDataContainer();
        // Meta is a copy, so it is set back onto the item before the name refresh, which reads the
        // count from the item.
        dataContainer.set(VortexPrisonCore.PICKAXE_MINED_BLOCKS_KEY, PersistentDataType.LONG, blockBreaks);
        itemStack.setItemMeta(itemMeta);
        updatePickaxeName();
    }

    /**
     * Gets the block breaks from the item meta.
     *
     * @param itemStack The item to read the block breaks from.
     * @return The block breaks from the item meta.
     */
    private long getBlockBreaksFromItemStack(ItemStack itemStack) {
        PersistentDataContainer dataContainer = itemStack.getItemMeta().getPersistentDataContainer();
        // A pickaxe with no stored count starts at 0.
        return dataContainer.getOrDefault(VortexPrisonCore.PICKAXE_MINED_BLOCKS_KEY, PersistentDataType.LONG, 0L);
    }

}
