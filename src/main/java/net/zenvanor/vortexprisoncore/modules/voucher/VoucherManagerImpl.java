/*
 * Builds each voucher from the "Items" section of the vouchers config once, at construction, and
 * finds vouchers by id or by the id stored in an item's persistent data. For each item key it
 * parses the material, then applies the display name, enchantments, flags, the VOUCHER_KEY tag and
 * lore. It then collects the conditions and command lists into a VoucherImpl. Lookups scan the
 * list in config order.
 */
package net.zenvanor.vortexprisoncore.modules.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.voucher.Voucher;
import net.zenvanor.vortexprisoncore.api.voucher.VoucherCondition;
import net.zenvanor.vortexprisoncore.api.voucher.VoucherManager;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

@Component(registerSubclasses = VoucherManager.class)
public class VoucherManagerImpl implements VoucherManager {

    /**
     * Kept in config key order, and getVouchers returns this list itself.
     */
    private final List<Voucher> vouchers = new ArrayList<>();

    public VoucherManagerImpl() {
        ConfigurationSection itemsSection = Config.getVouchersConfig().getConfigurationSection("Items");
        for(String itemId : itemsSection.getKeys(false)) {
            ItemStack parseItemStack = null;
            try {
                // If parsing the material throws, the whole voucher is skipped.
                parseItemStack = Config.parseItemStack(itemsSection.getString(itemId + ".Item.Material"));
            } catch (Exception e) {
                VortexPrisonCore.getInstance().getLogger().warning("Error parsing item stack for command item: " + itemId + ". No 'Item' section found.");
                continue;
            }

            try {
                // A failed display name only logs a warning, and the voucher is still built.
                AdventureUtils.formatItemName(parseItemStack, itemsSection.getString(itemId + ".Item.Display Name"));
            } catch (Exception e) {
                VortexPrisonCore.getInstance().getLogger().warning("Error parsing item stack for command item: " + itemId + ". No 'Display Name' key found.");
            }
            // The meta is read after the name step, and the changes below reach the stack only
            // through setItemMeta further down.
            ItemMeta itemMeta = parseItemStack.getItemMeta();
            //Enchantments
            //Check enchantments is not null
            ConfigurationSection enchantsSection = itemsSection.getConfigurationSection(itemId + ".Item.Enchantments");
            if (enchantsSection != null) {
                for (String enchant : enchantsSection.getKeys(false)) {
                    // Config keys are lower-cased into the minecraft namespace, so "Sharpness"
                    // looks up minecraft:sharpness; unknown names are logged and skipped.
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchant.toLowerCase(Locale.ENGLISH)));
                    if (enchantment != null) {
                        // The value is the level, and true lets it go past the normal maximum.
                        itemMeta.addEnchant(enchantment, enchantsSection.getInt(enchant), true);
                    } else {
                        VortexPrisonCore.getInstance().getLogger().warning("Enchantment not found: " + enchant + " for command item: " + itemId);
                    }
                }
            }

            List<String> flags = itemsSection.getStringList(itemId + ".Item.Flags");
            for(String flag : flags) {
                try {
                    // valueOf is case-sensitive, so flags must match the enum constant, e.g.
                    // "HIDE_ENCHANTS"; bad names are logged and skipped.
                    itemMeta.addItemFlags(ItemFlag.valueOf(flag));
                } catch (IllegalArgumentException e) {
                    VortexPrisonCore.getInstance().getLogger().warning("Item flag not found: " + flag + " for command item: " + itemId);
                }
            }

            // The config id is tagged onto the item, and getVoucher(ItemStack) reads it back to
            // find the voucher.
            itemMeta.getPersistentDataContainer().set(VortexPrisonCore.VOUCHER_KEY, PersistentDataType.STRING, itemId);
            // The meta is written back before lore formatting, which works on the stack.
            parseItemStack.setItemMeta(itemMeta);

            List<String> lore = itemsSection.getStringList(itemId + ".Item.Lore");
            AdventureUtils.formatItemLore(parseItemStack, lore);

            List<VoucherCondition> conditions = new ArrayList<>();
            ConfigurationSection conditionsSection = itemsSection.getConfigurationSection(itemId + ".Conditions");
            if (conditionsSection != null) {
                for (String conditionId : conditionsSection.getKeys(false)) {
                    // Each condition uses its "Condition" string and its "Console Commands" list.
                    VoucherCondition condition = new VoucherCondition(conditionId, conditionsSection.getString(conditionId + ".Condition"), conditionsSection.getStringList(conditionId + ".Console Commands"));
                    conditions.add(condition);
                }
            }

            VoucherImpl voucher = new VoucherImpl(itemId, parseItemStack, itemsSection.getStringList(itemId + ".Player Commands"), itemsSection.getStringList(itemId + ".Console Commands"), conditions);
            vouchers.add(voucher);
        }
    }

    @Nullable
    @Override
    public Voucher getVoucher(ItemStack itemStack) {
        //Check if the item stack is a voucher
        if (itemStack == null) return null;
        if (itemStack.getType() == Material.AIR) return null;
        if (!itemStack.hasItemMeta()) return null;
        String id = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.VOUCHER_KEY, PersistentDataType.STRING);
        if (id == null) return null;
        // An item tagged with an id that is no longer configured also resolves to null here.
        return getVoucher(id);
    }

    @Override
    public void giveVoucher(String id, int amount, Player player) {
        Voucher voucher = getVoucher(id);
        // An unknown id gives nothing.
        if (voucher == null) return;
        for (int i = 0; i < amount; i++) {
            // Each copy is a fresh clone, so the stored template is never handed out.
            player.getInventory().addItem(voucher.getItem().clone());
        }
    }

    @Override
    public Voucher getVoucher(String id) {
        for (Voucher voucher : vouchers) {
            if (voucher.getId().equals(id)) return voucher;
        }
        return null;
    }

    @Override
    public List<Voucher> getVouchers() {
        return vouchers;
    }
}
