// Stand-in for Paper's item meta (behind org.bukkit.inventory.meta.ItemMeta): name and lore (kept as MiniMessage text so they
// round-trip exactly), enchantments, flags, unbreakable, damage, custom model data, max stack size, persistent data.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds the display name and lore as MiniMessage strings, converting components on every get and
 * set, with getLore and setLore going through legacy section text; enchantments are kept by key
 * string in insertion order, clone copies each collection and the data container, write and read
 * use one fixed field order with -1 or "\0" marking absent values, and equals and hashCode compare
 * all stored fields. Unlike Bukkit, addEnchant here ignores ignoreLevelRestriction and stores any
 * level, returning true whenever the stored level changed, whereas Bukkit rejects levels outside
 * the enchantment's range unless restrictions are ignored.
 */
public class ItemMetaImpl implements Damageable {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private String name;
    private ArrayList<String> lore;
    private LinkedHashMap<String, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private Integer customModelData;
    /** Set through ItemStack#setData(DataComponentTypes.MAX_STACK_SIZE, n). */
    public Integer maxStackSize;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() {
        return name == null ? null : MM.deserialize(name);
    }

    @Override
    public void displayName(Component name) {
        this.name = name == null ? null : MM.serialize(name);
    }

    @Override
    public boolean hasDisplayName() {
        return name != null;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(MM::deserialize).toList());
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(MM::serialize).toList());
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore().stream().map(LEGACY::serialize).toList());
    }

    @Override
    public void setLore(List<String> lore) {
        lore(lore == null ? null : lore.stream().map(line -> LEGACY.deserialize(line)).toList());
    }

    public Map<Enchantment, Integer> getEnchants() {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        enchants.forEach((key, level) -> map.put(Enchantment.getByKey(NamespacedKey.fromString(key)), level));
        return map;
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment.getKey().toString(), level), level);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl clone = (ItemMetaImpl) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.flags = EnumSet.copyOf(flags);
            clone.data = data.copy();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(name == null ? "\0" : name);
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) for (String line : lore) out.writeUTF(line);
        out.writeInt(enchants.size());
        for (var enchant : enchants.entrySet()) {
            out.writeUTF(enchant.getKey());
            out.writeInt(enchant.getValue());
        }
        out.writeInt(flags.size());
        for (ItemFlag flag : flags) out.writeUTF(flag.name());
        out.writeBoolean(unbreakable);
        out.writeInt(damage);
        out.writeInt(customModelData == null ? -1 : customModelData);
        out.writeInt(maxStackSize == null ? -1 : maxStackSize);
        data.write(out);
    }

    public static ItemMetaImpl read(DataInputStream in) throws IOException {
        ItemMetaImpl meta = new ItemMetaImpl();
        String name = in.readUTF();
        meta.name = name.equals("\0") ? null : name;
        int lines = in.readInt();
        meta.lore = lines < 0 ? null : new ArrayList<>();
        for (int i = 0; i < lines; i++) meta.lore.add(in.readUTF());
        for (int i = in.readInt(); i > 0; i--) meta.enchants.put(in.readUTF(), in.readInt());
        for (int i = in.readInt(); i > 0; i--) meta.flags.add(ItemFlag.valueOf(in.readUTF()));
        meta.unbreakable = in.readBoolean();
        meta.damage = in.readInt();
        int model = in.readInt();
        meta.customModelData = model < 0 ? null : model;
        int stack = in.readInt();
        meta.maxStackSize = stack < 0 ? null : stack;
        meta.data = PersistentDataContainer.read(in);
        return meta;
    }

    private List<Object> fields() {
        return java.util.Arrays.asList(name, lore, enchants, flags, unbreakable, damage, customModelData, maxStackSize, data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && fields().equals(m.fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    @Override
    public String toString() {
        return "name=" + name + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags + ", unbreakable=" + unbreakable
                + ", damage=" + damage + ", model=" + customModelData + ", maxStack=" + maxStackSize + ", data=" + data;
    }
}
