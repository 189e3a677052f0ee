// Stand-in for the Paper API (org.bukkit.inventory.ItemStack): type, amount and meta, compared and serialized as Paper does.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import io.papermc.paper.datacomponent.DataComponentType;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.ItemMetaImpl;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMetaImpl meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of the meta (null for air), as on Paper: changes count once given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMetaImpl() : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new ItemMetaImpl());
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : ((ItemMetaImpl) meta).clone();
        return true;
    }

    private ItemMetaImpl meta() {
        if (meta == null) meta = new ItemMetaImpl();
        return meta;
    }

    public int getMaxStackSize() {
        return meta != null && meta.maxStackSize != null ? meta.maxStackSize : type.getMaxStackSize();
    }

    public <T> void setData(DataComponentType<T> type, T value) {
        // Ignores the component type: any value is cast to Integer and kept as the maximum stack
        // size, where Paper sets whichever component is given.
        meta().maxStackSize = (Integer) value;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getEnchantments().getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta().addEnchant(enchantment, level, true);
    }

    public void addItemFlags(ItemFlag... flags) {
        meta().addItemFlags(flags);
    }

    /** The name as shown in chat: "[name]" around the custom or the item's own translated name. */
    public Component displayName() {
        Component name = meta != null && meta.hasDisplayName() ? meta.displayName()
                : Component.translatable((type.isBlock() ? "block.minecraft." : "item.minecraft.") + type.name().toLowerCase());
        // Paper's display name also carries the item's rarity colour and a hover showing the item;
        // this one is bare.
        return Component.translatable("chat.square_brackets", name);
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(meta == null ? new ItemMetaImpl() : meta, other.meta == null ? new ItemMetaImpl() : other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        ItemStack clone = new ItemStack(type, amount);
        clone.meta = meta == null ? null : meta.clone();
        return clone;
    }

    /** Gzipped bytes of everything the stack holds, as Paper's are. */
    public byte[] serializeAsBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // The layout is this stub's own, not Paper's gzipped NBT, so the bytes do not load on
            // Paper or the other way round.
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeBoolean(meta != null);
            if (meta != null) meta.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            if (in.readBoolean()) item.meta = ItemMetaImpl.read(in);
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a serialized item stack", e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
